/*
 * Mutable holder for one pass of form checks, with no logic: callers set and read its public
 * fields directly.
 */
package com.bralevex.tcbox.flashdrawer.data.validation;

import com.bralevex.tcbox.base.result.ErrorInfo;

public class VerifyContext {
    public String tag;//标签名称
    public String content;//标签内容
    public StringBuilder infos = new StringBuilder();//表单验证结果信息
    public boolean isAllTagPass;//全部标签是否全部验证通过
    public int count;//标签总数量
    public ErrorInfo error;//每个标签验证的结果
}
