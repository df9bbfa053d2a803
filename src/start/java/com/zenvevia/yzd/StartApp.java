package com.zenvevia.yzd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README): brings up the stand-in backend, launches the
 * manifest's launcher screen, lets the first-run guide run on to the home page, prints the texts
 * the home page shows and saves a screenshot to target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.backend();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity boot = Host.launch(launcherClass(launcher), launcher);
        // the guide pages advance by themselves, then open the home page
        while (shadowOf(boot).peekNextStartedActivity() == null) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        Activity main = Host.next(boot);
        View laws = main.findViewById(R.id.laws_group);
        ImageView banner = (ImageView) ((ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        Host.waitUntil(() -> laws.getVisibility() == View.VISIBLE && banner.getDrawable() != null);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // images fade in
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:\n" + Host.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start-home.png");
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> launcherClass(Intent launcher) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
    }
}
