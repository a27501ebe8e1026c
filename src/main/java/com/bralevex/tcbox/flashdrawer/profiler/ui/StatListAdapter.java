/*
 * Keeps a fixed set of rows, each a name tied to the page class it opens. setItem adds or updates
 * an entry in an insertion-ordered map. updateItemList copies the map into the shown list only
 * when that list is empty, so rows keep the order of the first setItem calls. clearItem empties
 * the shown list but keeps the map, so the next updateItemList fills it again.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import android.content.Context;

import com.a.a.f;
import com.a.a.k;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.FieldBinder;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.LeftInsetDecoration;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用于管理选项列表项
 *
 */
public class StatListAdapter extends k {

    private Map<String, FormField>  itemMap;
    private f<FormField> items;
    private FieldBinder itemBinder;

    public StatListAdapter(Context context) {
        itemMap = new LinkedHashMap<>();

        items = new f<>(this);
        this.addDataManager(items);

        itemBinder = new FieldBinder(new LeftInsetDecoration());
        this.registerBinder(itemBinder);
    }

    public void updateItemList() {
        // Copying only when the list is empty prevents duplicates: calling this twice with four
        // entries still shows four rows. An entry added after the first fill does not appear until
        // clearItem has run.
        if (items.isEmpty()) {
            items.addAll(itemMap.values());
        }
        notifyDataSetChanged();
    }

    public void setItem(String name, Class<?> klass) {
        this.putItem(name, "", klass);
    }

    /**
     * 清除表单项
     */
    public void clearItem() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Existing names are reused. Calling setItem twice with the same name keeps the first class
     * and only overwrites value, because klass is used only when the entry is created.
     */
    private void putItem(String name, String value, Class<?> klass) {
        FormField item = itemMap.get(name);

        if (item == null) {
            item = new FormField(name, value, klass != null, klass, 0);
            itemMap.put(name, item);
        }

        item.value = value;
    }

    /**
     * 设置列表项的点选事件
     *
     * @param listener 点选事件
     */
    public void setItemClickListener(final FieldBinder.OnItemClickListener listener) {
        itemBinder.setItemClickListener(listener);
    }
}
