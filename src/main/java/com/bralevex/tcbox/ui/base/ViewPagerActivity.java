/*
 * Builds a tabbed ViewPager screen on page_view_pager. Subclasses fill the page and title lists
 * and the toolbar labels, and this class wires them into a FragmentPagerAdapter and a TabLayout.
 * onCreate fixes the layout, the superclass then calls onCreateFragments, which does all the
 * setup, and onInitData is left empty. A page selection goes to the subclass first and reaches the
 * page itself only if the subclass declines it.
 */
package com.bralevex.tcbox.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for viewpage container
 */
public abstract class ViewPagerActivity extends ViewFragmentActivity {
    /**
     * Filled by createFragments and indexed in step with titles; the adapter reads a title for
     * every position counted from this list, so both lists need the same size.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    protected TextView pageTitle;
    protected TextView rightLabel;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {

    }

    @Override
    protected final void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer pageDirector) {
        setupViewPager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which asks getLayoutId only while mRootLayout is still 0.
        mRootLayout = R.layout.page_view_pager;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_view_pager;
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        rightLabel = (TextView) findViewById(R.id.rightLabel);

        // The action bar is installed before initToolbar and createFragments run, so those hooks
        // can rely on it.
        setupToolbar(true);

        //init Toolbar
        initToolbar(pageTitle, rightLabel);

        //create pages
        createFragments(fragments, titles);

        tabLayout = (TabLayout) findViewById(R.id.pageTabLayout);
        // TabLayout takes its tab labels from the adapter's getPageTitle, which reads titles by
        // position.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = fragments.get(position);
                String title = titles.get(position);
                // A subclass returning true consumes the selection; false passes it on to the page
                // if that page implements OnPageSelectedListener.
                if (ViewPagerActivity.this.onPageSelected(position, fragment, title) == false) {
                    if (fragment instanceof OnPageSelectedListener) {
                        ((OnPageSelectedListener) fragment).onPageSelected();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected abstract void createFragments(List<Fragment> fragmentList, List<String> titles);

    protected abstract void initToolbar(TextView pageTitle, TextView rightBtn);

    protected abstract boolean onPageSelected(int position, Fragment fragment, String title);

    protected Fragment getSelectedFragment() {
        // getSelectedTabPosition gives -1 when no tab is selected, and the range check turns that
        // into null.
        int selectedIndex = tabLayout.getSelectedTabPosition();
        if (selectedIndex >= 0 && selectedIndex < fragments.size()) {
            return fragments.get(selectedIndex);
        }
        return null;
    }

    /**
     * The toolbar and window titles are cleared so only pageTitle shows a title; the up arrow
     * enabled here is handled as back by ViewFragmentActivity.
     */
    private Toolbar setupToolbar(boolean homeAsUp) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
        getSupportActionBar().setElevation(0f);
        return toolbar;
    }
}
