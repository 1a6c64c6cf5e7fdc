// Stand-in for the ads service's AdListener: the ads service is not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when a shown interstitial is closed. */
    public void onAdClosed() {
    }
}
