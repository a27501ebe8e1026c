/*
 * Base popup window that keeps the inflater, context and Activity for subclasses and applies
 * default touch and background settings.
 */
package com.bralevex.tcbox.flashdrawer.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 创建pop window基类
 */
public abstract class BasePopupWindow extends PopupWindow{

    protected LayoutInflater inflater;
    protected Context  context;
    protected Activity activity;
    protected View     view;

    public BasePopupWindow(Context context){
        // Casting means the context must be an Activity; anything else throws ClassCastException.
        this.activity = (Activity) context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Called from the constructor, so an overriding init runs before subclass field
        // initializers have run.
        init();
    }

    /**
     * 初始化
     */
    protected void init(){
        // 设置弹窗内可点击
        setTouchable(true);
        // 设置透明背景
        setBackgroundDrawable(new ColorDrawable(0x000000));
        // 设置弹窗外可点击
        setOutsideTouchable(true);
    }
}
