/*
 * Carries traffic to a single tax device: callers connect, exchange XML strings or write a reply
 * to a named file, then disconnect. Each call returns a Response that carries either a value or an
 * ErrorInfo. A ConnectListener can be attached to receive connect and disconnect events. EMPTY
 * answers every connect and request with an error of code -1 and always reports itself as neither
 * connected nor connecting.
 */
package com.bralevex.tcbox.taxdevice.api;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;

import java.io.IOException;

public interface DevicePort {

    DeviceInfo getDeviceHost();

    Response<TaxDeviceIds> connect();

    /**
     * The call may throw IOException; TaxDeviceHost catches it and turns it into an error
     * Response, so a failure can arrive by either route.
     */
    Response<String> request(String xml, int socketReadTimeout) throws IOException;

    /**
     * 发送xml报文至设备，并把响应结果写入到对应名称的文件上
     */
    Response<Integer> requestFile(@NonNull String xml, @NonNull String fileName) throws IOException;

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    /**
     * 取消未完成的请求
     */
    int cancelRequest();

    void setConnectListener(ConnectListener listener);

    interface ConnectListener {
        /**
         * Returns the result of identifying the device once the link is up; the default EMPTY
         * listener answers ErrorInfo.FAILED.
         */
        Response<TaxDeviceIds> onConnected(DevicePort port);

        void onDisconnected(DevicePort port);

        ConnectListener EMPTY = new ConnectListener() {

            @Override
            public Response<TaxDeviceIds> onConnected(DevicePort port) {
                return new Response<>(ErrorInfo.FAILED);
            }

            @Override
            public void onDisconnected(DevicePort port) {
            }
        };
    }


    DevicePort EMPTY = new DevicePort() {
        private DeviceInfo deviceHost = new DeviceInfo();
        // Every failing EMPTY operation returns this same ErrorInfo instance.
        private ErrorInfo errorResult = new ErrorInfo(-1, "设备型号为空，不能创建设备的通信服务");

        @Override
        public DeviceInfo getDeviceHost() {
            return deviceHost.copy();
        }

        @Override
        public Response<TaxDeviceIds> connect() {
            return new Response<>(errorResult);
        }

        @Override
        public Response<String> request(String xml, int socketReadTimeout) {
            return new Response<>(errorResult);
        }

        @Override
        public Response<Integer> requestFile(@NonNull String xml, @NonNull String fileName) {
            return new Response<>(errorResult);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public int cancelRequest() {
            return 0;
        }

        @Override
        public void setConnectListener(ConnectListener connectListener) {

        }
    };
}
