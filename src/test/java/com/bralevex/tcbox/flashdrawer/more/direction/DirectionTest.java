/*
 * The activity is built through setup, and its WebView's shadow is read for the URL it loaded. The
 * asset itself is opened to check that it is the help page. Before each back press the test sets
 * the shadow's canGoBack flag, so the activity's choice between going back in the page and
 * finishing can be tested both ways.
 */
package com.bralevex.tcbox.flashdrawer.more.direction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.bralevex.tcbox.flashdrawer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The help screen shows the app's help page from its assets; the back key steps back in the page
 * history before it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectionTest {

    @Test
    public void showsTheHelpPageAndGoesBackInItBeforeLeaving() throws Exception {
        DirectionActivity activity = Robolectric.buildActivity(DirectionActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_help));
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("index.html")) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<title>使用帮助</title>"));
        }

        // With history present, one back press calls goBack once and the activity stays.
        web.setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, back finishes the activity.
        web.setCanGoBack(false);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(DirectionActivity activity) {
        // The down and up events are both sent, as for a real key press, so back handling tied to
        // either one runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
