/*
 * Drives the whole app under Robolectric as a device would. The screens deque stands for the app's
 * task, front at its head: launch pushes the launcher, and every tap is followed by settle, which
 * repeatedly idles the main looper, draws the front window and calls follow to push started
 * activities, run started services, pop finished screens with their results and load WebView
 * pages; report then prints anything new. The landscape and network fields carry device state from
 * tap to tap, and reported remembers what was printed so each notification, toast and job appears
 * once. The web server runs for the whole test and is closed whatever fails.
 */
package com.valdator.bangladeshnews;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdator.bangladeshnews.activity.LauncherActivity;
import com.valdator.bangladeshnews.web.WebReplacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host, and this does the host's part. It serves the web from
 * stubs/sites (or the folder web.root names), launches LauncherActivity as Android does, follows
 * every activity and service the app starts, reports loaded pages to the WebViews' clients, turns
 * the device when the app asks, and applies the taps given in the property "taps" (comma separated:
 * an id name, a visible text or a Spinner entry of the dialog or screen in front, or one of the
 * words that tap() handles, as README lists). After each tap it prints the notifications, toasts
 * and jobs that came; at the end the front activity and the texts on screen, and it saves a PNG of
 * the screen to target/app-start.png.
 *
 * mvn -q test -Dtest=AppStart -Dtaps=English
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /**
     * The application Robolectric creates for the test; system services and started services are
     * read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * follow pops only while more than one screen remains, so front() has a screen except between
     * closeAll and the next push.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /**
     * Compares by identity, so the same notification, toast or job object seen again on a later
     * settle is skipped even though nothing compares their contents.
     */
    private final Set<Object> reported = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Holds, per WebView, the load objects seen last, so loadPages reports only new ones; weak
     * keys let a destroyed WebView's entry go once nothing else holds it.
     */
    private final Map<WebView, List<Object>> pages = new WeakHashMap<>();
    /**
     * Notifications in the order they were first reported; the "notification" tap opens the last
     * one.
     */
    private final List<StatusBarNotification> notifications = new ArrayList<>();
    private WebReplacement web;
    /**
     * Saved by the "offline" tap and restored by "online"; it stays null until "offline" runs, so
     * "online" alone leaves no active network.
     */
    private NetworkInfo network;
    /**
     * The device's present orientation; each Screen keeps the one it was last shown in, and
     * showTurned reconciles the two.
     */
    private boolean landscape;

    @Test
    public void start() throws Exception {
        // Started before launch so the app's first requests are served.
        web = WebReplacement.start();
        try {
            launch();
            // With no property the split yields one empty string, which the trim check skips, so
            // the app just starts; "a, b" runs taps "a" and "b".
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (!tap.trim().isEmpty()) {
                    tap(tap.trim());
                    // Each tap gets a full settle so the next tap sees the screen it produced.
                    settle();
                }
            }
            System.out.println("Front screen: " + front().getClass().getName());
            // The dialog's texts come first, as it stands in front of the screen.
            if (dialog() != null) {
                printTexts(dialog().getWindow().getDecorView());
            }
            printTexts(front().getWindow().getDecorView());
            // The path is relative to the working directory, so the target folder must exist
            // there.
            save(new File("target/app-start.png"));
        } finally {
            // Closed in finally so a failing tap leaves no server running.
            web.close();
        }
    }

    /** An activity of the app's task, with the request code it was started with and the orientation it was last given. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /**
         * Not final: showTurned updates it when the screen is in front as the device turns.
         */
        boolean landscape;

        Screen(ActivityController<? extends Activity> controller, int requestCode, boolean landscape) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.landscape = landscape;
        }
    }

    private Activity front() {
        // Throws NullPointerException when screens is empty.
        return screens.peek().controller.get();
    }

    /** The dialog that the app shows in front of its screen, if any. */
    private static Dialog dialog() {
        // getLatestDialog returns the last dialog created, shown or not; a dismissed one counts as
        // none here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void launch() throws Exception {
        // -1 marks a screen started without a request code, so follow passes no result on when it
        // finishes; setup takes the activity through create, start, resume and visible.
        screens.push(new Screen(Robolectric.buildActivity(LauncherActivity.class).setup(), -1, landscape));
        settle();
    }

    /** Runs the main looper and lets background work finish, following what the app starts. */
    private void settle() throws Exception {
        // 30 rounds give 6 s of main-looper time and about 1.5 s of real time for background
        // threads; each round can follow at most one started activity.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Drawing runs the scrolls and animations that advance on each frame (the pager's).
            draw(front().getWindow().getDecorView());
            // Real time for work on other threads, which idling the looper does not advance.
            Thread.sleep(50);
            follow();
        }
        // Runs what follow posted in the last round before anything is reported.
        ShadowLooper.idleMainLooper();
        report();
    }

    private void follow() throws Exception {
        // Consumes the next recorded start, so a second start waits for the next settle round.
        ShadowActivity.IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null) {
            // The task is cleared before the new screen is pushed, so the new screen is the only
            // one.
            if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                closeAll();
            }
            // The class is loaded by name; asSubclass throws ClassCastException if it is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The new activity gets the started intent, extras and all; requestCode is -1 for a
            // plain startActivity.
            screens.push(new Screen(Robolectric.buildActivity(type, started.intent).setup(), started.requestCode, landscape));
        } else if (started != null) {
            // A chooser, the store or the browser: another app would take it from here.
            System.out.println("Started outside the app: " + started.intent.toUri(0));
        }
        // A started service runs as Android runs it; an IntentService handles its intent and stops.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // Services must be started with an explicit component, whose class is loaded by name.
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(type)) {
                // Handles the intent synchronously on this thread and destroys the service, as an
                // IntentService stops once its intents are handled.
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent().destroy();
            } else {
                // Flags 0 and start id 1; the service is created and started but never destroyed,
                // so it stays for the rest of the test.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
        }
        // The bottom screen is never popped, even when it finishes, so front() always has a screen
        // here.
        while (screens.size() > 1 && front().isFinishing()) {
            Screen finished = screens.pop();
            finished.controller.pause().stop().destroy();
            // Only screens started for a result pass their result code and intent to the screen
            // now in front, through its onActivityResult.
            if (finished.requestCode >= 0) {
                Activity result = finished.controller.get();
                shadowOf(front()).callOnActivityResult(finished.requestCode, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
            }
            // The screen below is shown in the device's present orientation.
            showTurned();
        }
        // The device follows an orientation that the app asks for.
        int requested = front().getRequestedOrientation();
        // Only fixed landscape or portrait requests turn the device; any other requested value
        // leaves it as it is.
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !landscape || requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && landscape) {
            turn(!landscape);
        }
        // Runs every round, so a page loaded after a tap is reported within the same settle.
        loadPages(front().getWindow().getDecorView());
    }

    /** The page that a WebView was given counts as loaded: its clients hear of it as from a real one. */
    private void loadPages(View root) {
        for (View view : find(root, v -> v instanceof WebView)) {
            WebView webView = (WebView) view;
            ShadowWebView shadow = shadowOf(webView);
            // Index 0 is loadUrl, 1 loadData and 2 loadDataWithBaseURL; an entry is null where
            // that call was never made.
            List<Object> loads = Arrays.asList(shadow.getLastLoadedUrl(), shadow.getLastLoadData(), shadow.getLastLoadDataWithBaseURL());
            List<Object> before = pages.put(webView, loads);
            for (int i = 0; i < loads.size(); i++) {
                // A load counts as new when its object differs from the one seen last round for
                // that WebView, or when the WebView is seen for the first time.
                if (loads.get(i) != null && (before == null || loads.get(i) != before.get(i))) {
                    // Both data loads report about:blank to the clients as their URL.
                    String url = i == 0 ? shadow.getLastLoadedUrl() : "about:blank";
                    String html = i == 1 ? shadow.getLastLoadData().data : i == 2 ? shadow.getLastLoadDataWithBaseURL().data : null;
                    // Prints at most the first 80 characters of the HTML, with each run of
                    // whitespace collapsed to one space.
                    System.out.println("Page loaded: " + (html == null ? url : html.substring(0, Math.min(80, html.length())).replaceAll("\\s+", " ")));
                    if (shadow.getWebChromeClient() != null) {
                        // Progress 100 and onPageFinished are what a real WebView signals at the
                        // end of a load, so app code waiting on either runs.
                        shadow.getWebChromeClient().onProgressChanged(webView, 100);
                    }
                    if (shadow.getWebViewClient() != null) {
                        shadow.getWebViewClient().onPageFinished(webView, url);
                    }
                }
            }
        }
    }

    /** Prints what came beside the screen: notifications, toasts and scheduled jobs. */
    private void report() {
        for (StatusBarNotification posted : ((NotificationManager) app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (reported.add(notification)) {
                notifications.add(posted);
                // The title is optional; the text is concatenated as it is, so a notification
                // without one prints "null".
                CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
                System.out.println("Notification " + posted.getId() + ": " + (title != null ? title + " | " : "")
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Only the latest toast is checked, so of several toasts shown within one settle only the
        // last is printed.
        if (ShadowToast.getLatestToast() != null && reported.add(ShadowToast.getLatestToast())) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (reported.add(job)) {
                // replaceFirst strips everything up to the last dot, so a.b.C prints as C; a
                // latency of 900000 ms becomes PT15M and prints as "15m", and 0 prints as "0s".
                System.out.println("Job scheduled: " + job.getId() + " " + job.getService().getClassName().replaceFirst(".*\\.", "")
                        + " in " + Duration.ofMillis(job.getMinLatencyMillis()).toString().substring(2).toLowerCase());
            }
        }
    }

    private void tap(String target) throws Exception {
        System.out.println("Tap: " + target);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // "back" goes to the dialog in front when one is showing, otherwise to the front activity.
        if (target.equals("back")) {
            if (dialog() != null) {
                dialog().onBackPressed();
            } else {
                front().onBackPressed();
            }
        } else if (target.equals("wait")) {
            // Time passes until the last pending job is due; then each job runs, as JobScheduler runs it.
            JobScheduler scheduler = app.getSystemService(JobScheduler.class);
            // Starts at 0, so with no pending jobs the looper advances just 1 ms and nothing runs.
            long due = 0;
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                due = Math.max(due, job.getMinLatencyMillis());
            }
            // One millisecond past the largest minimum latency, so every pending job is due;
            // latencies of 900000 and 60000 ms give 900001 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due + 1));
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                // Cancelled before it runs, so a job that reschedules itself under the same id
                // during onStartJob stays pending for the next wait.
                scheduler.cancel(job.getId());
                Class<? extends JobService> type = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
                // The job gets null parameters, so its onStartJob must not read them.
                Robolectric.buildService(type).create().get().onStartJob(null);
            }
        } else if (target.equals("notification")) {
            // Needs a reported notification; with none, get(-1) throws IndexOutOfBoundsException.
            StatusBarNotification newest = notifications.get(notifications.size() - 1);
            // Auto-cancel notifications are removed first, as tapping one does on a device.
            if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                app.getSystemService(NotificationManager.class).cancel(newest.getTag(), newest.getId());
            }
            // Sends the PendingIntent; the activity or service it starts is picked up by follow in
            // the next settle.
            newest.getNotification().contentIntent.send();
        } else if (target.equals("rotate")) {
            turn(!landscape);
        } else if (target.equals("offline")) {
            // The current network is kept so "online" can restore it.
            network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
        } else if (target.equals("online")) {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Receivers of connectivity changes hear that the network is back; "offline" sends no
            // such broadcast.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (target.equals("boot")) {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        } else if (target.equals("relaunch")) {
            // The screens close but the process stays, so the new launch sees the app's stored
            // data and static state as they were left.
            closeAll();
            launch();
        } else if (target.equals("pull")) {
            pull();
        } else if (target.startsWith("serve:")) {
            // The running server is closed before a new one serves the given folder, relative to
            // the working directory.
            web.close();
            web = WebReplacement.start(new File(target.substring("serve:".length())));
        } else {
            // Any other word is an id name, a visible text or a Spinner entry.
            tapView(target);
        }
    }

    private void tapView(String target) {
        View view = lookup(target);
        // A null view means lookup already picked a Spinner entry, so nothing is left to click.
        if (view == null) {
            return;
        }
        // A label whose row holds a checkbox taps the checkbox.
        CompoundButton box = null;
        // Only a view that shows the target text looks for a checkbox in its row; otherwise the
        // view itself is clicked.
        if (shows(view, target) && view.getParent() instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) view.getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                // Keeps the last CompoundButton among the row's children, which can be the view
                // itself, since a CheckBox is a TextView.
                box = row.getChildAt(i) instanceof CompoundButton ? (CompoundButton) row.getChildAt(i) : box;
            }
        }
        view = box != null ? box : view;
        // The click goes to the nearest view that takes clicks: a button, a tab or a list row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        if (box != null) {
            // Printed after the click, so the line shows the new state.
            System.out.println("  now " + (box.isChecked() ? "checked" : "unchecked"));
        }
    }

    /** The view named or showing the target, in a dialog in front first; null once a Spinner's entry is picked. */
    private View lookup(String target) {
        List<View> roots = new ArrayList<>();
        // The dialog's window is searched first, so a name there wins over the same name on the
        // screen behind it.
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(front().getWindow().getDecorView());
        for (View root : roots) {
            // getIdentifier returns 0 when the app has no id of that name; an id that exists but
            // is not in this window finds no view, and the search moves on.
            int id = root.getResources().getIdentifier(target, "id", root.getContext().getPackageName());
            if (id != 0 && root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        // On screen first, then off it, as a tab beyond the strip's edge or a setting further down,
        // which a person would scroll to first. A Spinner's entry is picked as from its drop-down,
        // only from a Spinner on screen or further down the page in view, not on a page beside it.
        for (Predicate<View> where : Arrays.<Predicate<View>>asList(AppStart::onScreen, View::isShown)) {
            for (View root : roots) {
                // inColumn leaves out spinners on a pager page beside the visible one, in both
                // passes.
                for (View spinner : find(root, v -> v instanceof Spinner && where.test(v) && inColumn(v))) {
                    for (int i = 0; i < ((Spinner) spinner).getCount(); i++) {
                        // Builds each entry's drop-down view and looks for the target text
                        // anywhere within it.
                        if (!find(((Spinner) spinner).getAdapter().getDropDownView(i, null, (Spinner) spinner), v -> shows(v, target)).isEmpty()) {
                            ((Spinner) spinner).setSelection(i);
                            // Returning null tells tapView that no click is needed.
                            return null;
                        }
                    }
                }
                // Within each root, Spinner entries are tried before plain texts.
                View view = first(root, v -> where.test(v) && shows(v, target));
                if (view != null) {
                    return view;
                }
            }
        }
        // Fails the run with the front screen's name rather than tapping nothing.
        throw new IllegalArgumentException("Nothing on " + front().getClass().getSimpleName() + " is named or shows: " + target);
    }

    private void turn(boolean toLandscape) {
        // Set before showTurned, which compares it with the front screen's last orientation.
        landscape = toLandscape;
        System.out.println("Device turns to " + (toLandscape ? "landscape" : "portrait"));
        // The leading + changes only the orientation qualifier and keeps the others set by the
        // Config annotation.
        RuntimeEnvironment.setQualifiers(toLandscape ? "+land" : "+port");
        showTurned();
    }

    /** The front activity gets the device's turn, or is recreated where it doesn't declare it handles it. */
    private void showTurned() {
        Screen screen = screens.peek();
        // A screen already shown in the present orientation is left alone, so calling this after
        // every pop does nothing when the device has not turned.
        if (screen.landscape != landscape) {
            screen.landscape = landscape;
            Activity turned = screen.controller.get();
            // Copies the application's configuration, which now carries the new orientation, into
            // the activity.
            screen.controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
            // A different instance means the controller recreated the activity.
            if (screen.controller.get() != turned) {
                // Recreated: the new activity's window is shown, as Android shows it.
                screen.controller.visible();
            }
        }
    }

    /** A person drags the front list down from its top. */
    private void pull() {
        // Needs a SwipeRefreshLayout on screen; without one, list is null and the next call
        // throws.
        View list = first(front().getWindow().getDecorView(), v -> v instanceof SwipeRefreshLayout && onScreen(v));
        int[] location = new int[2];
        list.getLocationOnScreen(location);
        float x = location[0] + list.getWidth() / 2f;
        // Starts 10 px below the list's top edge, where a pull begins.
        float y = location[1] + 10;
        long down = SystemClock.uptimeMillis();
        View root = front().getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            // Twenty moves 16 ms apart, each height/40 further down; for a 1000 px list they step
            // 25 px and end 500 px below the start.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y + step * list.getHeight() / 40f, 0));
        }
        // Lifts at 340 ms, 20 ms after the last move, at the point where that move ended.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 340, MotionEvent.ACTION_UP, x, y + list.getHeight() / 2f, 0));
        // Robolectric runs the spinner's animation without telling the view when it ends, as
        // Android does; the spinner waits for that before it calls the app's refresh listener.
        for (View spinner : find(list, v -> v.getAnimation() != null)) {
            spinner.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // onAnimationEnd is protected in View, so it is called through reflection.
                    ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /** The app's screens close, as when its task is cleared; the process and its state stay. */
    private void closeAll() {
        while (!screens.isEmpty()) {
            // Each screen is paused, stopped and destroyed from the front down, leaving screens
            // empty until the next push.
            screens.pop().controller.pause().stop().destroy();
        }
    }

    private static boolean shows(View view, String text) {
        // Matches the whole text, ignoring case: "english" matches "English" but not "English
        // news".
        return view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString());
    }

    private static View first(View root, Predicate<View> test) {
        // The search is pre-order, so the first match is the outermost one and, among siblings,
        // the earliest child.
        List<View> found = find(root, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Walks the whole tree, the view itself and hidden views included, and leaves all filtering to
     * test.
     */
    private static List<View> find(View view, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), test));
            }
        }
        return found;
    }

    private static boolean onScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Keeps views overlapping the window vertically: with a 1280 px tall root, a view at y
        // -100 that is 100 tall is out, and one at y 1270 is in.
        return inColumn(view) && location[1] + view.getHeight() > 0 && location[1] < view.getRootView().getHeight();
    }

    /** Shown within the screen's width: on screen, or above or below it on the page in view. */
    private static boolean inColumn(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // With a 720 px wide root, a page at x -720 that is 720 wide ends at 0 and is left out, as
        // is one starting at 720.
        return view.isShown() && location[0] + view.getWidth() > 0 && location[0] < view.getRootView().getWidth();
    }

    private static void printTexts(View root) {
        // Skips empty texts and prints only texts at least partly on screen, in tree order.
        for (View view : find(root, v -> v instanceof TextView && onScreen(v) && ((TextView) v).getText().length() > 0)) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }

    private static Bitmap draw(View view) {
        // At least 1 by 1, as createBitmap rejects a zero size, which a window not yet laid out
        // has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void save(File file) throws Exception {
        Bitmap screen = draw(front().getWindow().getDecorView());
        if (dialog() != null) {
            View window = dialog().getWindow().getDecorView();
            int[] location = new int[2];
            window.getLocationOnScreen(location);
            // The dialog's window is drawn at its own position on screen, over the bitmap of the
            // screen behind it.
            new Canvas(screen).drawBitmap(draw(window), location[0], location[1], null);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getPath());
    }
}
