/*
 * Helpers for the Robolectric tests, which run against a real HTTP server that answers on Volley's
 * background threads. waitFor alternates running the main looper, sleeping in real time and
 * advancing the looper's clock until a condition holds or 20 seconds pass. follow uses it to catch
 * the next activity an activity starts and builds that activity for real. serverCalls counts
 * entries in the server's log file, and describe walks a screen's views, and any open dialog's
 * views, through collect.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: waiting for the stand-in server's answers on the main looper, following the
 * activities the app starts, and reading what a screen shows.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** A real device always has an Android id; Robolectric's starts without one. */
    public static void giveDeviceAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Work that is already queued runs before the check, so a condition met without any
            // network wait passes on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives Volley's threads time to deliver, and the idleFor below
                // moves the looper clock so delayed posts also fire; each pass advances it by 25
                // ms.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity that {@code from} starts, and starts it as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        // The permission dialog's own activity is the system's, not one the app starts.
        waitFor(expected.getSimpleName() + " to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        // getNextStartedActivity removes the intent it returns, so permission-request intents
        // popped while waiting are gone, and a second follow on the same activity waits for a new
        // start.
        if (next[0].getComponent() == null || !next[0].getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getName() + " but started " + next[0]);
        }
        // setup takes the new activity through create, start and resume, so its own launch logic
        // runs before it is returned.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** How many requests for {@code path} the stand-in server has logged so far. */
    public static long serverCalls(String path) throws java.io.IOException {
        // The whole log is read again on each call and matched by substring, so a path that is a
        // prefix of another path counts the lines for both.
        return Files.readAllLines(Paths.get("stubs/run/server.log")).stream()
                .filter(line -> line.contains(path)).count();
    }

    /** The dialog on screen now (a progress indicator aside), or null. */
    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as no dialog, so a test can wait for the next
        // one.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Title and visible texts of a screen, one per line. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        // The action bar title is used when there is one, otherwise the activity title.
        ActionBar bar = activity.getActionBar();
        sb.append("[").append(activity.getClass().getSimpleName()).append("] ")
                .append(bar != null ? bar.getTitle() : activity.getTitle()).append('\n');
        collect(activity.getWindow().getDecorView(), sb);
        Dialog dialog = latestDialog();
        if (dialog != null) {
            sb.append("  dialog:\n");
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view is skipped together with all its children, so text inside a hidden
        // layout is never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText is listed by its hint in parentheses, for example "(ID)"; a null
            // hint is printed as "(null)"; other empty text views are left out.
            CharSequence shown = text.getText().length() > 0 ? text.getText()
                    : (text instanceof EditText ? "(" + text.getHint() + ")" : "");
            if (shown.length() > 0) {
                sb.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
