/*
 * Drives the browser's long-press item menu to copy an image through the folder picker and to
 * delete it, then checks the files on disk, the listing and the albums held in the static
 * Browser.fileBrowser. The picker is built as its own Robolectric activity from the intent the
 * browser started, so its result is handed back by hand with receiveResult. Copying, deleting and
 * each picker listing finish off the main thread, so every step polls with idleUntil until
 * pendingOps is empty or the wait or progress dialog has closed, and only then asserts.
 */
package usb.otg.file_manager.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.ActivityBrowseFolder;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.b.FileTypes.FileItem;

public class CopyDeleteTest extends BrowserTestBase {

    /**
     * Long-presses the named item through the grid's own listener, then clicks row entry of the
     * grid in the newest dialog: entry 0 opens the folder picker for a copy and entry 1 asks to
     * delete. Idling the main looper runs the posted tasks, so the picker intent or the confirm
     * dialog exists when this returns.
     */
    private void itemMenu(String name, int entry) {
        browser.gridView.getOnItemLongClickListener().onItemLongClick(browser.gridView, null, indexOf(name), 0);
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
        grid.performItemClick(null, entry, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the first row whose name matches and then waits for the picker's progress dialog to
     * close, which means the next folder is listed. If no row matches, nothing is clicked but the
     * wait still runs.
     */
    private void pick(ActivityBrowseFolder picker, String name) throws Exception {
        for (int i = 0; i < picker.folderAdapter.items.size(); i++)
            if (picker.folderAdapter.items.get(i).getName().equals(name)) {
                picker.listView.performItemClick(null, i, 0);
                break;
            }
        idleUntil(() -> !picker.progressDialog.isShowing());
    }

    /**
     * Looks only at the first album of the shared Browser.fileBrowser and compares paths exactly,
     * so a copy counts as a different entry from its source.
     */
    private boolean inAlbum(String path) {
        for (FileItem item : Browser.fileBrowser.albums.get(0).items)
            if (item.getPath().equals(path)) return true;
        return false;
    }

    @Test
    public void copyThroughFolderPickerThenDeleteFromListAndAlbum() throws Exception {
        // Opening the photo filter and then filter 0 goes back to the storage listing; it also
        // fills the albums that inAlbum reads at the end.
        File a = image("DCIM/a.png", Color.RED, FiltersAndThumbnailsTest.date(2024, 1, 15));
        // Download must exist so the picker can list it as a target.
        file("Download/x.txt", 10, 1000L);
        openBrowser();
        browser.filterIcons.get(1).performClick();
        waitListed();
        browser.filterIcons.get(0).performClick();
        waitListed();
        tap("DCIM");
        waitListed();

        itemMenu("a.png", 0);
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(ActivityBrowseFolder.class.getName(), request.intent.getComponent().getClassName());
        // setup runs the picker through create, start and resume; its listing then loads in the
        // background.
        ActivityBrowseFolder picker = Robolectric.buildActivity(ActivityBrowseFolder.class, request.intent).setup().get();
        idleUntil(() -> !picker.progressDialog.isShowing());
        // At the top list of storages OK is disabled; inside a storage it is enabled, and inside
        // DCIM, which holds a.png, it is disabled again.
        assertFalse(picker.okButton.isEnabled());
        assertEquals("Internal storage", picker.folderAdapter.items.get(0).getName());
        pick(picker, "Internal storage");
        assertEquals("UP12345#&@", picker.folderAdapter.items.get(0).getName());
        assertTrue(picker.okButton.isEnabled());
        pick(picker, "DCIM");
        assertFalse(picker.okButton.isEnabled());
        // Row 0 of a folder listing is the entry that goes back up, so this returns to Internal
        // storage before Download is picked.
        picker.listView.performItemClick(null, 0, 0);
        idleUntil(() -> !picker.progressDialog.isShowing());
        pick(picker, "Download");
        assertEquals("Internal storage/Download", picker.titleView.getText().toString());
        picker.okButton.performClick();
        // Result code 1 is the code the browser is given for a chosen folder.
        assertEquals(1, shadowOf(picker).getResultCode());
        shadowOf(browser).receiveResult(request.intent, 1, shadowOf(picker).getResultIntent());
        File copy = new File(internal, "Download/a.png");
        idleUntil(() -> browser.pendingOps.isEmpty() && !browser.waitDialog.isShowing());
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(copy.toPath()));

        itemMenu("a.png", 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(browser.getString(R.string.delete_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the source file itself is gone, not only until the dialog closes.
        idleUntil(() -> !a.exists() && !browser.waitDialog.isShowing());
        assertEquals(-1, indexOf("a.png"));
        // Deleting drops the source from the album but leaves its copy there.
        assertFalse(inAlbum(a.getPath()));
        assertTrue(inAlbum(copy.getPath()));
    }

    /** The picker starts where it was left; a folder removed since then lists nothing instead of crashing. */
    @Test
    public void pickerReopensInAFolderThatIsGone() throws Exception {
        image("DCIM/a.png", Color.RED, 1000L);
        // Keeps the folder Old, whose only file is removed below.
        File old = file("Old/x.txt", 10, 1000L).getParentFile();
        openBrowser();
        tap("DCIM");
        waitListed();
        itemMenu("a.png", 0);
        ActivityBrowseFolder picker = Robolectric.buildActivity(ActivityBrowseFolder.class, shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
        idleUntil(() -> !picker.progressDialog.isShowing());
        pick(picker, "Internal storage");
        pick(picker, "Old");
        // Closing without OK still leaves Old as the folder the picker reopens in.
        picker.finish();
        // The file goes first because File.delete does not remove a folder that still holds files.
        new File(old, "x.txt").delete();
        old.delete();

        itemMenu("a.png", 0);
        ActivityBrowseFolder again = Robolectric.buildActivity(ActivityBrowseFolder.class, shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
        idleUntil(() -> !again.progressDialog.isShowing());
        // The reopened picker lists nothing rather than throwing.
        assertTrue(again.folderAdapter.items.isEmpty());
    }

    @Test
    public void filtersAfterACopyBeforeAnyFilterListTheWholeStorage() throws Exception {
        long date = FiltersAndThumbnailsTest.date(2024, 1, 15);
        image("Camera/sunset.png", Color.RED, date);
        image("DCIM/a.png", Color.GREEN, date);
        image("Pictures/b.png", Color.BLUE, date);
        // Three .txt files, which the document filter counts along with the images' three plain
        // folders.
        file("Backup/x.txt", 10, date);
        file("Documents/y.txt", 10, date);
        file("Download/z.txt", 10, date);
        openBrowser();
        // No filter is opened before the copy, only the Camera folder.
        tap("Camera");
        waitListed();

        itemMenu("sunset.png", 0);
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        ActivityBrowseFolder picker = Robolectric.buildActivity(ActivityBrowseFolder.class, request.intent).setup().get();
        idleUntil(() -> !picker.progressDialog.isShowing());
        pick(picker, "Internal storage");
        pick(picker, "Backup");
        picker.okButton.performClick();
        shadowOf(browser).receiveResult(request.intent, 1, shadowOf(picker).getResultIntent());
        File copy = new File(internal, "Backup/sunset.png");
        idleUntil(() -> browser.pendingOps.isEmpty() && !browser.waitDialog.isShowing());

        browser.filterIcons.get(1).performClick();
        waitListed();
        // Four photos means the three images plus the copy in Backup, so the scan covered the
        // whole storage and not only the item copied before it.
        assertEquals("Photo(4)", title());
        assertTrue(inAlbum(copy.getPath()));
        browser.filterIcons.get(4).performClick();
        waitListed();
        // Three documents are the three .txt files.
        assertEquals("Document(3)", title());
    }
}
