/*
 * Loads one device's measures and summarizes the failed ones per error code: how many there are,
 * what share of all the device's requests they make up, and which business hit that code most.
 * buildErrorSummaries groups the non-zero codes, buildSummary turns each group into a
 * BusinessStatSummary, and the list is ordered by group size, largest first. buildErrorMap adds a
 * code-to-message lookup, and both results go to the callback in one ErrorSummaryQueryResult.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.profiler.dao.MeasureDao;
import com.bralevex.tcbox.flashdrawer.profiler.entity.Measure;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessStatSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错误请求数据汇总
 */
public final class ErrorSummaryUseCase extends UseCase<ErrorSummaryUseCase.ErrorSummaryQuery, ErrorSummaryUseCase.ErrorSummaryQueryResult> {
    private final MeasureDao measureDao;

    public ErrorSummaryUseCase(@NonNull MeasureDao measureDao) {
        this.measureDao = Preconditions.checkNotNull(measureDao);
    }

    @Override
    protected void doRun(ErrorSummaryQuery requestValue) {
        List<Measure> measures = measureDao.loadMeasuresByDevice(requestValue.deviceId);

        getUseCaseCallback().onSuccess(new ErrorSummaryQueryResult(buildErrorSummaries(measures), buildErrorMap(measures)));
    }

    private List<BusinessStatSummary> buildErrorSummaries(List<Measure> measures) {
        // Buckets measures by errorCode, keeping only non-zero codes; each bucket therefore holds
        // at least one measure, which buildSummary relies on.
        Map<Integer, List<Measure>> measureMap = new HashMap<>();
        for (Measure measure : measures) {
            if (measure.errorCode == 0) {
                continue;
            }

            List<Measure> errorMeasures = measureMap.get(measure.errorCode);
            if (errorMeasures == null) {
                errorMeasures = new ArrayList<>();
                measureMap.put(measure.errorCode, errorMeasures);
            }

            errorMeasures.add(measure);
        }

        List<BusinessStatSummary> summaries = new ArrayList<>();
        for (int errorCode : measureMap.keySet()) {
            // The total passed is the size of the full list, successes included, so each share is
            // of all requests, not only of the errors.
            summaries.add(buildSummary(measureMap.get(errorCode), measures.size()));
        }

        // Sorts in descending order of sort, the bucket size; sizes are list lengths, so the
        // subtraction cannot overflow, and buckets of equal size keep the HashMap iteration order.
        Collections.sort(summaries, (left, right) -> right.sort - left.sort);

        return summaries;
    }

    /**
     * count is the device's total number of measures and is at least 1, because the bucket is
     * non-empty. Example: 10 measures and a bucket of 4 with code 5 from businesses A, A, A and B
     * give totalCount "4", a share of 0.4, maxBusiness A and maxCount "3".
     */
    private BusinessStatSummary buildSummary(List<Measure> measures, int count) {
        Map<String, BusinessCount> businessCountMap = new HashMap<>();
        for (Measure measure : measures) {
            String businessId = measure.businessId;
            BusinessCount businessCount = businessCountMap.get(businessId);

            if (businessCount == null) {
                businessCount = new BusinessCount(businessId, 0);
                businessCountMap.put(businessId, businessCount);
            }

            // A null businessId is a valid HashMap key, so measures with no business are counted
            // together and can become a null maxBusiness.
            businessCount.count++;
        }

        String maxBusiness = "";
        int maxCount = 0;
        for (BusinessCount businessCount : businessCountMap.values()) {
            // Strict > keeps the first business reached at the top count, so on a tie the HashMap
            // iteration order decides which one wins.
            if (businessCount.count > maxCount) {
                maxBusiness = businessCount.business;
                maxCount = businessCount.count;
            }
        }

        TaxNumberFormat numberFormat = new TaxNumberFormat();

        BusinessStatSummary statSummary = new BusinessStatSummary();
        // Every measure in the bucket shares the same code, so the first one stands for all of
        // them.
        int errorCode = measures.get(0).errorCode;
        statSummary.errorCode = errorCode;
        statSummary.errorNo = String.format("%d\n(%04x)", errorCode, errorCode);
        statSummary.totalCount = String.valueOf(measures.size());
        // Computes a fraction between 0 and 1 and passes it to formatPrice; the extra 1.0f factor
        // leaves the value unchanged.
        statSummary.percent = numberFormat.formatPrice(measures.size() / ((float) count * 1.0f));

        statSummary.maxBusiness = maxBusiness;
        statSummary.maxCount = String.valueOf(maxCount);
        // Keeps the raw count for ordering only, since totalCount is already a string.
        statSummary.sort = measures.size();

        return statSummary;
    }

    private Map<Integer, String> buildErrorMap(List<Measure> measures) {
        Map<Integer, String> errorMap = new HashMap<>();

        for (Measure measure : measures) {
            if (measure.errorCode == 0) {
                continue;
            }

            // Only a non-null stored message stops the search, so the result is the newest
            // non-null message for each code, or null if every message for that code is null.
            String existError = errorMap.get(measure.errorCode);
            if (existError != null) {
                continue;
            }

            errorMap.put(measure.errorCode, measure.errorMessage);
        }

        return errorMap;
    }

    public static class ErrorSummaryQuery implements RequestValues {
        public final String deviceId;

        public ErrorSummaryQuery(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public class ErrorSummaryQueryResult implements ResponseValues {
        public final List<BusinessStatSummary> requestTimeList = new ArrayList<>();

        public final Map<Integer, String> errorMap = new HashMap<>();

        public ErrorSummaryQueryResult(List<BusinessStatSummary> requestTimeList, Map<Integer, String> errorMap) {
            this.requestTimeList.addAll(requestTimeList);
            this.errorMap.putAll(errorMap);
        }

    }

    /**
     * A mutable per-business tally, used only inside buildSummary.
     */
    private class BusinessCount {
        public String business;

        public int count;

        public BusinessCount(String business, int count) {
            this.business = business;
            this.count = count;
        }
    }
}
