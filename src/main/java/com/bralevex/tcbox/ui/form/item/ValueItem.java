/*
 * Form item that holds a plain value in memory and has no view, for data without a widget. Its
 * enabled state is a simple flag that is true at construction.
 */
package com.bralevex.tcbox.ui.form.item;

import android.view.View;

/**
 * 表单项
 */
public class ValueItem<T> implements FormItem<T> {
    private T defaultValue;
    private T value;
    private boolean enabled;

    public ValueItem(T value) {
        this(value, null);
    }

    public ValueItem(T value, T defaultValue) {
        enabled = true;
        this.value = value;
        this.defaultValue = defaultValue;
    }

    @Override
    public int getKey() {
        // Requires a non-null value, and the key changes whenever the value does.
        return value.hashCode();
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void reset() {
        // A null default leaves the current value in place, so items built with the one-argument
        // constructor keep their value on reset.
        if (defaultValue != null)
            value = defaultValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
