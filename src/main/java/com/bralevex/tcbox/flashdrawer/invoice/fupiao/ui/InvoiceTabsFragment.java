/*
 * Hosts two pages, an apply page and a query page, in a ViewPager with matching tabs. onCreateView
 * builds parallel lists of titles and fragments, adds one tab per fragment, and backs a
 * FragmentPagerAdapter with the same lists, so index i in each list belongs to the same page. When
 * a page is selected, the fragment at the pager's current item is notified if it implements
 * OnPageSelectedListener.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票页面通用的tab框架
 */
public final class InvoiceTabsFragment extends ViewFragment {

    private ViewPager viewPager;
    /**
     * Both are set in onCreateView and read by the adapter and the page listener, so titles and
     * pages must keep the same size and order.
     */
    private List<Fragment> pages;
    private List<String> titles;

    public static InvoiceTabsFragment newInstance() {
        return new InvoiceTabsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_rubric_info, container, false);
        RubricApplyFragment rubricApplyFragment = RubricApplyFragment.newInstance();
        RubricQueryFragment rubricQueryFragment = RubricQueryFragment.newInstance();

        List<String> fragTitles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        fragTitles.add("申请");
        fragments.add(rubricApplyFragment);
        fragTitles.add("查询");
        fragments.add(rubricQueryFragment);
        titles = fragTitles;
        pages = fragments;

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);

        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(fragTitles.get(i)));
        }

        // With one page or fewer the tab strip is hidden; with the two pages added above it is
        // always visible.
        tabLayout.setVisibility(pages.size() <= 1 ? View.GONE : View.VISIBLE);

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);

        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                return pages.get(index);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item rather than the position argument to pick the
                // fragment to notify.
                Fragment fragment = pages.get(viewPager.getCurrentItem());
                if (fragment instanceof OnPageSelectedListener) {
                    ((OnPageSelectedListener) fragment).onPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        viewPager.setAdapter(pagerAdapter);
        // This runs after setAdapter because setupWithViewPager fills the tabs from the adapter's
        // getPageTitle, so the titles list decides the final tab text.
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }
}
