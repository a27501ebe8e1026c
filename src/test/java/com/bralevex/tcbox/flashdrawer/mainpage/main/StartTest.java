/*
 * The single test runs the real startup path. StandIns.start runs before the Application is first
 * asked for, so the app is created against what start set up. The launcher activity is then looked
 * up through the package manager rather than named in the test, so the manifest's launcher entry
 * is what is checked. Its bottom menu and its ViewPager adapter are read for three entries in the
 * same order.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppHunter;
import com.bralevex.tcbox.flashdrawer.mainpage.home.MainPageFragment;
import com.bralevex.tcbox.flashdrawer.mainpage.page.InvoicePage;
import com.bralevex.tcbox.flashdrawer.mainpage.page.SettingPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app starts as Android starts it: the manifest's Application, then its launcher activity,
 * which shows the home, invoice tools and settings tabs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void startsToTheMainScreenWithItsThreeTabs() throws Exception {
        // With lazy loading on, the Application is made only at getApplication, so start must come
        // first.
        StandIns.start();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppHunter);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through create, start and resume, so the bottom bar and pager
        // exist when they are looked up.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertTrue(activity instanceof MainActivity);

        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationBar)).getMenu();
        assertEquals(3, tabs.size());
        assertEquals("首页", tabs.getItem(0).getTitle().toString());
        assertEquals("发票", tabs.getItem(1).getTitle().toString());
        assertEquals("我的", tabs.getItem(2).getTitle().toString());

        ViewPager pages = activity.findViewById(R.id.viewPager);
        assertEquals(3, pages.getAdapter().getCount());
        // instantiateItem at each position checks that page order matches tab order: 0 home, 1
        // invoices, 2 settings.
        assertTrue(pages.getAdapter().instantiateItem(pages, 0) instanceof MainPageFragment);
        assertTrue(pages.getAdapter().instantiateItem(pages, 1) instanceof InvoicePage);
        assertTrue(pages.getAdapter().instantiateItem(pages, 2) instanceof SettingPage);
    }
}
