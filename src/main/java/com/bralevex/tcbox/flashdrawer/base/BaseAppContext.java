/*
 * Holds the app-wide services as one replaceable singleton. onCreate stores the application,
 * registers a connectivity receiver and points the settings store at the settings database. It
 * then subscribes to user online and offline events, builds the delegating tax device and the
 * invoice tax settings, loads device info from TaxDeviceSettings and picks the goods service. Most
 * clients and helpers are built lazily on their first getter call and kept for the life of the
 * instance. onCreate must run before loadTaxDeviceInfo, onFpLxChanged, getYunPiaoService or
 * getAccountHost, since those dereference taxHost, taxContext or the stored context. Device state
 * is shared through the TaxDeviceSettings and DeviceController singletons, and network changes fan
 * out to weakly held listeners.
 */
package com.bralevex.tcbox.flashdrawer.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;

import com.bralevex.tcbox.base.BaseContext;
import com.bralevex.tcbox.base.network.NetworkState;
import com.bralevex.tcbox.base.network.NetworkState.NetworkStateListener;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.AccountClient;
import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.client.YunPiaoClient;
import com.bralevex.tcbox.enterprise.EnterpriseQuery;
import com.bralevex.tcbox.client.model.RoleInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.base.widget.FunctionHandler;
import com.bralevex.tcbox.flashdrawer.base.widget.checker.ActivityCheckManager;
import com.bralevex.tcbox.flashdrawer.base.widget.checker.CheckerFactory;
import com.bralevex.tcbox.flashdrawer.data.AppSettingsProvider;
import com.bralevex.tcbox.flashdrawer.data.settings.SettingsStore;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.data.settings.db.AppSettingDatabase;
import com.bralevex.tcbox.flashdrawer.data.verifier.MessageVerifierFactory;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.dialog.DefaultContextHolder;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSessionImpl;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.goods.service.RemoteGoodsService;
import com.bralevex.tcbox.goods.service.TaxDeviceGoodsService;
import com.bralevex.tcbox.invoice.model.title.TitleParserRegistry;
import com.bralevex.tcbox.invoice.model.title.UrlTitleParser;
import com.bralevex.tcbox.spbm.model.BmYhzc;
import com.bralevex.tcbox.spbm.model.SpbmTree;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;
import com.bralevex.tcbox.taxdevice.api.DelegatingTaxDevice;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceHost;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.ui.base.IActivityManager;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Application相关资源管理基类
 */
