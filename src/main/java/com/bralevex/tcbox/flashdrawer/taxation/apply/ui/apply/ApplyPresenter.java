/*
 * Runs the apply screen's two asynchronous operations through the UseCaseRegistry and passes their
 * results to the view. Every callback first checks view.isActive() and drops the result if the
 * view is inactive, so a late response never reaches a detached page. Loading setup pushes three
 * lists before signalling success; applying reports only success or failure.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.apply;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.model.InvoiceApplyData;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.ApplyInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryInvoiceSetupUseCase;

public class ApplyPresenter implements ApplyContract.Presenter {

    private final ApplyContract.View2 view;
	private final UseCaseRegistry useCaseHub;

	/**
	 * Both arguments must be non-null, or Preconditions throws NullPointerException. The presenter
	 * then registers itself with the view, so constructing it is enough to wire the pair.
	 */
	public ApplyPresenter(@NonNull UseCaseRegistry hub, @NonNull ApplyContract.View2 view) {
		this.useCaseHub = Preconditions.checkNotNull(hub, "argument useCaseHub is null");
		this.view = Preconditions.checkNotNull(view, "argument view is null");

		this.view.setPresenter(this);
	}

	@Override
	public void start() {
	}

	// QueryInvoiceSetupUseCase
	@Override
    public void loadApplyPrepareInfo(String typeCode, boolean isRefresh) {
		// typeCode and isRefresh go straight into SetupParams; the use case decides what isRefresh
		// changes.
		useCaseHub.execute(new QueryInvoiceSetupUseCase.SetupParams(typeCode, isRefresh),
			new UseCase.UseCaseCallback<QueryInvoiceSetupUseCase.SetupResult>() {
			@Override
			public void onSuccess(QueryInvoiceSetupUseCase.SetupResult result) {
				if (!view.isActive()) {
					return;
				}

				// All three lists are pushed before loadPrepareInfoSuccess, so the view can rely
				// on them being set when the success callback runs.
				view.updatePzDhInfo(result.pzHdInfoList);
				view.updateJbrInfo(result.jbrInfoList);
				view.updateSjrInfo(result.sjrInfoList);

				view.loadPrepareInfoSuccess();
			}

			@Override
			public void onError(int actual, String error) {
				if (!view.isActive()) {
					return;
				}

				view.loadPrepareInfoFailed(new ErrorInfo(actual, error));
			}
		});
	}

    @Override
    public void doApply(InvoiceApplyData data) {
		// The data is passed unchanged to the use case; any validation happens there or in the
		// view before this call.
		useCaseHub.execute(new ApplyInvoiceUseCase.ApplyParams(data),
			new UseCase.UseCaseCallback<ApplyInvoiceUseCase.ApplyResult>() {
			@Override
			public void onSuccess(ApplyInvoiceUseCase.ApplyResult result) {
				if (!view.isActive()) {
					return;
				}

				view.applySuccess();
			}

			@Override
			public void onError(int actual, String expect) {
				if (!view.isActive()) {
					return;
				}

				view.applyFailed(new ErrorInfo(actual, expect));
			}
		});
	}

}
