/*
 * Looks for devices on the phone's /24 subnet by asking each address for its device info on the
 * monitor port. start launches ScanTask on a new thread. The task submits one probeHost job per
 * address to the thread pool, then polls the pool until no probe is active or stop has been
 * called, and reports begin and end to the listener. Each probe that gets a valid reply fills in
 * host and model and reports the device through onFoundDevice from its pool thread. The volatile
 * stopped flag is shared by the caller, the scan thread and every probe.
 */
package com.bralevex.tcbox.base.device;

import com.bralevex.tcbox.base.device.model.DeviceCall;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.DeviceScanner;
import com.bralevex.tcbox.base.device.net.TcpRequest;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.base.result.NetworkConfig;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.data.TcboxConstants;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主机搜索器
 */
class DeviceSearcher implements DeviceScanner {

    DeviceSearcher.ScanTask scanTask;
    ThreadPoolExecutor executor;
    private final ErrorInfo timeoutError = new ErrorInfo(-1, "通信超时，请检查网络");
    private final ErrorInfo paramError = new ErrorInfo(-20, "请求参数有误");
    private ScanListener listener = ScanListener.EMPTY;
    /**
     * Set by stop on the caller's thread and read by the scan loop and the probe threads, hence
     * volatile. ScanTask resets it at the start of each run.
     */
    private volatile boolean stopped = false;

    /**
     * 搜索任务
     */
    private class ScanTask implements Runnable {

        public boolean isSearching() {
            // True while any probe is running, not while the scan thread is only submitting or
            // sleeping.
            return executor.getActiveCount() > 0;
        }

        @Override
        public void run() {
            stopped = false;
            DeviceSearcher.this.listener.onSearchBegin();

            NetworkConfig.resetSocketTimeout();
            System.currentTimeMillis();

            String myIp = NetworkUtils.getInstance().getPhoneIp();

            // 获取子网IP，如 192.168.1
            String[] ipItems = myIp.split("\\.");
            if (ipItems.length != 4) {
                DeviceSearcher.this.listener.onSearchEnded();
                return;
            }

            final String subnetPrefix = ipItems[0] + "." + ipItems[1] + "." + ipItems[2] + ".";

            // 当前手机的IP最后一位
            final int lastSubnetNumber = Integer.valueOf(ipItems[3]);

            // 从子网第10个IP开始尝试
            for (int i = 10; i < 255; i++) {
                if (i == lastSubnetNumber) continue; // 忽略手机IP地址

                final String ip = subnetPrefix + i;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DeviceSearcher.this.probeHost(ip);
                    }
                });
            }

            try {
                // This pause keeps the polling loop below from seeing zero active threads before
                // the workers have picked up their first probes.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 开始执行探测主机，线程池里会有等待队列
            // 如果预期线程个数大于线程池线程个数，总是需要等待的
            // 这里停止搜索，一般有两种情况：一 ，一直到最后一个IP地址搜索完毕；二：手动停止搜索
            while (!stopped && executor.getActiveCount() > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 移除没有执行的线程
            executor.purge();

            // 通知结束
            DeviceSearcher.this.listener.onSearchEnded();
        }

    }

    public DeviceSearcher() {
        // With core 30 and a queue of 30, while earlier probes are still running, the first 30
        // jobs start core threads and the next 30 wait in the queue. Each later job starts an
        // extra thread, so a full sweep of about 245 jobs stays under the 1000 cap and none is
        // rejected.
        executor = new ThreadPoolExecutor(
                30 // corePoolSize
                , 1000 // maximumPoolSize. 设置一个非常大的数
                , 30 // keepAliveTime
                , TimeUnit.SECONDS // keepAliveTime的单位
                , new LinkedBlockingDeque<Runnable>(30) // 等待队列
        );

        scanTask = new ScanTask();
    }

    @Override
    public void start() {
        if (executor.getActiveCount() > 0) return;
        new Thread(scanTask).start();
    }

    @Override
    public void stop() {
        stopped = true;
        // Probes already running keep going. The flag only stops them from reporting and lets the
        // scan loop exit.
        executor.purge();
    }

    @Override
    public boolean isSearching() {
        return scanTask.isSearching();
    }

    @Override
    public void setListener(ScanListener listener) {
        this.listener = listener == null ? ScanListener.EMPTY : listener;
    }

    /**
     * 探测局域网中的主机
     *
     * @param host 主机
     */
    private void probeHost(String host) {
        Response<DeviceInfo> response = queryDeviceInfo(new TcpRequest(host, TcboxConstants.PRINTER_MONITOR_PORT));

        // A probe whose reply comes back after stop has set the flag does not report its device.
        if (response.error.hasError() || stopped)
            return;

        DeviceInfo deviceInfo = response.value;
        deviceInfo.host = host;
        DeviceInfo.setDeviceModel(deviceInfo);

        listener.onFoundDevice(deviceInfo);
    }

    public Response<DeviceInfo> queryDeviceInfo(DeviceCall call) {
        final Response<JSONObject> response = request(call, 5, 1, null);
        final ErrorInfo error = response.error;

        if (error.hasError()) {
            return new Response<>(error);
        }

        try {
            JSONObject r = response.value.getJSONObject("r");

            DeviceInfo info = new DeviceInfo();
            info.id = r.getString("id");
            info.sver = r.getString("ver").replace("v", "");
            // A type of 2 marks the device as debuggable.
            info.debuggable = r.getInt("type") == 2;
            return new Response<>(info);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response<>(new ErrorInfo(-21, "解析响应数据异常"));
        }
    }

    /**
     * Uses the same envelope and reply handling as DeviceController: "d", "f" and "p" go out, "c"
     * and "m" are read back, and a transport error yields an empty JSONObject.
     */
    public Response<JSONObject> request(DeviceCall call, int cmd, int func, JSONObject params) {

        JSONObject request = new JSONObject();

        try {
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
}
