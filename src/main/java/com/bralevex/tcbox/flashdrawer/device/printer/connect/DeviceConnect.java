/*
 * Runs a device connection through the connector returned by DeviceConnector.getInstance() and
 * turns its callbacks into progress events for the use-case callback. doRun registers the
 * listener, starts the connector with the request's device info, network config and target AP,
 * then blocks until the connector reports it is finished. onCancel stops the connector. The
 * listener maps connector states 0, 1 and 2 to progress 10, 50 and 60, reports a found device as
 * state 3 with progress 100, and forwards connector errors as their code and text.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.DeviceConnector;
import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.device.model.WifiApConnector;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

/**
 * 连接设备.
 */
public final class DeviceConnect extends UseCase<DeviceConnect.ConnectRequest, DeviceConnect.ConnectEvent> {

    /**
     * Connector that all connection work and cancellation go through.
     */
    private DeviceConnector device;

    /**
     *
     * @param hostCtrl: 控制接口对象.
     */
    public DeviceConnect(@NonNull Device hostCtrl, @NonNull WifiApConnector wifiApConnector) {
        device = DeviceConnector.getInstance();
    }

    @Override
    protected void doRun(ConnectRequest requestValues) {
        // The listener is set before start, so state changes raised while starting still reach
        // this use case.
        device.setListener(listener);
        device.start(requestValues.deviceInfo, requestValues.network, requestValues.targetAp);

        // make sure the searching is finished.
        while (!device.isFinished())
        {
            // Blocks the use-case thread, checking every 200 ms until the connector reports it is
            // finished. An interrupt is logged, the interrupt status is restored and the wait ends.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Error path used by the listener's onError; it passes the connector's code and text on
     * unchanged.
     */
    private void reportError(int code, String text) {
        getUseCaseCallback().onError(code, text);
    }

    @Override
    protected void onCancel() {
        // Stopping the connector is what lets doRun's wait end, since that loop only exits when
        // isFinished turns true or the thread is interrupted.
        device.stop();
    }

    /**
     * Translates connector callbacks into ConnectEvent progress, with a later state getting a
     * higher percentage; for example, state 1 yields an event with progress 50 and no device.
     */
    private DeviceConnector.ConnectListener listener = new DeviceConnector.ConnectListener() {

        @Override
        public void onState(int state) {
            switch (state) {
                case 0:
                    getUseCaseCallback().onSuccess(new ConnectEvent(state, 10));
                    break;

                case 1:
                    getUseCaseCallback().onSuccess(new ConnectEvent(state, 50));
                    break;

                case 2:
                    getUseCaseCallback().onSuccess(new ConnectEvent(state, 60));
                    break;

                // Any other state produces no event.
                default:
                    break;
            }
        }

        @Override
        public void onError(ErrorInfo error) {
            reportError(error.code, error.text);
        }

        @Override
        public void onFoundDevice(DeviceInfo device) {
            // A found device is reported as state 3 with progress 100, the only event that carries
            // a DeviceInfo.
            getUseCaseCallback().onSuccess(new ConnectEvent(3, 100, device));
        }
    };

    /**
     * Request Value object.
     */
    public static final class ConnectRequest implements UseCase.RequestValues {

        /**
         * The device info, network and targetAp fields are passed to device.start in this order.
         */
        public final DeviceInfo deviceInfo;
        public final NetworkConfig network;
        public final ApInfo targetAp;

        public final int state;

        public ConnectRequest(DeviceInfo device, NetworkConfig config, ApInfo ap, int state) {
            deviceInfo = device;
            network = config;
            targetAp = ap;

            this.state = state;
        }
    }

    /**
     * Progress event; device stays null for the plain state events and is set only when a device
     * is found.
     */
    public static final class ConnectEvent implements UseCase.ResponseValues {
        public final int state;
        public final int progress;

        public final DeviceInfo device;

        public ConnectEvent(int state, int progress) {
            this.state = state;
            this.progress = progress;
            device = null;
        }

        public ConnectEvent(int state, int progress, DeviceInfo device) {
            this.state = state;
            this.progress = progress;
            this.device = device;
        }


    }
}
