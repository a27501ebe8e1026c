/*
 * Loads every measure for one device, newest first, and turns the failed ones into display rows
 * plus a lookup from error code to message. doRun passes the same DAO list to buildErrorRecords
 * and buildErrorMap, then hands both results to the callback in one ErrorRecordQueryResult. Rows
 * skip any measure whose errorCode is 0 and keep the DAO's order.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;
import com.bralevex.tcbox.flashdrawer.profiler.entity.Measure;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestTimeEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 耗时错误记录查询
 */
public final class ErrorRecordUseCase extends UseCase<ErrorRecordUseCase.ErrorRecordQuery, ErrorRecordUseCase.ErrorRecordQueryResult> {
    private final MeasureDao measureDao;

    public ErrorRecordUseCase(@NonNull MeasureDao measureDao) {
        this.measureDao = Preconditions.checkNotNull(measureDao);
    }

    @Override
    protected void doRun(ErrorRecordQuery requestValue) {
        List<Measure> measures = measureDao.loadMeasuresByDevice(requestValue.deviceId);

        getUseCaseCallback().onSuccess(new ErrorRecordQueryResult(buildErrorRecords(measures), buildErrorMap(measures)));
    }

    private List<RequestTimeEntry> buildErrorRecords(List<Measure> measures) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);
        TaxNumberFormat numberFormat = new TaxNumberFormat();

        List<RequestTimeEntry> requestTimeEntries = new ArrayList<>();

        RequestTimeEntry entry;
        for (Measure measure : measures) {
            if (measure.errorCode == 0) {
                continue;
            }

            entry = new RequestTimeEntry();
            entry.errorCode = measure.errorCode;
            // Prints the decimal code, a line break, then the code in parentheses as at least four
            // hex digits: 300 gives "300\n(012c)", while a negative code prints its full 32-bit
            // hex, so -1 gives (ffffffff).
            entry.errorNo = String.format("%d\n(%04x)", measure.errorCode, measure.errorCode);
            entry.business = measure.businessId;
            // Shows month-day and time with no year, in the device's default time zone.
            entry.timeStamp = sdf.format(new Date(measure.requestTime));
            // Converts milliseconds to seconds before formatting, so 1500 becomes 1.5f.
            entry.duration = numberFormat.formatAmount(measure.duration / 1000f);

            requestTimeEntries.add(entry);
        }

        return requestTimeEntries;
    }

    private Map<Integer, String> buildErrorMap(List<Measure> measures) {
        Map<Integer, String> errorMap = new HashMap<>();

        for (Measure measure : measures) {
            if (measure.errorCode == 0) {
                continue;
            }

            // A stored message blocks later ones, so with the newest-first list the newest
            // non-null message for each code wins; a stored null does not block, and the next
            // message for that code replaces it.
            String existError = errorMap.get(measure.errorCode);
            if (existError != null) {
                continue;
            }

            errorMap.put(measure.errorCode, measure.errorMessage);
        }

        return errorMap;
    }

    public static class ErrorRecordQuery implements RequestValues {
        public final String deviceId;

        public ErrorRecordQuery(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public class ErrorRecordQueryResult implements ResponseValues {
        public final List<RequestTimeEntry> requestTimeList = new ArrayList<>();

        public final Map<Integer, String> errorMap = new HashMap<>();

        public ErrorRecordQueryResult(List<RequestTimeEntry> requestTimeList, Map<Integer, String> errorMap) {
            this.requestTimeList.addAll(requestTimeList);
            this.errorMap.putAll(errorMap);
        }

    }
}
