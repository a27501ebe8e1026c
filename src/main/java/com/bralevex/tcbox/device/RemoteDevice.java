/*
 * Sends a device request to a remote HTTPS server. PipelineRequest turns the caller's data and
 * channel into a payload, buildEnvelope wraps it with the device's identifiers, and the envelope
 * is posted Base64-encoded. The Base64 reply is decoded and handed back to the same
 * PipelineRequest and params for parsing with the shared XmlReader. A build error, an I/O failure,
 * an empty reply or an undecodable reply returns an error response instead.
 */
package com.bralevex.tcbox.device;

import android.util.Base64;

import com.bralevex.tcbox.base.device.model.DeviceCall;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.service.PipelineRequest;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 远程对接服务器的设备
 *
 */
public class RemoteDevice implements DeviceCall {

    private static final String logTag = "b";

    private static final ErrorInfo timeoutError = new ErrorInfo(537005, "接收数据超时");
    private static final ErrorInfo parseError = new ErrorInfo(1349671020, "解析数据出错");
    private static final MediaType mediaType = MediaType.parse("text/plain");

    private DeviceInfo deviceInfo;
    private String url;
    private int channel;

    private XmlReader parser = new XmlReader();

    public RemoteDevice(DeviceInfo deviceInfo, int channel) {
        this.deviceInfo = deviceInfo;
        this.url = "https://" + deviceInfo.host + "/" + deviceInfo.path;
        this.channel = channel;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public Response<String> request(String sendData) {
        PipelineRequest piper = new PipelineRequest();

        PipelineRequest.Params params = new PipelineRequest.Params(sendData, channel);
        Response<String> response = piper.buildRequest(params, null);

        if (response.error.hasError()) {
            return response;
        }

        String content = buildEnvelope(response.value);
        // A new client with 60-second connect, read and write limits is built on every call; the
        // adjustable NetworkConfig timeouts are not used here.
        int connTimeout = 60;
        int readTimeout = 60;
        int writeTimeout = 60;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(mediaType, encodeBase64(content)))
                .build();

        // Starts as the timeout error so that both an IOException and an empty body are reported
        // as a timeout; only a successful decode sets OK.
        ErrorInfo error = timeoutError;
        String resultXml = "";

        try {
            String respContent = client.newCall(request).execute().body().string();

            // 空响应按超时处理
            if (respContent != null && respContent.isEmpty() == false) {
                try {
                    resultXml = decodeBase64(respContent);
                    error = ErrorInfo.OK;
                } catch (IllegalArgumentException e) {
                    // Base64.decode throws IllegalArgumentException on malformed input, which is
                    // reported as a parse error.
                    error = parseError;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.d(logTag, "error: " + error.formatText() + "\nresponse:\n" + resultXml);

        if (error.hasError()) {
            return new Response<>(error);
        }

        // Parsing receives the same piper and params that built the request.
        return piper.parseResponse(resultXml, params, parser);
    }

    private String buildEnvelope(String dataXml) {
        // The jsbh value joins the two device identifiers with "~~", e.g. "A" and "B" give "A~~B".
        XmlBuilder builder = new XmlBuilder();
        // <jsbh>纳税人识别号~~开票点代码</jsbh>
        builder.appendTag("jsbh", String.format("%s~~%s", deviceInfo.nsrsbh, deviceInfo.kpddm));
        // <returndata>穿透报文xml</returndata>
        builder.appendTag("returndata", dataXml);

        builder.complete("id=\"YWXX\"");

        return builder.toString();
    }

    private String encodeBase64(String data) {
        // Uses the platform default charset and Base64.DEFAULT, which breaks long output into
        // lines; decodeBase64 reverses it with the same settings.
        return new String(Base64.encode(data.getBytes(), Base64.DEFAULT));
    }

    private String decodeBase64(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT));
    }

    @Override
    public int cancelRequest() {
        return 0;
    }
}
