/*
 * Switches Fragments inside one container of the host activity. Pages are registered by class in
 * three maps: pages holds the targets of showPage, and prevPages and nextPages hold the neighbours
 * of a page's class. Each registered ViewFragment gets this director set, so its own navigation
 * calls come back here. showPage pushes the page it leaves onto backStack, backPage pops it, and
 * showFirstPage and clearBackStack empty it, while next and prev moves leave the stack alone.
 * Every switch goes through switchTo, which replaces the container's content and then tells the
 * scene listener.
 */
package com.bralevex.tcbox.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * 在 Activity 的容器中切换页面。页面按类登记，前后页按类连接；showPage 离开的页面进入返回栈
 */
public class PageDirector implements IPageDirector.Writer, IPageDirector.Scene {
    private final FragmentActivity activity;
    private final IActivityManager.StartCheck startCheck;
    private final int containerId;
    /**
     * Set to EMPTY_SCENE_LISTENER at the start and again whenever setSceneListener gets null, so
     * switchTo can call it without a check.
     */
    private IPageDirector.SceneListener sceneListener = IPageDirector.EMPTY_SCENE_LISTENER;

    private Fragment firstPage;
    /**
     * Keyed by class, so registering a second page under the same class replaces the first.
     */
    private Map<Class, Fragment> pages = new HashMap<>();
    private Map<Class, Fragment> prevPages = new HashMap<>();
    private Map<Class, Fragment> nextPages = new HashMap<>();
    private Deque<Fragment> backStack = new ArrayDeque<>();

    public PageDirector(FragmentActivity activity, IActivityManager.StartCheck startCheck, int containerId) {
        this.activity = activity;
        this.startCheck = startCheck;
        this.containerId = containerId;
    }

    public void setSceneListener(IPageDirector.SceneListener listener) {
        sceneListener = (listener != null) ? listener : IPageDirector.EMPTY_SCENE_LISTENER;
    }

    /**
     * 接管配置变化前的 director 的页面，页面此后通过本 director 切换
     */
    public void replacePages(PageDirector other) {
        // The maps and stack are taken from other as they are, not copied. The loops then point
        // each ViewFragment at this director instead of other.
        firstPage = other.firstPage;
        pages = other.pages;
        prevPages = other.prevPages;
        nextPages = other.nextPages;
        backStack = other.backStack;
        for (Fragment page : pages.values()) {
            direct(page);
        }
        for (Fragment page : prevPages.values()) {
            direct(page);
        }
        for (Fragment page : nextPages.values()) {
            direct(page);
        }
    }

    public boolean checkStart(Intent intent, Bundle options) {
        // A null startCheck lets every start through.
        return startCheck == null || startCheck.checkStart(intent, options);
    }

    //-------------------------------- Writer --------------------------------

    @Override
    public void setFirstPage(Fragment page) {
        firstPage = page;
        // Also registered under its own runtime class, so showPage can reach the first page too.
        pages.put(page.getClass(), page);
        direct(page);
    }

    @Override
    public void addPage(Class pageClass, Fragment page) {
        pages.put(pageClass, page);
        direct(page);
    }

    @Override
    public void addPage(Class pageClass, Fragment prev, Fragment next) {
        // When the page shown has class pageClass, showNextPage goes to next and showPrevPage goes
        // to prev. Either may be null, and that move then returns false.
        prevPages.put(pageClass, prev);
        nextPages.put(pageClass, next);
        direct(prev);
        direct(next);
    }

    /**
     * 登记的页面通过本 director 切换
     */
    private void direct(Fragment page) {
        if (page instanceof ViewFragment) {
            ((ViewFragment) page).setSceneDirector(this);
        }
    }

    @Override
    public void clearPage() {
        firstPage = null;
        pages.clear();
        prevPages.clear();
        nextPages.clear();
        backStack.clear();
    }

    //-------------------------------- Scene --------------------------------

    @Override
    public boolean showFirstPage() {
        backStack.clear();
        return switchTo(firstPage);
    }

    @Override
    public boolean showPage(Fragment from, Class pageClass, Bundle args, Bundle extras) {
        Fragment page = pages.get(pageClass);
        // Returns false, with the stack untouched, when the class is not registered or the target
        // is the page asking, for example a page requesting its own class.
        if (page == null || page == from) {
            return false;
        }
        if (from != null) {
            backStack.push(from);
        }
        return switchTo(page);
    }

    @Override
    public boolean showNextPage(Fragment from, Bundle args, Bundle extras) {
        // The neighbour is looked up by the runtime class of from, and the back stack stays as it
        // is, so a later backPage returns to the page that was left by the last showPage.
        return from != null && switchTo(nextPages.get(from.getClass()));
    }

    @Override
    public boolean showPrevPage(Fragment from, Bundle args, Bundle extras) {
        return from != null && switchTo(prevPages.get(from.getClass()));
    }

    @Override
    public boolean backPage(Fragment from, Bundle args, Bundle extras) {
        if (backStack.isEmpty()) {
            return false;
        }
        // pop removes the entry, so two backPage calls walk two showPage steps back.
        return switchTo(backStack.pop());
    }

    @Override
    public void clearBackStack() {
        backStack.clear();
    }

    private boolean switchTo(Fragment page) {
        if (page == null) {
            return false;
        }
        // commitAllowingStateLoss lets the switch run even after the activity has saved its state,
        // at the cost that the change may be lost on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, page)
                .commitAllowingStateLoss();
        // Called right after the commit is queued, and a commit runs asynchronously, so the page
        // may not be attached yet when the listener hears of it.
        sceneListener.onSwitchToPage(page);
        return true;
    }
}
