// Stand-in for the ads service's AdSize: the ads service is not rebuilt here. `g` is the banner size
// the app asks for, 320 x 50 dp.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize g = new AdSize(320, 50);

    public final int width;
    public final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
