/*
 * Declares the two sides of the home page's view–presenter pair. The presenter runs device
 * connection, QR title parsing and readiness checks, and pushes results into the view through its
 * callbacks. The exception is checkTaxDeviceReady, which returns its ErrorInfo directly to the
 * caller. A parseTitle call should end in either parseTitleSuccess or parseTitleFailed, because
 * the view hides its waiting dialog only there.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.home;

import com.bralevex.tcbox.base.network.NetworkState;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public interface MainPageContract {

    /**
     * MainPageFragment implements this view, and each method here is a push from the presenter
     * into the UI.
     */
    interface View2 extends BaseView<Presenter> {
        // 更新设备状态
        void updateDeviceState(StatusCodes code);

        // 根据设备的错误，更新显示界面
        void updateDeviceError(ErrorInfo error);

        // 解析抬头成功
        void parseTitleSuccess(InvoiceTitle title);

        // 解析抬头失败
        void parseTitleFailed(ErrorInfo error);

        // 网络变化
        void networkStateChange(NetworkState state);

        // 显示或隐藏登录警告
        void showLoginWarning(boolean isLogin);

        // 询问是否要检测开票环境
        void showConfirmDiagnoseDevice();
    }

    interface Presenter extends BasePresenter {
        // 连接设备
        boolean connectDevice();

        // 解析抬头
        void parseTitle(byte[] raw);

        // 检测设备是否已经配置或准备，包括 税控盘可用
        ErrorInfo checkTaxDeviceReady();

        // 重连设备
        void reconnectDevice();

        void updateFpLxInfo();

    }
}
