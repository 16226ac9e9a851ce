/*
 * Runs the app interactively under Robolectric as a JUnit test launched from main, one command per
 * line from a file or standard input. Each line goes through command, then host, which moves the
 * paused clock a frame at a time, launches queued activities onto its own back stack, runs queued
 * services until they stop themselves and removes finishing screens, until three quiet frames
 * pass. show then prints the top screen, its dialog, any new toast and notifications, and saves a
 * PNG. A failing command prints only the app's stack frames and the loop carries on with the next
 * line.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valretra.isnsocial.MyFirebaseMessagingService;
import com.valretra.isnsocial.SiteRule;
import com.valretra.isnsocial.SplashScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): runs the app under Robolectric from its launcher and plays the host's
 * part, driven by typed commands (file argument or standard input); prints each screen and writes
 * its PNG under target/host/. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    public static void main(String[] args) {
        // run reads this property, so a file argument replaces standard input.
        if (args.length > 0) System.setProperty("host.commands", args[0]);
        // Exit code 1 when the run throws out of its loop, e.g. when the command file cannot be
        // opened.
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    /** The choreographer is paused: the app's clock moves a frame at a time, animations with it. */
    private static final long FRAME = 16;
    /**
     * The back stack: index 0 is the bottom, the last element is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Started services not yet stopped by themselves; host keeps stepping until it is empty or it
     * gives up.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Notifications show has already printed, so each is printed once.
     */
    private final Set<Notification> seen = new HashSet<>();
    private Application app;
    /**
     * shots numbers the PNG files, toasts is the toast count at the last show, startId grows with
     * each service start.
     */
    private int shots, toasts, startId;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run on SiteRule's single background thread, so SiteRule.pass waits for them
        // as well.
        SiteRule.runTasks();
        ShadowChoreographer.setPaused(true);
        // The first file decode sets up native graphics' JNI state: here, not in a race of loader threads.
        File warm = File.createTempFile("host", ".png");
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(warm));
        BitmapFactory.decodeFile(warm.getPath());
        warm.delete();
        String file = System.getProperty("host.commands");
        BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
        // The loop starts with a built-in "start" before any input is read, so the launcher screen
        // is up first; it ends when readLine returns null.
        for (String line = "start"; line != null; line = in.readLine()) {
            line = line.trim();
            // Blank and '#' lines are skipped entirely, with no screen printed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                command(line);
                // Skipped when the command throws, but show still runs for every command line.
                host();
            } catch (Throwable e) {
                System.out.println("! " + e);
                for (StackTraceElement f : e.getStackTrace())
                    if (f.getClassName().matches("(com\\.valretra|library).*")) System.out.println("!   at " + f);
            }
            show();
        }
    }

    private void command(String line) throws Exception {
        // At most three parts, so the rest keeps its spaces: "type name ann smith" gives arg
        // "name" and rest "ann smith".
        String[] w = line.split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "", rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "start": // from the launcher, the app's earlier screens gone
                while (!stack.isEmpty()) drop(stack.get(0));
                launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class));
                break;
            case "tap": view(arg).performClick(); break;
            case "type": ((TextView) view(arg)).setText(rest); break;
            case "pick": pick((AdapterView<?>) view(arg), rest); break;
            case "scroll": ((AdapterView<?>) view(arg)).setSelection(((AdapterView<?>) view(arg)).getCount() - 1); break;
            // "swipe list 3 right" swipes row 3 left to right; any other ending swipes right to
            // left.
            case "swipe": swipe((AdapterView<?>) view(arg), Integer.parseInt(rest.split(" ")[0]), rest.endsWith("right")); break;
            case "menu": shadowOf(top()).clickMenuItem(id(arg)); break;
            // Six characters cut off "dialog", so the answer may hold spaces, such as a button's
            // text.
            case "dialog": answer(line.substring(6).trim()); break;
            case "back":
                // A shown dialog takes the back press before the screen does.
                if (dialog() != null) dialog().onBackPressed();
                else top().onBackPressed();
                break;
            case "wait":
                // "wait 0.5" sets an end 500 ms ahead on the app's clock; each step is at most one
                // frame and the last is cut short so the clock stops exactly at the end.
                for (long end = SystemClock.uptimeMillis() + (long) (Double.parseDouble(arg) * 1000), n = 1; SystemClock.uptimeMillis() < end; n++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME, end - SystemClock.uptimeMillis())));
                    // Every 16 steps, about 256 ms of app time, the host starts what was asked for
                    // so long waits still see new screens.
                    if (n % 16 == 0) host();
                }
                break;
            case "push": // a data message, delivered as FCM would
                Intent push = new Intent(app, MyFirebaseMessagingService.class);
                // Splits only before whitespace followed by "key=", so values may hold spaces:
                // "push title=bob message=Hi there NotifID=2" gives three extras, message being
                // "Hi there".
                for (String kv : line.substring(4).trim().split("\\s+(?=\\w+=)"))
                    push.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                // Only queues the start; host builds and runs the service afterwards.
                app.startService(push);
                break;
            case "notification": // a tap on the latest one
                Notification latest = null;
                for (Notification n : notifications().getAllNotifications())
                    if (latest == null || n.when >= latest.when) latest = n;
                if (latest == null) throw new IllegalStateException("no notification");
                latest.contentIntent.send();
                break;
            default: throw new IllegalArgumentException("no command " + w[0]);
        }
    }

    /** Starts what the app asked for, ends what finished, until quiet for a few frames (past pending layouts). */
    private void host() throws Exception {
        // Setting quiet to -1 means the loop's increment brings it to 0; the loop ends after three
        // quiet frames or at most 200 frames, about 3.2 s of app time.
        for (int quiet = 0, frames = 0; quiet < 3 && frames < 200; quiet++, frames++) {
            SiteRule.pass(Duration.ofMillis(FRAME));
            // A screen still waiting for layout counts as not quiet.
            if (!stack.isEmpty() && top().getWindow().getDecorView().isLayoutRequested()) quiet = -1;
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; quiet = -1) launch(i);
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; quiet = -1) {
                System.out.println("  (host) starts " + i.getComponent().getShortClassName());
                // Each service gets the next start id; the loop below waits for it.
                services.add(Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                        .create().startCommand(0, ++startId));
            }
            // Waits up to 30 s of real time while any service runs, stepping a frame each round;
            // services still running then stay listed and are waited on again next time.
            for (long t0 = System.currentTimeMillis(); !services.isEmpty() && System.currentTimeMillis() - t0 < 30000; quiet = -1) {
                SiteRule.pass(Duration.ofMillis(FRAME));
                for (ServiceController<? extends Service> s : new ArrayList<>(services))
                    if (shadowOf(s.get()).isStoppedBySelf()) services.remove(s.destroy());
            }
            // Iterates over a copy because drop changes the stack.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack))
                if (c.get().isFinishing()) {
                    drop(c);
                    quiet = -1;
                }
        }
    }

    /** Starts an activity of the app as Android does a standard one; reports any other intent. */
    private void launch(Intent i) throws Exception {
        // An implicit intent or another package's screen is only printed, e.g. a page to view
        // shows its URL.
        if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("  (host) opens " + (i.getDataString() != null ? i.getDataString() : i));
            return;
        }
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        boolean singleTop = (i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // k is the topmost instance of the requested class, or -1.
        int k = stack.size() - 1;
        while (k >= 0 && stack.get(k).get().getClass() != c) k--;
        // With CLEAR_TOP and an existing instance, everything above it goes; without SINGLE_TOP
        // the instance goes too and is created again.
        if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && k >= 0) {
            while (stack.size() > k + 1) drop(stack.get(stack.size() - 1));
            if (!singleTop) drop(stack.get(k));
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // SINGLE_TOP on a matching top screen delivers the intent to it instead of stacking a
        // second one.
        if (singleTop && top != null && top.get().getClass() == c) {
            top.newIntent(i);
            return;
        }
        // The old top pauses before the new screen is created and stops after it is resumed.
        if (top != null) top.pause();
        stack.add(Robolectric.buildActivity(c, i).setup());
        if (top != null) top.stop();
    }

    private void drop(ActivityController<? extends Activity> c) {
        boolean wasTop = c == stack.get(stack.size() - 1);
        stack.remove(c);
        // Screens below the top are already stopped, so only the top is paused and stopped before
        // destroy.
        if (wasTop) c.pause().stop();
        c.destroy();
        // The screen now on top comes back through restart and resume.
        if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no screen");
        return stack.get(stack.size() - 1).get();
    }

    /** The dialog shown last over the top screen. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && (shown.get(i).getOwnerActivity() == null || shown.get(i).getOwnerActivity() == top()))
                return shown.get(i);
        return null;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // Falls back to the framework's ids, such as the dialog buttons.
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The view with that id on the screen: in the dialog if one is shown (it takes the taps), else in the activity. */
    private View view(String name) {
        Dialog d = dialog();
        View v = (d != null ? d.getWindow() : top().getWindow()).getDecorView().findViewById(id(name));
        // Views that are hidden, or whose parents are, are refused as not on the screen.
        if (v == null || !v.isShown()) throw new IllegalArgumentException(name + " is not on the screen");
        return v;
    }

    private View row(AdapterView<?> list, int n) throws Exception {
        list.setSelection(n);
        // Selecting and then running the host lets the list lay out the row; children are indexed
        // from the first visible position.
        host();
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        if (row == null) throw new IllegalArgumentException("no row " + n);
        return row;
    }

    /** Row n (or the first whose item reads so) of a list: an item click, or a tap on the view id2 of the row. */
    private void pick(AdapterView<?> list, String spec) throws Exception {
        String[] p = spec.split("\\s+");
        // "3" takes row 3; "bob" takes the first row whose item's string equals bob, and if none
        // does, n reaches the count and row reports no such row.
        int n = p[0].matches("\\d+") ? Integer.parseInt(p[0]) : 0;
        while (!p[0].matches("\\d+") && n < list.getCount() && !String.valueOf(list.getItemAtPosition(n)).equals(p[0])) n++;
        View row = row(list, n);
        // "3 delete" taps the view with id delete inside row 3 instead of clicking the row.
        if (p.length > 1) row.findViewById(id(p[1])).performClick();
        else list.performItemClick(row, n, list.getItemIdAtPosition(n));
    }

    /** positive, negative, neutral, a button's text, or a row (and a view of it) of the dialog's list. */
    private void answer(String which) throws Exception {
        Dialog d = dialog();
        if (d == null) throw new IllegalStateException("no dialog");
        View root = d.getWindow().getDecorView(), button;
        // A leading number, as in "2" or "2 check", picks in the first list found in the dialog.
        if (which.matches("\\d+.*")) {
            pick((AdapterView<?>) find(root, v -> v instanceof AdapterView), which);
            return;
        }
        // positive, negative and neutral map to the framework's button1, button2 and button3.
        int b = which.equals("positive") ? android.R.id.button1 : which.equals("negative") ? android.R.id.button2
                : which.equals("neutral") ? android.R.id.button3 : 0;
        button = b != 0 ? root.findViewById(b)
                : find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(which));
        if (button == null || !button.isShown()) throw new IllegalArgumentException("no " + which + " button");
        button.performClick();
    }

    private View find(View v, Predicate<View> p) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (p.test(v)) return v;
        View f = null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            f = find(((ViewGroup) v).getChildAt(i), p);
        return f;
    }

    /** A finger across row n of a list, right to left (or left to right). */
    private void swipe(AdapterView<?> list, int n, boolean right) throws Exception {
        View r = row(list, n);
        int[] at = new int[2];
        r.getLocationInWindow(at);
        // Five pixels in from each edge: for a 360 px row going left, x runs 355, 285, 215, 145,
        // 75, 5.
        float from = right ? 5 : r.getWidth() - 5, to = right ? r.getWidth() - 5 : 5;
        long t = SystemClock.uptimeMillis();
        for (int s = 0; s <= 5; s++) {
            // Six events 20 ms apart: down, four moves, up, all at the row's vertical middle in
            // window coordinates.
            MotionEvent e = MotionEvent.obtain(t, t + s * 20, s == 0 ? MotionEvent.ACTION_DOWN : s == 5 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, from + (to - from) * s / 5, at[1] + r.getHeight() / 2f, 0);
            // Goes to the top activity, not to a dialog.
            top().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Prints the screen (activity, texts, ids, lists, menu, dialog, toast, new notifications); writes its PNG. */
    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== (no screen: the app's task is empty)");
            return;
        }
        Activity a = top();
        // t is the app's clock in seconds, which only the frame steps move.
        System.out.printf("== %s  (t=%.1fs)%n", a.getClass().getSimpleName(), SystemClock.uptimeMillis() / 1000.0);
        View root = a.getWindow().getDecorView();
        dump(root, "  ");
        Menu menu = shadowOf(a).getOptionsMenu();
        StringBuilder m = new StringBuilder();
        for (int i = 0; menu != null && i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) m.append(' ').append(name(menu.getItem(i).getItemId())).append('(').append(menu.getItem(i).getTitle()).append(')');
        if (m.length() > 0) System.out.println("  menu:" + m);
        Dialog d = dialog();
        if (d != null) {
            System.out.println("  -- dialog");
            dump(d.getWindow().getDecorView(), "  | ");
        }
        // Only a toast shown since the last show is printed, and only the latest one's text.
        if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        for (Notification n : notifications().getAllNotifications())
            if (seen.add(n)) System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // A dialog is drawn centred over a half-transparent black layer.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // Names run 000-SplashScreen.png, 001-…, one per printed screen.
        File png = new File("target/host", String.format("%03d-%s.png", shots++, a.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (png " + png + ")");
    }

    private String name(int id) {
        try {
            // NO_ID and other non-positive ids give "", as do ids with no resource entry, for
            // which the lookup throws.
            return id > 0 ? app.getResources().getResourceEntryName(id) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Visible texts with their ids, tappable ids, a list row by row with its position; one a line. */
    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = name(v.getId());
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // A list prints its total row count but only the rows laid out now, each with its
            // absolute position.
            System.out.println(indent + "list " + id + ": " + list.getCount() + " rows");
            for (int i = 0; i < list.getChildCount(); i++)
                System.out.println(indent + "  " + id + "#" + (list.getFirstVisiblePosition() + i) + ":" + texts(list.getChildAt(i)));
        } else if (v instanceof TextView || v instanceof WebView || v.isClickable() && !id.isEmpty()) {
            String t = texts(v);
            if (v instanceof CompoundButton) t += ((CompoundButton) v).isChecked() ? " (on)" : " (off)";
            // A web view shows its URL instead of texts.
            if (v instanceof WebView) t = " web " + ((WebView) v).getUrl();
            if (!t.isEmpty() || !id.isEmpty() && v.isClickable()) System.out.println(indent + (id.isEmpty() ? "" : "[" + id + "]") + t);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private String texts(View v) {
        List<String> t = new ArrayList<>();
        texts(v, t);
        // Texts are joined with " | " behind a leading space, or nothing when there are none.
        return t.isEmpty() ? "" : " " + String.join(" | ", t);
    }

    private void texts(View v, List<String> t) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String s = ((TextView) v).getText().toString().replace('\n', ' ');
            // Password fields print one '*' per character; newlines were already turned into
            // spaces, so every character matches.
            t.add(((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod ? s.replaceAll(".", "*") : s);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), t);
    }
}
