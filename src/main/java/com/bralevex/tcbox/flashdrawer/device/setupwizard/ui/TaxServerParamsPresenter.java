/*
 * Backs the tax server step. It saves server params together with the stored device params through
 * SaveTaxParams, fetches the server address list with GpInfoQueryUseCase and runs TestConnection,
 * all through UseCaseRegistry. start queries the list only when a device number is already stored,
 * then shows the stored server params. Every callback returns early when the view reports that it
 * is inactive.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.GpInfoQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveTaxParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.TestConnection;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxDeviceStore;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

final class TaxServerParamsPresenter implements TaxServerContract.TaxServerPresenter {

    private final UseCaseRegistry executor;
    private final TaxServerContract.TaxServerView view;
    private final TaxDeviceStore deviceStore;

    public TaxServerParamsPresenter(@NonNull UseCaseRegistry executor,
                                    @NonNull TaxServerContract.TaxServerView view,
                                    @NonNull TaxDeviceStore deviceStore) {
        this.executor = Preconditions.checkNotNull(executor);
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        this.deviceStore = deviceStore;
    }

    @Override
    public void saveTaxServerParams(TaxServerParams serverParams) {
        // fpggdm always takes the stored device params' jpggdm. The store is updated before the
        // use case runs, so it holds the new params even if the save fails.
        serverParams.fpggdm = deviceStore.getTaxDeviceParams().jpggdm;
        deviceStore.setTaxServerParams(serverParams);

        executor.execute(new SaveTaxParams.Request(deviceStore.getTaxDeviceParams(), serverParams),
                new UseCase.UseCaseCallback<SaveTaxParams.Progress>() {

                    @Override
                    public void onSuccess(SaveTaxParams.Progress progress) {
                        if (!view.isActive()) return;
                        // Non-zero progress is an interim report; only progress 0 reports success.
                        if (progress.progress != 0) {
                            return;
                        }
                        view.showSaveSuccess("保存成功");
                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        if (!view.isActive()) return;
                        ErrorInfo errorInfo = new ErrorInfo(errorNo, errorMsg);
                        view.showSaveFailed(errorInfo.formatText());
                    }
                });
    }

    @Override
    public void cancelTaxServerParams() {
        executor.cancel(SaveTaxParams.class);
    }

    @Override
    public void doQueryDzxInfos() {
        // 查询服务器地址列表
        GpInfoQueryUseCase.GpInfoQueryRequest request = new GpInfoQueryUseCase.GpInfoQueryRequest();
        executor.execute(request, new UseCase.UseCaseCallback<GpInfoQueryUseCase.GpInfoQueryResult>() {
            @Override
            public void onSuccess(GpInfoQueryUseCase.GpInfoQueryResult response) {
                if (!view.isActive()) return;

                // An empty list makes no view call.
                if (response.gpInfoList.size() > 0) {
                    view.showServerParams(response.gpInfoList);
                }
            }

            @Override
            public void onError(int errorNo, String errorMsg) {
                if (!view.isActive()) return;
                ErrorInfo errorInfo = new ErrorInfo(errorNo, errorMsg);
                view.showServerFailed(errorInfo.formatText());
            }
        });
    }

    //  服务器连接测试
    @Override
    public void doTestServerConnect(TaxServerParams serverParams, TaxDiskParams deviceParams) {
        // Device params come from the store; the deviceParams argument is not used.
        TestConnection.Request request = new TestConnection.Request(deviceStore.getTaxDeviceParams(), serverParams);
        executor.execute(request, new UseCase.UseCaseCallback<TestConnection.Response>() {

            @Override
            public void onSuccess(TestConnection.Response response) {
                if (!view.isActive()) return;
                // On success, the response's error text is passed as the message.
                view.showServerConnectResult(true, response.error.text);
            }

            @Override
            public void onError(int errorNo, String errorInfo) {
                if (!view.isActive()) return;
                view.showServerConnectResult(false, errorInfo);
            }
        });
    }

    @Override
    public void cancelTestCbDz() {
        executor.cancel(TestConnection.class);
    }

    @Override
    public void start() {
        // The address list is queried only when the stored device number is non-empty; the stored
        // server params are shown either way.
        if (!deviceStore.getTaxDeviceParams().sksbbh.isEmpty()) { // 已有税控设备编号
            doQueryDzxInfos(); // 查询服务器地址列表
        }
        view.showTaxServerParams(deviceStore.getTaxServerParams());
    }
}
