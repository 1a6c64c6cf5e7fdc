/*
 * Starts ActivityMain under Robolectric and reads the storage rows of its lvMain list through the
 * adapter's getView, checking the name and size text each row shows. The first test needs only the
 * internal storage row at index 0. The second creates a directory under /storage with one file in
 * it, so the list shows a second row. It then deletes that directory after the list is built, to
 * check that the row still draws with zero sizes and an empty progress bar.
 */
package usb.otg.file_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import usb.otg.file_manager.activity.ActivityMain;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenListsInternalStorageWithTotalAndFree() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView list = activity.findViewById(R.id.lvMain);
        assertTrue(list.getAdapter().getCount() >= 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Internal storage", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        String size = ((TextView) row.findViewById(R.id.tvSize)).getText().toString();
        // Passing size as the failure message makes a failed check print the actual text.
        assertTrue(size, size.startsWith("Total: ") && size.contains("Available: "));
    }

    /** A USB stand-in under /storage is listed; once it is pulled its row still draws, with no space. */
    @Test
    public void pulledUsbRowDrawsWithZeroSpace() throws Exception {
        File usb = new File("/storage/usbmain");
        // Records whether /storage existed beforehand, so that cleanup removes it only if this
        // test created it.
        boolean madeStorage = !usb.getParentFile().exists();
        assertTrue(usb.mkdirs());
        // The file is written before the activity is built, so the directory is not empty when the
        // storage list is read.
        Files.write(new File(usb, "a.txt").toPath(), "usb".getBytes());
        try {
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            ListView list = activity.findViewById(R.id.lvMain);
            // Two rows: internal storage, then the new directory.
            assertEquals(2, list.getAdapter().getCount());
            // Deleting after setup leaves the list holding an entry whose directory is gone, so
            // getView for row 1 reads the sizes of a missing path.
            new File(usb, "a.txt").delete();
            usb.delete();
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("usbmain", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
            assertEquals("Total: 0B   Available: 0B", ((TextView) row.findViewById(R.id.tvSize)).getText().toString());
            assertEquals(0, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        } finally {
            new File(usb, "a.txt").delete();
            usb.delete();
            if (madeStorage) usb.getParentFile().delete();
        }
    }
}
