/*
 * Binds each entry of the browser's storages list to a row sized from itemHeight and itemWidth.
 * getView reads the entry's type to pick the icon and background, and its label to fill the name.
 * Each time a row is bound it queries the File at the entry's path for total and free space, which
 * fill the size text and a 0 to 100 usage bar.
 */
package usb.otg.file_manager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.FileHelper;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.components.ScrollingTextView;

/**
 * One row per entry in browser.storages, with icon, name, total and free space, and a usage bar.
 */
public class StorageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
	/**
	 * Storages are read live from this browser on every call, so a change to its list shows after
	 * the next refresh.
	 */
	public Browser.FileBrowser browser;
    public int itemHeight = 0;
    public int itemWidth = 0;
    private Context context;

	/**
	 * itemHeight and itemWidth are pixel sizes from which every child view's size is derived.
	 */
	public StorageAdapter(Context context, int itemHeight, int itemWidth, Browser.FileBrowser browser) {
		inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.context = context;
	    this.browser = browser;
	}

	@Override
	public int getCount() {
		return browser.storages.size();
	}

	public String getStorageName(int position)
	{
		return browser.storages.get(position).label;
	}

	@Override
	public Object getItem(int position) {
		// Returns the storage label as a String, not the storage entry.
		return getStorageName(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position.
		return position;
	}

    @SuppressLint("ResourceType")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StorageRowHolder holder;
		// Sizes are applied only when a row is inflated; a recycled row keeps them, so new
		// itemHeight or itemWidth values affect only newly inflated rows.
		if (convertView == null) {
			holder = new StorageRowHolder();
            convertView = inflater.inflate(R.layout.storage_row, null);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.row_layout);
            holder.rowLayout.setPadding(0, 0, itemHeight/32, 0);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.ivArrow);
            // Integer division rounds down: with itemHeight 160 the arrow is 106 wide and 160
            // high, the icon is a 160 square and the bar is 20 high.
            holder.arrowView.getLayoutParams().width = itemHeight *2/3;
            holder.arrowView.getLayoutParams().height = itemHeight;
            holder.iconView.getLayoutParams().height = itemHeight;
            holder.iconView.getLayoutParams().width = itemHeight;
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.progressBar.getLayoutParams().height = itemHeight/8;
            holder.progressBar.getLayoutParams().width = itemWidth/2;
            holder.nameView = (ScrollingTextView) convertView.findViewById(R.id.tvName);
            holder.nameView.getLayoutParams().height = itemHeight*7/16;
            // With itemHeight 160 the name is 70 high with 45 px text, and the size text is 40 px.
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight*2/7);
            holder.nameView.setPadding(itemHeight/8, 0, 0, 0);
            holder.sizeView = (ScrollingTextView) convertView.findViewById(R.id.tvSize);
            holder.sizeView.getLayoutParams().width = itemWidth/2;
            holder.sizeView.getLayoutParams().height = itemHeight*7/16;
            holder.sizeView.setPadding(0, 0, itemHeight/8, 0);
            holder.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight / 4);
			convertView.setTag(holder);
		} else {
			holder = (StorageRowHolder) convertView.getTag();
		}
        // Types 0, 1 and 2 set both icon and background; any other type sets neither, so a
        // recycled row keeps the previous ones.
        if (browser.storages.get(position).type == 0)
        {
            holder.iconView.setImageResource(R.drawable.icon_phone);
            holder.rowLayout.setBackgroundResource(R.xml.internal_shape);
        }
        else
        if (browser.storages.get(position).type == 1)
        {
            holder.iconView.setImageResource(R.drawable.icon_microsd);
            holder.rowLayout.setBackgroundResource(R.xml.sd_shape);
        }
        else
        if (browser.storages.get(position).type == 2)
        {
            holder.iconView.setImageResource(R.mipmap.ic_launcher);
            holder.rowLayout.setBackgroundResource(R.xml.usb_shape);
        }

        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.xml.progress_sp));
        holder.nameView.setText(browser.storages.get(position).label);
        // Space is queried from the path on every bind; a path that names no partition reports 0
        // for both total and free space.
        File file = new File(browser.storages.get(position).path);
        String total = FileHelper.formatFileSize(file.getTotalSpace());
        // The size text joins the total label, the total, three spaces, the available label and
        // the free space.
        holder.sizeView.setText(context.getResources().getText(R.string.total) + total + "   " + context.getResources().getText(R.string.available) + FileHelper.formatFileSize(file.getFreeSpace()));
        holder.progressBar.setMax(100);
        // Percent used is computed in long, so 100 times a byte count cannot overflow int. A total
        // of 64 GB with 16 GB free gives 75. A missing or unmounted path has a total of 0 and shows 0.
        holder.progressBar.setProgress(file.getTotalSpace() == 0 ? 0 : (int) ((100 * (file.getTotalSpace() - file.getFreeSpace())) / file.getTotalSpace()) );

		return convertView;
	}

    private final class StorageRowHolder {
        ScrollingTextView nameView;
        ScrollingTextView sizeView;
        ImageView iconView;
        ImageView arrowView;
        RelativeLayout rowLayout;
        ProgressBar progressBar;
    }

}
