/*
 * Carries out the two menu actions of the device parameter screen through the use-case hub: clock
 * calibration and clearing the tax device parameters. The constructor registers the instance with
 * the view through setPresenter, so the view's actions work only once an instance exists. Every
 * outcome goes back through the view's showMessage or clearParamSuccess.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.DeviceCheckUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.TimeCalibrateUseCase;

public class MachineParamsPresenterImpl implements ClearParamContract.Presenter {

    private ClearParamContract.View2 view;
    private UseCaseRegistry useCaseHub;

    public MachineParamsPresenterImpl(ClearParamContract.View2 view,
                                      UseCaseRegistry hub) {
        this.view = view;
        this.useCaseHub = hub;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }
    /**
     * 时钟校准
     */
    @Override
    public void checkDate() {

        // The request carries nsrSbh from the tax host's current disk info. Success and failure
        // both end in showMessage, which also closes the view's waiting dialog.
        useCaseHub.execute(new TimeCalibrateUseCase.TimeCalibrateRequest(BaseAppContext.getInstance().getTaxHost().getTaxDiskInfo().nsrSbh),
                new UseCase.UseCaseCallback<TimeCalibrateUseCase.TimeCalibrateResult>() {
                    @Override
                    public void onSuccess(TimeCalibrateUseCase.TimeCalibrateResult result) {
                        view.showMessage(result.message);
                    }

                    @Override
                    public void onError(int resId, String errorMessage) {
                         view.showMessage(errorMessage);
                    }
                });
    }
    /**
     * 清除参数
     */
    @Override
    public void clearParam() {

        // The device check must succeed first; on error nothing is reset and only the message is
        // shown.
        useCaseHub.execute(new DeviceCheckUseCase.DeviceCheckRequest(),
                new UseCase.UseCaseCallback<DeviceCheckUseCase.DeviceCheckResult>() {
            @Override
            public void onSuccess(DeviceCheckUseCase.DeviceCheckResult result) {
                //  清除设置相关的选项
                TaxDeviceSettings.getInstance().resetSettings();

                // Settings are reset and the host disconnected before the device info is reloaded.
                // Only then is the view told, and that finishes its activity.
                BaseAppContext.getInstance().getTaxHost().disconnect();
                BaseAppContext.getInstance().loadTaxDeviceInfo(); //<-- 重新设置参数，刷新
                view.clearParamSuccess("清除参数操作成功");
            }

            @Override
            public void onError(int resId, String errorMessage) {
                view.showMessage(errorMessage);
            }
        });
    }
}
