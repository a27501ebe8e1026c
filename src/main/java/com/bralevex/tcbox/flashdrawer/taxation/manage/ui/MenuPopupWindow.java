/*
 * Shows a popup holding a list of menu entries that is fixed when the window is constructed. The
 * constructor builds the layout and list at once, so the list view already exists when a click
 * listener is attached later. A click passes only the row position to the caller's listener and
 * then closes the popup. Positions depend on the tax host's state at construction: position 0 is
 * always the first entry, and positions 1 and 2 exist only if the host was connected then.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.widget.BasePopupWindow;
import com.bralevex.tcbox.flashdrawer.base.widget.ObjectListAdapter;
import com.bralevex.tcbox.flashdrawer.base.widget.ViewFinder;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow extends BasePopupWindow {
    private Context context;
    private ListView listView;
    private List<String> menuItems;

    private MenuAdapter menuAdapter;


    public MenuPopupWindow(Context context) {
        super(context);
        this.context = context;
        setupMenu();
    }

    /**
     * Replaces any earlier item listener, and the given listener must be non-null because it is
     * called on every click.
     */
    public void setOnitemclickListener(final MenuItemClickListener listener){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The listener runs before the popup is dismissed, so it sees the window still
                // showing.
                listener.onItemClick(position);
                dismiss();
            }
        });
    }

    private void setupMenu(){
        // Inflated without a parent, so the size comes from the setWidth and setHeight calls below
        // rather than from the layout's root parameters.
        view = inflater.inflate(R.layout.pop_menu_layout, null);
        setContentView(view);
        // Width is 40% of screen width, truncated: a 1080-pixel screen gives 432.
        int w = (int) (DisplayUtils.getScreenWidth(context) * 0.4);
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        listView = (ListView) view.findViewById(R.id.id_listview);
        menuItems = new ArrayList<String>();
        menuItems.add("设置向导");
        // Parameter and time items are only offered while the tax host is connected
        if (BaseAppContext.getInstance().getTaxHost().isConnected()){
            menuItems.add("清除参数");
            menuItems.add("校准时间");
        }

        // Entries are read once here, so a later change in the host connection does not change the
        // menu until a new window is built.
        menuAdapter = new MenuAdapter(context,menuItems);
        listView.setAdapter(menuAdapter);
    }

    class MenuAdapter extends ObjectListAdapter<String> {

        public MenuAdapter(Context context, List<String> objectList) {
            super(context, objectList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, null);

            TextView tv_left_name = (TextView) ViewFinder.get(convertView, R.id.id_left_name);
            // The text colour is set on every bind, so recycled rows always show the same colour.
            tv_left_name.setTextColor(MenuPopupWindow.this.context.getResources().getColor(R.color.color_text_Large));
            String name = getItem(position);
            tv_left_name.setText(name);

            return convertView;
        }
    }

    public interface MenuItemClickListener{
        void onItemClick(int position);
    }
}
