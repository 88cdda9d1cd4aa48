/*
 * Follows the QR scan path under Robolectric. The test logs in and opens MainActivity. It picks
 * the scan item from the download menu, then starts CaptureActivity with the intent MainActivity
 * asked to start. It feeds the shadow camera NV21 frames. A blank frame must leave the activity
 * running, and a frame holding the code must finish it with RESULT_OK and the text in "result".
 * Handing that result back to MainActivity must download the business from BackOfficeServer,
 * checked by its apply number in the database.
 */
package com.fr.gather_1.gather;

import static com.fr.gather_1.gather.GatherFixture.start;
import static com.fr.gather_1.gather.GatherFixture.surfaceCreated;
import static com.fr.gather_1.shell.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.widget.ListView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.main.activity.CaptureActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.shell.Screens;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.backoffice.BackOfficeServer;

/** Job 14: a business's QR code, held in front of the camera from the download menu, downloads it. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void scannedQrCodeDownloadsTheBusiness() throws Exception {
        // Clears the server's state before this test uses it.
        BackOfficeServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        // on Wi-Fi, and a silent phone: no beep
        Screens.onWifi();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Screens.logIn("admin");
        MainActivity main = (MainActivity) Screens.start(new Intent(app, MainActivity.class));
        // The menu is used only after MainActivity has no sign work pending.
        waitUntil(() -> !main.hasPendingSign());

        // download menu, second item: scan
        main.getFragment(MainActivity.normalTabIndex).getView().findViewById(R.id.actionDownload).performClick();
        // The download button opens a popup whose list holds the menu. Position 1 is the scan
        // item.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemList);
        menu.performItemClick(null, 1, 1);
        // The scan screen is started for a result, so its intent is read from that queue once idle
        // has run the click's work.
        GatherFixture.idle();
        Intent toScan = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity capture = start(CaptureActivity.class, toScan);
        // Reports the preview surface as created, after which the camera read below is expected to
        // be open.
        surfaceCreated(capture.findViewById(R.id.preview_view));
        // The static method a of class c returns the object holding the camera. The frames built
        // below must match the camera's preview size.
        Object manager = ReflectionHelpers.callStaticMethod(com.mining.app.zxing.a.c.class, "a");
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // a frame without a code is passed over, the next one holds the business's code
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        // previewHandler being set shows the blank frame was handled, so the check that follows
        // proves it was passed over rather than never seen.
        waitUntil(() -> ReflectionHelpers.getField(manager, "previewHandler") != null);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("ORG001,B0001", size.width, size.height));
        waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The code's text comes back unchanged under "result".
        assertEquals("ORG001,B0001", shadowOf(capture).getResultIntent().getStringExtra("result"));

        // Delivers the scan result to MainActivity as the result it awaited, which should start
        // the download for B0001.
        shadowOf(main).receiveResult(toScan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        // Polls because the download finishes later. The apply number shows that the server's data
        // was stored.
        waitUntil(() -> new GatherDao().queryByBusinessId("B0001") != null);
        assertEquals("AP20260001", new GatherDao().queryByBusinessId("B0001").getApplyNum());
    }

    /** An NV21 preview frame: grey, with the QR code of the text (if any) in the middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds width × height luma bytes, then half as many chroma bytes, hence × 3 / 2. For
        // example, 640 × 480 gives 460,800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // A flat grey in both planes means a frame without text holds no code.
        java.util.Arrays.fill(data, (byte) 200);
        if (text != null) {
            // The 240 × 240 matrix is centred in the luma plane only. For a frame 640 wide, left =
            // (640 − 240) / 2 = 200.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            int left = (width - code.getWidth()) / 2;
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Dark modules become 10 and light ones 240. The chroma bytes stay at 200.
                    data[(top + y) * width + left + x] = (byte) (code.get(x, y) ? 10 : 240);
                }
            }
        }
        return data;
    }
}
