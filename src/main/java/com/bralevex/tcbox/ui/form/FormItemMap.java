/*
 * Ordered store that pairs each form item with its validator and runs those validators on request.
 * A LinkedHashMap keeps registration order, so checks and item walks follow the order of putItem
 * calls. Putting the same item again replaces its validator but keeps the item's first position.
 * Every failing check is reported to the check listener before a result is returned.
 */
package com.bralevex.tcbox.ui.form;

import android.view.View;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.ui.form.item.FormItem;
import com.bralevex.tcbox.ui.form.item.Validator;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单项Map
 *
 */
public class FormItemMap implements FormStore {
    private Map<FormItem, Validator> items;
    private Validator.ValidationListener checkListener;

    public FormItemMap() {
        checkListener = Validator.ValidationListener.EMPTY;
        items = new LinkedHashMap<>();
    }

    @Override
    public FormItemMap putItem(FormItem formItem, Validator validator) {
        items.put(formItem, validator);
        return this;
    }

    @Override
    public Collection<FormItem> getItems() {
        // Returns the map's live key set, so items put later show up in callers' loops.
        return items.keySet();
    }

    @Override
    public void setCheckListener(Validator.ValidationListener listener) {
        checkListener = listener == null ? Validator.ValidationListener.EMPTY : listener;
    }

    /**
     * Runs each validator in order, skipping entries whose item or validator is null. With
     * breakOnActualError true, the first error is returned at once. Otherwise the result is
     * whatever the last checked item returned: if the second of three items fails and the third
     * passes, the listener is told about the second but OK is returned.
     */
    public ErrorInfo checkForm(boolean breakOnActualError) {
        ErrorInfo errorInfo = ErrorInfo.OK;

        for (Map.Entry<FormItem, Validator> entry : items.entrySet()) {
            FormItem formItem = entry.getKey();
            Validator validator = entry.getValue();

            if (formItem == null || validator == null) {
                continue;
            }

            errorInfo = validator.checkItem(formItem);
            if (errorInfo.hasError()) {
                checkListener.onCheckError(formItem, errorInfo);
                if (breakOnActualError) {
                    return errorInfo;
                }
            }
        }

        return errorInfo;
    }

    /**
     * Items are compared by reference. The first error from a matching entry is returned, and OK
     * comes back when no entry matches or every match passes.
     */
    public ErrorInfo checkFormItem(FormItem targetItem) {
        ErrorInfo errorInfo = ErrorInfo.OK;

        for (Map.Entry<FormItem, Validator> entry : items.entrySet()) {
            FormItem formItem = entry.getKey();
            if (targetItem != formItem) {
                continue;
            }

            Validator validator = entry.getValue();
            if (validator == null) {
                continue;
            }

            errorInfo = validator.checkItem(formItem);
            if (errorInfo.hasError()) {
                checkListener.onCheckError(formItem, errorInfo);
                return errorInfo;
            }
        }
        return errorInfo;
    }

    public ErrorInfo checkFormItem(View targetView) {
        ErrorInfo errorInfo = ErrorInfo.OK;

        for (Map.Entry<FormItem, Validator> entry : items.entrySet()) {
            FormItem formItem = entry.getKey();

            // Matches on the item's view by reference, so items that have no view are passed over
            // for any non-null target.
            if (formItem == null || targetView != formItem.getView()) {
                continue;
            }

            Validator validator = entry.getValue();
            if (validator == null) {
                continue;
            }

            errorInfo = validator.checkItem(formItem);
            if (errorInfo.hasError()) {
                checkListener.onCheckError(formItem, errorInfo);
                return errorInfo;
            }
        }
        return errorInfo;
    }

}
