/*
 * ActivityMain is the home screen: it measures the display once to derive the static iconSize used
 * across screens, lists the storage locations known to Browser.fileBrowser, and routes taps to
 * other activities. The menu icon opens an icon grid whose choice returns to messageHandler as
 * message 49. Choices 1 and 2 reload the file browser on a worker thread, which then posts message
 * 9 to show a category grid; the category picked comes back as message 47 and opens
 * ActivityBackUpData. onResume rebuilds the list each time, and the more, about and policy buttons
 * show a loaded interstitial ad before moving on.
 */
package usb.otg.file_manager.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;

import usb.otg.file_manager.R;
import usb.otg.file_manager.adapter.StorageAdapter;
import usb.otg.file_manager.b.AdPrefs;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.b.NetworkChecker;
import usb.otg.file_manager.components.LocalBrowser;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener  {
    public ProgressDialog backupDialog;

    /**
     * Screen size in pixels, static so other screens can read it; it is zero until onCreate has
     * run.
     */
    public static int screenWidth;
    public static int screenHeight;
    public FileHelper.LoadingDialog progressPopup;
    public RelativeLayout mainLayout;
    public StorageAdapter storageAdapter;
    public ListView storageList;
    /**
     * Base size unit for icons, dialogs and text here and in ActivitySetupFile; it is set in
     * onCreate from the screen height and capped by the vertical density.
     */
    public static int iconSize;
    /**
     * Equals 275 / ydpi, capped at 1.0; for example ydpi 400 gives 0.6875 and ydpi 200 gives 1.0.
     */
    public float scale;
    ImageView rateButton, shareButton, moreButton, aboutButton, policyButton;
    AdRequest interstitialRequest;
    InterstitialAd interstitialAd;
    AdPrefs appConfig;
    NetworkChecker adGate;

    LinearLayout topAdLayout, bottomAdLayout;
    Intent shareIntent;

    /* Listener for list view events */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            openBrowser(position);
        }
    };

    /**
     * Every dialog here reports back through this handler, and msg.what names the sender: 9 for
     * the worker in startTask, 47 for the category grid, 49 for the menu grid.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                // Sent by the startTask worker once reloadAll has finished, so the loading popup
                // it showed is closed before the category grid opens.
                case 9:
                    progressPopup.dismiss();
                    showCategoryDialog();
                    break;
                // The "option" int array from the category grid is forwarded unchanged to the
                // backup screen.
                case 47:
                    openBackupOptions(data.getIntArray("option"));
                    break;
                case 49:
                    // "type" is the index of the chosen menu icon, in the order built in onClick:
                    // setup, phone-to-USB backup, USB-to-phone backup.
                    int buttonIndex = data.getInt("type");
                    switch (buttonIndex) {
                        case 0:
                            openSetup();
                            break;
                        case 1:
                            // Menu index 1 reloads the browser with type 0, and index 2 below
                            // reloads it with type 1.
                            startTask(9, 0);
                            break;
                        case 2:
                            startTask(9, 1);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Shows the popup on the UI thread, runs the slow reload on a new thread, and then returns
     * through messageHandler, so the dismissal and the next dialog happen back on the UI thread.
     * progressPopup must already exist, which onCreate ensures.
     */
    private void startTask(final int what, final int option) {
        progressPopup.show();
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                // setType comes before reloadAll so that the reload uses the chosen type.
                Browser.fileBrowser.setType(option);
                Browser.fileBrowser.reloadAll();
                msg.what = what;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Opens the backup screen with request code 15 and the chosen options in its "option" extra.
     */
    private void openBackupOptions(int[] options) {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, ActivityBackUpData.class);
        Bundle bundle = new Bundle();
        bundle.putIntArray("option", options);
        intent.putExtras(bundle);
        startActivityForResult(intent, 15);
    }

    private void openBrowser(int index) {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, LocalBrowser.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        intent.putExtras(bundle);
        startActivityForResult(intent, 14);
    }

    /**
     * Labels and icons are listed in the same order, so grid cell i pairs the string and the
     * drawable at index i; cells are iconSize * 2, and the pick is sent back as message 47.
     */
    private void showCategoryDialog() {
        FileHelper.showOptionGridDialog(this,
                Arrays.asList(new Integer[]{
                        R.string.photo_name,
                        R.string.video_name,
                        R.string.audio_name,
                        R.string.document_name,
                }),
                Arrays.asList(new Integer[]{
                        R.drawable.icon_photo,
                        R.drawable.icon_video,
                        R.drawable.icon_audio,
                        R.drawable.icon_document
                }), iconSize * 2, messageHandler, 47);
    }

    private void openSetup() {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, ActivitySetupFile.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 4);
    }

    /**
     * Adds up the four permission check results. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is
     * -1, so the sum is non-zero as soon as any one is denied; two denials give -2.
     */
    private void checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(ActivityMain.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionState = permissionState + ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionState = permissionState + ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
        permissionState = permissionState + ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS);
        if (permissionState != 0) {
            // When no rationale is due for any of the four, they are requested directly; otherwise
            // a snackbar asks first and requests them only when ENABLE is tapped. Before Android M
            // nothing is requested.
            if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS}, 100);
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to ActivityBackUpData photo",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                                            100);
                                }
                            }
                        }).show();
            }
        }
    }


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Example: a height of 1920 gives iconSize 160. With ydpi 400 the limit is 400 * 150 / 254
        // ≈ 236.2, so 160 stays. A height of 3000 gives 250, which exceeds the limit and becomes
        // (int) 400 * 130 / 254 = 204 in integer arithmetic.
        iconSize = screenHeight / 12;
        scale = 275.0f / displayMetrics.ydpi;
        if (scale > 1.0f) scale = 1.0f;
        if (iconSize > displayMetrics.ydpi * 150.0f / 254.0f) iconSize = (int) displayMetrics.ydpi * 130 / 254;

        setContentView(R.layout.main);
        // Runs after setContentView because the snackbar is attached to the content view.
        checkPermissions();
        this.mainLayout = ((RelativeLayout) findViewById(R.id.MainLayout));

        rateButton = (ImageView) findViewById(R.id.ll_rate);
        shareButton = (ImageView) findViewById(R.id.ll_share);
        moreButton = (ImageView) findViewById(R.id.ll_more);
        aboutButton = (ImageView) findViewById(R.id.ll_about);
        policyButton = (ImageView) findViewById(R.id.ll_policy);

        topAdLayout = (LinearLayout) findViewById(R.id.toplinearlayout);
        bottomAdLayout = (LinearLayout) findViewById(R.id.bottomlinearlayout);
        // These helpers must exist before the ad unit id is set and before loadAds and
        // loadInterstitial, which read them.
        adGate = new NetworkChecker(this);
        appConfig = new AdPrefs(this);

        // The interstitial is created even when offline, so the isLoaded checks in onClick always
        // have an object to call.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(appConfig.getInterstitialAdsId());
        loadAds();
        loadInterstitial();
        rateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        policyButton.setOnClickListener(this);
        findViewById(R.id.ivMenu).setOnClickListener(this);

        // startTask depends on this popup, so it must be created before any menu choice can
        // arrive.
        progressPopup = FileHelper.createLoadingDialog(this, 0, null, 0, iconSize * 3 / 2);

        // Cancelable progress dialog that reports through messageHandler with code 48 and argument
        // 5.
        backupDialog = FileHelper.createCancelableProgressDialog(
                this, R.string.backup,
                new BitmapDrawable(FileHelper.loadScaledBitmapResource(this, R.drawable.icon_backup, iconSize, iconSize)),
                true, messageHandler, 48, 5);

        // The policy is built before any detection is enabled, so an empty VM policy is installed
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the default handling, then finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result = super.onKeyDown(keyCode, event);
            finish();
            return result;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }
        // Keys other than back, home and menu are reported as not handled.
        return false;
    }

    /**
     * Runs on every return to this screen, before super.onResume, so the list shows the storage
     * present at that moment.
     */
    protected void onResume() {
        refreshList();
        super.onResume();
    }

    public void refreshList() {
        // The external storage root becomes the shared FileHelper.downloadPath, and the browser is
        // initialised from it.
        FileHelper.downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        Browser.fileBrowser.init(this, FileHelper.downloadPath);
        // Resets the selected storage index to -1 on each refresh.
        Browser.fileBrowser.storageIndex = -1;

        // Stores whether a USB storage path was found, under "usb_status" in "SetupParam".
        Browser.StorageUtils.saveBoolean(this, "SetupParam", "usb_status", Browser.fileBrowser.getUsbStoragePath() != null);
        storageList = (ListView) findViewById(R.id.lvMain);
        // A new adapter is built on each refresh, bound to the shared Browser.fileBrowser.
        storageAdapter = new StorageAdapter(this, iconSize, screenWidth, Browser.fileBrowser);
        storageList.setAdapter(storageAdapter);
        storageList.setOnItemClickListener(itemClickListener);

        storageAdapter.notifyDataSetChanged();
    }


    /**
     * Banners are added only when a network is available and the banner id is not empty.
     */
    public void loadAds() {
        if (adGate.isNetworkAvailable()) {
            if (!appConfig.getBannerAdsId().equalsIgnoreCase("")) {
                addTopBanner();
                addBottomBanner();
            }
        }
    }

    public void addTopBanner() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(appConfig.getBannerAdsId());
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mAdView.loadAd(adRequest);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topAdLayout.addView(mAdView, params2);
    }

    public void addBottomBanner() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(appConfig.getBannerAdsId());
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mAdView.loadAd(adRequest);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomAdLayout.addView(mAdView, params);
    }

    /**
     * Loads the interstitial under the same two conditions. interstitialRequest is assigned only
     * here, and onAdClosed reuses it to preload the next ad.
     */
    public void loadInterstitial() {
        if (adGate.isNetworkAvailable()) {
            if (!appConfig.getInterstitialAdsId().equalsIgnoreCase("")) {
                Log.d("TAG", "loadInterstitialAd: " + !appConfig.getInterstitialAdsId().equalsIgnoreCase(""));
                interstitialRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(interstitialRequest);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMenu:
                // Three-entry menu grid; its index order is the one read by case 49 in
                // messageHandler.
                FileHelper.showIconGridDialog(this, Arrays.asList(R.string.setup_name, R.string.backup_phone_to_usb, R.string.backup_usb_to_phone),
                        Arrays.asList(R.drawable.icon_info, R.drawable.icon_phone, R.drawable.icon_backup), iconSize * 2, messageHandler, 49, 0);
                break;
            case R.id.ll_rate:
                shareIntent = new Intent(Intent.ACTION_VIEW);
                // The store page address is the app_url_link string followed by this app's package
                // name.
                shareIntent.setData(Uri.parse(getResources().getString(R.string.app_url_link) + getPackageName()));
                startActivity(shareIntent);
                break;
            case R.id.ll_share:
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + getResources().getString(R.string.app_url_link) + getPackageName());
                Intent chooser = Intent.createChooser(shareIntent, "Choose One");
                startActivity(chooser);
                break;
            case R.id.ll_more:
                // When an ad is ready it is shown first, and the target screen opens only after
                // the ad closes, followed by a reload for the next tap; otherwise the screen opens
                // at once. The about and policy cases below follow the same pattern.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startActivity(new Intent(ActivityMain.this, ActivityMoreApps.class));
                            interstitialAd.loadAd(interstitialRequest);
                        }
                    });
                } else {
                    startActivity(new Intent(ActivityMain.this, ActivityMoreApps.class));
                }
                break;
            case R.id.ll_about:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startActivity(new Intent(ActivityMain.this, ActivityAboutUs.class));
                            interstitialAd.loadAd(interstitialRequest);
                        }
                    });
                } else {
                    startActivity(new Intent(ActivityMain.this, ActivityAboutUs.class));
                }
                break;
            case R.id.ll_policy:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startActivity(new Intent(ActivityMain.this, ActivityPrivacy.class));
                            interstitialAd.loadAd(interstitialRequest);
                        }
                    });
                } else {
                    startActivity(new Intent(ActivityMain.this, ActivityPrivacy.class));
                }
                break;
        }

    }

}
