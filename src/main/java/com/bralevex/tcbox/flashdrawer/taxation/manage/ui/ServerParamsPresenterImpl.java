/*
 * Presenter for the server-parameter page. It runs save, load, server-list and connection-test use
 * cases through the UseCaseRegistry and reports their results to ServerParamsView. It shares
 * TaxDeviceStore with the device-parameter presenter: it reads disk parameters from the store for
 * saves and tests, and writes loaded or edited server parameters back. start shows cached values
 * and then calls queryServerParam, whose success chains into doQueryDzxInfos, so the server list
 * loads only after the parameters do. Each callback returns early when the view is no longer
 * active.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.GpInfoQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.LoadTaxDiskParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveTaxParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.TestConnection;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

/**
 * <pre>
 *     desc   : 服务器参数配置Presenter实现
 * </pre>
 */

public class ServerParamsPresenterImpl implements ServerParamsContract.ServerParamsPresenter {

    private final ServerParamsContract.ServerParamsView view;

    private final UseCaseRegistry executor;

    private final TaxDeviceStore store;


    /**
     * Registers itself as the view's presenter before returning. The store is kept without the
     * null check given to the other two arguments.
     */
    public ServerParamsPresenterImpl(@NonNull UseCaseRegistry executor, @NonNull ServerParamsContract.ServerParamsView view,
                                     @NonNull TaxDeviceStore taxDeviceStore) {
        this.executor = Preconditions.checkNotNull(executor);
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        this.store = taxDeviceStore;
    }

    @Override
    public void saveTaxServerParams(TaxServerParams serverParams) {
        // fpggdm is taken from the disk's jpggdm, replacing whatever the form sent. The store is
        // updated before the save runs, so it holds the new values even if the save later fails.
        serverParams.fpggdm = store.getTaxDeviceParams().jpggdm;
        store.setTaxServerParams(serverParams);

        executor.execute(new SaveTaxParams.Request(store.getTaxDeviceParams(), serverParams),
                new UseCase.UseCaseCallback<SaveTaxParams.Progress>() {

                    @Override
                    public void onSuccess(SaveTaxParams.Progress result) {
                        // Here the isActive check comes before the progress check, and the
                        // callback does not touch the store. Only progress 0 shows success.
                        if (!view.isActive()) {
                            return;
                        }
                        if (result.progress != 0) {
                            return;
                        }
                        view.showSaveSuccess("\u4fdd\u5b58\u6210\u529f");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.showSaveFailed(new ErrorInfo(errorCode, errorMessage).formatText());
                    }
                });
    }

    @Override
    public void cancelTaxServerParams() {
        // Cancels by use case class, stopping the SaveTaxParams run started by
        // saveTaxServerParams.
        executor.cancel(SaveTaxParams.class);
    }

    @Override
    public void doQueryDzxInfos() {
        executor.execute(new GpInfoQueryUseCase.GpInfoQueryRequest(), new UseCase.UseCaseCallback<GpInfoQueryUseCase.GpInfoQueryResult>() {

            @Override
            public void onSuccess(GpInfoQueryUseCase.GpInfoQueryResult result) {
                if (!view.isActive()) {
                    return;
                }
                view.showServerParams(result.gpInfoList);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) {
                    return;
                }

                view.showServerFailed(new ErrorInfo(errorCode, errorMessage).formatText());
            }
        });
    }

    @Override
    public void doTestServerConnect(TaxServerParams serverParams, TaxDiskParams diskParams) {
        // The request pairs the stored disk parameters with the given server parameters.
        executor.execute(new TestConnection.Request(store.getTaxDeviceParams(), serverParams),
                new UseCase.UseCaseCallback<TestConnection.Response>() {
                    @Override
                    public void onSuccess(TestConnection.Response response) {
                        if (!view.isActive()) {
                            return;
                        }
                        // On success, the text of response.error is passed as the message together
                        // with a true result.
                        view.showServerConnectResult(true, response.error.text);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.showServerConnectResult(false, new ErrorInfo(errorCode, errorMessage).formatText());
                    }
                });
    }

    @Override
    public void cancelTestCbDz() {
        executor.cancel(TestConnection.class);
    }

    @Override
    public void queryServerParam() {
        LoadTaxDiskParams.Request request = new LoadTaxDiskParams.Request();
        executor.execute(request, new UseCase.UseCaseCallback<LoadTaxDiskParams.Response>() {

            @Override
            public void onSuccess(LoadTaxDiskParams.Response response) {
                // Overwrites three disk fields and five server fields from the response, two more
                // server fields than the device page copies. It then mirrors fpggdm into jpggdm.
                TaxDiskParams taxDeviceParams = store.getTaxDeviceParams();
                taxDeviceParams.sksbkl = response.taxDeviceInfo.sksbkl;
                taxDeviceParams.zskl = response.taxDeviceInfo.zskl;
                taxDeviceParams.sksbbh = response.taxDeviceInfo.sksbbh;

                TaxServerParams serverParams = store.getTaxServerParams();
                serverParams.fpggdm = response.taxServerParams.fpggdm;
                serverParams.sjcbdk = response.taxServerParams.sjcbdk;
                serverParams.sjcbdz = response.taxServerParams.sjcbdz;
                serverParams.sjcbhz = response.taxServerParams.sjcbhz;
                serverParams.zdcbfx = response.taxServerParams.zdcbfx;

                taxDeviceParams.jpggdm = serverParams.fpggdm;

                // The edits above change the store's objects even if the view is gone. The
                // setters, the display and the server-list query run only while the view is
                // active.
                if (!view.isActive()) {
                    return;
                }
                store.setTaxDeviceParams(taxDeviceParams);
                store.setTaxServerParams(serverParams);
                view.showTaxServerParams(store.getTaxServerParams());
                doQueryDzxInfos();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) {
                    return;
                }
                view.showServerFailed(new ErrorInfo(errorCode, errorMessage).formatText());
            }
        });
    }

    @Override
    public void start() {
        // Cached values appear at once, and the query replaces them when it returns.
        view.showTaxServerParams(store.getTaxServerParams());
        queryServerParam();
    }
}
