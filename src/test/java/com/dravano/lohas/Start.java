/*
 * Runs the single test in this class through JUnitCore, so Robolectric prepares the app exactly as
 * it does for tests. It prints each failure's trace and exits with 0 on success and 1 otherwise.
 * The test takes the launcher activity from the manifest text, starts it, and keeps following the
 * activity each screen opens on its own after its timers run. When nothing more opens, it prints
 * the visible texts of the last screen in view-tree order.
 */
package com.dravano.lohas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravano.lohas.base.MainApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app the way its host does: the stand-in backend, then the manifest's launcher
 * activity under Robolectric; prints the screen that settles and the texts it shows, and ends.
 * Run with `mvn -B -q test-compile exec:exec@start` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Screens.backend();
        if ("stored".equals(System.getProperty("lohas.consent"))) {
            ((MainApplication) Screens.context()).setPreference("LOHAS.NEED_ALERT", "0");
        }
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
        // Captures the android:name of the first activity tag whose body mentions the LAUNCHER
        // category before its own closing tag. The negative lookahead stops a match from running
        // on into a later activity, and DOTALL lets it span lines.
        Matcher launcher = Pattern.compile("<activity\\s[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*android.intent.category.LAUNCHER", Pattern.DOTALL).matcher(manifest);
        if (!launcher.find()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        // The captured name is appended to the package, which fits a manifest name starting with a
        // dot: ".X" becomes "com.dravano.lohas.X".
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Screens.context(), "com.dravano.lohas" + launcher.group(1));
        Activity screen = Screens.start(intent);
        // Follow the screens the app opens by itself (after its timers ran) until one stays.
        for (Intent next = opened(screen); next != null; next = opened(screen)) {
            screen = Screens.start(next);
        }
        System.out.println("On screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static Intent opened(Activity screen) {
        // idleFor moves the looper's clock 2 s ahead and runs whatever falls due, so delayed posts
        // such as a splash timer fire without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.settle();
        // Started intents are drained most recent first. Intents without a component are only
        // reported, the first one with a component is followed, and null means the screen stayed.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                return next;
            }
            // A system screen (e.g. the permission request), shown over the app's own.
            System.out.println("Asks the system: " + next.getAction());
        }
        return null;
    }

    private static void print(View view) {
        // Only what is on the screen: not hidden, not scrolled or paged out of sight.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped, and the tree is walked depth first, so parents print before
        // their children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
