/*
 * Builds a three-page ViewPager and a BottomNavigationViewEx with three menu items in one layout,
 * and links them with setupWithViewPager. It then checks that selection follows in both
 * directions. Selecting menu item 12, the second item, moves the pager to page 1. Moving the pager
 * to page 2 selects item 13, the third item.
 */
package com.bralevex.tcbox.ui.widget;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationViewExTest {

    @Test
    public void tabsAndPagesFollowEachOther() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The three pages match the three menu items added below, by position.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain View that is added to the container and returned as its own
                // key, so isViewFromObject can compare by identity.
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        BottomNavigationViewEx navigation = new BottomNavigationViewEx(activity);
        // Item ids 11 to 13 differ from positions 0 to 2, so the assertions show that items and
        // pages are matched by menu order, not by id.
        navigation.getMenu().add(0, 11, 0, "首页");
        navigation.getMenu().add(0, 12, 1, "发票");
        navigation.getMenu().add(0, 13, 2, "我的");
        LinearLayout root = new LinearLayout(activity);
        root.addView(pager);
        root.addView(navigation);
        // Both views are attached to the activity before they are linked.
        activity.setContentView(root);

        navigation.enableShiftingMode(false);
        navigation.setTextSize(11);
        navigation.setupWithViewPager(pager);

        navigation.setSelectedItemId(12);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(13, navigation.getSelectedItemId());
    }
}
