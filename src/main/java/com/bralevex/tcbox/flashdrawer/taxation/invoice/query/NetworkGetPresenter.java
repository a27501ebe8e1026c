/*
 * Drives the network-invoice distribution screen with two use cases run through UseCaseRegistry:
 * one lists the batches waiting to be issued, the other distributes a chosen batch. Both read the
 * current invoice type from BaseAppContext at call time, and every callback returns early when the
 * view is no longer active. On a successful distribution the returned list reaches the view before
 * showNetworkGet. The refreshed rows are therefore already in place when the waiting dialog
 * closes.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.PurchaseInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryPurchaseInfoUseCase;

/**
 * 交付网络发票向导。
 */
public class NetworkGetPresenter implements NetworkGetContract.Presenter {

    private UseCaseRegistry executor;
    private NetworkGetContract.View2 view;

    public NetworkGetPresenter(UseCaseRegistry executor, NetworkGetContract.View2 view) {
        this.executor = executor;

        this.view = view;
        // Registers itself so the view can reach the presenter, which requires a non-null view
        // here.
        this.view.setPresenter(this);
    }

    public String getCurrentFpLxDm() {
        // Read on every request, so a change of invoice type applies to the next call without
        // rebuilding the presenter.
        return BaseAppContext.getInstance().getFpLxDm();
    }

    //
    // implementation of interface NetworkGetContract.Presenter.
    //
    /**
     * 领取发票。
     * @param fpdm 发票代码
     * @param qshm 起始号码
     * @param zshm 终止号码
     * @param fs 发票份数
     */
    @Override
    public void doNetworkGet(String fpdm, String qshm, String zshm, int fs) {

        executor.execute(new PurchaseInvoiceUseCase.PurchaseInvoiceRequest(getCurrentFpLxDm(), fpdm, qshm, zshm, fs)
                , new UseCase.UseCaseCallback<PurchaseInvoiceUseCase.PurchaseInvoiceResult>() {
            @Override
            public void onSuccess(PurchaseInvoiceUseCase.PurchaseInvoiceResult response) {
                if (!view.isActive()) {
                    return;
                }

                // The distribution response carries the updated pending list, so no separate query
                // follows.
                view.showNetInvoicesList(response.purchaseNetInfoList);
                view.showNetworkGet("");
            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (!view.isActive()) {
                    return;
                }

                view.showNetworkGetInfoError(errMessage);
            }
        });
    }

    /**
     * 查询待领取的网络发票清单。
     */
    @Override
    public void queryNetInvoicesInfo() {
        executor.execute(new QueryPurchaseInfoUseCase.PurchaseInfoRequest(getCurrentFpLxDm())
                , new UseCase.UseCaseCallback<QueryPurchaseInfoUseCase.PurchaseInfoResult>() {
            @Override
            public void onSuccess(QueryPurchaseInfoUseCase.PurchaseInfoResult response) {
                if (!view.isActive()) {
                    return;
                }

                view.showNetInvoicesList(response.purchaseNetInfoList);
            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (!view.isActive()) {
                    return;
                }

                view.showNetInvoicesListError(errMessage);
            }
        });
    }

    /**
     * 从界面上取消当前的操作。
     */
    @Override
    public void cancelAction() {
        // Passes null instead of a use-case class; what that cancels is decided inside
        // UseCaseRegistry.
        executor.cancel(null);
    }


    @Override
    public void start() {
    }
}
