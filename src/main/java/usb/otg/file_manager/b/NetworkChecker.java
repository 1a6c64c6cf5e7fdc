/*
 * Reports whether the active network is Wi-Fi or mobile data that is connected or still
 * connecting, using the platform ConnectivityManager.
 */
package usb.otg.file_manager.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	Context context;
	/**
	 * Fetched anew on every call to isNetworkAvailable.
	 */
	ConnectivityManager connection_manager;
	public NetworkChecker(Context context) {
        this.context=context;
    }
    boolean connected = false;
	
	public boolean isNetworkAvailable() {
		
		try {
			connection_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connection_manager.getActiveNetworkInfo();
			// Reset before each check, so no active network, or one of any other type such as
			// ethernet, yields false.
			connected = false;
			
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
						&& networkInfo.isConnectedOrConnecting()) {
					connected = true;
				}	
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
						&& networkInfo.isConnectedOrConnecting()) {
					connected = true;
				}
			} else {
				connected = false;
			}

		} catch (Exception e) {
			// keep the last known state
		}
		return connected;
	}
}
