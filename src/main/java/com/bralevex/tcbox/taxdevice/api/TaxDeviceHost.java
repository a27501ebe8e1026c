/*
 * Implements the tax device facade over a replaceable DevicePort and listens to that port's
 * connect events. A typed request goes through doRequest: ServiceRegistry picks the RequestService
 * for the params class, and that service builds the XML. sendXml then signs the XML and runs the
 * message verifier before sending it to the port, and the service parses the reply. The profiler
 * sees each exchange under one request id. onConnected caches the device identifiers so connect
 * can answer without reconnecting, and onDisconnected clears the disk info. Until setDeviceHost
 * runs, requests go to DevicePort.EMPTY and fail.
 */
package com.bralevex.tcbox.taxdevice.api;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.data.Digests;
import com.bralevex.tcbox.taxdevice.port.PortFactory;
import com.bralevex.tcbox.taxdevice.request.impl.SksbbhRequest.SksbbhParams;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;
import com.bralevex.tcbox.taxdevice.xml.XmlVerifier;

import java.io.IOException;

public final class TaxDeviceHost implements TaxDevice, DevicePort.ConnectListener {

    private TaxDiskParams taxDeviceParams;
    private TaxDiskInfo taxDiskInfo = new TaxDiskInfo();

    private DevicePort port = DevicePort.EMPTY;

    private TaxDeviceLoader loader;
    private TaxDeviceSettings settings;
    /**
     * Identifiers from the last successful onConnected; connect returns them while the port stays
     * connected.
     */
    private TaxDeviceIds cachedInfo = new TaxDeviceIds();
    private XmlReader xmlParser = new XmlReader();

    private XmlVerifier messageVerifier = XmlVerifier.EMPTY;

    private Profiler profiler = Profiler.EMPTY;
    /**
     * Passed to every RequestService.parseResponse call; xmlParser, by contrast, serves only
     * parseErrorFromXml for the profiler in requestByXml.
     */
    private XmlReader parseContext = new XmlReader();

    public TaxDeviceHost(TaxDeviceSettings settings) {
        this.settings = settings == null ? TaxDeviceSettings.EMPTY : settings;
        this.loader = new TaxDeviceLoader(this, this.settings);
    }

    @Override
    public Response<TaxDeviceIds> querySkSbBh(@NonNull DeviceInfo deviceHost) {
        // Sends through a port built for the given host, so the query neither uses nor changes
        // this.port and its connection.
        return doRequest(createPort(deviceHost), new SksbbhParams(), AppEnvironment.getSocketReadTimeout());
    }

    private DevicePort createPort(@NonNull DeviceInfo deviceHost) {
        return PortFactory.createPort(deviceHost);
    }

    @Override
    public void setDeviceHost(@NonNull DeviceInfo deviceHost) {
        // The old port is disconnected before it is replaced, and the new one gets this host as
        // listener so its connect events reach onConnected and onDisconnected.
        port.disconnect();
        port = createPort(deviceHost);
        port.setConnectListener(this);
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return port.getDeviceHost();
    }

    @Override
    public synchronized Response<TaxDeviceIds> connect() {
        // A connected port with cached identifiers answers OK at once without another round trip.
        // The null check matters because onConnected can store null after an OK reply without a
        // value. synchronized keeps two callers on this object from connecting at the same time.
        if (port.isConnected() && cachedInfo != null) {
            return new Response<>(cachedInfo, ErrorInfo.OK);
        }
        return port.connect();
    }

    @Override
    public void disconnect() {
        port.disconnect();
    }

    @Override
    public boolean isConnected() {
        return port.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return port.isConnecting();
    }

    @Override
    public synchronized ErrorInfo loadSettings(TaxDeviceSettings.LoadListener listener) {
        return loader.loadSettings(listener);
    }

    @Override
    public ErrorInfo updateFpLxInfo(String fpLxDm, TaxDeviceSettings.LoadListener listener) {
        return loader.loadFpLxInfo(fpLxDm, listener);
    }

    @Override
    public TaxDiskInfo getTaxDiskInfo() {
        return taxDiskInfo;
    }

    @Override
    public void setTaxDiskInfo(TaxDiskInfo taxDiskInfo) {
        if (taxDiskInfo == null) {
            return;
        }
        this.taxDiskInfo = taxDiskInfo;
    }

    @Override
    public void setTaxDiskParams(@NonNull TaxDiskParams params) {
        Logger.d("TEST", "set params: " + params);
        taxDeviceParams = params;
    }

    @Override
    public TaxDiskParams getTaxDeviceInfo() {
        return taxDeviceParams;
    }

    @Override
    public String requestByXml(@NonNull String xml) {
        return requestByXml(xml, AppEnvironment.getSocketReadTimeout());
    }

