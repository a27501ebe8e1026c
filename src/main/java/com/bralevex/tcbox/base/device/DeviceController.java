/*
 * Sends numbered commands to one device over two channels, a service port and a monitor port, and
 * turns the JSON replies into typed results. setHost keeps a copy of the target and builds both
 * DeviceCall channels through portCreator. Every call then goes through request, which sends the
 * command number, function number and parameters as "d", "f" and "p" and reads the reply's "c" and
 * "m" into an ErrorInfo. Typed methods such as queryNetwork or queryOtaStatus take their fields
 * from the reply's "r" object. getInstance returns a shared instance, created on the first call.
 */
package com.bralevex.tcbox.base.device;

import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.DeviceCall;
import com.bralevex.tcbox.base.device.model.DeviceCallFactory;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.DeviceListener;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.device.model.OtaStatus;
import com.bralevex.tcbox.base.device.model.VersionInfo2;
import com.bralevex.tcbox.base.device.net.DeviceRequestFactory;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.TcboxConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备(host:port)控制器
 */
public class DeviceController implements Device {

    private DeviceInfo host;
    private DeviceCall port;// 通信渠道
    private DeviceCall monitorPort; // 监控服务端口
    private DeviceListener state = DeviceListener.EMPTY; // 状态监听器
    private final ErrorInfo timeoutError = new ErrorInfo(-1, "通信超时，请检查网络");
    private final ErrorInfo paramError = new ErrorInfo(-20, "请求参数有误");
    private static DeviceController instance;
    /**
     * Field initializers run before the constructor body, so this factory already exists when the
     * constructor calls setHost.
     */
    private DeviceCallFactory portCreator = new DeviceRequestFactory();

    public DeviceController() {
        setHost(new DeviceInfo());
    }

    public void setPortCreator(DeviceCallFactory portCreator) {
        // Only channels built by a later setHost use the new factory; the current port and
        // monitorPort stay as they are.
        this.portCreator = portCreator == null ? new DeviceRequestFactory() : portCreator;
    }

    @Override
    public void setHost(DeviceInfo host) {
        this.host = host.copy();
        // Both channels are built from the argument, not from the stored copy.
        this.port = portCreator.create(host, TcboxConstants.PRINTER_SRV_PORT);
        this.monitorPort = portCreator.create(host, TcboxConstants.PRINTER_MONITOR_PORT);
    }

    @Override
    public DeviceInfo getHost() {
        return host;
    }

    @Override
    public Response<NetworkConfig> queryNetwork() {
        try {
            Response<JSONObject> response = request(1, 1, null);
            if (response.error.hasError()) return new Response<>(response.error);

            JSONObject r = response.value.getJSONObject("r");
            return new Response<>(NetworkConfig.fromJson(r));
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response<>(new ErrorInfo(-1, e.getLocalizedMessage()));
        }
    }

