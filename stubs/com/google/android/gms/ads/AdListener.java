// Stand-in for the ads service's AdListener: the ads service is not rebuilt here. `c()` is called
// when a shown interstitial is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void c() {
    }
}
