/*
 * A BottomNavigationView with helpers to keep the selected label from growing, pick label
 * visibility, turn item shifting on or off, size the labels, and keep the selection in step with a
 * ViewPager. The label helpers reach into the view tree: the first child is taken as the menu
 * view, and each of its children as one item holding smallLabel and largeLabel TextViews.
 * setupWithViewPager wires both directions, so tapping an item moves the pager and changing the
 * page checks the item.
 */
package com.bralevex.tcbox.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

/**
 * 底部导航：可关闭位移模式，设置文字大小，并与 ViewPager 同步选中项
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 关闭时选中项的文字不放大
     */
    public void enableAnimation(boolean enable) {
        // Only the disable case does anything, and passing true later does not bring back the
        // original large size.
        if (!enable) {
            for (int i = 0; i < getMenu().size(); i++) {
                TextView small = labelOf(i, R.id.smallLabel);
                TextView large = labelOf(i, R.id.largeLabel);
                if (small != null && large != null) {
                    // The large label takes the small label's size in pixels, so both measure the
                    // same and the selected label does not look bigger. For example, a 12 px small
                    // label sets the large one to 12 px.
                    large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
                }
            }
        }
    }

    public void enableShiftingMode(boolean enable) {
        // AUTO leaves the choice to the library by item count, while LABELED shows the labels of
        // all items.
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setTextSize(float sp) {
        for (int i = 0; i < getMenu().size(); i++) {
            TextView small = labelOf(i, R.id.smallLabel);
            TextView large = labelOf(i, R.id.largeLabel);
            if (small != null) {
                // setTextSize(float) takes sp. Call this after the menu items exist as views,
                // since labelOf returns null for items not yet in the view tree.
                small.setTextSize(sp);
            }
            if (large != null) {
                large.setTextSize(sp);
            }
        }
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                for (int i = 0; i < getMenu().size(); i++) {
                    // The tapped item is matched by identity to find the pager index, and false
                    // switches without the scroll animation.
                    if (getMenu().getItem(i) == item) {
                        viewPager.setCurrentItem(i, false);
                    }
                }
                // Returning true lets the tapped item show as selected.
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Guards against a pager with more pages than menu items, whose extra pages leave
                // the checked item as it was.
                if (position < getMenu().size()) {
                    getMenu().getItem(position).setChecked(true);
                }
            }
        });
    }

    private TextView labelOf(int index, int labelId) {
        // Takes child 0 as the menu view. A null view or an index past its children gives null,
        // which callers skip.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        View item = (menuView != null && index < menuView.getChildCount()) ? menuView.getChildAt(index) : null;
        return item == null ? null : (TextView) item.findViewById(labelId);
    }
}
