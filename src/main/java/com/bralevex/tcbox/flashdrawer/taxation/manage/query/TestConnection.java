/*
 * Checks the connection to the tax server by sending a TccsjdztRequest built from the parameters
 * in the request, not the stored ones. It refuses to run when the device's disk info has an empty
 * kpJh, asking the user to save the parameters first. On success it returns the device's ErrorInfo
 * inside the Response. Failures and cancels come back through onError, a cancel as code -21.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.TccsjdztRequest;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

public class TestConnection extends UseCase<TestConnection.Request, TestConnection.Response> {

    private TaxDevice device;

    public TestConnection(TaxDevice device) {
        this.device = device;
    }

    @Override
    protected void doRun(Request requestValues) {

        // An empty kpJh stops the test before any request is sent, with an error asking for the
        // parameters to be saved first.
        if (device.getTaxDiskInfo().kpJh.isEmpty()) {
            ErrorInfo info = new ErrorInfo( -1, "请先保存参数，然后测试连接" );
            getUseCaseCallback().onError( info.code, info.text );
            return;
        }

        com.bralevex.tcbox.base.result.Response result = device.request(
                new TccsjdztRequest.TccsjdztParams( requestValues.mTaxDeviceInfo, requestValues.serverParams )
        );

        if (isCanceled()) {
            getUseCaseCallback().onError( -21, "操作已经取消" );
            return;
        }

        ErrorInfo info = result.error;

        if (!info.hasError()) {
            // The ErrorInfo passed here holds no error, since this branch runs only when hasError
            // is false.
            getUseCaseCallback().onSuccess( new Response( info ) );
        } else {
            getUseCaseCallback().onError( info.code, info.text );
        }
    }

    @Override
    protected void onCancel() {
        device.cancelRequest();
    }

    public static final class Request implements UseCase.RequestValues {
        public final TaxDiskParams mTaxDeviceInfo;

        public final TaxServerParams serverParams;

        public Request(TaxDiskParams mTaxDeviceInfo, TaxServerParams serverParams) {
            this.mTaxDeviceInfo = mTaxDeviceInfo;
            this.serverParams = serverParams;
        }
    }

    public static final class Response implements UseCase.ResponseValues {
        public final ErrorInfo error;

        public Response(ErrorInfo error) {
            this.error = error;
        }
    }
}
