/*
 * Shows one folder's entries from the public items list, which callers fill directly.
 * folderComparator orders the entries, putting the up-level marker first, and notifyDataSetChanged
 * sorts again after notifying. getView draws the marker with menu item 15's icon and the up_level
 * string. Every other entry gets menu item 16's icon and its own name, with icon and text sized
 * from itemSize.
 */
package usb.otg.file_manager.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.FileHelper;
import usb.otg.file_manager.components.ScrollingTextView;
import usb.otg.file_manager.b.FileTypes.FileItem;

public class FolderAdapter extends BaseAdapter {

	private final class FolderViewHolder {
		ScrollingTextView nameView;
		ImageView icon;
	}

	private LayoutInflater inflater;
	public List<FileItem> items = new ArrayList<FileItem>();
	public int itemSize = 0;

	private int rowMode;

	private Handler handler;
	private Context context;

	// The up-level entry ("UP12345#&@") comes first, then items of type 0, then the rest, each by name.
	Comparator<FileItem> folderComparator = new Comparator<FileItem>() {

		public int compareFolders(final FileItem fditem1,
				final FileItem fditem2) {

			// The marker check runs before the type checks, so the marker goes first whatever its
			// type; two markers give -1.
			if (fditem1.getName().equals("UP12345#&@"))
				return -1;
			else if (fditem2.getName().equals("UP12345#&@"))
				return 1;

			if (fditem1.getType() == 0 && fditem2.getType() == 0)
				return fditem1.getName().compareToIgnoreCase(fditem2.getName());
			else if (fditem1.getType() == 0 && fditem2.getType() != 0)
				return -1;
			else if (fditem1.getType() != 0 && fditem2.getType() == 0)
				return 1;

			// With both types non-zero, entries sort ascending by name ignoring case.
			return fditem1.getName().compareToIgnoreCase(fditem2.getName());

		}

		@Override
		public int compare(FileItem lhs, FileItem rhs) {
			return compareFolders(lhs, rhs);
		}

	};

	public FolderAdapter(final Context context, final int size,
			Handler handler, int rowMode) {

		inflater = LayoutInflater.from(context);

		itemSize = size;
		this.handler = handler;
		this.context = context;
		this.rowMode = rowMode;

		items.clear();

	}

	public FileItem getEntry(int position) {
		return items.get(position);
	}

	/**
	 * Sorts in place without notifying; notifyDataSetChanged sorts as well.
	 */
	public void sortItems() {
		Collections.sort(items, folderComparator);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		FolderViewHolder holder;

		// Sizing and padding are applied only on inflation, so recycled rows keep the itemSize
		// they were built with.
		if (v == null) {

			holder = new FolderViewHolder();

			v = inflater.inflate(R.layout.folder_row, null);

			holder.nameView = (ScrollingTextView) v
					.findViewById(R.id.name);
			holder.icon = (ImageView) v.findViewById(R.id.icon);

			// layout params defines thumbnail size..
			holder.icon.getLayoutParams().height = itemSize;
			holder.icon.getLayoutParams().width = itemSize;

			// For example, itemSize 120 gives 8 px icon padding, 12 px name padding and text size
			// 20, scaled as sp because no unit is passed.
			holder.icon.setPadding(itemSize / 15, itemSize / 15,
					itemSize / 15, itemSize / 15);

			holder.nameView.setPadding(itemSize / 10, itemSize / 10, 0, 0);
			holder.nameView.setTextSize(itemSize / 6);

			v.setTag(holder);

		} else {

			holder = (FolderViewHolder) v.getTag();

		}

		// Checked on every bind because a recycled row may have shown either kind of entry.
		if (items.get(position).getName().equals("UP12345#&@")) {
			holder.icon
					.setImageURI(Uri.parse(FileHelper.menuItems.get(15).path));

			holder.nameView.setText(R.string.up_level);
		} else {

			holder.icon
					.setImageURI(Uri.parse(FileHelper.menuItems.get(16).path));
			holder.nameView.setText(items.get(position).getName());
		}
		return v;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The sort runs after observers are notified; because it is in place, rows bound after
		// this call see the new order.
		Collections.sort(items, folderComparator);

	}

}
