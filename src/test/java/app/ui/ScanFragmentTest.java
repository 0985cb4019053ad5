/*
 * Feeds decoded barcodes and scanner events into the Scan tab's BarcodeView and checks what
 * MainActivity does with them: the screen it opens, the history row, the keep-screen-on flag, the
 * flash button and the camera permission flow. scan gives each result a true format, because the
 * code is really encoded and decoded. deliver injects messages through the view's private handler
 * and drains the looper. start clears the queue so each test's intent checks begin empty.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.database.HistoryDatabase;
import app.model.ScanResult;
import com.dranotia.qrcodereader.activities.MainActivity;
import com.dranotia.qrcodereader.activities.ResultActivity;
import com.dranotia.qrcodescanner.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling first lets work posted at start-up, the permission request included, reach the
        // queue before it is drained.
        ShadowLooper.idleMainLooper();
        // Drops the camera permission request made at start.
        while (shadowOf(application).getNextStartedActivity() != null) {
        }
        return controller;
    }

    /** A code as the camera would see it: drawn by zxing core, then read back by its decoder. */
    static BarcodeResult scan(String text, BarcodeFormat format) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 400, 200);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Each set module becomes an opaque black ARGB pixel and each clear one opaque
                // white, giving the decoder a plain two-tone image.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        // decode throws NotFoundException if no code is found, failing the test before anything
        // reaches the app.
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels))));
        return new BarcodeResult(result, null);
    }

    /** Hands a message to the scanner view the way its decoder thread does. */
    private static void deliver(MainActivity activity, int what, Object value) throws Exception {
        BarcodeView barcodeView = ((DecoratedBarcodeView) activity.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // resultHandler is a private field of the library's BarcodeView, so it is reached by
        // reflection; if the library renames it, this lookup throws NoSuchFieldException.
        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        ((Handler) field.get(barcodeView)).obtainMessage(what, value).sendToTarget();
        // sendToTarget only queues the message; idling runs it, and anything it posts, before the
        // test checks.
        ShadowLooper.idleMainLooper();
    }

    private static void decoded(MainActivity activity, BarcodeResult result) throws Exception {
        deliver(activity, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result);
    }

    @Test
    public void firstScanOpensItsScreenSavesItAndReloadsHistory() throws Exception {
        MainActivity activity = start().get();

        // Two results arrive with no pause between them. Only the first opens a screen and is
        // saved, and the history list on the same activity already shows it.
        decoded(activity, scan("https://example.com", BarcodeFormat.QR_CODE));
        decoded(activity, scan("second", BarcodeFormat.QR_CODE));

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("URL", shown.getStringExtra("title"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<ScanResult> history = new HistoryDatabase(activity).loadItems();
        assertEquals(1, history.size());
        assertEquals("https://example.com", history.get(0).getRawValue());
        RecyclerView list = activity.findViewById(R.id.history_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void formatPicksCategory() throws Exception {
        ActivityController<MainActivity> controller = start();
        // Each code is content, zxing format, expected screen title and saved category. A format
        // with no category of its own, such as Aztec, is saved as QR code and titled by its
        // content.
        Object[][] codes = {
                {"plain words", BarcodeFormat.QR_CODE, "Text", ScanResult.Category.CATEGORY_QR_CODE},
                {"5901234123457", BarcodeFormat.EAN_13, "EAN-13", ScanResult.Category.CATEGORY_EAN_13},
                {"96385074", BarcodeFormat.EAN_8, "EAN-8", ScanResult.Category.CATEGORY_EAN_8},
                {"012345678905", BarcodeFormat.UPC_A, "UPC-A", ScanResult.Category.CATEGORY_UPC_A},
                {"CODE39", BarcodeFormat.CODE_39, "Code 39", ScanResult.Category.CATEGORY_CODE_39},
                {"Code-128", BarcodeFormat.CODE_128, "Code 128", ScanResult.Category.CATEGORY_CODE_128},
                {"aztec words", BarcodeFormat.AZTEC, "Text", ScanResult.Category.CATEGORY_QR_CODE},
        };
        for (Object[] code : codes) {
            BarcodeResult result = scan((String) code[0], (BarcodeFormat) code[1]);
            // Confirms the reader saw the intended format, so a wrong category points at the app
            // and not at the encoding.
            assertEquals(code[1], result.getBarcodeFormat());
            decoded(controller.get(), result);

            assertEquals(code[2], shadowOf(controller.get()).getNextStartedActivity().getStringExtra("title"));
            ScanResult saved = new HistoryDatabase(controller.get()).loadItems().get(0);
            assertEquals(code[0], saved.getRawValue());
            assertEquals(code[3], saved.getCategory());
            // Each resume lets one more result through.
            controller.pause().resume();
        }
    }

    @Test
    public void resultPointsKeepTheScreenOnUntilTenSecondsAfterTheyStop() throws Exception {
        MainActivity activity = start().get();
        // One point counts as a frame with points, and an empty list as a frame without.
        List<ResultPoint> points = Collections.singletonList(new ResultPoint(1, 2));
        int pointsMessage = com.google.zxing.client.android.R.id.zxing_possible_result_points;

        deliver(activity, pointsMessage, points);
        assertTrue(keptOn(activity));

        // The scanner measures with the wall clock, which the test cannot move.
        Thread.sleep(5000);
        // At about 5 s a frame with points arrives, then one without; the ten seconds now count
        // from 5 s.
        deliver(activity, pointsMessage, points);
        deliver(activity, pointsMessage, Collections.emptyList());
        assertTrue(keptOn(activity));

        Thread.sleep(5100);
        // At about 10.1 s only 5.1 s have passed since the last points.
        deliver(activity, pointsMessage, Collections.emptyList());
        assertTrue("counted from the last frame with points", keptOn(activity));

        Thread.sleep(5000);
        // At about 15.1 s, 10.1 s have passed since the last points, so the flag is cleared.
        deliver(activity, pointsMessage, Collections.emptyList());
        assertFalse(keptOn(activity));
    }

    private static boolean keptOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void flashButtonTogglesTheTorchAndLeavingTheScanTabTurnsItOff() throws Exception {
        // With the camera granted and a flash declared, the button is shown; without the flash
        // feature the next test sees it hidden.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = start().get();
        View flash = activity.findViewById(R.id.flash_btn);
        assertEquals(View.VISIBLE, flash.getVisibility());

        flash.performClick();
        assertEquals(R.drawable.ico_light_on, shadowOf(flash.getBackground()).getCreatedFromResId());
        flash.performClick();
        assertEquals("ignored within 2 s", R.drawable.ico_light_on, shadowOf(flash.getBackground()).getCreatedFromResId());

        // 2.5 s of wall clock is past the guard, so this press turns the torch off.
        Thread.sleep(2500);
        flash.performClick();
        assertEquals(R.drawable.ico_light_off, shadowOf(flash.getBackground()).getCreatedFromResId());

        Thread.sleep(2500);
        // This turns the torch on again, and switching to History then sets the off icon.
        flash.performClick();
        activity.findViewById(R.id.tab_history).performClick();
        assertEquals(R.drawable.ico_light_off, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void flashButtonIsHiddenWithoutAFlash() {
        // No flash feature is declared in this test, so the button is gone.
        MainActivity activity = start().get();
        assertEquals(View.GONE, activity.findViewById(R.id.flash_btn).getVisibility());
    }

    @Test
    public void deniedCameraShowsInfoLeadsToSettingsAndAsksAgain() {
        // Built without start because the permission request intent is needed here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());

        // Builds the system's permission result by hand: the two extras list CAMERA with
        // PERMISSION_DENIED.
        Intent denial = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, denial);
        ShadowLooper.idleMainLooper();
        View info = activity.findViewById(R.id.permission_info);
        View button = activity.findViewById(R.id.permission_button);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The denial dialog's positive button leads to this app's details page in system settings,
        // addressed by a package: URI.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // The info screen's button asks for the camera again with a new permission request.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
