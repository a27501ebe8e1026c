/*
 * Verifies a tax disk with its disk number, taxpayer id and password by sending a VerifyParam to
 * the TaxDevice. It reports success with an empty Response, or the device's error code and text.
 */
package com.bralevex.tcbox.flashdrawer.invoice.device;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.request.InvoiceVerifyService.VerifyParam;

public class RegisterTaxDevice extends UseCase<RegisterTaxDevice.Request, RegisterTaxDevice.Response> {

    private final TaxDevice taxDiskHost;

    public RegisterTaxDevice(TaxDevice taxDiskHost) {
        this.taxDiskHost = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(Request request) {
        VerifyParam param = new VerifyParam(request.diskNumber, request.taxpayerId, request.password);
        // The value 60 * 1000 = 60000 is passed to request alongside the parameters.
        com.bralevex.tcbox.base.result.Response result = taxDiskHost.request(param, 60 * 1000);
        ErrorInfo error = result.error;
        if (error.isOK()) {
            getUseCaseCallback().onSuccess(new Response());
        } else
            getUseCaseCallback().onError(error.code, error.text);
    }

    public static final class Request implements RequestValues {

        final String diskNumber;
        final String taxpayerId;
        final String password;

        /**
         * The argument order here (taxpayerId, password, diskNumber) differs from VerifyParam's
         * (diskNumber, taxpayerId, password); doRun reorders them by field name.
         */
        public Request(String taxpayerId, String password, String diskNumber) {
            this.diskNumber = diskNumber;
            this.taxpayerId = taxpayerId;
            this.password = password;
        }
    }

    public static final class Response implements ResponseValues {
    }
}
