/*
 * Form item backed by a TextView that exposes the view's trimmed text as its value. The view is
 * held through a WeakReference, so the item does not keep it alive. Once the view is collected,
 * setters and reset do nothing, and getters return 0, null or false. reset restores the default
 * text, which is empty unless one is given.
 */
package com.bralevex.tcbox.ui.form.item;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * TextView的表单项
 */
public class TextViewItem<V extends TextView> implements FormItem<String> {
    private WeakReference<V> viewRef;
    private String defaultText;

    public TextViewItem(V textView) {
        this(textView, "");
    }

    public TextViewItem(V textView, String defaultText) {
        viewRef = new WeakReference<>(textView);
        this.defaultText = defaultText;
    }

    @Override
    public int getKey() {
        TextView textView = viewRef.get();
        if (textView == null) return 0;
        // The key follows the view's own hashCode and becomes 0 once the view is gone.
        return textView.hashCode();
    }

    @Override
    public void setValue(String value) {
        TextView textView = viewRef.get();
        if (textView == null) return;
        textView.setText(value);
    }

    @Override
    public String getValue() {
        TextView textView = viewRef.get();
        if (textView == null) return null;
        return getText(textView);
    }

    @Override
    public View getView() {
        return viewRef.get();
    }

    @Override
    public void reset() {
        TextView textView = viewRef.get();
        if (textView == null) return;
        textView.setText(defaultText);
    }

    @Override
    public void setEnabled(boolean enabled) {
        TextView textView = viewRef.get();
        if (textView == null) return;
        textView.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        TextView textView = viewRef.get();
        if (textView == null) return false;
        return textView.isEnabled();
    }

    public static String getText(TextView textView) {
        // Trims leading and trailing whitespace, so text "  ab " yields "ab", and a field holding
        // only spaces counts as empty for StringValidator.
        return textView.getText().toString().trim();
    }
}
