/*
 * MVP contract for the apply detail page. The view shows a record and the outcome of a
 * confirmation; the presenter confirms the invoice or cancels pending work.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.detail;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public final class DetailContract {

	interface View2 extends BaseView<Presenter> {
		void updateApplyInfo(InvoiceApplyInfo info);

		void showConfirmInvoiceSuccess();

		void showConfirmInvoiceFailed(ErrorInfo error);
	}

	interface Presenter extends BasePresenter {
		void confirmInvoice();

		void cancelAction();
	}
}
