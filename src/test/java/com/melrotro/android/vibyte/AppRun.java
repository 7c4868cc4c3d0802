package com.melrotro.android.vibyte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melrotro.android.vibyte.stubserver.VendorServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the program as a person would, from its start: the server replacement runs on this machine and the
 * JVM's http.proxyHost/http.proxyPort point the app's HTTP at it; the launcher is opened from the manifest and
 * every screen the app starts is opened in turn. Optionally writes a PNG of each screen.
 */
public class AppRun {
    public final VendorServer server;
    public final File serverData;
    public Activity current;
    private File screens;
    private int shot;

    public AppRun() throws Exception {
        Singletons.forget();
        serverData = Files.createTempDirectory("vibyte-server").toFile();
        server = VendorServer.start(serverData, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Writes a PNG of each screen opened from now on into dir. */
    public AppRun drawScreens(File dir) {
        screens = dir;
        dir.mkdirs();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
        Singletons.forget();
    }

    /** Opens the launcher activity, as the phone's home screen does, and follows where it leads. */
    public Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        return follow();
    }

    /** Opens each screen the app has asked for since the last call; returns the last one opened. */
    public Activity follow() throws Exception {
        idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("system screen asked for: " + next);  // the phone's own screens aren't drawn here
            } else {
                open(next);
            }
        }
        return current;
    }

    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        if (screens != null) {
            draw(String.format("%02d-%s", ++shot, cls.getSimpleName()));
        }
        return current;
    }

    /** Writes a PNG of the current screen. */
    public File draw(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        return png;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work, such as HTTP, posts back to it). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public void type(int id, String text) {
        ((EditText) current.findViewById(id)).setText(text);
    }

    public void click(int id) {
        View view = current.findViewById(id);
        if (view == null) {
            fail("no view " + current.getResources().getResourceName(id) + " on " + current.getClass().getSimpleName());
        }
        view.performClick();
        idle();
    }
}
