/*
 * Checks the broadcasts LocalBrowser reacts to, using BrowserTestBase to open the browser on
 * internal storage. The first test answers a camera's new-picture broadcast through
 * MediaStoreProvider, a content provider registered under the media authority whose only row
 * points at a newly written image. It expects that image to join the existing month album. The
 * second test checks that a USB detach broadcast leaves a browser on internal storage open but
 * finishes one that shows the USB directory.
 */
package usb.otg.file_manager.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.ActivityMain;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.b.FileTypes.FileItem;

public class BrowserReceiversTest extends BrowserTestBase {
    private final File usb = new File("/storage/usbbrowsertest");

    /** The media store as the camera's broadcast names it: one row whose DATA is the new picture. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that the test can set it before Robolectric creates the provider; every query
         * returns this one path, whatever uri or selection it is given.
         */
        static String data;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{data});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void removeUsb() {
        if (usb.exists()) Browser.StorageUtils.deleteRecursive(usb);
    }

    @Test
    public void newPictureIsAddedToItsMonthAlbum() throws Exception {
        image("DCIM/a.png", Color.RED, FiltersAndThumbnailsTest.date(2024, 1, 15));
        openBrowser();
        // After filter icon 1 is clicked and the listing completes, albums holds a single album
        // for the one January picture.
        browser.filterIcons.get(1).performClick();
        waitListed();
        assertEquals(1, Browser.fileBrowser.albums.size());
        // Dated in the same month as a.png, so it belongs in the existing album rather than a new
        // one.
        File shot = image("DCIM/new.png", Color.BLUE, FiltersAndThumbnailsTest.date(2024, 1, 20));
        MediaStoreProvider.data = shot.getPath();
        // data is set and the file written before the provider is registered and the broadcast
        // sent, so the first query already returns the new path.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent picture = new Intent("android.hardware.action.NEW_PICTURE");
        // The provider ignores this uri; only the broadcast's action and type matter for routing
        // it.
        picture.setDataAndType(Uri.parse("content://media/external/images/media/7"), "image/png");
        browser.sendBroadcast(picture);
        shadowOf(Looper.getMainLooper()).idle();
        boolean found = false;
        // The whole album is searched, because where the new picture lands within it is not
        // checked.
        for (FileItem item : Browser.fileBrowser.albums.get(0).items) found |= item.getPath().equals(shot.getPath());
        assertTrue(found);
    }

    @Test
    public void usbDetachClosesTheBrowserOnlyWhileItShowsTheUsbStorage() throws Exception {
        usb.mkdirs();
        Files.write(new File(usb, "marker.bin").toPath(), new byte[555]);
        openBrowser();
        browser.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        // The browser is showing internal storage, so the detach must not close it.
        assertFalse(browser.isFinishing());

        ListView storages = main.findViewById(R.id.lvMain);
        assertEquals(2, storages.getAdapter().getCount());
        // Row 1 is the USB directory, listed after internal storage at row 0.
        storages.performItemClick(null, 1, 0);
        LocalBrowser usbBrowser = Robolectric.buildActivity(LocalBrowser.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Confirms that this browser is showing the USB directory before the detach is sent.
        assertEquals(usb.getPath(), Browser.fileBrowser.getCurrentStoragePath());
        usbBrowser.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(usbBrowser.isFinishing());
    }
}
