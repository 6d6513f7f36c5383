/*
 * Gives each test a fresh served folder and fresh app singletons. before resets chosen static
 * fields by reflection, then starts a WebReplacement on the temporary folder; write and copy fill
 * that folder while the server runs, and after closes the server before the folder is deleted. The
 * static helpers run the looper and find or click views within a test's screen.
 */
package com.valdator.bangladeshnews;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdator.bangladeshnews.database.DatabaseManager;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.service.CacheFavouriteNewsItemsService;
import com.valdator.bangladeshnews.service.NewsPollingService;
import com.valdator.bangladeshnews.util.NotificationHelper;
import com.valdator.bangladeshnews.web.WebReplacement;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule for the app as a whole: runs the web replacement on a fresh folder, so a test serves
 * the files it writes, and clears the app's singletons, which Robolectric keeps from one test to
 * the next.
 */
public class Sites extends TemporaryFolder {
    private WebReplacement web;

    @Override
    protected void before() throws Throwable {
        // Creates the temporary folder first, since getRoot needs it.
        super.before();
        for (Class<?> type : new Class<?>[]{NewsRepository.class, NewsFeedManager.class, DatabaseManager.class,
                NotificationHelper.class, EventBus.class, NewsPollingService.class, CacheFavouriteNewsItemsService.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Clears only static object fields that hold their own class's type, as a
                // singleton's instance field does, or that are named wakeLock; primitive fields
                // are skipped, as they cannot be set to null.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && (field.getType() == type || field.getName().equals("wakeLock"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The server's root is the temporary folder, so files written by the test are served under
        // it.
        web = WebReplacement.start(getRoot());
    }

    @Override
    protected void after() {
        try {
            // The server is closed before super.after deletes the folder it serves.
            web.close();
        } catch (IOException e) {
            // after cannot throw checked exceptions, so a failed close is wrapped and fails the
            // test.
            throw new IllegalStateException(e);
        }
        super.after();
    }

    /** Serves content at http(s)://hostAndPath, e.g. "www.ittefaq.com.bd/rss.xml". */
    public Sites write(String hostAndPath, String content) throws IOException {
        // A path ending in "/" is stored as an index file: "a.bd/" becomes a.bd/index under the
        // root, while "a.bd/rss.xml" is stored as named.
        File file = new File(getRoot(), hostAndPath.endsWith("/") ? hostAndPath + "index" : hostAndPath);
        // Creates the host and path folders; mkdirs returns false when they already exist, which
        // is harmless here.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Returns this so writes can be chained.
        return this;
    }

    /** Serves one of stubs/sites' files, e.g. "storage.googleapis.com/hawker-mobile/conf_v1.json". */
    public Sites copy(String hostAndPath) throws IOException {
        // Reads the file relative to the working directory and writes its text back as UTF-8.
        return write(hostAndPath, new String(Files.readAllBytes(new File("stubs/sites", hostAndPath).toPath()), StandardCharsets.UTF_8));
    }

    /** Runs the main looper and lets the app's background work finish. */
    public static void settle() throws InterruptedException {
        // 25 rounds give 5 s of looper time and 0.5 s of real time; unlike AppStart's settle, this
        // follows no started activity or service.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** The view of the activity's fragment of the given type, e.g. a page of the main screen. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The first fragment of the type wins; its view is null if it has not created one
                // yet.
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first view below root that shows the text. */
    public static View findText(View root, String text) {
        // contentEquals compares the whole text, case-sensitively, and works for styled text as
        // well as plain strings.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Searches depth-first, so the first match in child order is returned.
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks (a list row, a button). */
    public static void click(View view) {
        // Climbs until a clickable view or the root; if none is clickable, the root gets the
        // click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
