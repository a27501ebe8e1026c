/*
 * Named test result with message and pass flag; constructors default message to empty and passed
 * to true, while testing starts at 0 and showPassIcon false.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

public class TestResult {
    public String name = "";
    public String message = "";
    public boolean passed = true;
    public int testing = 0;
    public boolean showPassIcon = false;

    public TestResult(String name) {
        this(name, "");
    }

    public TestResult(String name, String message) {
        this(name, message, true);
    }

    public TestResult(String name, String message, boolean passed) {
        this.name = name;
        this.message = message;
        this.passed = passed;
    }
}
