/*
 * Shows a list of MainItem entries in a RecyclerView, one item_main row per entry with its title
 * and image, and passes taps on a row to an ItemClickListener along with the entry's class and
 * position. onBindViewHolder copies the class and position into the holder, and the holder's click
 * handler reports those stored values, so a tap reports whatever was bound most recently.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;

import java.util.List;

public class MainListAdapter extends RecyclerView.Adapter {

    /**
     * Kept exactly as the constructor received it, so getItemCount and binding read the caller's
     * list directly, and later changes to that list only show once the RecyclerView is notified.
     */
    private List<MainItem> items;


    public MainListAdapter(List<MainItem> list) {
        items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, null);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position returns itself as its view type, so a holder created for one position is
        // only reused for that same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.getTextView().setText(items.get(position).getTitle());
        itemViewHolder.getImageView().setImageResource(items.get(position).getImage());
        // Stored on the holder so onClick can report them without reading the list again.
        itemViewHolder.position = position;
        itemViewHolder.clazz = items.get(position).getClazz();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        /**
         * A do-nothing listener that the setter puts in place of null.
         */
        ItemClickListener NO_IMPL = new ItemClickListener() {
            @Override
            public void onItemClicked(Class clazz, int position) {
            }
        };

        void onItemClicked(Class clazz, int position);
    }

    /**
     * Null until setItemOnClickedListener is called, which is why onClick checks it before
     * calling.
     */
    private ItemClickListener itemClickListener;

    public void setItemOnClickedListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener == null ? ItemClickListener.NO_IMPL : clickListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private ImageView imageView;
        int position;
        Class clazz;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_tv);
            imageView = (ImageView) itemView.findViewById(R.id.item_printer);
            itemView.setOnClickListener(this);
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getImageView() {
            return imageView;
        }


        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(clazz, position);
            }
        }
    }


}
