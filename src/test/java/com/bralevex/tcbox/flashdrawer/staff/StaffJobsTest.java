/*
 * Runs the staff account jobs without any page. setUp builds one AccountClient, a UserSessionImpl
 * over it and the SettingsStore, and a UseCaseRegistry that holds the staff use cases plus the
 * customer-name search. Each test sends RequestValues through run, which executes them
 * synchronously and either returns the response or throws with the error code and message; error
 * turns that failure into its text. addDrawer and staff wrap the admin's save and query jobs. The
 * tests that add staff each use a different account number.
 */
package com.bralevex.tcbox.flashdrawer.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.client.AccountClient;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.AppExecutors;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHandler;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.SettingsStore;
import com.bralevex.tcbox.flashdrawer.data.settings.db.AppSettingDatabase;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryCustomerList;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;
import com.bralevex.tcbox.flashdrawer.staff.account.model.RegisterInfo;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.CommitPasswordUseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.RegisterUseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.ResetPasswordUseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.SendCaptchaUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.QueryStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.RemoveStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.SaveStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSessionImpl;
import com.bralevex.tcbox.flashdrawer.staff.usecase.CaptchaUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LoginUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LogoutUseCase;
import com.bralevex.tcbox.model.company.CompanyInfo;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.enterprise.EnterpriseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import standin.StandIns;

