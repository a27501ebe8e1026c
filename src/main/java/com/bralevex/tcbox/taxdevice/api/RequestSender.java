/*
 * Typed request entry point: the RequestParams subclass chooses the request, the caller blocks
 * until the reply or the timeout, and cancelRequest drops pending work.
 */
package com.bralevex.tcbox.taxdevice.api;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;

public interface RequestSender {

    /**
     * 发送请求到设备，调用线程会阻塞直至发票请求处理完成，或者超时
     */
    <T extends RequestParams, R> Response<R> request(@NonNull T params);

    /**
     * 发送请求到设备，调用线程会阻塞直至发票请求处理完成，或者超时
     */
    <T extends RequestParams, R> Response<R> request(@NonNull T params, int soTimeout);

    int cancelRequest();
}
