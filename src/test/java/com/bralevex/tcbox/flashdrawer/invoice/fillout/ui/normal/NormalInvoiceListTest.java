/*
 * Starts NormalInvoiceListActivity with a list of existing goods lines and a catalogue passed as
 * serializable extras, adds one catalogue item through the add button's dialog, and then reads the
 * returned list from the activity's result intent. The test checks the result code, the size of
 * the returned list and the position of the added item, using one line that has no discount and
 * one catalogue item that has one.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppHunter;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The goods list the normal form opens: a goods item picked from the catalogue is added and returned without its discount row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHunter.class)
public class NormalInvoiceListTest {

    /**
     * Builds a one-unit line at a 13% rate whose taxPrice and totalAmount are the same given
     * amount, so each test line is self-consistent.
     */
    private static TaxGoodsModel goods(String name, String total, String discount) {
        TaxGoodsModel model = new TaxGoodsModel(name);
        model.taxrate = "13%";
        model.taxPrice = total;
        model.quantity = "1";
        model.totalAmount = total;
        model.discount = discount;
        return model;
    }

    @Test
    public void pickedGoodsComeBackWithoutDiscountRows() {
        ArrayList<TaxGoodsModel> lines = new ArrayList<>();
        lines.add(goods("办公用品", "113.00", ""));
        ArrayList<TaxGoodsModel> catalogue = new ArrayList<>();
        // The catalogue item has a discount of 10, and that discount is the reason a discount row
        // could appear.
        catalogue.add(goods("打印纸", "22.60", "10"));
        // The existing lines go under GOOD_LIST and the catalogue under GOOD_CURRENT_TOTAL_LIST;
        // GOOD_LIST is also the key of the result.
        Intent intent = new Intent().putExtra("GOOD_LIST", lines).putExtra("GOOD_CURRENT_TOTAL_LIST", catalogue);
        NormalInvoiceListActivity activity = Robolectric.buildActivity(NormalInvoiceListActivity.class, intent).setup().get();

        activity.findViewById(R.id.add_new_good).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_good_list);
        // Position 0 is the only catalogue item, the paper.
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.id_complete).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<TaxGoodsModel> result = (List<TaxGoodsModel>) shadowOf(activity).getResultIntent().getSerializableExtra("GOOD_LIST");
        // Two entries: the original line plus the picked item, and no third row for its discount.
        assertEquals(2, result.size());
        // The picked item is appended after the existing line.
        assertEquals("打印纸", result.get(1).name);
    }
}
