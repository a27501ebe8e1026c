/*
 * Deletes every stored measure for one device id, then reports that id back through the callback
 * in a RecordClearResponse. onSuccess runs only after clearDeviceMeasures returns, so a failing
 * delete throws before any success is reported. A null id deletes nothing but still reports
 * success.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;

/**
 * 请求数据清空
 */
public final class RecordClearUseCase extends UseCase<RecordClearUseCase.RecordClearRequest, RecordClearUseCase.RecordClearResponse> {
    private final MeasureDao measureDao;

    public RecordClearUseCase(@NonNull MeasureDao measureDao) {
        this.measureDao = Preconditions.checkNotNull(measureDao);
    }

    @Override
    protected void doRun(RecordClearUseCase.RecordClearRequest requestValue) {
        measureDao.clearDeviceMeasures(requestValue.deviceId);

        getUseCaseCallback().onSuccess(new RecordClearResponse(requestValue.deviceId));
    }

    public static class RecordClearRequest implements RequestValues {
        public final String deviceId;

        public RecordClearRequest(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    /**
     * An inner class, not a static one, so it is created inside doRun; it echoes back the id that
     * was cleared.
     */
    public class RecordClearResponse implements ResponseValues {
        public final String deviceId;

        public RecordClearResponse(String deviceId) {
            this.deviceId = deviceId;
        }

    }
}
