package com.valdator.bangladeshnews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdator.bangladeshnews.activity.LauncherActivity;
import com.valdator.bangladeshnews.web.WebReplacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host, and this does the host's part. It serves the web from
 * stubs/sites (or the folder web.root names), launches LauncherActivity as Android does, follows
 * every activity the app starts as the front screen, applies the taps given in the property
 * "taps" (comma separated, each an id name or a visible text of the front screen, or "back"), then prints the
 * front activity and the texts on screen and saves a PNG of it to target/app-start.png.
 *
 * mvn -q test -Dtest=AppStart -Dtaps=English
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        try (WebReplacement web = WebReplacement.start()) {
            screens.push(Robolectric.buildActivity(LauncherActivity.class).setup().get());
            settle();
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (!tap.trim().isEmpty()) {
                    tap(tap.trim());
                    settle();
                }
            }
            Activity front = screens.peek();
            System.out.println("Front screen: " + front.getClass().getName());
            printTexts(front.getWindow().getDecorView());
            save(front.getWindow().getDecorView(), new File("target/app-start.png"));
        }
    }

    /** Runs the main looper and lets background work finish, following each started activity. */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Drawing runs the scrolls and animations that advance on each frame (the pager's).
            draw(screens.peek().getWindow().getDecorView());
            Thread.sleep(50);
            Intent started = shadowOf(screens.peek()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, started).setup().get());
            } else if (started != null) {
                // A chooser, the store or the browser: another app would take it from here.
                System.out.println("Started outside the app: " + started.toUri(0));
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void tap(String target) {
        if (target.equals("back")) {
            System.out.println("Back");
            screens.peek().onBackPressed();
            return;
        }
        View root = screens.peek().getWindow().getDecorView();
        int id = root.getResources().getIdentifier(target, "id", root.getContext().getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            view = findText(root, target, true);
        }
        if (view == null) {
            // Off screen, as a tab beyond the strip's edge, which a person would scroll to first.
            view = findText(root, target, false);
        }
        if (view == null) {
            throw new IllegalArgumentException("Nothing on " + screens.peek().getClass().getSimpleName() + " is named or shows: " + target);
        }
        // The click goes to the nearest view that takes clicks: a button, a tab or a list row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        System.out.println("Tap: " + target);
        view.performClick();
    }

    private static View findText(View view, String text, boolean onScreenOnly) {
        if (view instanceof TextView && view.isShown() && (!onScreenOnly || onScreen(view)) && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, onScreenOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean onScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        View root = view.getRootView();
        return view.isShown() && location[0] + view.getWidth() > 0 && location[0] < root.getWidth()
                && location[1] + view.getHeight() > 0 && location[1] < root.getHeight();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && onScreen(view) && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(View view, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getPath());
    }
}
