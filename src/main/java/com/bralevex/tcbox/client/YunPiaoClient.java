/*
 * Posts Base64-encoded request bodies to a server and decodes its Base64 replies, sending only a
 * User-Agent header and no login or signature. As in request, a RequestService found by the
 * parameters' class encodes the body and later parses the decoded text, while ACTION_MAP chooses
 * the endpoint path for each parameter class. requestToFile instead streams the decoded reply body
 * into a file in 1024-byte chunks, and cancelRequest sets a volatile flag that stops that copy
 * loop from another thread. The cancel flag and the profiler are instance state shared by all
 * calls on one client.
 */
package com.bralevex.tcbox.client;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.service.ServiceRegistry;
import com.bralevex.tcbox.client.service.UserRegInfoRequest;
import com.bralevex.tcbox.client.service.request.SetDefaultGoodsRequest;
import com.bralevex.tcbox.client.service.request.SpbmListRequest;
import com.bralevex.tcbox.client.service.request.SpbmNameRequest;
import com.bralevex.tcbox.client.service.request.SpbmSzRequest;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.api.TaxDevice.Profiler;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import static com.bralevex.tcbox.base.result.ErrorInfo.FAILED;
import static com.bralevex.tcbox.base.result.ErrorInfo.OK;

public final class YunPiaoClient implements Requester {

    /**
     * No charset is given, but the body is Base64 text, so its characters are ASCII either way.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain");
    /**
     * Shared default error of postJson, postToFile and saveStream; it is what they return when
     * execute throws or the saved body is empty.
     */
    private static final ErrorInfo ERROR_TIMEOUT = new ErrorInfo(NetworkUtils.ERROR_READ_TIMEOUT, "接收数据超时");
    /**
     * Five parameter classes map to "openNozzle"; any class absent from the map is sent to
     * "dataTransmission" by buildUrl. The map is filled once in the static block and only read
     * afterwards.
     */
    private static final HashMap<Class, String> ACTION_MAP = new HashMap<>();
    static {
        ACTION_MAP.put(UserRegInfoRequest.DiskInfoArgs.class, "openNozzle");
        ACTION_MAP.put(SpbmListRequest.SpbmListParams.class, "openNozzle");
        ACTION_MAP.put(SpbmSzRequest.SpbmSzParams.class, "openNozzle");
        ACTION_MAP.put(SpbmNameRequest.SpbmNameParams.class, "openNozzle");
        ACTION_MAP.put(SetDefaultGoodsRequest.SetDefaultGoodsParams.class, "openNozzle");
    }

    private final String baseUrl;
    private final DeviceInfoProvider device;
    private final OkHttpClient httpClient;

    private XmlParser transport = new XmlReader();
    private final Context context;
    /**
     * Volatile so a cancelRequest from another thread is seen by the saveStream loop on its next
     * pass; only that loop reads it, so request is never stopped by it.
     */
    private volatile boolean cancelled = false;
    private String userAgent = "";
    private Profiler profiler = Profiler.EMPTY;


    public YunPiaoClient(String url, DeviceInfoProvider tc, @NonNull Context context) {
        super();
        this.baseUrl = url + '/';
        this.device = tc;
        this.context = context.getApplicationContext();
        this.userAgent = AppEnvironment.getHttpUserAgent();
        this.httpClient = buildClient(context);
    }

