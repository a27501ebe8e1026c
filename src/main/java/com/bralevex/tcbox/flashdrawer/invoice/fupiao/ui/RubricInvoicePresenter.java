/*
 * Runs the two queries of the red-letter info screen through the use-case registry and turns each
 * callback into one view call. queryRubricInfo requests the record list for a date range with the
 * FP_ZHUAN_PIAO type constant. queryInvoice requests a single invoice by code and number. All four
 * callbacks return early once the view is no longer active, so results arriving after the screen
 * closes are dropped. start does nothing.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.QueryRubricList;

import java.util.Date;

/**
 * 专用发票Presenter
 */
public class RubricInvoicePresenter implements InvoiceContract.Presenter {

    private final UseCaseRegistry useCaseExecutor;

    private final InvoiceContract.View2 view;

    public RubricInvoicePresenter(@NonNull UseCaseRegistry useCaseRegistry,
                                  @NonNull InvoiceContract.View2 view) {
        this.useCaseExecutor = Preconditions.checkNotNull(useCaseRegistry);
        this.view = Preconditions.checkNotNull(view);
        // Links this presenter to the view; the fragment's doQuery relies on this having happened.
        this.view.setPresenter(this);
    }

    @Override
    public void queryRubricInfo(Date startDate, Date endDate) {

        QueryRubricList.QueryRubricListRequest request = new QueryRubricList.QueryRubricListRequest(
                TcboxConstants.FP_ZHUAN_PIAO, startDate, endDate);

        this.useCaseExecutor.execute(request,
                new UseCase.UseCaseCallback<QueryRubricList.QueryRubricListResponse>() {
                    @Override
                    public void onSuccess(QueryRubricList.QueryRubricListResponse response) {
                        if(!view.isActive())
                            return;

                        // An empty list becomes a message that also closes the progress dialog,
                        // rather than an empty table; zero records gives showMessage with
                        // closeProgress true.
                        if(response.rubricInfoList.size() != 0)
                            view.showRubricInfo(response.rubricInfoList);
                        else
                            view.showMessage("未查询到发票信息", true);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(!view.isActive())
                            return;

                        view.showQueryRubricInfoFailed(new ErrorInfo(errorCode, errorMsg));
                    }
                });
    }

    @Override
    public void queryInvoice(String invoiceCode, String invoiceNum) {
        // Takes the type from AppConfig, and passes invoiceCode as both the second and the third
        // request argument.
        QueryInvoiceList.Request request = new QueryInvoiceList.Request(
                AppConfig.FP_ZHUAN_PIAO, invoiceCode, invoiceCode, invoiceNum);

        this.useCaseExecutor.execute(request,
                new UseCase.UseCaseCallback<QueryInvoiceList.Response>() {
                    @Override
                    public void onSuccess(QueryInvoiceList.Response response) {
                        if(!view.isActive())
                            return;

                        // Only the first invoice is passed on; a null or empty list leads to no
                        // view call at all.
                        if(response.invoiceList != null && response.invoiceList.size()>0)
                            view.showQueryInvoiceSuccess(response.invoiceList.get(0));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(!view.isActive())
                            return;

                        // Unlike the error path of queryRubricInfo, the code and message are
                        // passed separately rather than wrapped in an ErrorInfo.
                        view.showQueryInvoiceFail(errorMsg,errorCode);
                    }
                });
    }

    @Override
    public void start() {

    }
}
