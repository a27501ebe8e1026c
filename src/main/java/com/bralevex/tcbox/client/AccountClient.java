/*
 * Sends signed requests for account operations to one server endpoint and keeps the logged-in user
 * in memory. Each call looks up a RequestService by the parameter object's class, lets it encode
 * the body and optional extra headers, posts the body with timestamp and MD5 authorization headers
 * through one shared OkHttp client, and hands the reply text back to the same service to parse.
 * login signs its request with the hash of the given password. The one-argument and timeout
 * overloads of request only proceed once setUserInfo has stored a user whose hasLogined is true. A
 * Profiler, empty by default, is told of each encoded request and of its outcome.
 */
package com.bralevex.tcbox.client;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.client.model.WebViewCookieJar;
import com.bralevex.tcbox.client.service.registry.ServiceRegistry;
import com.bralevex.tcbox.client.service.registry.LoginRequest;
import com.bralevex.tcbox.client.service.registry.LogoutRequest;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.api.TaxDevice.Profiler;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import static com.bralevex.tcbox.base.result.ErrorInfo.FAILED;
import static com.bralevex.tcbox.base.result.ErrorInfo.OK;

public final class AccountClient implements AccountApi {

    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    private final String baseUrl;
    private final DeviceInfoProvider device;
    private final OkHttpClient httpClient;

    private XmlParser transport = new XmlReader();
    /**
     * Current user for the one- and two-argument request overloads; null until setUserInfo stores
     * one, and set back to null by a successful logout of the same account.
     */
    private UserInfo userInfo = null;
    private final Context context;
    /**
     * Installed as the client's cookie jar in buildClient; field initializers run before the
     * constructor body, so it is already set when buildClient reads it.
     */
    private WebViewCookieJar cookieStore = new WebViewCookieJar();
    private String userAgent = "";
    private Profiler profiler = Profiler.EMPTY;


    public AccountClient(String baseUrl, DeviceInfoProvider device, @NonNull Context context) {
        super();
        // The slash is appended once here so buildUrl can concatenate a path directly.
        this.baseUrl = baseUrl + '/';
        this.device = device;
        this.context = context.getApplicationContext();
        this.userAgent = AppEnvironment.getHttpUserAgent();
        this.httpClient = buildClient(context);
    }

