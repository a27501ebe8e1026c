/*
 * Pairs an enterprise name with its unified social credit code from a search result.
 */
package com.bralevex.tcbox.enterprise;

public final class EnterpriseInfo {
    public String name;                 // 企业名称
    public String creditCode;           // 统一社会信用代码

    public EnterpriseInfo(String name, String creditCode) {
        this.name = name;
        this.creditCode = creditCode;
    }
}
