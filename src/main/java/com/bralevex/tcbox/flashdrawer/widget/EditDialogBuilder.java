/*
 * Wraps a MaterialDialog around a custom layout with a title, a message, an amount field and two
 * buttons. Fluent setters fill or hide those views. The dialog is built in the constructor, so
 * setters can be chained before or after show(). Both button clicks go to one ButtonClickListener,
 * which gets this builder, to read getAmount, and the MaterialDialog, to dismiss it.
 */
package com.bralevex.tcbox.flashdrawer.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public class EditDialogBuilder {

    TextView titleView;
    TextView contentView;
    LinearLayout containerLayout;
    View middleLine;
    Button leftButton;
    Button rightButton;
    ClearEditText amountEditText;

    private MaterialDialog dialog;

    private Context context;
    private ButtonClickListener buttonClickListener;

    public EditDialogBuilder(Context context, boolean cancelable, boolean autoDismiss) {
        this.context = context;
        init(cancelable, autoDismiss);
    }

    private void init(boolean cancelable, boolean autoDismiss) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        containerLayout = (LinearLayout) view.findViewById(R.id.dialog_container);
        middleLine = view.findViewById(R.id.middle_line);
        leftButton = (Button) view.findViewById(R.id.button_left);
        rightButton = (Button) view.findViewById(R.id.button_right);
        amountEditText = (ClearEditText) view.findViewById(R.id.amount);
        // cancelable controls closing by the back key or an outside touch. The custom buttons
        // below only notify the listener and never close the dialog themselves.
        dialog = new MaterialDialog.Builder(context)
                .customView(view, false)
                .cancelable(cancelable)
                .autoDismiss(autoDismiss)
                .build();
        // The lambdas route through the public onButton methods, so code can also trigger a button
        // click directly.
        leftButton.setOnClickListener(view1 -> {
            onButtonLeftClicked();
        });
        rightButton.setOnClickListener(view12 -> {
            onButtonRightClicked();
        });
    }

    public EditDialogBuilder setAmount(String amount) {
        amountEditText.setText(amount);
        return this;
    }

    public EditDialogBuilder setTitle(String title) {
        // A null or empty title hides the view; a later non-empty call sets the text but does not
        // make the view visible again. setContent behaves the same way.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public EditDialogBuilder setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
        return this;
    }

    public EditDialogBuilder setButtonLeft(String leftText) {
        // Hiding either button also hides the divider between them, so a one-button dialog shows
        // no stray line.
        if (TextUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftText);
        }
        return this;
    }

    public EditDialogBuilder setButtonRight(String rightText) {
        if (TextUtils.isEmpty(rightText)) {
            rightButton.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        } else {
            rightButton.setText(rightText);
        }
        return this;
    }

    public EditDialogBuilder show() {
        dialog.show();
        return this;
    }

    public void onButtonLeftClicked() {
        // Without a listener a click does nothing and the dialog stays open.
        if (buttonClickListener != null) {
            buttonClickListener.onButtonLeft(this, dialog);
        }
    }

    public void onButtonRightClicked() {
        if (buttonClickListener != null) {
            buttonClickListener.onButtonRight(this, dialog);
        }
    }

    public interface ButtonClickListener {
        void onButtonLeft(EditDialogBuilder dialog, MaterialDialog materialDialog);

        void onButtonRight(EditDialogBuilder dialog, MaterialDialog materialDialog);
    }

    /**
     * Replaces any earlier listener; passing null makes both buttons do nothing.
     */
    public EditDialogBuilder setmOnButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
        return this;
    }

    public String getAmount() {
        // Returns the field's current text as typed, with no trimming or number parsing.
        return amountEditText.getText().toString();
    }
}
