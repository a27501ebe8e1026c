/*
 * Shows one clickable row per device name. updateItemList throws away the current rows, rebuilds
 * them from the given names and asks for a refresh. Clicks are handled by the FieldBinder
 * registered in the constructor, and setItemClickListener hands it a listener.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import android.content.Context;

import com.a.a.f;
import com.a.a.k;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.FieldBinder;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.LeftInsetDecoration;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理设备列表项
 *
 */
public class DeviceListAdapter extends k {

    private Map<String, FormField>  itemMap;
    private f<FormField> items;
    private FieldBinder itemBinder;

    public DeviceListAdapter(Context context) {
        super();
        itemMap = new LinkedHashMap<String, FormField>();

        // The item list is created with this adapter and registered through addDataManager here,
        // and updateItemList changes only this list.
        items = new f<>(this);
        this.addDataManager(items);

        itemBinder = new FieldBinder(new LeftInsetDecoration());
        this.registerBinder(itemBinder);
    }

    public void updateItemList(List<String> names) {
        items.clear();

        for (String name : names) {
            // Each name becomes a FormField with an empty value and a true third argument. Row
            // positions therefore follow the order of names, which DeviceListPage relies on to
            // turn a clicked position back into a device.
            items.add(new FormField(name, "", true, null, 0));
        }

        notifyDataSetChanged();
    }

    /**
     * 设置设备列表项的点选事件
     *
     * @param listener 点选事件
     */
    public void setItemClickListener(final FieldBinder.OnItemClickListener listener) {
        itemBinder.setItemClickListener(listener);
    }
}
