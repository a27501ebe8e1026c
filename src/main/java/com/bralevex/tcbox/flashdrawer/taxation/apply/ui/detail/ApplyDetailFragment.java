/*
 * Shows one apply record: header fields, a layout that depends on the status, and a list of SlJgMx
 * rows through a MultiTypeAdapter. The presenter pushes the record into updateApplyInfo from
 * onStart. The confirm button shows only for status 1 when needConfirm() holds, and it opens a
 * dialog. Accepting the dialog shows a waiting dialog and asks the presenter to confirm. On
 * success the button is hidden and a result with "confirmed" set to true is returned; on failure
 * the error text appears in the warning bar.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.text.SimpleDateFormat;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public final class ApplyDetailFragment extends ViewFragment implements DetailContract.View2 {

	private DetailContract.Presenter presenter;
	
	private MultiTypeAdapter itemAdapter;
	private TextView applySnView, applyQuantityView, applyDateView;
	private TextView applyStatusView, processDateView, processMessageView;
	private View processMessageContainer, processDateContainer;
    private Button confirmButton;

	/**
	 * Backing list shared with itemAdapter. updateApplyInfo changes it in place because the
	 * adapter was built over this instance.
	 */
	private Items invoiceItems = new Items();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_invoice_apply_details, container, false);
		setToolbar(view, R.id.toolbar, true);
		initViews(view);

		return view;
	}

	private void initViews(View view) {
		initRecyclerView(view);
		setWarningView(view.findViewById(R.id.warningBar), (TextView) view.findViewById(R.id.warningLabel));
		applySnView = (TextView) view.findViewById(R.id.applySn);
		applyQuantityView = (TextView) view.findViewById(R.id.applyQuantity);
		applyDateView = (TextView) view.findViewById(R.id.applyDate);
		applyStatusView = (TextView) view.findViewById(R.id.applyStatus);
		processMessageView = (TextView) view.findViewById(R.id.processMessage);
		processMessageContainer = view.findViewById(R.id.processMessageContainer);
		processDateView = (TextView) view.findViewById(R.id.processDate);
		processDateContainer = view.findViewById(R.id.processDateContainer);
		confirmButton = (Button) view.findViewById(R.id.doConfirm);
		confirmButton.setOnClickListener((v) -> showConfirmDialog());
	}

	private void initRecyclerView(View root) {
		RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.listView);
		itemAdapter = new MultiTypeAdapter(invoiceItems);
		ApplyItemAdapter itemViewBinder = new ApplyItemAdapter();
		// Only SlJgMx is registered, so invoiceItems must hold only that type; the adapter picks a
		// binder by item class.
		itemAdapter.register(InvoiceApplyInfo.SlJgMx.class, itemViewBinder);
		recyclerView.setAdapter(itemAdapter);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
	}

	@Override
	public void onStart() {
		super.onStart();
		// setPresenter runs when the activity constructs the presenter, before the page is shown,
		// so presenter is set by the time onStart runs.
		presenter.start();
	}

	@Override
	public void updateApplyInfo(InvoiceApplyInfo info) {
		hideWarning();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		applySnView.setText(info.slXh);
		applyQuantityView.setText(info.slSl + "(本/卷)");
		applyDateView.setText(dateFormat.format(info.slSj));
		
		processMessageView.setText(info.clXx);
		// A zero timestamp means there is no process date: the row is hidden and its text is set
		// to a placeholder.
		if (info.clSj.getTime() == 0) {
			processDateContainer.setVisibility(View.GONE);
			processDateView.setText("无");
		}
		else {
			processDateContainer.setVisibility(View.VISIBLE);
			processDateView.setText(dateFormat.format(info.clSj));
		}

	    // Visibility is reset here before the switch, so visibility from an earlier status never
	    // carries over; each case changes only what differs.
	    processMessageContainer.setVisibility(View.VISIBLE);
	    confirmButton.setVisibility(View.GONE);
        switch (info.clZt) {
	    case 0:
		    applyStatusView.setText("申领中");
		    break;
	    case 1:
		    applyStatusView.setText("成功");
		    // For example, clZt 1 with needConfirm() true shows the button and hides both process
		    // rows, even when clSj is non-zero. A status other than 0, 1 or 2 leaves the status
		    // text as it was.
		    confirmButton.setVisibility(info.needConfirm() ? View.VISIBLE : View.GONE);
		    // 成功时不显示处理日期和信息
		    processDateContainer.setVisibility(View.GONE);
		    processMessageContainer.setVisibility(View.GONE);
		    break;
	    case 2:
		    applyStatusView.setText("失败");
		    break;
	    default:
		    break;
        }

	    // Clearing and refilling the same Items, then notifying, redraws the whole list.
	    invoiceItems.clear();
	    invoiceItems.addAll(info.slJgMx);
	    itemAdapter.notifyDataSetChanged();
	}

	@Override
	public void showConfirmInvoiceSuccess() {
		hideWaitingDialog();
		confirmButton.setVisibility(View.GONE);
		// The caller receives "confirmed" true through the result Intent.
		returnResult(true);
	}

	@Override
	public void showConfirmInvoiceFailed(ErrorInfo error) {
		hideWaitingDialog();
		// The button stays visible after a failure, so the user can try again.
		showWarning(error.text);
	}

	@Override
	public void setPresenter(DetailContract.Presenter presenter) {
		this.presenter = presenter;
	}

	private void submitConfirm() {
		hideWarning();
		// The success or failure callback hides this waiting dialog.
		showWaitingDialog("正在处理确认...", 0x7b);
		presenter.confirmInvoice();
	}

	private void returnResult(boolean confirmed) {
		Intent intent = new Intent();
		intent.putExtra("confirmed", confirmed);
		returnForResult(intent);
	}

	private void showConfirmDialog() {
		new SimpleDialog(getActivity(), false, false)
				.setTitle("纸质发票确认")
				.setContent("你确认已经收到正确的纸质发票？")
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
					@Override
					public void onButtonLeft(com.afollestad.materialdialogs.MaterialDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onButtonRight(com.afollestad.materialdialogs.MaterialDialog dialog) {
						// Only the right button leads to submitConfirm; the left button just
						// closes the dialog.
						dialog.dismiss();
						submitConfirm();
					}
				}).show();
	}
}
