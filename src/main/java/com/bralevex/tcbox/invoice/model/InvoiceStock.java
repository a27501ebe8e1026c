package com.bralevex.tcbox.invoice.model;

/**
 * 发票库存信息： 发票类型代码，当前发票代码，当前发票号码，总剩余份数
 * 分段信息： 发票代码，起始号码，终止号码，剩余份数
 */

public class InvoiceStock {

    /**
     * One object carries both the overall stock (the dq fields and zsyfs) and the details of a
     * single segment (fpdm through fpfffs). Unused parts stay empty or 0.
     */
    public String fplxdm = "";  //发票类型代码
    public String dqfpdm = "";  //当前发票代码
    public String dqfphm = "";  //当前发票号码
    public int zsyfs = 0;       //总剩余份数

    public String fpdm = "";   //分段发票代码
    public String qshm = "";   //起始发票号码
    public String zzhm = "";   //终止发票号码
    public int fpfs = 0;       //发票份数
    public int syfs = 0;       //剩余份数
    public String lgrq = "";   //领购日期
    public String lgry = "";   //领购人员
    public String fpfffs = ""; //发票分配方式

    public int errorNo = 0;
    public String errorMessage = "";

}
