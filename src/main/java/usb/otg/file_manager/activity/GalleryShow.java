/*
 * Shows a full-screen, swipeable image viewer over the filtered items that Browser.fileBrowser
 * holds, and opens it at the index passed in the "position" extra. onCreate reads the display size
 * first, because the adapter uses screenWidth and screenHeight both to size each ZoomImageView and
 * to scale its bitmap. The item count is copied into gallery.itemCount before the adapter is set.
 * images is assigned only here, so the viewer keeps the list as it was when the screen was
 * created.
 */
package usb.otg.file_manager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.List;

import usb.otg.file_manager.R;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.b.FileTypes.FileItem;
import usb.otg.file_manager.components.GalleryExt;
import usb.otg.file_manager.components.ZoomImageView;

/**
 * Full-screen image viewer. The "position" extra indexes Browser.fileBrowser's filtered items: the
 * images of the current folder, or of the open album. GalleryExt does swipe, fling and pinch zoom.
 */
public class GalleryShow extends Activity {
    public GalleryExt gallery;
    public List<FileItem> images;
    private int screenWidth;
    private int screenHeight;

    /**
     * getView ignores convertView and builds a new ZoomImageView for every position, so each swipe
     * decodes the file again at screen size; getItemId simply returns the position.
     */
    private BaseAdapter imageAdapter = new BaseAdapter() {
        @Override
        public int getCount() { return images.size(); }
        @Override
        public Object getItem(int position) { return images.get(position); }
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZoomImageView view = new ZoomImageView(GalleryShow.this, screenWidth, screenHeight, position);
            view.setLayoutParams(new Gallery.LayoutParams(screenWidth, screenHeight));
            view.setImageBitmap(FileHelper.loadScaledBitmap(false, false, images.get(position).getPath(), screenWidth, screenHeight));
            return view;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why the title and
        // fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery_show);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // images must be set before setAdapter, because getCount reads its size.
        images = Browser.fileBrowser.getFilteredItems();
        gallery = (GalleryExt) findViewById(R.id.gallery);
        gallery.itemCount = images.size();
        gallery.setAdapter(imageAdapter);
        // The starting intent must carry extras: if there are none, getExtras() returns null and
        // this line throws.
        gallery.setSelection(getIntent().getExtras().getInt("position"));
    }
}
