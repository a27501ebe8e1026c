/*
 * Builds a RemoteGoodsService over a YunPiaoClient whose DeviceInfoProvider returns hand-made
 * device, disk and parameter objects. It then runs one goods item through add, update, list and
 * delete against the cloud host, checking each Response's error. Between listing and deleting, it
 * wraps the service in CachingGoodsService and reads a page past the single item twice. Both
 * services are torn down with destroyInstance before getInstance is called. A separate test checks
 * SpbmListRequest's rate parsing.
 */
package com.bralevex.tcbox.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.YunPiaoClient;
import com.bralevex.tcbox.client.service.request.SpbmListRequest;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.goods.service.RemoteGoodsService;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.spbm.model.SpbmItemDraft;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.StandIns;

/** Goods of a remote tax device, kept by the cloud service: add, list, update, delete. */
@RunWith(RobolectricTestRunner.class)
public class RemoteGoodsTest {

    @Test
    public void goodsAddedThroughTheCloudAreListedUpdatedAndDeleted() {
        StandIns.start();
        AppEnvironment.setApplicationContext(RuntimeEnvironment.getApplication());
        final DeviceInfo device = new DeviceInfo();
        device.nsrsbh = "91310000MA1FL0001X";
        device.kpddm = "01";
        final TaxDiskInfo disk = new TaxDiskInfo();
        disk.fpLxDm = "026";
        disk.jqbh = "499000000001";
        disk.skSbBh = "661500000001";
        // The provider hands out these very objects, so the disk's nsrSbh is kept equal to the
        // device's nsrsbh and the params' sksbbh to the disk's skSbBh.
        disk.nsrSbh = device.nsrsbh;
        disk.nsrMc = "示例商贸有限公司";
        final TaxDiskParams params = new TaxDiskParams();
        params.sksbbh = disk.skSbBh;
        params.zskl = "12345678";
        params.sksbkl = "88888888";
        RemoteGoodsService.destroyInstance();
        RemoteGoodsService goods = RemoteGoodsService.getInstance(new YunPiaoClient(AppConfig.YUNPIAO_WEB_HOST,
                new DeviceInfoProvider() {
                    @Override public DeviceInfo getDeviceInfo() { return device; }
                    @Override public TaxDiskInfo getTaxDiskInfo() { return disk; }
                    @Override public TaxDiskParams getTaxDeviceInfo() { return params; }
                }, RuntimeEnvironment.getApplication()));

        SpbmItemDraft code = new SpbmItemDraft();
        // This SPBM is the tax code that the added item's taxSku must start with.
        code.SPBM = "1030101000000000000";
        code.SPBMJC = "米面制品";
        GoodsInfo rice = new GoodsInfo("大米", 5.5f, 0.09f, "", "", "袋");
        rice.pid = new SpbmItem(code);
        // The rate list holds the same 0.09 rate the item was created with.
        rice.kysl = Arrays.asList(0.09f);
        Response<GoodsInfo> added = goods.addGoods(rice);
        // The error text is the assertion message, so a refused add shows the service's reason.
        assertTrue(added.error.text, added.error.isOK());
        assertTrue(added.value.taxSku.startsWith("1030101000000000000"));

        // The value returned by addGoods, which carries the assigned taxSku, is what gets renamed
        // and sent as the update.
        added.value.name = "东北大米";
        assertTrue(goods.updateGoods(added.value).error.isOK());
        Response<GoodsInfo> list = goods.getGoodList(0, 20);
        assertEquals(1, list.valueList.size());
        assertEquals("东北大米", list.valueList.get(0).name);
        assertEquals(added.value.taxSku, list.valueList.get(0).taxSku);
        // Price is a float, so it is compared within 0.001.
        assertEquals(5.5, list.valueList.get(0).price, 0.001);
        // The cache keeps the list where it starts, so a page read again past the one item is empty.
        CachingGoodsService.destroyInstance();
        CachingGoodsService cached = CachingGoodsService.getInstance(goods);
        // Page 1 is read twice, and only the second read is asserted empty.
        cached.getGoodList(1, 20);
        assertEquals(0, cached.getGoodList(1, 20).valueList.size());

        String bm = list.valueList.get(0).taxSku;
        // The second argument is taxSku without its last two characters; with a 21-character
        // taxSku that leaves 19, the length of the SPBM it starts with.
        assertTrue(goods.deleteGoods(bm, bm.substring(0, bm.length() - 2)).error.isOK());
        assertEquals(0, goods.getGoodList(0, 20).valueList.size());
    }

    @Test
    public void aOnePercentRateIsReadAsOnePercent() {
        // Each percentage separated by 、 becomes a fraction, kept in the order given: 1% gives
        // 0.01 and 3% gives 0.03.
        assertEquals(Arrays.asList(0.01f, 0.03f), SpbmListRequest.parseTaxRates("1%、3%"));
    }
}
