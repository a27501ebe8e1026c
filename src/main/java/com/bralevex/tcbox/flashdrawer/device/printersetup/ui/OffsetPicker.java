/*
 * Wraps a NumberPicker found inside a given root view. Callers set its range and value and can
 * read back both the index and the label shown for it. The root view is what gets placed in a
 * dialog.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.ui;

import android.view.View;
import android.widget.NumberPicker;

import com.bralevex.tcbox.flashdrawer.R;

public class OffsetPicker {
    private NumberPicker picker;
    private View rootView;

    public OffsetPicker(View pickerRoot, String[] values) {
        this.rootView = pickerRoot;
        picker = (NumberPicker) pickerRoot.findViewById(R.id.value);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(true);
    }

    public void setMinValue(int value) {
        picker.setMinValue(value);
    }

    public void setMaxValue(int value) {
        picker.setMaxValue(value);
    }

    public View getView() {
        return rootView;
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    public int getValue() {
        return picker.getValue();
    }

    public String getDisplayValue() {
        String[] values = picker.getDisplayedValues();
        // Labels are indexed from zero while values start at the minimum, e.g. min 0 and value 3
        // read values[3].
        return values[picker.getValue() - picker.getMinValue()];
    }
}
