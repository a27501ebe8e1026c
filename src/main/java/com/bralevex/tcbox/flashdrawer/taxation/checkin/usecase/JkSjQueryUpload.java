/*
 * Queries the device for one invoice type's JkSj and delivers it with dqSz set from the tax disk's
 * date. A cancellation seen after the request answers is reported as -21, and a device error is
 * passed on through onError. Canceling the use case forwards to the device's cancelRequest.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.JkSjQuery;

/**
 * 查询指定发票类型的JkSj数据
 */
public class JkSjQueryUpload extends UseCase<JkSjQueryUpload.Request, JkSjQueryUpload.Response> {

    private TaxDevice taxDiskHost;

    public JkSjQueryUpload(@NonNull TaxDevice taxDiskHost) {
        this.taxDiskHost = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(Request requestValues) {

        JkSjQuery.JkSjParam jkSjParam = new JkSjQuery.JkSjParam(requestValues.fplxdm);
        com.bralevex.tcbox.base.result.Response<JkSj> jkSjResponse = taxDiskHost.request(jkSjParam);
        // Checked before the error, so a canceled run reports -21 even when the device also
        // returned an error.
        if (isCanceled()) {  //执行已经取消
            getUseCaseCallback().onError(-21, "查询已经取消");
            return;
        }

        if (jkSjResponse.error.hasError()) {
            getUseCaseCallback().onError(jkSjResponse.error.code, jkSjResponse.error.text);
            return;
        }

        // dqSz is overwritten in place rather than replaced, so the returned entry must already
        // hold a Date; this is the value InvoiceStatus.isDateError compares with bsqsrq.
        jkSjResponse.value.dqSz.setTime(taxDiskHost.getTaxDiskInfo().getDate().getTime());
        getUseCaseCallback().onSuccess(new Response(jkSjResponse.value));
    }

    @Override
    protected void onCancel() {
        taxDiskHost.cancelRequest();
    }

    public static final class Request implements RequestValues {
        public final String fplxdm;

        public Request(String fplxdm) {
            this.fplxdm = fplxdm;
        }
    }

    public static final class Response implements ResponseValues {
        public final JkSj jkSj;

        public Response(JkSj jkSj) {
            this.jkSj = jkSj;
        }
    }


}
