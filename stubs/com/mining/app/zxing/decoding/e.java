/*
 * Stand-in for the inactivity timer of the QR-capture kit com.mining.app.zxing (an obfuscated
 * build that isn't served): closes the scan screen after five minutes without a scan.
 */
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class e {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public e(Activity activity) {
        this.activity = activity;
        a();
    }

    /** Something happened on the screen: the countdown starts again. */
    public void a() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    /** Stops the timer for good. */
    public void b() {
        handler.removeCallbacks(finisher);
    }
}
