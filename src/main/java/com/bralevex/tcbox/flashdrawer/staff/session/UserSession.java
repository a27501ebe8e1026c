/*
 * Declares the session contract for the signed-in staff user. It covers logging in and out against
 * the account service, installing or clearing the current user, refreshing that user's roles,
 * store and devices, and telling registered listeners when the user goes online or offline.
 */
package com.bralevex.tcbox.flashdrawer.staff.session;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.UserInfo;

/**
 * 用户在线会话接口
 */
public interface UserSession {

    /**
     * Callback pair for the current user changing state. EMPTY is a no-op instance for callers
     * that need a listener but ignore the events.
     */
    interface OnlineListener {
        OnlineListener EMPTY = new OnlineListener() {

            @Override
            public void onUserOnline(UserInfo info) {

            }

            @Override
            public void onUserOffline(UserInfo info) {

            }
        };

        /**
         * 当前用户上线回调
         */
        void onUserOnline(UserInfo onlineInfo);

        /**
         * 当前用户下线回调
         */
        void onUserOffline(UserInfo offlineInfo);
    }


    ErrorInfo setOnlineUser(UserInfo info);

    UserInfo getOnlineUser();

    boolean hasOnlineUser();

    void registerOnlineListener(OnlineListener listener);

    void unregisterOnlineListener(OnlineListener listener);

    /**
     * 用户登录
     *
     * @param account 账号
     * @param pwd 密码
     * @param extra 扩展参数
     * @return UserInfo/Response
     */
    Response<UserInfo> login(String account, String pwd, Object extra);

    /**
     * 用户注销
     *
     * @param userInfo 用户信息
     * @return 错误码
     */
    ErrorInfo logout(UserInfo userInfo);

    /**
     * 用户信息刷新
     *
     * @return 错误码
     */
    ErrorInfo refreshUser(UserInfo info);

    /**
     * 刷新用户门店设备
     */
    ErrorInfo refreshDeviceList(UserInfo info);

}
