/*
 * Queries one JkSj record per type code in the request, after sorting the codes with
 * InvoiceStatus.sortFpLxDm, and reports progress through the callback after each successful query.
 * Before the loop it refreshes the disk info date from a device info request, and queryJkSj stamps
 * that date's time onto every record it returns. Records collect in the shared results list, and
 * each Result gets its own copy of it. The last code yields STATE_DONE with needChaoBao and
 * needFanXie flags worked out from the whole list, cancellation yields STATE_CANCEL with the
 * records gathered so far, and the first error ends the run.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.status.InvoiceStatus;
import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.SkpxxcxRequest;
import com.bralevex.tcbox.taxdevice.invoicequery.JkSjQuery;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryJkSjUseCase extends UseCase<QueryJkSjUseCase.Request, QueryJkSjUseCase.Result> {
    public final static class Request implements RequestValues {
        public final List<String> fpLxDmList;

        public Request(List<String> fpLxDmList) {
            // The list is copied, so whatever sortFpLxDm does to it later never reaches the
            // caller's list.
            this.fpLxDmList = new ArrayList<>(fpLxDmList);
        }
    }

    public final static class Result implements ResponseValues {
        /**
         * The states run 0, 1, 2: still querying, cancelled, and finished.
         */
        public static final int STATE_QUERING = 0;
        public static final int STATE_CANCEL = STATE_QUERING + 1;
        public static final int STATE_DONE = STATE_CANCEL + 1;
        public final List<JkSj> jkSjList;
        public final int state;
        public final boolean needChaoBao;
        public final boolean needFanXie;
        public final boolean isDateError;

        public Result(List<JkSj> jkSjList, int state) {
            this.jkSjList = new ArrayList<>(jkSjList);
            this.state = state;
            this.needChaoBao = false;
            this.needFanXie = false;
            // This is worked out from the list exactly as passed in, so it matches the copy held
            // in jkSjList.
            this.isDateError = InvoiceStatus.isDateError(jkSjList);
        }

        public Result(List<JkSj> jkSjList, int state, boolean needChaoBao, boolean needFanXie) {
            this.jkSjList = new ArrayList<>(jkSjList);
            this.state = state;
            this.needChaoBao = needChaoBao;
            this.needFanXie = needFanXie;
            this.isDateError = InvoiceStatus.isDateError(jkSjList);
        }
    }

    private TaxDevice host;
    /**
     * This list is reused across runs and only emptied at the start of doRun.
     */
    private final List<JkSj> results = new ArrayList<>();

    public QueryJkSjUseCase(@NonNull TaxDevice taxDevice) {
        this.host = Preconditions.checkNotNull(taxDevice, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(Request requestValues) {
        // Without this, a second run would report the previous run's records ahead of its own.
        results.clear(); //防止缓存末清除

        List<String> fpLxDmList = requestValues.fpLxDmList;
        InvoiceStatus.sortFpLxDm(fpLxDmList);

        //设置税控盒时间
        Response<TaxDiskInfo> response = host.request(new SkpxxcxRequest.SkpxxcxParams("000000000000", host.getTaxDeviceInfo().sksbkl));
        // If this request fails, the disk info keeps its old date, and queryJkSj stamps that older
        // time instead.
        if (response.error.isOK()){
            host.getTaxDiskInfo().setDate(response.value.dqSz);
        }

        for (int i = 0; i < fpLxDmList.size(); i++) {
            String fplx = fpLxDmList.get(i);
            // The running state is passed so the retry loop can stop early once the run is
            // cancelled.
            Response<JkSj> jkSjResponse = queryJkSj(host, fplx, getRunningState());
            // Cancellation is checked before the error, so a cancelled query, including one that
            // returned -21, is reported as a STATE_CANCEL success rather than an error.
            if (isCanceled()) {
                getUseCaseCallback().onSuccess(new Result(results, Result.STATE_CANCEL));
                return;
            }

            ErrorInfo errorInfo = jkSjResponse.error;
            if (errorInfo.hasError()) {
                getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
                return;
            } else {
                results.add(jkSjResponse.value);
            }

            // With three codes, i = 0 and 1 report STATE_QUERING and i = 2 reports STATE_DONE. An
            // empty list never enters the loop, so no callback fires at all.
            int state = i == fpLxDmList.size() - 1 ? Result.STATE_DONE : Result.STATE_QUERING;
            if (state == Result.STATE_DONE) {
                boolean needChaoBao = InvoiceStatus.needChaoBao(results);
                boolean needFanXie = InvoiceStatus.needFanXie(results);
                // When neither flag is needed but inZhengQi holds, both are forced to true.
                if (needChaoBao == false && needFanXie == false && InvoiceStatus.inZhengQi(results)) {
                    needChaoBao = true;
                    needFanXie = true;
                }
                getUseCaseCallback().onSuccess(new Result(results, state, needChaoBao, needFanXie));
            } else {
                getUseCaseCallback().onSuccess(new Result(results, state));
            }
        }
    }

    @Override
    protected void onCancel() {
        host.cancelRequest();
    }

    /**
     * Returns the first successful response, error -21 if cancelled between attempts, or otherwise
     * the last failed response.
     */
    public static Response<JkSj> queryJkSj(TaxDevice host, String fplx, RunningState runningState) {
        Response<JkSj> response = new Response<>(ErrorInfo.FAILED);

        // 假如失败了，重复查询3次
        Date dateTag = new Date(host.getTaxDiskInfo().getDate().getTime());
        // At most three attempts are made. A third failure still sleeps 5 seconds before
        // returning, so a full failure waits about 15 seconds in total.
        for (int i = 3; i > 0; i--) {
            response = host.request(new JkSjQuery.JkSjParam(fplx));
            ErrorInfo errorInfo = response.error;
            if (errorInfo.isOK()) {
                // Only the time value of the returned dqSz is replaced; the object itself is kept.
                response.value.dqSz.setTime(dateTag.getTime()); //把接口获取的日期的时间改成税控盘日期时间
                return response;
            }

            if (runningState.isCanceled()) {
                response = new Response<>(new ErrorInfo(-21, "查询已经取消"));
                break;
            }

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stops the retries and returns the last failed response.
                break;
            }
        }
        return response;
    }
}
