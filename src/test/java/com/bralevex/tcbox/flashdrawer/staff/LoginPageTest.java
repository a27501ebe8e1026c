/*
 * Drives the staff login page inside a Robolectric-built StaffManageActivity. With no online user
 * the activity holds a LoginPage fragment; the test fills that fragment's account and password
 * fields and clicks its first button, twice. After each click it polls, through await, for a
 * toast, then for the user manager's online user, then for a started MainActivity. button walks
 * the view tree depth first to find the button, and await runs the main looper between checks so
 * results posted back to it can land.
 */
package com.bralevex.tcbox.flashdrawer.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.mainpage.main.MainActivity;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.StaffManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * Staff login as the app runs it: StaffManageActivity opens the login page while nobody is
 * online; a wrong password shows the service's message, the right one keeps the user online and
 * opens the main page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginPageTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheMainPage() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // Any online user is cleared first, so the activity starts in its login state even if an
        // earlier test left someone signed in.
        BaseAppContext.getInstance().getUserManager().setOnlineUser(null);
        StaffManageActivity activity = Robolectric.buildActivity(StaffManageActivity.class).setup().get();
        // Runs the fragment transactions queued during setup, so the loop below can find the login
        // page among the attached fragments.
        ShadowLooper.idleMainLooper();
        View page = null;
        // Keeps the view of the last LoginPage found; if none is attached, page stays null and the
        // findViewById below throws NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            page = fragment instanceof LoginPage ? fragment.getView() : page;
        }
        EditText password = page.findViewById(R.id.pwdField);
        ((EditText) page.findViewById(R.id.accountField)).setText("13900000001");
        password.setText("87654321");
        // The first Button in depth-first order is taken as the login button.
        Button login = button(page);
        login.performClick();
        // The login completes asynchronously, so the test polls until some toast exists before
        // reading its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("用户名或密码错误"));

        // The wrong-password toast is still the latest toast, so this phase waits on the user
        // manager rather than on a toast.
        password.setText("12345678");
        login.performClick();
        await(() -> BaseAppContext.getInstance().getUserManager().hasOnlineUser());
        assertEquals("13900000001", BaseAppContext.getInstance().getUserManager().getOnlineUser().account);
        // peek leaves the intent queued so that getNextStartedActivity on the next line can still
        // take it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the view itself if it is a Button, otherwise the first Button found among a
     * ViewGroup's children in child order, or null. For a view that is not a ViewGroup the
     * instanceof test in the loop condition fails at once, so the loop body never runs.
     */
    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Tries the condition up to 200 times with a 50 ms sleep between tries, about 10 seconds in
     * all, and idles the main looper after each sleep. On timeout it returns without failing; the
     * assertion that follows reports the failure.
     */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
