/*
 * Presenter for the tax-device parameter screen. It turns view requests into use cases run through
 * the shared UseCaseRegistry and sends each callback's result back to the view. A TaxDeviceStore
 * holds the disk and server parameters shared with the other parameter screens: queries fill it
 * and saves read from it. querySksbbh reads the device number first and, when that number is
 * unchanged or new, chains into queryTaxDeviceParams. A save may chain into a registration query
 * and then a registration request. Every callback checks view.isActive() before touching the view,
 * so results that arrive after the view is gone are dropped.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.LoadTaxDiskParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveTaxParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SkSbBhQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoApplyUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoQueryUseCase;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

/**
 * <pre>
 *     desc   : 设备参数presenter实现
 * </pre>
 */

public class DeviceParamsPresenterImpl implements TaxDeviceParamsContract.TaxDeviceParamsPresenter {

    private final TaxDeviceParamsContract.TaxDeviceParamsView view;

    private final UseCaseRegistry executor;

    /**
     * Shared parameter holder. The callbacks below edit the objects its getters return in place
     * and then hand them back to its setters.
     */
    private final TaxDeviceStore store;

    /**
     * Registers itself with the view during construction, so the view can call the presenter as
     * soon as this constructor returns. The store is not null-checked like the other two
     * arguments.
     */
    public DeviceParamsPresenterImpl(@NonNull UseCaseRegistry executor, @NonNull TaxDeviceParamsContract.TaxDeviceParamsView view,
                                     @NonNull TaxDeviceStore taxDeviceStore) {
        this.executor = Preconditions.checkNotNull(executor);
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        this.store = taxDeviceStore;
    }

