/*
 * Declares the storage operations for per-device request timing records: single and bulk insert,
 * delete and load by device id, and distinct device and business ids.
 */
package com.bralevex.tcbox.flashdrawer.profiler.dao;

import com.bralevex.tcbox.flashdrawer.profiler.entity.Measure;

import java.util.List;

/**
 * 设备请求耗时数据访问对象
 */
public interface MeasureDao {
    void insertAll(List<Measure> measures);

    long insert(Measure measure);

    void clearDeviceMeasures(String deviceId);

    List<Measure> loadMeasuresByDevice(String deviceId);

    List<String> queryDeviceList();

    List<String> queryBusinessList();
}
