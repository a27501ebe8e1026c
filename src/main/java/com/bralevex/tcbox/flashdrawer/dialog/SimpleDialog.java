/*
 * Builds a MaterialDialog around the dialog_simple layout, with a title, text or custom content,
 * and up to three buttons, all configured through chained setters that return this. The
 * constructor inflates the layout and builds the dialog at once, so the setters change views that
 * already belong to it. Button clicks go to listener objects that are set separately: left and
 * right share one listener, and the middle button has its own.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;

/**
 * 简单对话框
 */
public class SimpleDialog {
    private Context context;
    private MaterialDialog dialog;
    private TextView titleView;
    private TextView contentView;
    private Button leftButton;
    private Button rightButton;
    private View buttonDivider;
    private Button middleButton;
    private View middleButtonDivider;

    private FrameLayout contentContainer;

    private OnButtonClickListener buttonListener;
    private OnMiddleButtonClickListener middleButtonListener;

    /**
     * cancelable and autoDismiss are passed straight to the MaterialDialog builder.
     */
    public SimpleDialog(Context context, boolean cancelable, boolean autoDismiss) {
        this.context = context;
        init(cancelable, autoDismiss);
    }

    private void init(boolean cancelable, boolean autoDismiss) {
        View decorView = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null);
        titleView = (TextView) decorView.findViewById(R.id.dialog_title);
        contentView = (TextView) decorView.findViewById(R.id.dialog_content);
        contentContainer = (FrameLayout) decorView.findViewById(R.id.dialog_container);
        leftButton = (Button) decorView.findViewById(R.id.button_left);
        rightButton = (Button) decorView.findViewById(R.id.button_right);
        buttonDivider = decorView.findViewById(R.id.middle_line);
        //获取中间按钮的ID
        middleButtonDivider = decorView.findViewById(R.id.line);
        middleButton = (Button) decorView.findViewById(R.id.button_middle);
        // The false argument asks the builder not to wrap the layout in a scroll view.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).customView(decorView, false);

        this.dialog = builder.cancelable(cancelable).autoDismiss(autoDismiss).build();

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it must be set before the user can click;
                // it receives the dialog so the handler can dismiss it.
                buttonListener.onButtonLeft(dialog);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonListener.onButtonRight(dialog);
            }
        });

        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the separate middle listener, which must likewise be set before this button
                // is clicked.
                middleButtonListener.onButtonMiddle(dialog);
            }
        });
    }

    public SimpleDialog setTitle(String title) {
        // An empty or null title hides the view instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        return this;
    }

    public SimpleDialog setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else
            contentView.setText(content);
        return this;
    }

    public SimpleDialog setContent(View contentView) {
        // Hides the text view and adds the given view to the container; each call adds another
        // child, stacked in the FrameLayout.
        this.contentView.setVisibility(View.GONE);
        contentContainer.addView(contentView);
        return this;
    }

    public SimpleDialog setButtonLeft(String text) {
        if (TextUtils.isEmpty(text)) {
            leftButton.setVisibility(View.GONE);
            // Left and right share one divider, so emptying either button's text hides it.
            buttonDivider.setVisibility(View.GONE);
        } else
            leftButton.setText(text);
        return this;
    }

    public SimpleDialog setButtonRight(String text) {
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else
            rightButton.setText(text);
        return this;
    }

    //设置中间按钮
    public SimpleDialog setButtonMiddle(String text) {
        // Unlike the left and right setters, this one also sets VISIBLE, so a middle button hidden
        // earlier comes back.
        if (!TextUtils.isEmpty(text)) {
            middleButton.setVisibility(View.VISIBLE);
            middleButtonDivider.setVisibility(View.VISIBLE);
            middleButton.setText(text);
        } else {
            middleButton.setVisibility(View.GONE);
            middleButtonDivider.setVisibility(View.GONE);
        }
        return this;
    }

    public SimpleDialog setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
        return this;
    }

    public SimpleDialog setContentGravity(int gravity) {
        contentView.setGravity(gravity);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public Dialog dialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public SimpleDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonListener = listener;
        return this;
    }

    //中间按钮
    public SimpleDialog setOnButtonMiddleClickListenner(OnMiddleButtonClickListener listenner) {
        this.middleButtonListener = listenner;
        return this;
    }

    /**
     * Both callbacks get the MaterialDialog, so a handler can dismiss or query it.
     */
    public interface OnButtonClickListener {
        void onButtonLeft(MaterialDialog dialog);

        void onButtonRight(MaterialDialog dialog);
    }

    //中间按钮
    public interface OnMiddleButtonClickListener {
        void onButtonMiddle(MaterialDialog dialog);
    }
}