    @Override
    public void saveTaxDeviceParams(TaxDiskParams taxDeviceInfo) {

        // Copies the disk's jpggdm into the stored server params before the request is built, so
        // both halves sent to SaveTaxParams carry the same code.
        store.getTaxServerParams().fpggdm = taxDeviceInfo.jpggdm;
        executor.execute(new SaveTaxParams.Request(taxDeviceInfo, store.getTaxServerParams()), new UseCase.UseCaseCallback<SaveTaxParams.Progress>() {

            @Override
            public void onSuccess(SaveTaxParams.Progress progress) {
                // The store takes the device info from every progress report, not only from the
                // report that ends the save.
                store.setTaxDeviceParams(progress.taxDeviceInfo);
                // Only a report with progress 0 goes on to the outcome; any other value stops here
                // after the store update.
                if (progress.progress != 0) {
                    return;
                }
                if (!view.isActive()) {
                    return;
                }
                // A valid SqInfo reports the save at once. Otherwise the registration check runs
                // before success is shown.
                if (progress.sqInfo.isValid()) {
                    view.showSaveSuccess("\u4fdd\u5b58\u6210\u529f");
                } else {
                    checkRegistration();
                }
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

    /**
     * First step of the registration chain. It shows a waiting message, queries SqInfo, and calls
     * applyRegistration only when the result is neither valid nor already applied. Every other
     * outcome, including a query error, ends by reporting the save as done, so a registration step
     * never turns a completed save into a failure message.
     */
    private void checkRegistration() {
        view.showApplyZcInfo("\u6b63\u5728\u67e5\u8be2\u8bbe\u5907\u7684\u6ce8\u518c\u4fe1\u606f\uff0c\u8bf7\u7a0d\u540e...");
        executor.execute(new SqInfoQueryUseCase.SqInfoQueryRequest(1), new UseCase.UseCaseCallback<SqInfoQueryUseCase.SqInfoQueryResult>() {

            @Override
            public void onSuccess(SqInfoQueryUseCase.SqInfoQueryResult result) {
                SqInfo sqInfo = result.sqInfo;
                if (!view.isActive()) {
                    return;
                }

                if (!sqInfo.isValid() && !sqInfo.applied) {
                    applyRegistration(sqInfo);
                } else {
                    view.showSaveSuccess("\u4fdd\u5b58\u6210\u529f");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) {
                    return;
                }

                view.showSaveSuccess("保存成功");
            }
        });
    }

    /**
     * Last step of the chain. Whether the apply request succeeds or fails, the view gets the same
     * save-success message.
     */
    private void applyRegistration(SqInfo sqInfo) {
        view.showApplyZcInfo("\u6b63\u5728\u7533\u8bf7\u6ce8\u518c\u8bbe\u5907\uff0c\u8bf7\u7a0d\u540e...");
        executor.execute(new SqInfoApplyUseCase.SqInfoApplyRequest(sqInfo), new UseCase.UseCaseCallback<SqInfoApplyUseCase.SqInfoApplyResult>() {
            @Override
            public void onSuccess(SqInfoApplyUseCase.SqInfoApplyResult result) {
                if (!view.isActive()) {
                    return;
                }

                view.showSaveSuccess("\u4fdd\u5b58\u6210\u529f");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) {
                    return;
                }

                view.showSaveSuccess("\u4fdd\u5b58\u6210\u529f");
            }
        });
    }

    @Override
    public void cancelSaveTaxDeviceParams() {
        // Cancels by use case class rather than by a handle to one request.
        executor.cancel(SaveTaxParams.class);
    }

    @Override
    public void cancelQueryDeviceParams() {
        executor.cancel(LoadTaxDiskParams.class);
    }

    @Override
    public void querySksbbh() {
        // Device info comes from BaseAppContext here, while disconnectDevice reads it from
        // TaxDeviceSettings.
        DeviceInfo deviceInfo = BaseAppContext.getInstance().getDeviceInfo();
        executor.execute(new SkSbBhQueryUseCase.SkSbBhQueryRequest(deviceInfo), new UseCase.UseCaseCallback<SkSbBhQueryUseCase.SkSbBhQueryResult>() {

            @Override
            public void onSuccess(SkSbBhQueryUseCase.SkSbBhQueryResult result) {
                if (!view.isActive()) {
                    return;
                }

                String sksbbh = result.getSkSbBhInfo().sksbbh;

                // A null or empty number is reported as a query failure, and the store is left
                // unchanged.
                if (TextUtils.isEmpty(sksbbh)) {
                    view.showQuerySksbbhFailed("\u672a\u68c0\u6d4b\u5230\u7a0e\u63a7\u76d8");
                } else {
                    // The old number is read before setSkSbBh overwrites it; swapping these lines
                    // would make the comparison always see the new value. For example, stored "A"
                    // and read "B" asks the view to show a device change and skips the parameter
                    // query. Stored "" and read "B" shows the number and loads the parameters.
                    String oldSksbbh = store.getTaxDeviceParams().sksbbh;
                    store.setSkSbBh(sksbbh);

                    if (!oldSksbbh.isEmpty() && !oldSksbbh.equals(sksbbh)) {
                        view.showChangeTaxDevice();
                    }
                    else {
                        view.showSksbbh(sksbbh);
                        queryTaxDeviceParams();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) {
                    return;
                }
                view.showQuerySksbbhFailed(new ErrorInfo(errorCode, errorMessage).formatText());
            }
        });
    }

    @Override
    public void disconnectDevice() {
        // DeviceInfo is read before resetSettings and written back after it, so the reset clears
        // the other tax settings but keeps the stored DeviceInfo.
        DeviceInfo deviceInfo = TaxDeviceSettings.getInstance().getDeviceInfo();
        TaxDeviceSettings.getInstance().resetSettings();
        TaxDeviceSettings.getInstance().setDeviceInfo(deviceInfo);

        // The host is disconnected and the device info reloaded even when the view is gone; only
        // the final notice depends on isActive.
        BaseAppContext.getInstance().getTaxHost().disconnect();
        BaseAppContext.getInstance().loadTaxDeviceInfo();

        if (!view.isActive()) {
            return;
        }
        view.showDisconnectSuccess();
    }

    @Override
    public void cancelQuerySksbbh() {
        executor.cancel(SkSbBhQueryUseCase.class);
    }

    @Override
    public void start() {
        // Shows only what the store already holds; no query starts here.
        view.showTaxDeviceParams(store.getTaxDeviceParams());
    }

    @Override
    public void queryTaxDeviceParams() {
        LoadTaxDiskParams.Request request = new LoadTaxDiskParams.Request();
        executor.execute(request, new UseCase.UseCaseCallback<LoadTaxDiskParams.Response>() {
            @Override
            public void onSuccess(LoadTaxDiskParams.Response response) {

                // Only three disk fields and three server fields are overwritten from the
                // response, and all others keep their stored values. The merged fpggdm is then
                // mirrored into jpggdm, the reverse of the copy made in saveTaxDeviceParams.
                TaxDiskParams taxDeviceParams = store.getTaxDeviceParams();
                taxDeviceParams.sksbkl = response.taxDeviceInfo.sksbkl;
                taxDeviceParams.zskl = response.taxDeviceInfo.zskl;
                taxDeviceParams.sksbbh = response.taxDeviceInfo.sksbbh;

                TaxServerParams serverParams = store.getTaxServerParams();
                serverParams.fpggdm = response.taxServerParams.fpggdm;
                serverParams.sjcbdk = response.taxServerParams.sjcbdk;
                serverParams.sjcbdz = response.taxServerParams.sjcbdz;

                taxDeviceParams.jpggdm = serverParams.fpggdm;

                if (!view.isActive()) {
                    return;
                }
                // The objects above are edited before the isActive check, but the store setters
                // and the view refresh run only while the view is active.
                store.setTaxDeviceParams(taxDeviceParams);
                store.setTaxServerParams(serverParams);
                view.showTaxDeviceParams(taxDeviceParams);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) {
                    return;
                }
                // Unlike the other error paths here, the raw message is shown without ErrorInfo
                // formatting.
                view.showQueryParamsFailed(errorMessage);
            }
        });
    }
}
