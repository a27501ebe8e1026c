/*
 * Asks the tax device to reset its password. It builds a request XML from the device number, sends
 * it through TaxDevice.requestByXml and parses the reply into an ErrorInfo. It reports exactly one
 * callback per run: an error with the device's code and text, code -1 when no reply comes back, or
 * success with a fixed message.
 */
package com.bralevex.tcbox.flashdrawer.device.pwdreset.usecase;

import android.text.TextUtils;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.xml.TaxXml;

/**
 * 重置密码
 */
public final class ResetPwdUseCase extends UseCase<ResetPwdUseCase.RequestValues, ResetPwdUseCase.ResponseValue> {
    private final TaxDevice deviceApi;

    public ResetPwdUseCase(TaxDevice deviceApi) {
        this.deviceApi = deviceApi;
    }

    @Override
    protected void doRun(RequestValues requestValues) {
        String requestXml = TaxXml.buildTCCZWEBMYXml(requestValues.getDeviceNo());
        // 通信
        String responseXml = this.deviceApi.requestByXml(requestXml);
        // An empty or null reply is treated as a communication failure and reported with code -1
        // before any parsing.
        if (TextUtils.isEmpty(responseXml)) {
            getUseCaseCallback().onError(-1, "通信异常");
            return;
        }
        // 解析应答
        ErrorInfo error = TaxXml.parserTCCZWEBMYXml(responseXml);
        // The parsed ErrorInfo decides the outcome; its code and text are passed through unchanged
        // to onError.
        if (error.hasError()) {
            getUseCaseCallback().onError(error.code, error.text);
        } else {
            getUseCaseCallback().onSuccess(new ResponseValue("重置密码成功"));
        }
    }

    public static class ResponseValue implements UseCase.ResponseValues {
        private final String message;

        public ResponseValue(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final String deviceNo;

        public RequestValues(String deviceNo) {
            this.deviceNo = deviceNo;
        }

        public String getDeviceNo() {
            return deviceNo;
        }
    }
}
