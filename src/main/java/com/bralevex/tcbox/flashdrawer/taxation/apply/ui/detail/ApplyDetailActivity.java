/*
 * Opens the detail page for one apply record passed in the launching Intent, and creates a detail
 * fragment and presenter around that record.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public final class ApplyDetailActivity extends ViewFragmentActivity {

	public static final int REQ_DETAILS = 0x4454;
	public static final String APPLY_INFO = "applyInfo";

	/**
	 * Starts as an empty record, so the field is non-null even when there is no Intent.
	 */
	private InvoiceApplyInfo applyInfo = new InvoiceApplyInfo();

    @Override
	protected void onInitData(Context context, Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			applyInfo = (InvoiceApplyInfo) intent.getSerializableExtra(APPLY_INFO);
			// getSerializableExtra returns null when the extra is absent. Falling back to an empty
			// record keeps null away from the presenter and view.
			if (applyInfo == null) {
				applyInfo = new InvoiceApplyInfo();
			}
		}
	}

	@Override
	protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
		ApplyDetailFragment fragment = new ApplyDetailFragment();
		// The presenter keeps this record and hands it to the view each time start() runs.
		new ApplyDetailPresenter(BaseAppContext.getInstance().getUseCaseHub(), fragment, applyInfo);
		writer.addPage(ApplyDetailFragment.class, fragment);

		writer.setFirstPage(fragment);
		getScene().showFirstPage();
	}
}
