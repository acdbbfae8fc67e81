/*
 * Sets the login flag from a system property, builds the launch activity and, if it hands over to
 * another screen and finishes, builds that screen instead. It then pauses two seconds, draws the
 * window into a bitmap and saves it as PNG.
 */
package com.evvezo.telex_landmark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvezo.telex_landmark.util.Store_pref;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host, as the launcher does, with the backend stand-in
 * running, and writes a picture of the first screen to -Dscreen (target/screen.png). A new user
 * sees registration; with -Dregistered=true the user counts as logged in and sees the home grid.
 * Not part of the tests: run it with mvn test -Dtest=StartApp (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the property reads true in any case; if it is unset
        // or holds anything else the result is false, so the default is a new user.
        new Store_pref(app).setIsUserLoggedin(Boolean.getBoolean("registered"));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume so its views exist before
        // they are drawn.
        Activity screen = Robolectric.buildActivity(activity(intent), intent).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only one hand-over is followed: a second screen that forwards again would not be built.
        if (screen.isFinishing() && next != null) {
            screen = Robolectric.buildActivity(activity(next), next).setup().get();
        }
        long until = System.currentTimeMillis() + 2000;
        // The condition turns true only after the two seconds are past, so this wait is a fixed
        // pause before drawing.
        Backend.waitFor("the first screen to settle", () -> System.currentTimeMillis() > until);

        View window = screen.getWindow().getDecorView();
        // The decor view must already have a width and height above zero, or createBitmap throws.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        String file = System.getProperty("screen", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getClass().getSimpleName() + "; picture of the screen: " + file);
    }

    private static Class<? extends Activity> activity(Intent intent) throws ClassNotFoundException {
        // An intent without a component throws NullPointerException here, and a class that is not
        // an Activity throws ClassCastException.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
