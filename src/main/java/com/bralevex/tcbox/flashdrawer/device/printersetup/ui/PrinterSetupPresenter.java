/*
 * Connects the printer setup view to three use cases that query, save and test-print printer
 * settings. Each request is handed to the UseCaseRegistry together with a callback. If the view is
 * still active, that callback forwards the result, or an ErrorInfo built from the error code and
 * text, to the matching view method. The cancel methods cancel by use case class and report
 * nothing to the view.
 */
package com.bralevex.tcbox.flashdrawer.device.printersetup.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.device.printersetup.command.PrintTestPageUseCase;
import com.bralevex.tcbox.flashdrawer.device.printersetup.command.QueryPrinterParamsUseCase;
import com.bralevex.tcbox.flashdrawer.device.printersetup.command.SavePrinterParamsUseCase;
import com.bralevex.tcbox.taxdevice.model.PrinterConfig;

public final class PrinterSetupPresenter implements PrinterSetupContract.Presenter {
	private final UseCaseRegistry taskExecutor;
	private final PrinterSetupContract.View2 view;
	
	/**
	 * Registers itself with the view while being built, so the view has its presenter as soon as
	 * this object exists; null arguments are rejected by checkNotNull.
	 */
	public PrinterSetupPresenter(@NonNull UseCaseRegistry taskExecutor, @NonNull PrinterSetupContract.View2 view) {
		this.taskExecutor = Preconditions.checkNotNull(taskExecutor);
		this.view = Preconditions.checkNotNull(view);
		this.view.setPresenter(this);
	}

	@Override
	public void queryPrinterParams(int flags) {
		taskExecutor.execute(new QueryPrinterParamsUseCase.QueryParamsRequest(flags),
				new UseCase.UseCaseCallback<QueryPrinterParamsUseCase.QueryParamsResponse>() {
			@Override
			public void onSuccess(QueryPrinterParamsUseCase.QueryParamsResponse response) {
				if (!view.isActive()) return;  // Discard the result if the view is dead.
				
				// Passes the whole returned config; the fragment takes only its calibration
				// number.
				view.updatePrinterParams(response.params);
			}

			@Override
			public void onError(int code, String text) {
				if (!view.isActive()) return;  // Discard the result if the view is dead.
				
				view.showQueryParamsFailed(new ErrorInfo(code, text));
			}
		});
	}
	
	@Override
	public void cancelQueryPrinter() {
		// Cancels by use case class, so no query result reaches the view; its waiting dialog is
		// not hidden here.
		taskExecutor.cancel(QueryPrinterParamsUseCase.class);
	}

	@Override
	public void savePrinterParams(PrinterConfig params) {
		taskExecutor.execute(new SavePrinterParamsUseCase.SaveParamsRequest(params),
				new UseCase.UseCaseCallback<SavePrinterParamsUseCase.SaveParamsResponse>() {
			@Override
			public void onSuccess(SavePrinterParamsUseCase.SaveParamsResponse response) {
				if (!view.isActive()) return;  // Discard the result if the view is dead.
				
				// The save response carries nothing the view needs, so an empty string is passed.
				view.showSaveParamsSuccessful("");
			}

			@Override
			public void onError(int code, String text) {
				if (!view.isActive()) return;  // Discard the result if the view is dead.
				
				view.showSaveParamsFailed(new ErrorInfo(code, text));
			}
		});
	}
	
	@Override
	public void cancelSaveParams() {
		taskExecutor.cancel(SavePrinterParamsUseCase.class);
	}

	@Override
	public void printTestPage(PrinterConfig params, int count, String pageId) {
		// count and pageId go into the request unchanged; the fragment passes one copy and a page
		// id from AppConfig.
		taskExecutor.execute(new PrintTestPageUseCase.PrintTestPageRequest(params, count, pageId),
				new UseCase.UseCaseCallback<PrintTestPageUseCase.PrintTestPageResponse>() {
			@Override
			public void onSuccess(PrintTestPageUseCase.PrintTestPageResponse response) {
				if (!view.isActive()) return;  // Discard the result if the view is dead.
				
				view.showPrintTestPageSuccessful("");
			}

			@Override
			public void onError(int code, String text) {
				if (!view.isActive()) return;  // Discard the result if the view is dead.
				
				view.showPrintTestPageFailed(new ErrorInfo(code, text));
			}
		});
	}
	
	@Override
	public void cancelPrint() {
		taskExecutor.cancel(PrintTestPageUseCase.class);
	}

	/**
	 * Nothing runs on start; the view triggers each request itself, e.g. a query on page
	 * selection.
	 */
	@Override
	public void start() {
	}

}
