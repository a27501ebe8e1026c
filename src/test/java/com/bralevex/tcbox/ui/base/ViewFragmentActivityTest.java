/*
 * Runs a ViewFragmentActivity subclass with three pages through the back key and through an
 * activity start that the program refuses. startApp sets the application context and app code,
 * creates the FlashDrawerApp instance and registers its lifecycle callbacks, all before start()
 * builds PagesActivity. The onCreateFragments method of PagesActivity registers the pages and
 * shows the list page. The back test expects the back key to go through these steps in order: the
 * page's onWillBack veto, then the back stack, then the prev link, and last, finishing the
 * activity.
 */
package com.bralevex.tcbox.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program's singletons (FlashDrawerApp, the device connector it registers) on this
 * test's application; the config of its own keeps them in a sandbox of their own, so other test
 * classes do not meet them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bralevex.tcbox.flashdrawer.base")
public class ViewFragmentActivityTest {
    public static class ListPage extends ViewFragment { }

    public static class EditPage extends ViewFragment {
        /**
         * A test sets saved to false to make onWillBack return false, which it expects to keep the
         * page on back.
         */
        boolean saved = true;

        @Override
        protected boolean onWillBack() {
            return saved;
        }
    }

    public static class HelpPage extends ViewFragment { }

    public static class PagesActivity extends ViewFragmentActivity {
        final ListPage list = new ListPage();
        final EditPage edit = new EditPage();
        final HelpPage help = new HelpPage();

        @Override
        protected void onInitData(Context context, Bundle savedInstanceState) {
        }

        @Override
        protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
            writer.setFirstPage(list);
            writer.addPage(EditPage.class, edit);
            writer.addPage(HelpPage.class, help);
            // Only help gets a link: its prev is list and it has no next. List and edit have
            // neither.
            writer.addPage(HelpPage.class, list, null);
            getScene().showFirstPage();
        }
    }

    @Before
    public void startApp() {
        // As AppHunter starts the program.
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.setApplicationContext(app);
        AppEnvironment.setAppCode("ekaipiao");
        FlashDrawerApp.getInstance().onCreate(app);
        // The callbacks are registered here so they are in place before start() builds
        // PagesActivity.
        app.registerActivityLifecycleCallbacks(FlashDrawerApp.getInstance().getActivityLifecycleCallbacks());
    }

    private PagesActivity start() {
        PagesActivity activity = Robolectric.buildActivity(PagesActivity.class).setup().get();
        // Idling the looper lets the transaction from showFirstPage run before a test reads
        // getCurrentFragment.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void back(PagesActivity activity) {
        activity.onBackPressed();
        // The page change from the back key is queued, so the looper is idled before the caller
        // checks the current page.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backWalksTheBackStackThenThePrevLinkThenFinishes() {
        PagesActivity activity = start();
        // Edit is shown from list, so edit's back stack now leads to list.
        activity.list.showPage(EditPage.class, null, null);
        ShadowLooper.idleMainLooper();

        activity.edit.saved = false;
        back(activity);
        assertSame("onWillBack vetoes the back key", activity.edit, activity.getCurrentFragment());

        activity.edit.saved = true;
        back(activity);
        assertSame(activity.list, activity.getCurrentFragment());

        // Help is shown from list and then the back stack is cleared, so the next back must fall
        // through to help's prev link, list.
        activity.getScene().showPage(activity.list, HelpPage.class, null, null);
        activity.getScene().clearBackStack();
        ShadowLooper.idleMainLooper();
        back(activity);
        assertSame("with no back stack the prev link is used", activity.list, activity.getCurrentFragment());
        assertFalse(activity.isFinishing());

        // List has no back stack entry and no prev link, so this back is expected to finish the
        // activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStartTheChecksRefuseIsNotStarted() {
        PagesActivity activity = start();
        // Invoice fill-out needs a connected tax device, a drawer role and tax settings first.
        activity.startActivity(new Intent().setClassName(activity,
                "com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutActivity"));
        // Robolectric records every activity actually started; getting null back means the refused
        // intent was never passed on.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
