/*
 * Shows a list of ChaoBaoItem rows in a RecyclerView: each row inflates one item layout, the
 * holder looks up its seven TextViews once, and binding copies the item's text fields into them.
 * The adapter reads straight from the list it was given, so changes the caller makes to that list
 * appear on the next bind.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

import java.util.List;

public class ChaoBaoAdapter extends RecyclerView.Adapter<ChaoBaoAdapter.ItemViewHolder> {
    private Context context;
    private List<ChaoBaoItem> items;

    public ChaoBaoAdapter(Context context, List<ChaoBaoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for layout params but not attached, because the
        // RecyclerView attaches it itself.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chaobao_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView fplxView;
        TextView jzrqView;
        TextView qsrqView;
        TextView zzrqView;
        TextView bsrqView;
        TextView scjzrqView;
        TextView statusView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            fplxView = (TextView) itemView.findViewById(R.id.id_fplx);
            jzrqView = (TextView) itemView.findViewById(R.id.id_jzrq);
            qsrqView = (TextView) itemView.findViewById(R.id.id_qsrq);
            zzrqView = (TextView) itemView.findViewById(R.id.id_zzrq);
            bsrqView = (TextView) itemView.findViewById(R.id.id_bsrq);
            scjzrqView = (TextView) itemView.findViewById(R.id.id_scjzrq);
            statusView = (TextView) itemView.findViewById(R.id.status);
        }

        public void setData(ChaoBaoItem item) {
            // A null item returns early and leaves the recycled row showing whatever text it had
            // before.
            if (item == null) return;
            fplxView.setText(item.fpLx);
            jzrqView.setText(item.kpJzSj);
            qsrqView.setText(item.bsQsRq);
            zzrqView.setText(item.bsZzRq);
            bsrqView.setText(item.zxBsRq);
            // scJzRq gets the suffix 天 appended, so an empty value shows just 天.
            scjzrqView.setText(item.scJzRq + "天");

            statusView.setText(item.status);
        }
    }
}
