/*
 * Makes sure the tax disk holds information for a requested invoice type code, asking the device
 * to load it only when TaxDiskInfo reports it as not valid. A missing disk info or an empty
 * taxpayer id stops the run with -1 before any device update. On success the response carries the
 * type code and the disk info read again after any update.
 */
package com.bralevex.tcbox.flashdrawer.invoice.device;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceSettings.LoadListener;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

/**
 * <h2>更新发票种类信息</h2>
 */
public class UpdateInvoiceType extends UseCase<UpdateInvoiceType.Request, UpdateInvoiceType.Response> {

    private final TaxDevice taxDiskHost;

    /**
     * Passed to updateFpLxInfo; both callbacks return false and do nothing else.
     */
    private LoadListener loadListener = new LoadListener() {

        @Override
        public boolean onLoadStart(int size) {
            return false;
        }

        @Override
        public boolean onLoadEnd(int size) {
            return false;
        }
    };

    public UpdateInvoiceType(TaxDevice taxDiskHost) {
        this.taxDiskHost = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(Request request) {

        TaxDiskInfo taxDiskInfo = taxDiskHost.getTaxDiskInfo();
        // nsrSbh must be present. The null check on the disk info comes first, so isEmpty is never
        // called on a null object.
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-1, "纳税人识别号为空");
            return;
        }

        // Reads the disk info again and repeats the same check, this time reporting the
        // taxpayer_number string resource.
        taxDiskInfo = taxDiskHost.getTaxDiskInfo();
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().getContext().getString(R.string.taxpayer_number));
            return;
        }

        ErrorInfo error;

        // When the info is already valid, no device call is made and the run counts as OK.
        if (!taxDiskInfo.isValidFpLxInfo(request.fplxdm)) {
            error = taxDiskHost.updateFpLxInfo(request.fplxdm, loadListener);
        } else error = ErrorInfo.OK;

        if (error.isOK()) {
            // getTaxDiskInfo is called again here so the response holds the state after
            // updateFpLxInfo.
            getUseCaseCallback().onSuccess(new Response(request.fplxdm, taxDiskHost.getTaxDiskInfo()));
        } else
            getUseCaseCallback().onError(error.code, error.text);
    }

    public static final class Response implements ResponseValues {
        public final String fplxdm;
        public final TaxDiskInfo taxDiskInfo;
        public Response(String fplxdm, TaxDiskInfo taxDiskInfo) {
            this.fplxdm = fplxdm;
            this.taxDiskInfo = taxDiskInfo;
        }
    }


    public static final class Request implements RequestValues {

        public final String fplxdm;

        public Request(String fplxdm) {
            this.fplxdm = fplxdm;
        }
    }


}
