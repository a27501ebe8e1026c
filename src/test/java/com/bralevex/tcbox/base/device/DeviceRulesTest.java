/*
 * Checks, without any network, three parsers the device code depends on:
 * DeviceInfo.parseDeviceInfo for the discovery reply, NetworkConfig's JSON round trip, and
 * IpConfigPresenter's conversion between mask and prefix length. Each test builds its inputs
 * inline and asserts the parsed fields, so no test shares state with another.
 */
package com.bralevex.tcbox.base.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.IpConfigPresenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules discovery and network setup rest on: the reply datagram, the settings JSON, masks. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Test
    public void discoveryReplyNamesTheDeviceFromItsId() {
        // The reply is comma-separated KEY:VALUE pairs. The stray BAD:a:b with a second colon
        // still lets the reply parse, and the leading v of SYSVERSION is dropped, so v1.8.2 comes
        // back as 1.8.2.
        DeviceInfo box = DeviceInfo.parseDeviceInfo("10.0.0.7", "TYPE:BWDR,DEVID:A20012345678901,SYSVERSION:v1.8.2,SYSTYPE:RC,BAD:a:b");
        assertEquals("10.0.0.7", box.host);
        assertEquals("税控盒子", box.name);
        assertEquals("CT200", box.model);
        assertEquals("1.8.2", box.sver);
        // With SYSTYPE:RC in this reply the box is expected to read as debuggable.
        assertTrue(box.debuggable);
        assertTrue(box.isConfigured());

        // The name follows the DEVID prefix: A200 and A300 ids each get their own name, and any
        // other prefix, such as B123, falls back to the unknown-device name.
        assertEquals("云票平推打印机", DeviceInfo.parseDeviceInfo("h", "DEVID:A30012345678901,X:1").name);
        assertEquals("未知设备", DeviceInfo.parseDeviceInfo("h", "DEVID:B123,X:1").name);
        // A reply needs more than one pair and must carry DEVID; lacking either gives null instead
        // of a DeviceInfo.
        assertNull(DeviceInfo.parseDeviceInfo("h", "DEVID:A20012345678901"));
        assertNull(DeviceInfo.parseDeviceInfo("h", "SYSVERSION:v1,X:1"));
    }

    @Test
    public void networkJsonCarriesTheApOnlyForWifiAndTheStaticFieldsOnlyWhenStatic() throws Exception {
        // Type 2 is Ethernet, so the ap object in the input is not kept: the SSID reads empty and
        // toJson leaves ap out. The mask travels as a prefix length, 24 in and 24 out.
        NetworkConfig wired = NetworkConfig.fromJson(new JSONObject(
                "{\"type\":2,\"ap\":{\"ssid\":\"x\"},\"ip\":{\"assign\":1,\"addr\":\"10.0.0.9\",\"mask\":24,\"gw\":\"10.0.0.1\",\"dns1\":\"1.1.1.1\",\"dns2\":\"\"}}"));
        assertEquals(NetworkConfig.NETWORK_ETHERNET, wired.getType());
        assertEquals("", wired.getAp().getSsid());
        JSONObject out = wired.toJson();
        assertFalse(out.has("ap"));
        assertEquals(24, out.getJSONObject("ip").getInt("mask"));

        // Switching assign from 1 to 0 drops the static fields, so addr no longer appears in the
        // written ip object.
        wired.getIp().setAssign(0);
        assertFalse(wired.toJson().getJSONObject("ip").has("addr"));

        // For Wi-Fi (type 1) the SSID arrives as backslash-x escaped bytes, and getSsid is
        // expected to return them decoded. The signal of -40 maps to the strength name asserted
        // below, and ap is written back out.
        NetworkConfig wifi = NetworkConfig.fromJson(new JSONObject(
                "{\"type\":1,\"ap\":{\"ssid\":\"\\\\xe5\\\\xba\\\\x97\",\"bssid\":\"b\",\"psk\":\"p\",\"pskType\":2,\"signal\":-40,\"speed\":72},\"ip\":{\"assign\":0}}"));
        assertEquals("店", wifi.getAp().getSsid());
        assertEquals("强", wifi.getAp().getStrengthName());
        assertTrue(wifi.toJson().has("ap"));
        // A type outside the known values, such as 7, is flagged as unknown rather than rejected.
        assertTrue(NetworkConfig.fromJson(new JSONObject("{\"type\":7}")).isUnknownType());
    }

    @Test
    public void netMaskAndPrefixLengthConvertBothWays() {
        // A prefix of 20 is eight ones, eight more, then four, so the third octet is 11110000,
        // which is 240.
        assertEquals("255.255.240.0", IpConfigPresenter.prefixLengthToNetMask(20));
        assertEquals("255.255.255.0", IpConfigPresenter.prefixLengthToNetMask(24));
        assertEquals(16, IpConfigPresenter.netMaskToPrefixLength("255.255.0.0"));
        // A mask of only two octets cannot be read and yields 0 instead of throwing.
        assertEquals(0, IpConfigPresenter.netMaskToPrefixLength("255.255"));
    }
}
