/*
 * Checks the category filters and the thumbnails they show: photos grouped into month albums,
 * video, audio and document lists, the switch between grid and list, and the image and album
 * thumbnails cached as files under the FileHelper thumb paths. Filters are chosen by index in
 * browser.filterIcons (0 storage, 1 photo, 2 video, 3 audio, 4 document, 5 grid or list), and
 * results are read from the static LocalBrowser adapters and Browser.fileBrowser.albums.
 * Thumbnails are made in the background, so the checks poll with idleUntil and waitListed.
 */
package usb.otg.file_manager.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.FileHelper;
import usb.otg.file_manager.b.Browser;

public class FiltersAndThumbnailsTest extends BrowserTestBase {

    /**
     * Calendar months start at 0, so month 1 becomes January; date(2024, 1, 15) is 15 January 2024
     * at 12:00 local time, well inside its day.
     */
    static long date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    private void filter(int icon) throws Exception {
        browser.filterIcons.get(icon).performClick();
        waitListed();
    }

    /**
     * Cover file of an album: its path escaped by FileHelper.escapeFileName, under albumThumbPath.
     */
    private File cover(int album) {
        return new File(FileHelper.albumThumbPath, FileHelper.escapeFileName(Browser.fileBrowser.albums.get(album).path));
    }

    @Test
    public void filtersShowAlbumsPerMonthAndCategoriesOfTheWholeStorage() throws Exception {
        // Dates of 15 and 20 January and 10 March 2024 give two month albums: 2024-01 with two
        // images and 2024-03 with one.
        image("DCIM/a.png", Color.RED, date(2024, 1, 15));
        image("DCIM/b.png", Color.GREEN, date(2024, 1, 20));
        image("Pictures/c.png", Color.BLUE, date(2024, 3, 10));
        file("Movies/v.mp4", 100, date(2024, 2, 1));
        file("Music/m.mp3", 100, date(2024, 2, 1));
        file("Music/n.wav", 100, date(2024, 2, 1));
        file("Documents/d.pdf", 100, date(2024, 2, 1));
        openBrowser();

        filter(1);
        assertEquals("Photo(3)", title());
        assertEquals(View.VISIBLE, browser.albumGrid.getVisibility());
        assertEquals(2, LocalBrowser.albumAdapter.getCount());
        // Album 0 is the newest month, 2024-03, with one image.
        assertEquals("2024-03(1)", LocalBrowser.albumAdapter.getAlbum(0).key + "(" + LocalBrowser.albumAdapter.getAlbum(0).items.size() + ")");
        // Position 1 is 2024-01; opening it lists its two images.
        browser.albumGrid.performItemClick(null, 1, 0);
        waitListed();
        assertEquals("2024-01(2)", title());
        assertEquals(2, LocalBrowser.fileAdapter.getCount());

        filter(2);
        assertEquals("Video(1)", title());
        filter(3);
        // Audio counts both the .mp3 and the .wav.
        assertEquals("Audio(2)", title());
        filter(4);
        assertEquals("Document(1)", title());
        assertEquals("d.pdf", LocalBrowser.fileAdapter.getItemAt(0).getName());

        filter(0);
        assertEquals("Internal storage", title());
        assertEquals(View.VISIBLE, browser.gridView.getVisibility());
        // Filter 5 swaps the grid for the list.
        filter(5);
        assertEquals(View.VISIBLE, browser.listView.getVisibility());
        assertEquals(View.GONE, browser.gridView.getVisibility());
    }

    @Test
    public void backFromAnAlbumWhileItsThumbnailIsDoneShowsTheAlbumGrid() throws Exception {
        image("DCIM/a.png", Color.RED, date(2024, 1, 15));
        image("DCIM/b.png", Color.GREEN, date(2024, 1, 20));
        image("Pictures/c.png", Color.BLUE, date(2024, 3, 10));
        openBrowser();
        filter(1);
        // Opens the January album; one idle plus a 1.5 s sleep gives the background thumbnail work
        // time to finish while the album is shown.
        browser.albumGrid.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitListed();
        assertEquals("Photo(3)", title());
        assertEquals(View.VISIBLE, browser.albumGrid.getVisibility());
        // Both album covers must still get drawn after going back.
        idleUntil(() -> ((ImageView) browser.albumGrid.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null
                && ((ImageView) browser.albumGrid.getChildAt(1).findViewById(R.id.icon)).getDrawable() != null);
    }

    @Test
    public void imagesAndAlbumsGetCachedThumbnailsAndAKeptCoverIsReused() throws Exception {
        File[] images = {image("DCIM/a.png", Color.RED, date(2024, 1, 15)),
                image("DCIM/b.png", Color.GREEN, date(2024, 1, 20)), image("DCIM/c.png", Color.BLUE, date(2024, 1, 25))};
        // A text file beside the images, so thumbnail files are checked only for the images.
        file("DCIM/notes.txt", 10, date(2024, 1, 25));
        openBrowser();
        tap("DCIM");
        waitListed();
        for (File image : images) {
            String name = FileHelper.escapeFileName(image.getPath());
            int position = indexOf(image.getName());
            // getChildAt(position) takes the child index as the adapter position, which holds
            // while the grid is not scrolled.
            idleUntil(() -> new File(FileHelper.gridThumbPath, name).exists() && new File(FileHelper.listThumbPath, name).exists()
                    && ((ImageView) browser.gridView.getChildAt(position).findViewById(R.id.icon)).getDrawable() != null);
        }
        filter(5);
        for (File image : images) {
            int position = indexOf(image.getName());
            idleUntil(() -> ((ImageView) browser.listView.getChildAt(position).findViewById(R.id.icon)).getDrawable() != null);
        }
        // A second filter 5 goes back to the grid.
        filter(5);

        filter(1);
        // Waits for the cover, the .txt list beside it and the end of loading.
        idleUntil(() -> cover(0).exists() && new File(cover(0).getPath() + ".txt").exists() && !browser.loading);
        assertTrue(FileHelper.verifyRecentList(cover(0).getPath() + ".txt", Browser.fileBrowser.albums.get(0).items));
        assertNotNull(((ImageView) browser.albumGrid.getChildAt(0).findViewById(R.id.icon)).getDrawable());
        // A past modification time marks the cover; if it were rewritten, the time would change.
        cover(0).setLastModified(1000L);
        filter(0);
        filter(1);
        // Gives any rewrite of the cover time to run before the time is checked.
        for (int i = 0; i < 30; i++) waitListed();
        assertEquals(1000L, cover(0).lastModified());
    }
}
