/*
 * Gathers helpers for invoice tests. An InvoiceDesk instance starts StandIns and points the app
 * environment and settings store at the Robolectric application. It builds a TaxDeviceHost from
 * TaxDeviceSettings, connects it to the device described by TaxDeviceStandIn, loads its settings
 * and registers ten invoice use cases in one UseCaseRegistry. Static helpers connect the running
 * app instead, build ordinary invoice forms, issue them and wait for the outcome, and drive the
 * make-invoice screen. Every wait goes through until, which drains the main looper for up to 20 s.
 * Shown records what a presenter calls on a proxied view.
 */
package com.bralevex.tcbox.flashdrawer.invoice;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bralevex.tcbox.client.YunPiaoClient;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.AppExecutors;
import com.bralevex.tcbox.flashdrawer.base.ThreadDispatcher;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHandler;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.SettingsStore;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.data.settings.db.AppSettingDatabase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.device.IssueInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.device.RegisterTaxDevice;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryRemainingInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.QueryOriginalInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.QueryRubricList;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.SubmitRubricApplication;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.domain.usecase.CancelInvalidInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.query.usecase.QueryNotUploadUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.query.usecase.UploadInvoiceUseCase;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.spbm.model.SpbmItemDraft;
import com.bralevex.tcbox.invoice.model.InvoiceForm;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceHost;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.TaxDeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invoice use cases joined as UseCaseHubFactory joins them, over the app's TaxDeviceHost
 * connected to the tax device stand-in; and a view that records what its presenter shows.
 */
public final class InvoiceDesk {
    /**
     * Connected and loaded by the constructor, and shared by every registered use case.
     */
    public final TaxDeviceHost host;
    /**
     * Each use case runs through this handler and ThreadDispatcher, and its callback is awaited
     * with awaitOn.
     */
    public final UseCaseRegistry hub = new UseCaseRegistry(new UseCaseHandler(new ThreadDispatcher()));

    public InvoiceDesk() {
        StandIns.start();
        AppEnvironment.setApplicationContext(RuntimeEnvironment.getApplication());
        // The settings store gets its DAO from the app's settings database before
        // TaxDeviceSettings is fetched below.
        SettingsStore.getInstance().setSettingDao(AppSettingDatabase.getInstance(
                RuntimeEnvironment.getApplication(), new AppExecutors()).getSettings());
        TaxDeviceSettings settings = TaxDeviceSettings.getInstance();
        host = new TaxDeviceHost(settings);
        // The host is given the device from TaxDeviceStandIn and the tax disk parameters held in
        // settings before it connects.
        host.setDeviceHost(TaxDeviceStandIn.deviceInfo());
        host.setTaxDiskParams(settings.getTaxDeviceParams());
        // Both steps must succeed, or the constructor fails the test at once instead of leaving a
        // half-ready desk.
        assertTrue(host.connect().error.isOK());
        assertTrue(host.loadSettings(TaxDeviceSettings.LoadListener.EMPTY).isOK());
        // Only IssueInvoice also gets a YunPiaoClient, built on the same host for the web host in
        // AppConfig.
        hub.registerUseCase(new IssueInvoice(host, new YunPiaoClient(AppConfig.YUNPIAO_WEB_HOST, host,
                RuntimeEnvironment.getApplication())));
        hub.registerUseCase(new QueryInvoiceList(host));
        hub.registerUseCase(new RegisterTaxDevice(host));
        hub.registerUseCase(new CancelInvalidInvoiceUseCase(host));
        hub.registerUseCase(new QueryOriginalInvoice(host));
        hub.registerUseCase(new QueryRemainingInvoice(host));
        hub.registerUseCase(new QueryNotUploadUseCase(host));
        hub.registerUseCase(new UploadInvoiceUseCase(host));
        hub.registerUseCase(new QueryRubricList(host));
        hub.registerUseCase(new SubmitRubricApplication(host));
    }

    /**
     * The running app (AppHunter) connected to the stand-in device as the device pages connect it,
     * its settings loaded past the registration stage (AppSession.loadSettings), and one goods item
     * in the catalogue.
     */
    public static void connectApp() {
        // The settings get the same device info that the connect request carries.
        TaxDeviceSettings.getInstance().setDeviceInfo(TaxDeviceStandIn.deviceInfo());
        ConnectDeviceUseCase.ConnectResponse connected =
                AppSession.run(new ConnectDeviceUseCase.ConnectRequest(TaxDeviceStandIn.deviceInfo(), true));
        // The connection is checked by the device number reported back, which must equal
        // TaxDeviceStandIn.SKSBBH.
        assertEquals(TaxDeviceStandIn.SKSBBH, connected.sksbbh.sksbbh);
        AppSession.loadSettings();
        SpbmItemDraft code = new SpbmItemDraft();
        code.SPBM = "3070401000000000000";
        code.SPBMJC = "餐饮服务";
        GoodsInfo meal = new GoodsInfo("工作餐", 100f, 0.06f, "", "", "份");
        meal.pid = new SpbmItem(code);
        // kysl is a modifiable ArrayList, unlike the fixed-size list Arrays.asList returns.
        meal.kysl = new ArrayList<>(Arrays.asList(0.06f));
        assertTrue(CachingGoodsService.getInstance(null).addGoods(meal).error.isOK());
    }

