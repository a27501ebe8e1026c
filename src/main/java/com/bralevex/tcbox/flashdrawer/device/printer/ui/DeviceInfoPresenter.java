/*
 * Drives the device detail screen for the device held in the shared SetupState, running connect,
 * bind, unbind, version, tax-number and parameter-clearing use cases through the registry. Each
 * async callback checks view.isActive() before touching the view, though some update shared state
 * first. Whether the selection is the saved tax device is always worked out from
 * TaxDeviceSettings, so calls that reset or reload those settings change what later showDevice
 * calls report. start() must run after construction, and the constructor wires this presenter into
 * the view.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.RoleRegistry;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.BindTerminalUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.QueryVersionUseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.DeviceCheckUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.QuerySkSbBh;

import static com.google.common.base.Preconditions.checkNotNull;

public final class DeviceInfoPresenter implements DeviceConfigContract.Presenter {

    /**
     * Runs each request asynchronously and reports back through a UseCaseCallback; every operation
     * here goes through it.
     */
    private final UseCaseRegistry executor;
    private final DeviceConfigContract.View2 view;
    /**
     * Holds the device chosen earlier in the setup flow; it is read fresh in each callback, and
     * its sver and isBinding flags are written here.
     */
    private final SetupState setupState;

    public DeviceInfoPresenter(@NonNull UseCaseRegistry executor, @NonNull DeviceConfigContract.View2 view, @NonNull SetupState setupState) {
        this.executor = checkNotNull(executor);
        this.view = checkNotNull(view);
        // Registers this presenter with the view during construction, so the view can call back as
        // soon as the presenter exists.
        this.view.setPresenter(this);
        this.setupState = checkNotNull(setupState);
    }

    @Override
    public void start() {
        // Computed before any query starts, so the first showDevice reflects the saved settings as
        // they stand on entry.
        boolean deviceSaved = isDeviceSaved();
        // Without a selected device there is nothing to query, but showDevice is still called
        // below, possibly with null.
        if (setupState.getSelectedDevice() != null) {
            queryTaxDeviceState();
            queryDeviceVersion();
        }
        view.showDevice(setupState.getSelectedDevice(), deviceSaved);
        view.setEnableManageDevice(hasAdminRole());
    }

    private boolean hasAdminRole() {
        UserSession userManager = BaseAppContext.getInstance().getUserManager();
        // Management is enabled only when a user is logged in and holds the account-admin role;
        // with no online user this returns false without reading getOnlineUser().
        return userManager.hasOnlineUser() && userManager.getOnlineUser().hasRole(RoleRegistry.ROLE_ACCOUNT_ADMIN.rid);
    }

    @Override
    public void queryTaxDeviceState() {
        executor.execute(
                new QuerySkSbBh.Request(setupState.getSelectedDevice()),
                new UseCase.UseCaseCallback<QuerySkSbBh.Response>() {
                    @Override
                    public void onSuccess(QuerySkSbBh.Response response) {
                        if (!view.isActive()) { return; }
                        view.showSksbbh(response.getSkSbBhInfo().sksbbh);
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!view.isActive()) { return; }
                        view.showQuerySksbbhFailed(error);
                    }
                });
    }

    private void queryDeviceVersion() {
        executor.execute(
                new QueryVersionUseCase.VersionRequest(setupState.getSelectedDevice()),
                new UseCase.UseCaseCallback<QueryVersionUseCase.VersionResponse>() {
                    @Override
                    public void onSuccess(QueryVersionUseCase.VersionResponse response) {
                        // Stores the reported version on the shared device before the active
                        // check, so the value is kept even if the screen has gone away.
                        setupState.getSelectedDevice().sver = response.otaVersion.version;
                        if (!view.isActive()) { return; }
                        view.updateSystemVersion(response.otaVersion.version);
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!view.isActive()) { return; }
                        view.querySystemVersionFailed();
                    }
                });
    }

    @Override
    public void connectDevice() {
        // Settings are cleared before connecting, so the saved device is dropped even if the
        // connection then fails.
        TaxDeviceSettings.getInstance().resetSettings();
        executor.execute(
                new ConnectDeviceUseCase.ConnectRequest(setupState.getSelectedDevice()),
                new UseCase.UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
                    @Override
                    public void onSuccess(ConnectDeviceUseCase.ConnectResponse response) {
                        if (!view.isActive()) { return; }
                        view.showConnectDeviceSuccess();
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!view.isActive()) { return; }
                        view.showConnectDeviceFailed(error);
                    }
                });
    }

    @Override
    public void forgetDevice() {
        // Clearing settings, disconnecting the host and reloading device info must happen in this
        // order so the reload reads the emptied settings.
        TaxDeviceSettings.getInstance().resetSettings();
        BaseAppContext.getInstance().getTaxHost().disconnect();
        BaseAppContext.getInstance().loadTaxDeviceInfo();

        if (!view.isActive()) { return; }
        // isDeviceSaved() is evaluated after the reset, so the view gets the saved flag as it
        // stands post-reset.
        view.showDevice(setupState.getSelectedDevice(), isDeviceSaved());
        view.showForgetDeviceSuccess();
    }

    @Override
    public void reloadTaxData() {
        // Keeps the saved DeviceInfo across the reset: it is read, settings are cleared, then it
        // is written back, so only the other settings are dropped before the host reconnects.
        DeviceInfo info = TaxDeviceSettings.getInstance().getDeviceInfo();
        TaxDeviceSettings.getInstance().resetSettings();
        TaxDeviceSettings.getInstance().setDeviceInfo(info);
        BaseAppContext.getInstance().getTaxHost().disconnect();
        BaseAppContext.getInstance().loadTaxDeviceInfo();
    }

    @Override
    public void updateDeviceInfo() {
        // Reconnects only when the selection matches the saved device by equals() but the host
        // strings differ, for example the same device now reached at a new host; isDeviceSaved()
        // being true also guarantees the saved info is non-null here.
        if (isDeviceSaved() && !TaxDeviceSettings.getInstance().getDeviceInfo().host.equals(setupState.getSelectedDevice().host)) {
            connectDevice();
        }
    }

    @Override
    public void bindDevice() {
        executor.execute(
                BindTerminalUseCase.BindRequest.bindDevice(setupState.getSelectedDevice(), ""),
                new UseCase.UseCaseCallback<BindTerminalUseCase.BindResponse>() {
                    @Override
                    public void onSuccess(BindTerminalUseCase.BindResponse response) {
                        if (!view.isActive()) { return; }

                        // The binding flag is set only when the view is still active; if the
                        // screen has closed, the local flag is left unchanged.
                        setupState.getSelectedDevice().isBinding = true;
                        view.showDevice(setupState.getSelectedDevice(), isDeviceSaved());
                        view.showBindDeviceSuccess();
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!view.isActive()) { return; }
                        view.showBindDeviceFailed(new ErrorInfo(code, error));
                    }
                });
    }

    @Override
    public void unbindDevice() {
        executor.execute(
                BindTerminalUseCase.BindRequest.unbindDevice(setupState.getSelectedDevice(), ""),
                new UseCase.UseCaseCallback<BindTerminalUseCase.BindResponse>() {
                    @Override
                    public void onSuccess(BindTerminalUseCase.BindResponse response) {
                        if (!view.isActive()) { return; }

                        setupState.getSelectedDevice().isBinding = false;
                        view.showDevice(setupState.getSelectedDevice(), isDeviceSaved());
                        view.showUnbindDeviceSuccess();

                        // If the unbound device is the one the tax host is currently using, it is
                        // also forgotten, which resets settings, disconnects and shows the
                        // forget-success message after the unbind message.
                        if (isCurrentTaxDevice(setupState.getSelectedDevice())) {
                            forgetDevice();
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!view.isActive()) { return; }
                        view.showUnbindDeviceFailed(new ErrorInfo(code, error));
                    }
                });
    }

    @Override
    public void clearDeviceParams() {
        executor.execute(
                new DeviceCheckUseCase.DeviceCheckRequest(),
                new UseCase.UseCaseCallback<DeviceCheckUseCase.DeviceCheckResult>() {
                    @Override
                    public void onSuccess(DeviceCheckUseCase.DeviceCheckResult response) {
                        // The tax data is reloaded on success whether or not the screen is still
                        // showing; only the success message depends on the view being active.
                        reloadTaxData();
                        if (!view.isActive()) { return; }
                        view.showClearParamsSuccess();
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!view.isActive()) { return; }
                        view.showClearParamsFailed(new ErrorInfo(code, error));
                    }
                });
    }

    private boolean isCurrentTaxDevice(DeviceInfo deviceInfo) {
        // Compares the host's current device with the given one using DeviceInfo.equals.
        return BaseAppContext.getInstance().getTaxHostInfo().getDeviceInfo().equals(deviceInfo);
    }

    private boolean isDeviceSaved() {
        DeviceInfo prevDevice = TaxDeviceSettings.getInstance().getDeviceInfo();
        // Returns false when nothing is saved, when the saved entry has no id, or when no device
        // is selected; only then is equals() used.
        if (prevDevice != null && prevDevice.id != null && setupState.getSelectedDevice() != null) {
            return prevDevice.equals(setupState.getSelectedDevice());
        }

        return false;
    }
}
