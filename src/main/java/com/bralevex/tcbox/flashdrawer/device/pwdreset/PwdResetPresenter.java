/*
 * Connects the password-reset view to the use-case hub. The constructor registers itself with the
 * view. start() passes the device info held by TaxDeviceSettings to the view. doPwdReset runs
 * ResetPwdUseCase and forwards its success message or its error to the view. Results are dropped
 * if the view has been detached by then.
 */
package com.bralevex.tcbox.flashdrawer.device.pwdreset;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.pwdreset.usecase.ResetPwdUseCase;

public final class PwdResetPresenter implements PwdResetContract.Presenter {
    @NonNull
    private final PwdResetContract.View2 view;
    @NonNull
    private final UseCaseRegistry useCaseHub;

    /**
     * Both arguments are checked for null, so a missing hub or view fails here rather than on
     * first use.
     */
    public PwdResetPresenter(@NonNull UseCaseRegistry museCaseHub, @NonNull PwdResetContract.View2 view) {
        useCaseHub = Preconditions.checkNotNull(museCaseHub, "museCaseHub cannot be null");
        this.view  = Preconditions.checkNotNull(view, "view cannot be null");
        this.view.setPresenter(this);
    }

    @Override
    public void doPwdReset(String deviceNo) {
        useCaseHub.execute(
            new ResetPwdUseCase.RequestValues(deviceNo),
            new UseCase.UseCaseCallback<ResetPwdUseCase.ResponseValue>() {
                @Override
                public void onSuccess(ResetPwdUseCase.ResponseValue response) {
                    // The callback can arrive after the fragment is removed; isActive() is false
                    // then, and nothing is shown.
                    if (!view.isActive()) {
                        return;
                    }

                    view.onPwdResetSucceed(response.getMessage());
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    if (!view.isActive()) {
                        return;
                    }

                    // The error is shown as "text (code)", e.g. a communication failure from the
                    // use case becomes "通信异常 (-1)".
                    view.onPwdResetFailed(errMessage + " (" + errCode + ")");
                }
            });
    }

    @Override
    public void start() {
        view.showDevice(TaxDeviceSettings.getInstance().getDeviceInfo());
    }
}
