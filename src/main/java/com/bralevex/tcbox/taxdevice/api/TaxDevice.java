/*
 * Combines request sending and device information into one facade that also manages the
 * connection, loads settings through a listener and exchanges raw XML. Implementations keep the
 * host description, tax disk info and disk parameters as state that setters replace and getters
 * return. EMPTY does nothing useful: requests and loads answer with error code -2, the raw XML
 * methods return an empty string, and connect reports FAILED. Its host and params setters still
 * store their values, while setTaxDiskInfo ignores its argument. The nested Profiler pairs each
 * outgoing XML with its reply through a request id.
 */
package com.bralevex.tcbox.taxdevice.api;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.XmlVerifier;

/**
 * Facade of tax device, used to load its settings and send requests to it
 */
public interface TaxDevice extends RequestSender, DeviceInfoProvider {

    /**
     * Timeouts in the unit of the readTimeoutMillis argument of request: 60 * 1000 = 60000, i.e.
     * 60 seconds, and the next two are 80 and 120 seconds.
     */
    int PRINT_INVOICE_SO_TIMEOUT = 60 * 1000;
    int CHAOBAO_SO_TIMEOUT = 80 * 1000;
    int TCWSGP_SO_TIMEOUT = 120 * 1000;

    TaxDevice EMPTY = new TaxDevice() {
        private DeviceInfo deviceHost = new DeviceInfo();
        private TaxDiskInfo taxDiskInfo = new TaxDiskInfo();
        private TaxDiskParams taxDeviceParams = new TaxDiskParams();
        // Code -2 here, against -1 in DevicePort.EMPTY, shows which empty object produced an
        // error.
        private final ErrorInfo errorResult = new ErrorInfo(-2, "调用的接口未实现");

        @Override
        public Response<TaxDeviceIds> querySkSbBh(@NonNull DeviceInfo deviceHost) {
            return new Response<>(errorResult);
        }

        @Override
        public void setDeviceHost(@NonNull DeviceInfo device) {
            this.deviceHost = device;
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            return deviceHost;
        }

        @Override
        public Response<TaxDeviceIds> connect() {
            return new Response<>(ErrorInfo.FAILED);
        }

        @Override
        public ErrorInfo loadSettings(TaxDeviceSettings.LoadListener listener) {
            return errorResult;
        }

        @Override
        public ErrorInfo updateFpLxInfo(String fpLxDm, TaxDeviceSettings.LoadListener listener) {
            return errorResult;
        }

        @Override
        public TaxDiskInfo getTaxDiskInfo() {
            return taxDiskInfo;
        }

        // The argument is dropped, so getTaxDiskInfo keeps returning the instance created along
        // with EMPTY.
        @Override
        public void setTaxDiskInfo(TaxDiskInfo taxDiskInfo) {
        }

        @Override
        public void setTaxDiskParams(@NonNull TaxDiskParams params) {
            taxDeviceParams = params;
        }

        @Override
        public TaxDiskParams getTaxDeviceInfo() {
            return taxDeviceParams;
        }

        @Override
        public Response<Integer> requestByXmlToFile(@NonNull String xml, @NonNull String fileName) {
            return new Response<>(errorResult);
        }

        @Override
        public Response request(@NonNull RequestService.RequestParams params) {
            return new Response<>(errorResult);
        }

        @Override
        public Response request(@NonNull RequestService.RequestParams params, int readTimeoutMillis) {
            return new Response<>(errorResult);
        }

        @Override
        public int cancelRequest() {
            return 0;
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
        public String requestByXml(@NonNull String xml) {
            return "";
        }

        @Override
        public String requestByXml(@NonNull String xml, int readTimeoutMillis) {
            return "";
        }

        @Override
        public void setMessageVerifier(XmlVerifier verifier) {
        }

        @Override
        public void setProfiler(Profiler profiler) {
        }
    };

    /**
     * Reads the device identifiers from the given host rather than the current connection;
     * TaxDeviceHost builds a separate port for this.
     */
    Response<TaxDeviceIds> querySkSbBh(@NonNull DeviceInfo deviceHost);

    /**
     * TaxDeviceHost disconnects the old port before creating the one for the new host.
     */
    void setDeviceHost(@NonNull DeviceInfo deviceHost);

    @Override
    DeviceInfo getDeviceInfo();

    Response<TaxDeviceIds> connect();

    ErrorInfo loadSettings(TaxDeviceSettings.LoadListener listener);

    /**
     * 更新发票领型码信息、查询号段和可开数量的信息
     */
    ErrorInfo updateFpLxInfo(String fpLxDm, TaxDeviceSettings.LoadListener listener);

    @Override
    TaxDiskInfo getTaxDiskInfo();

    void setTaxDiskInfo(TaxDiskInfo taxDiskInfo);

    void setTaxDiskParams(@NonNull TaxDiskParams params);

    @Override
    TaxDiskParams getTaxDeviceInfo();


    /**
     * Send xml message to device
     *
     * @param xml to send
     * @return response returned from device
     * @deprecated use {@link #request(RequestService.RequestParams)} instead
     */
    @Deprecated
    String requestByXml(@NonNull String xml);

    /**
     * Send xml message to device by specified timeout
     *
     * @deprecated use {@link #request(RequestService.RequestParams, int)} instead
     */
    @Deprecated
    String requestByXml(@NonNull String xml, int socketReadTimeout);

    /**
     * 发送xml报文至设备，并把响应结果写入到对应名称的文件上
     */
    Response<Integer> requestByXmlToFile(@NonNull String xml, @NonNull String fileName);

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    /**
     * The verifier checks each outgoing XML after signing; when it rejects one, TaxDeviceHost
     * answers with the verifier's error XML and does not contact the device.
     */
    void setMessageVerifier(XmlVerifier messageVerifier);

    void setProfiler(Profiler profiler);

    /**
     * Called around each raw exchange: onRequest runs before sending and returns an id, and
     * onResponse later gets that id with the reply text and its error. EMPTY returns id 0 and
     * ignores replies.
     */
    interface Profiler {
        Profiler EMPTY = new Profiler() {
            @Override
            public long onRequest(String reqXml) {
                return 0;
            }

            @Override
            public void onResponse(long requestId, String rspXml, ErrorInfo error) {

            }
        };

        /**
         * @return requestId, used to match with {@code onResponse}
         */
        long onRequest(String reqXml);

        /**
         * @param requestId requestId returned by {@code onRequest}
         */
        void onResponse(long requestId, String rspXml, ErrorInfo error);
    }
}
