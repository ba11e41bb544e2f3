/*
 * Helpers the Robolectric tests use to act like a user: launch a screen from an intent, answer
 * permission prompts, and run the main looper and its clock until a condition holds. They also tap
 * a control only if a finger could reach it, and dump or save a screen. Everything runs on the
 * test thread and drives the shared main looper, so the waits here are also what delivers answers
 * posted to it. nextScreen and allowPermissions take intents off Robolectric's record of started
 * activities, and later reads no longer see them.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What a user does with the phone in the start tests: launch, allow, wait, tap, follow the next screen. */
public final class Phone {

    private Phone() {
    }

    /** Starts the screen of the intent through the real Application and shows it. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component whose class is an Activity, or asSubclass throws
        // ClassCastException. setup() takes the screen through create, start and resume and makes
        // it visible.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The manifest's launcher, with an optional link as its data. */
    static Intent launcher(String link) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity. Adding ACTION_VIEW and the link keeps
        // that component, so the same splash starts but now sees a deep link.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(link));
        }
        return intent;
    }

    /** Answers "allow" to the permission request the screen made. */
    static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no request there is nothing to answer, and the record of started activities is left
        // untouched.
        if (request == null) {
            return;
        }
        // the system's permission dialog was started as a screen; the user answers it here
        shadowOf(activity).getNextStartedActivity();
        // Granting on the application first makes later permission checks pass. The screen's
        // callback then gets one PERMISSION_GRANTED for each requested name, so two names give two
        // entries.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Runs the main thread (its clock too) while the network answers, until the condition holds. */
    static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock, while each round moves the looper clock 100 ms and sleeps 20
        // ms, so simulated time runs up to five times faster. A 10000 ms wait can move the clock
        // by about 50 s before it returns false.
        long end = System.nanoTime() + millis * 1000000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The sleep gives the server's and the network's threads real time to answer between
            // rounds.
            Thread.sleep(20);
        }
        return true;
    }

    /** The next screen the activity starts, once it has started one. */
    static Intent nextScreen(final Activity activity, long millis) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The lambda stores each read in next[0]. waitUntil's false result is not checked, so on a
        // timeout next[0] stays null and callers get null when no screen was started.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Whether a finger can reach the control: shown, enabled, with a size, wholly seen and inside the screen. */
    public static boolean reachable(View control) {
        Rect seen = new Rect();
        DisplayMetrics screen = control.getResources().getDisplayMetrics();
        // Both sides of the visible rect must equal the view's size, so a 100x40 button scrolled
        // half off shows 100x20 and fails; the rect must also fit inside the display's pixel
        // bounds.
        return control.isShown() && control.isEnabled() && control.getWidth() > 0 && control.getHeight() > 0
                && control.getGlobalVisibleRect(seen) && seen.width() == control.getWidth() && seen.height() == control.getHeight()
                && new Rect(0, 0, screen.widthPixels, screen.heightPixels).contains(seen);
    }

    /** A finger's tap: the screen is scrolled to the control if it must be, which must then be reachable. */
    public static void tap(View control) {
        assertNotNull("no such control", control);
        // With immediate set to true, scrolling ancestors jump the control into view without
        // animation before reach is judged.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        assertTrue("a finger can't reach " + control, reachable(control));
        control.performClick();
        // Idling runs whatever the click posted to the main looper before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out and draws the dialog as its next frame would: Robolectric does neither until it is drawn. */
    public static View draw(Dialog dialog) {
        // Pending work runs first so the decor has its size; the bitmap serves only as a target
        // for the draw pass.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = dialog.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return decor;
    }

    static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // getIdentifier gives 0 for an unknown name, so a missing id yields null instead of a
        // lookup of id 0.
        return id == 0 ? null : activity.findViewById(id);
    }

    /** The view tree as text: one line a view, with its id, what it shows and its place. */
    static String viewTree(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids without a resource entry make getResourceEntryName throw, so the raw number is
            // printed instead.
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view.isSelected()) {
            out.append(" selected");
        }
        // For example, a shown 300x40 label at (10,50), two levels deep, prints as four spaces,
        // then TextView #title "Hi" [10,50 300x40].
        out.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Writes the view tree of the screen as name.txt and the drawn screen as name.png into dir. */
    static void saveScreen(Activity activity, File dir, String name) throws IOException {
        dir.mkdirs();
        View decor = activity.getWindow().getDecorView();
        Files.write(new File(dir, name + ".txt").toPath(), viewTree(decor).getBytes(StandardCharsets.UTF_8));
        // Bitmap.createBitmap rejects a zero width or height, so a screen not yet laid out still
        // gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
