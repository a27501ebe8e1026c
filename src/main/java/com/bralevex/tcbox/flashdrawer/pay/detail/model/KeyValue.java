/*
 * Plain name/value pair shown by RecordDetailHeaderItemBinder; both fields start empty, and the
 * constructor overwrites them.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.model;

public class KeyValue {

    public String name = "";
    public String value = "";

    public KeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
