/*
 * Contract for one diagnostic check: run() performs it and returns its items, and the fallback and
 * append lists let callers attach further checks.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.result.Response;

import java.util.List;

public interface DiagnoseTest {

    String getName();

    void addFallBackTest(DiagnoseTest test);

    List<DiagnoseTest> getFallBackTest();

    void addAppendTest(DiagnoseTest test);

    List<DiagnoseTest> getAppendTest();

    Response<DiagnoseItem> run();
}
