/*
 * Stand-in for the camera manager of the QR-capture kit com.mining.app.zxing (an obfuscated
 * build that isn't served). One instance per process: it opens the host's back camera on the
 * preview surface, runs the preview, hands single preview frames and auto-focus results to a
 * handler, and tells the viewfinder where the scan frame is.
 */
package com.mining.app.zxing.a;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class c {

    private static c cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;

    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private c(Context context) {
        this.context = context;
    }

    /** Creates the manager once, for the application context. */
    public static void a(Context context) {
        if (cameraManager == null) {
            cameraManager = new c(context);
        }
    }

    /** The manager made by {@link #a(Context)}. */
    public static c a() {
        return cameraManager;
    }

    /**
     * Opens the camera and binds it to the preview surface. A camera that can't be opened throws
     * a RuntimeException (Camera.open); a device without a back camera gives an IOException.
     */
    public void a(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            camera.setPreviewDisplay(holder);
            // The scan screen is portrait, the camera sensor landscape.
            camera.setDisplayOrientation(90);
        }
    }

    /** Releases the camera. */
    public void b() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message {@code what}: obj = the NV21 data,
     * arg1/arg2 = its width and height.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** When the focus run ends, message {@code what} goes to the handler. */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = what;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Cameras without auto focus: scanning goes on without it.
                autoFocusHandler = null;
            }
        }
    }

    /** The scan frame in screen pixels: a centred square of 3/4 of the screen width. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera frameCamera) {
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler != null && camera != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera focusCamera) {
            Handler handler = autoFocusHandler;
            autoFocusHandler = null;
            if (handler != null) {
                // Focus again a little later, as long as the preview runs.
                handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), 1500L);
            }
        }
    };
}