    private OkHttpClient buildClient(Context context) {
        // Base limits of 90 s connect, 180 s read and 90 s write; postJson replaces only the read
        // timeout per call, while postToFile uses these as they are.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionSpecs(Collections.singletonList(getConnectionSpec()))
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS);
        if (Logger.LEVEL != Integer.MAX_VALUE) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.addInterceptor(loggingInterceptor);
        }
        return builder.build();
    }

    /**
     * Uses OkHttp's MODERN_TLS spec unchanged, so it accepts more TLS versions and cipher suites
     * than AccountClient's TLS 1.2-only spec.
     */
    public static ConnectionSpec getConnectionSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .build();
    }

    @Override
    public Response request(@NonNull RequestParams requestParams) {
        return request(requestParams, AppEnvironment.getSocketReadTimeout());
    }

    @Override
    public Response request(@NonNull RequestParams requestParams, int timeOutMills) {
        // Null parameters and a class with no registered service are thrown as
        // IllegalArgumentException; this ServiceRegistry is from a different package than the one
        // AccountClient uses.
        if (requestParams == null || !(requestParams instanceof RequestParams))
            throw new IllegalArgumentException("parameter request is bad");

        RequestService requestService = ServiceRegistry.getService(requestParams.getClass());
        if (requestService == null) {
            throw new IllegalArgumentException("No ServiceApi for " + requestParams.getClass());
        }

        Response<String> coder = requestService.buildRequest(requestParams, device);
        if (coder.error.hasError())
            return new Response<>(coder.error);

        // No extra headers are built here; the tag pairs this request with its single onResponse
        // call.
        long profilerTag = profiler.onRequest(coder.value);

        String data = "";
        try {
            Response<String>  jsonStrResp =
                    postJson(buildUrl(requestParams), coder.value, timeOutMills);
            if (jsonStrResp.error.hasError()) {
                // HTTP or timeout errors are reported with empty text and returned before parsing;
                // a successful reply goes to parseResponse even when its decoded text is empty.
                profiler.onResponse(profilerTag, "", jsonStrResp.error);
                return new Response(jsonStrResp.error);
            }
            data = jsonStrResp.value;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Response apiResp = requestService.parseResponse(data, requestParams, transport);
        profiler.onResponse(profilerTag, data, apiResp.error);
        return apiResp;
    }

    @Override
    public int cancelRequest() {
        // Only the copy loop in saveStream observes this flag.
        cancelled = true;
        return 0;
    }

    @Override
    public void  setProfiler(Profiler profiler){
        this.profiler = profiler == null ? Profiler.EMPTY : profiler;
    }

    @Override
    public Response<Integer>
    requestToFile(@NonNull RequestParams requestParams, @NonNull String filePath) {
        if (requestParams == null || !(requestParams instanceof RequestParams))
            throw new IllegalArgumentException("parameter request is bad");

        RequestService requestService = ServiceRegistry.getService(requestParams.getClass());
        if (requestService == null) {
            throw new IllegalArgumentException("No ServiceApi for " + requestParams.getClass());
        }

        Response<String> coder = requestService.buildRequest(requestParams, device);
        if (coder.error.hasError())
            return new Response<>(coder.error);
        // Clearing the flag before each download means a cancel issued while no download was
        // running does not stop this one.
        cancelled = false;
        try {
            int readTimeOut = AppEnvironment.getSocketReadTimeout();
            return postToFile(buildUrl(requestParams),
                    coder.value, filePath, readTimeOut);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned with 0 bytes and FAILED when postToFile throws an IOException.
        return new Response<>(0, FAILED);
    }


    /*
         Private and inner
         ****************************************************************
     */

    private String buildUrl(RequestParams requestBean) {
        // An empty mapped action counts as absent; with base "host", SpbmListParams goes to
        // "host/openNozzle" and an unmapped class to "host/dataTransmission".
        String ac = ACTION_MAP.get(requestBean.getClass());
        if (ac == null || ac.isEmpty()) {
            ac = "dataTransmission";
        }
        return baseUrl + ac;
    }

    private Response<String> postJson(String url,
                                       @NonNull String jsonStrReq, int timeout) throws IOException {
        Logger.d("YunPiaoHost", "req:\n" + jsonStrReq);

        // The body is the request string's default-charset bytes (UTF-8 on Android) encoded with
        // Base64.DEFAULT, which inserts a line break every 76 characters.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", userAgent)
                .post(RequestBody.create(MEDIA_TYPE, Base64.encodeToString(jsonStrReq.getBytes(), Base64.DEFAULT)))
                .build();

        // Stays the timeout error if execute throws, so any IO failure is reported as a read
        // timeout.
        ErrorInfo error = ERROR_TIMEOUT;

        String responseData = "";
        try {
            // A derived client applies this call's read timeout; there is no lock here, so calls
            // on one instance may run at the same time.
            okhttp3.Response response = httpClient.newBuilder()
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request).execute();
            if (response.isSuccessful()) {
                responseData = response.body().string();
                error = OK;
            } else {
                error = new ErrorInfo(response.code(), response.message());
                Logger.e("YunPiaoHost", "response: " + response.code() + ", " + response.message());
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only non-empty text is decoded, e.g. a reply of "e30=" becomes "{}"; the error path and
        // a 2xx reply with an empty body both leave it empty.
        if (!responseData.isEmpty())
            responseData = new String(Base64.decode(responseData, Base64.DEFAULT));
        Logger.d("YunPiaoHost", "response: " + responseData.length() + "\n" + responseData);
        return new Response<>(responseData, error);
    }

    private Response<Integer>
    postToFile(String apiUrl, @NonNull String jsonStrReq, String filePath, int timeout) throws IOException {
        Logger.d("YunPiaoHost", "req:\n" + jsonStrReq);

        Request request = new Request.Builder()
                .url(apiUrl)
                .addHeader("User-Agent", userAgent)
                .post(RequestBody.create(MEDIA_TYPE, Base64.encodeToString(jsonStrReq.getBytes(), Base64.DEFAULT)))
                .build();

        ErrorInfo error = ERROR_TIMEOUT;
        try {
            // The base client is used here, so the read waits up to the 180 s set in buildClient.
            okhttp3.Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // On success the response is closed in the finally after saveStream and the method
                // returns from here; the close below runs only on the non-2xx path.
                try {
                    return saveStream(response.body().byteStream(), filePath);
                } finally {
                    response.close();
                }
            } else {
                error = new ErrorInfo(response.code(), response.message());
                Logger.e("YunPiaoHost", "response: " + response.code() + ", " + response.message());
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Response<>(0, error);
    }

    private Response<Integer> saveStream(InputStream stream, String destFile)
            throws IOException {
        ErrorInfo error = ERROR_TIMEOUT;
        if (stream == null)
            return new Response<>(0, error);

        // The body is decoded while it streams, so the file receives the decoded bytes, not the
        // Base64 text.
        Base64InputStream inputStream = new Base64InputStream(stream, Base64.DEFAULT);
        FileOutputStream fileOutputStream = null;

        final byte[] bytes = new byte[1024];
        Arrays.fill(bytes, (byte) 0);
        int length = 0;
        int times = 0;
        try {
            fileOutputStream = new FileOutputStream(new File(destFile));
            // The flag is checked before each read, so after a cancel at most one more chunk is
            // written; otherwise the loop ends when read returns -1.
            while (!cancelled) {
                int len = inputStream.read(bytes, 0, bytes.length);
                if (len < 0)
                    break;
                times = 1;
                length += len;
                fileOutputStream.write(bytes, 0, len);
            }
            // Both streams are closed in the finally even when reading or writing throws; the
            // exception then goes on to postToFile.
            fileOutputStream.flush();
        } finally {
            inputStream.close();
            if (fileOutputStream != null)
                fileOutputStream.close();
        }
        // Cancellation takes precedence and resets the flag for the next download; otherwise any
        // decoded bytes mean OK and an empty body keeps ERROR_TIMEOUT. A 2500-byte decoded body,
        // read for example as 1024 + 1024 + 452, gives length 2500 and OK.
        if (cancelled) {
            error = new ErrorInfo(-21, "用户取消操作");
            cancelled = false;
        } else if (times > 1) {
            error = ERROR_TIMEOUT;
        } else if (length > 0) {
            error = OK;
        }
        Log.d("YunPiaoHost", "Received: t: " + times + ", len: " + length + " file:\n" + destFile);
        // After a cancel the length is the count written before stopping, and the partly written
        // file is left on disk.
        return new Response<>(length, error);
    }
}
