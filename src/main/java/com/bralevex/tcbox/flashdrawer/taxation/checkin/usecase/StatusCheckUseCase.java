/*
 * Sends one TCJKHC request built from the device parameters, cblx and the BspInfo fields, and
 * parses only the status of the reply. Success carries an empty Result, and any failure is passed
 * to onError with its code and text. The run needs disk info with a non-empty nsrSbh before
 * anything is sent.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

public class StatusCheckUseCase extends UseCase<StatusCheckUseCase.Request, StatusCheckUseCase.Result> {
    public final static class Request implements RequestValues {
        public final BspInfo bspInfo;
        public final int cblx;

        public Request(BspInfo bspInfo, int cblx) {
            this.bspInfo = bspInfo;
            this.cblx = cblx;
        }
    }

    /**
     * Success carries no data; reaching onSuccess is the whole answer.
     */
    public final static class Result implements ResponseValues {

    }

    int stateOne = 1;

    int stateTwo = 2;

    private TaxDevice host;

    public StatusCheckUseCase(@NonNull TaxDevice taxDevice) {
        this.host = Preconditions.checkNotNull(taxDevice, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(Request requestValues) {
        TaxDiskInfo taxDiskInfo = host.getTaxDiskInfo();
        TaxDiskParams taxDiskParams = host.getTaxDeviceInfo();
        // A missing disk info or empty nsrSbh fails with -1 and the taxpayer_number string
        // resource before any request is made.
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()) {

            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().getContext().getString(R.string.taxpayer_number));
            return;
        }
        BspInfo bspInfo = requestValues.bspInfo;
        String xml = TaxDeviceXml.buildTCJKHCXml(taxDiskParams, requestValues.cblx, bspInfo.fplxdm, bspInfo.bspbh, bspInfo.bspkl);
        String respXml = host.requestByXml(xml);
        // An empty reply is reported as a communication failure with code -1.
        if (respXml.isEmpty()) {
            getUseCaseCallback().onError(-1, "通信失败，请检查网络");
            return;
        }
        ErrorInfo errorInfo = TaxDeviceXml.parseOnlyStatusResult(respXml);
        // The status code and text come straight from the parsed reply.
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        } else {
            getUseCaseCallback().onSuccess(new Result());
        }
    }
}
