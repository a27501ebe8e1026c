package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: `mvn test` does not pick it up, the "start" profile runs it).
 * It starts the stand-ins, lets Robolectric create the manifest's Application and start the
 * launcher activity (or the one named by -Dstart.activity, with -Dstart.extras), taps what
 * -Dstart.tap names, then prints the texts on screen and saves a PNG of it under target/.
 * <p>
 * start.extras: "key=value;key:int=1;key:long=2;key:bool=true" (plain keys are strings).
 * start.tap: "text:发票;id:make_invoice" taps, in order, the view with that text (an empty field:
 * that hint) or id name; a tap that starts an activity of this app goes on in that activity;
 * "id:accountField=138..." types the text after "=" into that field instead ("$sms": the code the
 * account stand-in last sent).
 * start.wait: milliseconds given to background work after each step (default 1500).
 * start.device=true: the tax device stand-in's address is saved in the app's settings first.
 * start.loaded=true: the harness connects the tax device stand-in and loads its settings past
 * the registration stage first, for a screen behind that check started directly (-Dstart.activity).
 * start.profile=true: turns on the request profiler (AppConfig.ENABLED_TAX_DEVICE_PROFILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    @Test
    public void start() throws Exception {
        // Before the Application exists (it reads the hosts), after Robolectric's TLS provider is in.
        StandIns.start();
        // The phone's clock reads this machine's (Robolectric's starts in 1970): date pickers open on today.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // AppConfig's request-profiling switch: off unless the run turns it on (-Dstart.profile=true).
        com.bralevex.tcbox.flashdrawer.base.AppConfig.ENABLED_TAX_DEVICE_PROFILE = Boolean.getBoolean("start.profile");
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent.setComponent(new ComponentName(context, name));
        }
        putExtras(intent, System.getProperty("start.extras", ""));
        if (Boolean.getBoolean("start.device")) {
            // The tax device stand-in's address saved in the app's settings, as a connected box leaves it.
            TaxDeviceSettings.getInstance().setDeviceInfo(TaxDeviceStandIn.deviceInfo());
            FlashDrawerApp.getInstance().loadTaxDeviceInfo();
        }
        if (Boolean.getBoolean("start.loaded")) {
            // The harness, not the app: connected to the tax device stand-in and its settings loaded
            // past the registration stage (AppSession.loadSettings); the app's own gates still refuse.
            com.bralevex.tcbox.flashdrawer.AppSession.connectTaxDevice();
        }

        Activity activity = launch(intent);
        Deque<Activity> callers = new ArrayDeque<>();
        Deque<Intent> starts = new ArrayDeque<>();
        int step = 0;
        show(activity, step);
        for (String tap : System.getProperty("start.tap", "").split(";")) {
            if (tap.trim().isEmpty()) continue;
            String[] typed = tap.trim().split("=", 2);
            View target = find(topView(activity), typed[0]);
            if (target == null) throw new AssertionError("nothing to tap for " + tap);
            System.out.println("== tap " + tap);
            if (typed.length > 1) {
                target.requestFocus();
                ((TextView) target).setText(typed[1].equals("$sms") ? AccountService.lastSms : typed[1]);
            } else {
                tap(target);
            }
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && context.getPackageName().equals(next.getComponent().getPackageName())) {
                callers.push(activity);
                starts.push(next);
                activity = launch(next);
            } else if (next != null) {
                System.out.println("== started outside the app: " + next);
            }
            // An activity that finished at once hands its result back to the one that started it.
            while (activity.isFinishing() && !callers.isEmpty()) {
                Activity finished = activity;
                activity = callers.pop();
                System.out.println("== back to " + activity.getClass().getName());
                shadowOf(activity).receiveResult(starts.pop(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                settle();
            }
            show(activity, ++step);
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== start " + cls.getName() + " " + intent.getExtras());
        // Replies from work the activity starts wait until its window and options menu are in
        // place, as Android's first-frame barrier holds them.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        synchronized (Looper.getMainLooper().getQueue()) {
            controller.start().postCreate(null).resume().visible();
        }
        Activity activity = controller.get();
        settle();
        return activity;
    }

    private static void settle() throws InterruptedException {
        long wait = Long.parseLong(System.getProperty("start.wait", "1500"));
        for (long t = 0; t <= wait; t += 100) {
            // The app's clock moves with the wait, so posts delayed within it run too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String[] key = pair.substring(0, eq).trim().split(":");
            String value = pair.substring(eq + 1);
            String type = key.length > 1 ? key[1] : "";
            if (type.equals("int")) intent.putExtra(key[0], Integer.parseInt(value));
            else if (type.equals("long")) intent.putExtra(key[0], Long.parseLong(value));
            else if (type.equals("bool")) intent.putExtra(key[0], Boolean.parseBoolean(value));
            else intent.putExtra(key[0], value);
        }
    }

    /** The showing popup's or dialog's window if there is one, else the activity's. */
    private static View topView(Activity activity) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) return popup.getContentView().getRootView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    private static View find(View view, String what) {
        if (!view.isShown() || !onScreen(view)) return null;
        if (what.startsWith("id:") && view.getId() > 0 && what.substring(3).equals(idName(view))) return view;
        if (what.startsWith("text:") && view instanceof TextView
                && (what.substring(5).equals(((TextView) view).getText().toString())
                || ((TextView) view).getText().length() == 0 && what.substring(5).equals(String.valueOf(((TextView) view).getHint())))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Taps as a finger would: the list row the view is in, else the nearest view taking clicks. */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        clickable(view).performClick();
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A TabLayout's tab selects itself and a spinner opens its list on a click, with no listener.
            if (v.hasOnClickListeners() || v instanceof Spinner || v.getParent() != null
                    && v.getParent().getParent() instanceof android.support.design.widget.TabLayout) return v;
        }
        return view;
    }

    private static boolean onScreen(View view) {
        return view.getGlobalVisibleRect(new Rect());
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown() || !onScreen(view)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Prints the screen's texts (a showing dialog's after them) and saves it as a PNG. */
    private static void show(Activity activity, int step) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawn first: drawing ends a pager's page change, so the texts are the drawn page's.
        decor.draw(canvas);
        List<String> shown = new ArrayList<>();
        texts(decor, shown);
        System.out.println("== screen " + activity.getClass().getName() + ": " + shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            shown = new ArrayList<>();
            texts(dialogView, shown);
            System.out.println("== dialog: " + shown);
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        if (activity.isFinishing()) {
            System.out.println("== finished " + activity.getClass().getName());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View popupView = popup.getContentView().getRootView();
            shown = new ArrayList<>();
            texts(popupView, shown);
            System.out.println("== popup: " + shown);
            int[] at = new int[2];
            popup.getContentView().getLocationOnScreen(at);
            Canvas popupCanvas = new Canvas(bitmap);
            popupCanvas.translate(at[0], at[1]);
            popupView.draw(popupCanvas);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target", "start-" + step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }
}