    @Override
    public int setNetwork(NetworkConfig networkConfig) {
        try {
            Response<JSONObject> response;
            // Type 2 sends only the IP settings, wrapped as {"ip": ...}, with function 3. Every
            // other type sends the whole config with function 2.
            if (networkConfig.getType() == 2) {
                JSONObject ipObj = new JSONObject();
                ipObj.put("ip", NetworkConfig.ipConfigToJson(networkConfig.getIp()));
                response = request(1, 3, ipObj);
            } else {
                response = request(1, 2, networkConfig.toJson());
            }
            // After a transport failure, request returns an empty JSONObject, so getInt throws and
            // the method returns -1. Otherwise the device's own "c" code is returned.
            return response.value.getInt("c");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public Response<VersionInfo2> querySystemVersion() {
        try {

            Response<JSONObject> response = request(2, 1, new JSONObject());
            JSONObject jsonObject = response.value;
            ErrorInfo error = response.error;

            // No error check comes first. When the call failed, the value is an empty JSONObject,
            // getJSONObject throws, and the timeout error is returned.
            JSONObject r = jsonObject.getJSONObject("r");
            VersionInfo2 versionInfo = new VersionInfo2(
                    r.getString("cv"), r.getString("nv"), r.getString("nd")
            );
            // "lv" is optional; without it, level keeps the value VersionInfo2 gives it.
            if (r.has("lv")) versionInfo.level = r.getInt("lv");
            return new Response<>(versionInfo, error);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response<>(timeoutError);
        }
    }

    @Override
    public Response<VersionInfo2> checkNewVersion() {
        Response<JSONObject> response = request(2, 2, new JSONObject());
        // Only the reply's error is used; the version strings are always empty.
        return new Response<>(new VersionInfo2("", "", ""), response.error);
    }

    @Override
    public Response<OtaStatus> doDownloadPackage() {
        try {
            JSONObject params = new JSONObject();
            // Download and update use the same command and function; "a" is 0 here and 1 in
            // doOtaUpdate.
            params.put("a", 0);
            Response<JSONObject> response = request(2, 3, params);

            JSONObject jsonObject = response.value;
            ErrorInfo error = response.error;

            JSONObject r = jsonObject.getJSONObject("r");
            OtaStatus otaStatus = new OtaStatus(0, 0);
            otaStatus.action = r.getInt("a");
            otaStatus.progress = r.getInt("d");
            otaStatus.error = r.getInt("e");
            return new Response<>(otaStatus, error);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response<>(timeoutError);
        }
    }

    @Override
    public Response<OtaStatus> doOtaUpdate() {
        try {
            JSONObject params = new JSONObject();
            params.put("a", 1);
            Response<JSONObject> response = request(2, 3, params);

            JSONObject jsonObject = response.value;
            ErrorInfo error = response.error;

            JSONObject r = jsonObject.getJSONObject("r");
            OtaStatus otaStatus = new OtaStatus(0, 0);
            otaStatus.action = r.getInt("a");
            otaStatus.progress = r.getInt("d");
            otaStatus.error = r.getInt("e");
            return new Response<>(otaStatus, error);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response<>(timeoutError);
        }
    }

    @Override
    public Response<OtaStatus> queryOtaStatus() {
        try {
            Response<JSONObject> response = request(2, 4, new JSONObject());

            JSONObject jsonObject = response.value;
            ErrorInfo error = response.error;

            JSONObject r = jsonObject.getJSONObject("r");
            OtaStatus otaStatus = new OtaStatus(0, 0);
            // A reply without "a" returns the status as constructed, with no error raised.
            if (r.has("a")) {
                otaStatus.action = r.getInt("a");
                otaStatus.progress = r.getInt("d");
                otaStatus.error = r.getInt("e");
            }
            return new Response<>(otaStatus, error);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response<>(timeoutError);
        }
    }

    @Override
    public Response<JSONObject> request(int cmd, int func, JSONObject params) {
        return request(port, cmd, func, params);
    }

    public Response<JSONObject> requestMonitor(int cmd, int func, JSONObject params) {
        return request(monitorPort, cmd, func, params);
    }

    /**
     * Returns the reply JSON together with an ErrorInfo built from its "c" and "m". On a transport
     * error the JSON is an empty object, so readers such as getJSONObject("r") throw rather than
     * seeing null. If the reply is not valid JSON, the outgoing envelope comes back with code -1.
     * If only "c" or "m" is missing, the parsed reply comes back with code -1.
     */
    public Response<JSONObject> request(DeviceCall call, int cmd, int func, JSONObject params) {

        JSONObject request = new JSONObject();

        try {
            // A null params is sent as an empty object, so "p" is always present.
            if (params == null) params = new JSONObject();
            request.put("d", cmd);
            request.put("f", func);
            request.put("p", params);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response<>(paramError);
        }

        Response<String> response = call.request(request.toString());
        if (response.error.hasError()) {
            return new Response<>(new JSONObject(), response.error);
        }

        ErrorInfo error = timeoutError;
        try {
            request = new JSONObject(response.value);
            error = new ErrorInfo(request.getInt("c"), request.getString("m"));
            return new Response<>(request, error);
        } catch (JSONException e) {
            e.printStackTrace();
            error = new ErrorInfo(-1, "响应数据解析出错");
        }


        return new Response<>(request, error);
    }

    @Override
    public int cancelRequest() {
        // Only the service port is cancelled; a request on the monitor port goes on.
        return port.cancelRequest();
    }

    /**
     * Runs function func of command 4 and returns the device's "c"/"m" pair. It returns
     * ErrorInfo.FAILED when there is no reply value or either field is missing.
     */
    public ErrorInfo diagFunction(int func) {
        JSONObject response = request(4, func, null).value;
        if (response == null) return ErrorInfo.FAILED;

        try {
            return new ErrorInfo(response.getInt("c"), response.getString("m"));
        } catch (JSONException e) {
            e.printStackTrace();
            return ErrorInfo.FAILED;
        }
    }

    public static DeviceController getInstance() {
        if (instance == null) instance = new DeviceController();
        return instance;
    }

    /**
     * @param timeout 连接超时时间
     * @return 错误信息，包含出错原因
     */
    @Override
    public ErrorInfo testHostPort(String host, int port, int timeout) {

        JSONObject params;
        try {
            params = new JSONObject();
            params.put("host", host);
            params.put("port", port);
            params.put("timeout", timeout);

            Response<JSONObject> response = requestMonitor(1, 12, params);
            ErrorInfo error = response.error;

            // The device's code is mapped to a message; for example, 110 gives the
            // connection-timeout text. Any code not listed here gets the unknown-error text, with
            // the code kept.
            if (error.code == 12) return new ErrorInfo(error.code, "内存不足");
            if (error.code == 22) return new ErrorInfo(error.code, "无效的参数: " + params.toString());
            if (error.code == 94) return new ErrorInfo(error.code, "不支持的连接类型");
            if (error.code == 110) return new ErrorInfo(error.code, "建立连接超时");
            if (error.code == 200) return new ErrorInfo(error.code, "域名解析失败");
            return new ErrorInfo(error.code, "未知错误");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when building params throws.
        return timeoutError;
    }

    @Override
    public Response<DeviceInfo> queryDeviceInfo() {
        Response<JSONObject> response = requestMonitor(5, 1, null);
        ErrorInfo error = response.error;

        if (error.hasError()) {
            return new Response<>(error);
        }

        try {
            JSONObject r = response.value.getJSONObject("r");

            DeviceInfo hostInfo = new DeviceInfo();
            hostInfo.id = r.getString("id");
            // replace removes every "v", so "v1.2.3" becomes "1.2.3".
            hostInfo.sver = r.getString("ver").replace("v", "");
            return new Response<>(hostInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Response<>(new ErrorInfo(-21, "解析响应数据异常"));
    }
}
