/*
 * Logs the admin in through AppSession, then launches StaffManageActivity with the mine-page
 * extra. It polls the recycler view for a staff row, switches to edit mode with the modify menu
 * item, selects that row, deletes it with the del item and confirms the dialog. The test passes
 * once the list shows its empty-list row instead.
 */
package com.bralevex.tcbox.flashdrawer.staff;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.StaffManageActivity;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LoginUseCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The staff list as the mine page opens it for a signed-in admin: the account service's staff are
 * listed, and in edit mode a selected one is deleted after the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StaffListPageTest {

    @Test
    public void adminListsTheStaffAndDeletesTheSelectedOne() throws Exception {
        AppSession.startApp();
        // The login happens before the launch, so an online user is already in place when the
        // activity starts.
        AppSession.run(new LoginUseCase.LoginParams("13800000000", "123456"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaffManageActivity.class)
                .putExtra(StaffManageActivity.IS_FROM_MINE_PAGE, true);
        StaffManageActivity activity = AppSession.launch(StaffManageActivity.class, intent);

        AppSession.waitFor(() -> AppSession.row(activity, R.id.recyclerView, "开票员甲") != null);
        shadowOf(activity).clickMenuItem(R.id.modify);
        AppSession.clickRow(activity, R.id.recyclerView, "开票员甲");
        shadowOf(activity).clickMenuItem(R.id.del);
        // The latest dialog is the delete confirmation, and its right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();

        // The row is gone and the list shows only its empty-list placeholder row.
        AppSession.waitFor(() -> AppSession.row(activity, R.id.recyclerView, "员工账号列表为空，请添加新的账号") != null);
        assertNotNull(AppSession.row(activity, R.id.recyclerView, "员工账号列表为空，请添加新的账号"));
    }
}
