/*
 * Application context that creates itself lazily as a process-wide singleton and plugs profiling
 * and routing into BaseAppContext hooks. The first getInstance call constructs it, which runs
 * AppConfig.staticInit, then registers it through BaseAppContext.setInstance. Its hooks register
 * profiler use cases, map ActivityRouter.MAIN_PAGE to MainActivity, and build tax-device profilers
 * that record request timing into the profile database.
 */
package com.bralevex.tcbox.flashdrawer.base;

import android.app.Application;
import android.support.annotation.NonNull;

import com.bralevex.tcbox.flashdrawer.mainpage.main.MainActivity;
import com.bralevex.tcbox.flashdrawer.profiler.tracking.RequestTimeTracker;
import com.bralevex.tcbox.flashdrawer.profiler.db.ProfileDatabase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;

public class FlashDrawerApp extends BaseAppContext {
    private static FlashDrawerApp instance;
    private FlashDrawerApp() {
        // check and static configuration
        AppConfig.staticInit();
    }

    public static FlashDrawerApp getInstance() {
        if (instance == null) {
            instance = new FlashDrawerApp();
            BaseAppContext.setInstance(instance);
        }
        return instance;
    }

    @Override
    public void onCreate(@NonNull Application application) {
        super.onCreate(application);
    }

    @Override
    protected void onUseCaseHubCreated(UseCaseRegistry useCaseRegistry) {
        ProfilerUseCases.registerProfilerUseCases(useCaseRegistry, this);
    }

    ProfileDatabase initGoodsManagers() {
        return ProfileDatabase.getInstance(getContext(), getAppExecutors());
    }

    @Override
    public TaxDevice.Profiler createTaxDeviceProfiler(String linkCode) {
        // Each profiler gets the link code and a DAO from ProfileDatabase.getInstance, which is
        // called again every time a profiler is requested.
        return new RequestTimeTracker(linkCode, initGoodsManagers().taxDeviceRequestMeasureDao());
    }

    @Override
    protected void onLauncherCreated(ActivityRouter launcher) {
        launcher.registerActivity(ActivityRouter.MAIN_PAGE, MainActivity.class);
    }
}
