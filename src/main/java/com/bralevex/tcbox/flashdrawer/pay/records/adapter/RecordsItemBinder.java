/*
 * Turns each OrderResult into a list row. create inflates item_record, bind hands the item to the
 * holder's setItem, and canBindData accepts only OrderResult instances. All rows share the one
 * click listener held on this binder, which the holders can reach because ViewHolder is an inner
 * class.
 */
package com.bralevex.tcbox.flashdrawer.pay.records.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.b_2;
import com.a.a.h;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;

public class RecordsItemBinder extends h<OrderResult, RecordsItemBinder.ViewHolder> {



    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent yet.
        return new ViewHolder(inflater.inflate(R.layout.item_record,parent,false));
    }

    @Override
    public void bind(ViewHolder holder, OrderResult item) {
        holder.setItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof OrderResult;
    }
    class ViewHolder extends b_2<OrderResult> {


        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.money)
        TextView money;
        @BindView(R.id.completedTime)
        TextView completedTime;

        private final ColorStateList defaultStatusColors;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Captured right after binding, before any status code has recoloured the view, so
            // setItem can restore it.
            defaultStatusColors = status.getTextColors();
        }

        public void setItem(OrderResult result) {
            completedTime.setText(result.getCompletedTime());
            // The colour is reset first because translate may turn status gray or red. Without
            // this, a reused holder would keep the previous row's colour.
            status.setTextColor(defaultStatusColors);
            status.setText(translate(result.getTxnStatus()));
            title.setText(translate(result.getWalletType()));
            // Prefixes the amount's string form, so an amount of 12.50 shows as +12.50.
            money.setText("+"+result.getTotalSrcAmt());
            a(new a_2<OrderResult>() {
                @Override
                public void onItemClick(View v, OrderResult item) {
                    // The listener field is read at click time, so a listener set after rows were
                    // bound still gets clicks. With none set, a click does nothing.
                    if (itemClickListener!=null){
                        itemClickListener.onItemClick(v,item);
                    }
                }
            } );
        }

        // Maps wallet type and transaction status codes to display text
        private String translate(String text) {
            String result = "";
            // text must not be null, since a switch on a null String throws NullPointerException.
            // Any code not listed is shown unchanged.
            switch (text){
                case "1":
                    result = "支付宝";
                    break;
                case "2":
                    result = "微信";
                    break;
                case "p":
                    result = "等待支付";
                    break;
                case "s":
                    result = "收款成功";
                    status.setTextColor(Color.GRAY);
                    break;
                case "r":
                    result = "退款完成";
                    status.setTextColor(Color.RED);
                    break;
                default:
                    result = text;
            }
            return result;
        }
    }



    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, OrderResult item);
    }


}
