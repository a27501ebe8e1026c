/*
 * Builds a UseCaseRegistry whose UseCaseHandler runs on a new ThreadDispatcher, and fills it with
 * use-case instances wired to services from a BaseAppContext. createHubForAppContext calls the
 * device, taxation, invoice and staff helpers in that order on one shared hub. It then adds a
 * diagnosis use case that draws on services from all of those areas. Each helper reads its
 * dependencies from the context once and passes the same references to many constructors, while
 * several use cases take no arguments at all.
 */
package com.bralevex.tcbox.flashdrawer.base;

import android.content.Context;

import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.base.device.model.WifiApConnector;
import com.bralevex.tcbox.base.device.model.WifiApScanner;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.diagnose.flow.DeviceDiagnoseUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.CheckNewVersionUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.DownloadPackageUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.OtaUpdateUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.PollOtaStatusUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.QueryOtaVersionUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.QuerySystemVersionUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.BindTerminalUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceConnect;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceInfoQuery;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceSearch;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceVerify;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.HostReachable;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.LoadSettingsUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.NetworkApply;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.NetworkQuery;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.QueryVersionUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.WifiApCheck;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.WifiScan;
import com.bralevex.tcbox.flashdrawer.device.printersetup.command.PrintTestPageUseCase;
import com.bralevex.tcbox.flashdrawer.device.printersetup.command.QueryPrinterParamsUseCase;
import com.bralevex.tcbox.flashdrawer.device.printersetup.command.SavePrinterParamsUseCase;
import com.bralevex.tcbox.flashdrawer.device.pwdreset.usecase.ResetPwdUseCase;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.AddGoods;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.DeleteGoods;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.QueryGoodsList;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.SetDefaultSpbm;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.TaxRateQuery;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.UpdateGoods;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.usecase.LoadSpbmTreeUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.ParseInvoiceTitle;
import com.bralevex.tcbox.flashdrawer.invoice.device.IssueInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.device.RegisterTaxDevice;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryCustomerList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryRemainingInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.QueryOriginalInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.QueryRubricList;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.SubmitRubricApplication;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.domain.usecase.CancelInvalidInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.query.usecase.QueryNotUploadUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.query.usecase.UploadInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.CommitPasswordUseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.RegisterUseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.ResetPasswordUseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.SendCaptchaUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.QueryStaffUseCase;
import com.bralevex.tcbox.flashdrawer.pay.usecase.PaymentQuery;
import com.bralevex.tcbox.flashdrawer.pay.usecase.QrcodePay;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.QueryStoresUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.RefreshUserUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.RemoveStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.SaveStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.flashdrawer.staff.usecase.CaptchaUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.GetOnlineUserUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LoginUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LogoutUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.QueryMerchantUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.ApplyInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryApplyListUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryApplyStateUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryHandlersUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryInvoiceSetupUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryRecipientsUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.SubmitApplyListUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase.CancelStatusUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase.DistributeInvoice;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase.QueryBspInvoices;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase.ReportInvoice;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.ChaoBaoFanXieUpload;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.ChaoBaoUpload;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.JkSjQueryUpload;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.QueryJkSjUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.ReportUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.StatusCheckUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.PurchaseInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryGpInfoUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryPurchaseInfoUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.ChangePasswordUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.DeviceCheckUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.EnterpriseInfoSaveUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.GpInfoQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.LoadTaxDiskParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.QuerySkSbBh;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveEnterpriseInfo;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveTaxParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SkSbBhQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoApplyUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.TestConnection;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.TimeCalibrateUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.statictics.summary.InvoiceStatisticsUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.statictics.summary.InvoiceSummaryUseCase;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;

/**
 * 创建UseCase实例并绑定到{@linkplain UseCaseRegistry}
 *
 * 1. 注册多个{@link UseCase}
 *
 */
public class UseCaseHubFactory {

