package com.bralevex.tcbox.base.result;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Response class for data load error return, data are stored in this.
 * If value is null or empty, error field should not presents OK status.
 * Lists should use `valueList' instead of `value'.
 *
 */
public class Response<V> {
    /**
     * Each constructor sets at most one of value or valueList and leaves the other null; the
     * error-only constructor leaves both null.
     */
    public final ErrorInfo error;
    public final V value;
    public final List<V> valueList;
    public Object attachment;

    public Response(@NonNull V val) {
        error = ErrorInfo.OK;
        value = val;
        valueList = null;
    }

    public Response(@NonNull List<V> list) {
        error = ErrorInfo.OK;
        value = null;
        valueList = list;
    }

    public Response(@NonNull ErrorInfo err) {
        error = err;
        value = null;
        valueList = null;
    }

    public Response(@NonNull V val, @NonNull ErrorInfo err) {
        error = err;
        value = val;
        valueList = null;
    }

    public Response(@NonNull List<V> list, @NonNull ErrorInfo err) {
        error = err;
        value = null;
        valueList = list;
    }


}
