/*
 * Caches the tax device configuration and the disk issuance info for one user and keeps them saved
 * through SettingsStore, with the user id as sub-group. setUserId selects the user and reloads
 * both objects, so it should run before the getters are relied on; until then the id is empty and
 * defaults are held. Each bundle setter copies the new value in with replace and then saves the
 * whole bundle, while the disk info is saved as its own object. Getters hand out the cached
 * objects themselves, so only the setters persist changes.
 */
package com.bralevex.tcbox.flashdrawer.data.settings;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.invoice.model.InvoiceDrawer;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

import java.util.List;

/**
 * 金税设备配置信息及参数缓存
 */
public class TaxDeviceSettings implements com.bralevex.tcbox.taxdevice.api.TaxDeviceSettings {
    private static TaxDeviceSettings instance;

    private String userId = "";

    private DeviceConfig bundle = new DeviceConfig();

    // 金税盘中的税控发行信息
    private TaxDiskInfo taxDiskInfo = new TaxDiskInfo();

    private TaxDeviceSettings() {
        bundle = createDefaultBundle();
    }

    public static TaxDeviceSettings getInstance() {
        if(instance == null) {
            instance = new TaxDeviceSettings();
        }
        return  instance;
    }

    private SettingsStore settingsStore() {
        return SettingsStore.getInstance();
    }

    public void setUserId(String userId) {
        this.userId = null == userId ? "" : userId;
        // getObject returns the passed default when nothing is stored for this user, so a new user
        // starts with the default drawer filled in.
        bundle = settingsStore().getObject(createDefaultBundle(), this.userId);
        taxDiskInfo = settingsStore().getObject(new TaxDiskInfo(), this.userId);
    }

    private void persist() {
        // Writes the whole bundle under its class name, so every setter rewrites all sections, not
        // just the one it changed.
        settingsStore().putObjectJson(bundle, userId);
    }


    //获取税控盘配置参数
    @Override
    public TaxDiskParams getTaxDeviceParams() {return  bundle.taxDiskParams;}

    //存储税控盘配置参数
    @Override
    public void setTaxDeviceParams(TaxDiskParams taxDiskParams) {
        bundle.taxDiskParams.replace(taxDiskParams);
        persist();
    }

    @Override
    public void setTaxServerParams(TaxServerParams taxServerParams){
        bundle.taxServerParams.replace(taxServerParams);
        persist();
    }

    @Override
    public TaxServerParams getTaxServerParams() {
        return bundle.taxServerParams;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        bundle.deviceInfo.replace(deviceInfo);
        persist();
    }

    public DeviceInfo getDeviceInfo() {
        return bundle.deviceInfo;
    }

    @Override
    public void setEnterpriseInfo(EnterpriseInfo enterpriseInfo){
        bundle.enterpriseInfo.replace(enterpriseInfo);
        persist();
    }

    @Override
    public EnterpriseInfo getEnterpriseInfo() {
        return bundle.enterpriseInfo;
    }

    //存储当前单位正在使用的发票类型代码
    @Override
    public void setFpLxDm(String dqFpLxDm) {
        bundle.dqFpLxDm = dqFpLxDm;
        persist();
    }

    //获取当前单位正在使用的发票种类代码
    @Override
    public String getFpLxDm() {
        return bundle.dqFpLxDm;
    }

    //设置读取到的金税盘税控发行信息
    @Override
    public void setTaxDiskInfo(TaxDiskInfo taxDiskInfo) {
        // Unlike the bundle setters, this keeps the passed object itself rather than copying into
        // the existing one.
        this.taxDiskInfo = taxDiskInfo;
        settingsStore().putObjectJson(taxDiskInfo, userId);
    }

    //获取读取到的金税盘税控发行信息
    @Override
    public TaxDiskInfo getTaxDiskInfo() {
        return taxDiskInfo;
    }

    public void checkFplxdm(List<String> fpLxDmList) {
        if(fpLxDmList == null) return;
        if(fpLxDmList.isEmpty()) return;

        String dqFpLxDm = getFpLxDm();
        // An empty current code is left alone. Example: list [X, Y] with current Z switches to X;
        // with current Y or an empty current nothing changes.
        if(!fpLxDmList.contains(dqFpLxDm) && !dqFpLxDm.isEmpty()){
            setFpLxDm(fpLxDmList.get(0));
        }
    }

    /** 重置并清除所有参数 */
    public void resetSettings() {
        bundle = createDefaultBundle();
        persist();
        // Goes through setTaxDiskInfo so the cleared disk info is saved as well as cached.
        setTaxDiskInfo(new TaxDiskInfo());
    }

    public void resetDeviceParams() {
        DeviceConfig deviceConfig = createDefaultBundle();
        // Copies the current device info into the fresh bundle, so this reset keeps the device
        // info and clears everything else.
        deviceConfig.deviceInfo.replace(bundle.deviceInfo);
        bundle = deviceConfig;
        persist();
        setTaxDiskInfo(new TaxDiskInfo());
    }

    private DeviceConfig createDefaultBundle() {
        DeviceConfig deviceConfig = new DeviceConfig();
        // The default bundle carries a drawer built with 管理员 in all three constructor arguments.
        deviceConfig.enterpriseInfo.drawer = new InvoiceDrawer("管理员","管理员","管理员");
        return deviceConfig;
    }

}
