/*
 * Runs the DeviceConnect use case with the selected device, network, AP and last setup state from
 * the shared setup state, and relays each event to the view. Each successful event's state is
 * saved back, so a later run continues from it. At progress 100 the returned device becomes the
 * selected device, and the AP is stored as JSON in SettingsStore. If that device has the same id
 * as the configured tax device, it replaces the configured one and the app context reloads. start
 * runs setup again unless this presenter has already reached 100 and the saved state is not -1.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.SettingsStore;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceConnect;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * <p> Presenter of {@link SetupDeviceFragment}.
 */
public final class SetupDevicePresenter implements SetupDeviceContract.Presenter {

    private final UseCaseRegistry taskExecutor;
    private final SetupDeviceContract.View2 view;
    private final SetupState printerSelection;

    /**
     * Only logged, and cleared when setup reaches 100.
     */
    private String lastMessage = "";
    /**
     * Last reported progress; it outlives view restarts so start can skip setup that already
     * finished.
     */
    private int progress = 0;

    public SetupDevicePresenter(@NonNull UseCaseRegistry useCaseExecutor,
                                @NonNull SetupDeviceContract.View2 view,
                                @NonNull SetupState deviceSetup) {
        this.taskExecutor = checkNotNull(useCaseExecutor);
        this.view = checkNotNull(view);
        this.view.setPresenter(this);
        this.printerSelection = checkNotNull(deviceSetup);
    }

    private void saveTargetAp() {
        if (printerSelection.getSelectedAp() != null) {
            SettingsStore.getInstance().setTargetApOfDevice(JSON.toJSONString(printerSelection.getSelectedAp()));
        }
    }

    @Override
    public void setupDevice() {
        // The selected device in the setup state must not be null, because its id is read here.
        Log.d("TEST", "setup device: " + lastMessage
                + ", state: " + printerSelection.getLastSetupState()
                + ", sel: " + printerSelection.getSelectedDevice().id);
        taskExecutor.execute(new DeviceConnect.ConnectRequest(printerSelection.getSelectedDevice(),
                        printerSelection.getSelectedNetwork(),
                        printerSelection.getSelectedAp(),
                        printerSelection.getLastSetupState()),
                new UseCase.UseCaseCallback<DeviceConnect.ConnectEvent>() {
                    @Override public void onSuccess(DeviceConnect.ConnectEvent response) {

                        // State, progress and the completion steps are saved even while the
                        // view is inactive. Only the status display needs it active.
                        printerSelection.setLastSetupState(response.state);

                        progress = response.progress;

                        // Progress 100 marks completion; only then are the device and AP
                        // persisted.
                        if (response.progress == 100) {
                            lastMessage = "";
                            printerSelection.setSelectedDevice(response.device);
                            saveTargetAp();

                            // 保存配置后的设备
                            saveDeviceIfCurrent(response.device);
                        }

                        if (!view.isActive()) return;

                        view.showSetupStatus(response.state, response.progress);
                        Log.d("TEST", "setup state: " + response.state + ", " + response.progress);
                    }

                    // On error nothing is saved, so the stored state stays at the last successful
                    // event.
                    @Override public void onError(int errorCode, String error) {
                        if (!view.isActive()) return;
                        view.showSetupDeviceFailed(errorCode, error);
                    }
                });
    }

    @Override
    public void cancelSetupDevice() {
        taskExecutor.cancel(DeviceConnect.class);
    }

    /**
     * The configured device must not be null, since its id is compared.
     */
    private void saveDeviceIfCurrent(DeviceInfo connectedDevice) {
        if (TaxDeviceSettings.getInstance().getDeviceInfo().id.equals(connectedDevice.id)) {
            TaxDeviceSettings.getInstance().setDeviceInfo(connectedDevice);
            BaseAppContext.getInstance().loadTaxDeviceInfo();
        }
    }

    @Override public void start() {
        DeviceInfo selectedDevice = printerSelection.getSelectedDevice();
        view.showDevice(selectedDevice);
        // Example: progress 100 with a saved state of 3 skips setup; 100 with -1, or 40, runs it
        // again.
        if (progress < 100 || printerSelection.getLastSetupState() == -1) {
            setupDevice();
        }
    }
}
