/*
 * Drives FillOutActivity end to end and reads results back through its views, dialogs, toasts and
 * the use-case hub. Both tests call InvoiceDesk.connectApp, then select an invoice type on
 * BaseAppContext before the activity is built, and wait for the invoice number field to fill
 * before touching the form. scanTitle gets the buyer into the form by handing CaptureActivity a QR
 * image file through a system property and passing its result back. After issuing, each test
 * queries the device by the form's code and number to check what was stored.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppHunter;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Making a roll-paper invoice on FillOutActivity: the buyer from a scanned title QR code, a goods
 * line picked from the list, preview, issue and print; the invoice is then found on the device.
 * An ordinary invoice's form adds lines below the screen as well (native graphics: the rows are
 * as high as their text), and its drawer's name is offered on the next form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHunter.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FillOutTest {

    /**
     * Runs once before any test in the class, so both tests share whatever StandIns.start sets up.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Taps the scan button; the scanner reads a QR image of the title and hands the result back. */
    private static void scanTitle(FillOutActivity activity, String title) throws Exception {
        // The title is UTF-8 encoded and then Base64 with NO_WRAP, so the QR payload is one line
        // with no line breaks; the code is 300 by 300 modules.
        BitMatrix code = new QRCodeWriter().encode(Base64.encodeToString(title.getBytes("UTF-8"), Base64.NO_WRAP),
                BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // One pixel per module: set bits become black (0) and clear bits white (0xFFFFFF), giving
        // an image the same size as the matrix.
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("title", ".png");
        ImageIO.write(image, "png", png);
        // The property is set before the scan button is clicked, so the path is in place by the
        // time the scanner activity is built below.
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());

        activity.findViewById(R.id.scanTitle).performClick();
        // Takes the intent the click started for a result; without the click this would have no
        // intent to read.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
        // The scanner's result code and intent are delivered back to the form as if the scan
        // screen had finished.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void makesARollPaperInvoice() throws Exception {
        InvoiceDesk.connectApp();
        // The type is chosen before the activity is built, so the form opens for type 025.
        BaseAppContext.getInstance().onFpLxChanged("025");
        final FillOutActivity activity = Robolectric.buildActivity(FillOutActivity.class).setup().get();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The number is filled in asynchronously; every later step assumes the form has
                // it.
                return ((TextView) activity.findViewById(R.id.invoiceNumber)).length() > 0;
            }
        });
        // The keys fkfMc and fkfSbh carry the name and the code that the next lines expect in the
        // buyer fields.
        scanTitle(activity, "{\"fkfMc\":\"上海示例餐饮有限公司\",\"mobile\":\"\",\"fkfSbh\":\"91310000MA1FL0002Y\"}");
        final TextView buyer = (TextView) activity.findViewById(R.id.purchaserName);
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return buyer.length() > 0;
            }
        });
        // The fkfSbh value from the scanned title is what shows up in the purcharserCode field.
        assertEquals("91310000MA1FL0002Y", ((TextView) activity.findViewById(R.id.purcharserCode)).getText().toString());
        ((TextView) activity.findViewById(R.id.invoice_get_name)).setText("李四");

        RecyclerView goods = (RecyclerView) activity.findViewById(R.id.spbmData);
        // The last child is the row that opens the goods dialog.
        goods.getChildAt(goods.getChildCount() - 1).performClick();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The check holds only once a dialog exists and its list has at least two entries,
                // so the pick below does not land on an empty or half-filled list.
                return d != null && ((ListView) d.findViewById(R.id.id_good_list)).getAdapter().getCount() > 1;
            }
        });
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_good_list);
        // Position 0 with a null view and id 0 picks the first goods entry.
        list.performItemClick(null, 0, 0);

        InvoiceDesk.makeInvoice(activity);
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        // Code and number are read before makeDone finishes the activity and are needed for the
        // device query.
        String code = ((TextView) activity.findViewById(R.id.invoiceCode)).getText().toString();
        String number = ((TextView) activity.findViewById(R.id.invoiceNumber)).getText().toString();
        activity.findViewById(R.id.makeDone).performClick();
        assertTrue(activity.isFinishing());

        // A one-slot array lets the anonymous callback hand back either the invoice or, on error,
        // the message string; a string here makes the cast below throw ClassCastException.
        final Object[] found = new Object[1];
        BaseAppContext.getInstance().getUseCaseHub().execute(new QueryInvoiceList.Request("025", code, number, number),
                new UseCase.UseCaseCallback<QueryInvoiceList.Response>() {
                    @Override
                    public void onSuccess(QueryInvoiceList.Response response) {
                        found[0] = response.invoiceList.get(0);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        found[0] = msg;
                    }
                });
        InvoiceDesk.awaitOn(found);
        TaxInvoice invoice = (TaxInvoice) found[0];
        assertEquals("上海示例餐饮有限公司", invoice.gfNsrMc);
        assertEquals("*餐饮服务*工作餐", invoice.goodsList.get(0).name);
        // compareTo ignores scale, so 100.00 and 100 both count as equal.
        assertEquals(0, new BigDecimal("100").compareTo(invoice.totalAmount));
        // stripTrailingZeros turns a quantity such as 1.000 into 1 before it is compared as text.
        assertEquals("1", invoice.goodsList.get(0).quantity.stripTrailingZeros().toPlainString());
    }

    @Test
    public void ordinaryFormAddsLinesBelowTheScreen() throws Exception {
        InvoiceDesk.connectApp();
        // Type 007 is selected before the form is built.
        BaseAppContext.getInstance().onFpLxChanged("007");
        final FillOutActivity activity = Robolectric.buildActivity(FillOutActivity.class).setup().get();
        final TextView number = (TextView) activity.findViewById(R.id.invoiceNumber);
        AppSession.waitFor(() -> number.length() > 0);
        String code = ((TextView) activity.findViewById(R.id.invoiceCode)).getText().toString();
        // The number is kept before issuing so the stored invoice can be found afterwards.
        String issued = number.getText().toString();
        ((TextView) activity.findViewById(R.id.purchaserName)).setText("上海示例餐饮有限公司");
        ((TextView) activity.findViewById(R.id.purcharserCode)).setText("91310000MA1FL0002Y");

        final RecyclerView goods = (RecyclerView) activity.findViewById(R.id.spbmData);
        // Four passes: on pass 0 the list has 1 row and index 0 is clicked, on pass 3 it has 4
        // rows and index 3 is clicked.
        for (int line = 0; line < 4; line++) {
            // The add row follows the lines picked so far.
            final int rows = line + 1;
            AppSession.waitFor(() -> goods.getChildCount() == rows);
            goods.getChildAt(line).performClick();
            // Waits for the dialog opened by that click before its list is used.
            AppSession.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_good_list)).performItemClick(null, 0, 0);
        }
        ((TextView) activity.findViewById(R.id.invoice_send_name)).setText("王小明");
        // The drawer's name is set just before issuing.
        InvoiceDesk.makeInvoice(activity);

        // The drawer's name is offered on the next invoice's form as it is typed.
        FillOutActivity next = Robolectric.buildActivity(FillOutActivity.class).setup().get();
        final AutoCompleteTextView drawer = (AutoCompleteTextView) next.findViewById(R.id.invoice_send_name);
        // A prefix of the stored name; the adapter is checked only after it reports at least one
        // match.
        drawer.setText("王小");
        AppSession.waitFor(() -> drawer.getAdapter().getCount() > 0);
        assertEquals("王小明", drawer.getAdapter().getItem(0));

        // Code and the same number twice select the single invoice issued above.
        QueryInvoiceList.Response found = AppSession.run(new QueryInvoiceList.Request("007", code, issued, issued));
        assertEquals(4, found.invoiceList.get(0).goodsList.size());
        // Four goods lines must add up to 400; compareTo again ignores scale.
        assertEquals(0, new BigDecimal("400").compareTo(found.invoiceList.get(0).totalAmount));
    }
}
