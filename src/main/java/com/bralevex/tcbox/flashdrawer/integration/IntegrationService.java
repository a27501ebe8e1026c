/*
 * Android bound service that answers getCommodityList over Binder with a JSON-serialized
 * CommodityResponse. onBind refreshes the shared deviceState from the app's device info; each call
 * then re-reads the persisted device in checkDeviceReady and, when the state is 2 or 6, connects
 * and loads settings through the app's use-case registry. Only a state of 4 leads to the goods
 * query and conversion; any other state returns an error code from 1001 to 1003. Each step reads
 * deviceState right after a syncExecute, so the code relies on the callbacks having run by then.
 */
package com.bralevex.tcbox.flashdrawer.integration;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.LoadSettingsUseCase;
import com.bralevex.tcbox.flashdrawer.integration.model.CommodityConverter;
import com.bralevex.tcbox.flashdrawer.integration.model.CommodityResponse;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryGoodsList;
import com.bralevex.tcbox.flashdrawer.mainpage.home.StatusCodes;

public final class IntegrationService extends Service
{
    // state: 1 not configured, 2 disconnected, 3 connecting, 4 connected, 5 loading data, 6 loading failed
    private StatusCodes deviceState = new StatusCodes();

    /**
     * Stub returned from onBind; its getCommodityList answers each client call with a JSON string.
     */
    IIntegrationService.Stub binder = new IIntegrationService.Stub() {
        @Override
        public String getCommodityList()
        {
            // checkDeviceReady returns true only after moving state 2 or 6 to 3, so a connect is
            // tried only after a disconnect or a failed load.
            boolean checked = checkDeviceReady();
            if (checked) {
                connectPrinter();
            }

            final CommodityResponse commodityResponse = new CommodityResponse();

            // A device reporting isNonConfigured gives 1001 whatever the state; otherwise state 2
            // gives 1002 with the connect error text, and any other non-4 state (1, 3, 5 or 6)
            // gives 1003.
            if (deviceState.state != 4) {
                if (deviceState.device.isNonConfigured())
                    commodityResponse.setError(1001, "设备未配置");
                else if (deviceState.state == 2)
                    commodityResponse.setError(1002, "设备未连接: " + deviceState.descr);
                else
                    commodityResponse.setError(1003, "加载设备数据出错: " + deviceState.descr);

                return JSON.toJSONString(commodityResponse);
            }

            UseCaseRegistry registry = FlashDrawerApp.getInstance().getUseCaseHub();

            // On success code 0 and the converted list replace the defaults; on failure code 1004
            // carries the error text.
            registry.syncExecute(new QueryGoodsList.Request("" , true), new UseCase.UseCaseCallback<QueryGoodsList.Response>() {
                @Override
                public void onSuccess(QueryGoodsList.Response response) {
                    commodityResponse.setError(0, "查询成功");
                    commodityResponse.setCommodityList(CommodityConverter.getCommodityListBySkuList(response.getGoodsList()));
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    commodityResponse.setError(1004, "查询商品列表失败: " + errMsg);
                }
            });

            // If neither callback ran, the response still holds code 0, an empty message and an
            // empty list.
            return JSON.toJSONString(commodityResponse);
        }
    };

    @Override
    public void onCreate()
    {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("IntegrationService", intent.toString());

        // Device info is refreshed on every bind, before the binder is handed out.
        initUseCaseHub();

        return binder;
    }

    private void initUseCaseHub()
    {
        UseCaseRegistry registry = FlashDrawerApp.getInstance().getUseCaseHub();

        syncDeviceInfo();
    }

    /**
     * Loads device info into the app and compares it with the held device: a different device
     * resets state to 2 so the next call reconnects, and an invalid or unconfigured one forces
     * state 1.
     */
    private void syncDeviceInfo()
    {
        FlashDrawerApp app = FlashDrawerApp.getInstance();

        app.loadTaxDeviceInfo();

        DeviceInfo newDevice = app.getTaxHost().getDeviceInfo();

        if (!deviceState.device.isSameDevice(newDevice)) {
            deviceState.device.replace(newDevice);
            deviceState.state = 2;
        }

        // Runs after the change check, so an unusable new device ends at 1 even though it was just
        // set to 2.
        if (!newDevice.isValid() || !newDevice.isConfigured())
            deviceState.state = 1;
    }

    /**
     * Applies the same change and validity rules as syncDeviceInfo, but to the persisted device
     * and under a lock on deviceState. Because 2 or 6 is moved to 3 inside the lock, a second
     * concurrent call sees 3 and returns false instead of starting another connect.
     */
    private boolean checkDeviceReady()
    {
        DeviceInfo dbDevice = TaxDeviceSettings.getInstance().getDeviceInfo();

        synchronized (deviceState) {
            if (!deviceState.device.isSameDevice(dbDevice)) {
                deviceState.device.replace(dbDevice);
                deviceState.state = 2;
            }
            if (!dbDevice.isValid() || !dbDevice.isConfigured()) {
                deviceState.state = 1;
                return false;
            } else {
                if (deviceState.state == 2 ||
                        deviceState.state == 6 ) {
                    deviceState.state = 3;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the connect use case and, only if that set state 4, the settings load; each callback
     * writes state and descr, which getCommodityList reads afterwards.
     */
    private void connectPrinter()
    {
        UseCaseRegistry registry = FlashDrawerApp.getInstance().getUseCaseHub();
        DeviceInfo device = deviceState.device;

        deviceState.state = 3;
        deviceState.descr = "正在连接设备";

        registry.syncExecute(new ConnectDeviceUseCase.ConnectRequest(device, false), new UseCase.UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
            @Override
            public void onSuccess(ConnectDeviceUseCase.ConnectResponse response)
            {
                deviceState.state = 4;
                deviceState.descr = "已连接";
                // Kept so the settings load below can be requested for this device.
                deviceState.sksbbh = response.sksbbh.sksbbh;
            }

            @Override
            public void onError(int errCode, String errMsg)
            {
                deviceState.state = 2;
                deviceState.descr = "设备连接失败: " + errMsg;
            }
        });

        // A failed connect leaves state 2 and skips loading.
        if (deviceState.state != 4)
            return;

        registry.syncExecute(new LoadSettingsUseCase.LoadRequest(deviceState.sksbbh), new UseCase.UseCaseCallback<LoadSettingsUseCase.LoadStateResponse>() {
            @Override
            public void onSuccess(LoadSettingsUseCase.LoadStateResponse response)
            {
                // Any load state other than LOAD_DATA_DONE sets 5, which makes getCommodityList
                // answer 1003.
                if (response.state == LoadSettingsUseCase.LOAD_DATA_DONE) {
                    deviceState.state = 4;
                    deviceState.descr = "已连接";
                    deviceState.device = FlashDrawerApp.getInstance().getDeviceInfo();
                } else {
                    deviceState.state = 5;
                    deviceState.descr = "正在加载数据";
                }
            }

            @Override
            public void onError(int errCode, String errMsg)
            {
                // State 6 lets the next call's checkDeviceReady start a new connect.
                deviceState.state = 6;
                deviceState.descr = "加载数据出错: " + errMsg;
            }
        });
    }
}
