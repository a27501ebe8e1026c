/*
 * Base for diagnostic checks: it holds the numeric id and display name that every result item is
 * tagged with, a result list that subclasses clear and refill on each run, and two lists of
 * further checks that callers attach. Subclasses supply run(). The getters hand back the lists
 * themselves, so callers share and can change them.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDiagnoseTest implements DiagnoseTest {

    protected int id = 0;
    protected String name = "";
    /**
     * Subclasses clear this list at the start of building each result, so it holds only the items
     * from the latest run.
     */
    protected List<DiagnoseItem> items = new ArrayList<>();

    protected List<DiagnoseTest> fallBackTests = new ArrayList<>();
    protected List<DiagnoseTest> appendTests = new ArrayList<>();

    public AbstractDiagnoseTest(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addFallBackTest(DiagnoseTest test) {
        fallBackTests.add(test);
    }

    @Override
    public List<DiagnoseTest> getFallBackTest() {
        return fallBackTests;
    }

    @Override
    public void addAppendTest(DiagnoseTest test) {
        appendTests.add(test);
    }

    @Override
    public List<DiagnoseTest> getAppendTest() {
        return appendTests;
    }
}
