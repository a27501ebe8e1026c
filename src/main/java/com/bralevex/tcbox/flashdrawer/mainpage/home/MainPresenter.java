/*
 * Drives the home screen's tax-device status as a state machine held in deviceStatus.state, and
 * every change reaches the view through setState or updateDeviceState. The states are 1 not
 * configured, 2 offline, 3 connecting, 4 connected, 5 loading, 6 load failed, 7 and 8
 * re-detecting, 9 searching and 11 found. start() reads the login state and the live device
 * connection, then either verifies an already-connected device or connects it through a use case.
 * Once the state reaches 4, loadTaxDeviceData loads the disk settings. Connect or verify failures
 * fall into findDevice, which repeats device searches until a device with the same id appears or a
 * 30-second deadline passes. Network and user-session listeners re-enter start or toggle the login
 * warning.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.home;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.network.NetworkState;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceSearch;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceVerify;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.LoadSettingsUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.ParseInvoiceTitle;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.RefreshUserUseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

import java.util.List;

/**
 * 主页展示控制器
 * <p>
 * 主要负责展示登录状态信息、用户信息、设备信息、税控信息
 */

public class MainPresenter implements NetworkState.NetworkStateListener,
                                      MainPageContract.Presenter, UserSession.OnlineListener {
    /**
     * 界面视图
     */
    private final MainPageContract.View2 view;
    /**
     * 业务用例执行器
     */
    private final UseCaseRegistry executor;
    /**
     * 用于检测开票环境是否正常的设备信息
     */
    private StatusCodes deviceStatus;
    /**
     * 员工用户信息同步状态
     */
    private boolean staffSynced = false;
    /**
     * 税控设备
     */
    private TaxDevice taxDevice;
    /**
     * 税控设置
     */
    private TaxDeviceSettings settings;
    /**
     * Shared across search rounds so that one deadline covers them all; refindDevice replaces it
     * only when it is null or timed out.
     */
    private DeviceSearchCallback searchCallback = null;


    /**
     * Registers itself with the view before anything else runs; taxDevice is stored without a null
     * check, unlike the view and registry.
     */
    public MainPresenter(@NonNull UseCaseRegistry useCaseRegistry, @NonNull MainPageContract.View2 view,
                         @NonNull TaxDevice taxDevice) {
        this.deviceStatus = new StatusCodes();
        this.view = Preconditions.checkNotNull(view);
        this.executor = Preconditions.checkNotNull(useCaseRegistry);
        this.view.setPresenter(this);

        this.taxDevice = taxDevice;
        this.settings = TaxDeviceSettings.getInstance();
    }

    @Override
    public void start() {
        // A missing user and a user who has not logged in are treated alike and show the warning;
        // staff data is refreshed only for a logged-in user.
        UserInfo user = FlashDrawerApp.getInstance().getUserManager().getOnlineUser();
        if (user == null || !user.hasLogined()) {
            view.showLoginWarning(true);
        } else {
            view.showLoginWarning(false);
            loadStaffInfo();
        }

        // 同步当前设备信息及连接状态
        DeviceInfo newDevice = taxDevice.getDeviceInfo();
        // The device object in deviceStatus is updated in place and only when a different device
        // is reported, then its connection flag is copied from the live taxDevice.
        if (!deviceStatus.device.isSameDevice(newDevice)) {
            deviceStatus.device.replace(newDevice);
        }
        deviceStatus.device.isConnected = taxDevice.isConnected();
        if (deviceStatus.device.isConnected) {
            setState(4, "设备在线");
        } else {
            setState(2, "设备离线");
        }

        // Trace: when the device is online, the state was just set to 4, so connectDevice returns
        // false and openDevice runs. openDevice sets state 3, so the following loadTaxDeviceData
        // returns early unless the state is already back to 4 or 6. When offline, the state is 2,
        // so connectDevice starts a connect and returns true.
        if (newDevice.isValid() && newDevice.isConfigured()) {
            if (!connectDevice()) {
                if (deviceStatus.device.isConnected && !isRedetecting()) {
                    openDevice();
                }
                loadTaxDeviceData();
            }
        } else {
            // The empty message keeps the previous description, because setState ignores empty
            // text.
            setState(1, "");
        }
    }

    /**
     * 同步员工用户信息
     */
    private void loadStaffInfo() {
        // The flag is set by a successful refresh or by onUserOnline and cleared by onUserOffline,
        // so a refresh runs at most once per online session unless it fails.
        if (staffSynced) {
            return;
        }

        executor.execute(new RefreshUserUseCase.RefreshUserRequest(),
                new UseCase.UseCaseCallback<RefreshUserUseCase.RefreshUserResponse>() {
                    @Override
                    public void onSuccess(RefreshUserUseCase.RefreshUserResponse response) {
                        staffSynced = true;
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // 同步失败时忽略
                    }
                });
    }

    /**
     * A new connect is allowed only when offline (2), just found (11), after a load failure (6) or
     * while re-detecting (7, 8); states 3, 4, 5 and 9 already have work in progress or are done.
     */
    private boolean isConnectable() {
        return deviceStatus.state == 2 ||
                deviceStatus.state == 11 ||
                deviceStatus.state == 6 ||
                isRedetecting();
    }

    private boolean isRedetecting() {
        return deviceStatus.state == 7 ||
                deviceStatus.state == 8;
    }

    @Override
    public boolean connectDevice() {
        if (!isConnectable()) {
            return false;
        }

        DeviceInfo device = deviceStatus.device;
        // Captured before setState(3) below, which would make isRedetecting false and silently
        // drop the re-detect flag from the request.
        boolean mustRedetect = isRedetecting();
        if (!device.isValid() || !device.isConfigured()) {
            setState(1, "");
            return false;
        }

        // An already-connected device is only verified rather than reconnected; returning true
        // tells start() that work was begun.
        if (device.isConnected && !mustRedetect) {
            openDevice();
            return true;
        }

        setState(3, "连接设备...");

        executor.execute(new ConnectDeviceUseCase.ConnectRequest(deviceStatus.device, mustRedetect),
                new UseCase.UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
                    @Override
                    public void onSuccess(ConnectDeviceUseCase.ConnectResponse response) {
                        if (!isViewActive()) {
                            return;
                        }

                        // An empty sksbbh.sksbbh in the response means no tax disk was found, so
                        // state 8 makes the next connectDevice request a re-detect.
                        if (response.sksbbh.sksbbh.isEmpty()) {
                            setState(8, "未检测到税控盘");
                            showError(new ErrorInfo(6, "未检测到税控盘"));
                        } else {
                            // The device and sksbbh are stored first because loadTaxDeviceData
                            // sends this sksbbh, and state 4 must be set before that call, since
                            // it only proceeds in state 4 or 6.
                            deviceStatus.device.replace(response.device);
                            deviceStatus.sksbbh = response.sksbbh.sksbbh;
                            setState(4, "已连接");
                            loadTaxDeviceData();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // 未正确连接
                        deviceStatus.device.isConnected = false;
                        if (!isViewActive()) {
                            return;
                        }

                        // 找不到设备时自动进入设备重搜
                        findDevice();
                    }
                });

        // True means a connect or verify was started, not that it succeeded.
        return true;
    }

    @Override
    public void reconnectDevice() {
        // 保存原设备信息，其它设置全部重置
        DeviceInfo deviceInfo = TaxDeviceSettings.getInstance().getDeviceInfo();
        TaxDeviceSettings.getInstance().resetSettings();
        TaxDeviceSettings.getInstance().setDeviceInfo(deviceInfo);

        // 断开设备，重置状态，重连
        FlashDrawerApp.getInstance().getTaxHost().disconnect();
        FlashDrawerApp.getInstance().loadTaxDeviceInfo();

        // 清空状态，重新连接
        deviceStatus = new StatusCodes();
        this.start();
    }

    /**
     * Data may be loaded only once connected (4) or to retry after a load failure (6).
     */
    private boolean isDataReady() {
        return deviceStatus.state == 4 ||
                deviceStatus.state == 6;
    }

    /**
     * 加载税控设备数据
     */
    public void loadTaxDeviceData() {
        if (!isDataReady()) {
            return;
        }

        // 验证设备是否已加载过必要的权限信息
        String fpLxDm = settings.getFpLxDm();
        // A reload runs if the disk lacks valid info for the configured invoice type, or the
        // enterprise info is invalid, or the state is not 4. Example: state 6 always reloads,
        // while state 4 with valid type and enterprise info does nothing.
        if (!taxDevice.getTaxDiskInfo().isValidFpLxInfo(fpLxDm)
                || deviceStatus.state != 4
                || !settings.getEnterpriseInfo().isValid()) {
            setState(5, "加载税控信息...");

            executor.execute(new LoadSettingsUseCase.LoadRequest(deviceStatus.sksbbh),
                    new UseCase.UseCaseCallback<LoadSettingsUseCase.LoadStateResponse>() {
                        @Override
                        public void onSuccess(LoadSettingsUseCase.LoadStateResponse response) {
                            if (!isViewActive()) {
                                return;
                            }

                            applyLoadState(response.state, response.isLoading, response.taxDiskInfo);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (!isViewActive()) {
                                return;
                            }

                            // Error code 4 moves to re-detecting (7) so the next connect asks for
                            // a re-detect; any other code moves to 6, which checkTaxDeviceReady
                            // retries.
                            if (errorCode == 4) {
                                setState(7, errorMessage);
                            } else {
                                setState(6, errorMessage);
                            }
                            view.updateDeviceError(new ErrorInfo(errorCode, errorMessage));
                        }
                    });
        }
        else {
            // 状态不为已连接时更新为已连接
            if (deviceStatus.state != 4) {
                setState(4, "已连接");
            }
        }
    }

    /**
     * Maps the use case's current step to a progress message; any other step leaves the message
     * empty, so the old description is kept while the state stays 5.
     */
    private void applyLoadState(int state, boolean isLoading, TaxDiskInfo taxDiskInfo) {
        String message = "";
        switch (state) {
            case LoadSettingsUseCase.LOAD_JKSJ:
                message = "加载监控信息...";
                break;

            case LoadSettingsUseCase.LOAD_SBZCZT:
                message = "加载设备注册信息...";
                break;

            case LoadSettingsUseCase.LOAD_DISK_INFO:
                message = "加载税控盘信息...";
                break;

            case LoadSettingsUseCase.LOAD_FPDM:
                message = "加载发票信息...";
                break;

            case LoadSettingsUseCase.LOAD_TAX_RATES:
                message = "加载授权税率...";
                break;

            case LoadSettingsUseCase.LOAD_ENT_INFO:
                message = "加载企业信息...";
                break;
        }

        // 100 表示加载完成
        int newState = 5;
        // Only the done step returns the state to 4; every other step keeps it at loading.
        if (state == LoadSettingsUseCase.LOAD_DATA_DONE) {
            newState = 4;
            message = "已连接";
        }

        setState(newState, message);
    }

    /**
     * Notifies the view without checking isViewActive, so callbacks do that check before calling
     * here.
     */
    private void setState(int state, String message) {
        deviceStatus.state = state;
        if (!TextUtils.isEmpty(message)) {
            deviceStatus.descr = message;
        }

        // 通知界面更新设备状态
        view.updateDeviceState(deviceStatus);
    }

    private void showError(ErrorInfo errorInfo) {
        view.updateDeviceError(errorInfo);
    }

    /**
     * Returns ErrorInfo.OK only in state 4; states 2, 7 and 8 also start a connect, and 6 retries
     * the load, so a caller gets an error now and may succeed on a later check. State 11 falls to
     * the default case.
     */
    @Override
    public ErrorInfo checkTaxDeviceReady() {
        ErrorInfo errorInfo;

        int state = deviceStatus.state;
        switch (state) {
            case 1:
                errorInfo = new ErrorInfo(state, "请先连接设备");
                break;

            case 8:
            case 7:
                errorInfo = new ErrorInfo(state, "正在重新检测税控盘");
                connectDevice();
                break;

            // 重连，重连之后必须再次重载发票信息
            case 2:
                errorInfo = new ErrorInfo(state, "正在尝试重新连接，请稍后");
                connectDevice();
                break;

            case 4:
                errorInfo = ErrorInfo.OK;
                break;

            case 3:
                errorInfo = new ErrorInfo(state, "正在连接设备，请稍后");
                break;

            case 5:
                errorInfo = new ErrorInfo(state, "正在加载数据，请稍后");
                break;

            case 6:
                errorInfo = new ErrorInfo(state, "加载数据失败，请检查");
                loadTaxDeviceData();
                break;

            case 9:
                errorInfo = new ErrorInfo(state, "正在查找设备，请稍后");
                break;

            default:
                errorInfo = new ErrorInfo(state, "未知错误");
        }

        return errorInfo;
    }

    private boolean isViewActive() {
        return view.isActive();
    }

    /**
     * The raw QR bytes go straight to the use case; a success reaches the view only while it is
     * active.
     */
    @Override
    public void parseTitle(byte[] qrcode) {
        executor.execute(new ParseInvoiceTitle.Request(qrcode),
                new UseCase.UseCaseCallback<ParseInvoiceTitle.Response>() {
                    @Override
                    public void onSuccess(ParseInvoiceTitle.Response response) {
                        if (!isViewActive()) {
                            return;
                        }

                        view.parseTitleSuccess(response.title);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        view.parseTitleFailed(new ErrorInfo(errorCode, errorMessage));
                    }
                });
    }

    /**
     * Used when the device already reports connected, so it is verified instead of connected;
     * state 3 blocks new connects until the result arrives.
     */
    private void openDevice() {
        // 设备已连接时直接验证设备
        setState(3, "连接设备...");
        executor.execute(new DeviceVerify.VerifyRequest(deviceStatus.device),
                new UseCase.UseCaseCallback<DeviceVerify.VerifyResponse>() {
                    @Override
                    public void onSuccess(DeviceVerify.VerifyResponse response) {
                        if (!isViewActive()) {
                            return;
                        }
                        setState(4, "已连接");
                        // 连接成功后，加载相关的发票种类信息
                        loadTaxDeviceData();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // The device link is dropped before the view check, so a failed verify
                        // always leaves it disconnected.
                        taxDevice.disconnect();

                        if (!isViewActive()) {
                            return;
                        }

                        // 找不到设备时自动进入设备重搜
                        findDevice();
                    }
                });
    }

    @Override
    public void updateFpLxInfo() {
        // Does nothing when the disk already holds valid info for the configured invoice type
        // code.
        String fpLxDm = settings.getFpLxDm();
        if (taxDevice.getTaxDiskInfo().isValidFpLxInfo(fpLxDm)) {
            return;
        }

        // 加载期间切换为加载状态
        deviceStatus.state = 5;
        view.updateDeviceState(deviceStatus);
        executor.execute(new UpdateInvoiceType.Request(fpLxDm),
                new UseCase.UseCaseCallback<UpdateInvoiceType.Response>() {
                    @Override
                    public void onSuccess(UpdateInvoiceType.Response response) {
                        if (!isViewActive()) {
                            return;
                        }

                        deviceStatus.state = 4;
                        view.updateDeviceState(deviceStatus);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (!isViewActive()) {
                            return;
                        }

                        setState(6, errorMessage);
                        showError(new ErrorInfo(errorCode, errorMessage));
                    }
                });
    }

    /**
     * The incoming NetworkState is modified, so a LAN device on a mobile network is shown to the
     * view as disconnected and handled as offline below.
     */
    @Override
    public void onNetworkChanged(NetworkState networkState) {
        if (!isViewActive()) {
            return;
        }

        // LAN 设备在移动网络下视为离线
        if (deviceStatus.device.isLanDevice() && networkState.isMobile()) {
            networkState.isConnected = false;
        }

        view.networkStateChange(networkState);
        if (networkState.isConnected) {
            // Reconnects only from a connectable state, so an active connect, load or search is
            // not restarted by network events.
            if (isConnectable()) {
                start();
            }
        } else {
            // 如果设备当前为已连接状态，则断开设备
            if (deviceStatus.device.isConnected) {
                // Dropping the link and marking the device offline (state 2) makes it connectable
                // again when the network returns.
                this.taxDevice.disconnect();
                deviceStatus.device.isConnected = false;
                setState(2, "设备离线");
            }
        }
    }

    @Override
    public void onUserOnline(UserInfo onlineUser) {
        if (!isViewActive()) {
            return;
        }

        view.showLoginWarning(false);
        staffSynced = true;
    }

    @Override
    public void onUserOffline(UserInfo offlineUser) {
        if (!isViewActive()) {
            return;
        }

        view.showLoginWarning(true);
        staffSynced = false;
    }

    /**
     * Ignores repeat calls while a search is already running (state 9).
     */
    public void findDevice() {
        if (deviceStatus.state == 9) {
            return;
        }

        setState(9, "正在查找设备...");
        refindDevice();
    }

    /**
     * Reusing a live callback keeps the original deadline, so repeated rounds together stop after
     * 30 seconds, not 30 seconds each.
     */
    public void refindDevice() {
        if (this.searchCallback == null || this.searchCallback.isTimeOut()) {
            this.searchCallback = new DeviceSearchCallback(30);
        }

        executor.execute(new DeviceSearch.SearchRequest(this.deviceStatus.device), this.searchCallback);
    }

    /**
     * Tax device info is reloaded only when the host changed; the stored device info and its host
     * must be non-null for the comparison.
     */
    private void saveDeviceInfo(DeviceInfo deviceInfo) {
        // 更换了新的主机，需要重新加载
        DeviceInfo oldDeviceInfo = TaxDeviceSettings.getInstance().getDeviceInfo();
        TaxDeviceSettings.getInstance().setDeviceInfo(deviceInfo);
        if (!oldDeviceInfo.host.equals(deviceInfo.host)) {
            BaseAppContext.getInstance().loadTaxDeviceInfo();
        }

        // 刷新商品
        CachingGoodsService.getInstance(null).refreshGoods();
    }

    /**
     * Falls back to offline (2) so a later connect is allowed, and prompts the user to diagnose;
     * the timeout path passes ErrorInfo.OK, and the error is shown only when hasError reports one.
     */
    private void onDeviceNotFound(ErrorInfo errorInfo) {
        this.deviceStatus.device.isConnected = false;
        if (!this.view.isActive()) {
            return;
        }

        setState(2, this.deviceStatus.device.isLanDevice() ? "查找不到设备" : "设备离线");
        if (errorInfo.hasError()) {
            showError(errorInfo);
        }
        this.view.showConfirmDiagnoseDevice();
    }

    /**
     * Expiring the deadline makes the next refindDevice build a fresh callback, and any running
     * search use case is cancelled.
     */
    private void stopSearch() {
        if (this.searchCallback != null) {
            this.searchCallback.stop();
        }
        executor.cancel(DeviceSearch.class);
    }

    /**
     * One instance handles every round of a search: event 1 carries a device list and event 2 ends
     * a round.
     */
    private class DeviceSearchCallback implements UseCase.UseCaseCallback<DeviceSearch.SearchEvent> {
        private long deadline;
        private boolean found = false;

        public DeviceSearchCallback(int timeLimit) {
            // The limit is in seconds and multiplied as an int before widening, so 30 gives a
            // deadline 30000 ms from now.
            this.deadline = System.currentTimeMillis() + timeLimit * 1000 ;
        }

        @Override
        public void onSuccess(DeviceSearch.SearchEvent event) {
            if (!view.isActive()) {
                return;
            }

            // 1：查找到设备，2：本轮查找结束
            if (event.event == 1) {
                DeviceInfo newDevice = findMatchingDevice(event.deviceList);
                // A later list with no match resets found to false, so a round end after it can
                // start another round.
                found = newDevice != null;
                if (found) {
                    // The search is stopped before start() runs, so the reconnect is not
                    // interrupted by more search rounds.
                    stopSearch();
                    saveDeviceInfo(newDevice);
                    setState(11, "查找到设备");
                    start();
                }
            } else if (event.event == 2) {
                // After a match, a round end is ignored; otherwise the search gives up once the
                // deadline has passed, or starts another round.
                if (found) {
                    return;
                } else if (isTimeOut()) {
                    onDeviceNotFound(ErrorInfo.OK);
                } else {
                    refindDevice();
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (!view.isActive()) {
                return;
            }

            // Search errors are retried like an empty round until the deadline passes, then
            // reported as not found along with the error.
            if (isTimeOut()) {
                onDeviceNotFound(new ErrorInfo(errorCode, errorMessage));
            } else {
                refindDevice();
            }
        }

        /**
         * Matches by id only, returning the first hit or null; each listed device id must be
         * non-null for equals.
         */
        private DeviceInfo findMatchingDevice(List<DeviceInfo> deviceList) {
            // 通过 ID 查找同一个设备
            DeviceInfo oldDevice = deviceStatus.device;
            for (DeviceInfo newDevice : deviceList) {
                if (newDevice.id.equals(oldDevice.id)) {
                    return newDevice;
                }
            }

            return null;
        }

        /**
         * Makes isTimeOut true at once, which is what lets refindDevice replace this callback.
         */
        public void stop() {
            this.deadline = System.currentTimeMillis();
        }

        public boolean isTimeOut() {
            return System.currentTimeMillis() >= this.deadline;
        }
    }
}
