/*
 * Holds one timed request as a row of tax_device_request_measures, keyed by id. The argument
 * constructor leaves id at 0, which the insert stores as NULL. The use cases treat an errorCode of
 * 0 as success and read requestTime as epoch milliseconds.
 */
package com.bralevex.tcbox.flashdrawer.profiler.entity;

/**
 * 设备请求耗时数据对象
 */
public class Measure {
    public int id;

    // 设备id
    public String deviceId;

    // 业务id
    public String businessId;

    // 请求时间
    public long requestTime;

    // 请求耗时(ms)
    public int duration;

    // 错误码
    public int errorCode;

    // 错误信息
    public String errorMessage;

    public Measure() {
    }

    public Measure(String deviceId, String businessId, long requestTime, int duration, int errorCode, String errorMessage) {
        this.deviceId = deviceId;
        this.businessId = businessId;
        this.requestTime = requestTime;
        this.duration = duration;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