public class BaseAppContext implements FpLxListener, UserSession.OnlineListener {
    static {
        // Runs once when the class loads; on devices older than Lollipop it lets AppCompat inflate
        // vector drawables from resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            /* Compatible VectorDrawable*/
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * Set by setInstance or created on demand by getInstance; a subclass must call setInstance
     * before anything calls getInstance, or a plain BaseAppContext gets cached instead.
     */
    private static BaseAppContext instance;
    /**
     * Static and returned as-is by getAccountAppList, so every caller reads and changes the same
     * list, as with mSupportRoleList below.
     */
    public static final List<String> mAccountAppList;
    public static final List<RoleInfo> mSupportRoleList;

    static {
        mAccountAppList = new ArrayList<>();
        mSupportRoleList = new ArrayList<>();
    }

    /**
     * getInvoiceDateList returns this same array on each call, so a caller that writes into it
     * changes it for all callers.
     */
    private String[] invoiceDateList = new String[] { "请选择", "当天", "本周", "本月", "上月" };
    private Context context;
    private DelegatingTaxDevice taxHost;
    private InvoiceTaxSettings taxContext;
    private DeviceController deviceHost;
    private ActivityRouter launcher;
    /**
     * Built on the first getUseCaseHub call; onCreate clears and drops it so the next call
     * rebuilds it.
     */
    private UseCaseRegistry useCaseHub = null;
    private AppExecutors appExecutors = new AppExecutors();
    private TitleParserRegistry invoiceTitleParser = null;
    private Requester yunPiaoService = null;
    private AccountApi accountHost = null;
    private UserSession userManager = null;
    private ActivityCheckManager activityChecker = null;
    private SpbmTree spbmTree;
    /**
     * Forwards only resume and pause, and only once getActivityChecker has created the checker;
     * events before that are dropped.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activityChecker != null) {
                activityChecker.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activityChecker != null) {
                activityChecker.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    };

    protected BaseAppContext() {
    }

    public static void setInstance(BaseAppContext appContext) {
        instance = appContext;
    }

    /**
     * Falls back to creating a base instance when setInstance was never called, and returns that
     * same object on later calls.
     */
    public static BaseAppContext getInstance() {
        if (instance == null) {
            instance = new BaseAppContext();
        }
        return instance;
    }

    /**
     * Order matters here: context is stored first because getDataRepository reaches it through
     * getContext, and taxHost and taxContext are created before loadTaxDeviceInfo, which uses
     * both.
     */
    public void onCreate(@NonNull Application app) {
        context = app;
        BaseContext.setApplicationContext(app);
        // 注册网络状态监听器
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        app.registerReceiver(networkReceiver, netFilter);
        // 清除已有的UseCase管理类
        if (useCaseHub != null) {
            // clear empties the maps shared by every shadow copy handed out earlier by
            // getUseCaseHub, so those copies lose their registrations as well.
            useCaseHub.clear();
            useCaseHub = null;
        }
        NetworkUtils.getInstance().setContext(app);

        SettingsStore.getInstance().setSettingDao(getDataRepository().getAppSettings());
        DefaultContextHolder.setDefaultContext(app);
        EnterpriseQuery.setContext(app.getApplicationContext());
        // 设置页面导航监听器
        ViewFragmentActivity.setSceneListenerProxy(sceneListener);
        // 设置用户上线监听
        getUserManager().registerOnlineListener(getInstance());
        UserInfo user = getUserManager().getOnlineUser();
        // With no online user an empty UserInfo is used, so the device settings get that object's
        // default uid rather than a null dereference.
        if (user == null) {
            user = new UserInfo();
        }
        TaxDeviceSettings.getInstance().setUserId(user.uid);

        taxContext = new InvoiceTaxSettings();
        // Callers keep the DelegatingTaxDevice returned by getTaxHost; setTaxHost later swaps the
        // real device inside it, so those references stay valid.
        taxHost = new DelegatingTaxDevice(new TaxDeviceHost(TaxDeviceSettings.getInstance()));
        if (!AppConfig.IS_RELEASE_VERSION) {   //开发测试环境，设置校验器
            taxHost.setMessageVerifier(MessageVerifierFactory.buildVerifier());
        }

        // loadTaxDeviceInfo pushes the stored device info into taxHost and DeviceController, and
        // initGoodsManagers then reads that device info to choose the goods backend.
        loadTaxDeviceInfo();
        initGoodsManagers();
    }

    /**
     * Both services are built every time; the cached goods service is destroyed first so
     * getInstance builds a new one over the remote service when the device is remote, and over the
     * device service otherwise.
     */
    private void initGoodsManagers() {
        TaxDeviceGoodsService deviceService = TaxDeviceGoodsService.getInstance(getTaxHost());
        RemoteGoodsService cloudService = RemoteGoodsService.getInstance(getYunPiaoService());
        CachingGoodsService.destroyInstance();
        if (getTaxHost().getDeviceInfo().isRemoteDevice()) {
            CachingGoodsService.getInstance(cloudService);
        } else {
            CachingGoodsService.getInstance(deviceService);
        }
    }

    public AppSettingsProvider getDataRepository() {
        return AppSettingsProvider.getInstance(createAppSettingDatabase());
    }

    public AppExecutors getAppExecutors() {
        return this.appExecutors;
    }

    /**
     * Uses getContext, so it only works after onCreate has stored the application.
     */
    private AppSettingDatabase createAppSettingDatabase() {
        return AppSettingDatabase.getInstance(getContext(), appExecutors);
    }

    /**
     * The URL parser is added to the global registry once per instance, on the first call, and it
     * depends on the lazily built YunPiao client.
     */
    public TitleParserRegistry getInvoiceTitleParser() {
        if (invoiceTitleParser == null) {
            TitleParserRegistry parserRegistry = TitleParserRegistry.getInstance();
            parserRegistry.addParser(new UrlTitleParser(getYunPiaoService()));
            invoiceTitleParser = parserRegistry;
        }

        return invoiceTitleParser;
    }

    public SettingsStore getSettings() {
        return SettingsStore.getInstance();
    }

    /**
     * Reads params and device info from settings, hands them to the delegating tax device and
     * DeviceController, then re-runs onFpLxChanged with the stored invoice type so taxContext
     * matches the device just loaded.
     */
    public void loadTaxDeviceInfo() {
        TaxDiskParams taxDeviceParams = TaxDeviceSettings.getInstance().getTaxDeviceParams();

        DeviceInfo deviceInfo = TaxDeviceSettings.getInstance().getDeviceInfo();

        // 设置税控设备操作服务
        taxHost.setTaxDiskParams(taxDeviceParams);
        taxHost.setDeviceHost(deviceInfo);

        // 设置设备监控服务
        DeviceController.getInstance().setHost(deviceInfo);

        onFpLxChanged(getFpLxDm());
    }

    public String[] getInvoiceDateList() {
        return invoiceDateList;
    }

    /**
     * Null is ignored despite the annotation, keeping the previous tree; only the tree's bbh is
     * persisted in the settings store, while the tree itself stays in memory.
     */
    public void setSpbmTree(@NonNull SpbmTree spbmTree) {
        if (spbmTree == null) return;

        this.spbmTree = spbmTree;
        SettingsStore.getInstance().setSpbmBbh(spbmTree.bbh);
    }

    public String getSpbmBbh() {
        return SettingsStore.getInstance().getSpbmBbh();
    }

    public SpbmTree getSpbmTree() {
        return this.spbmTree;
    }

    /**
     * Never returns null: without a tree a new empty list is returned, otherwise the tree's own
     * list.
     */
    public List<BmYhzc> getBmYhZcList() {
        if (spbmTree != null) return spbmTree.yhzcList;
        return new ArrayList<>();
    }

    public Context getContext() {
        return context;
    }

    public DeviceInfo getDeviceInfo() {
        return TaxDeviceSettings.getInstance().getDeviceInfo();
    }

    /**
     * Null or empty codes are ignored. The code goes to both the settings and taxContext; the roll
     * type also copies jpggdm from the device params, and the electronic type sets the receiver
     * length limit: a non-LAN device gets 100 whatever its version, a LAN device gets 20 only when
     * its sver compares as at least 1.6.9.
     */
    @Override
    public void onFpLxChanged(String fpLxDm) {
        if (fpLxDm == null || fpLxDm.isEmpty()) {
            return;
        }

        TaxDeviceSettings.getInstance().setFpLxDm(fpLxDm);
        taxContext.setFpLxDm(fpLxDm);


        if (AppConfig.FP_JUAN_PIAO.equals(fpLxDm)) {    // JPGGDM: juan piao only
            taxContext.setJpGgDm(TaxDeviceSettings.getInstance().getTaxDeviceParams().jpggdm);
        }
        if (AppConfig.FP_DIAN_ZI_PIAO.equals(fpLxDm)) {    // 20 VS 100 receiver-lengthMax
            DeviceInfo deviceInfo = TaxDeviceSettings.getInstance().getDeviceInfo();
            int receiverLengthMax = 100;
            if (deviceInfo.isLanDevice()) {
                if (CommonUtils.compareVersion("1.6.9", deviceInfo.sver) <= 0) {    // 设备软件版本
                    receiverLengthMax = 20;    //满足1.6.9及以上版本使用20
                }
            }
            taxContext.setReceiverLengthMax(receiverLengthMax);
        }
    }

    public String getFpLxDm() {
        return TaxDeviceSettings.getInstance().getFpLxDm();
    }

    public String getFpLxMc() {
        return AppConfig.getInvoiceTypeName(TaxDeviceSettings.getInstance().getFpLxDm());
    }

    // set real tax host
    public void setTaxHost(TaxDevice taxDevice) {
        // A null device is ignored. Otherwise the real device goes inside the existing delegate,
        // DeviceController follows its device info, and a profiler named by the device id is
        // attached. The goods service is chosen again, since the device may have switched between
        // remote and local.
        if (taxDevice == null) return;
        taxHost.setHost(taxDevice);
        DeviceController.getInstance().setHost(taxDevice.getDeviceInfo());
        taxHost.setProfiler(createTaxDeviceProfiler(taxDevice.getDeviceInfo().id));

        initGoodsManagers();
    }

    public TaxDevice getTaxHost() {
        return taxHost;
    }

    public DeviceInfoProvider getTaxHostInfo() {
        return taxHost;
    }

    /**
     * Built once with the delegating tax device as its device info source, so onCreate must have
     * created taxHost first; its profiler is whatever createTaxDeviceProfiler returns.
     */
    public Requester getYunPiaoService() {
        if (yunPiaoService == null) {
            yunPiaoService = new YunPiaoClient(AppConfig.YUNPIAO_WEB_HOST, getTaxHostInfo(), getContext());
            yunPiaoService.setProfiler(createTaxDeviceProfiler(AppConfig.YUNPIAO_WEB_HOST));
        }
        return yunPiaoService;
    }

    public InvoiceTaxSettings getTaxContext() {
        return taxContext;
    }

    public AccountApi getAccountHost() {
        if (accountHost == null) {
            accountHost = new AccountClient(AppConfig.ACCOUNT_HOST, getTaxHostInfo(), getContext());
            accountHost.setProfiler(createTaxDeviceProfiler(AppConfig.ACCOUNT_HOST));
        }
        return accountHost;
    }

    /**
     * Depends on getAccountHost, so the first call also builds the account client.
     */
    public UserSession getUserManager() {
        if (userManager == null) {
            userManager = new UserSessionImpl(getAccountHost(), getSettings());
        }

        return userManager;
    }

    /**
     * The hub is built once and passed to onUseCaseHubCreated so subclasses can register use
     * cases. Each call then returns a new shadow that shares the registrations but delivers
     * through the default handler and keeps its own record of executed use cases, so cancel(null)
     * on one shadow reaches only what that shadow ran.
     */
    public UseCaseRegistry getUseCaseHub() {
        if (useCaseHub == null) {
            useCaseHub = UseCaseHubFactory.createHubForAppContext(this);
            onUseCaseHubCreated(useCaseHub);
        }

        return useCaseHub.copyShadow(UseCaseHubFactory.getDefaultUseCaseHandler());
    }

    /**
     * The checker also receives resume and pause events from activityLifecycleCallbacks, which do
     * nothing until this has been called.
     */
    public IActivityManager.StartCheck getActivityChecker() {
        if (activityChecker == null) {
            activityChecker = CheckerFactory.createChecker(this);
        }

        return activityChecker;
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return activityLifecycleCallbacks;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /*--------------interface UserSession.OnlineListener impl.---------------*/
    @Override
    public void onUserOnline(UserInfo user) {
        // The new user's uid is stored before reloading, so the settings read by loadTaxDeviceInfo
        // belong to that user.
        TaxDeviceSettings.getInstance().setUserId(user.uid);
        loadTaxDeviceInfo();
    }

    /**
     * Clears the uid, then resetUserState wipes the settings, disconnects the device and reloads,
     * so the tax device falls back to the reset values.
     */
    @Override
    public void onUserOffline(UserInfo onlineUser) {
        TaxDeviceSettings.getInstance().setUserId("");
        resetUserState();
    }

    private void resetUserState() {
        TaxDeviceSettings.getInstance().resetSettings();
        getTaxHost().disconnect();
        loadTaxDeviceInfo();
    }

    /**
     * Called once, right after the hub is created and before the first shadow is returned.
     */
    protected void onUseCaseHubCreated(UseCaseRegistry useCaseHub) {
        // children class implement this
    }

    /**
     * Reuses the DeviceController singleton and sets its host only on the first call; later device
     * changes reach it through loadTaxDeviceInfo and setTaxHost.
     */
    public Device getDeviceHost() {
        if (deviceHost == null) {
            deviceHost = DeviceController.getInstance();
            deviceHost.setHost(getDeviceInfo());
        }

        return deviceHost;
    }

    /**
     * Built once; onLauncherCreated runs only then, so routes added there are added a single time.
     */
    public FunctionHandler getLauncher() {
        if (launcher == null) {
            launcher = new ActivityRouter(getContext());
            onLauncherCreated(launcher);
        }

        return launcher;
    }

    public List<String> getAccountAppList() {
        return mAccountAppList;
    }

    public List<RoleInfo> getSupportRoleList() {
        return mSupportRoleList;
    }

    protected void onLauncherCreated(ActivityRouter launcher) {
        // children class can add some Route
    }

    /**
     * 注册 监听本app 内的 页面切换
     */
    private final IPageDirector.SceneListener sceneListener = new IPageDirector.SceneListener() {

        // Page switches are received here but nothing is done with them.
        @Override
        public void onSwitchToPage(Fragment fragment) {
        }
    };

    /*--------------interface to monitor app network ---------- */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            // The state comes from NetworkUtils rather than the intent extras; with no active
            // network, or one that is unavailable, only isConnected is set and networkType keeps
            // NetworkState's default.
            NetworkInfo activeNetInfo = NetworkUtils.getInstance().getActiveNetworkInfo();
            NetworkState newState = new NetworkState();
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                newState.isConnected = false;
            } else {
                NetworkInfo.State networkInfo = activeNetInfo.getState();
                // Counts as connected only in the CONNECTED state; CONNECTING and every other
                // state count as disconnected.
                newState.isConnected = networkInfo.equals(NetworkInfo.State.CONNECTED);
                newState.networkType = activeNetInfo.getType();
            }

            notifyNetworkStateChanged(newState);
        }
    };

    /**
     * 网络监听器.
     */
    private List<WeakReference<NetworkStateListener>> networkStateListeners = new ArrayList<>();

    /**
     * 注册网络状态监听器
     *
     * @param listener 监听器
     */
    public void registerNetworkStateChanged(NetworkStateListener listener) {
        // Compares by identity, so registering the same listener twice keeps a single entry.
        for (WeakReference<NetworkStateListener> ref : networkStateListeners) {
            if (ref.get() == listener) return;
        }
        networkStateListeners.add(new WeakReference<>(listener));
    }

    /**
     * 取消网络状态监听器
     *
     * @param listener 监听器.
     */
    public void unregisterNetworkStateChanged(NetworkStateListener listener) {
        // The last matching reference is removed; registration prevents duplicates, so there is at
        // most one live match.
        WeakReference<NetworkStateListener> found = null;
        for (WeakReference<NetworkStateListener> ref : networkStateListeners) {
            if (ref.get() == listener) {
                found = ref;
            }
        }
        if (found != null) {
            networkStateListeners.remove(found);
        }
    }

    /**
     * Returns null here, so every profiler set by this class is null unless a subclass overrides
     * it.
     */
    public TaxDevice.Profiler createTaxDeviceProfiler(String name) {
        return null;
    }

    /**
     * 通知网络状态变化
     *
     * @param newNetworkState 新网络状态.
     */
    private void notifyNetworkStateChanged(NetworkState newNetworkState) {
        Logger.d("TEST", "listener: " + networkStateListeners.size());
        // Cleared references are gathered and removed after the loop, since removing from the list
        // inside its for-each would throw ConcurrentModificationException.
        List<WeakReference<NetworkStateListener>> expired = new ArrayList<>();
        for (WeakReference<NetworkStateListener> ref : networkStateListeners) {
            NetworkStateListener listener = ref.get();
            if (listener == null) {
                expired.add(ref);
            } else {
                listener.onNetworkChanged(newNetworkState);
            }
        }
        // 清除无效listener
        for (WeakReference<NetworkStateListener> ref : expired) {
            networkStateListeners.remove(ref);
        }
    }
}
