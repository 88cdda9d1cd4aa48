package com.fr.gather_1.gather;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test-only: Robolectric's camera, whose picture is the JPEG a test puts in {@link #picture}
 * (Robolectric's own gives an empty one), and which stops its preview to take it.
 */
@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {

    static byte[] picture;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        // as a device does, the capture stops the preview
        stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, null);
        }
    }
}
