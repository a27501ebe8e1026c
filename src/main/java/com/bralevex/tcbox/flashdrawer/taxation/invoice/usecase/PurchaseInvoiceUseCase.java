/*
 * Buys invoices online through the tax device, then queries the batches that were bought. doRun
 * first requires disk info with a non-empty taxpayer id, then calls purchaseInvoice. On success it
 * calls QueryPurchaseInfoUseCase.queryNetGpXx with the same invoice type code and hands the batch
 * list to the success callback. A failure at any step stops the chain there and goes to onError.
 * Both steps poll the use case's running state, so a cancel ends them with code -21, and onCancel
 * also cancels the device request in progress.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase;

import android.content.Context;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.InvoiceBatch;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络购票，成功后查询已购票信息
 */
public class PurchaseInvoiceUseCase extends UseCase<PurchaseInvoiceUseCase.PurchaseInvoiceRequest, PurchaseInvoiceUseCase.PurchaseInvoiceResult> {
    private TaxDevice taxService;

    public PurchaseInvoiceUseCase(TaxDevice taxService) {
        this.taxService = taxService;
    }

    @Override
    protected void doRun(PurchaseInvoiceRequest requestValues) {
        TaxDiskInfo taxDiskInfo = taxService.getTaxDiskInfo();
        Context context = BaseAppContext.getInstance().getContext();

        // 是否设置了纳税人识别号
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-1, context.getString(R.string.taxpayer_number));
            return;
        }

        PurchaseInvoiceParams info = requestValues.purchaseInfo;
        ErrorInfo result = PurchaseInvoiceUseCase.purchaseInvoice(taxService, info, getRunningState());
        if (result.hasError()) {
            getUseCaseCallback().onError(result.code, result.text);
            return;
        }

        Response<InvoiceBatch> purchaseResponse = QueryPurchaseInfoUseCase.queryNetGpXx(taxService, requestValues.purchaseInfo.fplxdm, getRunningState());
        if (purchaseResponse.error.hasError()) {
            getUseCaseCallback().onError(purchaseResponse.error.code, purchaseResponse.error.text);
            return;
        }

        PurchaseInvoiceResult purchaseResult = new PurchaseInvoiceResult(purchaseResponse.valueList);
        getUseCaseCallback().onSuccess(purchaseResult);
    }

    @Override
    protected void onCancel() {
        taxService.cancelRequest();
    }

    /**
     * Static so a purchase can run outside this use case, given a device, the parameters and a
     * running state to poll for cancellation.
     */
    static public ErrorInfo purchaseInvoice(TaxDevice taxService, PurchaseInvoiceParams requestValues, UseCase.RunningState states) {
        TaxDiskParams taxDiskParams = taxService.getTaxDeviceInfo();

        String inXml;
        // At most three requests are made. A reply with code 537005 while tryCount is 3 or 2 loops
        // again at once, with no pause. On the third pass tryCount is 1, so the result is returned
        // whatever its code. Any other code ends the loop on the pass where it appears.
        for (int tryCount = 3; tryCount > 0; tryCount--) {
            inXml = TaxDeviceXml.buildTCWSGPXml(taxDiskParams, requestValues.fplxdm, requestValues.fpdm, requestValues.fpqshm, requestValues.fpzzhm, requestValues.zfs);
            String response = taxService.requestByXml(inXml, 2 * 60 * 1000);
            // Checked after the blocking call returns, so a cancel made during the request takes
            // effect only then, and that response is discarded.
            if (states.isCanceled())
                return new ErrorInfo(-21, "网络购票已经取消");

            ErrorInfo result = TaxDeviceXml.parseGetNetInvoiceInfoResult(response);
            if (result.code != 537005) {
                return result;
            } else if (tryCount < 2) {
                return result;
            }
        }

        return ErrorInfo.FAILED;
    }

    /**
     * Wraps the five purchase fields in a PurchaseInvoiceParams so doRun can pass them to the
     * static purchaseInvoice.
     */
    public static final class PurchaseInvoiceRequest implements UseCase.RequestValues {
        public final PurchaseInvoiceParams purchaseInfo;

        public PurchaseInvoiceRequest(String fplxdm, String fpdm, String fpqshm, String fpzzhm, int zfs) {
            this.purchaseInfo = new PurchaseInvoiceParams(fplxdm, fpdm, fpqshm, fpzzhm, zfs);
        }
    }

    public static final class PurchaseInvoiceParams {
        public final String fplxdm;
        public final String fpdm;
        public final String fpqshm;
        public final String fpzzhm;
        public final int zfs;

        public PurchaseInvoiceParams(String fplxdm, String fpdm, String fpqshm, String fpzzhm, int zfs) {
            this.fplxdm = fplxdm;
            this.fpdm = fpdm;
            this.fpqshm = fpqshm;
            this.fpzzhm = fpzzhm;
            this.zfs = zfs;
        }
    }

    /**
     * Copies the given batches into its own list, so later changes to the source list do not show
     * here.
     */
    public static final class PurchaseInvoiceResult implements UseCase.ResponseValues {
        public final List<InvoiceBatch> purchaseNetInfoList = new ArrayList<>();
        public PurchaseInvoiceResult(List<InvoiceBatch> purchaseNetInfoList) {
            this.purchaseNetInfoList.addAll(purchaseNetInfoList);
        }
    }
}
