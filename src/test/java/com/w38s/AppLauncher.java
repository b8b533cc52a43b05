/*
 * Runs one activity under Robolectric. First it stores a server URL and an optional login in
 * AppSession. It can run StartupActivity first to load the user's data, then starts the chosen
 * activity with extras parsed from a property. It pumps the main looper for a fixed time, prints
 * the view tree, renders a PNG and prints any dialog still showing. main wraps the single test in
 * JUnitCore and turns its result into the exit code.
 */
package com.w38s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.squareup.picasso.PicassoProvider;
import com.w38s.data.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric (its host here) and prints its screen as text (+ writes a PNG).
 * Not part of the normal test run (surefire excludes *Launcher.java). Start it with
 *   mvn -q test -Dtest=AppLauncher [-Dactivity=com.w38s.LoginActivity] [-Dextras="id=1;title=Pulsa"]
 *       [-Dserver=http://127.0.0.1:8080/] [-Dusername=budi -Dtoken=...] [-Dwait=3000]
 * -Dactivity defaults to the manifest's launcher; extras that read as whole numbers or booleans are
 * put as int or boolean. -Dserver points the app at the shop server (stand-in: stubs/server);
 * -Dusername/-Dtoken start with that user logged in. The screen is printed after -Dwait ms of
 * network answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exit code 0 only when every test passed; failures have already been printed to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "com.w38s.StartupActivity");
        // Class.forName throws ClassNotFoundException for an unknown name, and asSubclass throws
        // ClassCastException for a class that is not an Activity; either fails the test.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        AppSession session = AppSession.getInstance(RuntimeEnvironment.getApplication());
        session.getPreferences().edit().putString("server_url", System.getProperty("server", "http://127.0.0.1:8080/")).apply();
        // The token property alone decides login; username defaults to "" and is also stored as
        // the user id.
        if (System.getProperty("token") != null) {
            session.setUsername(System.getProperty("username", ""));
            session.setToken(System.getProperty("token"));
            session.setUserId(System.getProperty("username", ""));
        }
        // Robolectric installs no manifest providers; a running animation must not hold the looper
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // An unset property splits into one empty entry, which has no "=" and is skipped;
        // "id=1;title=Pulsa" gives int extra id 1 and string extra title "Pulsa".
        for (String extra : System.getProperty("extras", "").split(";")) {
            // The limit of 2 keeps later "=" signs in the value: "q=a=b" gives key q and value
            // "a=b".
            String[] pair = extra.split("=", 2);
            if (pair.length < 2) continue;
            // At most nine digits always fit in an int, so parseInt cannot overflow; "1234567890"
            // stays a string.
            if (pair[1].matches("-?\\d{1,9}")) intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            else if (pair[1].matches("true|false")) intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
            else intent.putExtra(pair[0], pair[1]);
        }
        // StartupActivity is skipped here when it is the target, since it is built below anyway.
        if (System.getProperty("token") != null && cls != StartupActivity.class) {
            // the user's data (products, payments) is loaded by the start screen, as in the app
            Robolectric.buildActivity(StartupActivity.class).setup();
            awaitAnswers();
        }
        // setup runs create, start and resume; visible attaches the window so that measuring and
        // drawing work.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        awaitAnswers();
        // Reports an activity the screen started while loading, such as a redirect.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("=== started: " + next);
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + " started: " + activity.getTitle());
        dump(root, "");

        // The fixed 1080 by 1920 size lays out the tree the same way every run, whatever
        // Robolectric's default screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog:");
            dump(dialog.getWindow().getDecorView(), "");
        }
    }

    // lets the server's answers arrive (OkHttp calls back on the main looper)
    private static void awaitAnswers() throws InterruptedException {
        // The wait time comes from the wait property in milliseconds and defaults to 3000.
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        while (System.currentTimeMillis() < end) {
            // idleFor moves Robolectric's clock and runs due main-thread work, while the real
            // sleep gives network threads time to deliver their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void dump(View v, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws a RuntimeException for ids that have no name in the
                // resources.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
