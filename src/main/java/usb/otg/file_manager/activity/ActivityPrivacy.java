/*
 * ActivityPrivacy shows the privacy policy page named by AdPrefs in a WebView, with a banner ad
 * added above and below it when a network is available and a banner id is set. The lifecycle
 * overrides only defer to the superclass.
 */
package usb.otg.file_manager.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import usb.otg.file_manager.R;
import usb.otg.file_manager.b.AdPrefs;
import usb.otg.file_manager.b.NetworkChecker;

public class ActivityPrivacy extends AppCompatActivity {
    NetworkChecker adGate;
    AdPrefs appConfig;
    LinearLayout topLayout, bottomLayout;

    /**
     * Both banners are added together, and only when online with a non-empty banner id.
     */
    public void loadAds() {
        if (adGate.isNetworkAvailable()) {
            if (!appConfig.getBannerAdsId().equalsIgnoreCase("")){
                addTopBanner();
                addBottomBanner();
            }
        }
    }

    /**
     * Each banner gets its own AdView and request and is added to its layout at wrap-content size.
     */
    public void addTopBanner() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(appConfig.getBannerAdsId());
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mAdView.loadAd(adRequest);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topLayout.addView(mAdView, params2);
    }
    public void addBottomBanner() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(appConfig.getBannerAdsId());
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mAdView.loadAd(adRequest);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLayout.addView(mAdView, params);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        topLayout = (LinearLayout)findViewById(R.id.toplinearlayout);
        bottomLayout= (LinearLayout)findViewById(R.id.bottomlinearlayout);
        // These helpers must exist before loadUrl and loadAds, which read from them.
        adGate = new NetworkChecker(this);
        appConfig = new AdPrefs(this);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The page address comes from AdPrefs, not from a fixed string.
        webView.loadUrl(appConfig.getPrivacyPolicyLink());
        webView.requestFocus(View.FOCUS_UP);
        loadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
