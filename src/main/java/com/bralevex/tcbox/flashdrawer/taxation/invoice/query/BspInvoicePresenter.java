/*
 * Runs the invoice query and distribute actions for a FpcxContract.View2 as use cases on the
 * UseCaseRegistry, against the BspInfo held by the shared BspInfoProvider. Both actions follow the
 * same callback pattern. On success the password is marked verified and the data goes to the view
 * if it is still active. On failure the stored bspkl is either cleared and the view asked for a
 * new one, or the password is marked verified, and then the message is shown. Every read and write
 * goes to whatever BspInfo the provider returns at call time, so replacing it through setBspInfo
 * affects later calls.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import android.text.TextUtils;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase.DistributeInvoice;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase.QueryBspInvoices;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.ChaoBaoUpload;

/**
 * 分发Presenter
 */

public class BspInvoicePresenter implements FpcxContract.Presenter {

    /**
     * Other holders of the same provider see the bspkl and the verified flag set here.
     */
    private final BspInfoProvider bspInfoProvider;
    private UseCaseRegistry taskExecutor;
    private FpcxContract.View2 view;

    public BspInvoicePresenter(UseCaseRegistry taskExecutor, FpcxContract.View2 view,
                               BspInfoProvider bspInfoProvider
    ) {
        this.taskExecutor = taskExecutor;
        this.view = view;
        this.bspInfoProvider = bspInfoProvider;
        // The presenter registers itself with the view during construction, so the view has a
        // presenter before any of its own calls reach it.
        view.setPresenter(this);
    }

    /**
     * 检查是否有报税盘口令
     *
     * @return
     */
    @Override
    public boolean hasBspkl() {
        return bspInfoProvider.getBspInfo().hasBspkl();
    }

    /**
     * 设置报税盘口令
     *
     * @param bspkl
     */
    @Override
    public void setBspkl(String bspkl) {
        // Writes the field directly on the current BspInfo, storing an empty or null value as
        // given.
        bspInfoProvider.getBspInfo().bspkl = bspkl;
    }

    /**
     * 检查是否有报税盘编号
     *
     * @return
     */
    public boolean hasBspbh() {
        return !TextUtils.isEmpty(bspInfoProvider.getBspInfo().bspbh);
    }

    /**
     * 报税盘发票分发
     *
     * @param fpdm
     * @param qshm
     * @param fpfs
     */
    @Override
    public void doBspFpFf(String fpdm, String qshm, String fpfs) {
        DistributeInvoice.DistributeRequest request = new DistributeInvoice.DistributeRequest(
                bspInfoProvider.getBspInfo(), fpdm, qshm, fpfs);
        taskExecutor.execute(request, new UseCase.UseCaseCallback<DistributeInvoice.DistributeResult>() {
            @Override
            public void onSuccess(DistributeInvoice.DistributeResult result) {
                // Set before the isActive check, so the flag is updated even when the view has
                // gone.
                bspInfoProvider.getBspInfo().setPwdVerified(true);
                if (!view.isActive())
                    return;
                view.showInvoiceDistributeGet("分发成功");
            }

            @Override
            public void onError(int code, String msg) {
                // When the view is gone the error is dropped entirely, so neither the bspkl nor
                // the verified flag changes.
                if (!view.isActive())
                    return;

                if (handleCriticalError(new ErrorInfo(code, msg)))
                    view.showEnterBspKl();
                else
                    bspInfoProvider.getBspInfo().setPwdVerified(true);
                view.showInvoiceDistributeError(msg);
            }
        });
    }

    /**
     * 报税盘发票查询
     */
    @Override
    public void doBSPFPCX() {
        QueryBspInvoices.QueryRequest request = new QueryBspInvoices.QueryRequest(bspInfoProvider.getBspInfo());
        taskExecutor.execute(request, new UseCase.UseCaseCallback<QueryBspInvoices.QueryResult>() {
            @Override
            public void onSuccess(QueryBspInvoices.QueryResult result) {
                bspInfoProvider.getBspInfo().setPwdVerified(true);
                if (!view.isActive())
                    return;
                view.showGetInfo(result.getInfoList());
            }

            @Override
            public void onError(int code, String msg) {
                if (!view.isActive())
                    return;

                if (handleCriticalError(new ErrorInfo(code, msg)))
                    view.showEnterBspKl();
                else
                    bspInfoProvider.getBspInfo().setPwdVerified(true);
                view.showGetInfoError(msg);
            }
        });
    }

    /**
     * Returns true after clearing the stored bspkl when ChaoBaoUpload classifies the error as
     * critical; the caller then asks the view for a new bspkl.
     */
    private boolean handleCriticalError(ErrorInfo errorCode) {
        if (ChaoBaoUpload.isCriticalError(errorCode)) {
            bspInfoProvider.getBspInfo().clearErrorBspkl();
            return true;
        }

        return false;
    }

    /**
     * 中止发票查询任务
     */
    @Override
    public void cancelBspFpCx() {
        taskExecutor.cancel(QueryBspInvoices.class);
    }

    /**
     * 清空报税盘口令
     */
    @Override
    public void emptyBspkl() {
        bspInfoProvider.getBspInfo().clearErrorBspkl();
    }

    @Override
    public void start() {

    }
}
