/*
 * Sends a CertificateQuery carrying the caller's input string to the tax device and turns the
 * reply into a clock-calibration message. A clean reply means the clock was calibrated. Device
 * error 62291 is also reported as success, with a message that no calibration is needed. Any other
 * error goes to onError with the device's code and text.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.CertificateQuery;

public class TimeCalibrateUseCase extends UseCase<TimeCalibrateUseCase.TimeCalibrateRequest,
        TimeCalibrateUseCase.TimeCalibrateResult> {

    private TaxDevice taxHost;

    public TimeCalibrateUseCase(TaxDevice taxHost) {
        this.taxHost = taxHost;
    }

    @Override
    protected void doRun(TimeCalibrateRequest requestValues) {
        ErrorInfo error = taxHost.request(new CertificateQuery.CertificateQueryArgs(requestValues.input)).error;
        if (error.hasError()) {
            // 62291 is the only error code mapped to success.
            if (error.code == 62291) {
                getUseCaseCallback().onSuccess(new TimeCalibrateResult("无需校准时钟"));
            } else {
                getUseCaseCallback().onError(error.code, error.text);
            }
        } else {
            getUseCaseCallback().onSuccess(new TimeCalibrateResult("税控盘时钟已校准"));
        }
    }

    public static final class TimeCalibrateRequest implements UseCase.RequestValues {
        /**
         * Passed unchanged into the certificate query arguments.
         */
        private String input;

        public TimeCalibrateRequest(String input) {
            this.input = input;
        }
    }

    public static final class TimeCalibrateResult implements UseCase.ResponseValues {
        /**
         * User-facing text chosen in doRun; it differs between the clean reply and error 62291.
         */
        public String message;

        public TimeCalibrateResult(String message) {
            this.message = message;
        }
    }

}
