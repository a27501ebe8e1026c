package com.bralevex.tcbox.flashdrawer.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.flashdrawer.goods.spbm.ui.SpbmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods manager on the tax device stand-in: an item added, edited, given a catalogue code, deleted. */
@RunWith(RobolectricTestRunner.class)
public class GoodsManagerTest {

    @Before
    public void startApp() {
        AppSession.startApp();
    }

    @Test
    public void goodsItemAddedEditedCodedAndDeleted() throws Exception {
        AppSession.connectTaxDevice();
        final GoodsManagerActivity goods = AppSession.launch(GoodsManagerActivity.class, null);
        AppSession.waitFor(() -> ((RecyclerView) goods.findViewById(R.id.chooseView)).getAdapter() != null);

        shadowOf(goods).clickMenuItem(R.id.add);
        AppSession.waitFor(() -> goods.findViewById(R.id.save) != null);
        pickCode(goods, "货物", "食品", "方便食品", "米面制品");
        ((EditText) goods.findViewById(R.id.name)).setText("大米");
        ((EditText) goods.findViewById(R.id.price)).setText("5.5");
        ((EditText) goods.findViewById(R.id.unit)).setText("袋");
        goods.findViewById(R.id.save).performClick();
        AppSession.clickRow(goods, R.id.chooseView, "大米");

        AppSession.waitFor(() -> goods.findViewById(R.id.save) != null && goods.findViewById(R.id.save).isShown());
        ((EditText) goods.findViewById(R.id.name)).setText("东北大米");
        goods.findViewById(R.id.save).performClick();
        AppSession.waitFor(() -> AppSession.row(goods, R.id.chooseView, "东北大米") != null);

        shadowOf(goods).clickMenuItem(R.id.edit);
        shadowOf(goods).clickMenuItem(R.id.edit);
        shadowOf(goods).clickMenuItem(R.id.done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        CachingGoodsService service = CachingGoodsService.getInstance(null);
        service.refreshGoods();
        for (GoodsInfo left : service.getGoodList(0, 1000).valueList) {
            assertNotEquals("东北大米", left.name);
        }
    }

    /** Opens the catalogue from the edit page, walks it down to a code and brings the pick back. */
    private static void pickCode(GoodsManagerActivity goods, String... path) throws Exception {
        goods.findViewById(R.id.choose_goods_code_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(goods).getNextStartedActivityForResult();
        SpbmActivity catalogue = AppSession.launch(SpbmActivity.class, request.intent);
        for (String name : path) {
            AppSession.clickRow(catalogue, R.id.spbmData, name);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(catalogue).getResultCode());
        Intent picked = shadowOf(catalogue).getResultIntent();
        shadowOf(goods).receiveResult(request.intent, Activity.RESULT_OK, picked);
    }
}
