/*
 * Binder for KeyValue rows: canBindData accepts only KeyValue items, create inflates
 * item_detail_record_header, and bind copies the pair's name and value into the holder's two
 * TextViews.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.b_2;
import com.a.a.h;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.pay.detail.model.KeyValue;

public class RecordDetailHeaderItemBinder extends h<KeyValue, RecordDetailHeaderItemBinder.ViewHolder> {
    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_detail_record_header, parent, false));
    }

    @Override
    public void bind(ViewHolder holder, KeyValue item) {
        holder.setItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof KeyValue;
    }


    class ViewHolder extends b_2<KeyValue> {

        /**
         * These fields are package-private because the generated ViewBinding class assigns them
         * directly. ButterKnife.bind below fills them and throws if the layout lacks either id.
         */
        @BindView(R.id.fieldName)
        TextView fieldName;
        @BindView(R.id.fieldValue)
        TextView fieldValue;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setItem(KeyValue item) {
            fieldName.setText(item.name);
            fieldValue.setText(item.value);
        }
    }


}
