package com.bralevex.tcbox.taxdevice.port;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.taxdevice.api.DevicePort;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.base.network.NetworkUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpTaxDevicePort implements DevicePort {
    private static final MediaType CONTENT_TYPE = MediaType.parse("text/plain");
    private static final ErrorInfo TIMEOUT_ERROR = new ErrorInfo(NetworkUtils.ERROR_READ_TIMEOUT, "接收数据超时");
    private static final ErrorInfo PARSE_ERROR = new ErrorInfo(1349671020, "解析数据出错");


    private DeviceInfo deviceHost = new DeviceInfo();
    private int port = TcboxConstants.BRALEVEX_TCBOX_PORT;

    private Object lock = new Object();
    private boolean cancelled = false;
    private boolean connected = false;
    private boolean connecting = false;
    private ConnectListener listener = ConnectListener.EMPTY;


    private final String url;
    private final OkHttpClient client;
    private String userAgent = "";

    public HttpTaxDevicePort(DeviceInfo deviceInfo) {
        this.deviceHost = deviceInfo;
        this.url = "https://" + deviceInfo.host + "/" + deviceInfo.path;
        this.userAgent = AppEnvironment.getHttpUserAgent();
        client = buildClient(url);
    }

    private OkHttpClient buildClient(String url) {
        OkHttpClient.Builder builder;

        if (url.startsWith("https")) {
            builder = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .connectionSpecs(Collections.singletonList(HttpTaxDevicePort.getConnectionSpec()))
                    ;

        } else {
            builder = new OkHttpClient.Builder();
        }
        // Header-level HTTP logging is added unless Logger.LEVEL is Integer.MAX_VALUE.
        if (Logger.LEVEL != Integer.MAX_VALUE) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.addInterceptor(logging);
        }

        // These calls run after either branch and replace its connect and read timeouts, so the
        // client ends up with a 2-minute connect and 6-minute read timeout, while the 90-second
        // write timeout from the https branch stays.
        builder
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(6, TimeUnit.MINUTES)
        ;

        return builder.build();
    }

    /**
     * MODERN_TLS is the only spec handed to the client, so it refuses cleartext connections.
     */
    public static ConnectionSpec getConnectionSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .build();
    }

    @Override
    public DeviceInfo getDeviceHost() {
        return this.deviceHost.copy();
    }

    @Override
    public Response<TaxDeviceIds> connect() {
        Response<TaxDeviceIds> retVal;
        connected = false;
        connecting = true;
        retVal = listener.onConnected(this);
        ErrorInfo error = retVal.error;
        // Errors that isRetryableError rejects are logged and turned into success, with an empty
        // TaxDeviceIds when the listener gave no value. For example, code 99 is passed back and
        // leaves connected false, while an unlisted code such as 500 yields an OK response and
        // connected true.
        if (error.hasError() && !isRetryableError(error.code)) {
            Logger.w("YunPiaoServicePort", "error: " + error.formatText() + ", " + retVal.value);
            error = ErrorInfo.OK;
            if (retVal.value == null) {
                retVal = new Response<>(new TaxDeviceIds());
            }
        }

        connected = error.isOK();
        connecting = false;

        return new Response<>(retVal.value, error);
    }

    /**
     * Connect errors, read timeouts and the codes -1, 100007, 300002, 99 and 98 are the only
     * errors connect() passes back to its caller.
     */
    private boolean isRetryableError(int errorCode) {
        return NetworkUtils.isConnectError(errorCode)
                || errorCode == NetworkUtils.ERROR_READ_TIMEOUT
                || errorCode == -1
                || errorCode == 100007
                || errorCode == 300002
                || errorCode == 99
                || errorCode == 98
        ;
    }

    @Override
    public void disconnect() {
        connected = false;
        connecting = false;
        listener.onDisconnected(this);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public Response<String> request(String req, int timeoutSec) {
        try {
            return sendRequest(url, req, timeoutSec);
        } catch (IOException e) {
            // rethrown unchanged although this method declares no checked exception
            throw HttpTaxDevicePort.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public Response<Integer> requestFile(@NonNull String reqFile, @NonNull String saveFile) {
        return requestFileUnsupported(reqFile, saveFile);
    }

    @Override
    public int cancelRequest() {
        // Cancels every queued and running call on the shared client; a cancelled execute() fails
        // with an IOException, which request() rethrows unchanged.
        cancelled = true;
        cancelAllCalls();
        return 0;
    }

    private void cancelAllCalls() {
        for (Call c : client.dispatcher().queuedCalls()) {
            c.cancel();
        }
        for (Call c : client.dispatcher().runningCalls()) {
            c.cancel();
        }
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        this.listener = listener;
    }

    private String buildXmlRequest(String returnData) {
        XmlBuilder xmlBuilder = new XmlBuilder();
        // jsbh joins nsrsbh and kpddm with "~~", e.g. "A~~B" for values A and B.
        xmlBuilder.appendTag("jsbh",
                String.format("%s~~%s", deviceHost.nsrsbh, deviceHost.kpddm));
        xmlBuilder.appendTag("returndata", returnData);
        xmlBuilder.complete("id=\"YWXX\"");

        return xmlBuilder.toString();
    }

    private Response<String> sendRequest(String url, @NonNull String req, int timeoutSec) throws IOException {
        // The instance lock makes building, sending and decoding one request finish before the
        // next begins.
        synchronized (this) {
            req = buildXmlRequest(req);

            Logger.d("YunPiaoServicePort", "req:\n" + req);

            // Base64.DEFAULT inserts line breaks into the encoded body, and req.getBytes() uses
            // the platform default charset.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", userAgent)
                    .post(RequestBody.create(CONTENT_TYPE, Base64.encodeToString(req.getBytes(), Base64.DEFAULT)))
                    .build();
            String data = "";
            ErrorInfo error = TIMEOUT_ERROR;

            Call call = client.newCall(request);

            okhttp3.Response response = call.execute();
            // A non-2xx status gives an error made from the HTTP code and message and leaves data
            // empty, so no decoding follows.
            if (response.isSuccessful()) {
                data = response.body().string();
                error = ErrorInfo.OK;
            } else {
                error = new ErrorInfo(response.code(), response.message());
                Logger.e("YunPiaoServicePort", "response: " + response.code() + ", " + response.message());
            }
            response.close();

            // Only non-empty bodies are decoded; an invalid Base64 body turns even a 2xx reply
            // into empty text with PARSE_ERROR.
            if (data != null && !data.isEmpty()) {
                try {
                    data = new String(Base64.decode(data, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {
                    data = "";
                    error = PARSE_ERROR;
                    e.printStackTrace();
                }
            }

            Logger.d("YunPiaoServicePort", "response:\n" + data);

            return new Response<>(data, error);
        }
    }

    /**
     * Returns 0 with ErrorInfo.FAILED for every input, empty or not.
     */
    private Response<Integer> requestFileUnsupported(@NonNull String reqFile, @NonNull String saveFile) {
        if (reqFile == null || reqFile.isEmpty()) {
            return new Response<>(0, ErrorInfo.FAILED);
        }

        return new Response<>(0, ErrorInfo.FAILED);
    }

    /**
     * The unchecked generic cast lets a checked exception escape without a throws clause; the
     * RuntimeException return type only lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
