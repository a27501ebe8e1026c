package com.bralevex.tcbox.flashdrawer.data.settings;

import com.bralevex.tcbox.flashdrawer.base.AppExecutors;
import com.bralevex.tcbox.flashdrawer.data.settings.db.AppSettingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Settings kept in the Room settings database: a value saved again replaces the old one, groups
 * keep values apart, and each user's device settings come back when that user is set again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void savesReplacesAndKeepsUsersApart() {
        SettingsStore store = SettingsStore.getInstance();
        store.setSettingDao(AppSettingDatabase.getInstance(RuntimeEnvironment.getApplication(), new AppExecutors()).getSettings());

        assertEquals("30.0", store.getSpbmBbh());
        assertTrue(store.putValue("SpbmBbh", "31.0"));
        assertTrue(store.putValue("SpbmBbh", "32.0"));
        assertEquals("32.0", store.getSpbmBbh());
        assertEquals("none", store.getValue("SpbmBbh", "none", "", "other"));

        TaxDeviceSettings settings = TaxDeviceSettings.getInstance();
        settings.setUserId("u1");
        settings.setFpLxDm("026");
        settings.setUserId("u2");
        assertEquals("025", settings.getFpLxDm());
        settings.setUserId("u1");
        assertEquals("026", settings.getFpLxDm());
    }
}
