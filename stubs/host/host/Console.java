// The start command's host (stand-in for a device): brings up the Application and GameMainActivity
// under Robolectric with the stand-in server, then reads the game's calls from standard input, one a
// line, and prints what the app shows. It holds no product logic. Lines:
//   Method args...            a public method of GameMainActivity (the last argument takes the rest of the line)
//   GameGuard.m args...       likewise for the static bridges GameGuard, HitBug, PerformanceDataManager
//   click <text>|@<id>        tap the view, dialog or popup entry showing that text (or with that id)
//   back | background | foreground | touch | wait <ms> | quit
//   answer <code> [<file>]    answer the newest outside activity started for a result (a permission request,
//                             a gallery pick; a camera or cropper writes the file to the intent's output URI)
//   type <text>               types into the text box on the screen; send | done: its keyboard's Send / Done key
//   grant                     grant the newest permission request and deliver its result
//   crash <message>           throws an uncaught exception on an app thread, as a fault in the game would
// Like a device, it has a default crash handler (the process dies), a camera app, this machine's memory
// and disk, and lists the app's process as foreground while one of its activities is resumed. It prints
// the window's brightness, the views over the Unity player and the clipboard's text when they change.
// The log helper app (stubs/java/com/taldalia/helper) is installed before the app starts, answering the
// state in the system property taldalia.helper.logState ("collecting" switches log collection on).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obmelor.cahx.GameMainActivity;
import com.taldalia.helper.LoggerContentProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Console {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    static final String[][] BRIDGES = {
            {"GameGuard", "com.taldalia.gameguard.GameGuard"},
            {"HitBug", "com.taldalia.hitbug.HitBug"},
            {"PerformanceDataManager", "com.sy.perfermence.PerformanceDataManager"},
            {"WebcamActivity", "com.obmelor.cahx.WebcamActivity"},
    };

    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Config(shadows = ShadowMediaImages.class)
    public static class Session {
        /** An activity on the screen, with who started it for which result. */
        static final class Shown {
            final ActivityController<? extends Activity> controller;
            final Activity caller;
            final Intent intent;
            final int requestCode;

            Shown(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
                this.controller = controller;
                this.caller = caller;
                this.intent = intent;
                this.requestCode = requestCode;
            }
        }

        final Deque<Shown> stack = new ArrayDeque<>();
        final Deque<Shown> outside = new ArrayDeque<>();
        final Set<Object> printed = Collections.newSetFromMap(new IdentityHashMap<>());
        /** The line last printed of the screen and the clipboard, by what it shows. */
        final Map<String, String> seen = new HashMap<>();
        Application app;
        Activity inFront;
        int toasts;

        @Test
        public void run() throws Exception {
            stubserver.StubServer.start();
            LoggerContentProvider.register(LoggerContentProvider.state);
            ShadowEnvironment.addExternalDir("sdcard");
            // Android gives the process a default handler for uncaught exceptions: the process dies.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.out.println("[host] FATAL EXCEPTION in thread " + thread.getName() + ": " + e);
                System.out.println("[host] the app's process died");
                System.exit(1);
            });
            app = RuntimeEnvironment.getApplication();
            // The device has a camera app.
            ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
            ShadowPackageManager packages = shadowOf(app.getPackageManager());
            packages.addActivityIfNotPresent(camera);
            IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(camera, capture);
            // The device's Android ID is this machine's id.
            String machineId = new String(Files.readAllBytes(Paths.get("/etc/machine-id"))).trim();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, machineId.substring(0, Math.min(16, machineId.length())));
            // The host machine has no battery: the device reports a full one on mains power.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                    .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_VOLTAGE, 5000));
            show(Robolectric.buildActivity(GameMainActivity.class).setup(), null, null, -1);
            settle(1500);
            System.out.println("[host] ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (InvocationTargetException e) {
                    System.out.println("[host] threw " + e.getCause());
                } catch (Exception e) {
                    System.out.println("[host] " + e);
                }
                settle(line.startsWith("wait ") ? 0 : 1000);
            }
        }

        void command(String line) throws Exception {
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            Activity top = top();
            switch (words[0]) {
                case "click":
                    click(rest);
                    return;
                case "back":
                    Dialog dialog = showingDialog();
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                    return;
                case "background":
                    stack.peek().controller.pause().stop();
                    return;
                case "foreground":
                    stack.peek().controller.restart().resume();
                    return;
                case "touch":
                    View decor = top.getWindow().getDecorView();
                    long now = SystemClock.uptimeMillis();
                    float x = decor.getWidth() / 2f, y = decor.getHeight() / 2f;
                    top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    top.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                case "wait":
                    settle(Long.parseLong(rest.trim()));
                    return;
                case "answer":
                    answer(rest);
                    return;
                case "type":
                case "send":
                case "done":
                    EditText box = editText();
                    if (box == null) {
                        System.out.println("[host] no text box shows");
                    } else if (words[0].equals("type")) {
                        box.setText(rest);
                    } else {
                        box.onEditorAction(words[0].equals("send") ? EditorInfo.IME_ACTION_SEND : EditorInfo.IME_ACTION_DONE);
                    }
                    return;
                case "grant":
                    for (Shown request : outside) {
                        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
                            outside.remove(request);
                            shadowOf(app).grantPermissions(request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
                            answer(request, Activity.RESULT_OK, null);
                            return;
                        }
                    }
                    System.out.println("[host] no permission request");
                    return;
                case "crash":
                    new Thread(() -> {
                        throw new IllegalStateException(rest);
                    }, "UnityMain").start();
                    return;
                default:
                    call(words[0], rest, top);
            }
        }

        /** Calls a method of GameMainActivity, or of a static bridge written Class.method. */
        void call(String name, String rest, Activity top) throws Exception {
            Class<?> target = stack.getLast().controller.get().getClass();
            Object receiver = stack.getLast().controller.get();
            int dot = name.indexOf('.');
            if (dot > 0) {
                target = null;
                for (String[] bridge : BRIDGES) {
                    if (bridge[0].equals(name.substring(0, dot))) target = Class.forName(bridge[1]);
                }
                if (target == null) throw new IllegalArgumentException("no bridge " + name.substring(0, dot));
                name = name.substring(dot + 1);
                receiver = null;
            }
            List<Method> candidates = new ArrayList<>();
            for (Method m : target.getMethods()) {
                if (m.getName().equals(name)) candidates.add(m);
            }
            candidates.sort((a, b) -> b.getParameterCount() - a.getParameterCount());
            for (Method m : candidates) {
                Object[] args = arguments(m, rest, top);
                if (args == null) continue;
                Object self = receiver;
                if (!Modifier.isStatic(m.getModifiers()) && self == null) {
                    self = target.getMethod("getInstance").invoke(null);
                }
                Object result = m.invoke(self, args);
                if (m.getReturnType() != void.class) System.out.println("[return] " + result);
                return;
            }
            throw new IllegalArgumentException("no method " + name + " taking these arguments");
        }

        /** Converts the line's words to the method's parameters; null when they don't fit. */
        Object[] arguments(Method m, String rest, Activity top) {
            Class<?>[] types = m.getParameterTypes();
            int words = 0;
            for (Class<?> t : types) {
                if (takesWord(t)) words++;
            }
            String[] given = rest.isEmpty() ? new String[0] : rest.split("\\s+", Math.max(words, 1));
            if (given.length != words) return null;
            Object[] args = new Object[types.length];
            int w = 0;
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                if (!takesWord(t)) {
                    args[i] = Context.class.isAssignableFrom(t) ? top : printer(t);
                    continue;
                }
                String s = given[w++];
                if (s.equals("\"\"")) s = "";
                try {
                    if (t == int.class || t == Integer.class) args[i] = Integer.parseInt(s);
                    else if (t == long.class || t == Long.class) args[i] = Long.parseLong(s);
                    else if (t == float.class || t == Float.class) args[i] = Float.parseFloat(s);
                    else if (t == double.class || t == Double.class) args[i] = Double.parseDouble(s);
                    else if (t == boolean.class || t == Boolean.class) args[i] = Boolean.parseBoolean(s);
                    else if (t == String[].class) args[i] = s.split(",");
                    else args[i] = s;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return args;
        }

        static boolean takesWord(Class<?> t) {
            return !Context.class.isAssignableFrom(t) && !(t.isInterface() && t != CharSequence.class);
        }

        /** An object for an interface argument that prints each call it receives. */
        static Object printer(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
                }
                System.out.println("[callback] " + type.getSimpleName() + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                Class<?> r = method.getReturnType();
                return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
            });
        }

        EditText editText() {
            for (View root : roots()) {
                EditText box = find(root, EditText.class);
                if (box != null) return box;
            }
            return null;
        }

        static <T extends View> T find(View v, Class<T> type) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    T found = find(((ViewGroup) v).getChildAt(i), type);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** The windows on the screen, topmost first: a popup, the dialogs, the activities. */
        List<View> roots() {
            List<View> roots = new ArrayList<>();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) roots.add(popup.getContentView());
            List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
            Collections.reverse(dialogs);
            for (Dialog d : dialogs) {
                if (d.isShowing()) roots.add(d.getWindow().getDecorView());
            }
            for (Shown s : stack) roots.add(s.controller.get().getWindow().getDecorView());
            return roots;
        }

        void click(String what) {
            for (View root : roots()) {
                View found = find(root, what);
                if (found != null) {
                    View target = found;
                    while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                    (target.isClickable() ? target : found).performClick();
                    return;
                }
            }
            System.out.println("[host] nothing shows \"" + what + "\"");
        }

        /** The texts a window shows, in order, joined by " | ". */
        static String texts(View v) {
            List<String> out = new ArrayList<>();
            collect(v, out);
            return String.join(" | ", out);
        }

        static void collect(View v, List<String> out) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
            }
        }

        static View find(View v, String what) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (what.startsWith("@")) {
                if (v.getId() != View.NO_ID && v.getId() > 0) {
                    try {
                        if (v.getResources().getResourceEntryName(v.getId()).equals(what.substring(1))) return v;
                    } catch (Exception ignored) {
                        // an id without a name
                    }
                }
            } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(what)
                    || what.equals(String.valueOf(v.getContentDescription()))) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View found = find(g.getChildAt(i), what);
                    if (found != null) return found;
                }
            }
            return null;
        }

        void answer(String rest) throws Exception {
            Shown pending = outside.poll();
            if (pending == null) {
                System.out.println("[host] no outside activity waits for a result");
                return;
            }
            String[] words = rest.trim().split("\\s+", 2);
            answer(pending, Integer.parseInt(words[0]), words.length > 1 ? words[1] : null);
        }

        /**
         * Delivers an outside activity's result as Android does: a permission request answers each
         * permission's state; a camera or cropper writes the file to the intent's output URI; others
         * answer the file's URI.
         */
        void answer(Shown pending, int resultCode, String file) throws Exception {
            Intent data = null;
            Uri output = pending.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pending.intent.getAction())) {
                String[] names = pending.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                for (int i = 0; i < names.length; i++) results[i] = app.checkSelfPermission(names[i]);
                data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            } else if (file != null && output != null) {
                if (new File(file).exists()) {
                    try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        Files.copy(Paths.get(file), out);
                    }
                }
            } else if (file != null) {
                data = new Intent().setData(Uri.parse(file).getScheme() != null ? Uri.parse(file) : Uri.fromFile(new File(file).getAbsoluteFile()));
            }
            shadowOf(pending.caller).receiveResult(pending.intent, resultCode, data);
        }

        Activity top() {
            return stack.peek().controller.get();
        }

        Dialog showingDialog() {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).isShowing()) return dialogs.get(i);
            }
            return null;
        }

        void show(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            stack.push(new Shown(controller, caller, intent, requestCode));
            System.out.println("[activity] " + controller.get().getClass().getSimpleName() + " shows");
        }

        /** Lets the main looper and background work run for a while, printing what the app shows. */
        void settle(long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            do {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                report();
            } while (System.currentTimeMillis() < end);
        }

        void report() throws Exception {
            traffic();
            memory();
            foreground();
            screen();
            ShadowApplication shadowApp = shadowOf(app);
            List<Toast> shown = shadowApp.getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                Object shadow = Shadow.extract(shown.get(toasts));
                Field text = shadow.getClass().getDeclaredField("text");
                text.setAccessible(true);
                System.out.println("[toast] " + text.get(shadow));
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && printed.add(d)) System.out.println("[dialog] " + texts(d.getWindow().getDecorView()));
            }
            PopupWindow popup = shadowApp.getLatestPopupWindow();
            if (popup != null && popup.isShowing() && printed.add(popup)) {
                System.out.println("[popup] " + texts(popup.getContentView()));
            }
            for (Intent service; (service = shadowApp.getNextStartedService()) != null; ) {
                System.out.println("[service] started " + service);
            }
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowApp.getNextStartedActivityForResult()) != null) {
                shadowApp.getNextStartedActivity();
                start(top(), forResult.intent, forResult.requestCode);
            }
            for (Intent started; (started = shadowApp.getNextStartedActivity()) != null; ) {
                start(top(), started, -1);
            }
            while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
                Shown done = stack.pop();
                Activity a = done.controller.get();
                System.out.println("[activity] " + a.getClass().getSimpleName() + " finished");
                if (stack.isEmpty()) {
                    done.controller.pause().stop().destroy();
                    System.out.println("[host] the game's activity ended");
                    // Unlike Android, where finishing the last activity leaves the process alive,
                    // the host exits with status 0 as soon as the bottom activity of the stack
                    // finishes.
                    System.exit(0);
                }
                if (done.requestCode >= 0) {
                    shadowOf(done.caller).receiveResult(done.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                done.controller.pause();
                stack.peek().controller.resume();
                done.controller.stop().destroy();
            }
            ShadowLooper.idleMainLooper();
        }

        /** The device's traffic counters are this machine's (all interfaces of /proc/net/dev). */
        static void traffic() throws Exception {
            long rx = 0, tx = 0;
            for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
                String[] f = line.trim().split("[:\\s]+");
                if (f.length > 9 && line.contains(":")) {
                    rx += Long.parseLong(f[1]);
                    tx += Long.parseLong(f[9]);
                }
            }
            ShadowTrafficStats.setTotalRxBytes((int) rx);
            ShadowTrafficStats.setTotalTxBytes((int) tx);
        }

        /** The device's memory and disk are this machine's (/proc/meminfo, the file system of /). */
        void memory() throws Exception {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                String[] f = line.split("[:\\s]+");
                if (f[0].equals("MemTotal")) info.totalMem = Long.parseLong(f[1]) * 1024;
                if (f[0].equals("MemAvailable")) info.availMem = Long.parseLong(f[1]) * 1024;
            }
            shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
            File disk = new File("/");
            int block = ShadowStatFs.BLOCK_SIZE;
            for (File dir : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
                ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / block), (int) (disk.getFreeSpace() / block), (int) (disk.getUsableSpace() / block));
            }
        }

        /** The app's task and process are listed as foreground while one of its activities is resumed. */
        void foreground() {
            Activity resumed = null;
            for (Shown s : stack) {
                if (resumed == null && s.controller.get().isResumed()) resumed = s.controller.get();
            }
            if (resumed == inFront) return;
            inFront = resumed;
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            if (resumed != null) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.baseActivity = stack.getLast().controller.get().getComponentName();
                task.topActivity = resumed.getComponentName();
                tasks.add(task);
                process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
            shadowOf(app.getSystemService(ActivityManager.class)).setTasks(tasks);
            shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        }

        /** Prints the game window's brightness, the views over the Unity player and the clipboard's text when they change. */
        void screen() {
            Activity game = stack.getLast().controller.get();
            float brightness = game.getWindow().getAttributes().screenBrightness;
            seen("brightness", "[screen] brightness " + (brightness < 0 ? "follows the system" : Math.round(brightness * 255) + "/255"));
            UnityPlayer player = find(game.getWindow().getDecorView(), UnityPlayer.class);
            if (player != null) {
                List<String> over = new ArrayList<>();
                for (int i = 1; i < player.getChildCount(); i++) over.add(player.getChildAt(i).getClass().getSimpleName());
                seen("over", "[screen] over the Unity player: " + (over.isEmpty() ? "nothing" : String.join(", ", over)));
            }
            ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) seen("clipboard", "[clipboard] " + clip.getItemAt(0).coerceToText(app));
        }

        void seen(String what, String line) {
            if (!line.equals(seen.put(what, line))) System.out.println(line);
        }

        void start(Activity caller, Intent intent, int requestCode) throws Exception {
            Class<?> cls = null;
            // Only an explicit intent naming a class of the app's own package opens in the host.
            // Unlike Android, an implicit intent is never matched against the app's intent
            // filters, so it is treated as an outside activity even when the app declares one that
            // would handle it.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    cls = Class.forName(intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    cls = null;
                }
            }
            if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                System.out.println("[activity] started outside " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras())
                        + (requestCode >= 0 ? " for result " + requestCode : ""));
                for (Shown s : stack) {
                    // a permission request is answered to the activity that made it, which may be below the top
                    ShadowActivity.PermissionsRequest asked = shadowOf(s.controller.get()).getLastRequestedPermission();
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && asked != null && asked.requestCode == requestCode
                            && Arrays.equals(asked.requestedPermissions, intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))) {
                        caller = s.controller.get();
                        break;
                    }
                }
                // An outside activity started without a request code is only printed. Nothing runs
                // it, and it never pauses or covers the app's activities as it would on a device.
                if (requestCode >= 0) outside.push(new Shown(null, caller, intent, requestCode));
                return;
            }
            // as on a device, the activity below pauses while another is in front, and resumes when it finishes
            stack.peek().controller.pause();
            show(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup(), caller, intent, requestCode);
        }
    }
}
