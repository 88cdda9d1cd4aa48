/*
 * Drives a customer's photo and video records end to end under Robolectric with native graphics,
 * so bitmaps are really encoded and decoded. Each test starts from setUp's seeded data and saved
 * customer, then passes control from screen to screen by hand: it takes the intent an activity
 * started for a result, starts the target with it, and feeds that activity's result back with
 * receiveResult. JpegCameraShadow supplies the camera's picture bytes through its static field,
 * and ShadowMediaMetadataRetriever supplies the video's size, length and frame by file path.
 * Outcomes are read from the stored CustomerRecord, the file on disk and the record rows' views.
 */
package com.fr.gather_1.gather;

import static com.fr.gather_1.gather.GatherFixture.*;
import static com.fr.gather_1.shell.Screens.confirm;
import static com.fr.gather_1.shell.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.activity.PhotoCameraActivity;
import com.fr.gather_1.main.activity.PhotoPreviewActivity;
import com.fr.gather_1.main.activity.VideoCameraActivity;
import com.fr.gather_1.main.activity.VideoPlayerActivity;
import com.fr.gather_1.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A customer's record photos and videos, from the gather screen through the camera, preview, recorder and player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCameraShadow.class)
public class GatherMediaTest {

    /**
     * Set in setUp and used by every test; photoRow and videoRow are views on the first customer
     * page.
     */
    private Application app;
    private GatherActivity gather;
    private View photoRow;
    private View videoRow;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // seed must come before open, and the customer must be saved before its record rows are
        // read.
        seed();
        gather = open(new Intent(app, GatherActivity.class));
        saveCustomer(page(gather, 0), "Wang", ID_NO);
        // the customer's record rows: items and dividers alternate
        ViewGroup form = page(gather, 0).getView().findViewById(R.id.formRecord);
        // Child 0 is the first record row and child 2 the second, with a divider at 1; the tests
        // use them as the P0 photo row and the V0 video row.
        photoRow = form.getChildAt(0);
        videoRow = form.getChildAt(2);
    }

    @Test
    public void photoIsTakenViewedReplacedFromTheGalleryAndDeleted() throws Exception {
        JpegCameraShadow.picture = jpeg(640, 480);
        photoRow.performClick();
        idle();
        // The item at index 1 is the one that sends the gather screen to PhotoCameraActivity, as
        // the next lines expect; items are picked by their text from the same resource array the
        // menu shows.
        choose(app.getResources().getStringArray(R.array.gather_cust_photo_item)[1]);
        ShadowActivity.IntentForResult toCamera = shadowOf(gather).getNextStartedActivityForResult();
        PhotoCameraActivity camera = start(PhotoCameraActivity.class, toCamera.intent);
        // The surface callback has to fire before the shutter is pressed.
        surfaceCreated(camera.findViewById(R.id.surfaceView));

        // a picture that can't be read is a failed shot, and the camera shows its preview again
        JpegCameraShadow.picture = new byte[] { 1, 2, 3 };
        camera.findViewById(R.id.btnShutter).performClick();
        // The shadow camera never calls the auto-focus callback by itself, so the test reads the
        // private camera field and fires it with success, which is what makes the camera go on to
        // take the picture.
        Camera device = ReflectionHelpers.getField(camera, "camera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
        waitUntil(() -> app.getString(R.string.photo_msg_take_failed).equals(text(camera.getWindow().getDecorView(), R.id.txtMsg)));
        // JpegCameraShadow stops the preview when it takes a picture, so previewing again here
        // shows the camera restarted it after the failed shot.
        assertTrue(shadowOf(device).isPreviewing());
        // Every later shot gets a real 640×480 JPEG.
        JpegCameraShadow.picture = jpeg(640, 480);

        // the first picture is thrown away in the preview, the second one used
        Intent toPreview = shoot(camera);
        PhotoPreviewActivity preview = start(PhotoPreviewActivity.class, toPreview);
        preview.findViewById(R.id.btnRetake).performClick();
        // Retake deletes the temporary picture whose path the camera passed in tmpOutputPath.
        assertFalse(new File(toPreview.getStringExtra("tmpOutputPath")).exists());
        // The camera gets the cancel as the preview's result, so the next shoot starts from the
        // camera again.
        shadowOf(camera).receiveResult(toPreview, Activity.RESULT_CANCELED, null);
        toPreview = shoot(camera);
        preview = start(PhotoPreviewActivity.class, toPreview);
        preview.findViewById(R.id.btnUsePhoto).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(camera).receiveResult(toPreview, Activity.RESULT_OK, null);
        // After the OK reaches the camera it finishes, and its own result code is handed on to the
        // gather screen with no data.
        assertTrue(camera.isFinishing());
        shadowOf(gather).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), null);
        idle();

        CustomerRecord record = onlyRecord();
        File file = new File(record.getFileSavePath());
        // Worked example: the shot was 640 wide and 480 high, yet the record stores width 480 and
        // height 640, the two sides swapped.
        assertEquals(480, (int) record.getFileWidth());
        assertEquals(640, (int) record.getFileHeight());
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.thumbnail).getVisibility());
        // Right after saving, the file exists, cannot be decoded as a picture and is flagged '1'.
        assertEncrypted(file, true);

        // viewing shows the plain picture in another app, and the file is encrypted again after
        photoRow.performClick();
        idle();
        // Index 0 is the item whose choice starts an ACTION_VIEW of the saved file itself.
        choose(app.getResources().getStringArray(R.array.gather_cust_photo_item)[0]);
        ShadowActivity.IntentForResult toViewer = shadowOf(gather).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, toViewer.intent.getAction());
        assertEquals(Uri.fromFile(file), toViewer.intent.getData());
        // While the viewer is open the file is plain and flagged '0'; a cancelled result alone is
        // enough to encrypt it again.
        assertEncrypted(file, false);
        shadowOf(gather).receiveResult(toViewer.intent, Activity.RESULT_CANCELED, null);
        assertEncrypted(file, true);

        // a picture from the gallery replaces it
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(800, 600));
        }
        photoRow.performClick();
        idle();
        // Index 4 starts an ACTION_GET_CONTENT pick.
        choose(app.getResources().getStringArray(R.array.gather_cust_photo_item)[4]);
        ShadowActivity.IntentForResult toGallery = shadowOf(gather).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        shadowOf(gather).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The import is waited for by width: 800 here, not swapped the way the camera shot was;
        // the record keeps the same save path, so the new picture takes the old one's file.
        waitUntil(() -> onlyRecord().getFileWidth() == 800);
        assertEquals(file.getAbsolutePath(), onlyRecord().getFileSavePath());
        assertEncrypted(file, true);

        photoRow.performClick();
        idle();
        // Index 5 deletes after a confirmation; afterwards the table, the file and the thumbnail
        // are all gone and the row shows its click-to-gather hint again.
        choose(app.getResources().getStringArray(R.array.gather_cust_photo_item)[5]);
        confirm();
        assertTrue(new CustomerRecordDao().queryAll().isEmpty());
        assertFalse(file.exists());
        assertEquals(View.GONE, photoRow.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(app.getString(R.string.gather_hint_click_to_gather), text(photoRow, R.id.hint));
    }

    @Test
    public void videoIsRecordedWithinItsLengthPlayedAndDeleted() throws Exception {
        // An empty video row starts the recorder directly, with no item dialog in between.
        videoRow.performClick();
        idle();
        ShadowActivity.IntentForResult toRecorder = shadowOf(gather).getNextStartedActivityForResult();
        VideoCameraActivity recorder = start(VideoCameraActivity.class, toRecorder.intent);
        surfaceCreated(recorder.findViewById(R.id.surfaceView));

        // the recorder writes its file; the thumbnail is read from it
        String dir = toRecorder.intent.getStringExtra("saveDirPath");
        // The temporary name joins the record id V0 with _tmp.mp4, inside the directory the gather
        // screen passed as saveDirPath.
        File tmp = FileUtils.getFile(dir, "V0_tmp.mp4");
        // the device is turned to the landscape side that the sensor reads as 90 degrees
        ((Handler) ReflectionHelpers.getField(recorder, "orientationHandler")).obtainMessage(2184, 90, 0).sendToTarget();
        // The idle delivers that message before recording starts, so the orientation is already
        // set when the start click comes.
        idle();
        recorder.findViewById(R.id.btnStartRecord).performClick();
        // The recorder writes nothing in this test, so the test creates the file at the temporary
        // path after the start click.
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Metadata is keyed by absolute path: 480×360, 4000 ms long, and one frame at 2,000,000
        // µs, which is 2 s in.
        ShadowMediaMetadataRetriever.addMetadata(tmp.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(tmp.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(tmp.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(tmp.getAbsolutePath(), 2000000L, Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));

        // stopping before the minimum (2 s) is refused; at the maximum (4 s) recording ends by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recorder.findViewById(R.id.btnStopRecord).performClick();
        assertEquals(app.getString(R.string.video_msg_record_min_time, 2), text(recorder.getWindow().getDecorView(), R.id.txtMsg));
        assertFalse(recorder.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:04", text(recorder.getWindow().getDecorView(), R.id.txtRecordTime));
        assertFalse(recorder.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // Unlike the photo flow, the recorder's own result intent is passed on, so whatever data
        // it put there reaches the gather screen.
        shadowOf(gather).receiveResult(toRecorder.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        idle();

        CustomerRecord record = onlyRecord();
        File file = new File(record.getFileSavePath());
        assertEquals("V0", record.getRecordId());
        // The record keeps the 90 fed in before recording, a start time and an encrypted flag of
        // '1', and the temporary file is gone.
        assertEquals(90, (int) record.getVideoOrientation());
        assertNotNull(record.getVideoStartDatetime());
        assertEquals("1", record.getEncryptFlg());
        assertFalse(tmp.exists());
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.thumbnail).getVisibility());

        videoRow.performClick();
        idle();
        // Index 0 of the video items starts the player; the file is already decrypted, flag '0',
        // as soon as the player is asked for and before it opens.
        choose(app.getResources().getStringArray(R.array.gather_cust_video_item)[0]);
        ShadowActivity.IntentForResult toPlayer = shadowOf(gather).getNextStartedActivityForResult();
        assertEquals("0", onlyRecord().getEncryptFlg());
        VideoPlayerActivity player = start(VideoPlayerActivity.class, toPlayer.intent);
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
        // The shadow VideoView never prepares by itself: the test sets 3000 ms and calls the
        // prepared listener, and the total time reads 00:03, not the 4000 ms from the metadata.
        shadowOf(video).setDuration(3000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals("00:03", text(player.getWindow().getDecorView(), R.id.txtTotalPlayTime));
        // Playback begins once the loading layer is hidden; pause then stops it.
        waitUntil(() -> player.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        assertTrue(video.isPlaying());
        player.findViewById(R.id.btnPause).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.btnBack).performClick();
        // Back plus a cancelled result is enough to encrypt the file again, flag '1'.
        shadowOf(gather).receiveResult(toPlayer.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", onlyRecord().getEncryptFlg());

        videoRow.performClick();
        idle();
        // Index 2 of the video items deletes after a confirmation.
        choose(app.getResources().getStringArray(R.array.gather_cust_video_item)[2]);
        confirm();
        assertTrue(new CustomerRecordDao().queryAll().isEmpty());
        assertFalse(file.exists());
        assertEquals(app.getString(R.string.gather_hint_click_to_gather), text(videoRow, R.id.hint));
    }

    @Test
    public void aClipUnder100MillisecondsPlays() {
        // The player is given the path of a file that is never written and then a 50 ms duration;
        // it still hides its loading layer and plays.
        VideoPlayerActivity player = start(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class)
                .putExtra("filePath", new File(app.getFilesDir(), "short.mp4").getAbsolutePath()));
        VideoView video = player.findViewById(R.id.videoView);
        shadowOf(video).setDuration(50);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        waitUntil(() -> player.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        assertTrue(video.isPlaying());
    }

    /** Presses the shutter; the camera focuses and takes the picture, and asks for the preview. */
    private Intent shoot(PhotoCameraActivity camera) {
        camera.findViewById(R.id.btnShutter).performClick();
        Camera device = ReflectionHelpers.getField(camera, "camera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
        // peek leaves the started intent in place while waiting; getNext then takes it off, so the
        // next shoot waits for a new one.
        waitUntil(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        return shadowOf(camera).getNextStartedActivityForResult().intent;
    }

    /**
     * Each test keeps at most one record, so row 0 is the record under test.
     */
    private static CustomerRecord onlyRecord() {
        return new CustomerRecordDao().queryAll().get(0);
    }

    /** An encrypted file is no picture an app could show. */
    private static void assertEncrypted(File file, boolean encrypted) {
        // The file must exist in both states; a plain file decodes to a bitmap and an encrypted
        // one to null, and the stored flag must agree, with the file name as the failure message.
        assertTrue(file.exists());
        assertEquals(file.getName(), encrypted, BitmapFactory.decodeFile(file.getAbsolutePath()) == null);
        assertEquals(encrypted ? "1" : "0", onlyRecord().getEncryptFlg());
    }
}
