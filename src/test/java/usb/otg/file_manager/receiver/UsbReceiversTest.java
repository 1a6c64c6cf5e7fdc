/*
 * Checks the app's broadcast receivers against the main screen and the saved usb_status flag in
 * the SetupParam preferences. USB presence is shown by a folder under /storage with one file,
 * which plugUsb makes and unplugUsb removes after each test. A broadcast is sent through the
 * application and the main looper is idled, after which the next started activity tells whether
 * ActivityMain was opened, and in a new task. The detach check waits on a background thread, so
 * that test polls the flag and then looks for the started activity.
 */
package usb.otg.file_manager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import usb.otg.file_manager.activity.ActivityMain;
import usb.otg.file_manager.b.Browser;

@RunWith(RobolectricTestRunner.class)
public class UsbReceiversTest {
    private static final File USB = new File("/storage/usbtest1");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * True only when /storage was made by plugUsb, so unplugUsb removes it only then.
     */
    private boolean madeStorage;

    /** A USB stand-in: a folder under /storage whose fingerprint differs from the internal one. */
    private void plugUsb() throws Exception {
        // Must be read before mkdirs, which makes /storage as well.
        madeStorage = !USB.getParentFile().exists();
        // mkdirs returns false when the folder is already there, so a folder left by an earlier
        // run fails the test.
        assertTrue(USB.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(USB, "a.txt"))) {
            out.write("usb".getBytes());
        }
    }

    /**
     * Runs after every test, also without plugUsb, and is called directly mid-test; deletes that
     * find nothing fail quietly. The file goes first because File.delete does not remove a folder
     * that still holds files.
     */
    @After
    public void unplugUsb() {
        new File(USB, "a.txt").delete();
        USB.delete();
        if (madeStorage)
            USB.getParentFile().delete();
    }

    /**
     * Returns the activity the broadcast started, or null if it started none.
     */
    private Intent send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Robolectric registers manifest receivers by action only, so a file:// intent matches none:
     * hand it to the MediaReceiver that the manifest registered.
     */
    private Intent mount() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getBroadcastReceiver() instanceof MediaReceiver)
                w.getBroadcastReceiver().onReceive(w.getContext(),
                        new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(USB)));
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean usbStatus() {
        return Browser.StorageUtils.getBoolean(app, "SetupParam", "usb_status");
    }

    /** A receiver's context has no task of its own, so the main screen must open in a new one. */
    private static void assertMainInNewTask(Intent started) {
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void mountedUsbOpensMainScreenOnlyWithPopupOn() throws Exception {
        plugUsb();
        assertMainInNewTask(mount());
        // With the popup turned off, the same mount starts no activity.
        Browser.StorageUtils.saveUsbPopup(app, false);
        assertNull(mount());
    }

    @Test
    public void bootSavesWhetherUsbIsPresent() throws Exception {
        // Without the folder the flag is saved false; with it, true.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(usbStatus());
        plugUsb();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(usbStatus());
    }

    @Test
    public void ownActionOpensMainScreen() {
        assertMainInNewTask(send(new Intent("usb.otg.file_manager")));
    }

    /** The five-second wait before the check runs off the main thread, which the broadcast leaves free at once. */
    @Test
    public void detachWhileOnTopReopensMainScreenWithoutBlocking() throws Exception {
        plugUsb();
        // Saves usb_status as true, so the detach that follows has a change to see.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Drains what ActivityMain started in setup, so the check at the end sees only the
        // receiver's activity.
        shadowOf(app).getNextStartedActivity();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.baseActivity = new ComponentName(app, ActivityMain.class);
        // Makes ActivityMain the base of the only running task, so the main screen counts as on
        // top.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        unplugUsb();

        long start = System.currentTimeMillis();
        assertNull(send(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)));
        // Under two seconds against the five-second wait shows the receiver returned at once.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // Polls up to 100 times 100 ms, ten seconds, for the background check to clear the flag.
        for (int i = 0; i < 100 && usbStatus(); i++) Thread.sleep(100);
        assertFalse(usbStatus());
        assertMainInNewTask(shadowOf(app).getNextStartedActivity());
    }
}
