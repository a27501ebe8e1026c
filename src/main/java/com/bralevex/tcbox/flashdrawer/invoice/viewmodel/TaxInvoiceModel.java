/*
 * Holds one invoice for the preview pages as plain public fields: header data, parties, people and
 * totals as display strings, and its goods lines as TaxGoodsModel items. Being Serializable, it
 * can travel in an Intent or Bundle only when every object in goodsList can be serialized too.
 */
package com.bralevex.tcbox.flashdrawer.invoice.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An invoice as the preview pages show it: every amount is a display string.
 */
public class TaxInvoiceModel implements Serializable {
    public String date = "";
    public String fpdm = "";            // 发票代码
    public String fphm = "";            // 发票号码
    public String fpLxDm = "";
    public int kpLx;                    // 0 蓝票, 1 红票
    /**
     * A plain int with no meaning defined here; this class does not check it.
     */
    public int state;
    public String gfNsrMc = "";
    public String gfNsrSbh = "";
    public String gfDzDh = "";
    public String gfKhhZh = "";
    public String xfNsrMc = "";
    public String xfNsrSbh = "";
    public String xfDzDh = "";
    public String xfKhhZh = "";
    public String xfSjh = "";
    public String skSbBh = "";
    public String payee = "";
    public String drawer = "";
    public String checker = "";
    public String receiver = "";
    public String amount = "";
    public String taxAmount = "";
    public String totalAmount = "";
    public String totalAmountCh = "";
    public String remark = "";
    public String xxbbh = "";           // 红字信息表编号
    /**
     * Starts empty rather than null, so callers can add lines straight away.
     */
    public List<TaxGoodsModel> goodsList = new ArrayList<>();
}
