/*
 * Performs chaobao for each requested JkSj that needs it, in type priority order, then re-queries
 * the type, stamps the static chaobao date and swaps the fresh entry into a working copy. When the
 * bsp info is not valid, invoices are uploaded before chaobao. Progress goes out as Response
 * snapshots carrying the working copy and an index-aligned error list. A final FINISHED Response
 * reports whether any entry still needs chaobao or fanxie. chaoBaoShuJu and isCriticalError are
 * static and are also called from ChaoBaoFanXieUpload.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.invoice.query.usecase.UploadInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase.CancelStatusUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.status.InvoiceStatus;
import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.ArrayList;
import java.util.List;

/**
 * 抄报数据上传至税务端
 */
public final class ChaoBaoUpload extends UseCase<ChaoBaoUpload.Request, ChaoBaoUpload.Response> {

    private final TaxDevice taxDeviceHost;


    public ChaoBaoUpload(@NonNull TaxDevice taxDeviceHost) {
        this.taxDeviceHost = taxDeviceHost;
    }

    @Override
    protected void doRun(Request requestValues) {
        // Sorting a copy keeps the caller's order; the working copy and error list are built after
        // sorting so index i names the same type in all three.
        List<JkSj> jkSjList = new ArrayList<>(requestValues.jkSjList);
        InvoiceStatus.sortJkSj(jkSjList);
        List<JkSj> jkSjListCopy = new ArrayList<>(jkSjList);
        List<ErrorInfo> errorList = new ArrayList<>();
        int jkSjSize = jkSjList.size();
        for (int i = 0; i < jkSjSize; i++) {
            errorList.add(ErrorInfo.OK);
        }
        // A null bsp info becomes a default BspInfo once here, and that object both picks the
        // upload branch and is passed to chaoBaoShuJu.
        BspInfo bspInfo = requestValues.bspInfo == null ? new BspInfo() : requestValues.bspInfo;

        UseCase.RunningState runningState = getRunningState();

        for (int i = 0; i < jkSjSize; i++) {
            JkSj jkSj = jkSjList.get(i);
            String fpLxDm = jkSj.fplxdm;
            // Uses needChaoBao, not needChongChao, so the cached stamp plays no part in choosing
            // entries here.
            if (InvoiceStatus.needChaoBao(jkSj)) {
                // With valid bsp info the invoice upload is skipped. Without it, invoices are
                // uploaded first, and an upload failure records the error and skips chaobao for
                // this type. A cancellation during the upload ends the whole run.
                if (bspInfo.isVailed()) {
                    getUseCaseCallback().onSuccess(new Response(fpLxDm, jkSjListCopy, errorList, Response.STATE_CHAOBAO));
                } else {
                    getUseCaseCallback().onSuccess(new Response(fpLxDm, jkSjListCopy, errorList, Response.STATE_UPLOAD_INVOICE));
                    ErrorInfo result = UploadInvoiceUseCase.uploadInvoice(taxDeviceHost, fpLxDm, runningState);
                    if (result.hasError()) {
                        errorList.set(i, result);
                    }
                    // An upload failure ends the run only if the running state is canceled. A
                    // successful upload goes on to chaobao, where chaoBaoShuJu checks cancellation
                    // itself.
                    if (result.hasError() && runningState.isCanceled()) {
                        getUseCaseCallback().onError(result.code, result.text);
                        return;
                    }
                    // STATE_CHAOBAO is announced even when the upload failed and the continue
                    // below skips chaobao for this entry.
                    getUseCaseCallback().onSuccess(new Response(fpLxDm, jkSjListCopy, errorList, Response.STATE_CHAOBAO));
                    if (result.hasError()) {
                        continue;
                    }
                }

                ErrorInfo errInfo = chaoBaoShuJu(taxDeviceHost, fpLxDm, bspInfo, runningState);
                if (errInfo.hasError()) {
                    errorList.set(i, errInfo);
                }
                // A critical error, a cancellation or an interrupt ends the whole run through
                // onError. Later types are not processed and no FINISHED response is sent.
                if (isCriticalError(errInfo) || errInfo.code == -21 || Thread.currentThread().isInterrupted()) {
                    getUseCaseCallback().onError(errInfo.code, errInfo.text);
                    return;
                }
                getUseCaseCallback().onSuccess(new Response(fpLxDm, jkSjListCopy, errorList, Response.STATE_QUERY));

                com.bralevex.tcbox.base.result.Response<JkSj> jkSjResponse = QueryJkSjUseCase.queryJkSj(taxDeviceHost, fpLxDm, runningState);
                ErrorInfo err = jkSjResponse.error;
                if (err.hasError()) {
                    errorList.set(i, err);
                }
                if (err.isOK() && jkSjResponse.value != null) {
                    // The stamp follows any successful query after a non-critical chaoBaoShuJu
                    // result, even one that carried an error.
                    InvoiceStatus.updateChaoBaoStamp(jkSjResponse.value);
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


    /**
     * Copies the list; bspInfo may be null, and doRun then uses a default.
     */
    public static class Request implements RequestValues {
        public final List<JkSj> jkSjList;
        public final BspInfo bspInfo;

        public Request(List<JkSj> jkSjList, BspInfo bspInfo) {
            this.jkSjList = new ArrayList<>(jkSjList);
            this.bspInfo = bspInfo;
        }
    }

    /**
     * An inner, non-static class, so each Response needs an enclosing ChaoBaoUpload instance,
     * which doRun supplies. Its state numbers differ from ChaoBaoFanXieUpload.Response: here 1 is
     * invoice upload and 2 is chaobao. Both constructors copy the lists so later set calls do not
     * alter a delivered snapshot.
     */
    public class Response implements ResponseValues {
        public static final int STATE_UPLOAD_INVOICE = 1;
        public static final int STATE_CHAOBAO = 2;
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

    /**
     * 判断是否抄报时产生的错误不能继续处理
     *
     * @param errInfo ErrorInfo
     * @return 是否错误
     */
    public static boolean isCriticalError(ErrorInfo errInfo) {
        // && binds tighter than ||, so the terms are: code 61698, code from 643520 to 643524
        // inclusive, code 9, text containing 不存在, or text containing 口令 together with 失败 or 错误.
        // Example: 643524 is critical, while 643525 is not unless its text matches.
        return errInfo.code == 61698
                || errInfo.code >= 643520
                && errInfo.code < 643525
                || errInfo.code == 9
                || errInfo.text.contains("不存在")
                || errInfo.text.contains("口令") && (errInfo.text.contains("失败") || errInfo
                .text.contains("错误"));
    }

    private static ErrorInfo normalizeError(ErrorInfo errInfo) {
        // Only a match past index 0 (indexOf > 0) counts; the error then becomes OK, and anything
        // else is returned unchanged.
        if (errInfo.text.indexOf("FFFFD8E5") > 0) {
            return ErrorInfo.OK;
        }
        return errInfo;
    }

    /**
     * 抄报一种发票
     *
     * @param taxDevice     税控盘对象
     * @param fpLxDm        发票类型代码
     * @param bspInfo       bsp信息
     * @param runningState  执行状态信息
     * @return              ErrorInfo 执行结果
     */
    public static ErrorInfo chaoBaoShuJu(TaxDevice taxDevice,
                                         String fpLxDm, BspInfo bspInfo, final RunningState runningState) {
        TaxDiskParams taxDeviceInfo = taxDevice.getTaxDeviceInfo();
        if (bspInfo == null) {
            bspInfo = new BspInfo();
        }
        int qsSign = bspInfo.isVailed() ? 2 : 1;

        ErrorInfo errInfo = ErrorInfo.FAILED;
        int tryCount = 3;
        while (tryCount > 0) {
            // The cb state is set to 0 before every attempt, retries included; if that fails, its
            // error is returned and no chaobao request is sent.
            ErrorInfo stateInfo = CancelStatusUseCase.setCbState(taxDevice, fpLxDm, 0, runningState);
            if (stateInfo.hasError()) return stateInfo;

            // Unlike the fanxie request, this one passes 80000 as a second argument to
            // requestByXml.
            String xmlResult = taxDevice.requestByXml(TaxDeviceXml.buildTCSJCBXml(taxDeviceInfo,
                    qsSign, fpLxDm, bspInfo.bspbh, bspInfo.bspkl), 80000);
            // Cancellation is seen only after the device answers; -21 tells callers to stop the
            // whole run.
            if (runningState.isCanceled()) {
                return new ErrorInfo(-21, "抄报已经取消");
            }

            errInfo = TaxDeviceXml.parseTCSJCBResult(xmlResult);
            // 设备忙时等待后重试
            if (errInfo.code == 537005) {
                if (tryCount < 2) {
                    return errInfo;
                }
                try {
                    Thread.sleep(5000);
                    tryCount--;
                    continue;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return errInfo;
                }
            }

            if (errInfo.hasError()) return errInfo;

            // With valid bsp info (qsSign 2), a successful chaobao sets the cb state to 1 and
            // returns that call's result; with qsSign 1 the parsed OK result is returned.
            if (qsSign != 1) {
                return CancelStatusUseCase.setCbState(taxDevice, fpLxDm, 1, runningState);
            }
            return errInfo;
        }

        return normalizeError(errInfo);
    }

}
