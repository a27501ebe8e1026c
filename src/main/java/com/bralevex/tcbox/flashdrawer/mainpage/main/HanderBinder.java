/*
 * Adapts ErrorItem entries to a header row with make_invoice and scan buttons and an optional
 * to_pay button. Every button click is passed as the clicked View to a single HeaderClickListener,
 * so the receiver tells the buttons apart by view id. The listener is read from the enclosing
 * binder at click time, so rows built before setOnClickListener still report clicks.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;
import com.a.a.h;

public class HanderBinder extends h<ErrorItem, HanderBinder.ViewHolder> {
    private static final String logTag = "HanderBinder";
    private HanderBinder.HeaderClickListener clickListener = null;

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup root) {
        return new ViewHolder(inflater.inflate(R.layout.item_main_header_1, root, false));
    }

    @Override
    public void bind(ViewHolder holder, ErrorItem item) {
        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        // Only ErrorItem objects are accepted here.
        return item instanceof ErrorItem;
    }

    public void setOnClickListener(HeaderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface HeaderClickListener {
        public void onClick(View view);
    }

    class ViewHolder extends BaseItemHolder<ErrorItem> {
        @BindView(R.id.make_invoice)
        LinearLayout makeInvoice;
        @BindView(R.id.scan)
        LinearLayout scan;
        View toPayView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // to_pay is looked up directly rather than through a bound field, so a layout without
            // that id leaves toPayView null and no listener is attached.
            toPayView = itemView.findViewById(R.id.to_pay);
            if (toPayView != null) {
                toPayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                    }
                });
            }
        }

        @Override
        public void setDataItem(ErrorItem item) {
        }

        /**
         * Both bound buttons reach this method through the binding class, and a null clickListener
         * turns the click into a no-op.
         */
        @OnClick({R.id.make_invoice, R.id.scan})
        public void onViewClicked(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }
}
