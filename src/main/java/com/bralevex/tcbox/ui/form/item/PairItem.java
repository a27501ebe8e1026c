/*
 * Form item whose value is a Pair of two other items, for validators such as MatchValidator that
 * compare them. It has no view, always uses key 0 and reports itself disabled. reset and
 * setEnabled do nothing, so the wrapped items must be reset or enabled on their own.
 */
package com.bralevex.tcbox.ui.form.item;

import android.support.v4.util.Pair;
import android.view.View;

public class PairItem implements FormItem<Pair<FormItem, FormItem>> {
    private Pair<FormItem, FormItem> pair;

    public PairItem(FormItem item1, FormItem item2) {
        pair = new Pair<>(item1, item2);
    }

    @Override
    public int getKey() {
        return 0;
    }

    @Override
    public void setValue(Pair<FormItem, FormItem> value) {
        pair = value;
    }

    @Override
    public Pair<FormItem, FormItem> getValue() {
        return pair;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void reset() {

    }
}
