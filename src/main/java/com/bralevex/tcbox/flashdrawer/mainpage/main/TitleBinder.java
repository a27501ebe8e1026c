/*
 * Renders section title rows: create inflates R.layout.item_title, and bind writes
 * TitleItem.getString into the row's TextView. canBindData claims only TitleItem instances. No
 * click handling is set up for these rows.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;

/**
 * 标题列表容器
 */

public class TitleBinder extends com.a.a.h<TitleItem, TitleBinder.ViewHolder> {

    @Override
    public TitleBinder.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(ViewHolder holder, TitleItem item) {
        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof TitleItem;
    }

    class ViewHolder extends BaseItemHolder<TitleItem> {

        @BindView(R.id.tv)
        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills tv; setDataItem would throw on a null tv if this were skipped.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setDataItem(TitleItem item) {
            // The item's string is shown as is, with no formatting.
            tv.setText(item.getString());
        }
    }
}
