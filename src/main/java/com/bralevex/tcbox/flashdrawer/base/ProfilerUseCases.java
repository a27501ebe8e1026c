package com.bralevex.tcbox.flashdrawer.base;

import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;
import com.bralevex.tcbox.flashdrawer.profiler.stats.DeviceRequestStatUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.data.measure.domain.usecase.ErrorRecordStatUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.data.measure.domain.usecase.ErrorSummaryStatUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.data.measure.domain.usecase.MeasureCleaner;
import com.bralevex.tcbox.flashdrawer.profiler.data.measure.domain.usecase.RecordStatUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.data.measure.domain.usecase.RequestCountStatUseCase;

public class ProfilerUseCases {
    /**
     * All profiler use cases share one MeasureDao. Each one is keyed by the request type that is
     * found inside its class, so a use case without one is only logged and left unregistered.
     */
    static void registerProfilerUseCases(UseCaseRegistry registry, FlashDrawerApp appContext) {
        MeasureDao measureDao = appContext.getProfilerDatabase().taxDeviceRequestMeasureDao();
        registry.registerUseCase(new RequestCountStatUseCase(measureDao));
        registry.registerUseCase(new DeviceRequestStatUseCase(measureDao));

        registry.registerUseCase(new MeasureCleaner(measureDao));
        registry.registerUseCase(new ErrorSummaryStatUseCase(measureDao));
        registry.registerUseCase(new RecordStatUseCase(measureDao));
        registry.registerUseCase(new ErrorRecordStatUseCase(measureDao));
    }
}
