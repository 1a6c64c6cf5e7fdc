/*
 * Feeds an album grid from the shared Browser.fileBrowser.albums list, labelling each cell with
 * the album key and item count. The constructor sorts that list, and sortAlbums re-sorts it and
 * then each album's items. getView decodes a cached thumbnail under FileHelper.albumThumbPath only
 * when the thumbnail file exists and a companion .txt check passes. Otherwise it shows a
 * placeholder and posts a message to the supplied handler. One touch listener serves every icon:
 * it records the pressed view's position and plays a short press animation.
 */
package usb.otg.file_manager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.Comparator;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.FileHelper;
import usb.otg.file_manager.components.ScrollingTextView;
import usb.otg.file_manager.b.FileTypes.FileGroup;
import usb.otg.file_manager.b.FileTypes.FileItem;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.b.Browser.StorageUtils;

/**
 * Adapter over the shared Browser.fileBrowser.albums list; its sorting reorders that list in
 * place for every other user of it.
 */
public class AlbumAdapter extends BaseAdapter {

	// Sorts albums by their sort key in descending order.
	Comparator<FileGroup> albumComparator = new Comparator<FileGroup>() {

		public int compareAlbums(final FileGroup fditem1,
				final FileGroup fditem2) {

			// The arguments are swapped, so titles sort from Z to A ignoring case; for example,
			// compare("Autumn", "beach") is positive and puts "beach" first.
			return fditem2.title.compareToIgnoreCase(fditem1.title);

		}

		@Override
		public int compare(FileGroup lhs, FileGroup rhs) {
			return compareAlbums(lhs, rhs);
		}

	};

	// Items of type 0 come first, sorted by name; the others by sort key, descending.
	Comparator<FileItem> fileComparator = new Comparator<FileItem>() {

		public int compareFileItems(final FileItem fditem1,
				final FileItem fditem2) {

			// Type-0 items sort ascending by name ignoring case, and ahead of any non-zero type;
			// for example, type 0 against type 2 returns -1.
			if (fditem1.getType() == 0 && fditem2.getType() == 0)
				return fditem1.getName().compareToIgnoreCase(fditem2.getName());
			else if (fditem1.getType() == 0 && fditem2.getType() != 0)
				return -1;
			else if (fditem1.getType() != 0 && fditem2.getType() == 0)
				return 1;

			// When both types are non-zero the arguments are swapped, so date texts sort in
			// descending case-insensitive string order.
			return fditem2.getDateText().compareToIgnoreCase(fditem1.getDateText());

		}

		@Override
		public int compare(FileItem lhs, FileItem rhs) {
			return compareFileItems(lhs, rhs);
		}

	};

	/**
	 * Holds one cell's looked-up views, stored as the cell's tag so recycled cells skip the
	 * findViewById calls.
	 */
	private final class AlbumViewHolder {
		ScrollingTextView dateText;
		ImageView icon;
		ImageView[] iconViews = new ImageView[5];
	}

	private LayoutInflater inflater;
	public Boolean enabled = true;
	private Handler handler;
	private int messageId;
	private Context context;

	public AlbumAdapter(Context context, int itemHeight, int itemSize,
			Handler handler, int messageId) {

		inflater = LayoutInflater.from(context);
		this.itemHeight = itemHeight;
		this.itemSize = itemSize;
		this.handler = handler;
		this.messageId = messageId;
		this.context = context;

		// The shared list is sorted in place here, so positions follow the comparator order from
		// the first getView.
		Collections.sort(Browser.fileBrowser.albums, albumComparator);

	}

	public FileGroup getAlbum(int position) {
		return Browser.fileBrowser.albums.get(position);
	}

	/**
	 * Both sorts run in place on shared lists; the grid shows the new order only after a data-set
	 * change notification.
	 */
	public void sortAlbums() {
		Collections.sort(Browser.fileBrowser.albums, albumComparator);
		for (FileGroup album : Browser.fileBrowser.albums) {

			Collections.sort(album.items, fileComparator);

		}
	}

	@Override
	public int getCount() {
		return Browser.fileBrowser.albums.size();
	}

