/*
 * Abstract form that keeps its items and validators in a FormItemMap and leaves reading and
 * writing the form data to subclasses. Items are added through putItem. resetForm and setEnabled
 * then walk them in insertion order and report each one to the current FormListener. Validation is
 * delegated to the map, and the constructor wires the map's error callback so that failures are
 * forwarded to that same listener.
 */
package com.bralevex.tcbox.ui.form;

import android.view.View;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.ui.form.item.FormItem;
import com.bralevex.tcbox.ui.form.item.ItemFactory;
import com.bralevex.tcbox.ui.form.item.Validator;

/**
 * 抽象表单类
 *
 */
public abstract class BaseForm<T> implements Form<T> {
    private FormItemMap itemMap;
    /**
     * Starts as the no-op listener, so loops and callbacks can call it without null checks.
     */
    private FormListener formListener = Form.FormListener.EMPTY;

    public BaseForm() {
        itemMap = new FormItemMap();
        // checkListener is assigned by its field initializer before this constructor body runs, so
        // a non-null listener is passed here even though the field is declared further down.
        itemMap.setCheckListener(checkListener);
    }

    @Override
    public void resetForm() {
        // Stops at the first null item, so items after it are neither reset nor reported.
        for (FormItem item : itemMap.getItems()) {
            if (item == null) {
                break;
            }
            item.reset();
            formListener.onResetItem(item);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (FormItem item : itemMap.getItems()) {
            if (item == null) {
                break;
            }
            item.setEnabled(enabled);
            formListener.onEnabledItem(item, enabled);
        }
    }

    @Override
    public Form putItem(FormItem formItem, Validator validator) {
        itemMap.putItem(formItem, validator);
        return this;
    }

    @Override
    public Form putItem(View view, Validator validator) {
        // Only TextView-based views are accepted. Other views make ItemFactory throw
        // IllegalArgumentException before anything is stored.
        itemMap.putItem(ItemFactory.create(view, 0), validator);
        return this;
    }

    public ErrorInfo checkForm(boolean breakOnActualError) {
        return itemMap.checkForm(breakOnActualError);
    }


    public ErrorInfo checkFormItem(FormItem formItem) {
        return itemMap.checkFormItem(formItem);
    }

    public ErrorInfo checkFormItem(View view) {
        return itemMap.checkFormItem(view);
    }

    @Override
    public void setFormListener(FormListener listener) {
        formListener = listener == null ? FormListener.EMPTY : listener;
    }

    /**
     * Reads formListener at call time, so a listener set after construction still receives
     * validation errors.
     */
    private Validator.ValidationListener checkListener = new Validator.ValidationListener() {
        @Override
        public void onCheckError(FormItem item, ErrorInfo errorInfo) {
            formListener.onCheckItemError(item,errorInfo);
        }
    };
}
