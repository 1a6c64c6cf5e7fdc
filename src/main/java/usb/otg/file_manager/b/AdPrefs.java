/*
 * Keeps the banner and interstitial ad unit ids and the privacy policy link in a private
 * SharedPreferences file named after the app's package. Each getter returns an empty string when
 * nothing was stored, and each setter uses commit, which writes synchronously on the calling
 * thread.
 */
package usb.otg.file_manager.b;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPrefs {
	/**
	 * Opened once in the constructor and shared by every accessor below.
	 */
	SharedPreferences prefs;

	public String bannerAdsIdKey = "banner_ads_id";
	public String interstitialAdsIdKey = "intersial_ads_id";
	public String privacyPolicyLinkKey = "privacypolicy_link";

	public String dateTimeKey="mDateTime";
	public String tagKey="mTag";

	public Context context;
	public AdPrefs(Context mContext) {
		this.context = mContext;
		prefs = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}
	public String getPrivacyPolicyLink(){
		return prefs.getString(privacyPolicyLinkKey, "");
	}
	public void setPrivacyPolicyLink(String link){
		prefs.edit().putString(privacyPolicyLinkKey, link).commit();
	}
	
	public String getInterstitialAdsId(){
		return prefs.getString(interstitialAdsIdKey, "");		
	}
	public void setInterstitialAdsId(String id){
		prefs.edit().putString(interstitialAdsIdKey, id).commit();

	}
	
	
	public String getBannerAdsId(){
		return prefs.getString(bannerAdsIdKey, "");
	}
	public void setBannerAdsId(String id){
		prefs.edit().putString(bannerAdsIdKey, id).commit();
	}

	
}
