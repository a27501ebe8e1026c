/*
 * A plain data holder for one invoice batch: its type code, invoice code, start and end numbers,
 * count, purchase status and an error number with a message. Every field starts empty, zero or -1.
 */
package com.bralevex.tcbox.invoice.model;

/**
 * 不是发票，是发票段信息，包括：开始和结束号码+发票种类等
 */
public class InvoiceBatch {
    public String fplx_dm = "";
    public String fpdm = "";
    public String fphm_q = "";
    public String fphm_z = "";
    public String fs = "";          // 份数

    public int gpzt = -1;            // 购票状态
    public int errorNo = 0;
    public String errorMessage = "";

    public String fphmEndNumber = "";  // 发票结束号码
    public String fphmCount = "";      // 发票份数
    public String fphmStartNumber = ""; // 发票起始号码
}
