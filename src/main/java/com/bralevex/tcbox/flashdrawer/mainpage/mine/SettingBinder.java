/*
 * Renders MainItem entries as settings rows from the item_setting layout, showing an image
 * resource and a title. create inflates and binds the views, bind copies the item into them, and
 * clicks go from the holder to the optional listener set on the binder.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.b.c;
import com.a.a.b_2.a_2;
import com.a.a.h;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;

public class SettingBinder extends h<MainItem, SettingBinder.ViewHolder> {
    /**
     * May stay null; clicks are then ignored because onItemClick checks it first.
     */
    private SettingItemClickListener listener;

    public SettingBinder(c itemDecoration) {
        super(itemDecoration);
    }

    public interface SettingItemClickListener
    {
        void onItemClick(View itemView, MainItem data);
    }



    public  SettingBinder()
    {

    }

    public SettingBinder.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(ViewHolder holder, MainItem item) {
        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        // Accepts only MainItem instances; null yields false.
        return item instanceof MainItem;
    }

    class ViewHolder extends BaseItemHolder<MainItem> implements a_2<MainItem>
    {

        @BindView(R.id.item_printer)
        ImageView itemPrinter;
        @BindView(R.id.title)
        TextView title;

        public void setDataItem(MainItem item)
        {
            // getImage must return a drawable resource id, because it is passed to
            // setImageResource.
            itemPrinter.setImageResource(item.getImage());
            title.setText(item.getTitle());
        }

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The holder handles its own row clicks and reads listener at click time, so a later
            // setOnItemClickListener call also applies to rows already on screen.
            setItemClickListener(this);
        }


        @Override
        public void onItemClick(View v, MainItem data) {
            if(listener!=null)
            {
                listener.onItemClick(v,data);
            }
        }
    }

    public void setOnItemClickListener(SettingItemClickListener listener)
    {
        this.listener = listener;
    }

}
