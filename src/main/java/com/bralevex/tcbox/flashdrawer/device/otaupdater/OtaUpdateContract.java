/*
 * Declares the two sides of the firmware-update screen: a presenter that finds the device, checks
 * for and cancels a version query, installs an update and stops, and a view that shows device
 * info, versions, numeric status codes and errors. The three shared action codes travel between
 * them through setAction, which tells the view which button action the presenter should receive
 * next.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public interface OtaUpdateContract
{
    /**
     * Action codes are passed to setAction and come back to the presenter through the button's
     * tag, so each value must stay distinct.
     */
    int ACTION_DO_UPDATE = 16;
    int ACTION_DO_RETRY = 17;
    int ACTION_FIND_DEVICE = 18;

    interface OtaUpdatePresenterContract extends BasePresenter
    {
        void doFindDevice();
        void doCheckNewVersion();
        void cancelQueryVersion();

        void doUpdate();

        void stop();
    }

    interface OtaUpdateViewContract extends BaseView<OtaUpdatePresenterContract>
    {
        @Override
        boolean isActive();

        void showDevice(DeviceInfo deviceInfo);
        void showSystemVersion(String curVersion, String newVersion, String releaseNotes, int remindType);

        void setAction(int action, boolean enable);

        /**
         * errorCode is 0 on success; the fragment treats any other value as failure for the
         * statuses it checks.
         */
        void updateOtaStatus(int status, int progress, int errorCode);

        void showQueryVersionError(String message);
        void showCheckVersionError(String message);
        void showDownLoadUpdateError(String message);
        void showUpdateSystemError(String message);

        void showDoFindDevice();
        void showFoundDevice(DeviceInfo deviceInfo);
        void showNotFoundDevice();
    }
}
