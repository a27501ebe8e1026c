/*
 * Static helpers that make a fragment's layout toolbar the hosting activity's action bar, and add
 * a fragment to a container. setFragmentToolbar always returns the toolbar it found, or null, even
 * when it cannot install it.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * 工具栏和 Fragment 的设置
 */
public class ToolbarHelper {

    /**
     * 把 root 中的 toolbarId 设为 fragment 所在 Activity 的 ActionBar，标题由页面自己的视图显示
     */
    public static Toolbar setFragmentToolbar(Fragment fragment, View root, int toolbarId, boolean homeAsUp) {
        // The root view may itself be the toolbar; otherwise it is searched for by id.
        Toolbar toolbar = (Toolbar) (root instanceof Toolbar ? root : root.findViewById(toolbarId));
        // If no toolbar is found, or the host is not an AppCompatActivity, the toolbar is returned
        // without being set up.
        if (toolbar == null || !(fragment.getActivity() instanceof AppCompatActivity)) {
            return toolbar;
        }
        // Titles are cleared on both the toolbar and the activity, because setSupportActionBar
        // would otherwise show the activity title.
        toolbar.setTitle(null);
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        activity.setSupportActionBar(toolbar);
        activity.setTitle(null);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        }
        return toolbar;
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        // commit schedules the transaction, so the fragment is not attached when this returns.
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}
