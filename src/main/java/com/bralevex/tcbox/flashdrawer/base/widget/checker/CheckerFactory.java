/*
 * Builds the ActivityCheckManager that guards screen launches. createChecker registers
 * device-connection checks, then tax-parameter checks, then role checks, each keyed by activity
 * class name. A class's checkers run in registration order, so this call order fixes the order of
 * checks for each screen. getCashierChecker builds a separate role checker from the application
 * singleton.
 */
package com.bralevex.tcbox.flashdrawer.base.widget.checker;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.RoleRegistry;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.precheck.DeviceConnectionCheck;
import com.bralevex.tcbox.flashdrawer.base.precheck.DeviceParamCheck;
import com.bralevex.tcbox.flashdrawer.base.precheck.TaxSettingsCheck;
import com.bralevex.tcbox.flashdrawer.base.precheck.UserRoleCheck;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.UpdaterActivity;
import com.bralevex.tcbox.flashdrawer.device.printersetup.ui.PrinterSetupActivity;
import com.bralevex.tcbox.flashdrawer.device.pwdreset.PwdResetActivity;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.flashdrawer.goods.spbm.ui.SpbmActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoiceGoRedActivity;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.ui.InvalidInvoiceActivity;
import com.bralevex.tcbox.flashdrawer.invoice.query.ui.InvoiceQueryActivity;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.InvoicePurchaseActivity;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.apply.ApplyInvoiceActivity;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.ui.BspManageActivity;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.ui.ChaoBaoActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.SqmSettingActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagerActivity;
import com.bralevex.tcbox.flashdrawer.taxation.statictics.ui.InvoiceStatisticsActivity;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;

/**
 * 启动检查工厂
 *
 */
public class CheckerFactory {

    /**
     * Example: FillOutActivity gets a connection check, then a tax-settings check, then the drawer
     * role check, and its launch is refused at the first of these that fails. Calling a register
     * method twice on the same manager adds duplicates that run twice.
     */
    public static ActivityCheckManager createChecker(BaseAppContext appContext) {
        ActivityCheckManager checkMgr = new ActivityCheckManager();
        registerForDevice(checkMgr, appContext);
        registerForTaxer(checkMgr, appContext);
        registerForRole(checkMgr, appContext);
        return checkMgr;
    }

    /**
     * 注册设备检查器
     */
    public static void registerForDevice(ActivityCheckManager checkMgr, BaseAppContext appContext) {
        TaxDevice tdev = appContext.getTaxHost();
        DeviceConnectionCheck devConnCheck = new DeviceConnectionCheck(tdev);
        checkMgr.registerChecker(FillOutActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(InvoiceQueryActivity.class.getName(), devConnCheck);

        checkMgr.registerChecker(InvalidInvoiceActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(InvoicePurchaseActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(InvoiceGoRedActivity.class.getName(), devConnCheck);

        checkMgr.registerChecker(GoodsManagerActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(InvoiceStatisticsActivity.class.getName(), devConnCheck);

        checkMgr.registerChecker(TaxManagerActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(PrinterSetupActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(SqmSettingActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(UpdaterActivity.class.getName(), devConnCheck);

        checkMgr.registerChecker(ChaoBaoActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(SpbmActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(PwdResetActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(ApplyInvoiceActivity.class.getName(), devConnCheck);
        checkMgr.registerChecker(BspManageActivity.class.getName(), devConnCheck);
    }

    /**
     * 注册税务特定的检查
     */
    public static void registerForTaxer(ActivityCheckManager checkMgr, BaseAppContext appContext) {
        TaxDevice tdev = appContext.getTaxHost();
        UseCaseRegistry useCaseReg = appContext.getUseCaseHub();
        StartChecker deviceParamChecker = new DeviceParamCheck(tdev, useCaseReg);
        // Registered after the connection check, so device parameters are checked only once that
        // check has passed.
        checkMgr.registerChecker(SqmSettingActivity.class.getName(), deviceParamChecker);

        //开票相关的前置条件
        StartChecker taxParamChecker = new TaxSettingsCheck(tdev, useCaseReg);
        checkMgr.registerChecker(FillOutActivity.class.getName(), taxParamChecker);
        checkMgr.registerChecker(InvoiceGoRedActivity.class.getName(), taxParamChecker);
    }

    /**
     * 注册角色相关的检查
     */
    public static void registerForRole(ActivityCheckManager checkMgr, BaseAppContext appContext) {
        UserSession userSession = appContext.getUserManager();
        TaxDevice taxDev = appContext.getTaxHost();
        StartChecker adminChecker = new UserRoleCheck(userSession, RoleRegistry.adminGroup, taxDev);
        StartChecker drawerChecker = new UserRoleCheck(userSession, RoleRegistry.drawerGroup, taxDev);
        StartChecker cashierChecker = new UserRoleCheck(userSession, RoleRegistry.cashierGroup, taxDev);

        checkMgr.registerChecker(FillOutActivity.class.getName(), drawerChecker);
        checkMgr.registerChecker(InvoiceQueryActivity.class.getName(), drawerChecker);

        checkMgr.registerChecker(InvalidInvoiceActivity.class.getName(), drawerChecker);
        checkMgr.registerChecker(InvoiceGoRedActivity.class.getName(), drawerChecker);

        checkMgr.registerChecker(GoodsManagerActivity.class.getName(), drawerChecker);
        checkMgr.registerChecker(InvoiceStatisticsActivity.class.getName(), drawerChecker);


        checkMgr.registerChecker(InvoicePurchaseActivity.class.getName(), adminChecker);
        checkMgr.registerChecker(BspManageActivity.class.getName(), adminChecker);
        checkMgr.registerChecker(ChaoBaoActivity.class.getName(), adminChecker);
        checkMgr.registerChecker(PwdResetActivity.class.getName(), adminChecker);
    }

    /**
     * Creates a new cashier-group UserRoleCheck on each call from the BaseAppContext singleton
     * rather than a passed context. It is not registered with any manager here.
     */
    public static StartChecker getCashierChecker() {
        UserSession userSession = BaseAppContext.getInstance().getUserManager();
        return new UserRoleCheck(userSession, RoleRegistry.cashierGroup, BaseAppContext.getInstance().getTaxHost());
    }
}
