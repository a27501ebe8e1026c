/*
 * Checks that the two items held in a Pair value, as produced by PairItem, have equal values. Any
 * value that is not a Pair of two FormItems passes. If the first item holds "abc" and the second
 * "abd", equals fails and an error with code -1 and the given message is returned.
 */
package com.bralevex.tcbox.ui.form.item;

import android.support.v4.util.Pair;

import com.bralevex.tcbox.base.result.ErrorInfo;

/**
 * 比对器
 */

public class MatchValidator implements Validator {
    private String message="";
    public MatchValidator(String message){
        this.message = message;
    }

    @Override
    public ErrorInfo checkItem(FormItem formItem) {
        Object value =formItem.getValue();
        if(!(value instanceof Pair)){
            return ErrorInfo.OK;
        }
        Pair pair = (Pair) value;
        if(!(pair.first instanceof FormItem && pair.second instanceof FormItem)){
            return ErrorInfo.OK;
        }
        FormItem i1= (FormItem) pair.first;
        FormItem i2= (FormItem) pair.second;

        if(!i1.getValue().equals(i2.getValue())){
            return new ErrorInfo(-1,message);
        }

        return ErrorInfo.OK;
    }
}
