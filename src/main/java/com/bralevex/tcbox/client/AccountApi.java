package com.bralevex.tcbox.client;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;

public interface AccountApi extends Requester {

    /**
     *
     * @param account    用户账号,字符串类型。
     * @param password  密码
     * @param verifyCode 验证码,字符串类型。
     */
    Response<UserInfo>
    login(String account, String password, String verifyCode);


    /**
     * 退出登录，成功且为当前账号时清理当前用户信息
     */
    ErrorInfo logout(UserInfo userInfo);

    /**
     * 设置当前用户信息（保存副本）
     */
    void setUserInfo(UserInfo userInfo);

    /**
     *
     * @return 当前用户信息的副本，未设置时为 null
     */
    UserInfo getUserInfo();

    /*
          Custom methods
     */
    /**
     *
     * @param <Q>           请求信息
     * @param <R>           响应类型
     * @return              响应结果
     */
    <Q extends RequestParams, R> Response<R>
    request(@NonNull Q requestParams, UserInfo userInfo);

}
