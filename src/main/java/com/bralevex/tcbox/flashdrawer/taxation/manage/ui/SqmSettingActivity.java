/*
 * Hosts the settings page as its only page and creates its presenter. It also decides where
 * leaving goes: when the caller passed extras, the fragment's arguments get type 300, and leaving
 * can return to the main page instead of just finishing.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public final class SqmSettingActivity extends ViewFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScene().showFirstPage();

        Intent intent;
        if ((intent = getIntent()) != null) {
            intent.getIntExtra("INVO_SETTING_TYPE", -1);
        }
    }

    @Override
    protected void onInitData(Context context, Bundle data) {

    }

    @Override
    protected void onCreateFragments(Context context, Bundle data, IPageDirector.Writer writer) {
        SqmSettingsFragment settingsFragment = SqmSettingsFragment.newInstance();
        Bundle bundle = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Any extras at all, whatever their values, mark the fragment with type 300.
            bundle.putInt("INVO_SETTING_TYPE", 300);
            settingsFragment.setArguments(bundle);
        }
        new SqmSettingsPresenter(BaseAppContext.getInstance().getUseCaseHub(), settingsFragment);
        writer.setFirstPage(settingsFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done item opens the main page and then lets the base class handle it; every other
        // item, home included, is consumed here.
        if (item.getItemId() == R.id.done) {
            enterMainPager();
            return super.onOptionsItemSelected(item);
        }

        // Only an intent whose own extra equals 300 goes to the main page; otherwise the activity
        // just closes.
        if (getIntent() != null && getIntent().getIntExtra("INVO_SETTING_TYPE", -1) == 300) {
            enterMainPager();
        } else {
            finish();
        }
        return true;
    }

    public void enterMainPager() {
        BaseAppContext.getInstance().getLauncher().openFunction("page.main_page", null);
    }
}
