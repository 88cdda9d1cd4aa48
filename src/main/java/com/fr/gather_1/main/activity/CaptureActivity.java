/*
 * Runs a camera preview for scanning codes and returns the decoded text to the caller in a result
 * bundle. The camera starts once the preview surface exists: in onResume directly if hasSurface is
 * already true, otherwise from surfaceCreated after this activity registers as the surface
 * callback. After the camera is opened, a CaptureActivityHandler is created. handleDecode takes a
 * decoded result, beeps if the ringer was in normal mode, sets the result and finishes. onPause
 * drops the handler so that the next initCamera builds a new one, and onDestroy releases the beep
 * player.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.util.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.a.c;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.e;
import com.mining.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描的容器Activity
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private e inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed from the ringer mode on each resume.
     */
    private boolean playBeep;
    private boolean vibrate;

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the callback.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on each resume and passed to the handler constructor unchanged.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);

        c.a(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new e(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // After a pause the surface may still exist, so the camera opens at once. On the first
        // resume the surface is not ready yet, and opening waits for surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Needed for camera preview on old platform versions; newer versions ignore it and set
            // the type themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In silent or vibrate mode no beep plays, and initBeepSound then creates no player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Runs on every resume but builds the player only once. If the first resume was silent, a
        // later resume in normal mode still creates it.
        initBeepSound();
        vibrate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The field is cleared after a() is called, so the next initCamera sees null and
            // creates a new handler.
            handler.a();
            handler = null;
        }
        c.a().b();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.b();
        // The player exists only if playBeep was true on some resume and its setup did not fail.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * 处理解码结果
     *
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.a();
        playBeepAndVibrate();
        String resultString = result.getText();

        // An empty scan shows a toast and sets no result, so the caller gets the default
        // RESULT_CANCELED. The activity finishes in both cases.
        if (resultString.equals("")) {
            showToastRes(R.string.capture_msg_scan_failed, Toast.LENGTH_SHORT);
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            // The caller reads the scanned text under the key "result" from the returned intent's
            // extras.
            bundle.putString("result", resultString);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }

        finishWithAnim();
    }

    /**
     * Opens the camera on the given surface, or shows a blocking dialog if that fails, and then
     * creates the handler if there is none.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            c.a().a(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            // A camera that fails to open, whether with an IOException or a RuntimeException, is
            // treated as a missing camera.
            Logger.error("CaptureActivity Error", e);
            // 如果没有相机，弹出提示框
            ConfirmDialog d = new ConfirmDialog(CaptureActivity.this, R.string.comm_msg_no_camera);
            d.setPositiveAction(new CustomDialog.PositiveAction() {
                @Override
                public void perform(View w) {
                    finishWithAnim();
                }
            });
            // With a single button and no cancelling by the back key, the positive action, which
            // finishes the activity, is the only way out.
            d.hideNegativeButton();
            d.setDismissible(false);
            d.show();
        }

        // Also reached after the failure branch, so a handler can be created while the
        // no-camera dialog is up. Its failure is only logged.
        if (handler == null) {
            try{
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            }  catch ( Exception e ) {
                Logger.error("CaptureActivity Error", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stops the camera from being opened twice if the callback fires again while a surface is
        // already known.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of using a surface that is
        // gone.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null from onPause until initCamera runs again, and also null if the handler constructor
     * threw.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.a();

    }

    private void initBeepSound() {
        // Loads the raw beep at 0.1 volume per channel and prepares it synchronously. On an
        // IOException the player is dropped, so playBeepAndVibrate skips the sound.
        if (playBeep && mediaPlayer == null) {
            // While this activity is in front, the volume keys adjust the music stream, which is
            // the stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
