/*
 * Shows SpbmItem rows in a RecyclerView, each with the item's SPMC, its ZZSSL and an icon chosen
 * by HZX, and turns taps into callbacks on an OnSpbmItemClickListener. The adapter keeps its own
 * list; updateData replaces its contents, and the click handlers read that list by adapter
 * position. A tap on a row reports onSpbmItemClicked, while a tap on the icon reports the same for
 * HZX items and onSpbmInfoClicked otherwise.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.spbm.model.SpbmItem;

import java.util.ArrayList;
import java.util.List;

public final class SpbmListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<SpbmItem> items;
    private OnSpbmItemClickListener itemClickListener;

    public SpbmListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Copies the caller's elements into the adapter's own list, so later changes to the caller's
     * list don't show here; a null list makes addAll throw. The RecyclerView is not notified, so
     * the caller must trigger a refresh afterwards.
     */
    public void updateData(List<SpbmItem> items){
        this.items.clear();
        this.items.addAll(items);
    }

    public void setItemClickListener(OnSpbmItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Without a listener set, every tap is ignored.
     */
    public interface OnSpbmItemClickListener {
        void onSpbmItemClicked(SpbmItem item);

        void onSpbmInfoClicked(SpbmItem item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spbm_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spbm_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ( holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            SpbmItem item = items.get(position);
            itemHolder.title.setText(item.SPMC);
            itemHolder.taxRate.setText(item.ZZSSL);
            // HZX true shows ic_right_16dp and false shows ic_info, matching which callback a tap
            // on the icon fires.
            itemHolder.rightImage.setImageResource(item.HZX?R.drawable.ic_right_16dp:R.drawable.ic_info);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so every row is built from item_spbm_item as an
        // ItemViewHolder.
        return 1;
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView taxRate;
        public ImageView rightImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.id_spmc);
            taxRate = (TextView) itemView.findViewById(R.id.id_zzssl);
            rightImage = (ImageView) itemView.findViewById(R.id.iv_right);
            // The icon gets its own listener so it can send non-HZX items to onSpbmInfoClicked
            // instead of the row callback.
            rightImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition returns -1 when the holder has no current position,
                        // and the size check covers a list replaced by updateData before the view
                        // refreshed.
                        int position = getAdapterPosition();
                        if (position < 0 || position >= items.size()) {
                            return;
                        }
                        SpbmItem item = items.get(position);
                        if (item.HZX) {
                            // HZX items delegate to the row handler, so tapping the icon behaves
                            // like tapping the row.
                            ItemViewHolder.this.onClick(v);
                        } else {
                            itemClickListener.onSpbmInfoClicked(item);
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                int position = getAdapterPosition();
                if (position < 0 || position >= items.size()) {
                    return;
                }
                itemClickListener.onSpbmItemClicked(items.get(getAdapterPosition()));
            }
        }
    }
}
