/*
 * Wraps a view in the matching FormItem type. A TextView or any of its subclasses becomes a
 * TextViewItem, and any other view type is rejected with IllegalArgumentException.
 */
package com.bralevex.tcbox.ui.form.item;

import android.view.View;
import android.widget.TextView;

/**
 * 表单项工厂
 */
public class ItemFactory {
    public static FormItem create(View view) {
        return create(view, 0);
    }

    public static FormItem create(View view, int key) {
        FormItem formItem;
        if (view instanceof TextView) {
            formItem = new TextViewItem<>((TextView) view);
        } else {
            throw new IllegalArgumentException("Don't support create for " + view.getClass());
        }
        return formItem;
    }
}
