/*
 * Checks two dialog builders inside a bare AppCompatActivity. SimpleDialog hands the
 * MaterialDialog whose right button was clicked to its listener, and hides the left button and
 * divider when the left label is empty. EditDialogBuilder hands back the amount as typed in its
 * field, not the one it was built with.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.EditDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * A field initializer, and JUnit makes a new test instance for each test method, so each test
     * gets a fresh activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void simpleDialogHandsTheClickedButtonsDialogToTheListener() {
        // A one-element array, so the anonymous listener can write its argument back to the test.
        final MaterialDialog[] clicked = new MaterialDialog[1];
        SimpleDialog dialog = new SimpleDialog(activity, false, false)
                .setTitle("退出登录")
                .setContent("确定退出登录？")
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog d) {
                    }

                    @Override
                    public void onButtonRight(MaterialDialog d) {
                        clicked[0] = d;
                        d.dismiss();
                    }
                });
        dialog.show();
        // dialog() gives the underlying Dialog, so its views can be looked up by id.
        Dialog shown = dialog.dialog();
        assertEquals("确定退出登录？", ((TextView) shown.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals("an empty left label hides the button and the divider",
                View.GONE, shown.findViewById(R.id.middle_line).getVisibility());

        shown.findViewById(R.id.button_right).performClick();
        assertSame(shown, clicked[0]);
        // The listener dismissed the dialog itself, so this confirms the listener ran to its end.
        assertTrue(!shown.isShowing());
    }

    @Test
    public void editDialogReturnsTheAmountAsEdited() {
        final String[] refund = new String[1];
        EditDialogBuilder builder = new EditDialogBuilder(activity, false, false)
                .setTitle("退款")
                .setButtonLeft("取消")
                .setButtonRight("确认退款")
                .setAmount("12.50")
                .setmOnButtonClickListener(new EditDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onButtonLeft(EditDialogBuilder d, MaterialDialog m) {
                    }

                    @Override
                    public void onButtonRight(EditDialogBuilder d, MaterialDialog m) {
                        refund[0] = d.getAmount();
                    }
                })
                .show();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.amount)).setText("3.00");
        // Calls the builder's right-button handler directly instead of clicking a view. The typed
        // "3.00" must replace the initial "12.50".
        builder.onButtonRightClicked();
        assertEquals("3.00", refund[0]);
    }
}
