/*
 * Holds one label and value row for the form lists, plus a showNext flag, an optional target class
 * and an integer tag. The constructors chain, so each one sets only the fields it adds. With the
 * two-argument form, klass stays null, tag 0 and showNext false.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui.model;

/**
 * form field model
 */
public class FormField {

    public String name = "";
    public String value = "";
    public boolean showNext = false;
    public Class klass;
    public int tag = 0;

    public FormField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public FormField(String name, String value, Class klass, int tag) {
        this(name, value);
        this.klass = klass;
        this.tag = tag;
    }

    public FormField(String name, String value, boolean showNext, Class klass, int tag) {
        this(name, value, klass, tag);
        this.showNext = showNext;
    }
}
