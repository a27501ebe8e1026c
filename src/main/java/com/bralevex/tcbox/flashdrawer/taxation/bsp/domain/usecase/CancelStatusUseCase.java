/*
 * Sets a status value on the tax device for every code in the disk's list, stopping at the first
 * failure. doRun reads the disk info and rejects a missing or empty nsrSbh. It then calls
 * setCbState with status 1 for each entry of getFpLxDmList in order, and reports either the first
 * error or an empty StatusResult. setCbState makes up to three XML requests, five seconds apart,
 * and checks the RunningState after each one so a cancel wins over any reply.
 */
package com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.List;

public class CancelStatusUseCase extends UseCase<CancelStatusUseCase.StatusRequest, CancelStatusUseCase.StatusResult>{

    private TaxDevice taxHost;


    public CancelStatusUseCase(@NonNull TaxDevice taxHost) {
        this.taxHost = Preconditions.checkNotNull(taxHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(StatusRequest requestValues) {

        TaxDiskInfo tinfo = taxHost.getTaxDiskInfo();
        if (tinfo == null || tinfo.nsrSbh.isEmpty())
        {
            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().getContext().getString(R.string.taxpayer_number));
            return;
        }

        List<String> fplxdmlist = tinfo.getFpLxDmList();
        // Codes set before a failing one are not reset, and an empty list goes straight to
        // success.
        for (String fplxdm: fplxdmlist) {
            ErrorInfo errorInfo = setCbState(taxHost, fplxdm, 1, getRunningState());
            if (errorInfo.hasError()) {
                getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
                return;
            }
        }

        getUseCaseCallback().onSuccess(new StatusResult());
    }

    public static ErrorInfo setCbState(TaxDevice taxHost, String fplxdm, int statusTo, RunningState runState) {
        String result = "";
        ErrorInfo errorInfo = ErrorInfo.FAILED;
        //失败了重试2次
        TaxDiskParams dparam = taxHost.getTaxDeviceInfo();
        // Three attempts run with count 3, 2 and 1. An empty reply becomes the network error only
        // on the attempt where count is 1. A parsed error that is not OK is kept and retried, so
        // after three such replies the last parsed error is returned, following one more 5 s wait.
        int count = 3;
        while (count > 0) {
            result = taxHost.requestByXml(TaxDeviceXml.buildTCCBZTSZXml(dparam, fplxdm, statusTo));
            // Checked after the request returns, so a cancelled run discards the reply and returns
            // -21.
            if (runState.isCanceled()) {
                errorInfo = new ErrorInfo(-21, "操作已经取消");
                break;
            } else {
                if (TextUtils.isEmpty(result)) {
                    if (count == 1) {
                        errorInfo = new ErrorInfo(-1, "通信失败，请检查网络");
                        break;
                    }
                } else {
                    errorInfo = TaxDeviceXml.parseOnlyStatusResult(result);
                    if (errorInfo.isOK()) {
                        break;
                    }
                }
            }

            try {
                Thread.sleep(5000);
                count--;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return errorInfo;
    }

    public final static class StatusRequest implements RequestValues {

    }

    public final static class StatusResult implements ResponseValues {

    }

}
