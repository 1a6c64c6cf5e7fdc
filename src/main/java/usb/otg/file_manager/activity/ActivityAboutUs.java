/*
 * Shows an about screen with three image buttons and, when the device has a network and a banner
 * ad unit id is set, two smart banner ads. onCreate inflates the layout, registers this activity
 * as the click listener of each button, finds the two ad containers, and creates the ad settings
 * and network checker before it calls showAds, which reads both. onClick picks the action from the
 * tapped view's id: open the app's store page, start ActivityMoreApps, or send a share text
 * through a chooser.
 */
package usb.otg.file_manager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import usb.otg.file_manager.R;
import usb.otg.file_manager.b.NetworkChecker;
import usb.otg.file_manager.b.AdPrefs;

public class ActivityAboutUs extends AppCompatActivity implements View.OnClickListener {

    ImageView shareButton;
    ImageView rateButton;
    ImageView moreButton;
    /**
     * Reused by the rate and share branches of onClick; each branch builds a new intent before
     * using it.
     */
    Intent shareIntent;
    LinearLayout topAdContainer;
    LinearLayout bottomAdContainer;
    NetworkChecker adGate;
    AdPrefs adConfig;

    public void showAds() {
        // Ads are added only when both tests pass: a network is available and the banner id is not
        // empty, ignoring case. Otherwise neither container gets a view.
        if (adGate.isNetworkAvailable() && !adConfig.getBannerAdsId().equalsIgnoreCase("")) {
            // Both banners use the same ad unit id; each call builds its own AdView and request.
            addTopAd();
            addBottomAd();
        }
    }

    /**
     * Builds a smart banner, starts loading it, and adds it to the top container at wrap-content
     * size. The view is added right away, before the ad has loaded.
     */
    public void addTopAd() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adConfig.getBannerAdsId());
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");

        adView.loadAd(adRequestBuilder.build());
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        topAdContainer.addView(adView, params);
    }

    /**
     * Works like addTopAd, but adds the banner to the bottom container.
     */
    public void addBottomAd() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adConfig.getBannerAdsId());
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");

        adView.loadAd(adRequestBuilder.build());
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomAdContainer.addView(adView, params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRate:
                // The store page address is the app_url_link string with this app's package name
                // appended.
                shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setData(Uri.parse(getResources().getString(R.string.app_url_link)
                        + this.getPackageName()));
                startActivity(shareIntent);
                break;
            case R.id.ivMore:
                // Opens the list of other apps within this app.
                startActivity(new Intent(ActivityAboutUs.this, ActivityMoreApps.class));
                break;
            case R.id.ivShare:
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is share_text followed by the same store address the rate button
                // opens.
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.share_text)
                                + getResources().getString(R.string.app_url_link)
                                + this.getPackageName());
                // Uses a chooser, so the user picks the app that receives the text each time.
                startActivity(Intent.createChooser(shareIntent, "Choose One"));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rateButton = (ImageView) findViewById(R.id.ivRate);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        rateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        topAdContainer = (LinearLayout) findViewById(R.id.toplinearlayout);
        bottomAdContainer = (LinearLayout) findViewById(R.id.bottomlinearlayout);
        // Both helpers must exist before showAds runs, since it calls them directly.
        adConfig = new AdPrefs(ActivityAboutUs.this);
        adGate = new NetworkChecker(ActivityAboutUs.this);

        showAds();
    }

}
