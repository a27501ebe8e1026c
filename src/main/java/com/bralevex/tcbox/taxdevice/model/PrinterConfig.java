/*
 * Holds the printer type, model, a count and the page margins; copy returns an independent
 * instance with all five fields. The type starts as ROLL_UNKOWN until it is set to roll or flat.
 */
package com.bralevex.tcbox.taxdevice.model;

public final class PrinterConfig {
    public static final int ROLL_UNKOWN = -1;
    public static final int ROLL_PRINTER = 0;
    public static final int FLAT_PRINTER = 1;

    /**
     * These print modes are not read inside this class.
     */
    public static final int PAGE_INVOICE = 0;               // 打印发票
    public static final int PAGE_CALIBRATION = 1;           // 打印校准码
    public static final int PAGE_PRINTER_TEST = 2;          // 打印测试页

    public int type = ROLL_UNKOWN;
    public String model = "";
    public int jzcs = 3;
    public float leftMargin = 0;
    public float topMargin = 0;

    public PrinterConfig copy() {
        PrinterConfig config = new PrinterConfig();
        config.type = type;
        config.model = model;
        config.jzcs = jzcs;
        config.leftMargin = leftMargin;
        config.topMargin = topMargin;
        return config;
    }
}
