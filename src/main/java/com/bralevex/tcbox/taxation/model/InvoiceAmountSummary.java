package com.bralevex.tcbox.taxation.model;

public class InvoiceAmountSummary {

    /**
     * Amounts and taxes are two-decimal strings defaulting to "0.00". slName defaults to empty.
     */
    public String xxzfje = "0.00";  // 正数废票金额
    public String xxzsje = "0.00";  // 正数发票金额
    public String xxffje = "0.00";  // 负数废票金额
    public String xxfsje = "0.00";  // 负数发票金额
    public String sjxsje = "0.00";  // 实际销售金额
    public String xxzfse = "0.00";  // 正数废票税额
    public String xxzsse = "0.00";  // 正数发票税额
    public String xxffse = "0.00";  // 负数废票税额
    public String xxfsse = "0.00";  // 负数发票税额
    public String sjxxse = "0.00";  // 实际销售税额
    public String slName = "";      // 税率名称
}
