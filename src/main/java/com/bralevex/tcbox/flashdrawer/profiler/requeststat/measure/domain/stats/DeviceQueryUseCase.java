/*
 * Fetches the distinct device ids in the measure table and delivers them to the use case callback
 * as a DeviceQueryResponse. doRun ignores its request, logs how many ids were found, then calls
 * onSuccess. The DAO is required at construction, and Preconditions.checkNotNull throws
 * NullPointerException if it is null.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备查询
 */

public final class DeviceQueryUseCase extends UseCase<DeviceQueryUseCase.DeviceQueryRequest, DeviceQueryUseCase.DeviceQueryResponse> {
    private final MeasureDao measureDao;

    public DeviceQueryUseCase(@NonNull MeasureDao measureDao) {
        this.measureDao = Preconditions.checkNotNull(measureDao);
    }

    @Override
    protected void doRun(DeviceQueryUseCase.DeviceQueryRequest requestValue) {
        List<String> deviceList = measureDao.queryDeviceList();
        Logger.d("TEST", "devices: " + deviceList.size());

        getUseCaseCallback().onSuccess(new DeviceQueryUseCase.DeviceQueryResponse(deviceList));
    }

    public static class DeviceQueryRequest implements UseCase.RequestValues {
    }

    /**
     * An inner class, not a static one, so it is built from inside doRun; it copies the ids into
     * its own final list, so later changes to the DAO's list are not seen here.
     */
    public class DeviceQueryResponse implements UseCase.ResponseValues {
        public final List<String> deviceList = new ArrayList<>();

        public DeviceQueryResponse(List<String> deviceList) {
            this.deviceList.addAll(deviceList);
        }

    }
}
