/*
 * Checks what tapping and long-pressing items starts: an image opens GalleryShow for result at the
 * tapped image, where a fling and a two-finger pinch drive the GalleryExt and its ZoomImageView,
 * and documents and audio go out as ACTION_VIEW intents typed by MIME. The long-press menu grid's
 * entry 2 shares a file and entry 3 shows its details. Started intents are read from the shadows
 * of the browser, and the gallery's scroll is run by stepping the main looper while moving the
 * clock.
 */
package usb.otg.file_manager.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.FileHelper;
import usb.otg.file_manager.activity.GalleryShow;

public class GalleryAndFileActionsTest extends BrowserTestBase {

    @Test
    public void tapSecondImageOpensGalleryThereAndFlingLeftShowsThird() throws Exception {
        // Modification times 1000, 2000 and 3000 put the gallery in the order a, b, c, so b is at
        // position 1.
        image("Pics/a.png", Color.RED, 1000L);
        File b = image("Pics/b.png", Color.GREEN, 2000L);
        image("Pics/c.png", Color.BLUE, 3000L);
        openBrowser();
        tap("Pics");
        waitListed();
        tap("b.png");
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(GalleryShow.class.getName(), started.intent.getComponent().getClassName());
        // 5 is the request code the browser uses for the gallery.
        assertEquals(5, started.requestCode);

        GalleryShow show = Robolectric.buildActivity(GalleryShow.class, started.intent).setup().get();
        GalleryExt gallery = show.gallery;
        assertEquals(3, gallery.getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(b.getPath(), show.images.get(1).getPath());
        ZoomImageView view = (ZoomImageView) gallery.getSelectedView();
        assertEquals(1, view.position);
        // The test images are 40 pixels wide (see the 40x30 in the details below).
        assertEquals(40f, view.bitmapWidth, 0f);

        long now = SystemClock.uptimeMillis();
        // The finger moves 300 px left, from x 400 to 100, with a velocity of -2000, so the
        // gallery moves on to the next image.
        MotionEvent e1 = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0);
        MotionEvent e2 = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0);
        gallery.onFling(e1, e2, -2000, 0);
        // The scroll reposts itself until its time is up, so the clock must move between tasks.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(2, gallery.getSelectedItemPosition());
        assertEquals("c.png", new File(show.images.get(2).getPath()).getName());

        // A pinch that spreads two fingers zooms in; a second pinch, started with the fingers
        // closer, does not zoom on its first move.
        view = (ZoomImageView) gallery.getSelectedView();
        pinch(gallery, MotionEvent.ACTION_DOWN, 0);
        // The pointer index 1 shifted into the action marks this down as the second finger's.
        pinch(gallery, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        pinch(gallery, MotionEvent.ACTION_MOVE, 100);
        // The span goes from 100 to 200, twice as wide, so the image grows past its fit width.
        pinch(gallery, MotionEvent.ACTION_MOVE, 200);
        assertTrue(view.displayWidth > view.fitWidth);
        pinch(gallery, MotionEvent.ACTION_UP, 0);
        float zoomed = view.displayWidth;
        pinch(gallery, MotionEvent.ACTION_DOWN, 0);
        // The second pinch starts with the fingers 40 px apart, not the 200 px the last pinch
        // ended at.
        pinch(gallery, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40);
        pinch(gallery, MotionEvent.ACTION_MOVE, 40);
        // The move keeps the 40 px span, so an unchanged width shows the first move of a new pinch
        // is measured from its own start.
        assertEquals(zoomed, view.displayWidth, 0f);
    }

    /** One finger at (100, 300) and, when span is above 0, a second one span pixels to its right. */
    private static void pinch(GalleryExt gallery, int action, int span) {
        // One pointer when span is 0, else two; the second sits at x 100 + span.
        int count = span > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * span;
            coords[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        // Only the action, the pointer count and the coordinates matter; meta, button, device,
        // edge, source and flag fields are 0, and both precisions are 1.
        gallery.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /**
     * Returns the menu grid so the caller can click an entry: 2 shares and 3 shows details.
     */
    private GridView longPress(String name) {
        browser.gridView.getOnItemLongClickListener().onItemLongClick(browser.gridView, null, indexOf(name), 0);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
    }

    @Test
    public void shareSendsFileWithMimeTypeAndInfoShowsImageDetails() throws Exception {
        File pic = image("Pics/p.png", Color.RED, 1000L);
        openBrowser();
        tap("Pics");
        waitListed();

        longPress("p.png").performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse("file://" + pic.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        longPress("p.png").performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        // The path is shown with Internal storage in place of the storage root.
        assertEquals("Internal storage/Pics/p.png", text(info, R.id.tvPath1));
        assertEquals(FileHelper.formatFileSize(pic.length()), text(info, R.id.tvSize1));
        assertEquals(FileHelper.formatDate(1000L), text(info, R.id.tvDate1));
        // Width by height of the 40 by 30 test image.
        assertEquals("40x30", text(info, R.id.tvWihe1));
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingDocumentAndAudioViewsThemWithTheirMimeType() throws Exception {
        File doc = file("Docs/report.pdf", 10, 1000L);
        file("Docs/song.mp3", 10, 1000L);
        openBrowser();
        tap("Docs");
        waitListed();

        tap("report.pdf");
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("file://" + doc.getPath()), view.getData());

        tap("song.mp3");
        view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
    }
}