    /**
     * Each call yields a new registry with its own handler, dispatcher and thread pool, so calling
     * it twice gives two independent hubs. All four helpers add to this same hub before it is
     * returned.
     */
    public static UseCaseRegistry createHubForAppContext(BaseAppContext appContext) {
        // The registry wraps a handler, which wraps a dispatcher. Because the dispatcher's Handler
        // binds to the calling thread's Looper, this must run on a thread that has one, and
        // results are delivered back to it.
        UseCaseRegistry hub = new UseCaseRegistry(new UseCaseHandler(new ThreadDispatcher()));
        registerForDevice(hub, appContext);
        registerForTaxation(hub, appContext);
        registerForInvoice(hub, appContext);
        registerForStaff(hub, appContext);

        // Registered last, after the helpers. It takes the device host, the tax device settings,
        // the tax host, the cloud requester and the account host, which together span every area
        // the helpers cover.
        hub.registerUseCase(new DeviceDiagnoseUseCase(appContext.getDeviceHost(),
                TaxDeviceSettings.getInstance(),
                appContext.getTaxHost(),
                appContext.getYunPiaoService(),
                appContext.getAccountHost()));
        return hub;
    }

    /**
     *
     * @return A new {@link UseCaseHandler} backed by a {@link ThreadDispatcher}.
     */
    public static UseCaseHandler getDefaultUseCaseHandler() {
        // Not tied to any registry. Every call builds another ThreadDispatcher and so another
        // executor, so repeated calls do not share threads.
        return new UseCaseHandler(new ThreadDispatcher());
    }


    /**
     * Reads the tax host, the cloud requester and the settings once, then shares those references
     * among the use cases built here. getInstance is also called inline for two of them instead of
     * using the local variable.
     */
    public static void registerForTaxation(UseCaseRegistry hub, BaseAppContext appContext) {
        TaxDevice host = appContext.getTaxHost();
        Requester cloudService = appContext.getYunPiaoService();
        TaxDeviceSettings settings = TaxDeviceSettings.getInstance();

        // ConnectDeviceUseCase and LoadSettingsUseCase come from the printer connect package but
        // are bound to the tax host here. LoadSettingsUseCase also receives the settings object.
        hub.registerUseCase(new ConnectDeviceUseCase(host));
        hub.registerUseCase(new LoadSettingsUseCase(host, TaxDeviceSettings.getInstance()));

        hub.registerUseCase(new DeviceCheckUseCase(host));
        hub.registerUseCase(new ConnectDeviceUseCase(host));
        hub.registerUseCase(new UpdateInvoiceType(host));
        hub.registerUseCase(new SkSbBhQueryUseCase(host));
        // QuerySkSbBh takes no constructor arguments, unlike SkSbBhQueryUseCase just above, which
        // gets the host.
        hub.registerUseCase(new QuerySkSbBh());

        // Along with GpInfoQueryUseCase below, these are the only use cases in this method given
        // the cloud requester. The two here take the host first, but GpInfoQueryUseCase takes the
        // requester first and the host second.
        hub.registerUseCase(new SqInfoQueryUseCase(host, cloudService));
        hub.registerUseCase(new SqInfoApplyUseCase(host, cloudService));

        // LoadTaxDiskParams gets the local settings variable, while SaveTaxParams receives its own
        // getInstance result. Both also take the tax host.
        hub.registerUseCase(new LoadTaxDiskParams(host, settings));
        hub.registerUseCase(new SaveTaxParams(host, TaxDeviceSettings.getInstance()));
        hub.registerUseCase(new DeviceCheckUseCase(host));
        hub.registerUseCase(new SaveEnterpriseInfo(host));
        hub.registerUseCase(new GpInfoQueryUseCase(cloudService, host));
        hub.registerUseCase(new TestConnection(host));
        hub.registerUseCase(new ChangePasswordUseCase(host));

        // ParseInvoiceTitle is built with no dependencies. The printer-parameter and test-page use
        // cases after it all act through the tax host.
        hub.registerUseCase(new ParseInvoiceTitle());
        hub.registerUseCase(new QueryPrinterParamsUseCase(host));
        hub.registerUseCase(new SavePrinterParamsUseCase(host));
        hub.registerUseCase(new PrintTestPageUseCase(host));

        hub.registerUseCase(new ResetPwdUseCase(host));

        // The reporting, status-check and cancel-status use cases each need only the tax host.
        hub.registerUseCase(new ReportUseCase(host));
        hub.registerUseCase(new StatusCheckUseCase(host));
        hub.registerUseCase(new CancelStatusUseCase(host));

        hub.registerUseCase(new DistributeInvoice(host));
        hub.registerUseCase(new QueryBspInvoices(host));
        hub.registerUseCase(new QueryGpInfoUseCase(host));
        hub.registerUseCase(new ReportInvoice(host));

        hub.registerUseCase(new PurchaseInvoiceUseCase(host));
        hub.registerUseCase(new QueryPurchaseInfoUseCase(host));

        // The JkSj and ChaoBao upload and query use cases all act through the same tax host.
        hub.registerUseCase(new JkSjQueryUpload(host));
        hub.registerUseCase(new QueryJkSjUseCase(host));
        hub.registerUseCase(new ChaoBaoUpload(host));
        hub.registerUseCase(new ChaoBaoFanXieUpload(host));

        hub.registerUseCase(new SubmitApplyListUseCase(host));

        hub.registerUseCase(new InvoiceStatisticsUseCase(host));
        hub.registerUseCase(new InvoiceSummaryUseCase(host));
        hub.registerUseCase(new QueryHandlersUseCase(host));
        hub.registerUseCase(new QueryRecipientsUseCase(host));
        hub.registerUseCase(new QueryApplyListUseCase(host));
        hub.registerUseCase(new ApplyInvoiceUseCase(host));
        hub.registerUseCase(new QueryApplyStateUseCase(host));

        hub.registerUseCase(new QueryInvoiceSetupUseCase(host));
    }

