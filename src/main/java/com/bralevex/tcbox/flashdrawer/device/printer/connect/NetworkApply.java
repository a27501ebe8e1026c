/*
 * Applies a network configuration to a device through Device.setNetwork. A missing config fails
 * with code -1 and the localized connect_net_fail string. Otherwise the config is applied and
 * success is reported once the call returns, with a null response, so callers must not expect a
 * response object.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.R;

/**
 * 设置网络.
 */
public class NetworkApply extends UseCase<NetworkApply.NetworkApplyRequest, UseCase.ResponseValues> {

    private Device host;

    /**
     *
     * @param printerHost: 打印机主机接口
     */
    public NetworkApply(@NonNull Device printerHost) {
        // A null device fails at construction with Guava's NullPointerException and this message.
        host = Preconditions.checkNotNull(printerHost, "printerHost cannot be null!");
    }

    @Override
    protected void doRun(NetworkApplyRequest requestValues) {
        NetworkConfig info = requestValues.getConfig();
        if (info == null) {
            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().
                    getContext().getString(R.string.connect_net_fail));
        } else {

            // Nothing returned here is checked, so success follows whenever setNetwork returns
            // without throwing.
            host.setNetwork(info);

            getUseCaseCallback().onSuccess(null);
        }
    }

    public static final class NetworkApplyRequest implements UseCase.RequestValues {

        /**
         * Package-private field; callers read it through getConfig, and null leads to the error
         * path.
         */
        NetworkConfig config;
        public NetworkApplyRequest(NetworkConfig cfg) {
            config = cfg;
        }

        public NetworkConfig getConfig() {
            return config;
        }
    }
}
