/*
 * Pairs the presenter's operations (query, test print and save of printer parameters, each with a
 * cancel call) with the view callbacks that report each outcome back to the screen.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.taxdevice.model.PrinterConfig;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

final class PrinterSetupContract {
    public interface Presenter extends BasePresenter {
        void queryPrinterParams(int backupPrinter);
        void cancelQueryPrinter();

        void printTestPage(PrinterConfig params, int page, String fpgg);
        void cancelPrint();

        void savePrinterParams(PrinterConfig params);
        void cancelSaveParams();
    }

    /**
     * Every operation has a success and a failure callback, except cancels, which report nothing
     * back.
     */
    public interface View2 extends BaseView<Presenter> {
        void updatePrinterParams(PrinterConfig params);
        void showQueryParamsFailed(ErrorInfo error);

        void showSaveParamsSuccessful(String message);
        void showSaveParamsFailed(ErrorInfo error);

        void showPrintTestPageSuccessful(String message);
        void showPrintTestPageFailed(ErrorInfo error);
    }
}
