/*
 * Loads one device's measures, newest first, and maps each one, failed or not, into a
 * RequestRecord of display strings for a list of request timings. buildRecords does all of the
 * shaping; doRun wraps its result in a RequestTimeQueryResult and passes it to the callback.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;
import com.bralevex.tcbox.flashdrawer.profiler.entity.Measure;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 请求时间查询
 */
public final class RequestTimeUseCase extends UseCase<RequestTimeUseCase.RequestTimeQuery, RequestTimeUseCase.RequestTimeQueryResult> {
    private final MeasureDao measureDao;

    public RequestTimeUseCase(@NonNull MeasureDao measureDao) {
        this.measureDao = Preconditions.checkNotNull(measureDao);
    }

    @Override
    protected void doRun(RequestTimeQuery requestValue) {
        List<Measure> measures = measureDao.loadMeasuresByDevice(requestValue.deviceId);

        getUseCaseCallback().onSuccess(new RequestTimeQueryResult(buildRecords(measures)));
    }

    private List<RequestRecord> buildRecords(List<Measure> measures) {
        // A new formatter on each call, giving month-day and time with no year, in the default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);
        TaxNumberFormat numberFormat = new TaxNumberFormat();

        List<RequestRecord> requestRecords = new ArrayList<>();

        RequestRecord requestRecord;
        for (Measure measure : measures) {
            requestRecord = new RequestRecord();
            requestRecord.business = measure.businessId;
            requestRecord.timeStamp = sdf.format(new Date(measure.requestTime));
            // Converts milliseconds to seconds before formatAmount, so 250 becomes 0.25f.
            requestRecord.duration = numberFormat.formatAmount(measure.duration / 1000f);
            // Successful rows are kept here, so an errorCode of 0 renders as "0\n(0000)", while a
            // code of 4096 gives "4096\n(1000)".
            requestRecord.error = String.format("%d\n(%04x)", measure.errorCode, measure.errorCode);

            requestRecords.add(requestRecord);
        }

        return requestRecords;
    }

    public static class RequestTimeQuery implements RequestValues {
        public final String deviceId;

        public RequestTimeQuery(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    /**
     * Copies the records into its own final list; as an inner class, it is created from doRun.
     */
    public class RequestTimeQueryResult implements ResponseValues {
        public final List<RequestRecord> requestTimeList = new ArrayList<>();

        public RequestTimeQueryResult(List<RequestRecord> requestTimeList) {
            this.requestTimeList.addAll(requestTimeList);
        }

    }
}
