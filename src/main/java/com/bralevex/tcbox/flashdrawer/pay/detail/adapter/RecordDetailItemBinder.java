/*
 * Binder for FormField rows in the record detail list. updateView styles a row by its label, then
 * replaces known status and wallet codes in the value with readable text, so one holder type
 * serves both the enlarged amount row and the plain rows. The same holder can be bound again to a
 * different row, so every style change made for the amount row is undone by the default branch for
 * the next one.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.a.b_2;
import com.a.a.h;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppHunter;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.LeftInsetDecoration;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;

public class RecordDetailItemBinder extends h<FormField, RecordDetailItemBinder.ItemViewHolder> {

    public RecordDetailItemBinder(LeftInsetDecoration leftInsetDecoration) {
        super(leftInsetDecoration);
    }

    @Override
    public ItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.item_detail_record, parent, false));
    }

    @Override
    public void bind(ItemViewHolder holder, FormField item) {
        holder.updateView(item);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof FormField;
    }


    class ItemViewHolder extends b_2<FormField> {
        private TextView nameView;
        private TextView valueView;
        private float defaultValueSize;
        private Typeface defaultValueTypeface;
        private ColorStateList defaultValueColors;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * The value view's text size (in pixels), typeface and colors are captured once from the
         * inflated layout, before any bind changes them, so that applyLabelStyle can restore the
         * layout's style later.
         */
        public void initView(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.fieldName);
            valueView = (TextView) itemView.findViewById(R.id.fieldValue);
            defaultValueSize = valueView.getTextSize();
            defaultValueTypeface = valueView.getTypeface();
            defaultValueColors = valueView.getTextColors();
        }

        /**
         * Order matters: applyLabelStyle sets the value color first, and statusText may override
         * it, so status rows keep their gray or red. Both switches throw NullPointerException on a
         * null name or value.
         */
        public void updateView(FormField form) {
            nameView.setText(applyLabelStyle(form.name));
            valueView.setText(statusText(form.value));
        }

        /**
         * Makes the amount row larger, with a bold black value. Every other row gets a label size
         * of 15 and the value's style from the layout. Returns the label unchanged.
         */
        private String applyLabelStyle(String origin) {
            switch (origin) {
                case "收款金额": {
                    nameView.setTextSize(20);
                    valueView.setTextSize(20);
                    valueView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    valueView.setTextColor(Color.BLACK);
                    break;
                }
                default: {
                    nameView.setTextSize(15);
                    // getTextSize reports pixels, while setTextSize(float) above uses scaled-pixel
                    // units, so the saved size is restored with COMPLEX_UNIT_PX; passing it as a
                    // plain float would scale it a second time.
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultValueSize);
                    valueView.setTypeface(defaultValueTypeface);
                    valueView.setTextColor(defaultValueColors);
                    break;
                }
            }
            return origin;
        }

        /**
         * Maps single codes to display text. "s" and "r" are order statuses that also recolor the
         * value gray or red, "p" keeps the color set by applyLabelStyle, and "1" and "2" become
         * wallet names. Any other value, such as "¥12.50", is returned as is. The codes are
         * matched against every row's value, not only the status row.
         */
        private String statusText(String state) {
            switch (state) {
                case "s": {
                    valueView.setTextColor(AppHunter.getInstance().getResources().getColor(R.color.darker_gray));
                    state = "收款成功";
                    break;
                }
                case "p": {
                    state = "等待支付";
                    break;
                }
                case "r": {
                    valueView.setTextColor(Color.RED);
                    state = "退款成功";
                    break;
                }
                case "1": {
                    state = "支付宝";
                    break;
                }
                case "2": {
                    state = "微信";
                    break;
                }
                default:
                    break;
            }
            return state;
        }

    }

}