    /**
     * Only IssueInvoice and LoadSpbmTreeUseCase receive the cloud requester here, and they take it
     * in opposite argument orders. The customer, goods and payment use cases are built with no
     * arguments.
     */
    public static void registerForInvoice(UseCaseRegistry hub, BaseAppContext appContext) {
        TaxDevice host = appContext.getTaxHost();
        Requester cloudApi = appContext.getYunPiaoService();

        hub.registerUseCase(new IssueInvoice(host, cloudApi));
        hub.registerUseCase(new RegisterTaxDevice(host));
        hub.registerUseCase(new QueryInvoiceList(host));

        hub.registerUseCase(new QueryInvoiceList(host));
        hub.registerUseCase(new CancelInvalidInvoiceUseCase(host));

        hub.registerUseCase(new UploadInvoiceUseCase(host));
        hub.registerUseCase(new QueryNotUploadUseCase(host));
        hub.registerUseCase(new QueryOriginalInvoice(host));

        hub.registerUseCase(new QueryGpInfoUseCase(host));

        hub.registerUseCase(new QueryRubricList(host));

        hub.registerUseCase(new TimeCalibrateUseCase(host));
        hub.registerUseCase(new EnterpriseInfoSaveUseCase(host));

        hub.registerUseCase(new DeviceInfoQuery(host));

        // QueryCustomerList takes no constructor arguments, so it does not depend on the tax host.
        hub.registerUseCase(new QueryCustomerList());

        hub.registerUseCase(new QueryRemainingInvoice(host));

        hub.registerUseCase(new AddGoods());
        hub.registerUseCase(new QueryGoodsList());
        // Fully qualified because the goodsmanager QueryGoodsList is already imported under the
        // same simple name. These are two different classes, and both are registered.
        hub.registerUseCase(new com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryGoodsList());
        // The two payment use cases are registered in the invoice group, with no constructor
        // dependencies.
        hub.registerUseCase(new QrcodePay());
        hub.registerUseCase(new PaymentQuery());
        hub.registerUseCase(new UpdateGoods());
        hub.registerUseCase(new DeleteGoods());
        hub.registerUseCase(new SetDefaultSpbm());
        hub.registerUseCase(new TaxRateQuery());

        // Takes the cloud requester first and the tax host second, the reverse of IssueInvoice
        // above.
        hub.registerUseCase(new LoadSpbmTreeUseCase(cloudApi, host));

        hub.registerUseCase(new SubmitRubricApplication(host));

    }

