package com.tormedor.fuelcontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import android.view.View;

import com.budiyev.android.codescanner.CodeScannerView;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.tormedor.fuelcontrol.ui.ScanQRActivity;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;
import com.tormedor.fuelcontrol.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the tests do as a user would: grant the camera, show QR codes to it, wait for the server. */
public final class Screens {

    public static void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Holds a QR code with this text in front of the camera of the screen's scanner. */
    public static void showQr(Activity activity, String text) throws Exception {
        // Drawn black on white at 240 px square, large enough for the scanner to decode.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        CodeScannerView view = activity.findViewById(R.id.scanner_view);
        view.showFrame(new RGBLuminanceSource(240, 240, pixels));
        // Idling the main looper delivers the result that ScanQRActivity posts with runOnUiThread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Volley delivers answers, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline, since the server and Volley's network threads run in real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            // The short sleep lets the network threads progress between idles.
            Thread.sleep(10);
        }
    }

    /** Opens the screen that the activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Built from the same intent, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The settings that a settings QR and a dispatcher's sign-in leave, for the server at mainUrl. */
    public static void signedIn(String mainUrl, String station) {
        // The keys must match the app's own strings letter for letter, "dispacther" included.
        // station is stored under fuel_value.
        grantPermissions();
        PreferencesHelper preferences = PreferencesHelper.getInstance();
        preferences.setValue(Utils.SP_MAINURL, mainUrl);
        preferences.setValue("saved", true);
        preferences.setValue("employee_Id", "7");
        preferences.setValue("employeeName", "Ana Lopez");
        preferences.setValue("dispacther", true);
        preferences.setValue("fuel_value", station);
    }

    /** Taps the button that shows this text. */
    public static void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view with that text. It throws IndexOutOfBoundsException if no view shows
        // it.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the speed dial and taps one of its actions. */
    public static void speedDial(Activity activity, int action) {
        SpeedDialView speedDial = activity.findViewById(R.id.speedDial);
        // Opens the dial first, as a user would, before looking up the action.
        speedDial.getMainFab().performClick();
        FabWithLabelView item = speedDial.findViewById(action);
        item.getFab().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the ScanQRActivity that the activity started: shows it the code and hands back its result. */
    public static void scanFor(Activity activity, String text) throws Exception {
        // Takes the next started screen from the queue, so the scanner request must be the first
        // one waiting.
        Intent request = shadowOf(activity).getNextStartedActivity();
        ScanQRActivity scanner = Robolectric.buildActivity(ScanQRActivity.class, request).setup().get();
        showQr(scanner, text);
        // Hands the scanner's result code and "data" intent to the caller as its activity result
        // for that request.
        shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    public static String toast() {
        // Null until a toast is shown, and null again after ShadowToast.reset.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
