/*
 * Holds the authorization state for the invoicing software and the host data it is tied to. copy
 * and replace move all seven fields.
 */
package com.bralevex.tcbox.taxdevice.model;

import java.io.Serializable;

/**
 * 开票软件功能授权状态
 */
public final class SqInfo implements Serializable {
    public static final int DEFAULT_SQ = 1;

    public int sqmzt = 0;
    public String hostname = "";
    public String jsbh = "";
    public String wkmac = "";
    public String uuid = "";
    public String licdate = "";         // 有效期至
    public boolean applied = false;     // 是否已申请授权

    public boolean isValid() {
        // Only status 1 counts as authorized, so the default of 0 is not authorized.
        return sqmzt == DEFAULT_SQ;
    }

    public SqInfo copy() {
        return new SqInfo().replace(this);
    }

    /**
     * All fields are strings or primitives, so the copy shares nothing mutable with the source.
     */
    public SqInfo replace(SqInfo data) {
        this.sqmzt = data.sqmzt;
        this.hostname = data.hostname;
        this.jsbh = data.jsbh;
        this.wkmac = data.wkmac;
        this.uuid = data.uuid;
        this.licdate = data.licdate;
        this.applied = data.applied;
        return this;
    }
}
