/*
 * Binds each TaxGoodsModel in the list to a row showing its full name, display price, discount and
 * tax rate. It backs a list for picking goods.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.widget.ObjectListAdapter;
import com.bralevex.tcbox.flashdrawer.base.widget.ViewFinder;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;

import java.util.List;

public class GoodsSelectAdapter extends ObjectListAdapter<TaxGoodsModel> {
    public GoodsSelectAdapter(Context context, List<TaxGoodsModel> models) {
        super(context, models);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The row layout is inflated only when no recycled view is passed in. The four text views
        // are then looked up through ViewFinder on every call.
        if (view == null) {
            int layoutId = R.layout.item_sel_item;
            view = getInflater().inflate(layoutId, null);
        }
        TextView nameView = (TextView) ViewFinder.get(view, R.id.id_good_name);
        TextView priceView = (TextView) ViewFinder.get(view, R.id.id_good_price);
        TextView discountView = (TextView) ViewFinder.get(view, R.id.id_good_discount);
        TextView taxView = (TextView) ViewFinder.get(view, R.id.id_good_tax);
        // An out-of-range position is clamped to the last item, e.g. position 5 with 5 items shows
        // item 4.
        int itemIndex = position >= getCount() ? getCount() - 1 : position;
        TaxGoodsModel selItem = getItem(itemIndex);
        nameView.setText(selItem.getFullName());
        String showPrice = selItem.showPrice;
        // Only the exact text "0" is shown as blank; any other showPrice is displayed as stored.
        priceView.setText(showPrice.equals("0") ? "" : showPrice);
        taxView.setText(selItem.taxrate);
        // An empty discount shows a fixed placeholder text. Otherwise the stored percentage number
        // gets a % sign, e.g. "95" shows as "95%".
        if (selItem.discount.isEmpty()) {
            discountView.setText("\u65e0");
        } else {
            discountView.setText(selItem.discount + "%");
        }
        return view;
    }
}
