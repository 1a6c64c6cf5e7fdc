/*
 * Checks that the storage root lists folders first and files after, that tapping a folder lists
 * its contents, and that the back key goes up one level and, at the root, finishes the activity.
 */
package usb.otg.file_manager.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class FolderBrowsingTest extends BrowserTestBase {

    @Test
    public void foldersFirstThenFilesEnterAndGoBackUp() throws Exception {
        file("notes.txt", 10, 1000L);
        file("DCIM/a.txt", 10, 1000L);
        file("Music/b.mp3", 10, 1000L);
        openBrowser();
        assertEquals("Internal storage", title());
        int folders = 0;
        while (LocalBrowser.fileAdapter.getItemAt(folders).getType() == 0) folders++;
        assertTrue(indexOf("DCIM") < folders && indexOf("Music") < folders);
        // notes.txt comes right after the folders and is the last item.
        assertEquals(folders, indexOf("notes.txt"));
        assertEquals(folders + 1, LocalBrowser.fileAdapter.getCount());

        tap("DCIM");
        waitListed();
        assertEquals("Internal storage/DCIM", title());
        assertEquals(1, LocalBrowser.fileAdapter.getCount());
        assertEquals("a.txt", LocalBrowser.fileAdapter.getItemAt(0).getName());

        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitListed();
        assertEquals("Internal storage", title());
        assertFalse(browser.isFinishing());
        // At the root, back finishes the activity instead of going up.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }
}
