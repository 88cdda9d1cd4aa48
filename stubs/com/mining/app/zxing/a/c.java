package com.mining.app.zxing.a;
// TEMP local scaffold (lists) - not committed
public class c {
    private static c i = new c();
    public static void a(android.content.Context ctx) {}
    public static c a() { return i; }
    public void b() {}
    public void a(android.view.SurfaceHolder h) throws java.io.IOException {}
}
