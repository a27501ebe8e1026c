/*
 * Connects the enterprise info page to use cases run through UseCaseRegistry and keeps
 * TaxDeviceStore as a cache of the last known info. The constructor registers itself with the
 * view. start pushes the cached value to the view. queryEnterpriseInfo fetches fresh info into the
 * cache and then onto the view. saveEnterpriseInfo skips the work when the cache already equals
 * the input; otherwise it runs the save and writes the cache on success. Each callback updates the
 * cache first and touches the view only while view.isActive() is true. Cancels target a use case
 * by its class.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.BindTerminalUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.EnterpriseInfoSaveUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveEnterpriseInfo;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxDeviceStore;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;

final class EnterprisePresenter implements EnterpriseInfoContract.Presenter {

    private final UseCaseRegistry taskRunner;

    private final EnterpriseInfoContract.View2 view;

    private final TaxDeviceStore enterpriseCache;

    public EnterprisePresenter(@NonNull UseCaseRegistry mCaseHandler, @NonNull EnterpriseInfoContract.View2 view,
                               @NonNull TaxDeviceStore cache) {

        // checkNotNull throws right away on a null registry or view; the cache argument is not
        // checked.
        this.taskRunner = Preconditions.checkNotNull(mCaseHandler);
        this.view = Preconditions.checkNotNull(view);
        // Gives the view its presenter during construction, so the view must exist before the
        // presenter is built.
        this.view.setPresenter(this);

        enterpriseCache = cache;
    }

    @Override
    public void start() {

        // The cached value can be null here; the fragment's showEnterpriseInfo then keeps its own
        // baseline.
        view.showEnterpriseInfo(enterpriseCache.getEnterpriseInfo());
    }

    @Override
    public void queryEnterpriseInfo() {

        taskRunner.execute(new EnterpriseInfoSaveUseCase.EnterpriseInfoSaveRequest(),
                new UseCase.UseCaseCallback<EnterpriseInfoSaveUseCase.EnterpriseInfoSaveResult>() {

                    @Override
                    public void onSuccess(EnterpriseInfoSaveUseCase.EnterpriseInfoSaveResult response) {

                        // The cache is written before the isActive check, so a result that arrives
                        // after the page is gone is still kept.
                        enterpriseCache.setEnterpriseInfo(response.enterpriseInfo);

                        if (!view.isActive()) {
                            return;
                        }

                        view.showEnterpriseInfo(response.enterpriseInfo);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                        if (!view.isActive()) {
                            return;
                        }

                        // Errors with code 61448 produce no message; every other code is formatted
                        // through ErrorInfo and shown.
                        if (errorCode != 61448) {
                            view.showQueryFailed(new ErrorInfo(errorCode, errorMsg).formatText());
                        }
                    }
                });
    }

    @Override
    public void cancelQueryEnterpriseInfo() {

        // Cancellation is by use case class, so it targets whatever request of that type is
        // running.
        taskRunner.cancel(EnterpriseInfoSaveUseCase.class);
    }

    @Override
    public void saveEnterpriseInfo(final EnterpriseInfo entInfo) {

        // Compares against the cache, not the fragment's baseline; when they match, success is
        // reported at once and no use case runs.
        if (enterpriseCache.getEnterpriseInfo().equals(entInfo)) {
            view.showSaveSuccess("保存成功");
            return;
        }

        // The cache takes the new values only once the save succeeds.

        taskRunner.execute(new SaveEnterpriseInfo.Request(entInfo), new UseCase.UseCaseCallback<SaveEnterpriseInfo.Response>() {

            @Override
            public void onSuccess(SaveEnterpriseInfo.Response response) {

                // The cache takes the object passed in, the same one that was sent in the request.
                enterpriseCache.setEnterpriseInfo(entInfo);

                if (!view.isActive()) {
                    return;
                }

                view.showSaveSuccess("保存成功");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                if (!view.isActive()) {
                    return;
                }

                view.showSaveFailed(new ErrorInfo(errorCode, errorMsg).formatText());
            }
        });
    }

    @Override
    public void cancelSaveEnterpriseInfo() {

        taskRunner.cancel(SaveEnterpriseInfo.class);
    }

    @Override
    public boolean checkBindDevices() {

        // Reads the device from the global app context rather than from the cache.
        DeviceInfo devInfo = BaseAppContext.getInstance().getTaxHostInfo().getDeviceInfo();

        // Returns false without binding for a remote device. true only means a bind request was
        // started; its outcome reaches the view through showBindDeviceSuccess or
        // showBindDeviceFailed.
        if (devInfo.isRemoteDevice()) {
            return false;
        }

        taskRunner.execute(BindTerminalUseCase.BindRequest.bindDevice(devInfo, ""),
                new UseCase.UseCaseCallback<BindTerminalUseCase.BindResponse>() {

                    @Override
                    public void onSuccess(BindTerminalUseCase.BindResponse response) {

                        if (!view.isActive()) {
                            return;
                        }

                        view.showBindDeviceSuccess();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                        if (!view.isActive()) {
                            return;
                        }

                        view.showBindDeviceFailed();
                    }
                });

        return true;
    }
}
