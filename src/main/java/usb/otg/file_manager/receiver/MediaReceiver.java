/*
 * Responds to storage mount broadcasts by opening the main activity when the mounted path passes
 * StorageUtils' popup checks.
 */
package usb.otg.file_manager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import usb.otg.file_manager.activity.ActivityMain;
import usb.otg.file_manager.b.Browser;

public class MediaReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String pathToUsbStorage;
		Log.i("USB_FLASH#vwxyz", "OnMediaReceive="+intent.getAction());		    
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {		
		    pathToUsbStorage = intent.getDataString();
		    if (pathToUsbStorage!=null){
		        pathToUsbStorage = pathToUsbStorage.substring("file://".length());
		        if (Browser.StorageUtils.shouldShowUsbPopup(context, "SetupParam", "usb_status", pathToUsbStorage) &&
		        		Browser.StorageUtils.isUsbPopupEnabled(context)) {
		            Intent myIntent = new Intent();
		            myIntent.setClass(context, ActivityMain.class);			            
		            // A receiver has no activity task, so the activity must start in a new task.
		            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(myIntent);
		        }
		    }
		}
	}
}
