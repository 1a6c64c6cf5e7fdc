/*
 * Exercises backup through ActivityMain's menu dialogs. A menu entry opens a category dialog, two
 * categories are ticked, and OK starts ActivityBackUpData, which the test then builds from the
 * started intent. setUp creates a USB directory under /storage with a marker file, and writes four
 * files of known content in the emulated internal storage, so copies can be compared byte for
 * byte. The tests cover a backup that copies the ticked categories and then finds nothing new, a
 * backup that fails in both directions when there is no USB directory, and the setup screen's
 * popup toggle being saved where StorageUtils reads it.
 */
package usb.otg.file_manager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import usb.otg.file_manager.R;
import usb.otg.file_manager.b.Browser;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final File usb = new File("/storage/usbbackuptest");
    private File internal;

    @Before
    public void setUp() throws Exception {
        usb.mkdirs();
        Files.write(new File(usb, "marker.bin").toPath(), new byte[777]);
        internal = Environment.getExternalStorageDirectory();
        // The files differ in size, and write derives each byte from its index and the path
        // length; for "DCIM/a.jpg" (length 10), bytes 0 and 1 are 10 and 41.
        write("DCIM/a.jpg", 3000);
        write("DCIM/b.jpg", 5000);
        write("Documents/c.pdf", 2000);
        write("Music/d.mp3", 1000);
    }

    @After
    public void tearDown() throws Exception {
        // Only the USB directory is removed here; the files written to internal storage are not
        // deleted.
        if (usb.exists()) Browser.StorageUtils.deleteRecursive(usb);
    }

    private void write(String path, int size) throws Exception {
        File file = new File(internal, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + path.length());
        Files.write(file.toPath(), bytes);
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Each pass sleeps and then drains the main looper, so work from background threads can
        // deliver its result; after 300 passes of 20 ms, about 6 seconds, the assertion fails if
        // the condition still does not hold.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Menu entry 1 backs up phone to USB, 2 USB to phone; returns the backup screen with its copy started. */
    private ActivityController<ActivityBackUpData> runBackup(ActivityMain main, int entry) throws Exception {
        main.findViewById(R.id.ivMenu).performClick();
        // getLatestAlertDialog returns the most recently shown dialog, so it is read right after
        // each click that shows one.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        GridView entries = menu.findViewById(R.id.grid);
        entries.performItemClick(null, entry, 0);
        // The category dialog does not appear at once, so the loop waits until the latest dialog
        // is no longer the menu.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = categories.findViewById(R.id.grid);
        // Categories 0 and 3 are ticked; the copy test shows that they cover the .jpg and .pdf
        // files but not the .mp3.
        for (int category : new int[]{0, 3})
            grid.getAdapter().getView(category, null, grid).findViewById(R.id.check).performClick();
        categories.findViewById(R.id.tvOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The backup screen was started for a result and Robolectric does not launch it, so the
        // test builds it from the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActivityBackUpData.class, intent).setup();
    }

    @Test
    public void backupCopiesTickedCategoriesToUsbThenFindsNothingNew() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityController<ActivityBackUpData> backup = runBackup(main, 1);
        // The backup screen finishing marks the end of the copy.
        idleUntil(() -> backup.get().isFinishing());
        // The copies land in this folder on the USB directory, keeping their paths relative to
        // internal storage.
        File folder = new File(usb, "SP File Explorer ActivityBackUpData");
        for (String path : new String[]{"DCIM/a.jpg", "DCIM/b.jpg", "Documents/c.pdf"})
            assertArrayEquals(Files.readAllBytes(new File(internal, path).toPath()), Files.readAllBytes(new File(folder, path).toPath()));
        assertFalse(new File(folder, "Music/d.mp3").exists());

        // A second run over files that are already copied should find nothing to back up.
        runBackup(main, 1);
        idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        assertEquals(main.getString(R.string.no_backup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backupWithoutUsbEndsInBackupFailBothWaysAndCopiesNothing() throws Exception {
        // The USB directory is removed before either run, so no USB target exists.
        Browser.StorageUtils.deleteRecursive(usb);
        for (int entry : new int[]{1, 2}) {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            runBackup(main, entry);
            // String.valueOf turns a null message into "null", so a dialog without a message
            // compares unequal instead of throwing.
            idleUntil(() -> main.getString(R.string.backup_fail).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // Nothing may appear in internal storage either, which covers the USB-to-phone
            // direction (entry 2).
            assertFalse(new File(internal, "SP File Explorer ActivityBackUpData").exists());
        }
    }

    @Test
    public void setupToggleSavedIsWhatThePopupSettingReads() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.ivMenu).performClick();
        GridView entries = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
        entries.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySetupFile.class.getName(), intent.getComponent().getClassName());
        ActivitySetupFile setup = Robolectric.buildActivity(ActivitySetupFile.class, intent).setup().get();
        ToggleButton toggle = setup.findViewById(R.id.tbPopup);
        // The toggle starts checked, so one click turns it off.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        setup.findViewById(R.id.tvSave).performClick();
        assertTrue(setup.isFinishing());
        // Reading false after saving shows that save writes the setting where isUsbPopupEnabled
        // reads it.
        assertFalse(Browser.StorageUtils.isUsbPopupEnabled(setup));
        setup.findViewById(R.id.tvAbout).performClick();
        assertEquals(ActivityAboutUs.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }
}
