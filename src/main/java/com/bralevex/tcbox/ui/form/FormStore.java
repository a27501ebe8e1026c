package com.bralevex.tcbox.ui.form;

import com.bralevex.tcbox.ui.form.item.FormItem;
import com.bralevex.tcbox.ui.form.item.Validator;

import java.util.Collection;

/**
 * 表单项储存器
 */
public interface FormStore {
    /**
     * 添加表单项
     *
     * @param formItem  表单项
     * @param validator 表单项验证器
     * @return 表单项储存器
     */
    FormStore putItem(FormItem formItem, Validator validator);

    /** 获取表单项
     *
     * @return 表单项集合
     */
    Collection<FormItem> getItems();

    /**
     * 设置校验表单项时的监听器
     *
     * @param listener 校验表单项监听器
     */
    void setCheckListener(Validator.ValidationListener listener);
}
