package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.NumberPicker;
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
import java.security.Permission;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: `mvn test` does not pick it up, the "start" profile runs it).
 * It starts the stand-ins, lets Robolectric create the manifest's Application and start the
 * launcher activity (or the one named by -Dstart.activity, with -Dstart.extras), taps what
 * -Dstart.tap names, then prints the texts on screen and saves a PNG of it under target/.
 * <p>
 * start.extras: "key=value;key:int=1;key:long=2;key:bool=true" (plain keys are strings).
 * start.tap: "text:发票;id:make_invoice" taps, in order, the view with that text (an empty field:
 * that hint) or id name; a view below the screen is first scrolled into view by its scrolling
 * parent (with none: "out of reach"), and a disabled one stops the run ("disabled: ...");
 * an activity of this app started by a step, or on a result handed back, is followed at once;
 * activities move through their lifecycle as on Android (the covered one paused and stopped, a
 * finished one destroyed, the one returned to restarted and resumed; the window in front has focus);
 * "id:accountField=138..." types the text after "=" into that field instead ("$sms": the code the
 * account stand-in last sent; a NumberPicker's field takes it as on its keyboard's "done", and one
 * that takes no keyboard is turned to it by taps above or below the wheel's middle).
 * Other steps: "back" (the system back key), "menu:重置密码" (that item of the toolbar's overflow),
 * "open:com...RecordsActivity|key=value;..." (starts that activity of the app directly, as
 * start.activity does, extras as in start.extras). A toast is printed once, when it appears.
 * start.wifi=Home,CT2A-678901: the phone's Wi-Fi scan shows these access points, the phone is on
 * the first (DHCP gateway 127.0.0.1), and the permissions the manifest declares are granted.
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
    /** The activity in front, the ones under it that started it, and the intents they started. */
    private Activity activity;
    /** Each activity's controller, which moves it through its lifecycle. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Deque<Activity> callers = new ArrayDeque<>();
    private final Deque<Intent> starts = new ArrayDeque<>();
    /** The intents open: started (Intent has no equals of its own: these very ones). */
    private final Set<Intent> opened = new HashSet<>();
    /** How many toasts the run has printed: each is printed once, when it appears. */
    private int toasts;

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

        String ssids = System.getProperty("start.wifi", "");
        if (!ssids.isEmpty()) com.bralevex.tcbox.flashdrawer.AppSession.phoneOnWifi(ssids.split(","));

        activity = launch(intent);
        int step = 0;
        show(step);
        for (String tap : steps(System.getProperty("start.tap", ""))) {
            System.out.println("== tap " + tap);
            if (tap.equals("back")) {
                if (!back()) {
                    show(++step);
                    return;
                }
            } else if (tap.startsWith("open:")) {
                open(tap.substring(5));
            } else {
                press(tap);
            }
            settle();
            follow(context);
            show(++step);
        }
    }

    /** The steps of start.tap; the pieces after an "open:" step that name no step are its extras. */
    private static List<String> steps(String taps) {
        List<String> steps = new ArrayList<>();
        for (String tap : taps.split(";")) {
            tap = tap.trim();
            if (tap.isEmpty()) continue;
            int last = steps.size() - 1;
            if (last >= 0 && steps.get(last).startsWith("open:") && !tap.matches("back|(text|id|menu|open):.*")) {
                steps.set(last, steps.get(last) + ";" + tap);
            } else {
                steps.add(tap);
            }
        }
        return steps;
    }

    /** Taps or types into the view a step names; "menu:" first opens the toolbar's overflow. */
    private void press(String tap) throws InterruptedException {
        if (tap.startsWith("menu:")) {
            activity.openOptionsMenu();
            settle();
            tap = "text:" + tap.substring(5);
        }
        String[] typed = tap.split("=", 2);
        View target = reach(topView(activity), typed[0]);
        // A greyed view takes no finger: the run stops there.
        if (!target.isEnabled() || typed.length == 1 && !clickable(target).isEnabled()) {
            throw new AssertionError("disabled: " + tap);
        }
        if (typed.length > 1 && target.getParent() instanceof NumberPicker && !target.requestFocus()) {
            // A wheel whose field takes no keyboard is turned by a finger.
            turn((NumberPicker) target.getParent(), typed[1]);
        } else if (typed.length > 1) {
            target.requestFocus();
            ((TextView) target).setText(typed[1].equals("$sms") ? AccountService.lastSms : typed[1]);
            // A picker takes the typed value on its keyboard's "done".
            if (target.getParent() instanceof NumberPicker) {
                ((TextView) target).onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        } else {
            tap(target);
        }
    }

    /** Taps the wheel's row above or below its middle, as a finger does, until it shows the value. */
    private static void turn(NumberPicker wheel, String value) throws InterruptedException {
        String[] names = wheel.getDisplayedValues();
        int wanted = names == null ? Integer.parseInt(value) : wheel.getMinValue() + Arrays.asList(names).indexOf(value);
        if (wanted < wheel.getMinValue()) throw new AssertionError("not on the wheel: " + value);
        for (int taps = 0; wheel.getValue() != wanted; taps++) {
            if (taps > wheel.getMaxValue() - wheel.getMinValue()) throw new AssertionError("the wheel does not turn to " + value);
            float y = wheel.getValue() > wanted ? wheel.getHeight() / 6f : wheel.getHeight() * 5 / 6f;
            long now = android.os.SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
            settle();
            // The wheel's scroll moves on as a frame is drawn (here, none is drawn on its own).
            wheel.computeScroll();
        }
    }

    /**
     * The system back key, to a showing popup or dialog first, as Android hands it. The app may end
     * its process on it (System.exit): then it says so and returns false, and the run ends.
     */
    private boolean back() {
        View top = topView(activity);
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit(" + status + ")"); }
        });
        try {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        } catch (SecurityException e) {
            System.out.println("== the app ended its process: System." + e.getMessage());
            return false;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /**
     * Starts an activity of the app directly, as -Dstart.activity does (the app's start checks do
     * not run), over the one in front: "Name|key=value;..." with extras as in start.extras.
     */
    private void open(String step) throws Exception {
        String[] named = step.split("\\|", 2);
        Intent intent = new Intent().setComponent(new ComponentName(activity, named[0]));
        putExtras(intent, named.length > 1 ? named[1] : "");
        opened.add(intent);
        cover(intent);
    }

    /** Starts an activity over the one in front, which is paused and, once covered, stopped. */
    private void cover(Intent intent) throws Exception {
        ActivityController<? extends Activity> covered = controllers.get(activity);
        covered.windowFocusChanged(false).pause();
        callers.push(activity);
        starts.push(intent);
        activity = launch(intent);
        covered.stop();
        // Started as the root of a new, emptied task (the main page): the others are finished.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Activity old : callers) {
                old.finish();
                controllers.remove(old).destroy();
            }
            callers.clear();
            starts.clear();
        }
    }

    /**
     * Goes on in an activity of the app that was started (by a tap or on a returned result), and
     * back from one that finished, handing its result to the one that started it.
     */
    private void follow(Context context) throws Exception {
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && context.getPackageName().equals(next.getComponent().getPackageName())) {
                cover(next);
            } else if (next != null) {
                System.out.println("== started outside the app: " + next);
            } else if (activity.isFinishing() && !callers.isEmpty()) {
                // The finished one is paused, the one under it restarted, handed the result and
                // resumed, and then the finished one is stopped and destroyed, as Android does.
                Activity finished = activity;
                ActivityController<? extends Activity> gone = controllers.remove(finished);
                gone.windowFocusChanged(false).pause();
                activity = callers.pop();
                System.out.println("== back to " + activity.getClass().getName());
                ActivityController<? extends Activity> back = controllers.get(activity);
                back.restart();
                Intent started = starts.pop();
                // One that open: started was started by no activity of the app: it hands back nothing.
                if (!opened.remove(started)) {
                    shadowOf(activity).receiveResult(started, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                back.resume().windowFocusChanged(true);
                gone.stop().destroy();
                settle();
            } else {
                return;
            }
        }
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== start " + cls.getName() + " " + intent.getExtras());
        // Replies from work the activity starts wait until its window and options menu are in
        // place, as Android's first-frame barrier holds them.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        synchronized (Looper.getMainLooper().getQueue()) {
            controller.start().postCreate(null).resume().visible();
        }
        // The window in front has focus (a field's suggestions show only in such a window).
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        controllers.put(activity, controller);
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
        Dialog dialog = dialog(activity);
        if (dialog != null) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    /** The latest dialog if it shows, unless it is another activity's (one under the one in front). */
    private static Dialog dialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        boolean ours = owner == activity || !(owner instanceof Activity);
        return dialog != null && dialog.isShowing() && ours ? dialog : null;
    }

    /**
     * The view on screen with that text or id, else one off the screen that its scrolling parent
     * brings into view, as a finger would scroll; one with none is out of reach.
     */
    private static View reach(View top, String what) throws InterruptedException {
        View target = find(top, what, true);
        if (target != null) return target;
        target = find(top, what, false);
        if (target == null) throw new AssertionError("nothing to tap for " + what);
        target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true);
        settle();
        if (!onScreen(target)) throw new AssertionError("out of reach: " + what);
        System.out.println("== scrolled to " + what);
        return target;
    }

    private static View find(View view, String what, boolean seen) {
        if (!view.isShown() || seen && !onScreen(view)) return null;
        if (what.startsWith("id:") && view.getId() > 0 && what.substring(3).equals(idName(view))) return view;
        if (what.startsWith("text:") && view instanceof TextView
                && (what.substring(5).equals(((TextView) view).getText().toString())
                || ((TextView) view).getText().length() == 0 && what.substring(5).equals(String.valueOf(((TextView) view).getHint())))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what, seen);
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
    private void show(int step) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawn first: drawing ends a pager's page change, so the texts are the drawn page's.
        decor.draw(canvas);
        List<String> shown = new ArrayList<>();
        texts(decor, shown);
        System.out.println("== screen " + activity.getClass().getName() + ": " + shown);
        Dialog dialog = dialog(activity);
        if (dialog != null) {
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
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target", "start-" + step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }
}
