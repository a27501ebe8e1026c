/*
 * Mutable options that EditPropertyBinder applies to a row's EditText; when singleLine is false,
 * lines sets the height, and a maxLines below lines means no line cap.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;

/**
 * Defaults give an editable single-line text field with no filters.
 */
public class EditTextSettings {
    public InputFilter[] filters;
    public TextWatcher textWatcher;

    public boolean editable = true;
    public boolean enabled = true;

    public boolean singleLine = true;

    public int lines = 1;
    public int maxLines = 1;

    public int inputType = InputType.TYPE_CLASS_TEXT;
}
