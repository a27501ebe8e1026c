/*
 * Runs an invoice-issuing screen for another app that starts this activity for a result, passing a
 * URI whose query string holds a JSON invoice request. The caller's package is checked against a
 * fixed allow list, or approved in a dialog outside release builds, and approved packages are kept
 * in a static set for the process. Loading is a chain of asynchronous use cases: connect the tax
 * device, load its settings, parse the request into the shared invoiceView, then match each
 * requested item against the local goods catalog. Only then are the fill-out and confirm pages
 * built. Results go back as a JSON string in the "result" extra through returnFailedResult or
 * returnInvoice.
 */
package com.bralevex.tcbox.flashdrawer.integration.ui;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.LoadSettingsUseCase;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.integration.model.Invoice;
import com.bralevex.tcbox.flashdrawer.integration.model.InvoiceRequest;
import com.bralevex.tcbox.flashdrawer.integration.model.InvoiceResponse;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryGoodsList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutPresenter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceConfirmFragment;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceFillOutContract;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceFillOutPresenter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceMakeListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceTypePopup;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.MakeInvoiceFragment;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.NormalInvoiceFragment;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.NormalInvoiceFragment2;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.FilloutPresenter;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.InvoiceForm;
import com.bralevex.tcbox.invoice.model.InvoiceView;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 第三方灵活发票开具代理
 */
