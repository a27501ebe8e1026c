/*
 * Registers six profiling use cases in the given registry, all sharing one MeasureDao taken from
 * the app context. Each goes through registerUseCase(UseCase), which finds the request type by
 * reflection, so a use case without a nested RequestValues type is logged and skipped rather than
 * registered.
 */
package com.bralevex.tcbox.flashdrawer.base;

import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;
import com.bralevex.tcbox.flashdrawer.profiler.stats.DeviceRequestStatUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.DeviceQueryUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.ErrorRecordUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.ErrorSummaryUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.RecordClearUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.RequestTimeUseCase;

public class ProfilerUseCases {
    static void registerProfilerUseCases(UseCaseRegistry registry, FlashDrawerApp appContext) {
        // Only one DAO is fetched, so all six use cases work on the same measurement store.
        MeasureDao measureDao = appContext.initGoodsManagers().taxDeviceRequestMeasureDao();
        registry.registerUseCase(new DeviceQueryUseCase(measureDao));
        registry.registerUseCase(new DeviceRequestStatUseCase(measureDao));

        registry.registerUseCase(new RecordClearUseCase(measureDao));
        registry.registerUseCase(new ErrorSummaryUseCase(measureDao));
        registry.registerUseCase(new RequestTimeUseCase(measureDao));
        registry.registerUseCase(new ErrorRecordUseCase(measureDao));
    }
}
