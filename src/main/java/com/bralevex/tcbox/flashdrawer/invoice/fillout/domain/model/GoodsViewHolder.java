/*
 * Holds the views of one goods row and fills them from a TaxGoodsModel, while a GoodsItemPresenter
 * created with each holder handles the row's clicks. setSameHolder hands the presenter the shared
 * list and page specs and must be called before clicks are handled; setTaxGoods then draws the
 * row. Discount lines and normal items are drawn differently, and the delete icon is hidden for
 * discount lines or when editing is turned off.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;

import java.util.List;

public class GoodsViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public so the presenter can attach its click listener to id_rootView and id_delete.
     */
    public TextView goodName, goodPrice, goodMoney, goodCount, id_good_tax;
    public ImageView id_delete;
    public LinearLayout id_rootView, id_left_linearlayout;

    private View lineFirst, lineSecond, lineThird, lineFourth, lineFive, bottomLine;
    private GoodsItemPresenter presenter;

    /**
     * When false, setTaxGoods hides the delete icon on every row it draws.
     */
    private boolean editEnable = true;

    /**
     * The presenter starts with an item limit of 0, so every discount-line insertion fails until
     * setTotalSize sets a real limit.
     */
    public GoodsViewHolder(View itemView, RecyclerView.Adapter adapter, boolean isNewLayout) {
        super(itemView);
        bindViews(itemView, isNewLayout, true);
        presenter = new GoodsItemPresenter(itemView.getContext(), adapter, 0);
    }

    /**
     * enable sets whether tapping the row itself can open the edit dialog.
     */
    public GoodsViewHolder(View itemView, RecyclerView.Adapter adapter, boolean isNewLayout, boolean enable) {
        super(itemView);
        bindViews(itemView, isNewLayout, enable);
        presenter = new GoodsItemPresenter(itemView.getContext(), adapter, 0);
    }

    public void setTotalSize(int itemConut) {
        presenter.setTotalSize(itemConut);
    }

    public void setOnAddGoodItemClickListener(OnGoodsChangeListener listener) {
        presenter.setOnAddGoodItemClickListener(listener);
    }

    public void setSameHolder(List<TaxGoodsModel> goodsList, PageSpecs pageSpecs) {
        presenter.setSameHolder(this, goodsList, pageSpecs);
    }

    public void setTaxGoods(TaxGoodsModel model) {
        Context context = goodName.getContext();

        goodName.setText(model.getFullName());
        // Discount lines show only the name and discountTotal in the primary color, with no price,
        // count, tax or delete icon.
        if (model.isDiscount) {
            goodName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            goodMoney.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            goodPrice.setText("");
            goodCount.setText("");
            id_delete.setVisibility(View.INVISIBLE);
            goodMoney.setText(model.discountTotal);
            id_good_tax.setText("");
        } else {
            id_delete.setVisibility(View.VISIBLE);
            goodName.setTextColor(context.getResources().getColor(R.color.settings_text_color));
            goodMoney.setTextColor(context.getResources().getColor(R.color.settings_text_color));
            // isShowAsDiscount rows take price and amount from the discountPrice and
            // discountAmount models; other rows use showPrice, leaving the price blank when it is
            // "0", and totalAmount.
            if (model.isShowAsDiscount) {
                goodPrice.setText(model.discountPrice.taxPrice);
                goodMoney.setText(model.discountAmount.totalAmount);
            } else {
                goodPrice.setText(model.showPrice.equals("0") ? "" : model.showPrice);
                goodMoney.setText(model.totalAmount);
            }
            if (model.taxrate.contains("%")) {
                id_good_tax.setText(model.taxrate);
            } else {
                id_good_tax.setText(model.taxrate);
            }
            goodCount.setText(model.quantity);
        }

        // Applied last so it overrides the VISIBLE set above for normal items.
        if (!editEnable) {
            id_delete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides every divider line and shows the tax column only in the new layout; enable sets
     * whether the row is clickable.
     */
    private void bindViews(View view, boolean isNewLayout, boolean enable) {
        goodName = (TextView) view.findViewById(R.id.id_good_name);
        goodPrice = (TextView) view.findViewById(R.id.id_good_price);
        goodMoney = (TextView) view.findViewById(R.id.id_good_money);
        id_good_tax = (TextView) view.findViewById(R.id.id_good_tax);
        goodCount = (TextView) view.findViewById(R.id.id_good_count);
        id_delete = (ImageView) view.findViewById(R.id.id_delete);
        id_rootView = (LinearLayout) view.findViewById(R.id.id_rootView);
        id_left_linearlayout = (LinearLayout) view.findViewById(R.id.id_left_linearlayout);
        lineFirst = view.findViewById(R.id.id_linefirst);
        lineSecond = view.findViewById(R.id.id_linesecond);
        lineThird = view.findViewById(R.id.id_linethird);
        lineFourth = view.findViewById(R.id.id_lineforth);
        lineFive = view.findViewById(R.id.id_linefive);
        bottomLine = view.findViewById(R.id.id_buttomline);
        id_good_tax.setVisibility(isNewLayout ? View.VISIBLE : View.GONE);
        lineFirst.setVisibility(View.INVISIBLE);
        lineSecond.setVisibility(View.INVISIBLE);
        lineThird.setVisibility(View.INVISIBLE);
        lineFourth.setVisibility(View.INVISIBLE);
        lineFive.setVisibility(View.INVISIBLE);
        bottomLine.setVisibility(View.INVISIBLE);
        id_left_linearlayout.setBackgroundColor(Color.WHITE);
        id_rootView.setClickable(enable);
        id_rootView.setEnabled(enable);
    }

    /**
     * Takes effect the next time setTaxGoods draws the row.
     */
    public void setEidtEnable(boolean enable) {
        this.editEnable = enable;
    }
}
