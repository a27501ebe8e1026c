package com.bralevex.tcbox.ui.form.item;

import android.view.View;

/**
 * 表单项接口
 *
 * @param <T> 表单项的值类型
 */
public interface FormItem<T> {
    /**
     * Hash 码, 在表单项中唯一
     *
     * @return the key
     */
    int getKey();

    /**
     * 设置表单项的值
     *
     * @param value 表单项的值
     */
    void setValue(T value);

    /**
     * 获取表单项的值
     *
     * @return 表单项的值
     */
    T getValue();

    /**
     * 获取表单项的控件
     *
     * @return 表单项的控件
     */
    View getView();

    /**
     * Resets the item value.
     */
    void reset();

    /**
     * 设置控件可用性
     */
    void setEnabled(boolean enabled);

    /** 返回控件可用性
     *
     * @return the enabled of this item
     */
    boolean isEnabled();

    /**
     * Inert item with key 0, a null value and no view, whose setters do nothing. StringValidator
     * rejects it as "not a String", and MatchValidator lets it pass.
     */
    FormItem EMPTY = new FormItem() {
        @Override
        public int getKey() {
            return 0;
        }

        @Override
        public void setValue(Object value) {

        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public void reset() {

        }

        @Override
        public void setEnabled(boolean enabled) {

        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    };
}
