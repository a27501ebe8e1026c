/*
 * Serializable record pairing a name with a list of tax rates; both start empty.
 */
package com.bralevex.tcbox.spbm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class BmYhzc implements Serializable {
    public String name = "";
    public List<Float> taxRates = new ArrayList<>();

    public BmYhzc() {
    }

    public BmYhzc(String name) {
        this.name = name;
    }
}
