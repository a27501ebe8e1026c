/*
 * Separates page navigation into two roles: an Activity registers fragment pages by class through
 * Writer, and pages move between them through Scene. Prev and next links are registered per class,
 * so showNextPage and showPrevPage work out their target from the page passed as from. The Scene
 * boolean results report whether a switch took place.
 */
package com.bralevex.tcbox.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 页面导演：Activity 通过 Writer 登记页面及其前后页，页面通过 Scene 切换
 */
public interface IPageDirector {

    /**
     * A shared listener that does nothing, for callers that need a SceneListener but want no
     * callback.
     */
    SceneListener EMPTY_SCENE_LISTENER = new SceneListener() {
        @Override
        public void onSwitchToPage(Fragment page) {

        }
    };

    interface SceneListener {
        void onSwitchToPage(Fragment page);
    }

    /**
     * 登记页面：页面按类登记，前后页按类连接
     */
    interface Writer {
        void setFirstPage(Fragment page);

        void addPage(Class pageClass, Fragment page);

        /**
         * prev / next 为 pageClass 页面的上一页和下一页，可为 null
         */
        void addPage(Class pageClass, Fragment prev, Fragment next);

        /**
         * Removes the registered pages.
         */
        void clearPage();
    }

    /**
     * 页面切换
     */
    interface Scene {
        boolean showFirstPage();

        /**
         * 显示按类登记的页面，当前页压入返回栈
         */
        boolean showPage(Fragment from, Class pageClass, Bundle args, Bundle extras);

        /**
         * Goes to the next page registered for the from page's class.
         */
        boolean showNextPage(Fragment from, Bundle args, Bundle extras);

        boolean showPrevPage(Fragment from, Bundle args, Bundle extras);

        /**
         * 返回到返回栈中的上一页，返回栈为空时返回false
         */
        boolean backPage(Fragment from, Bundle args, Bundle extras);

        /**
         * Empties the back stack, so a later backPage returns false.
         */
        void clearBackStack();
    }
}
