/*
 * Times device requests for the profiler hook. onRequest records the start time and the business
 * id parsed from the request text under a fresh id. onResponse, given that id back, computes the
 * duration and stores a Measure with the device id and the response's error code and text through
 * MeasureDao. Both methods are synchronized and share the pending map, and when profiling is
 * disabled neither one touches it.
 */
package com.bralevex.tcbox.flashdrawer.profiler.tracking;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;
import com.bralevex.tcbox.flashdrawer.profiler.entity.Measure;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 测量设备请求的响应时间，并将测量结果保存
 */
public class RequestTimeTracker implements TaxDevice.Profiler {

    /**
     * Keyed by request id, which is the request start time in milliseconds, moved forward
     * past any id still pending.
     */
    private Map<Long, PendingMeasure> pendingMeasures = new HashMap<>();
    private String deviceId = "";
    /**
     * Read from AppConfig when the tracker is built. When it is false, onRequest returns 0 and
     * onResponse ignores every id.
     */
    private boolean enabled = AppConfig.ENABLED_TAX_DEVICE_PROFILE;
    private MeasureDao repository;

    public RequestTimeTracker(String deviceId, MeasureDao repository) {
        this.deviceId = deviceId;
        this.repository = repository;
    }

    /**
     * Returns the id, based on the start time, that onResponse must be given back. Returns 0 when
     * profiling is off.
     */
    @Override
    public synchronized long onRequest(String requestData) {
        if (!enabled)
            return 0;

        long startTime = System.currentTimeMillis();
        long id = startTime;
        // Two requests in the same millisecond would share a key, so the id is moved forward: if
        // 1000 is pending, the next request gets 1001 while its startTime stays 1000.
        while (pendingMeasures.containsKey(id))
            id++;
        PendingMeasure pending = new PendingMeasure();
        pending.startTime = startTime;
        pending.businessId = extractBusinessId(requestData);

        pendingMeasures.put(id, pending);
        return id;
    }


    /**
     * 收到响应时调用本接口，结束对响应时间的测量
     *
     * @param id         请求ID
     * @param xmlData    响应数据
     * @param errorInfo  返回的错误信息
     */
    @Override
    public synchronized void onResponse(long id, String xmlData, ErrorInfo errorInfo) {
        if (!enabled)
            return;

        long endTime = System.currentTimeMillis();
        PendingMeasure pending = pendingMeasures.get(id);
        // Unknown ids are ignored, such as 0 or an id whose response was already stored.
        if (pending == null)
            return;

        pending.endTime = endTime;
        pending.updateDuration();

        Measure measure = new Measure(deviceId, pending.businessId, pending.startTime, pending.duration,
                errorInfo.code, errorInfo.text);
        // The insert is called while the tracker's lock is held.
        repository.insert(measure);

        // Removed after storing, so a repeated onResponse with the same id finds nothing and
        // stores no second Measure.
        pendingMeasures.remove(id);
    }



    /**
     * Returns the text between business id=" and the next quote. For <business id="ABC"> that is
     * ABC; without the marker it returns an empty string.
     */
    private static String extractBusinessId(String upMsg) {
        StringBuffer sb = new StringBuffer(upMsg);
        int forward = "business id=\"".length();
        int start = sb.indexOf("business id=\"");
        if (start < 0)
            return "";
        int front = start + forward;

        int rear = sb.indexOf("\"", front);
        return sb.subSequence(front, rear).toString();
    }

    private class PendingMeasure {
        long startTime;
        long endTime;
        int duration;
        String businessId = "";

        public void updateDuration() {
            // Milliseconds between start and end, narrowed to int.
            duration = (int) (endTime - startTime);
        }

        @Override
        public String toString() {
            return "MeasureData{" +
                    "duration=" + duration +
                    ", businessId='" + businessId + '\'' +
                    '}';
        }
    }

}
