package com.mining.app.zxing.decoding;
// TEMP local scaffold (lists) - not committed
public class CaptureActivityHandler extends android.os.Handler {
    public CaptureActivityHandler(com.fr.gather_1.main.activity.CaptureActivity a, java.util.Vector<com.google.zxing.BarcodeFormat> f, String c) {}
    public void a() {}
}
