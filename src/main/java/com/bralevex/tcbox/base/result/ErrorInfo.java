/*
 * Error value in which code 0 means success and any other code means an error; hasError and isOK
 * test only the code, so text and domain never change the outcome. OK and FAILED are shared
 * instances with codes 0 and -1.
 */
package com.bralevex.tcbox.base.result;

/**
 * Represents an error result. Comprises error code, error message and detail data.
 *
 */
public final class ErrorInfo {
    public static final ErrorInfo OK = new ErrorInfo(0, "");
    public static final ErrorInfo FAILED = new ErrorInfo(-1, "");

    public final int code;
    public final String text;
    /**
     * The only mutable field, so callers can attach detail after construction; within this class
     * it is read only by toString.
     */
    public Object data = null;

    public final int domain;
    public final String domainText;

    public ErrorInfo(int code, String text, int domain, String domainText) {
        // A null message is rejected, so text is never null; domainText gets no such check.
        if (text == null) {
            throw new IllegalArgumentException("Error message is null");
        }
        this.code = code;
        this.text = text;
        this.domain = domain;
        this.domainText = domainText;
    }

    public ErrorInfo(int code, String text) {
        this(code, text, 0, "");
    }

    public boolean hasError() {
        return this.code != 0;
    }

    public boolean isOK() {
        return this.code == 0;
    }

    public String formatText() {
        return text;
    }

    @Override
    public String toString() {
        return "Error{" +
                "code=" + code +
                ", text='" + text + '\'' +
                ", domain=" + domain +
                ", domain=" + domainText +
                ", data=" + data +
                '}';
    }
}
