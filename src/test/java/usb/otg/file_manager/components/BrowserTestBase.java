/*
 * Provides shared setup for browser tests. It puts the emulated external storage in the mounted
 * state, resets Browser.fileBrowser's root, and writes plain or image files with chosen
 * modification times. It opens LocalBrowser the way a user would, from the main screen's first
 * storage row. Later steps poll with idleUntil, which alternates short sleeps with draining the
 * main looper so that background work can deliver. Helpers find and tap entries by name through
 * the static LocalBrowser.fileAdapter, so they see only what the latest listing holds.
 */
package usb.otg.file_manager.components;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.ActivityMain;
import usb.otg.file_manager.b.Browser;

/** Files in the emulated external storage, and the browser opened from the main screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BrowserTestBase {
    protected File internal;
    protected ActivityMain main;
    protected ActivityController<LocalBrowser> controller;
    protected LocalBrowser browser;

    @Before
    public void resetPicker() {
        // The mounted state is set first, so the external storage directory is treated as present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        internal = Environment.getExternalStorageDirectory();
        // Browser.fileBrowser is static and outlives each test, so its root is reset to keep one
        // test's path from carrying into the next.
        Browser.fileBrowser.setRootPath("/");
    }

    protected File file(String path, int size, long modified) throws Exception {
        File file = new File(internal, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Byte i is i*7 plus the path length; for "a.txt" (length 5) the bytes run 5, 12, 19 and
        // so on, wrapping once they pass the byte range.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 7 + path.length());
        Files.write(file.toPath(), bytes);
        // The modification time is set after writing, because writing the file updates it.
        file.setLastModified(modified);
        return file;
    }

    protected File image(String path, int color, long modified) throws Exception {
        File file = new File(internal, path);
        file.getParentFile().mkdirs();
        // A single-colour 40x30 bitmap saved as PNG, so the file decodes as a real image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        // Idles once before the first check, so results that are already posted count; then it
        // makes up to 400 passes of 10 ms, about 4 seconds, before failing with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    protected String title() {
        return browser.titleView.getText().toString();
    }

    /** Taps storage row 0 of the main screen and waits for the browser's first listing. */
    protected LocalBrowser openBrowser() throws Exception {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView storages = main.findViewById(R.id.lvMain);
        // Row 0 is internal storage; the browser is started for a result, so it is rebuilt from
        // the captured intent.
        storages.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(LocalBrowser.class, intent).setup();
        browser = controller.get();
        // An existing wait dialog that is no longer showing, together with a non-empty title,
        // marks the first listing as done.
        idleUntil(() -> browser.waitDialog != null && !browser.waitDialog.isShowing() && title().length() > 0);
        return browser;
    }

    protected int indexOf(String name) {
        for (int i = 0; i < LocalBrowser.fileAdapter.getCount(); i++)
            if (LocalBrowser.fileAdapter.getItemAt(i).getName().equals(name)) return i;
        // Returns -1 when no entry has that name.
        return -1;
    }

    protected void tap(String name) throws Exception {
        browser.gridView.performItemClick(null, indexOf(name), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitListed() throws Exception {
        // Unlike openBrowser, this assumes that waitDialog already exists.
        idleUntil(() -> !browser.waitDialog.isShowing());
    }
}

