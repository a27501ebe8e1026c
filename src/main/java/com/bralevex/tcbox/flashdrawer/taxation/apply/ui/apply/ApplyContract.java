/*
 * Defines the MVP contract for the invoice apply screen. The presenter loads setup data for a type
 * code and submits an InvoiceApplyData. The view receives three info lists and then a success or
 * failure callback for each operation.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.apply;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.model.InvoiceApplyData;
import com.bralevex.tcbox.taxdevice.model.HandlerInfo;
import com.bralevex.tcbox.taxdevice.model.InvoiceQuotaInfo;
import com.bralevex.tcbox.taxdevice.model.ReceiverInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public final class ApplyContract {

	/**
	 * ApplyPresenter calls these only while isActive() is true, so an implementation never sees a
	 * result after it has gone inactive.
	 */
	interface View2 extends BaseView<Presenter> {
		void loadPrepareInfoSuccess();

		void loadPrepareInfoFailed(ErrorInfo error);

		void applySuccess();

		void applyFailed(ErrorInfo error);

		void updatePzDhInfo(List<InvoiceQuotaInfo> infoList);

		void updateJbrInfo(List<HandlerInfo> infoList);

		void updateSjrInfo(List<ReceiverInfo> infoList);
	}

	interface Presenter extends BasePresenter {
		void loadApplyPrepareInfo(String typeCode, boolean isRefresh);

		void doApply(InvoiceApplyData data);
	}
}
