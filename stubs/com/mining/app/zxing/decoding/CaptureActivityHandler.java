/*
 * Stand-in for the capture handler of the QR-capture kit com.mining.app.zxing (an obfuscated
 * build that isn't served). It starts the preview, sends preview frames one at a time to a decode
 * thread that reads them with zxing core, asks for the next frame after a miss, and hands a hit to
 * {@link CaptureActivity#handleDecode}.
 */
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fr.gather_1.R;
import com.fr.gather_1.main.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.a.c;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    /**
     * @param decodeFormats formats to look for; null for QR codes and the common bar codes
     * @param characterSet  text encoding of the codes; null to let zxing guess
     */
    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        Collection<BarcodeFormat> formats = decodeFormats;
        if (formats == null || formats.isEmpty()) {
            formats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        state = State.SUCCESS;
        c.a().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.auto_focus) {
            if (state == State.PREVIEW) {
                c.a().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (msg.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (msg.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bitmap barcode = msg.getData().getParcelable("barcode_bitmap");
            activity.handleDecode((Result) msg.obj, barcode);
        } else if (msg.what == R.id.decode_failed) {
            // Nothing found in that frame: read the next one.
            state = State.PREVIEW;
            c.a().requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /** Stops the preview and the decode thread; no result arrives after this. */
    public void a() {
        state = State.DONE;
        c.a().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            c.a().requestPreviewFrame(decodeHandler, R.id.decode);
            c.a().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }

    /** Runs on the decode thread. */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        PlanarYUVLuminanceSource source = null;
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | RuntimeException e) {
            // No code in this frame, or a frame of another size.
        } finally {
            reader.reset();
        }

        if (result != null) {
            Message message = Message.obtain(this, R.id.decode_succeeded, result);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }
}
