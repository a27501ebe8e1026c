/*
 * Exercises GoodsManagerActivity and CachingGoodsService after AppSession has connected the tax
 * device. One test adds a goods item through the edit page, picking its catalogue code in
 * SpbmActivity, renames it and deletes it, then checks the service no longer lists it. Another
 * adds thirteen items and touches Z on the letter bar to bring the last one into the list. The
 * remaining tests check that typing over a price replaces it and that an added item keeps the rate
 * it was given. Each UI step waits through AppSession.waitFor for the view the next step needs.
 */
package com.bralevex.tcbox.flashdrawer.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.spbm.model.SpbmItemDraft;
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

import java.util.Arrays;

/**
 * Goods manager on the tax device stand-in: an item added, edited, given a catalogue code, deleted;
 * a letter of the side bar touched.
 */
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
        // Waits for the adapter to be set, the sign that the list has loaded, before the add menu
        // is used.
        AppSession.waitFor(() -> ((RecyclerView) goods.findViewById(R.id.chooseView)).getAdapter() != null);

        shadowOf(goods).clickMenuItem(R.id.add);
        AppSession.waitFor(() -> goods.findViewById(R.id.save) != null);
        // Walks the catalogue four levels deep by row title, from "货物" down to "米面制品".
        pickCode(goods, "货物", "食品", "方便食品", "米面制品");
        ((EditText) goods.findViewById(R.id.name)).setText("大米");
        ((EditText) goods.findViewById(R.id.price)).setText("5.5");
        ((EditText) goods.findViewById(R.id.unit)).setText("袋");
        // After saving, the new row is clicked in the list, which opens the edit page for that
        // item.
        goods.findViewById(R.id.save).performClick();
        AppSession.clickRow(goods, R.id.chooseView, "大米");

        // Requires the save view to be shown, not just present in the view hierarchy.
        AppSession.waitFor(() -> goods.findViewById(R.id.save) != null && goods.findViewById(R.id.save).isShown());
        ((EditText) goods.findViewById(R.id.name)).setText("东北大米");
        goods.findViewById(R.id.save).performClick();
        // The rename counts as done once a row with the new name appears in the list.
        AppSession.waitFor(() -> AppSession.row(goods, R.id.chooseView, "东北大米") != null);

        // The menu sequence edit, edit, done brings up an AlertDialog whose positive button
        // confirms the delete.
        shadowOf(goods).clickMenuItem(R.id.edit);
        shadowOf(goods).clickMenuItem(R.id.edit);
        shadowOf(goods).clickMenuItem(R.id.done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The result is checked at the service, not on screen: after refreshGoods, none of the
        // first 1000 goods may carry the new name.
        CachingGoodsService service = CachingGoodsService.getInstance(null);
        service.refreshGoods();
        for (GoodsInfo left : service.getGoodList(0, 1000).valueList) {
            assertNotEquals("东北大米", left.name);
        }
    }

    @Test
    public void sideBarLetterMovesTheListToIt() throws Exception {
        AppSession.connectTaxDevice();
        // Adds twelve items "大米0" to "大米11" and, at i == 12, one "纸巾". Each add must report OK.
        for (int i = 0; i <= 12; i++) {
            assertTrue(CachingGoodsService.getInstance(null).addGoods(rice(i < 12 ? "大米" + i : "纸巾")).error.isOK());
        }
        final GoodsManagerActivity goods = AppSession.launch(GoodsManagerActivity.class, null);
        AppSession.waitFor(() -> AppSession.row(goods, R.id.chooseView, "大米0") != null);
        // "纸巾" has no row before the touch, so finding it afterwards shows that the letter bar
        // moved the list.
        assertNull(AppSession.row(goods, R.id.chooseView, "纸巾"));

        // A finger on Z, the last of the bar's 27 letters, and off again.
        View bar = goods.findViewById(R.id.letter_index);
        // The point sits in the middle of the last of 27 equal bands: height × 26.5 / 27, so a bar
        // 270 px tall gives y = 265.
        float x = bar.getWidth() / 2f, y = bar.getHeight() * 26.5f / 27;
        // DOWN at time 0 and UP at 10 ms at the same point form one tap, with meta state 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        AppSession.waitFor(() -> AppSession.row(goods, R.id.chooseView, "纸巾") != null);
    }

    @Test
    public void priceTypedOverItsSelectionReplacesIt() throws Exception {
        AppSession.connectTaxDevice();
        final GoodsManagerActivity goods = AppSession.launch(GoodsManagerActivity.class, null);
        AppSession.waitFor(() -> ((RecyclerView) goods.findViewById(R.id.chooseView)).getAdapter() != null);
        shadowOf(goods).clickMenuItem(R.id.add);
        AppSession.waitFor(() -> goods.findViewById(R.id.save) != null);
        EditText price = (EditText) goods.findViewById(R.id.price);
        price.setText("5.5");
        // Replaces the whole span from 0 to the text's length, as typing over a full selection
        // would, and expects only the new text to remain.
        price.getText().replace(0, price.length(), "6");
        assertEquals("6", price.getText().toString());
    }

    @Test
    public void addedGoodsKeepTheirRate() {
        AppSession.connectTaxDevice();
        GoodsInfo rice = rice("大米");
        // A rate string different from the 0.13f given to the constructor and kysl, so the check
        // shows this value comes back unchanged.
        rice.zzssl = "5%";
        Response<GoodsInfo> added = CachingGoodsService.getInstance(null).addGoods(rice);
        assertTrue(added.error.isOK());
        assertEquals("5%", added.value.zzssl);
    }

    /**
     * Builds a goods item under catalogue code 1030101000000000000 with the values 5.5f and 0.13f
     * and the unit "袋". Each call makes a new code draft and a new kysl list.
     */
    private static GoodsInfo rice(String name) {
        SpbmItemDraft code = new SpbmItemDraft();
        code.SPBM = "1030101000000000000";
        code.SPBMJC = "米面制品";
        GoodsInfo item = new GoodsInfo(name, 5.5f, 0.13f, "", "", "袋");
        item.pid = new SpbmItem(code);
        item.kysl = Arrays.asList(0.13f);
        return item;
    }

    /** Opens the catalogue from the edit page, walks it down to a code and brings the pick back. */
    private static void pickCode(GoodsManagerActivity goods, String... path) throws Exception {
        goods.findViewById(R.id.choose_goods_code_layout).performClick();
        // The click only records the request. The catalogue activity is then launched by hand from
        // the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(goods).getNextStartedActivityForResult();
        SpbmActivity catalogue = AppSession.launch(SpbmActivity.class, request.intent);
        for (String name : path) {
            AppSession.clickRow(catalogue, R.id.spbmData, name);
        }
        // The final pick in the catalogue must have set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(catalogue).getResultCode());
        Intent picked = shadowOf(catalogue).getResultIntent();
        // Delivers the picked intent to the goods page as if the catalogue had returned, matched
        // by the original request intent.
        shadowOf(goods).receiveResult(request.intent, Activity.RESULT_OK, picked);
    }
}
