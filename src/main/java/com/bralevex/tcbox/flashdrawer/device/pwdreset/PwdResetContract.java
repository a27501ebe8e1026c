/*
 * Defines the two sides of the password-reset screen. The presenter loads the stored device and
 * sends the reset request. The view shows the device and reports the outcome as a message.
 */
package com.bralevex.tcbox.flashdrawer.device.pwdreset;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * 调用契约
 */
public interface PwdResetContract {
    interface View2 extends BaseView<Presenter> {

        void showDevice(DeviceInfo device);

        /**
         * The message is shown to the user as is; on failure the presenter has already appended
         * the error code.
         */
        void onPwdResetSucceed(String message);

        void onPwdResetFailed(String message);

        @Override
        boolean isActive();
    }

    interface Presenter extends BasePresenter {

        void doPwdReset(String deviceNo);
    }
}
