/*
 * One row of a diagnostic report: an id, a label, a pass flag, and the error code and text copied
 * out of an ErrorInfo. The fields are public, so callers can adjust them afterwards.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.result.ErrorInfo;

public class DiagnoseItem {

    public int id = -1;
    public String name = "";
    public String code = "";
    public String message = "";
    public boolean passed = false;
    public int testing = 0;
    public String tag = "";
    public ErrorInfo error = ErrorInfo.OK;

    public DiagnoseItem(){}

    public DiagnoseItem(int id, String name, ErrorInfo error, boolean passed) {
        this.id = id;
        this.name = name;

        // The numeric code is stored as text; code 537002 becomes "537002".
        this.code = String.valueOf(error.code);
        this.message = error.text;
        this.passed = passed;
        this.error = error;
    }

    public DiagnoseItem(String name) {
        this(0, name, new ErrorInfo(0, ""));
    }

    public DiagnoseItem(int id, String name, ErrorInfo error) {
        // Passed follows error.isOK(), except when the four-argument form sets it directly.
        this(id, name, error, error.isOK());
    }
}
