// Stand-in for the ads service's AdSize: the ads service is not rebuilt here. SMART_BANNER is the only
// size the app asks for; the stand-in gives it 320 x 50 dp.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * The real SMART_BANNER has no fixed size and spans the full screen width.
     */
    public static final AdSize SMART_BANNER = new AdSize(320, 50);

    public final int width;
    public final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
