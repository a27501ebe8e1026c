/*
 * Reads the tax device identifiers through TaxDevice.querySkSbBh and reports them as TaxDeviceIds.
 * The caller may supply a DeviceInfo; when it is null, the host's own device info is used instead.
 * Cancelling forwards to taxHost.cancelRequest. Once a run is cancelled, doRun returns without
 * calling the callback at all.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;

public class SkSbBhQueryUseCase extends UseCase<SkSbBhQueryUseCase.SkSbBhQueryRequest, SkSbBhQueryUseCase.SkSbBhQueryResult> {
    private TaxDevice taxHost;

    public SkSbBhQueryUseCase(@NonNull TaxDevice taxDiskHost) {
        // A null host fails here with Guava's NullPointerException, rather than later at the first
        // query.
        this.taxHost = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(SkSbBhQueryRequest requestValues) {
        DeviceInfo deviceInfo = requestValues.deviceInfo;
        // A null deviceInfo in the request means the query targets the device the host currently
        // reports.
        if (deviceInfo == null) {
            deviceInfo = taxHost.getDeviceInfo();
        }

        Response<TaxDeviceIds> response = taxHost.querySkSbBh(deviceInfo);

        // After a cancel, neither onSuccess nor onError is called.
        if (isCanceled()) {
            return;
        }

        ErrorInfo error = response.error;
        if (error.hasError()) {
            getUseCaseCallback().onError(error.code, error.text);
        } else {
            getUseCaseCallback().onSuccess(new SkSbBhQueryResult(response.value));
        }
    }

    @Override
    protected void onCancel() {
        // Runs when the use case is cancelled and asks the device to abort its pending request.
        taxHost.cancelRequest();
    }

    public static final class SkSbBhQueryRequest implements UseCase.RequestValues {
        /**
         * May be null; doRun then falls back to taxHost.getDeviceInfo().
         */
        public final DeviceInfo deviceInfo;

        public SkSbBhQueryRequest(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }
    }

    public static final class SkSbBhQueryResult implements UseCase.ResponseValues {
        final TaxDeviceIds skSbBhInfo;

        public SkSbBhQueryResult(TaxDeviceIds skSbBhInfo) {
            this.skSbBhInfo = skSbBhInfo;
        }

        public TaxDeviceIds getSkSbBhInfo() {
            return skSbBhInfo;
        }
    }

}
