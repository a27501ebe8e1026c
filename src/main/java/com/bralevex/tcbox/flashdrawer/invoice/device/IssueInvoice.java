/*
 * Issues an invoice on a tax device from an InvoiceView form and reports the resulting TaxInvoice
 * together with whether the device is remote. For forms whose type code equals FP_DIAN_ZI_PIAO,
 * the disk information is first sent through the Requester, and a failure there ends the run
 * before anything is issued. The issue request then goes to the TaxDevice. Its error code decides
 * between success and failure, and one code counts as success for FP_JUAN_PIAO forms.
 */
package com.bralevex.tcbox.flashdrawer.invoice.device;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.client.service.UserRegInfoRequest.DiskInfoArgs;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.invoice.model.InvoiceView;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.request.InvoiceIssueService.IssueParam;

/**
 * 开票
 */
public class IssueInvoice extends UseCase<IssueInvoice.Request, IssueInvoice.Response> {

    private final TaxDevice taxDiskHost;
    private final Requester requestDispatcher;

    public IssueInvoice(@NonNull TaxDevice taxDiskHost, @NonNull Requester requestDispatcher) {
        // Both collaborators are required, so a null argument fails here rather than later inside
        // doRun.
        this.taxDiskHost = Preconditions.checkNotNull(taxDiskHost);
        this.requestDispatcher =Preconditions.checkNotNull(requestDispatcher);
    }

    @Override
    protected void doRun(Request request) {
        if (TcboxConstants.FP_DIAN_ZI_PIAO.equals(request.invoiceForm.getFpLxDm())) {
            // Only the error of this dispatch is used; its value is discarded.
            ErrorInfo errorInfo = requestDispatcher.request(new DiskInfoArgs(taxDiskHost.getTaxDiskInfo())).error;
            if (errorInfo.hasError()) {
                getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
                return;
            }
        }

        com.bralevex.tcbox.base.result.Response<TaxInvoice> result = taxDiskHost.request(new IssueParam(request.invoiceForm));

        // The remote flag is read from the device info after issuing, and it goes into both
        // success paths below.
        DeviceInfo deviceInfo = taxDiskHost.getDeviceInfo();
        ErrorInfo error = result.error;
        if (error.isOK()) {
            //开票成功
            getUseCaseCallback().onSuccess(new Response(result.value, deviceInfo.isRemoteDevice()));
        } else {
            // Code 62488 becomes success only for FP_JUAN_PIAO forms. For any other type, and for
            // every other error, the code and text go to onError.
            if (error.code == 62488 && TcboxConstants.FP_JUAN_PIAO.equals(request.invoiceForm.getFpLxDm())) {
                //卷票出现62488错误时仍返回发票
                getUseCaseCallback().onSuccess(new Response(result.value, deviceInfo.isRemoteDevice()));
            } else {
                getUseCaseCallback().onError(error.code,error.text);
            }
        }
    }

    public static final class Request implements RequestValues {

        final InvoiceView invoiceForm;

        public Request(@NonNull InvoiceView invoiceForm) {
            this.invoiceForm = Preconditions.checkNotNull(invoiceForm, "form cannot be null!");
        }
    }

    public static final class Response implements ResponseValues {

        public final TaxInvoice invoice;
        public final boolean isRemoteMode;

        public Response(TaxInvoice invoice, boolean isRemoteMode) {
            this.invoice = invoice;
            this.isRemoteMode = isRemoteMode;
        }
    }
}
