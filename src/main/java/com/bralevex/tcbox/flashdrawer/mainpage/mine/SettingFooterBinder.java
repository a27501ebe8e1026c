/*
 * Shows String items as a footer row from the item_setting_exit layout, with the string as the
 * row's text. Unlike SettingBinder, the holder registers an anonymous click handler rather than
 * itself. That handler forwards clicks to the binder's listener only when one is set.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.b.c;
import com.a.a.b_2.a_2;
import com.a.a.h;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;

public class SettingFooterBinder extends h<String, SettingFooterBinder.ViewHolder>{
    private SettingFooterItemClickListener listener;

    public SettingFooterBinder(c itemDecoration) {
        super(itemDecoration);
    }

    public SettingFooterBinder() {
    }

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_setting_exit, parent, false));
    }

    @Override
    public void bind(ViewHolder holder, String item) {

        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        // Any String qualifies, so every string in the list is drawn as this footer row.
        return item instanceof String;
    }

    public interface SettingFooterItemClickListener
    {
        void onItemClick(View itemView, String data);
    }

    public void setOnItemClickListener(SettingFooterItemClickListener listener)
    {
        this.listener = listener;
    }
    class ViewHolder extends BaseItemHolder<String>
    {

        @BindView(R.id.text)
        TextView text;

        public void setDataItem(String item)
        {
            text.setText(item);
        }

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Reads listener at click time, so a listener set after rows exist still takes effect;
            // with no listener, clicks do nothing.
            setItemClickListener(new a_2<String>() {
                @Override
                public void onItemClick(View v, String data) {
                    if(listener!=null)
                    {
                        listener.onItemClick(v,data);
                    }
                }
            });
        }
    }
}
