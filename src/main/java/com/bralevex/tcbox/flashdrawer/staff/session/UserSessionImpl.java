/*
 * Keeps the signed-in user on the AccountApi client, saves it through SettingsStore, and reloads
 * it in the constructor so an earlier session is restored at startup. setOnlineUser is the central
 * step: it runs refreshUser (roles, fallback store, terminals), then hands the user to the client,
 * saves it and posts an online event. logout posts an offline event, then clears the user through
 * setOnlineUser(null). Listeners are held by weak reference, and each notification is posted to
 * the main looper.
 */
package com.bralevex.tcbox.flashdrawer.staff.session;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.model.AppInfo;
import com.bralevex.tcbox.client.model.StoreInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.client.service.registry.RoleSearchRequest;
import com.bralevex.tcbox.client.service.registry.StoreManageRequest;
import com.bralevex.tcbox.client.service.registry.TerminalManageRequest;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.RoleRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.SettingsStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserSessionImpl implements UserSession {

    private final AccountApi apiClient;
    private final SettingsStore settingsStore;
    /**
     * Weak references let a listener be garbage-collected without unregistering. Cleared entries
     * are skipped when notifying and pruned by unregisterOnlineListener.
     */
    private List<WeakReference<OnlineListener>> listeners = new ArrayList<>();

    private Handler mainHandler;

    public UserSessionImpl(@NonNull AccountApi accountApi, @NonNull SettingsStore settingsStore) {
        this.apiClient = Preconditions.checkNotNull(accountApi);
        this.settingsStore = Preconditions.checkNotNull(settingsStore);

        this.mainHandler = new Handler(Looper.getMainLooper());

        loadOnlineUser();
    }


    /**
     * 加载当前用户
     */
    private void loadOnlineUser() {
        UserInfo userInfo = settingsStore.getObject(new UserInfo());

        if (userInfo != null) {
            this.apiClient.setUserInfo(userInfo);
        }

    }

    /**
     * 保存当前用户
     *
     * @param userInfo 用户信息
     */
    private void saveUserInfo(UserInfo userInfo) {
        UserInfo info = userInfo == null ? new UserInfo() : userInfo;

        settingsStore.putObjectJson(info);
    }



    @Override
    public ErrorInfo setOnlineUser(UserInfo info) {

        // Null means sign-out: the client and the stored copy are cleared, and no event is posted
        // here. logout posts the offline event itself.
        if (info == null) {
            this.apiClient.setUserInfo(null);
            saveUserInfo(null);
            return ErrorInfo.OK;
        }

        // The user is installed only after roles, store and terminals refresh without error. On
        // failure the client and storage keep the previous user, although the passed object has
        // already been changed by the refresh.
        final ErrorInfo errorInfo = refreshUser(info);
        if (errorInfo.hasError()) {
            return errorInfo;
        }

        this.apiClient.setUserInfo(info);

        // 保存用户信息
        saveUserInfo(info);

        notifyUserOnline(info);

        return ErrorInfo.OK;
    }

    /**
     * 通知用户上线的消息
     */
    private void notifyUserOnline(final UserInfo userInfo) {

        // Posted rather than called directly, so listeners run later on the main thread, after
        // setOnlineUser has already returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<OnlineListener> listenerWeakRef: listeners) {
                    OnlineListener listener = listenerWeakRef.get();
                    if (listener == null) {
                        continue;
                    }
                    listener.onUserOnline(userInfo);
                }
            }
        });
    }

    /**
     * 通知用户下线
     */
    private void notifyUserOffline(final UserInfo userInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<OnlineListener> listenerWeakRef: listeners) {
                    OnlineListener listener = listenerWeakRef.get();
                    if (listener == null) {
                        continue;
                    }
                    listener.onUserOffline(userInfo);
                }
            }
        });
    }

    @Override
    public UserInfo getOnlineUser() {
        final UserInfo userInfo = this.apiClient.getUserInfo();

        if (userInfo == null) {
            return null;
        }

        // A user held by the client that does not report hasLogined() counts as no user.
        return !userInfo.hasLogined() ? null : userInfo;
    }


    @Override
    public boolean hasOnlineUser() {
        final UserInfo userInfo = this.apiClient.getUserInfo();
        return userInfo != null && userInfo.hasLogined();
    }


    @Override
    public void registerOnlineListener(OnlineListener listener) {
        this.listeners.add(new WeakReference<>(listener));
    }

    @Override
    public void unregisterOnlineListener(OnlineListener listener) {
        List<WeakReference<OnlineListener>> deadObjs = new ArrayList<>();
        for (WeakReference<OnlineListener> listenerRef : listeners) {
            // Matches by identity, so every registration of this instance goes, along with any
            // reference whose target was collected. Removal happens in a second loop because
            // removing from an ArrayList inside its for-each would throw
            // ConcurrentModificationException.
            if (listener == listenerRef.get() || listenerRef.get() == null)
                deadObjs.add(listenerRef);
        }
        for (WeakReference<OnlineListener> listenerWeakRef: deadObjs) {
            listeners.remove(listenerWeakRef);
        }
    }



    @Override
    public Response<UserInfo> login(String account, String pwd, Object extraArg) {

        // The extra argument must be a String (LoginUseCase passes the terminal id). Anything
        // else, including null, fails with -1 before any server call.
        if (!(extraArg instanceof String)) {
            return new Response<>(new ErrorInfo(-1, "无效的参数"));
        }

        // 登录，获取userInfo
        return this.apiClient.login(account, pwd, (String)extraArg);
    }

    @Override
    public ErrorInfo logout(@NonNull UserInfo userInfo) {
        if (userInfo == null) {
            return new ErrorInfo(-1, "用户信息为空");
        }
        final boolean isOnline = userInfo.hasSameAccount(this.apiClient.getUserInfo());

        // 退出登录
        final ErrorInfo errorInfo = this.apiClient.logout(userInfo);

        if (isOnline) { // 当前在线用户才需要清除信息
            // The event is posted before the clear but runs later on the main thread, so listeners
            // may already find no current user.
            notifyUserOffline(userInfo);
            setOnlineUser(null);
        }

        return errorInfo;
    }



    @Override
    public ErrorInfo refreshUser(@NonNull UserInfo userInfo) {

        if (userInfo == null) {
            return new ErrorInfo(-1, "用户对象为 null");
        }
        // 清除角色信息
        userInfo.clearRoles();
        
        // Only apps listed in AppConfig.accountAppList are queried, in appList order, and the
        // first app yielding any roles ends the search. Example: with appList [A, B, C], A
        // unlisted, B failing with an ordinary code and C returning two roles, the user gets C's
        // two roles. If B failed with 1000403 instead, the whole refresh would return at once.
        for (AppInfo appInfo : userInfo.appList) {
            if (!AppConfig.accountAppList.contains(appInfo.code)) {
                continue;
            }

            Response rolesResp = this.apiClient.request(new RoleSearchRequest.Params(appInfo.code, userInfo.token), userInfo);
            if (!rolesResp.error.isOK()) {
                if (rolesResp.error.code == 1000403) { // 对于1000403错误，直接返回
                    return new ErrorInfo(rolesResp.error.code, "查询角色：" + rolesResp.error.text);
                }
                continue;
            }

            userInfo.putRoles(rolesResp.valueList);
            // 如果有角色，则跳出角色查询
            if (rolesResp.valueList.size() > 0) {
                break;
            }
        }

        // 如果是管理员角色，而且没有门店，则重新设置门店
        if (userInfo.storeId.isEmpty() && isAdminAccount(userInfo)) {

            // For an admin with no store, the first store the merchant query returns becomes
            // storeId. A successful but empty result leaves storeId empty without failing.
            Response storesResp = this.apiClient.request(
                    StoreManageRequest.Params.queryStores(userInfo.merchantId, ""),
                    userInfo
            );

            if (storesResp.error.isOK() && storesResp.valueList.size() > 0) {
                userInfo.storeId = ((StoreInfo) storesResp.valueList.get(0)).storeId;
            }
            else if (storesResp.error.hasError()) {
                return new ErrorInfo(storesResp.error.code, "查询门店：" + storesResp.error.text);
            }
        }

        // 重新刷新设备列表
        ErrorInfo errorInfo = refreshDeviceList(userInfo);

        return errorInfo;
    }


    @Override
    public ErrorInfo refreshDeviceList(UserInfo info) {
        // 查询门店设备列表
        Response terminalsResp;
        // Only a non-admin with a store gets the store-scoped query. Admins, including one given a
        // storeId just above, and users without a store get every terminal of the merchant.
        if (!info.storeId.isEmpty() && !isAdminAccount(info)) {
            terminalsResp = this.apiClient.request(TerminalManageRequest.TerminalManageParams.queryByStoreId(info.merchantId, info.storeId), info);
        }
        else { // 默认取商户下面设备，管理员或其他角色账号
            terminalsResp = this.apiClient.request(TerminalManageRequest.TerminalManageParams.queryByMerchantId(info.merchantId), info);
        }

        // Cleared before the result is checked, so a failed query leaves an empty terminal list
        // instead of the old one.
        info.clearTerminals();
        if (terminalsResp.error.isOK()) {
            info.putTerminals(terminalsResp.valueList);
        }
        else if (terminalsResp.error.code == 1001216) { // 错误码1001216按空列表处理
            terminalsResp = new Response<>(new ArrayList());
        }

        // An ErrorInfo is built from the response's code with a prefixed text, on success too.
        // setOnlineUser tells success from failure by that code.
        return new ErrorInfo(terminalsResp.error.code, "查询设备：" + terminalsResp.error.text);
    }


    private boolean isAdminAccount(UserInfo info) {
        return info.hasRole(RoleRegistry.ROLE_ACCOUNT_ADMIN.rid);
    }

}
