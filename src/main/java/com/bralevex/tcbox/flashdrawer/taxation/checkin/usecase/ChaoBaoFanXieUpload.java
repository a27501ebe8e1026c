/*
 * Runs, for each requested JkSj in type priority order, a repeated chaobao when
 * InvoiceStatus.needChongChao asks for one, then fanxie and a fresh query when needFanXie is true,
 * reporting a Response before and after each device step. Three lists share one index order: the
 * sorted input, a working copy whose entries are replaced by query results, and an error list that
 * holds OK until a step fails. A critical error, code -21 or an interrupted thread from either
 * step ends the run through onError with no final response. Otherwise a FINISHED Response carries
 * need flags recomputed from the working copy.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.status.InvoiceStatus;
import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.ArrayList;
import java.util.List;

public class ChaoBaoFanXieUpload extends UseCase<ChaoBaoFanXieUpload.Request, ChaoBaoFanXieUpload.Response> {

    private TaxDevice taxDiskHost;

    public ChaoBaoFanXieUpload(@NonNull TaxDevice taxDiskHost) {
        // Guava's checkNotNull throws NullPointerException with this message, so a null device
        // fails at construction.
        this.taxDiskHost = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }


    @Override
    protected void doRun(Request requestValues) {

        TaxDiskInfo taxDiskInfo = taxDiskHost.getTaxDiskInfo();
        // Without disk info or a taxpayer number the run stops before touching any entry,
        // reporting -1 and the taxpayer_number string resource.
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()) {
            BaseAppContext baseAppContext = BaseAppContext.getInstance();
            getUseCaseCallback().onError(-1, baseAppContext.getContext().getString(R
                    .string.taxpayer_number));
            return;
        }

        // Sorting a copy leaves the caller's list order alone; jkSjListCopy is taken after sorting
        // so index i names the same type in all three lists.
        List<JkSj> jkSjList = new ArrayList<>(requestValues.jkSjList);
        InvoiceStatus.sortJkSj(jkSjList);
        List<JkSj> jkSjListCopy = new ArrayList<>(jkSjList);

        List<ErrorInfo> errorList = new ArrayList<>();
        int jkSjSize = jkSjList.size();
        for (int i = 0; i < jkSjSize; i++) {
            errorList.add(ErrorInfo.OK);
        }

        UseCase.RunningState runningState = getRunningState();

        for (int i = 0; i < jkSjSize; i++) {
            JkSj jkSj = jkSjList.get(i);
            String fpLxDm = jkSj.fplxdm;
            // Starts as FAILED so that, when no repeated chaobao runs for this entry, the stamp
            // update further down is skipped.
            ErrorInfo errInfo = ErrorInfo.FAILED;
            if (InvoiceStatus.needChongChao(jkSj)) {
                getUseCaseCallback().onSuccess(new Response(fpLxDm, jkSjListCopy, errorList, Response.STATE_CHAOBAO));

                // Passing null bsp info makes chaoBaoShuJu substitute a default BspInfo.
                errInfo = ChaoBaoUpload.chaoBaoShuJu(taxDiskHost,
                        fpLxDm, null, runningState);
                if (errInfo.hasError()) {
                    errorList.set(i, errInfo);
                }
                // -21 is the cancel code returned by both device steps. chaoBaoShuJu and
                // fanXieShuJu also restore the interrupt flag when their retry sleep is
                // interrupted, and this check then sees it.
                if (isCriticalError(errInfo) || errInfo.code == -21 || Thread.currentThread().isInterrupted()) {
                    getUseCaseCallback().onError(errInfo.code, errInfo.text);
                    return;
                }
            }

            if (InvoiceStatus.needFanXie(jkSj)) {
                getUseCaseCallback().onSuccess(new Response(fpLxDm, jkSjListCopy, errorList, Response.STATE_FANXIE));

                ErrorInfo fanXieInfo = fanXieShuJu(taxDiskHost, fpLxDm, requestValues.bspInfo, getRunningState());
                if (fanXieInfo.hasError()) {
                    errorList.set(i, fanXieInfo);
                }

                if (isCriticalError(fanXieInfo) || fanXieInfo.code == -21 || Thread.currentThread().isInterrupted()) {
                    getUseCaseCallback().onError(fanXieInfo.code, fanXieInfo.text);
                    return;
                }

                getUseCaseCallback().onSuccess(new Response(fpLxDm, jkSjListCopy, errorList, Response.STATE_QUERY));

                com.bralevex.tcbox.base.result.Response<JkSj> jkSjResponse = QueryJkSjUseCase.queryJkSj(taxDiskHost, fpLxDm, runningState);
                ErrorInfo err = jkSjResponse.error;
                if (err.hasError()) {
                    errorList.set(i, err);
                }

                if (err.isOK() && jkSjResponse.value != null) {

                    // 只有本轮重新抄报成功时才更新抄报时间
                    if (errInfo.isOK()) {
                        InvoiceStatus.updateChaoBaoStamp(jkSjResponse.value);
                    }

                    // Only the copy is updated, so the loop keeps reading the original entries
                    // while responses and the final flags see the refreshed one. A failed query
                    // leaves the old entry in place.
                    jkSjListCopy.set(i, jkSjResponse.value);
                }

                getUseCaseCallback().onSuccess(new Response(fpLxDm, jkSjListCopy, errorList, Response.STATE_QUERY));
            }
        }

        boolean needChaoBao = InvoiceStatus.needChaoBao(jkSjListCopy);
        boolean needFanXie = InvoiceStatus.needFanXie(jkSjListCopy);

        // 完成
        getUseCaseCallback().onSuccess(new Response("", jkSjListCopy, errorList, Response.STATE_FINISHED, needChaoBao, needFanXie));

    }

    public static boolean isCriticalError(ErrorInfo errInfo) {
        return ChaoBaoUpload.isCriticalError(errInfo);
    }

    /**
     * When the device text contains the marker string past index 0 (indexOf > 0), the text is
     * replaced with a prompt to declare before writing back; the code is kept.
     */
    private static ErrorInfo replaceMessage(ErrorInfo errInfo) {
        if (errInfo.text.indexOf("055D4A80") > 0) {
            return new ErrorInfo(errInfo.code, "请先申报再反写。如果已经申报，请检查申报的进度，等申报完成后再反写。");
        }
        return errInfo;
    }

    /**
     * 发送反写发票请求.
     *
     * @param taxDevice TaxDevice对象
     * @param fpLxDm    发票类型代码
     * @param bspInfo   bsp信息
     * @return ErrorInfo 返回执行结果
     */
    public static ErrorInfo fanXieShuJu(TaxDevice taxDevice,
                                        String fpLxDm, BspInfo bspInfo, final RunningState runningState) {
        TaxDiskParams taxDeviceInfo = taxDevice.getTaxDeviceInfo();
        if (bspInfo == null) {
            bspInfo = new BspInfo();
        }
        // qsSign is 2 when the bsp info reports valid and 1 otherwise; a null argument is first
        // replaced by a default BspInfo.
        int qsSign = bspInfo.isVailed() ? 2 : 1;

        ErrorInfo errInfo = ErrorInfo.FAILED;

        int tryCount = 3;
        // Up to three requests. Busy code 537005 on the first or second attempt sleeps 5 s and
        // retries, and busy on the third returns that error as is (tryCount 3 busy to 2, 2 busy to
        // 1, 1 busy returns). Any other code leaves the loop and passes through replaceMessage.
        while (tryCount > 0) {

            String xmlResult = taxDevice.requestByXml(TaxDeviceXml.buildTCJKHCXml(taxDeviceInfo,
                    qsSign, fpLxDm, bspInfo.bspbh, bspInfo.bspkl));
            // Cancellation is checked only after the device answers, and returns -21, which doRun
            // treats as terminal.
            if (runningState.isCanceled()) {
                return new ErrorInfo(-21, "操作已经取消");
            }
            errInfo = TaxDeviceXml.parseOnlyStatusResult(xmlResult);

            // 设备忙时等待后重试
            if (errInfo.code == 537005) {
                if (tryCount < 2) {
                    return errInfo;
                }
                try {
                    Thread.sleep(5000);
                    tryCount--;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return errInfo;
                }
            } else {
                break;
            }
        }

        return replaceMessage(errInfo);
    }

    public static class Request implements RequestValues {
        public final List<JkSj> jkSjList;
        public final BspInfo bspInfo;

        public Request(List<JkSj> jkSjList, BspInfo bspInfo) {
            // The list is copied; bspInfo may be null, which fanXieShuJu replaces with a default.
            this.jkSjList = new ArrayList<>(jkSjList);
            this.bspInfo = bspInfo;
        }
    }

    /**
     * Each constructor copies both lists, so later set calls in doRun do not change a Response
     * already delivered. The need flags are set only by the six-argument form used for
     * STATE_FINISHED; the four-argument form leaves them false.
     */
    public static final class Response implements ResponseValues {
        public static final int STATE_CHAOBAO = 1;
        public static final int STATE_FANXIE = 2;
        public static final int STATE_QUERY = 3;
        public static final int STATE_FINISHED = 4;
        public final String fpLxDm;
        public final List<JkSj> jkSjList;
        public final List<ErrorInfo> errorList;
        public final int state;
        public final boolean needChaoBao;
        public final boolean needFanXie;

        public Response(String fpLxDm, List<JkSj> jkSjList, List<ErrorInfo> errorList, int state) {
            this.fpLxDm = fpLxDm;
            this.jkSjList = new ArrayList<>(jkSjList);
            this.errorList = new ArrayList<>(errorList);
            this.state = state;
            this.needChaoBao = false;
            this.needFanXie = false;
        }

        public Response(String fpLxDm, List<JkSj> jkSjList, List<ErrorInfo> errorList, int state, boolean needChaoBao,
                        boolean needFanXie) {
            this.fpLxDm = fpLxDm;
            this.jkSjList = new ArrayList<>(jkSjList);
            this.errorList = new ArrayList<>(errorList);
            this.state = state;
            this.needChaoBao = needChaoBao;
            this.needFanXie = needFanXie;
        }
    }


}
