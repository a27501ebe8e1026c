/*
 * Drives a PageDirector over three empty ViewFragment pages inside a Robolectric
 * AppCompatActivity, and reads the fragment in the container to see which page is shown. setUp
 * registers each page by class, then sets its prev/next links, then shows the first page. Each
 * test reads the shown page through current(), which idles the main looper first. The tests expect
 * next/prev links and the back stack to be separate: showNextPage and showPrevPage follow the
 * links, while backPage only returns to a page that called showPage.
 */
package com.bralevex.tcbox.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PageDirectorTest {
    /**
     * Each page has its own empty subclass, so each has a distinct class key for addPage and
     * showPage.
     */
    public static class IntroPage extends ViewFragment { }
    public static class FormPage extends ViewFragment { }
    public static class DonePage extends ViewFragment { }

    /**
     * The same id is set on the FrameLayout, given to the director, and used by current() to find
     * the shown fragment.
     */
    private static final int CONTAINER = 0x7f0f0001;
    private AppCompatActivity activity;
    private PageDirector director;
    private final IntroPage intro = new IntroPage();
    private final FormPage form = new FormPage();
    private final DonePage done = new DonePage();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        activity.setContentView(container);
        director = new PageDirector(activity, new IActivityManager.StartCheck() {
            @Override
            public boolean checkStart(Intent intent, Bundle options) {
                // Only intents without a component pass here: new Intent("view") is allowed, and
                // an intent naming an activity class is refused.
                return intent.getComponent() == null;
            }

            @Override
            public Activity getTop() {
                return activity;
            }
        }, CONTAINER);
        // As a wizard activity builds it: pages by class, then their prev/next links.
        director.setFirstPage(intro);
        director.addPage(FormPage.class, form);
        director.addPage(DonePage.class, done);
        // Intro has no prev and done has no next, so the chain runs intro, form, done.
        director.addPage(IntroPage.class, null, form);
        director.addPage(FormPage.class, intro, done);
        director.addPage(DonePage.class, form, null);
        director.showFirstPage();
    }

    private Fragment current() {
        // Fragment transactions run on the main looper, so the looper must be idled before the
        // container holds the newly shown page.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(CONTAINER);
    }

    @Test
    public void pagesFollowTheirNextAndPrevLinks() {
        assertSame(intro, current());
        assertTrue(intro.showNextPage());
        assertSame(form, current());
        assertTrue(form.showNextPage());
        assertSame(done, current());
        assertFalse("the last page has no next page", done.showNextPage());
        assertTrue(done.showPrevPage());
        assertSame(form, current());
        assertFalse("prev links are not a back stack", intro.backPage(null, null));
    }

    @Test
    public void backReturnsToThePageThatShowedAnotherUntilTheStackIsCleared() {
        // This is called only to idle the looper, so the transaction from showFirstPage has run
        // before intro shows another page.
        current();
        assertTrue(intro.showPage(DonePage.class, null, null));
        assertSame(done, current());
        assertTrue(done.backPage(null, null));
        assertSame(intro, current());
        assertFalse(intro.backPage(null, null));

        intro.showPage(FormPage.class, null, null);
        // Form was shown from intro, so back would return to intro; once its back stack is
        // cleared, backPage fails and form stays shown.
        form.clearBackStack();
        assertFalse(form.backPage(null, null));
        assertSame(form, current());
    }

    @Test
    public void startsPassTheActivityCheck() {
        // The director is expected to answer as the StartCheck given to its constructor does: an
        // implicit intent passes and an explicit one is refused.
        assertTrue(director.checkStart(new Intent("view"), null));
        assertFalse(director.checkStart(new Intent(activity, AppCompatActivity.class), null));
    }
}
