package com.zenvevia.yzd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvevia.yzd.ui.MainActivity;
import com.zenvevia.yzd.ui.user.LoginActivity;
import com.zenvevia.yzd.utils.SessionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import backend.OfficeServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of a run under Robolectric: the stand-in backend, starting screens as the system
 * does, waiting for the server's replies, and what a user types, taps and sees.
 */
public final class Host {
    private static int port;
    private static OfficeServer server;
    private static final Map<View, Long> TAP_TIMES = new WeakHashMap<>();

    /** A fresh stand-in backend in its seed state, reached through the JVM's HTTP proxy. */
    public static OfficeServer backend() {
        if (server != null) {
            server.stop();
        }
        server = OfficeServer.start(port);
        port = server.getPort();
        server.useAsJvmProxy();
        SessionHelper.clearCache();
        return server;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent that the screen started last. */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    /** The screen that the given one started last, created as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = started(from);
        try {
            return (T) launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets time pass on the main looper (and so on the app's other loopers) until the condition
     * holds; the server's replies arrive on worker threads.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; screen shows: " + lastDialog() + " / " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the view; a second tap on the same view waits out the app's 500 ms repeat guard. */
    public static void tap(View view) {
        Long last = TAP_TIMES.get(view);
        long wait = last == null ? 0 : last + 550 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        TAP_TIMES.put(view, System.currentTimeMillis());
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** The text of a toast, once one shows. */
    public static String toast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The title of the latest dialog shown, or null. */
    public static String lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    public static String dialog() {
        waitUntil(() -> lastDialog() != null);
        return lastDialog();
    }

    /** Every text that the view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /**
     * Taps the scan button with a QR of the text (null: an image without one) before the camera.
     * Text beyond ISO-8859-1 is written as UTF-8 with its ECI marker; other text as raw bytes.
     */
    public static void scan(Activity activity, int id, String text) throws Exception {
        int[] pixels = new int[200 * 200];
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (text != null && !StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        BitMatrix matrix = new QRCodeWriter().encode(text == null ? "x" : text, BarcodeFormat.QR_CODE, 200, 200, hints);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = text != null && matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        File file = new File(activity.getCacheDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("scan.image", file.getPath());
        tap(activity, id);
        Intent intent = started(activity);
        Activity capture = launch(CaptureActivity.class, intent);
        shadowOf(activity).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** Logs in through the login screen, as a user would; returns the screen it hands back to. */
    public static <T extends Activity> T login(Intent loginIntent, String account, String password) {
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        type(login, R.id.phone_number, account);
        type(login.findViewById(R.id.password_input), R.id.password, password);
        tap(login, R.id.submit);
        waitUntil(login::isFinishing);
        return next(login);
    }

    /** Logs the seeded commoner (user 1) in through the login screen; returns the home page. */
    public static MainActivity loginAsCommoner() {
        return login(LoginActivity.newIntent(RuntimeEnvironment.getApplication(), MainActivity.class), "13800000001", "123456");
    }

    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }
}