public class ProxyFillOutActivity extends ViewFragmentActivity
        implements InvoiceMakeListener {

    /**
     * Channel codes accepted in the request's userInfo.channel; any other value fails with 2002 in
     * parseInvoiceRequest.
     */
    private static final Set<String> channelCodes = new HashSet<>();
    /**
     * Package names that onStart authorizes without asking, checked through isAllowedPackage.
     */
    private static final Set<String> allowedPackages = new HashSet<>();

    static {
        // 渠道代码
        channelCodes.add("LAKALA");

        // 开票应用包名
        allowedPackages.add("com.lakala.cloudpos.invoicemanager");
    }

    /**
     * Set in onInitData and used by queryGoodsList; the two load methods fetch the registry from
     * the app themselves.
     */
    private UseCaseRegistry useCaseHub;

    private TextView titleView;

    private TextView rightButton;
    /**
     * Created in showInvoiceForm, so it stays null until the request has been loaded and every
     * item matched.
     */
    private InvoiceTypePopup typePopup;

    /**
     * Given to the FillOutPresenter page family; it holds the object returned by copy(), with the
     * payee set to the logged-in user.
     */
    private MutableLiveData<EnterpriseInfo> copiedEnterpriseInfo = new MutableLiveData<>();
    /**
     * Given to the FilloutPresenter page family; it holds the settings' own EnterpriseInfo, with
     * the drawer set to the logged-in user.
     */
    private MutableLiveData<EnterpriseInfo> enterpriseInfoLive = new MutableLiveData<>();
    /**
     * One form shared by every presenter built here and filled by parseInvoiceRequest, so all
     * pages read and change the same instance.
     */
    private InvoiceView invoiceView;

    private InvoiceTaxSettings taxSettings;
    /**
     * Refers to invoiceView's own goods list, not a separate list, so clearing or adding through
     * it changes the form.
     */
    private List<TaxGoods> taxGoodsList;

    /**
     * Static, so a package authorized once stays authorized for later launches in the same
     * process, and onStart then skips both the check and the dialog.
     */
    private static final Set<String> authorizedPackages = new HashSet<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mRootLayout = R.layout.activity_fillout;
        super.onCreate(savedInstanceState);

        // getCallingPackage is null unless the activity was started with startActivityForResult,
        // so a plain launch or a missing intent finishes here.
        if (TextUtils.isEmpty(getCallingPackage()) || getIntent() == null) {
            new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }.run();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Already-authorized callers load from onInitData, so onStart does nothing for them; this
        // also keeps a later onStart from starting a second load.
        if (!isCallingPackageAuthorized()) {
            if (isAllowedCallingPackage()) {
                // Authorizing before loading makes the next onStart see the package as authorized
                // and skip this branch.
                authorizeCallingPackage();
                loadDeviceAndData();
            } else {
                // Unknown packages can only be approved by hand outside release builds; a release
                // build rejects them with 2004 straight away.
                if (!AppConfig.IS_RELEASE_VERSION) {
                    showCallingAppName();
                } else {
                    failWith(2004, "用户拒绝授权开票");
                }
            }
        }
    }

    private void showCallingAppName() {

        // Stays null when the package can't be found or has no label; the activity then finishes
        // without setting a result.
        String appName = null;
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(getCallingPackage(), 0);
            CharSequence cs = pm.getApplicationLabel(ai);
            if (cs != null) {
                appName = cs.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appName == null) {
            finish();
        } else {
            showAuthorizeDialog(appName);
        }
    }

    /**
     * Looks the calling package up in PackageManager first, so a name that isn't installed counts
     * as not allowed instead of being compared as a bare string.
     */
    private boolean isAllowedCallingPackage() {
        String packageName;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getCallingPackage(), 0);
            packageName = pi.packageName;
            return isAllowedPackage(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {

        // Each activity instance gets a new form preset with the app's current invoice type code;
        // parseInvoiceRequest later replaces the type with the one from the request.
        invoiceView = new InvoiceForm();
        invoiceView.setFpLxDm(FlashDrawerApp.getInstance().getFpLxDm());
        taxSettings = FlashDrawerApp.getInstance().getTaxContext();
        useCaseHub = FlashDrawerApp.getInstance().getUseCaseHub();

        TaxDeviceSettings tds = TaxDeviceSettings.getInstance();
        EnterpriseInfo original = tds.getEnterpriseInfo();

        UserInfo user = FlashDrawerApp.getInstance().getUserManager().getOnlineUser();
        // The drawer name is set on the original before copy() is called, and the payee below is
        // set only on the copied object.
        if (user != null && user.hasLogined()) {
            original.drawer.drawer = user.name;
        }

        enterpriseInfoLive.setValue(original);

        EnterpriseInfo copied = original.copy();
        if (user != null && user.hasLogined()) {
            copied.drawer.payee = user.name;
        }
        copiedEnterpriseInfo.setValue(copied);
        // Only a caller already authorized in this process loads here. A first-time caller loads
        // from onStart or from the dialog's allow button.
        if (isCallingPackageAuthorized()) {
            loadDeviceAndData();
        }

    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer sceneWriter) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0f);

        titleView = (TextView) findViewById(R.id.id_title);
        rightButton = (TextView) findViewById(R.id.id_right);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Runs only after every requested item matched the catalog; it sets the title, wires the type
     * menu and builds the first page set.
     */
    private void showInvoiceForm() {
        // kpLx 0 gives the ordinary invoice title and any other value the negative invoice title;
        // parseInvoiceRequest always sets 0.
        if (invoiceView.getKpLx() == 0) {
            titleView.setText("发票开具");
        } else {
            titleView.setText("负数发票");
        }

        // FlashDrawerApp is registered alongside the activity's own listener, so a type picked in
        // the menu reaches the app as well as the current page.
        typePopup = new InvoiceTypePopup(this, rightButton);
        typePopup.addListener(FlashDrawerApp.getInstance());

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens only for kpLx 0 and not while the current page implements
                // InvoiceFillOutContract.View2.
                if (invoiceView.getKpLx() == 0
                        && !(getCurrentFragment() instanceof InvoiceFillOutContract.View2)) {
                    typePopup.show(rightButton);
                }
            }
        });
        typePopup.addListener(new FpLxListener() {
            @Override
            public void onFpLxChanged(String fpLxDm) {
                // The current page is told first, then the form; the page switch is posted to the
                // title view's queue, so it runs after this callback returns.
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof FpLxListener) {
                    ((FpLxListener) fragment).onFpLxChanged(fpLxDm);
                }
                invoiceView.setFpLxDm(fpLxDm);
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        switchFillOutPage(invoiceView.getFpLxDm());
                    }
                });
            }
        });
        typePopup.setMenuTitle(invoiceView.getFpLxDm());

        switchFillOutPage(invoiceView.getFpLxDm());
    }

    //切换 填开发票 页面视图
    private void switchFillOutPage(String fpLxDm) {
        Fragment currentFragment = getCurrentFragment();

        // Pages are rebuilt only when the type moves between the two families. For example,
        // switching between two codes other than FP_JUAN_PIAO while NormalInvoiceFragment2 is
        // shown returns early and keeps the existing pages.
        if (AppConfig.FP_JUAN_PIAO.equals(fpLxDm)) {
            if (currentFragment instanceof MakeInvoiceFragment) {
                return;
            }
            setupJuanPiaoPages(getSceneWriter());
        } else {
            if (currentFragment instanceof NormalInvoiceFragment2) {
                return;
            }
            setupNormalPages(getSceneWriter());
        }

        // Both setups clear the writer, so after any rebuild the scene restarts at the fill-out
        // page.
        getScene().showFirstPage();
    }
    // 设置开票页面
    private void setupJuanPiaoPages(IPageDirector.Writer writer) {
        writer.clearPage();

        MakeInvoiceFragment fillOutFragment = MakeInvoiceFragment.newInstance();
        // This fill-out presenter gets copiedEnterpriseInfo, while the normal family's presenter
        // gets enterpriseInfoLive.
        new FillOutPresenter(FlashDrawerApp.getInstance().getUseCaseHub(),
                FlashDrawerApp.getInstance().getTaxContext(),
                invoiceView,
                copiedEnterpriseInfo,
                fillOutFragment);

        InvoiceConfirmFragment confirmFragment = InvoiceConfirmFragment.newInstance();
        // Both confirm pages are put into proxy mode.
        confirmFragment.setProxyMode(true);
        new InvoiceFillOutPresenter(FlashDrawerApp.getInstance().getUseCaseHub(),
                invoiceView,
                confirmFragment);

        // The three-argument addPage calls pair each page class with the other fragment: the
        // fill-out class with the confirm fragment in the third slot, and the confirm class with
        // the fill-out fragment in the second.
        writer.setFirstPage(fillOutFragment);
        writer.addPage(MakeInvoiceFragment.class, null, confirmFragment);
        writer.addPage(InvoiceConfirmFragment.class, fillOutFragment, null);
        writer.addPage(MakeInvoiceFragment.class, fillOutFragment);
        writer.addPage(InvoiceConfirmFragment.class, confirmFragment);
    }
    // 设置开票页面
    private void setupNormalPages(IPageDirector.Writer writer) {
        writer.clearPage();

        NormalInvoiceFragment2 fillOutFragment = NormalInvoiceFragment2.newInstance();
        new FilloutPresenter(FlashDrawerApp.getInstance().getUseCaseHub(),
                FlashDrawerApp.getInstance().getTaxContext(),
                invoiceView,
                enterpriseInfoLive,
                fillOutFragment);

        NormalInvoiceFragment confirmFragment = NormalInvoiceFragment.newInstance();
        confirmFragment.setProxyMode(true);
        new InvoiceFillOutPresenter(FlashDrawerApp.getInstance().getUseCaseHub(),
                invoiceView,
                confirmFragment);

        writer.setFirstPage(fillOutFragment);
        writer.addPage(NormalInvoiceFragment2.class, null, confirmFragment);
        writer.addPage(NormalInvoiceFragment.class, fillOutFragment, null);
        writer.addPage(NormalInvoiceFragment2.class, fillOutFragment);
        writer.addPage(NormalInvoiceFragment.class, confirmFragment);
    }
    // 抽取
    private String extractInvoiceRequest(Intent intent) {
        // Any mismatch returns "", which parseInvoiceRequest treats as no request and ignores.
        if (intent == null) {
            return "";
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return "";
        }
        // Scheme, host and path must each match exactly before the query string, which carries the
        // JSON, is returned.
        if (!"bwyp".equals(uri.getScheme())) {
            return "";
        }
        if (!"invoice.vendor.example".equals(uri.getHost())) {
            return "";
        }
        if (!"/invoice/fill".equals(uri.getPath())) {
            return "";
        }
        // Uri.getQuery returns the decoded query, or null when there is none; TextUtils.isEmpty in
        // parseInvoiceRequest treats null as empty too.
        return uri.getQuery();

    }

    // 解析 json 文本
    private void parseInvoiceRequest(String json, InvoiceView view) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // fastjson maps the JSON onto InvoiceRequest; a null result fails with 2001.
        InvoiceRequest request = JSON.parseObject(json, InvoiceRequest.class);
        if (request == null) {
            failWith(2001, "请求报文出错");
            return;
        }
        // The channel must be in channelCodes; otherwise the caller gets 2002 with the channel
        // echoed in the message.
        if (!isAllowedChannel(request.userInfo.channel)) {
            failWith(2002, "无效的渠道编号：" + request.userInfo.channel);
            return;
        }
        Invoice invoice = request.invoice;
        // The request's type code replaces the preset one, and the purchaser fields fill the buyer
        // part of the form.
        view.setFpLxDm(invoice.typeCode);
        Invoice.Purchaser purchaser = invoice.purchaser;
        view.filloutTitle(purchaser.name, purchaser.taxCode);
        view.setGfSjh(purchaser.phone);
        view.setGfKhhZh(purchaser.bankAndAccount);
        view.setGfDzDh(purchaser.addressAndPhone);

        // Proxy requests are always filled as kpLx 0, so the title and type menu treat them as
        // ordinary invoices.
        view.setKpLx(0);

        // The form's own list is emptied and refilled, so any goods left over from before are
        // dropped.
        taxGoodsList = invoiceView.getTaxGoods();
        taxGoodsList.clear();

        for (Invoice.InvoiceItem item: invoice.commodityList) {
            // Turns the decimal rate into its percent digits, for example "0.13" into "13".
            String rate = item.taxRate.replace("0.", "");
            TaxGoods taxGoods = new TaxGoods(item.name, rate, "0", item.price);

            // Codes longer than 18 characters are split at 19: for a 21-character code the first
            // 19 go to taxCode and the last 2 to zxCode. A 19-character code leaves zxCode empty,
            // and shorter codes keep zxCode as constructed.
            if (item.code.length() > 18) {
                taxGoods.taxCode = item.code.substring(0, 19);
                taxGoods.zxCode = item.code.substring(19, item.code.length());
            } else {
                taxGoods.taxCode = item.code;
            }

            // Quantity, discount and amount are parsed with TaxNumberFormat; the price stays as
            // given to the constructor.
            taxGoods.quantity = TaxNumberFormat.parseBigDecimal(item.quantity);
            taxGoods.discount = TaxNumberFormat.parseBigDecimal(item.discount);
            taxGoods.totalAmount = TaxNumberFormat.parseBigDecimal(item.amount);
            taxGoodsList.add(taxGoods);
        }

        // Totals are computed from the request items here, and applyGoodsAndShow computes them
        // again from the matched copies.
        view.updateAmount();

        // Device number, taxpayer number and taxpayer name come from the connected tax disk, not
        // from the request.
        TaxDiskInfo taxDiskInfo = FlashDrawerApp.getInstance().getTaxHostInfo().getTaxDiskInfo();

        view.setSkSbBh(taxDiskInfo.skSbBh); // 税控设备编号
        view.setNsrSbh(taxDiskInfo.nsrSbh); // 纳税人识别号
        view.setNsrMc(taxDiskInfo.nsrMc); // 纳税人名称

        // Matching continues asynchronously, and the form is shown only from its callback.
        queryGoodsList();
    }

    private void applyGoodsAndShow(List<TaxGoods> goodsList) {

        // matchedGoods is a separate list, so clearing the form's list first does not empty the
        // source.
        invoiceView.getTaxGoods().clear();
        invoiceView.getTaxGoods().addAll(goodsList);
        invoiceView.updateAmount();

        showInvoiceForm();
    }

    /**
     * Callbacks can arrive after the activity has finished, so they check this before touching
     * views or results.
     */
    public boolean isActive() {
        return !isDestroyed() && !isFinishing();
    }

    private void queryGoodsList() {

        // Built with an empty string; the whole response list is then matched against the request
        // items.
        QueryGoodsList.Request request = new QueryGoodsList.Request("");

        useCaseHub.execute(request, new UseCase.UseCaseCallback<QueryGoodsList.Response>() {
            @Override
            public void onSuccess(QueryGoodsList.Response response) {

                if (!isActive()) {
                    return;
                }

                hideWaitingDialog();

                List<GoodsInfo> goodsInfoList = response.getGoodsList();

                List<TaxGoods> goodsList = toTaxGoods(goodsInfoList);
                List<TaxGoods> matchedGoods = matchGoods(invoiceView.getTaxGoods(), goodsList);

                // matchGoods drops every unmatched item, so a shorter result means some requested
                // code is missing from the catalog. For example, 3 items requested and 2 matched
                // gives 2003, and no partial invoice is shown.
                if (matchedGoods.size() == invoiceView.getTaxGoods().size()) {
                    applyGoodsAndShow(matchedGoods);
                } else {
                    failWith(2003, "请求包含无效的商品项目");
                }

            }

            @Override
            public void onError(int code, String message) {
                if (!isActive()) {
                    return;
                }
                hideWaitingDialog();

                failWith(1004, "查询商品列表出错");

            }
        });
    }

    /**
     * Converts catalog entries with TaxGoodsHelper, using the tax settings and their decimal
     * places, into the same TaxGoods shape as the request items.
     */
    private List<TaxGoods> toTaxGoods(List<GoodsInfo> goodsInfoList) {

        return TaxGoodsHelper.getTaxGoodsList(TaxGoodsHelper.getTaxGoodsModelList(goodsInfoList, taxSettings),
                taxSettings.getTaxPlaces());
    }

    /**
     * Each request item is matched on its own, so duplicate items each get their own copy of the
     * same catalog entry and the counts stay equal.
     */
    private List<TaxGoods> matchGoods(List<TaxGoods> inGoods, List<TaxGoods> allGoods) {

        List<TaxGoods> matchedGoods = new ArrayList<>();

        for (TaxGoods goods: inGoods) {

            TaxGoods matched = findMatchingGoods(allGoods, goods);
            if (matched != null) {
                // The catalog entry supplies the goods' identity, while price, quantity, rate,
                // amount and discount are taken from the request.
                TaxGoods valid = matched.copy();
                valid.taxPrice = goods.taxPrice;
                valid.quantity = goods.quantity;
                valid.taxrate = goods.taxrate;
                valid.totalAmount = goods.totalAmount;
                valid.discount = goods.discount;
                matchedGoods.add(valid);
            } else {
                Logger.e("TEST", "Don't match: " + goods);
            }
        }

        return matchedGoods;
    }

    private TaxGoods findMatchingGoods(List<TaxGoods> goodsList, TaxGoods taxGoods) {
        for (TaxGoods goods: goodsList) {
            // The first catalog entry whose taxCode and zxCode both equal the item's wins; later
            // entries with the same codes are never reached.
            if (taxGoods.taxCode.equals(goods.taxCode)
                    && taxGoods.zxCode.equals(goods.zxCode)) {
                return goods;
            }
        }
        return null;
    }

    private void authorizeCallingPackage() {
        // Stored in the static set, so the approval outlasts this activity instance.
        authorizedPackages.add(getCallingPackage());
    }

    private boolean isCallingPackageAuthorized() {
        String pkgName = getCallingPackage();
        // A null calling package, from a launch without startActivityForResult, counts as not
        // authorized.
        if (pkgName == null) {
            return false;
        }
        return authorizedPackages.contains(pkgName);
    }

    private void showAuthorizeDialog(String appName) {
        String message = "是否允许应用程序《" + appName + "》请求开具发票？";
        // Refusing returns 2004; allowing authorizes the package and starts the same load that an
        // allowed package gets in onStart.
        new SimpleDialog(this, false, false)
                .setTitle("发票开具")
                .setContent(message)
                .setButtonLeft("拒绝")
                .setButtonRight("允许")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                        failWith(2004, "用户拒绝授权开票");
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        authorizeCallingPackage();
                        loadDeviceAndData();
                    }
                })
                .show();
    }

    private void loadDeviceAndData() {
        FlashDrawerApp my = FlashDrawerApp.getInstance();
        final UseCaseRegistry hub = my.getUseCaseHub();
        DeviceInfo device = my.getDeviceInfo();
        // Both checks must pass before anything connects; otherwise the caller gets 1001 and no
        // waiting dialog appears.
        if (!device.isValid() || !device.isConfigured()) {
            failWith(1001, "设备未配置");
            return;
        }
        // Hidden by the connect or load error paths, or by queryGoodsList's callbacks on the
        // success path.
        showWaitingDialogWithDelay("正在加载数据...");
        ConnectDeviceUseCase.ConnectRequest request =
                new ConnectDeviceUseCase.ConnectRequest(device, true);
        hub.execute(request, new UseCase.UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
            @Override
            public void onSuccess(ConnectDeviceUseCase.ConnectResponse response) {
                // Settings are loaded for the device number returned by the connect step.
                loadDeviceData(response.sksbbh.sksbbh);
            }

            @Override
            public void onError(int code, String message) {
                hideWaitingDialog();
                failWith(1002, "连接设备失败: " + message);
            }
        });
    }

    private void loadDeviceData(String sksbbh) {
        UseCaseRegistry hub = FlashDrawerApp.getInstance().getUseCaseHub();
        LoadSettingsUseCase.LoadRequest request = new LoadSettingsUseCase.LoadRequest(sksbbh);
        hub.execute(request, new UseCase.UseCaseCallback<LoadSettingsUseCase.LoadStateResponse>() {
            @Override
            public void onSuccess(LoadSettingsUseCase.LoadStateResponse response) {
                // Only the done state moves on to parsing the request; any other state delivered
                // to onSuccess does nothing here.
                if (response.state == LoadSettingsUseCase.LOAD_DATA_DONE) {
                    Intent intent = getIntent();
                    String json = extractInvoiceRequest(intent);
                    parseInvoiceRequest(json, invoiceView);
                }
            }

            @Override
            public void onError(int code, String message) {
                hideWaitingDialog();
                failWith(1003, "加载设备数据失败：" + message);
            }
        });
    }

    /**
     * Codes 1001 to 1004 come from device and data loading, and 2001 to 2005 from request checks
     * and user choices.
     */
    private void failWith(int code, String message) {

        returnFailedResult(this, code, message);
    }

    /**
     * The result code is RESULT_OK even on failure, so the caller must read code and message from
     * the JSON in the "result" extra, where invoice is null.
     */
    public static void returnFailedResult(Activity activity, int code, String message) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        InvoiceResponse result = new InvoiceResponse();

        result.code = code;
        result.message = message;
        result.invoice = null;

        intent.putExtra("result", JSON.toJSONString(result));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Success is code 0 with message "ok"; invoice code, number and amounts come from the model,
     * with the amount strings parsed to doubles.
     */
    public static void returnInvoice(Activity activity, TaxInvoiceModel model) {

        if (activity == null) {
            return;
        }

        InvoiceResponse response = new InvoiceResponse();
        response.code = 0;
        response.message = "ok";
        response.invoice.code = model.fpdm; // 发票代码
        response.invoice.number = model.fphm; // 发票号码
        response.invoice.taxAmount = TaxNumberFormat.parseDouble(model.taxAmount); // 发票税额
        response.invoice.totalAmount = TaxNumberFormat.parseDouble(model.totalAmount); // 发票总额

        Intent intent = new Intent();
        intent.putExtra("result", JSON.toJSONString(response));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Exact, case-sensitive match against the static channel set.
     */
    private boolean isAllowedChannel(String channelCode) {
        return channelCodes.contains(channelCode);
    }

    private boolean isAllowedPackage(String packageName) {
        return allowedPackages.contains(packageName);
    }

    /**
     * Cancelling from the pages ends the flow with 2005 instead of a plain finish, so the caller
     * still gets a JSON result.
     */
    @Override
    public void onUserCanceled() {
        failWith(2005, "用户取消开票");
    }

    /**
     * A finished invoice is handed back through returnInvoice, which also finishes the activity.
     */
    @Override
    public void onMakeDone(TaxInvoiceModel response) {
        returnInvoice(this, response);
    }
}