    @Override
    public String requestByXml(@NonNull String xml, int socketReadTimeout) {
        Logger.d("TaxDeviceHost", "req:\n" + xml);

        if (xml == null || xml.isEmpty())
            throw new IllegalArgumentException("xml is null or empty");

        // The result stays empty after a device error or an IOException, and the profiler still
        // gets onResponse with that empty text.
        String result = "";
        long requestId = profiler.onRequest(xml);
        try {
            Response<String> response = sendXml(port, xml, socketReadTimeout);
            if (response.error.isOK()) {
                result = response.value;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The error given to the profiler is parsed from the reply's own processCode and
        // errorMessage, not taken from the transport result.
        profiler.onResponse(requestId, result, parseErrorFromXml(result));
        return result;
    }

    private ErrorInfo parseErrorFromXml(String xml) {
        XmlParser.ParseResult result = xmlParser.parse(xml, new XmlReader.NoOpTagHandler());
        return new ErrorInfo(result.processCode, result.errorMessage);
    }

    @Override
    public Response request(@NonNull RequestParams params) {
        return request(params, AppEnvironment.getSocketReadTimeout());
    }

    @Override
    public Response request(@NonNull RequestParams params, int socketReadTimeout) {
        return doRequest(port, params, socketReadTimeout);
    }

    private Response doRequest(@NonNull DevicePort port, @NonNull RequestParams params, int socketReadTimeout) {
        // The lookup is keyed by params.getClass(); a class with no service throws instead of
        // returning an error Response.
        RequestService<RequestParams> requestService = ServiceRegistry.getService(params.getClass());
        if (requestService == null) {
            throw new IllegalArgumentException("No ServiceApi for " + params.getClass());
        }

        Response<String> xmlResponse = requestService.buildRequest(params, this);
        Logger.d("TaxDeviceHost", "req:\n" + xmlResponse.value);

        // A build failure returns before onRequest, so the profiler never sees this request.
        if (xmlResponse.error.hasError())
            return new Response<>(xmlResponse.error);

        long requestId = profiler.onRequest(xmlResponse.value);
        try {
            xmlResponse = sendXml(port, xmlResponse.value, socketReadTimeout);
            if (xmlResponse.error.hasError()) {
                profiler.onResponse(requestId, xmlResponse.value, xmlResponse.error);
                return new Response<>(xmlResponse.error);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException becomes an error Response with code 537005, which takes the else
            // branch below and is returned unchanged.
            xmlResponse = new Response<>(new ErrorInfo(537005, "网络通信异常或超时"));
        }

        Response response;
        if (xmlResponse.error.isOK()) {
            // On success the service turns the XML into the typed value. The XML is then wrapped
            // again with the parse error, so the profiler records whether parsing succeeded.
            response = requestService.parseResponse(xmlResponse.value, params, parseContext);
            xmlResponse = new Response<>(xmlResponse.value, response.error);
        } else {
            response = xmlResponse;
        }

        profiler.onResponse(requestId, xmlResponse.value, xmlResponse.error);
        return response;
    }

    private Response<String> sendXml(DevicePort port, @NonNull String xml, int readTimeoutMillis) throws IOException {
        if (port == null) {
            throw new IOException("port is null");
        }
        // The id of the port's host description is the HMAC key used for signing.
        String realXml = signXmlRequest(xml, port.getDeviceHost().id);

        ErrorInfo error = messageVerifier.verifyXml(realXml);
        if (error.hasError()) {
            Logger.e("TaxDeviceHost", error.text);
            String xmlText = messageVerifier.buildErrorMessage(realXml, error);
            // A rejected message is never sent. The verifier's error XML is returned with
            // ErrorInfo.OK, so doRequest hands it to parseResponse as if the device had replied.
            return new Response<>(xmlText, ErrorInfo.OK);
        } else {
            return port.request(realXml, readTimeoutMillis);
        }
    }

    @Override
    public void setMessageVerifier(XmlVerifier messageVerifier) {
        this.messageVerifier = messageVerifier;
    }

    @Override
    public void setProfiler(Profiler profiler) {
        this.profiler = profiler == null ? Profiler.EMPTY : profiler;
    }

    @Override
    public int cancelRequest() {
        return port.cancelRequest();
    }

    @Override
    public Response<Integer> requestByXmlToFile(@NonNull String xml, @NonNull String fileName) {
        if (xml == null || xml.isEmpty())
            return new Response<>(0, ErrorInfo.FAILED);

        String realXml = signXmlRequest(xml, port.getDeviceHost().id);

        try {
            return port.requestFile(realXml, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return new Response<>(ErrorInfo.FAILED);
        }
    }

    /**
     * Adds an upper-case SM3 HMAC of the whole XML, keyed by password, as a checksum element just
     * before the first </input>. For example, "<input><a/></input>" becomes
     * "<input><a/><checksum>H</checksum></input>", with H the digest. XML without </input>, or an
     * IllegalArgumentException from the digest, leaves the text unchanged.
     */
    public String signXmlRequest(@NonNull String xml, String password) {
        // 生成摘要
        try {
            String summary = Digests.sm3Hmac(password, xml);
            summary = summary.toUpperCase();

            // 签名
            final String END_TAG_INPUT = "</input>";
            int pos = xml.indexOf(END_TAG_INPUT);
            if (pos < 0)
                return xml;

            StringBuilder sbNew = new StringBuilder();
            sbNew.append(xml.substring(0, pos))
                    .append("<checksum>")
                    .append(summary)
                    .append("</checksum>")
                    .append(xml.substring(pos));
            return sbNew.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return xml;
    }

    @Override
    public Response<TaxDeviceIds> onConnected(DevicePort port) {
        // The query goes through this.port, which setDeviceHost assigns before registering the
        // listener, with empty strings for both SksbbhParams values.
        Response<TaxDeviceIds> response = request(new SksbbhParams("",""));
        if (response.error.isOK()) {
            cachedInfo = response.value;
        }

        // An OK reply with no value becomes error -1, but cachedInfo has already been set to null
        // by then, which turns off connect's shortcut.
        if (response.error.isOK() && response.value == null) {
            Logger.w("TaxDeviceHost", "onConnected: " + response.error.formatText() + ", " + response.value);
            response = new Response<>(new ErrorInfo(-1, "税控设备编号为空"));
        }

        return response;
    }

    @Override
    public void onDisconnected(DevicePort port) {
        // Replaces the disk info with a new empty object so the previous device's data is not
        // returned; since setTaxDiskInfo ignores null, getTaxDiskInfo never returns null.
        taxDiskInfo = new TaxDiskInfo();
    }
}
