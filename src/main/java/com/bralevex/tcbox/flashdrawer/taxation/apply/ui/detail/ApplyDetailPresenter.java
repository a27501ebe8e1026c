/*
 * Holds one apply record for the detail page. start() pushes the record to the view.
 * confirmInvoice() submits its fpLxDm, slXh and slJgMx through SubmitApplyListUseCase and reports
 * back only while the view is active.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.detail;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.SubmitApplyListUseCase;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;

public final class ApplyDetailPresenter implements DetailContract.Presenter {

	private final DetailContract.View2 view;
	private final UseCaseRegistry useCaseHub;
	private final InvoiceApplyInfo applyInfo;

	/**
	 * Binds itself to the view at once, so constructing the presenter completes the view and
	 * presenter pair.
	 */
	public ApplyDetailPresenter(UseCaseRegistry hub, DetailContract.View2 view, InvoiceApplyInfo info) {
		this.view = view;
		this.view.setPresenter(this);
		this.useCaseHub = hub;
		this.applyInfo = info;
	}

	@Override
	public void confirmInvoice() {
		// The fields are read from the same record that start() showed, so the submission matches
		// what the user saw.
		useCaseHub.execute(new SubmitApplyListUseCase.SubmitParams(applyInfo.fpLxDm, applyInfo.slXh, applyInfo.slJgMx),
			new UseCase.UseCaseCallback<SubmitApplyListUseCase.SubmitResult>() {
			@Override
			public void onSuccess(SubmitApplyListUseCase.SubmitResult result) {
				if (!view.isActive()) {
					return;
				}

				view.showConfirmInvoiceSuccess();
			}

			@Override
			public void onError(int actual, String error) {
				if (!view.isActive()) {
					return;
				}

				view.showConfirmInvoiceFailed(new ErrorInfo(actual, error));
			}
		});
	}

	@Override
	public void cancelAction() {
		useCaseHub.cancel(null);
	}

	@Override
	public void start() {
		// The fragment calls this from onStart, so the view is redrawn from the same record each
		// time it starts.
		view.updateApplyInfo(applyInfo);
	}
}