/**
 * The staff jobs through the account client, the session and the use cases the staff pages run,
 * against the account service and company-name search stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StaffJobsTest {
    /**
     * One client is shared by the session and by every client-built use case in setUp.
     */
    private AccountClient client;
    private UserSession session;
    /**
     * run dispatches each request through this registry.
     */
    private UseCaseRegistry hub;
    /**
     * A singleton that setUp points at the app's settings database. The login test reads the
     * stored user back through a second session built on it.
     */
    private SettingsStore settings;

    @Before
    public void setUp() {
        StandIns.start();
        // These static contexts are set before any client, database or use case is built.
        AppEnvironment.setApplicationContext(RuntimeEnvironment.getApplication());
        EnterpriseQuery.setContext(RuntimeEnvironment.getApplication());
        settings = SettingsStore.getInstance();
        // The session's stored online user goes through this DAO, which the login test reads back.
        settings.setSettingDao(AppSettingDatabase.getInstance(RuntimeEnvironment.getApplication(),
                new AppExecutors()).getSettings());
        client = new AccountClient(AppConfig.ACCOUNT_HOST, null, RuntimeEnvironment.getApplication());
        session = new UserSessionImpl(client, settings);
        hub = new UseCaseRegistry(UseCaseHandler.getInstance());
        // Answers null to every query and is handed to LoginUseCase, so login runs with no tax
        // device information.
        DeviceInfoProvider noDevice = new DeviceInfoProvider() {
            @Override public DeviceInfo getDeviceInfo() { return null; }
            @Override public TaxDiskInfo getTaxDiskInfo() { return null; }
            @Override public TaxDiskParams getTaxDeviceInfo() { return null; }
        };
        for (UseCase useCase : new UseCase[]{new LoginUseCase(session, noDevice), new LogoutUseCase(session),
                new CaptchaUseCase(client), new CommitPasswordUseCase(client), new RegisterUseCase(client),
                new ResetPasswordUseCase(client), new SendCaptchaUseCase(client), new QueryStaffUseCase(client),
                new SaveStaffUseCase(client), new RemoveStaffUseCase(client), new QueryCustomerList()}) {
            hub.registerUseCase(useCase);
        }
    }

    /** Runs a use case as the pages do; an error fails with the service's message. */
    private <R> R run(UseCase.RequestValues request) {
        // A one-slot array lets the anonymous callback store its result, since a local it captures
        // must be effectively final.
        final Object[] result = new Object[1];
        // result is read as soon as syncExecute returns, so if no callback has run by then, run
        // returns null.
        hub.syncExecute(request, new UseCase.UseCaseCallback<Object>() {
            @Override public void onSuccess(Object response) { result[0] = response; }
            // An error becomes a String made of the code, a space and the message. Being a String
            // is how the next check tells an error from a response.
            @Override public void onError(int code, String error) { result[0] = code + " " + error; }
        });
        if (result[0] instanceof String) {
            throw new AssertionError(result[0]);
        }
        // Unchecked cast to the caller's expected type; a wrong type fails only where the caller
        // uses the value, with ClassCastException.
        return (R) result[0];
    }

    /**
     * Returns the failure text of a request that must fail.
     */
    private String error(UseCase.RequestValues request) {
        try {
            run(request);
        } catch (AssertionError e) {
            return e.getMessage();
        }
        // This throw is outside the try, so a success fails the test here instead of being caught
        // and returned as error text.
        throw new AssertionError("no error");
    }

    @Test
    public void loginKeepsTheUserWithRolesStoreAndDevicesAndRefusesAWrongPassword() {
        // The wrong password is refused first, and the refusal must carry the service's message.
        assertTrue(error(new LoginUseCase.LoginParams("13800000000", "654321")).contains("用户名或密码错误"));

        LoginUseCase.LoginResult login = run(new LoginUseCase.LoginParams("13800000000", "123456"));
        assertTrue(login.userInfo.hasRole("22"));
        assertFalse(login.userInfo.storeId.isEmpty());
        assertEquals(1, login.userInfo.getTerminals().size());
        // The settings keep the online user for the next start.
        UserInfo restored = new UserSessionImpl(new AccountClient(AppConfig.ACCOUNT_HOST, null,
                RuntimeEnvironment.getApplication()), settings).getOnlineUser();
        // The second session has its own client, so a matching token can only come from the user
        // stored in the settings.
        assertEquals(login.userInfo.token, restored.token);
    }

    @Test
    public void logoutTakesTheUserOfflineAndTellsTheListeners() {
        run(new LoginUseCase.LoginParams("13900000001", "12345678"));
        final UserInfo[] offline = new UserInfo[1];
        UserSession.OnlineListener listener = new UserSession.OnlineListener() {
            @Override public void onUserOnline(UserInfo userInfo) { }
            @Override public void onUserOffline(UserInfo userInfo) { offline[0] = userInfo; }
        };
        // Registered after the login, so only the offline event is expected here.
        session.registerOnlineListener(listener);
        run(new LogoutUseCase.LogoutParams("13900000001"));
        // Lets any listener call posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.hasOnlineUser());
        assertEquals("13900000001", offline[0].account);
    }

    /** A drawer the merchant admin adds; the service sends its password (last six digits). */
    private void addDrawer(String account) {
        // Saving staff runs as the admin account, so the helper logs in first and logs out
        // afterwards, leaving no one online for the caller.
        run(new LoginUseCase.LoginParams("13800000000", "123456"));
        StaffInfo staff = new StaffInfo();
        staff.account = account;
        staff.realName = "李四";
        // adminAddsEditsResetsAndRemovesStaff reads this role back by its rid.
        StaffInfo.RoleInfo drawer = new StaffInfo.RoleInfo("271", "开票员");
        drawer.isEnabled = true;
        staff.roleList.add(drawer);
        run(SaveStaffUseCase.SaveStaffRequest.saveStaff(staff, ""));
        run(new LogoutUseCase.LogoutParams("13800000000"));
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheSmsCode() {
        addDrawer("13600000011");
        String code = ((CaptchaUseCase.CaptchaResult) run(CaptchaUseCase.CaptchaParams.findPwdCode("13600000011"))).captcha;
        // Only the last form value differs between this refused commit and the accepted one below,
        // so the refusal comes from that value.
        assertTrue(error(new CommitPasswordUseCase.CommitPasswordRequest(new PasswordChangeForm(
                "13600000011", "abcdefgh", code, "91310000MA1K999999"))).contains("纳税人识别号不符"));
        // A second code is fetched instead of reusing the first one after the refusal.
        code = ((CaptchaUseCase.CaptchaResult) run(CaptchaUseCase.CaptchaParams.findPwdCode("13600000011"))).captcha;
        run(new CommitPasswordUseCase.CommitPasswordRequest(new PasswordChangeForm(
                "13600000011", "abcdefgh", code, "91310000MA1K000001")));
        // After the change the drawer's first password is refused and the new one logs in.
        assertTrue(error(new LoginUseCase.LoginParams("13600000011", "000011")).contains("密码错误"));
        run(new LoginUseCase.LoginParams("13600000011", "abcdefgh"));
    }

    @Test
    public void merchantRegistersWithACompanyFoundByNameAndALicenceImage() throws Exception {
        // The test takes the second hit (index 1), so the search must return at least two
        // companies, with this one second.
        QueryCustomerList.Response found = run(new QueryCustomerList.Request("明远"));
        CompanyInfo company = found.getCustomerList().get(1);
        assertEquals("明远物流有限公司", company.name);

        // A 40 by 30 PNG written to the app's cache directory gives the registration a real file
        // path for the licence image.
        File licence = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(licence)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RegisterInfo info = new RegisterInfo();
        info.userName = "13700000002";
        info.realName = "张三";
        // The name and tax code come from the search result, so the registration names a company
        // the search knows.
        info.company = company.name;
        info.nsrSbh = company.taxCode;
        info.yyZzPath = licence.getPath();
        info.captcha = ((CaptchaUseCase.CaptchaResult) run(CaptchaUseCase.CaptchaParams.registerCode("13700000002"))).captcha;
        run(new RegisterUseCase.RegisterRequest(info));
        // The password the service sends by SMS for a new account: its last six digits.
        LoginUseCase.LoginResult login = run(new LoginUseCase.LoginParams("13700000002", "000002"));
        // The new user's merchantMc must be the registered company name.
        assertEquals(company.name, login.userInfo.merchantMc);
    }

    @Test
    public void loggedInUserChangesThePassword() {
        addDrawer("13600000012");
        UserInfo user = ((LoginUseCase.LoginResult) run(new LoginUseCase.LoginParams("13600000012", "000012"))).userInfo;
        // The code is sent to the user's mobile; the form pairs it with the new password and the
        // account.
        String code = ((CaptchaUseCase.CaptchaResult) run(CaptchaUseCase.CaptchaParams.findPwdCode(user.mobile))).captcha;
        run(new ResetPasswordUseCase.ResetPasswordRequest(new PasswordChangeForm(user.mobile, "newpass88", code, user.account)));
        assertTrue(error(new LoginUseCase.LoginParams("13600000012", "000012")).contains("密码错误"));
        run(new LoginUseCase.LoginParams("13600000012", "newpass88"));
        // Once logged out, a change is refused, not reported done.
        run(new LogoutUseCase.LogoutParams("13600000012"));
        // This reuses the earlier code; the test asserts only that the request is refused for lack
        // of a login.
        assertTrue(error(new ResetPasswordUseCase.ResetPasswordRequest(new PasswordChangeForm(user.mobile,
                "other999", code, user.account))).contains("用户没有登录"));
    }

    @Test
    public void adminAddsEditsResetsAndRemovesStaff() {
        addDrawer("13600000013");
        // addDrawer leaves nobody online, so the admin logs in again before managing staff.
        run(new LoginUseCase.LoginParams("13800000000", "123456"));
        StaffInfo added = staff("13600000013");
        // The drawer role saved by addDrawer comes back first in the role list.
        assertEquals("271", added.roleList.get(0).rid);
        added.realName = "李四四";
        // Saving an existing StaffInfo with a changed name edits that staff member, and the next
        // query shows the new name.
        run(SaveStaffUseCase.SaveStaffRequest.saveStaff(added, ""));
        assertEquals("李四四", staff("13600000013").realName);
        // Sends a code to the staff account; only success is checked.
        run(new SendCaptchaUseCase.SendCaptchaRequest(added.account));

        // After the removal, staff no longer finds the account and returns null.
        run(new RemoveStaffUseCase.RemoveStaffRequest(Collections.singletonList(added), ""));
        assertNull(staff("13600000013"));
        run(new LogoutUseCase.LogoutParams("13800000000"));
        // With no one online, the same removal is refused.
        assertTrue(error(new RemoveStaffUseCase.RemoveStaffRequest(Collections.singletonList(added), "")).contains("用户没有登录"));
    }

    /**
     * Queries the whole list with empty filters and returns the first entry with this account, or
     * null if there is none.
     */
    private StaffInfo staff(String account) {
        QueryStaffUseCase.QueryStaffResponse list = run(new QueryStaffUseCase.QueryStaffRequest("", ""));
        for (StaffInfo staff : list.staffInfos) {
            if (staff.account.equals(account)) {
                return staff;
            }
        }
        return null;
    }
}
