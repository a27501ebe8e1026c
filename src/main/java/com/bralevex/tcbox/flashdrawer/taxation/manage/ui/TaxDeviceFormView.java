/*
 * Wraps the widgets of a tax device form: a disk number field, two token fields and an invoice
 * specification spinner. showTaxDeviceParams copies a TaxDiskParams into the widgets, and
 * getTaxDeviceParams writes the trimmed field text back into a caller's object. The spinner shows
 * AppConfig.INVOICE_ROLL_NAMES, while codes are looked up in a copy of INVOICE_ROLL_CODES by the
 * same index, so the two arrays must list entries in matching order. The disk number field shows
 * either a value or an error, told apart only by text colour.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.util.Arrays;

public class TaxDeviceFormView implements TextView.OnEditorActionListener {

    private Context context;
    private View rootView;
    private String[] rollCodes;

    public EditText mSksbbh;
    public ClearEditText mSkbhkl;
    public ClearEditText mZskl;
    public Spinner mFpgg;

    public TaxDeviceFormView(View rootView) {
        // A shallow copy, so later writes to the config array do not shift the index-to-code
        // mapping used here.
        rollCodes = Arrays.copyOf(AppConfig.INVOICE_ROLL_CODES, AppConfig.INVOICE_ROLL_CODES.length);

        this.rootView = rootView;
        bindViews(this.rootView);
        this.context = this.rootView.getContext();
    }

    private void bindViews(View rootView) {
        mSksbbh = (EditText) rootView.findViewById(R.id.diskNo);
        mZskl = (ClearEditText) rootView.findViewById(R.id.certToken);
        mSkbhkl = (ClearEditText) rootView.findViewById(R.id.deviceToken);
        mFpgg = (Spinner) rootView.findViewById(R.id.invoice_specification);

        ArrayAdapter arrayAdapter = new ArrayAdapter(rootView.getContext(), R.layout.spinner_item_device_info);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        // Names are added in array order, so spinner position i stands for rollCodes[i].
        for (String s : AppConfig.INVOICE_ROLL_NAMES)
            arrayAdapter.add(s);

        mFpgg.setAdapter(arrayAdapter);

        mSkbhkl.setOnEditorActionListener(this);
        mZskl.setOnEditorActionListener(this);
    }

    public void showTaxDeviceParams(TaxDiskParams taxDiskParams){
        // An empty disk number leaves whatever the field already shows, while both token fields
        // are always overwritten; none of the three strings may be null.
        if (!taxDiskParams.sksbbh.isEmpty())
            mSksbbh.setText(taxDiskParams.sksbbh);

        mZskl.setText(taxDiskParams.zskl);
        // Moves the cursor to the end of the filled-in text.
        mZskl.setSelection(taxDiskParams.zskl.length());

        mSkbhkl.setText(taxDiskParams.sksbkl);
        mSkbhkl.setSelection(taxDiskParams.sksbkl.length());

        // An unknown or null code falls back to position 0, the first specification.
        mFpgg.setSelection(findSpinnerIndex(rollCodes,taxDiskParams.jpggdm));

    }

    /**
     * Linear search by equality: if code equals items[2], it returns 2, and it returns 0 when
     * nothing matches.
     */
    private int findSpinnerIndex(String[] items, String code) {
        if (code == null) return 0;

        for (int i = 0; i < items.length; i++) {
            if (code.equals(items[i]))
                return i;
        }

        return 0;
    }

    public void showSksbbh(String sksbbh) {
        mSksbbh.setText(sksbbh);
        // The remark colour marks a real value; showQuerySksbbhFailed reuses the same field with
        // the accent colour for an error.
        mSksbbh.setTextColor(context.getResources().getColor(R.color.color_text_remark));
    }

    public void showQuerySksbbhFailed(String errMessage) {
        mSksbbh.setText(errMessage);
        mSksbbh.setTextColor(context.getResources().getColor(R.color.colorAccent));
    }

    /**
     * Mutates and returns the same object it was given, so the caller's other fields are kept.
     */
    public TaxDiskParams getTaxDeviceParams(TaxDiskParams diskParams){
        diskParams.sksbbh = mSksbbh.getText().toString().trim();
        diskParams.sksbkl = mSkbhkl.getText().toString().trim();
        diskParams.zskl = mZskl.getText().toString().trim();
        // When nothing is selected the spinner reports -1, which maps to an empty code here.
        diskParams.jpggdm = getItemOrEmpty(rollCodes,mFpgg.getSelectedItemPosition());

        return diskParams;
    }


    private String getItemOrEmpty(String[] items, int index){
        if (index < 0 || index >= items.length)
            return "";

        return items[index];
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }
}
