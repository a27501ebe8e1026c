/*
 * Looks up the device numbers of the device described in the request and returns them as
 * TaxDeviceIds. It uses a TaxDeviceHost that this use case creates itself. Before the query, a
 * profiler made by the app context for the device id is attached. Every error other than code
 * 100007 is reported as code -1 with a fixed no-tax-disk message. A cancel is reported as an error
 * rather than dropped.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceHost;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;

public class QuerySkSbBh extends UseCase<QuerySkSbBh.Request, QuerySkSbBh.Response> {

    private final TaxDevice device;

    public QuerySkSbBh() {
        device = new TaxDeviceHost( null );
    }

    @Override
    protected void doRun(Request requestValues) {

        DeviceInfo deviceInfo = requestValues.deviceInfo;

        // A null device info stops the run before the device is touched, with its own error code.
        if (deviceInfo == null) {
            getUseCaseCallback().onError( 1145652594, "错误的设备信息" );
            return;
        }

        device.setProfiler( BaseAppContext.getInstance().createTaxDeviceProfiler( deviceInfo.id ) );

        com.bralevex.tcbox.base.result.Response result = device.querySkSbBh( deviceInfo );

        // Checked only after querySkSbBh returns, so a cancel during the query is still reported
        // here as an error.
        if (isCanceled()) {
            getUseCaseCallback().onError( 1433551724, "用户取消" );
            return;
        }

        ErrorInfo info = result.error;

        if (info.hasError()) {
            if (info.code != 100007) { // 错误情况下，过滤掉其他错误，只显示 “未检测到税控盘”
                info = new ErrorInfo( -1, "未检测到税控盘" );
            }
            getUseCaseCallback().onError( info.code, info.text );
            return;
        }

        getUseCaseCallback().onSuccess( new Response( (TaxDeviceIds) result.value ) );
    }

    @Override
    protected void onCancel() {
        device.cancelRequest();
    }

    public static final class Request implements UseCase.RequestValues {

        public final DeviceInfo deviceInfo;

        public Request(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }
    }

    public static final class Response implements UseCase.ResponseValues {

        /**
         * Package-private; code outside the package reads it through getSkSbBhInfo.
         */
        final TaxDeviceIds skSbBhInfo;

        public Response(TaxDeviceIds skSbBhInfo) {
            this.skSbBhInfo = skSbBhInfo;
        }

        public TaxDeviceIds getSkSbBhInfo() {
            return skSbBhInfo;
        }
    }
}
