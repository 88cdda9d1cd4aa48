package com.mining.app.zxing.decoding;
// TEMP local scaffold (lists) - not committed
public class e {
    public e(android.app.Activity a) {}
    public void a() {}
    public void b() {}
}
