/*
 * Builds the payment-option picker. createView inflates the dialog layout, attaches a new
 * PayWayAdapter with a vertical linear layout, and keeps the adapter so click listeners can be
 * passed to it later.
 */
package com.bralevex.tcbox.flashdrawer.widget.payWay;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bralevex.tcbox.flashdrawer.R;

public class PayWayView {

    private Context context;
    private RecyclerView recyclerView;
    private PayWayAdapter adapter;

    public PayWayView(Context context) {
        this.context = context;
    }

    public View createView() {
        // Inflated without a parent, so the caller must place the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_way, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new PayWayAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Turns off the overscroll effect at the list ends.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return view;
    }


    /**
     * createView must run first; until then adapter is null and this throws NullPointerException.
     */
    public void setOnItemClickListener(PayWayItemBinder.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
