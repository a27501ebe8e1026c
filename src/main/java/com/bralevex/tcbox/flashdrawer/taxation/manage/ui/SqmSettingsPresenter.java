/*
 * Drives the registration-code screen by running query and apply use cases through a
 * UseCaseRegistry and reporting the results to the view. Both flows share the sqInfo field: the
 * constructor seeds it from the app-wide tax disk info, and the query and apply callbacks
 * overwrite it. An apply request is built from whatever sqInfo holds at that moment. A query that
 * finds the device neither registered nor applied chains straight into an apply instead of showing
 * the record. Each callback checks view.isActive before touching the view.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoApplyUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoQueryUseCase;
import com.bralevex.tcbox.taxdevice.model.SqInfo;

public class SqmSettingsPresenter implements SqInfoContract.SqInfoPresenter {

    private UseCaseRegistry taskExecutor;
    private SqInfoContract.SqInfoView view;

    /**
     * The constructor replaces this initial value. The field becomes null after a failed query,
     * and start then shows nothing.
     */
    private SqInfo sqInfo = new SqInfo();

    public SqmSettingsPresenter(@NonNull UseCaseRegistry taskExecutor, @NonNull SqInfoContract.SqInfoView view) {
        this.taskExecutor = Preconditions.checkNotNull(taskExecutor);
        this.view = Preconditions.checkNotNull(view);
        // Wiring the view here means the view's presenter reference is set as soon as this object
        // is built.
        this.view.setPresenter(this);

        sqInfo = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo().sqInfo;
    }

    @Override
    public void start() {
        if (sqInfo != null) view.showSqInfo(sqInfo);
    }

    @Override
    public void querySqInfo() {
        taskExecutor.execute(new SqInfoQueryUseCase.SqInfoQueryRequest(1), new UseCase.UseCaseCallback<SqInfoQueryUseCase.SqInfoQueryResult>() {
            @Override
            public void onSuccess(SqInfoQueryUseCase.SqInfoQueryResult response) {
                // The result is stored before the activity check, so a later apply uses it even if
                // the view has gone.
                sqInfo = response.sqInfo;

                if(!view.isActive()) return;

                // For example, sqmzt 0 with applied false starts an apply here, so the record is
                // drawn later by the apply callback rather than now.
                if(sqInfo.sqmzt != 1 && !sqInfo.applied) {
                    applySqm();
                    return;
                }

                view.showSqInfo(sqInfo);
            }

            @Override
            public void onError(int errCode, String errInfo) {
                sqInfo = null;

                if(!view.isActive()) return;

                view.showQuerySqmInfoError(errInfo + " (" + errCode + ")");
            }
        });
    }

    @Override
    public void cancelQuerySqInfo() {
        // Cancellation is keyed by use-case class, not by the individual request.
        taskExecutor.cancel(SqInfoQueryUseCase.class);
    }

    @Override
    public void cancelApplySqm() {
        taskExecutor.cancel(SqInfoApplyUseCase.class);
    }

    @Override
    public void applySqm() {
        view.showApplyZcm();
        taskExecutor.execute(new SqInfoApplyUseCase.SqInfoApplyRequest(sqInfo), new UseCase.UseCaseCallback<SqInfoApplyUseCase.SqInfoApplyResult>() {
            @Override
            public void onSuccess(SqInfoApplyUseCase.SqInfoApplyResult response) {
                // Unlike the query path, an inactive view here leaves sqInfo unchanged, because
                // the check comes before the assignment.
                if(!view.isActive()) return;

                sqInfo = response.sqInfo;
                view.showSqInfo(sqInfo);
            }

            @Override
            public void onError(int errCode, String errInfo) {
                if(!view.isActive()) return;

                // Only the message is passed, while query errors also append the error code in
                // brackets.
                view.showApplySqmError(errInfo);
            }
        });

    }
}
