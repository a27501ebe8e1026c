/*
 * Builds the home page list out of seven f data managers. Each one is created with this presenter
 * and passed to addDataManager, and six of them are paired with a binder through registerBinder.
 * The constructor puts one TitleItem into each of the two title managers. The setters later fill
 * in the hint icons, the network status row, the main feature list and the device rows. Click
 * listeners are handed to the matching binders, and the count methods add up getCount over groups
 * of managers.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.a.a.f;
import com.a.a.k;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.mainpage.main.DeviceBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.DeviceItem;
import com.bralevex.tcbox.flashdrawer.mainpage.main.DividerDecoration;
import com.bralevex.tcbox.flashdrawer.mainpage.main.ErrorItem;
import com.bralevex.tcbox.flashdrawer.mainpage.main.HanderBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.MainBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.NetBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.NetItem;
import com.bralevex.tcbox.flashdrawer.mainpage.main.NoDeviceBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.NoDeviceItem;
import com.bralevex.tcbox.flashdrawer.mainpage.main.TitleBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.main.TitleItem;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends k {
    //处理提示
    private f<ErrorItem> handerDataManager;
    private HanderBinder handerBinder;

    //WIFI状态
    private f<NetItem> statusDataManager;
    private NetBinder netBinder;

    /**
     * Indexed by setNetworkStatus: index 0 is the device-not-connected message and index 1 the
     * not-on-WIFI message.
     */
    public String[] status = {"设备未连接，点击连接", "未连上WIFI，点击连接"};

    //顶部标题
    private f<TitleItem> headerDataManager;
    private TitleBinder titleBinder;

    //发票开具-主要功能
    private f<MainItem> mainListDataManager;
    private MainBinder mainBinder;

    //    尾部标题
    private f<TitleItem> footerDataManager;

    //尾部 设备列表
    private f<DeviceItem> deviceDataManager;
    private DeviceBinder deviceBinder;

    //尾部 设备为空
    private f<NoDeviceItem> deviceNoDataManager;
    private NoDeviceBinder deviceNoBinder;

    public MainPresenter(Context context) {
        handerDataManager = new f<>(this);
        handerBinder = new HanderBinder();
        addDataManager(handerDataManager);
        registerBinder(handerBinder);

        statusDataManager = new f<>(this);
        netBinder = new NetBinder();
        addDataManager(statusDataManager);
        registerBinder(netBinder);

        headerDataManager = new f<>(this);
        titleBinder = new TitleBinder();
        addDataManager(headerDataManager);
        registerBinder(titleBinder);

        mainListDataManager = new f<>(this);
        mainBinder = new MainBinder(new DividerDecoration(context));
        addDataManager(mainListDataManager);
        registerBinder(mainBinder);


        // Added without a binder of its own being registered.
        footerDataManager = new f<>(this);
        addDataManager(footerDataManager);

        deviceDataManager = new f<>(this);
        deviceBinder = new DeviceBinder(context);
        addDataManager(deviceDataManager);
        registerBinder(deviceBinder);

        deviceNoDataManager = new f<>(this);
        deviceNoBinder = new NoDeviceBinder();
        addDataManager(deviceNoDataManager);
        registerBinder(deviceNoBinder);

        //顶部标题
        List<TitleItem> mTitleList = new ArrayList<>();
        mTitleList.add(new TitleItem("发票开具"));
        headerDataManager.set(mTitleList);

        //尾部标题
        List<TitleItem> footerList = new ArrayList<>();
        footerList.add(new TitleItem("我的设备"));
        footerDataManager.set(footerList);
    }

    /**
     * 设置主要功能列表
     */
    public void setMainList(List<MainItem> list) {
        mainListDataManager.set(list);
    }

    /**
     * 提示图标集合
     */
    public void setHanderList(List<ErrorItem> list) {
        handerDataManager.set(list);
    }

    public void setHanderOnClickListener(HanderBinder.HeaderClickListener headerClickListener) {
        handerBinder.setOnClickListener(headerClickListener);
    }

    public void setMainListOnClickListener(MainBinder.OnItemClickListener itemClickListener) {
        mainBinder.setOnClickListener(itemClickListener);
    }

    public void setNetOnClickListener(NetBinder.OnNetItemClickListener onNetItemClickListener) {
        netBinder.setOnClickListener(onNetItemClickListener);
    }

    public void setDeviceOnClickListener(DeviceBinder.DeviceClickListener onNetItemClickListener) {
        deviceBinder.setOnClickListener(onNetItemClickListener);
    }

    public void setDeviceNoOnClickListener(NoDeviceBinder.OnNoDeviceClickListener onNoDeviceClickListener) {
        deviceNoBinder.setOnClickListener(onNoDeviceClickListener);
    }

    /**
     * 获取所有item的总个数
     */
    public int getAllItemCount() {
        // Adds up six of the managers; for example 1 hint, 1 status row, 1 title, 4 main items, 1
        // footer title and 1 device give 9.
        return
                handerDataManager.getCount() +
                        statusDataManager.getCount() +
                        headerDataManager.getCount() +
                        mainListDataManager.getCount() +
                        footerDataManager.getCount() +
                        deviceDataManager.getCount();
    }

    public int getHeaderCount() {
        // Covers the hint, status and top title groups, the first three managers added; with no
        // hints, one status row and the title this is 0 + 1 + 1 = 2.
        return handerDataManager.getCount() + statusDataManager.getCount() + headerDataManager.getCount();
    }

    public int getFooterCount() {
        // Footer title plus device rows, for example 1 + 1 = 2 once a device item exists.
        return footerDataManager.getCount() + deviceDataManager.getCount();
    }

    public int getMianListCount() {
        return mainListDataManager.getCount();
    }

    public void setNetworkStatus(int status) {
        // Values 0 and 1 pick a message from status and keep at most one status row, replacing it
        // if it exists and inserting it at 0 if not; 2 or more removes the row, so
        // setNetworkStatus(2) hides the status line.
        if (status < this.status.length)
            if (statusDataManager.getCount() != 0) {
                statusDataManager.set(0, new NetItem(this.status[status]));
            } else {
                statusDataManager.add(0, new NetItem(this.status[status]));
            }
        else {
            if (statusDataManager.getCount() != 0) {
                statusDataManager.clear();
            }
        }
    }

    /**
     * 设置设备信息
     */
    public void setDeviceInfo(DeviceInfo info, String status) {
        // An existing item is updated in place: a null info or an empty status leaves that field
        // as it was, so setDeviceInfo(null, "x") changes only the status.
        if (deviceDataManager.getCount() != 0) {
            DeviceItem item = deviceDataManager.get(0);
            if (info != null) {
                item.setInfo(info);
            }
            if (!TextUtils.isEmpty(status)) {
                item.setStatus(status);
            }
            deviceDataManager.set(0, item);
        } else {
            // The first device item is built from the arguments as given, including null or empty
            // ones.
            deviceDataManager.add(0, new DeviceItem(info, status));
        }
        notifyDataSetChanged();
    }

    /**
     * 更新设备列表
     */
    public void setIsShowDevice(boolean isShow) {
        // Only false does anything: it empties the device rows and keeps exactly one NoDeviceItem
        // at index 0, replacing an earlier one instead of adding a second; true leaves both
        // managers unchanged.
        if (!isShow) {
            deviceDataManager.clear();
            if (deviceNoDataManager.getCount() != 0) {
                deviceNoDataManager.set(0, new NoDeviceItem());
            } else {
                deviceNoDataManager.add(0, new NoDeviceItem());
            }
        }
    }

}
