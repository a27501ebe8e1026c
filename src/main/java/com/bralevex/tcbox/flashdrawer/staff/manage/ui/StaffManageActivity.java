/*
 * Hosts the staff account screens: login, password recovery and change, registration, user info,
 * the staff list and the staff editor. Each page is created with its presenter and registered with
 * the page director. The constructor creates two models shared between presenters: staffModel for
 * the staff list and editor, and userInfoModel for login and password change. onInitData fills
 * these models and configures the image picker. onCreateFragments builds the pages and picks the
 * first one based on whether a user is online and on the IS_FROM_MINE_PAGE extra.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui;

import android.content.Context;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.bralevex.tcbox.client.model.RoleInfo;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.RoleRegistry;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.staff.password.ChangePasswordPage;
import com.bralevex.tcbox.flashdrawer.staff.password.ChangePwdPresenter;
import com.bralevex.tcbox.flashdrawer.staff.password.ForgetPwdPage;
import com.bralevex.tcbox.flashdrawer.staff.password.ForgetPwdPresenter;
import com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage;
import com.bralevex.tcbox.flashdrawer.staff.password.RegisterPresenter;
import com.bralevex.tcbox.flashdrawer.staff.password.UserAgreementPage;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPresenterImpl;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.UserInfoPage;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.UserInfoPresenterImpl;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.PicassoImageLoader;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffManageState;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffManageView;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffUserInfoHolder;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class StaffManageActivity extends ViewFragmentActivity {
    /**
     * Intent extra read in onCreateFragments; when it is true and a user is online, the staff list
     * opens first instead of user info.
     */
    public static final String IS_FROM_MINE_PAGE = "IS_FROM_MINE_PAGE";

    private StaffManageView staffModel;
    private StaffUserInfoHolder userInfoModel;

    /**
     * Created once per activity instance, so every presenter built in onCreateFragments gets the
     * same model objects.
     */
    public StaffManageActivity() {
        staffModel = new StaffManageState();
        userInfoModel = new StaffUserInfoHolder();
    }

    @Override
    protected void onInitData(Context context, Bundle cachedData) {
        // The picker is a singleton, so these settings apply to any later picker use in the
        // process, not only this activity.
        ImagePicker instance = ImagePicker.getInstance();
        ImagePicker.getInstance().setImageLoader(new PicassoImageLoader());
        instance.setShowCamera(true);  //显示拍照按钮
        instance.setCrop(false);        //不裁剪
        instance.setSaveRectangle(true); //是否按矩形区域保存
        instance.setSelectLimit(1);    //选中数量限制
        instance.setStyle(CropImageView.Style.RECTANGLE); //裁剪框的形状
        instance.setFocusWidth(720);   //裁剪框的宽度，单位像素
        instance.setFocusHeight(1280);  //裁剪框的高度，单位像素
        instance.setOutPutX(720);//保存文件的宽度。单位像素
        instance.setOutPutY(1280);

        staffModel.setSupportRoleList(createSupportRoleList());
        staffModel.setStaffInfoDirty(true);
        // Stores the user who is online at init time.
        userInfoModel.setUserInfo(BaseAppContext.getInstance().getUserManager().getOnlineUser());
    }

    /**
     * Converts each configured role into a StaffInfo.RoleInfo and enables only the drawer role; a
     * list of the drawer role plus two others gives three entries with one enabled. That enabled
     * flag is the kind of default that StaffEditPage's setRoleList keeps in enabledRoleIds.
     */
    private List<StaffInfo.RoleInfo> createSupportRoleList() {
        List<StaffInfo.RoleInfo> roleList = new ArrayList<>();
        for (RoleInfo role : AppConfig.supportRoleList) {
            StaffInfo.RoleInfo newRole = new StaffInfo.RoleInfo(role.rid, role.name);
            newRole.isEnabled = newRole.rid.equals(RoleRegistry.ROLE_DRAWER.rid);
            roleList.add(newRole);
        }
        return roleList;
    }

    @Override
    protected void onCreateFragments(Context context, Bundle cachedData,
                                     IPageDirector.Writer pageWriter) {
        // Each presenter is given the page it drives; the activity keeps no reference to the
        // presenter objects.
        UseCaseRegistry useCases = BaseAppContext.getInstance().getUseCaseHub();

        LoginPage loginPage = LoginPage.newInstance();
        new LoginPresenterImpl(useCases, userInfoModel, loginPage);

        ForgetPwdPage forgetPwdPage = new ForgetPwdPage();
        new ForgetPwdPresenter(useCases, forgetPwdPage);

        UserInfoPage userInfoPage = UserInfoPage.newInstance();
        new UserInfoPresenterImpl(useCases, userInfoPage);

        RegisterPage registerPage = new RegisterPage();
        new RegisterPresenter(useCases, registerPage);

        StaffListPage staffListPage = new StaffListPage();
        // The staff list presenter also gets the user online at this moment.
        new StaffListPresenterImpl(useCases, staffModel,
                BaseAppContext.getInstance().getUserManager().getOnlineUser(), staffListPage);

        StaffEditPage editStaffPage = new StaffEditPage();
        new StaffEditPresenter(useCases, staffModel, editStaffPage);

        ChangePasswordPage changePwdPage = new ChangePasswordPage();
        new ChangePwdPresenter(useCases, userInfoModel, changePwdPage);

        // Each page is registered under its own class; among these, UserAgreementPage is the only
        // one created without a presenter.
        pageWriter.addPage(LoginPage.class, loginPage);
        pageWriter.addPage(ForgetPwdPage.class, forgetPwdPage);
        pageWriter.addPage(UserInfoPage.class, userInfoPage);
        pageWriter.addPage(RegisterPage.class, registerPage);
        pageWriter.addPage(StaffListPage.class, staffListPage);
        pageWriter.addPage(StaffEditPage.class, editStaffPage);
        pageWriter.addPage(ChangePasswordPage.class, changePwdPage);
        pageWriter.addPage(UserAgreementPage.class, new UserAgreementPage());

        // First page: the staff list when a user is online and IS_FROM_MINE_PAGE is true, user
        // info when a user is online without it, and login otherwise.
        if (BaseAppContext.getInstance().getUserManager().hasOnlineUser()) {
            if (getIntent().getBooleanExtra(IS_FROM_MINE_PAGE, false)) {
                pageWriter.setFirstPage(staffListPage);
            } else {
                pageWriter.setFirstPage(userInfoPage);
            }
        } else {
            pageWriter.setFirstPage(loginPage);
        }

        // Every branch above has set a first page before it is shown.
        getScene().showFirstPage();
    }
}
