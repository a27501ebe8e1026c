/*
 * Builds response-time statistics per business for one device from its stored measures. doRun
 * loads every measure for the device, and groupByBusiness splits them by businessId. buildStat
 * turns each group into a BusinessDurationStat with the most frequent, smallest and largest
 * duration in seconds, plus request and timeout counts. The list, sorted by the most frequent
 * duration, goes to the use-case callback synchronously inside doRun.
 */
package com.bralevex.tcbox.flashdrawer.profiler.stats;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;
import com.bralevex.tcbox.flashdrawer.profiler.entity.Measure;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessDurationStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对设备所处理的业务响应时间进行统计
 */
public final class DeviceRequestStatUseCase extends UseCase<DeviceRequestStatUseCase.RequestStatParams, DeviceRequestStatUseCase.RequestStatResult> {

    private final MeasureDao repository;

    public DeviceRequestStatUseCase(@NonNull MeasureDao repository) {
        this.repository = Preconditions.checkNotNull(repository);
    }

    @Override
    protected void doRun(RequestStatParams params) {
        // 1. 读取设备所有测量数据
        final List<Measure> allMeasures = repository.loadMeasuresByDevice(params.deviceId);

        // 2. 对每个业务响应时间进行统计
        List<BusinessDurationStat> requestTimeList = groupByBusiness(allMeasures);

        // The result copies the list into its own field.
        getUseCaseCallback().onSuccess(new RequestStatResult(requestTimeList));
    }


    public static class RequestStatParams implements UseCase.RequestValues {

        public final String deviceId;

        public RequestStatParams(String deviceId) {
            this.deviceId = deviceId;
        }

    }

    public class RequestStatResult implements UseCase.ResponseValues {

        public final List<BusinessDurationStat> requestTimeList = new ArrayList<>();

        public RequestStatResult(List<BusinessDurationStat> requestTimeList) {
            this.requestTimeList.addAll(requestTimeList);
        }

    }

    /**
     * Groups measures by businessId into lists that keep load order. Every list built here holds
     * at least one measure, which buildStat relies on for get(0); no measures give an empty
     * result.
     */
    private List<BusinessDurationStat> groupByBusiness(List<Measure> allMeasures) {
        Map<String, List<Measure>> map = new HashMap<>();
        for (Measure measure : allMeasures) {
            List<Measure> measures = map.get(measure.businessId);
            if (measures == null) {
                measures = new ArrayList<>();
                map.put(measure.businessId, measures);
            }
            measures.add(measure);
        }

        List<BusinessDurationStat> result = new ArrayList<>();
        for (String businessId : map.keySet()) {
            result.add(buildStat(map.get(businessId)));
        }

        // Sorts descending by sort, which buildStat sets to the most frequent duration in
        // milliseconds: stats with 300 and 1200 come out as 1200, then 300. Equal values keep the
        // HashMap's iteration order, since the sort is stable.
        Collections.sort(result, (l, r) -> r.sort - l.sort);

        return result;
    }


    /**
     * 响应时间分组
     */
    private class TimeBucket {

        public int time;
        public int count;

        public TimeBucket(int time, int count) {
            this.time = time;
            this.count = count;
        }

    }

    /**
     * Computes one business's stat. Example: durations of 200, 300, 300 and 900 ms give a minimum
     * of 200, a maximum of 900 and a most frequent value of 300. These are passed to formatAmount
     * as 0.2, 0.9 and 0.3 seconds, with a requestCount of 4.
     */
    private BusinessDurationStat buildStat(List<Measure> measures) {
        Map<Integer, TimeBucket> timeBuckets = new HashMap<>();

        int firstMax = Integer.MIN_VALUE;
        int firstMin = Integer.MAX_VALUE;
        int secondMax = 0;

        int timeoutCount = 0;

        for (Measure measure : measures) {
            if (measure.duration < firstMin)
                firstMin = measure.duration;
            if (measure.duration > firstMax)
                firstMax = measure.duration;

            // Measures whose errorCode equals 537005 are tallied into timeoutCount.
            if (measure.errorCode == 537005)
                timeoutCount++;

            // Buckets are keyed by exact millisecond duration, so 300 and 301 count separately.
            TimeBucket bucket = timeBuckets.get(measure.duration);
            if (bucket == null) {
                bucket = new TimeBucket(measure.duration, 0);

                timeBuckets.put(measure.duration, bucket);
            }
            bucket.count++;
        }

        // 获取众数，即出现次数最多的响应时间值
        int lastSecond = 0;
        // Picks the bucket with the highest count. The strict greater-than keeps the first bucket
        // met in HashMap order when counts tie. secondMax starts at 0 and every bucket has a count
        // of at least 1, so a non-empty group always picks one.
        for (TimeBucket bucket : timeBuckets.values()) {
            if (bucket.count > secondMax) {
                lastSecond = bucket.time;

                secondMax = bucket.count;
            }
        }

        final TaxNumberFormat formatter = new TaxNumberFormat();

        BusinessDurationStat stat = new BusinessDurationStat();

        // All measures in this list share one businessId, as grouped in groupByBusiness.
        stat.business = measures.get(0).businessId;

        // Float division turns milliseconds into seconds: 1500 becomes 1.5.
        float d = (float) lastSecond / 1000;
        stat.medianDuration = formatter.formatAmount(d);

        d = (float) firstMin / 1000;
        stat.minDuration = formatter.formatAmount(d);

        d = (float) firstMax / 1000;
        stat.maxDuration = formatter.formatAmount(d);

        stat.timeoutCount = String.valueOf(timeoutCount);

        stat.requestCount = String.valueOf(measures.size());

        // Kept in raw milliseconds and used only as the sort key in groupByBusiness.
        stat.sort = lastSecond;

        return stat;
    }


}