    private OkHttpClient buildClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionSpecs(Collections.singletonList(getConnectionSpec()))
                .cookieJar(cookieStore);
        // HEADERS level logs request and response headers, including the authorization and
        // timestamp values, but not bodies; it is installed for any Logger.LEVEL except
        // Integer.MAX_VALUE.
        if (Logger.LEVEL != Integer.MAX_VALUE) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.addInterceptor(loggingInterceptor);
        }
        return builder.build();
    }

    /**
     * Limits connections to TLS 1.2 with three AES-128-GCM suites; a server offering none of them
     * fails the handshake instead of falling back.
     */
    public static ConnectionSpec getConnectionSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();
    }

    @Override
    public Response  request(@NonNull RequestParams requestParams) {
        return request(requestParams, AppEnvironment.getSocketReadTimeout());
    }

    @Override
    public Response  request(@NonNull RequestParams requestParams, int timeOutMills) {
        // Without a stored user whose hasLogined is true, no network call is made and error -20 is
        // returned.
        return userInfo != null && userInfo.hasLogined()
                ? request(requestParams, userInfo, timeOutMills)
                : new Response<>(new ErrorInfo(-20, "用户没有登录"));
    }

    public Response request(@NonNull RequestParams requestParams,
                            UserInfo user,
                            int timeOutMills) {
        // The annotation is not enforced, so null is checked here; null parameters and a class
        // with no registered service are thrown as IllegalArgumentException, not returned as
        // errors.
        if (requestParams == null || !(requestParams instanceof RequestParams))
            throw new IllegalArgumentException("parameter request is bad");

        RequestService requestService = ServiceRegistry.getService(requestParams.getClass());
        if (requestService == null) {
            throw new IllegalArgumentException("No ServiceApi for " + requestParams.getClass());
        }

        // An encoding error from the service ends the call before any network traffic or profiler
        // callback.
        Response<String> coder = requestService.buildRequest(requestParams, device);
        if (coder.error.hasError())
            return new Response<>(coder.error);

        Map<String, String> extHeaders = null;
        // Extra headers are optional: a null result means none, while an error result aborts the
        // call. Auth headers are merged in later and override same-named keys.
        Response<Map<String, String>> headerTag = requestService.buildHeaders(requestParams, device);
        if (headerTag != null) {
            if (headerTag.error.hasError())
                return new Response<>(headerTag.error);
            extHeaders = headerTag.value;
        }

        // The tag pairs this request with its onResponse call; each return below is preceded by
        // exactly one onResponse.
        long profilerTag = profiler.onRequest(coder.value);
        String response = "";
        try {
            Response<String> responseMsg = postRequest(buildUrl(requestParams),
                    coder.value, user, extHeaders, timeOutMills);
            // A timeout or HTTP error is reported with the still-empty response text and returned
            // without parsing.
            if (responseMsg.error.hasError()) {
                profiler.onResponse(profilerTag, response, responseMsg.error);
                return new Response<>(responseMsg.error);
            }
            response = responseMsg.value;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Response responseApi = requestService.parseResponse(response, requestParams, transport);
        profiler.onResponse(profilerTag, response, responseApi.error);
        return responseApi;
    }

    @Override
    public void setProfiler(Profiler profiler) {
        this.profiler = profiler == null ? Profiler.EMPTY : profiler;
    }

    @Override
    public <Q extends RequestParams> Response<Integer> requestToFile(@NonNull Q requestParams,
                                                                     @NonNull String filePath) {
        return new Response<>(0, FAILED);

    }

    @Override
    public Response<UserInfo> login(String username, String password, String verifyCode) {
        // A fresh user holding only the account and password hash lets the login call be signed
        // before any user is stored.
        UserInfo user = new UserInfo();
        user.account = username;
        user.md5Pwd = md5(password);

        Response<UserInfo> loginResult
                = request(new LoginRequest.LoginParams(username, verifyCode),
                    user, AppEnvironment.getSocketReadTimeout());
        if (loginResult.error.isOK()) {
            // Copying the hash onto the returned user means that, once it is passed to
            // setUserInfo, later requests are signed with the same password hash.
            loginResult.value.md5Pwd = user.md5Pwd;
        }
        return loginResult;
    }

    @Override
    public ErrorInfo logout(UserInfo user) {
        // Logout goes through the stored-user overload, so it needs a logged-in stored user even
        // when a different user is passed; only the token comes from the argument.
        ErrorInfo error = request(new LogoutRequest.LogoutParams(user.token)).error;
        // The stored user is cleared only on success and when the given user has the same account,
        // so logging out another account leaves the current one in place.
        if (error.isOK() && user.hasSameAccount(this.userInfo)) {
            setUserInfo(null);
        }
        return error;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo == null ? null : userInfo.copy();
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo == null ? null : userInfo.copy();
    }

    /*
              Custom method
              ****************************************************************
     */

    @Override
    public Response request(@NonNull RequestParams requestParams, UserInfo user) {
        return request(requestParams, user, AppEnvironment.getSocketReadTimeout());
    }

    @Override
    public int cancelRequest(){return 0;}
    /*
         Private and inner
         ****************************************************************
     */

    private String buildUrl(RequestParams requestBean) {
        // The parameters are not consulted: a base of "host" sends every request to
        // "host/transferinfo".
        return baseUrl + "transferinfo";
    }

    private Response<String> postRequest(String requestUrl,
                                       @NonNull String jsonStrReq,
                                       UserInfo userInfo,
                                       Map<String, String> extHeaders,
                                       int timeOutMills) throws IOException {
        Logger.d("AccountHost", "req:\n" + jsonStrReq);

        // When the service supplied headers, the auth entries are written into that same map.
        Map<String, String> headers = extHeaders == null ? new HashMap<String, String>() : extHeaders;
        headers.putAll(buildAuthHeaders(jsonStrReq, userInfo));

        Request request = new Request.Builder()
                .url(requestUrl)
                .headers(Headers.of(headers))
                .post(RequestBody.create(MEDIA_TYPE, jsonStrReq))
                .build();

        // Stays this read-timeout error if execute throws, so any IO failure reaches the caller as
        // a timeout.
        ErrorInfo error = new ErrorInfo(NetworkUtils.ERROR_READ_TIMEOUT, "通信超时");

        String responseData = "";
        // Locking on the shared client lets only one call at a time run through this instance,
        // including the wait for the reply.
        synchronized (httpClient) {
            try {
                // newBuilder yields a client with this call's read timeout that shares the
                // original's connection pool and cookie jar, leaving the shared client unchanged.
                okhttp3.Response response = httpClient.newBuilder()
                        .readTimeout(timeOutMills, TimeUnit.MILLISECONDS)
                        .build().newCall(request).execute();
                if (response.isSuccessful()) {
                    responseData = response.body().string();
                    error = OK;
                } else {
                    error = new ErrorInfo(response.code(), response.message());
                    Logger.e("AccountHost", "response: " + response.code() + ", " + response.message());
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.d("AccountHost", "response:\n" + responseData);
        return new Response<>(responseData, error);
    }

    private Map<String, String> buildAuthHeaders(String json, UserInfo info) {
        Map<String, String> authMap = new HashMap<>();
        // The same millisecond string goes into the timestamp header and into the hash input.
        String time = String.valueOf(System.currentTimeMillis());
        authMap.put("User-Agent", userAgent);
        authMap.put("timestamp", time);
        StringBuilder temp = new StringBuilder();
        // Without a user only User-Agent and timestamp are sent. With one, the hash input is body
        // + password hash (skipped when empty) + time: body "{}", hash "ab", time "17" give
        // md5("{}ab17").
        if (info != null) {
            temp.append(json);
            if (!info.md5Pwd.isEmpty())
                temp.append(info.md5Pwd);
            String plainText = temp.append(time).toString();
            authMap.put("authorization", md5(plainText));
        }
        return authMap;
    }

    public static String md5(String password) {
        return com.bralevex.tcbox.data.Digests.md5StringHex(password, null);
    }
}
