/*
 * Stores settings as strings addressed by key, group and sub-group, reading and writing rows
 * through a SettingDao that setSettingDao must supply before any put or get. Shorter overloads
 * pass empty strings for the missing group and sub-group. Objects are saved as fastjson text under
 * their runtime class's simple name, and the named helpers wrap fixed keys.
 */
package com.bralevex.tcbox.flashdrawer.data.settings;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.data.settings.db.AppSettingEntity;
import com.bralevex.tcbox.flashdrawer.data.settings.db.SettingDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置参数保存工具类
 */
public final class SettingsStore {

    /**
     * Created lazily by the first getInstance call and shared afterwards.
     */
    private static SettingsStore instance;

    private SettingDao settingDao = null;

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public void setSettingDao(@NonNull SettingDao settingDao) {
        this.settingDao = Preconditions.checkNotNull(settingDao);
    }

    public boolean putValue(String key, String value) {
        return putValue(key, value, "");
    }

    public boolean putValue(String key, String value, String group) {
        return putValue(key, value, group, "");
    }

    public boolean putValue(String key, String value, String group, String subGroup) {
        AppSettingEntity setting = new AppSettingEntity(key, value, group, subGroup);
        // Reports success when saveOption returns anything other than 0.
        return settingDao.saveOption(setting) != 0L;
    }


    public String getValue(String key, String defVal) {
        return getValue(key, defVal, "");
    }

    public String getValue(String key, String defVal, String group) {
        return getValue(key, defVal, group, "");
    }

    public String getValue(String key, String defVal, String group, String subGroup) {
        AppSettingEntity setting = settingDao.getOption(key, group, subGroup);
        // A missing row yields defVal; a stored row's value is returned as is.
        if (setting == null) return defVal;
        return setting.value;
    }

    public boolean putObjectJson(Object value) {
        return putObjectJson(value, "", "");
    }

    public boolean putObjectJson(Object value, String group) {
        return putObjectJson(value, "", group);
    }

    /**
     * The key is the runtime class's simple name, so any two ArrayList values saved with the same
     * group and sub-group share one slot. The two-argument overload passes its group as the
     * sub-group with an empty group, which matches how getObject reads it.
     */
    public boolean putObjectJson(Object value, String group, String subGroup) {
        if (value == null) return false;
        String key = value.getClass().getSimpleName();
        return putValue(key, JSON.toJSONString(value), group, subGroup);
    }

    public <T> T getObject(T defVal) {
        return getObject(defVal, "");
    }

    public  <T> T getObject(T defVal, String group) {
        if (defVal == null) return defVal;
        String key = defVal.getClass().getSimpleName();
        // Reads with an empty group and the group argument as sub-group, the same slot
        // putObjectJson(value, group) writes; a missing entry gives "" and so returns defVal.
        String json = getValue(key, "", "", group);
        if (json.isEmpty()) {
            return defVal;
        } else {
            // Parses into defVal's runtime class, so for loadLoginAccountList the text is read
            // back as an ArrayList.
            return (T)JSON.parseObject(json, defVal.getClass());
        }
    }

    public void setTargetApOfDevice(String ap) {
        putValue("DeviceTargetAp", ap);
    }

    public String getTargetApOfDevice() {
        return getValue("DeviceTargetAp", "");
    }

    public String getSpbmBbh() {
        return getValue("SpbmBbh", "30.0");
    }

    public void setSpbmBbh(String newBbh) {
        putValue("SpbmBbh", newBbh);
    }

    public List<String> loadLoginAccountList() {
        return getObject(new ArrayList<>(), "loginAccount");
    }

    public void saveLoginAccountList(List<String> loginAccountList) {
        putObjectJson(loginAccountList, "loginAccount");
    }
}
