/*
 * Hosts the apply page. It builds the fragment, wires an ApplyPresenter to it, registers it as the
 * only and first page, and shows it.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.apply;

import android.content.Context;
import android.os.Bundle;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public final class ApplyInvoiceActivity extends ViewFragmentActivity {

	public static final int REQ_APPLY = 0x534c;

	@Override
	protected void onInitData(Context context, Bundle savedInstanceState) {
	}

	@Override
	protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
		// 创建 ApplyInvoiceFragment
		ApplyInvoiceFragment fragment = new ApplyInvoiceFragment();

		// 用BaseAppContext中提供的UseCaseHub (框架中注册的 UseCase) 创建 MVP presenter
		new ApplyPresenter(BaseAppContext.getInstance().getUseCaseHub(), fragment);

		// 注册"申领Fragment"
		writer.addPage(ApplyInvoiceFragment.class, fragment);
		// The ApplyPresenter constructor has already called setPresenter on the fragment, so the
		// page is fully wired before it is made first and shown.
		writer.setFirstPage(fragment);
		getScene().showFirstPage();
	}
}
