/*
 * A JUnit class that doubles as a command-line entry point. main hands the run length to launch
 * through a system property, runs it with JUnitCore and exits 0 on success or 1 after printing
 * each failure trace. launch polls every 100 ms of wall time. On each pass it advances the main
 * looper, builds every queued service and follows the newest queued activity. Only one screen is
 * live at a time, and each newly shown dialog is printed once.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevel.quiz.server.QuizServer;
import com.quiz.commons.Utils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the quiz server replacement on 127.0.0.1, then PrelaunchActivity
 * in a fresh app; every activity and service the app starts is started in turn while the clock runs.
 * Prints each screen and the texts it shows. Usage: AppLauncher [seconds]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore creates the test itself, so a system property is how the seconds argument
        // reaches launch; it defaults to 20.
        System.setProperty("launch.seconds", args.length > 0 ? args[0] : "20");
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        QuizServer server = QuizServer.start(0);
        // Redirected before any screen opens, so every request the app makes goes to this server.
        Utils.SERVER_URL = server.url();
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        ActivityController<? extends Activity> screen = open(new Intent().setClassName(
                RuntimeEnvironment.getApplication(), PrelaunchActivity.class.getName()));
        // Wall-clock deadline; a non-numeric argument makes parseLong throw and the test fail.
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("launch.seconds", "20"));
        Dialog shown = null;
        while (System.currentTimeMillis() < end) {
            // Sleeping in real time as well as idling the looper gives work on other threads time
            // to finish between passes.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every queued service start in the pass. Each is built from its class name,
            // created and sent one startCommand with flags 0 and start id 1.
            for (Intent service; (service = system.getNextStartedService()) != null; ) {
                System.out.println("service: " + service.getComponent().getShortClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            Intent next = system.getNextStartedActivity();
            if (next != null) {
                // The old screen is paused and stopped, but destroyed only if it called finish, so
                // an unfinished one stays stopped like a back-stack entry.
                screen.pause().stop();
                if (screen.get().isFinishing()) {
                    screen.destroy();
                }
                screen = open(next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shown remembers the last printed dialog so the same open dialog is not printed again
            // every 100 ms.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
        server.stop();
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("screen: " + controller.get().getClass().getSimpleName());
        print(controller.get().getWindow().getDecorView());
        return controller;
    }

    private static void print(View view) {
        // Hidden views are skipped with all their children, and empty texts are skipped. The rest
        // are printed depth-first in child order.
        if (!view.isShown()) {
            return;
        }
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
