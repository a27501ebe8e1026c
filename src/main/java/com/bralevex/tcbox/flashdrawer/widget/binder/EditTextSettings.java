package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * Defaults give an editable single-line field with no filters; inputType 0 equals
 * InputType.TYPE_NULL.
 */
public class EditTextSettings {
    public InputFilter[] filters;
    public TextWatcher textWatcher;

    public boolean editable = true;
    public boolean enabled = true;

    public boolean singleLine = true;

    public int lines = 1;
    public int maxLines = 1;

    public int inputType = 0;
}
