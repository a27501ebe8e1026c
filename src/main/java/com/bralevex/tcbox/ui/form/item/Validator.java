/*
 * Contract for checking one form item and returning an ErrorInfo. It also defines a listener that
 * FormItemMap calls whenever a check reports an error.
 */
package com.bralevex.tcbox.ui.form.item;

import com.bralevex.tcbox.base.result.ErrorInfo;

/**
 * 表单项校验器
 */
public interface Validator {

    /**
     * 校验表单项
     *
     * @param item 要校验的表单项
     * @return 校验结果
     */
    ErrorInfo checkItem(FormItem item);


    /**
     * Validator that returns null for every item instead of an ErrorInfo instance.
     */
    Validator EMPTY = new Validator() {
        @Override
        public ErrorInfo checkItem(FormItem formItem) {
            return null;
        }
    };

    interface ValidationListener {
        /**
         * 当校验器校验出错时调用
         *
         * @param formItem  错误的表单项
         * @param errorInfo 具体的错误信息
         */
        void onCheckError(final FormItem formItem, ErrorInfo errorInfo);

        /**
         * No-op listener that FormItemMap uses when no listener is set or null is passed.
         */
        ValidationListener EMPTY = new ValidationListener() {
            @Override
            public void onCheckError(FormItem formItem, ErrorInfo errorInfo) {

            }
        };
    }
}
