/*
 * Carries out the apply page's requests through the use-case registry. Each call reads the current
 * fplx code from BaseAppContext, so a type change applies to the next request. The constructor
 * registers this presenter with its view. Every callback returns early once the view is inactive.
 * A query success passes the list on and enables applying only when no record is in progress. A
 * query failure disables applying before it reports the error. backoutApply sends the serial in
 * StateParams and maps the outcome to backoutSuccessful or backoutFailed.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.list;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryApplyListUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryApplyStateUseCase;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;

import java.util.Date;
import java.util.List;

public class InvoiceApplyPresenterImpl implements InvoiceApplyContract.Presenter {
    private final UseCaseRegistry useCaseExecutor;

    private final InvoiceApplyContract.View2 view;

    public InvoiceApplyPresenterImpl(UseCaseRegistry useCaseRegistry, InvoiceApplyContract.View2 view){
        this.useCaseExecutor=useCaseRegistry;
        this.view=view;

        // The view holds this presenter from here on, so the creator need not keep it.
        this.view.setPresenter(this);
    }

    private String currentFplxCode(){
        return BaseAppContext.getInstance().getFpLxDm();
    }

    @Override
    public void query(Date startDate, Date endDate) {
        QueryApplyListUseCase.ApplyListParams params=new QueryApplyListUseCase.ApplyListParams(currentFplxCode(),startDate,endDate);
        useCaseExecutor.execute(params, new UseCase.UseCaseCallback<QueryApplyListUseCase.ApplyListResult>() {
            @Override
            public void onSuccess(QueryApplyListUseCase.ApplyListResult response) {
                if (!view.isActive()) return;

                // The list is delivered before enabledApply, so the view shows rows and the apply
                // button together.
                view.querySuccessful(response.applyInfoList);

                //根据申领情况返回能否继续申领
                view.enabledApply(canEnableApply(response.applyInfoList));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;
                //失败则不允许继续申领
                view.enabledApply(false);
                // ErrorInfo wraps the code and message, and the view shows its text as a warning.
                view.queryFailed(new ErrorInfo(errorCode,errorMessage));
            }
        });
    }

    /**
     * 是否可以继续申领
     * <p>
     * 若申领结果中存在处理中状态的记录
     * 则不可继续申领
     */
    private boolean canEnableApply(List<InvoiceApplyInfo> applyInfoList){
        // Stops at the first record with clZt 0. For clZt values 1, 2, 0 it returns false on the
        // third record. An empty list returns true.
        for (InvoiceApplyInfo info:applyInfoList){
            if (info.clZt== 0){
                return false;
            }
        }

        return true;
    }

    @Override
    public void backoutApply(String applySn) {
        // The serial from the row's backout button goes into the state params along with the
        // current type code.
        QueryApplyStateUseCase.StateParams params=new QueryApplyStateUseCase.StateParams(currentFplxCode(),applySn);
        useCaseExecutor.execute(params, new UseCase.UseCaseCallback<QueryApplyStateUseCase.StateResult>() {
            @Override
            public void onSuccess(QueryApplyStateUseCase.StateResult response) {
                if (!view.isActive()) return;

                view.backoutSuccessful();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;

                view.backoutFailed(new ErrorInfo(errorCode,errorMessage));
            }
        });
    }

    /**
     * Left empty: this page queries only when the fragment asks.
     */
    @Override
    public void start() {

    }
}
