/*
 * Hosts the update screen. onCreateFragments builds an UpdaterPage, hands it with the use-case hub
 * to an UpdaterPresenter, and registers it as the scene's first page. onCreate then shows that
 * page with the screen kept on.
 */
package com.bralevex.tcbox.flashdrawer.more.otaupdater;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class UpdaterActivity extends ViewFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen from turning off for as long as this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getScene().showFirstPage();
	}

	@Override
	protected void onInitData(Context context, Bundle savedInstanceState) {

	}

	@Override
	protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer sceneWriter) {
		UpdaterPage page = UpdaterPage.newInstance();
		// the presenter binds itself to the page
		new UpdaterPresenter(AppContext.getInstance().getUseCaseHub(), page);
		sceneWriter.setFirstPage(page);
	}

}
