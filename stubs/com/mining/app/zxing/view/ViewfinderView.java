package com.mining.app.zxing.view;
// TEMP local scaffold (lists) - not committed
public class ViewfinderView extends android.view.View {
    public ViewfinderView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void a() {}
}
