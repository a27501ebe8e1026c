/*
 * Drives the tax device parameter step of the setup wizard. It reads and writes device and server
 * parameters held in a TaxDeviceStore, and runs each remote step as a use case through
 * UseCaseRegistry. A save runs SaveTaxParams; once that reports progress 0, it queries
 * registration and, when needed, files an application. Every branch after the save has completed
 * reports save success. Callbacks write to the store first and check view.isActive() before
 * touching the view.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.LoadTaxDiskParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveTaxParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SkSbBhQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoApplyUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxDeviceStore;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

final class DeviceSetupPresenter implements TaxDeviceParamsContract.Presenter {

    private final UseCaseRegistry executor;
    private final TaxDeviceParamsContract.View2 view;
    private final TaxDeviceStore deviceStore;
    /**
     * Set only when a save reaches progress 0. Together with stored params equal to the new ones,
     * it lets a repeated save skip the use case.
     */
    private boolean paramsSaved = false;

    public DeviceSetupPresenter(@NonNull UseCaseRegistry executor,
                                @NonNull TaxDeviceParamsContract.View2 view,
                                @NonNull TaxDeviceStore deviceStore) {
        this.executor = Preconditions.checkNotNull(executor);
        this.view = Preconditions.checkNotNull(view);
        // The presenter attaches itself to the view while it is being constructed. The reconfigure
        // option is set from the store only here, at construction time.
        this.view.setPresenter(this);
        this.deviceStore = deviceStore;
        this.view.setShowReconfig(this.deviceStore.isConfigured());
    }

    @Override
    public void saveTaxDeviceParams(TaxDiskParams deviceParams) {
        // A repeated save with params equal to the stored ones, after an earlier save has
        // completed, reports success at once. It does not rerun SaveTaxParams or recheck
        // registration.
        if (paramsSaved && deviceStore.getTaxDeviceParams().equals(deviceParams)) {
            view.showSaveSuccess("保存成功");
            return;
        }
        // Writes the device's jpggdm into the stored server params' fpggdm, the reverse of the
        // copy in queryTaxDeviceParams.
        deviceStore.getTaxServerParams().fpggdm = deviceParams.jpggdm;
        executor.execute(new SaveTaxParams.Request(deviceParams, deviceStore.getTaxServerParams()),
                new UseCase.UseCaseCallback<SaveTaxParams.Progress>() {

                    @Override
                    public void onSuccess(SaveTaxParams.Progress progress) {
                        // The store is updated on every progress report, including interim ones
                        // and those that arrive after the view is gone.
                        deviceStore.setTaxDeviceParams(progress.taxDeviceInfo);
                        // Only progress 0 counts as completion, so the registration query runs
                        // only after the final report.
                        if (progress.progress != 0) {
                            return;
                        }
                        paramsSaved = true;
                        if (!view.isActive()) return;
                        queryRegistration();
                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        if (!view.isActive()) return;
                        view.showSaveFailed(errorMsg);
                    }
                });
    }

    private void queryRegistration() {
        view.showApplyZcInfo("正在查询设备的注册信息，请稍后...");
        executor.execute(new SqInfoQueryUseCase.SqInfoQueryRequest(1),
                new UseCase.UseCaseCallback<SqInfoQueryUseCase.SqInfoQueryResult>() {

                    @Override
                    public void onSuccess(SqInfoQueryUseCase.SqInfoQueryResult response) {
                        SqInfo sqInfo = response.sqInfo;
                        if (!view.isActive()) return;
                        // Registration counts as done when sqmzt is 1 or applied is set; otherwise
                        // an application is filed with the queried SqInfo.
                        if (sqInfo.sqmzt == 1 || sqInfo.applied) {
                            view.showSaveSuccess("保存成功");
                        } else {
                            applyRegistration(sqInfo);
                        }
                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        if (!view.isActive()) return;
                        // A failed query still reports save success, because the params are
                        // already saved; no application is attempted.
                        view.showSaveSuccess("保存成功");
                    }
                });
    }

    /**
     * The outcome of the application never changes the result: both success and error report save
     * success.
     */
    private void applyRegistration(SqInfo sqInfo) {
        view.showApplyZcInfo("正在申请注册设备，请稍后...");
        executor.execute(new SqInfoApplyUseCase.SqInfoApplyRequest(sqInfo),
                new UseCase.UseCaseCallback<SqInfoApplyUseCase.SqInfoApplyResult>() {

                    @Override
                    public void onSuccess(SqInfoApplyUseCase.SqInfoApplyResult response) {
                        if (!view.isActive()) return;
                        view.showSaveSuccess("保存成功");
                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        if (!view.isActive()) return;
                        view.showSaveSuccess("保存成功");
                    }
                });
    }

    @Override
    public void cancelSaveTaxDeviceParams() {
        executor.cancel(SaveTaxParams.class);
    }

    @Override
    public void cancelQueryDeviceParams() {
        executor.cancel(LoadTaxDiskParams.class);
    }

    @Override
    public void querySksbbh() {
        BaseAppContext appContext = BaseAppContext.getInstance();
        SkSbBhQueryUseCase.SkSbBhQueryRequest request = new SkSbBhQueryUseCase.SkSbBhQueryRequest(appContext.getDeviceInfo());
        executor.execute(request, new UseCase.UseCaseCallback<SkSbBhQueryUseCase.SkSbBhQueryResult>() {
            @Override
            public void onSuccess(SkSbBhQueryUseCase.SkSbBhQueryResult response) {
                if (!view.isActive()) return;
                String sksbbh = response.getSkSbBhInfo().sksbbh;
                // TextUtils.isEmpty treats null and empty alike, so either one counts as no disk
                // found. A non-empty number is stored before it is shown.
                if (TextUtils.isEmpty(sksbbh)) {
                    view.showQuerySksbbhFailed("未检测到税控盘");
                } else {
                    deviceStore.setSkSbBh(sksbbh);
                    view.showSksbbh(sksbbh);
                }
            }

            @Override
            public void onError(int errorNo, String errorMsg) {
                if (!view.isActive()) return;
                ErrorInfo errorInfo = new ErrorInfo(errorNo, errorMsg);
                view.showQuerySksbbhFailed("未检测到税控盘:\n" + errorInfo.formatText());
            }
        });
    }

    @Override
    public void cancelQuerySksbbh() {
        executor.cancel(SkSbBhQueryUseCase.class);
    }

    @Override
    public void start() {
        // Shows only what the store already holds; reading from the device is left to
        // queryTaxDeviceParams.
        view.showTaxDeviceParams(this.deviceStore.getTaxDeviceParams());
    }

    @Override
    public void queryTaxDeviceParams() {
        executor.execute(new LoadTaxDiskParams.Request(),
                new UseCase.UseCaseCallback<LoadTaxDiskParams.Response>() {

                    @Override
                    public void onSuccess(LoadTaxDiskParams.Response response) {
                        // Copies selected response fields into the objects the store returns and
                        // leaves every other stored field as it was. It also mirrors fpggdm into
                        // jpggdm.
                        TaxDiskParams deviceParams = deviceStore.getTaxDeviceParams();
                        deviceParams.sksbkl = response.taxDeviceInfo.sksbkl;
                        deviceParams.zskl = response.taxDeviceInfo.zskl;
                        deviceParams.sksbbh = response.taxDeviceInfo.sksbbh;
                        TaxServerParams serverParams = deviceStore.getTaxServerParams();
                        serverParams.fpggdm = response.taxServerParams.fpggdm;
                        serverParams.sjcbdk = response.taxServerParams.sjcbdk;
                        serverParams.sjcbdz = response.taxServerParams.sjcbdz;
                        deviceParams.jpggdm = serverParams.fpggdm;
                        // jqbh is set to a fixed string on each successful load. This runs before
                        // the view check, so it also happens for a detached view.
                        deviceStore.setJqbh("000000000000");

                        if (!view.isActive()) return;
                        view.showTaxDeviceParams(deviceParams);
                        view.showQueryParamsSuccess();
                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        if (!view.isActive()) return;
                        // Error number 62467 is reported as a successful query. Any other error is
                        // formatted through ErrorInfo and shown as a failure.
                        if (errorNo != 62467) {
                            ErrorInfo errorInfo = new ErrorInfo(errorNo, errorMsg);
                            view.showQueryParamsFailed(errorInfo.formatText());
                        } else {
                            view.showQueryParamsSuccess(); // 成功
                        }
                    }
                });
    }
}
