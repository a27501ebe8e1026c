/*
 * Contract for a form bound to a data object of type T. Data is read and written as a whole, items
 * are registered with their validators, and a FormListener hears about item check errors, resets
 * and enable changes. putItem returns the form, so registrations can be chained.
 */
package com.bralevex.tcbox.ui.form;

import android.view.View;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.ui.form.item.FormItem;
import com.bralevex.tcbox.ui.form.item.Validator;

/**
 * 表单接口
 */
public interface Form<T> {
    T getFormData();

    void setFormData(T data);

    void resetForm();

    void setEnabled(boolean enabled);

    Form putItem(FormItem formItem, Validator validator);

    Form putItem(View view, Validator validator);

    void setFormListener(FormListener listener);

    interface FormListener {
        void onCheckItemError(FormItem item, ErrorInfo error);

        void onResetItem(FormItem item);

        void onEnabledItem(FormItem item, boolean enabled);

        /**
         * No-op listener used as a default in place of null.
         */
        FormListener EMPTY = new FormListener() {
            @Override
            public void onCheckItemError(FormItem item, ErrorInfo error) {
            }

            @Override
            public void onResetItem(FormItem item) {
            }

            @Override
            public void onEnabledItem(FormItem item, boolean enabled) {

            }
        };
    }
}
