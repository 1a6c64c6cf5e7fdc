/*
 * Handles device and app broadcasts. On a USB detach, a worker thread may bring the main activity
 * back and then saves the USB state with StorageUtils. On boot completed, only that save is done.
 * The custom action "usb.otg.file_manager" opens the main activity. A ringer mode change is
 * ignored.
 */
package usb.otg.file_manager.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.List;

import usb.otg.file_manager.activity.ActivityMain;
import usb.otg.file_manager.b.Browser;

public class UsbReceiver extends BroadcastReceiver{

	public void onReceive(final Context context, Intent intent) {
		Log.i("USB_FLASH#vwxyz", "OnUsbReceive="+intent.getAction());
	    if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
	    	// The detach is handled on a worker thread, so the main thread is never blocked; the
	    	// broadcast stays open until the thread is done.
	    	final PendingResult pendingResult = goAsync();
	    	new Thread(new Runnable() { public void run() {
	    	// The top-task check only happens when the stored "usb_status" flag is true; the state
	    	// is saved either way.
	    	if (Browser.StorageUtils.getBoolean(context, "SetupParam", "usb_status")){
		        try {
		            // The worker waits five seconds before the running task is checked.
		            Thread.sleep(5000);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		        // The first entry is the most recent task, and its base activity shows whether
		        // this app is in front.
		        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
		        if (!taskInfo.isEmpty()) {
		            ComponentName topActivity = taskInfo.get(0).baseActivity;
		            // A negative storageIndex is tested first, so get() is never called with it; a
		            // selected storage must have type 2 to trigger the restart.
		            if (topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())
		            		&& Browser.fileBrowser != null && (Browser.fileBrowser.storageIndex < 0
		            		|| Browser.fileBrowser.storages.get(Browser.fileBrowser.storageIndex).type == 2)) {
		                Intent myIntent = new Intent();
		                myIntent.setClass(context, ActivityMain.class);			  
		                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                context.startActivity(myIntent);
		            }
		        }
		    }
	    	Browser.StorageUtils.saveUsbState(context, "SetupParam", "usb_status");
	    	// finish() must come after the save, or the receiver's process may be dropped before
	    	// the work ends.
	    	pendingResult.finish();
	    	}}).start();
	    }else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){        	
	        Browser.StorageUtils.saveUsbState(context, "SetupParam", "usb_status");
	    }else {
	        if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
	            return;
	        }
	        if (intent.getAction().equals("usb.otg.file_manager")) {
	            Intent myIntent = new Intent();
	            myIntent.setClass(context, ActivityMain.class);			            
	            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(myIntent);
	        }
	    }
	}
}