    /** A filled-out ordinary invoice of the given type: one buyer, one goods line. */
    public InvoiceForm form(String type, String goods, String total) {
        // Uses the connected host's disk info and the rate "13".
        return form(host.getTaxDiskInfo(), type, goods, total, "13");
    }

    /**
     * The seller's device number, tax id and name come from disk, so the form matches the device
     * it is issued on; the buyer and drawer are fixed.
     */
    public static InvoiceForm form(TaxDiskInfo disk, String type, String goods, String total, String rate) {
        InvoiceForm form = new InvoiceForm();
        form.setFpLxDm(type);
        form.filloutTitle("上海示例餐饮有限公司", "91310000MA1FL0002Y");
        form.setSkSbBh(disk.skSbBh);
        form.setNsrSbh(disk.nsrSbh);
        form.setNsrMc(disk.nsrMc);
        form.setDrawer("张三");
        // One line with quantity 1 whose total is the given total. The line's updateAmount runs
        // before the form's, so the form adds up a finished line.
        TaxGoods line = new TaxGoods(goods, rate, "0", total);
        line.quantity = java.math.BigDecimal.ONE;
        line.totalAmount = new java.math.BigDecimal(total);
        line.taxCode = "1030101000000000000";
        line.updateAmount();
        form.getTaxGoods().add(line);
        form.updateAmount();
        return form;
    }

    public TaxInvoice issue(InvoiceForm form) {
        return issue(hub, form);
    }

    public static TaxInvoice issue(UseCaseRegistry hub, InvoiceForm form) {
        // The slot is written by whichever callback runs: the invoice on success, or "code
        // message" text on error.
        final Object[] result = new Object[1];
        hub.execute(new IssueInvoice.Request(form), new UseCase.UseCaseCallback<IssueInvoice.Response>() {
            @Override
            public void onSuccess(IssueInvoice.Response response) {
                result[0] = response.invoice;
            }

            @Override
            public void onError(int code, String message) {
                result[0] = code + " " + message;
            }
        });
        // If 20 s pass, the slot stays null and the instanceof check below fails.
        awaitOn(result);
        // On error the slot holds the code and message, so the assertion message shows them.
        assertTrue(String.valueOf(result[0]), result[0] instanceof TaxInvoice);
        return (TaxInvoice) result[0];
    }

    /** On the filled-out form: next, then make, until the invoice is made (make hides itself). */
    public static void makeInvoice(final Activity activity) {
        // next leads to the page that has make. The invoice counts as made once make turns
        // INVISIBLE.
        activity.findViewById(R.id.next).performClick();
        until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // findViewById returns null until the page holding make is shown.
                return activity.findViewById(R.id.make) != null;
            }
        });
        activity.findViewById(R.id.make).performClick();
        until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.findViewById(R.id.make).getVisibility() == View.INVISIBLE;
            }
        });
    }

    /** Runs the main looper, where the use case callbacks land, until the slot is filled. */
    public static void awaitOn(final Object[] slot) {
        until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return slot[0] != null;
            }
        });
    }

    /** Runs the main looper until the condition holds (or 20 s pass). */
    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, since each round really sleeps. On timeout the loop
        // just returns and leaves the caller to assert.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs whatever is queued on the main looper, and the 10 ms sleep lets other
            // threads post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped in an unchecked exception so that callers need not declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
    }

    /** A view of the given contract: active, and keeping the last arguments of each call. */
    public static final class Shown implements InvocationHandler {
        /**
         * Kept in order of first call. A repeated call keeps its place but replaces the arguments.
         */
        public final Map<String, Object[]> calls = new LinkedHashMap<>();

        public static <V> V view(Class<V> type, Shown shown) {
            // Makes a dynamic proxy that implements only the given interface and routes its calls
            // to the Shown handler.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, shown));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // isActive always answers true and is never recorded.
            if (method.getName().equals("isActive")) {
                return true;
            }
            // A call with no arguments is stored as an empty array, so await never returns null
            // for a call that was made.
            calls.put(method.getName(), args == null ? new Object[0] : args);
            // Every other method gets null back, so methods used through this view must be void or
            // return a reference type.
            return null;
        }

        /** The arguments of the named call, once the presenter has made it. */
        public Object[] await(final String name) {
            until(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return calls.containsKey(name);
                }
            });
            // On timeout the message lists the calls that did arrive.
            assertTrue(name + " not shown; shown: " + calls.keySet(), calls.containsKey(name));
            // Removes the entry, so a later await of the same name waits for a new call.
            return calls.remove(name);
        }
    }
}