	@Override
	public Object getItem(int position) {
		return getAlbum(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list is re-sorted.
		return position;
	}

	/**
	 * The touch listener sets these on each ACTION_DOWN to the pressed icon's left and top within
	 * its parent.
	 */
	public float viewLeft, viewTop;

	/**
	 * itemHeight sets half of it as bottom padding and a quarter as text size in pixels; for
	 * example, 200 gives 100 px padding and 50 px text.
	 */
	public int itemHeight = 0;
	public int itemSize;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		AlbumViewHolder holder;

		// Only newly inflated cells get sizing and the listener, so later itemHeight or itemSize
		// changes reach new cells only.
		if (v == null) {

			holder = new AlbumViewHolder();

			v = inflater.inflate(R.layout.album_grid, null);

			RelativeLayout rl = (RelativeLayout) v
					.findViewById(R.id.row_layout);
			rl.setPadding(0, 0, 0, itemHeight / 2);
			holder.dateText = (ScrollingTextView) v.findViewById(R.id.tvDate);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.icon.getLayoutParams().height = itemSize;
			holder.icon.getLayoutParams().width = itemSize;
			holder.icon.setOnTouchListener(touchListener);
			holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight / 4);

			v.setTag(holder);

		} else
			holder = (AlbumViewHolder) v.getTag();

		Bitmap bmp = null;

		// A position past the end of the shared list is skipped, and the returned cell keeps
		// whatever it last showed.
		if (Browser.fileBrowser.albums.size() > position) {
			holder.dateText
					.setText(Browser.fileBrowser.albums.get(position).key
							+ "("
							+ Browser.fileBrowser.albums.get(position).items.size()
							+ ")");

			// Use the cached thumbnail only while it still matches the album's files.
			if (StorageUtils.fileExists(FileHelper.albumThumbPath
					+ "/"
					+ FileHelper.escapeFileName(
							Browser.fileBrowser.albums.get(position).path)))
				if (FileHelper.verifyRecentList(FileHelper.albumThumbPath + "/"
						+ FileHelper.escapeFileName(Browser.fileBrowser.albums.get(position).path)
						+ ".txt", Browser.fileBrowser.albums.get(position).items)) {

					// Reached only when the file exists and verifyRecentList accepts the .txt file
					// for the album's items. A null decode still falls through to the placeholder
					// below.
					bmp = FileHelper.decodeBitmapFile(context, FileHelper.albumThumbPath
							+ "/"
							+ FileHelper.escapeFileName(
									Browser.fileBrowser.albums.get(position).path));
					if (bmp != null) {
						holder.icon.setImageBitmap(bmp);
					}
				}

			// A missing, rejected or undecodable thumbnail shows menu item 17's path and posts a
			// state message with messageId, position and album path. This repeats on every bind of
			// that position until a thumbnail passes.
			if (bmp == null) {
				holder.icon.setImageURI(Uri
						.parse(FileHelper.menuItems.get(17).path));

				handler.sendMessage(FileHelper.createStateMessage(messageId, position,
						Browser.fileBrowser.albums.get(position).path, 3, -1,
						-1));
			}
		}

		return v;
	}

	// Briefly shrinks the pressed view and scales it back.
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				viewLeft = v.getLeft();
				viewTop = v.getTop();

				AnimationSet animSet = new AnimationSet(true);
				animSet.setInterpolator(new AccelerateDecelerateInterpolator());

				// Scales to 96% around the view's centre in 80 ms.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 0.96f,
						1.0f, 0.96f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

				animation.setDuration(80);
				animation.setFillAfter(true);

				animSet.addAnimation(animation);

				ScaleAnimation reverseAnimation = new ScaleAnimation(0.96f, 1.0f, 0.96f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

				reverseAnimation.setDuration(80);
				reverseAnimation.setFillAfter(true);
				// The 80 ms offset starts the scale back once the shrink ends, giving a 160 ms
				// pulse that stays at full size.
				reverseAnimation.setStartOffset(80);

				animSet.addAnimation(reverseAnimation);

				v.startAnimation(animSet);

			}

			// Returning false leaves the touch unconsumed, so the view's normal click handling
			// still runs.
			return false;
		}
	};
}
