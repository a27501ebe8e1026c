package com.bralevex.tcbox.client;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;

public interface Requester {


    /**
     *  请求服务
     * @param requestParams 请求参数
     * @param <Q> 请求参数
     * @return 请求结果
     */
    <Q extends RequestParams> Response request(@NonNull Q requestParams);

    /**
     *  请求服务
     * @param requestParams 请求参数
     * @param timeOutMills  超时时间
     */
    <Q extends RequestParams, R>
    Response<R> request(@NonNull Q requestParams, int timeOutMills);

    /**
     * 请求结果下载到文件
     * @param requestParams 请求参数
     * @param filePath      输出文件
     * @param <Q>       sub of  RequestParams
     *
     * @return  写入文件的字节数
     */
    <Q extends RequestParams>
    Response<Integer> requestToFile(@NonNull Q requestParams, @NonNull String filePath);


    int cancelRequest();
    void   setProfiler(TaxDevice.Profiler profiler);


}
