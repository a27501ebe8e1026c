/*
 * Runs PrinterSetupActivity against the connected box. open() accepts the warning dialog and waits
 * for the printer model to read "80". The test then picks a top margin of 3 in the number-picker
 * dialog, saves it and waits for the "保存参数成功" toast. It prints a sample until the latest dialog's
 * title reads "打印样票成功", then reopens the page to see the margin read back as "往下3毫米".
 */
package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.printersetup.ui.PrinterSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;


/** Flat printer setup: the box's printer and margin are read, a new margin saved, a sample printed. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetupTest {

    @Before
    public void startApp() {
        DeviceApp.start();
        DeviceApp.connectBox();
    }

    /**
     * Shared by the first visit and the re-check, so both accept the same warning and make the
     * same wait. An empty model text means the box has not answered yet.
     */
    private PrinterSetupActivity open() throws Exception {
        PrinterSetupActivity activity = Robolectric.buildActivity(PrinterSetupActivity.class).setup().get();
        DeviceApp.tapDialogRight(); // the warning: go on
        TextView model = (TextView) activity.findViewById(R.id.printer_model);
        for (int i = 0; i < 100 && model.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals("80", model.getText().toString());
        return activity;
    }

    @Test
    public void marginIsSavedOnTheBoxAndASampleIsPrinted() throws Exception {
        PrinterSetupActivity activity = open();

        activity.findViewById(R.id.topMarginField).performClick();
        // Runs pending main-looper work so the picker dialog exists before getLatestDialog is
        // asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.value)).setValue(3);
        // The first right tap confirms the picker's value; the one after save confirms the save.
        DeviceApp.tapDialogRight();
        activity.findViewById(R.id.save_offset).performClick();
        DeviceApp.tapDialogRight();
        // Stops when the save button is enabled again or the success toast shows, or after 100
        // rounds. Here the looper is drained with idle() instead of being advanced in time.
        for (int i = 0; i < 100 && activity.findViewById(R.id.save_offset).isEnabled() == false
                && !"保存参数成功".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("保存参数成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.print_sample).performClick();
        DeviceApp.tapDialogRight();
        TextView title = null;
        // The latest dialog is looked up afresh each round, because the sample's result comes in a
        // new dialog. title keeps the last one read if the loop runs out.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
            if ("打印样票成功".equals(title.getText().toString())) break;
            Thread.sleep(100);
        }
        assertEquals("打印样票成功", title.getText().toString());

        // A new activity reads the margin from the box again, so the check covers what was stored
        // there, not only what was on screen.
        PrinterSetupActivity again = open();
        assertEquals("往下3毫米", ((TextView) again.findViewById(R.id.topMarginField)).getText().toString());
    }
}
