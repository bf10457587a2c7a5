/*
 * Reuses HomeActivityTest's fill and send helpers, so the typed flow is the same as in the tests,
 * and the push server is stopped in finally even if any step throws.
 */
package com.melnebex.fcmpushsender;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.PushServer;

/**
 * The app's start (see README): runs it from the launcher activity that the manifest names, with the push
 * service's stand-in up and accepting the key "start-key", waits out the splash and saves target/home.png.
 * Given -Dpush.title, -Dpush.body, -Dpush.key and -Dpush.topic, it types them and taps Send, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PushServer push = new PushServer("start-key");
        push.start();
        try {
            // The launch intent comes from the manifest, so the splash class is not written into
            // the test.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            // Three seconds of looper time covers the splash delay that SplashActivityTest pins
            // between 2 and 3 s.
            idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Home is built from the intent the splash started, so it receives the same extras.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            save(home, "target/home.png");

            // Only the topic property turns sending on; the other properties default to empty
            // strings.
            if (System.getProperty("push.topic") != null) {
                HomeActivityTest.fill(home, System.getProperty("push.title", ""), System.getProperty("push.body", ""),
                        System.getProperty("push.key", ""), System.getProperty("push.topic"));
                System.out.println("App says: " + HomeActivityTest.send(home));
                for (PushServer.Message message : push.received()) {
                    System.out.println("Push service received for topic " + message.topic + ": title " + message.title
                            + ", text " + message.text + ", data " + message.data + ", key " + message.key);
                }
                save(home, "target/sent.png");
            }
        } finally {
            push.stop();
        }
    }

    private static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view already has its size from the layout pass in setup(), and NATIVE graphics
        // mode makes draw() produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
