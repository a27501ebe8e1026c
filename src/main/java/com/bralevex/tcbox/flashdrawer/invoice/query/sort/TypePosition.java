/*
 * Pairs an integer type code with a list position; InvoiceQueryActivity receives it as an EventBus
 * event and hands it to a query fragment's updateItem.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.sort;

/**
 * 发票类型与列表游标
 */

public class TypePosition {

    /**
     * type 标注冲红还是空白
     */
    private int type;
    /**
     *position 游标
     */
    private int  position;

    public TypePosition(int type, int position){
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * RED and NULL are the two values defined here for the type field.
     */
    public static int RED  = 1;//红冲

    public static  int NULL = 2;//作废
}
