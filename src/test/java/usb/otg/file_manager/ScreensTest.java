/*
 * Drives the about, main and privacy screens with performClick and checks the intents they start
 * through Robolectric's ShadowActivity, reading one started intent per click in click order.
 * checkRateShareMore is shared by the about and main screens, which both have rate, share and more
 * buttons under different ids. The privacy test saves a link through AdPrefs before it builds the
 * activity. The banner test counts AdView children in the top and bottom containers, first without
 * and then with a saved banner id.
 */
package usb.otg.file_manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import usb.otg.file_manager.activity.ActivityAboutUs;
import usb.otg.file_manager.activity.ActivityMain;
import usb.otg.file_manager.activity.ActivityMoreApps;
import usb.otg.file_manager.activity.ActivityPrivacy;
import usb.otg.file_manager.b.AdPrefs;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The store page expected from the rate button; the share text also ends with it.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=usb.otg.file_manager";

    /** Clicks rate, share and more, and checks the store link, the share chooser and the more-apps screen. */
    private static void checkRateShareMore(Activity activity, int rate, int share, int more) {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(rate).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once and in order.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LINK, intent.getDataString());

        activity.findViewById(share).performClick();
        intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share_text string followed directly by the link, with nothing
        // between them.
        assertEquals(activity.getString(R.string.share_text) + LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(more).performClick();
        assertEquals(ActivityMoreApps.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutRatesSharesAndOpensMoreApps() {
        ActivityAboutUs about = Robolectric.buildActivity(ActivityAboutUs.class).setup().get();
        checkRateShareMore(about, R.id.ivRate, R.id.ivShare, R.id.ivMore);
    }

    @Test
    public void mainButtonsOpenTheirIntentsAndScreens() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The main screen uses its own ids for the same three buttons.
        checkRateShareMore(main, R.id.ll_rate, R.id.ll_share, R.id.ll_more);
        main.findViewById(R.id.ll_about).performClick();
        assertEquals(ActivityAboutUs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_policy).performClick();
        assertEquals(ActivityPrivacy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyLoadsTheSavedLink() {
        // The link is saved before the activity is built, because the page is already loaded by
        // the end of setup.
        new AdPrefs(RuntimeEnvironment.getApplication()).setPrivacyPolicyLink("https://policy.example/privacy.html");
        ActivityPrivacy privacy = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();
        WebView webView = privacy.findViewById(R.id.webView);
        assertEquals("https://policy.example/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }

    private static int banners(Activity activity) {
        int count = 0;
        // Only direct children of the two containers are counted, so an AdView nested deeper would
        // not be found.
        for (int id : new int[]{R.id.toplinearlayout, R.id.bottomlinearlayout}) {
            ViewGroup container = activity.findViewById(id);
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof AdView) count++;
            }
        }
        return count;
    }

    /** Robolectric's ConnectivityManager reports a connected network, which NetworkChecker counts as online. */
    @Test
    public void bannersShowOnlyWithABannerId() {
        // With no banner id saved, the about screen adds no AdView.
        assertEquals(0, banners(Robolectric.buildActivity(ActivityAboutUs.class).setup().get()));
        // Saving the value "x" is enough for all three screens to show banners, two AdViews in all
        // per screen.
        new AdPrefs(RuntimeEnvironment.getApplication()).setBannerAdsId("x");
        assertEquals(2, banners(Robolectric.buildActivity(ActivityMain.class).setup().get()));
        assertEquals(2, banners(Robolectric.buildActivity(ActivityAboutUs.class).setup().get()));
        assertEquals(2, banners(Robolectric.buildActivity(ActivityPrivacy.class).setup().get()));
    }
}