    /**
     * Uses the Android Context to build Wi-Fi helpers, and uses the DeviceController returned by
     * getInstance. The OTA, reachability, verify, version and access-point check use cases take no
     * arguments.
     */
    public static void registerForDevice(UseCaseRegistry hub, BaseAppContext appContext) {
        final Context context = appContext.getContext();
        DeviceController ctrl = DeviceController.getInstance();
        // DeviceSearch also gets the user session. It and WifiScan each get their own new
        // WifiApScanner built from the same context, so they do not share a scanner object.
        hub.registerUseCase(new DeviceSearch(ctrl, appContext.getUserManager(), new WifiApScanner(context)));

        hub.registerUseCase(new QueryOtaVersionUseCase());
        hub.registerUseCase(new CheckNewVersionUseCase());
        hub.registerUseCase(new DownloadPackageUseCase());
        hub.registerUseCase(new PollOtaStatusUseCase());
        hub.registerUseCase(new QuerySystemVersionUseCase());
        hub.registerUseCase(new OtaUpdateUseCase());
        hub.registerUseCase(new HostReachable());
        hub.registerUseCase(new DeviceVerify());
        // DeviceConnect gets a WifiApConnector on the same context plus the shared controller.
        // NetworkApply and NetworkQuery receive that same controller reference.
        hub.registerUseCase(new DeviceConnect(ctrl, new WifiApConnector(context)));
        hub.registerUseCase(new WifiScan(new WifiApScanner(context)));
        hub.registerUseCase(new NetworkApply(ctrl));
        hub.registerUseCase(new NetworkQuery(ctrl));
        hub.registerUseCase(new QueryVersionUseCase());
        hub.registerUseCase(new WifiApCheck());
    }

    /**
     * Private, unlike the other helpers, so it runs only through createHubForAppContext.
     * Session-based use cases take the UserSession from getUserManager, and account operations
     * take the AccountApi.
     */
    private static void registerForStaff(UseCaseRegistry hub, BaseAppContext appContext) {
        AccountApi accountApi = appContext.getAccountHost();
        DeviceInfoProvider hostInfo = appContext.getTaxHostInfo();
        UserSession mgr = appContext.getUserManager();

        // LoginUseCase is the only one here that also needs the DeviceInfoProvider from
        // getTaxHostInfo.
        hub.registerUseCase(new LoginUseCase(mgr, hostInfo));
        hub.registerUseCase(new LogoutUseCase(mgr));
        hub.registerUseCase(new GetOnlineUserUseCase(mgr));

        // Each account operation from here through SendCaptchaUseCase takes the same AccountApi
        // reference, except BindTerminalUseCase, which also takes the session.
        hub.registerUseCase(new QueryMerchantUseCase(accountApi));
        hub.registerUseCase(new RegisterUseCase(accountApi));
        hub.registerUseCase(new CaptchaUseCase(accountApi));
        hub.registerUseCase(new CommitPasswordUseCase(accountApi));
        hub.registerUseCase(new QueryStoresUseCase(accountApi));
        hub.registerUseCase(new SaveStaffUseCase(accountApi));
        hub.registerUseCase(new RemoveStaffUseCase(accountApi));
        hub.registerUseCase(new QueryStaffUseCase(accountApi));
        hub.registerUseCase(new BindTerminalUseCase(accountApi, mgr));
        hub.registerUseCase(new ResetPasswordUseCase(accountApi));
        hub.registerUseCase(new SendCaptchaUseCase(accountApi));

        // RefreshUserUseCase needs only the session, like the logout and online-user use cases
        // above.
        hub.registerUseCase(new RefreshUserUseCase(mgr));
    }

}
