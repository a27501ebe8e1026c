/*
 * Fragment page base that inflates its layout through data binding, keeps the binding in
 * mViewBinding and passes it to initView before returning the root view.
 */
package com.bralevex.tcbox.ui.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * @description 页面基类，每一个页面均有对应的布局文件，且通过 {@link #getPageLayoutId()} 的方法获取布局文件ID
 *              该类负责实现 ViewBinding操作，页面的实现方法则由子类实现
 */
@SuppressWarnings("unchecked")
public abstract class ViewPage<VB extends ViewDataBinding> extends ViewFragment {
    protected VB mViewBinding;

    /**
     * 获取Fragment布局ID
     */
    protected abstract int getPageLayoutId();

    protected abstract void initView(VB viewBinding);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCanBack(false);
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself; mViewBinding stays null until this runs.
        mViewBinding = DataBindingUtil.inflate(inflater, getPageLayoutId(),container,false);
        initView(mViewBinding);
        return mViewBinding.getRoot();
    }

}
