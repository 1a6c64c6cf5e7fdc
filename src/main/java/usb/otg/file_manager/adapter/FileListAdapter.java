/*
 * Adapts the shared current file list held by Browser.fileBrowser into list rows or grid cells,
 * choosing the layout from the parent view's tag. In selection mode only type-4 entries are
 * visible. toRealPosition turns each visible position into a real list index, and every accessor,
 * removeItem and getView go through it. sortItems reorders the shared list with sortComparator,
 * which reads the mutable sortMode field. For type-4 entries getView decodes cached thumbnail
 * files, and when none decodes it posts a state message to the supplied handler instead of loading
 * anything itself.
 */
package usb.otg.file_manager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.FileHelper;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.b.FileTypes;
import usb.otg.file_manager.components.ScrollingTextView;

public class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Flipping this changes getCount and which list index each position points to, so views built
     * under the old mode no longer match the list until the adapter is refreshed.
     */
    public Boolean selectionMode = false;
    public Boolean showGrid = true;
    /**
     * Read by sortComparator on every comparison, so a new value takes effect on the next
     * sortItems call: 0 sorts by name, 1 by size, 2 by date text, and 3 to 5 sort by the same
     * three in reverse order.
     */
    public int sortMode = 0;
    /**
     * Base pixel size for list rows: the icon, the colour strip, the text sizes and the paddings
     * are all fractions of it.
     */
    public int iconSize = 0;
	/**
	 * Width and height in pixels of each grid cell.
	 */
	public int cellSize;
    private Context context;
	/**
	 * handler and messageWhat carry thumbnail state messages out of getView for type-4 entries.
	 */
	private Handler handler;
	private int messageWhat;

	public FileListAdapter(Context context, int iconSize, int cellSize, Handler handler, int messageWhat) {
		inflater = LayoutInflater.from(context);
		this.iconSize = iconSize;
		this.cellSize = cellSize;
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

    // In selection mode, maps a visible position to the list index of the matching type-4 entry
    private int toRealPosition(int position)
    {
        // Outside selection mode a visible position already is the list index.
        if (!selectionMode) return position;
        // A position past the filtered count falls back to index 0.
        if (position >= getCount()) return 0;
        int j = -1;
        // Returns the index of the (position+1)-th entry of type 4, the entries getCount counts.
        // For example, types [4,0,0,4] with position 1 give 3.
        for (int i=0; i<=position; i++)
        {
            do{
                j++;
            }
            while (Browser.fileBrowser.getCurrentList().get(j).getType() != 4);
        }
        return j;
    }

    /**
     * Returns the number p of positions passed before the entry whose path equals path, or -1 when
     * no visible entry matches. In selection mode, positions that hold a type-0 entry are left out
     * of p. With an empty view the loop never runs and 0 is returned. Example: outside selection
     * mode, paths [a,b,c] and path c give 2.
     */
    public int findPosition(String path)
    {
        int i = 0; int p = 0;
        while (i<getCount() && !Browser.fileBrowser.getCurrentList().get(toRealPosition(i)).getPath().equals(path))
        {
            if (!selectionMode || Browser.fileBrowser.getCurrentList().get(toRealPosition(i)).getType() != 0) p++;
            i++;
            // Running off the end marks the path as absent with -1.
            if (i>=getCount()) p=-1;
        }
        return p;
    }

	/**
	 * Sorts the shared list in place, so every holder of Browser.fileBrowser.getCurrentList() sees
	 * the new order; the adapter does not refresh its views itself.
	 */
	public void sortItems()
	{
		Collections.sort(Browser.fileBrowser.getCurrentList(), sortComparator);
	}
	/**
	 * position is a visible position and is mapped first, so in selection mode it removes the
	 * matching type-4 entry from the full list.
	 */
	public void removeItem(int position)
	{
		Browser.fileBrowser.getCurrentList().remove(toRealPosition(position));
	}

	public FileTypes.FileItem getItemAt(int position)
	{
        return Browser.fileBrowser.getCurrentList().get(toRealPosition(position));
	}

    @Override
    public int getCount() {
        // In selection mode the count is the number of type-4 entries, found by a full scan of the
        // list on each call.
        if (!selectionMode)
            return Browser.fileBrowser.getCurrentList().size();
        else { int count = 0;
            for (int i=0; i<Browser.fileBrowser.getCurrentList().size(); i++)
            if (Browser.fileBrowser.getCurrentList().get(i).getType() == 4)
                count++;
            return count;
        }
    }

	@Override
	public Object getItem(int position) {
        return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the visible position, so it changes whenever sorting, removal or a switch of
		// selection mode shifts entries.
		return position;
	}

    /**
     * Builds or reuses a view for the parent's tag, then fills it from the entry at the mapped
     * position: the name and its colours, the list sizes and stripes or the grid padding, and an
     * icon chosen by entry type. State that differs between positions is set again on each call,
     * because a recycled view may still carry colours, tints or bitmaps from an earlier position.
     */
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileRowHolder holder;
		// A new view is inflated and its child views are looked up once; later calls reuse them
		// through the holder stored as the view's tag.
		if (convertView == null) {
			holder = new FileRowHolder();
            // The parent must carry a tag whose text is LISTVIEW or GRIDVIEW; it picks the layout
            // here and the content branch below.
            if (parent.getTag().toString().equals("LISTVIEW")) {
                convertView = inflater.inflate(R.layout.file_row, null);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tvSize);
                holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
                holder.nameView = (ScrollingTextView) convertView.findViewById(R.id.tvName);
                // Text sizes are raw pixels derived from iconSize: with iconSize 120 the name is
                // 30 px with 12 px padding, and size and date are 24 px.
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 4);
                holder.nameView.setPadding(iconSize / 10, iconSize / 10, 0, 0);
                holder.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 5);
                holder.sizeView.setPadding(0, iconSize / 20, iconSize / 10, 0);
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 5);
                holder.dateView.setPadding(0, 0, iconSize / 10, iconSize / 20);
                holder.shapeView = (TextView) convertView.findViewById(R.id.tvShape);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.row_layout);
                holder.rowLayout.setPadding(0, 1, 0, 1);
            }
            else
            if (parent.getTag().toString().equals("GRIDVIEW"))
            {
                // Grid cells have no size, date or colour-strip views, so those holder fields stay
                // null and only list-tagged code may touch them.
                convertView = inflater.inflate(R.layout.file_grid, null);
                holder.nameView = (ScrollingTextView) convertView.findViewById(R.id.tvName);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.row_layout);
                // Each grid cell is forced to a cellSize square.
                holder.rowLayout.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            }
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            // Only the icon gets the press animation.
            holder.iconView.setOnTouchListener(touchListener);
			convertView.setTag(holder);
		} else {
			holder = (FileRowHolder) convertView.getTag();
		}
        // Skips filling when the mapped index lies beyond the list, which leaves the view as it
        // was.
        if (Browser.fileBrowser.getCurrentList().size()>toRealPosition(position))
        {

            //REAL CONTENT
            if (parent.getTag().toString().equals("LISTVIEW") )
            {
                holder.nameView.setText(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getName());
                // Outside selection mode, and for type-0 entries, text is black; in selection mode
                // selected entries are blue and the rest take a fixed colour.
                if (!selectionMode || Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getType() == 0)
                {
                    holder.nameView.setTextColor(convertView.getResources().getColor(R.color.black));
                    holder.dateView.setTextColor(convertView.getResources().getColor(R.color.black));
                    holder.sizeView.setTextColor(convertView.getResources().getColor(R.color.black));
                }
                else
                if (Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).selected)
                {
                    holder.nameView.setTextColor(Color.BLUE);
                    holder.dateView.setTextColor(Color.BLUE);
                    holder.sizeView.setTextColor(Color.BLUE);
                }
                else
                {
                    holder.nameView.setTextColor(0xffa0c0c0);
                    holder.dateView.setTextColor(0xffa0c0c0);
                    holder.sizeView.setTextColor(0xffa0c0c0);
                }
                holder.dateView.setText(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getDateText());
                holder.sizeView.setText(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getSizeText());
                holder.iconView.getLayoutParams().height = iconSize;
                holder.iconView.getLayoutParams().width = iconSize;
                holder.iconView.setPadding(iconSize / 15, iconSize / 15, iconSize / 15, iconSize / 15);
                holder.shapeView.getLayoutParams().height = iconSize;
                holder.shapeView.getLayoutParams().width = iconSize / 8;
                // The colour strip cycles through eight palette entries by visible position, so
                // rows 0 and 8 share a colour.
                holder.shapeView.setBackgroundColor(FileTypes.PALETTE_COLORS[(position % 8)]);
                // Even rows get a white background and odd rows a fixed colour, which gives
                // alternating stripes.
                if ((position % 2) == 0)
                    holder.rowLayout.setBackgroundColor(convertView.getResources().getColor(android.R.color.white));
                else
                    holder.rowLayout.setBackgroundColor(0x80e8e8e8);
            }
            else
            if (parent.getTag().toString().equals("GRIDVIEW") && Browser.fileBrowser.mode<4)
            {
                // Grid cells below browser mode 4 show the name, and it must be made visible again
                // because the mode-4 branch below may have hidden it in a recycled cell.
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getName());

                if (!selectionMode || Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getType() == 0)
                {
                    holder.nameView.setTextColor(convertView.getResources().getColor(R.color.black));
                    holder.nameView.setSingleLine(true);
                    holder.nameView.setHorizontallyScrolling(true);
                }
                else
                if (Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).selected)
                {
                    holder.nameView.setTextColor(Color.BLUE);
                }
                else
                {
                    holder.nameView.setTextColor(0xffa0c0c0);
                }
                holder.rowLayout.setPadding(iconSize / 10, iconSize / 4, iconSize / 8, iconSize / 10);
                // Clears any selection tint that a recycled cell kept from the mode-4-or-higher
                // branch.
                holder.iconView.setColorFilter(null);
            }
            else
            if (parent.getTag().toString().equals("GRIDVIEW"))
            {
                // At browser mode 4 or higher a grid cell shows only its icon, tinted cyan by
                // multiply while it is selected in selection mode.
                holder.nameView.setVisibility(View.GONE);
                holder.rowLayout.setPadding(0, 0, 2, 2);
                if (selectionMode && Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).selected)
                    holder.iconView.setColorFilter(Color.CYAN,PorterDuff.Mode.MULTIPLY);
                else holder.iconView.setColorFilter(null);
            }
            //ICON (numbers are indices into the icon list)
            switch(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getType())
            {
                // Types 0, 1 and 2 and any unknown type use a fixed icon; type 3 picks an icon by
                // extension and type 4 shows a thumbnail.
                case 0:
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(16).path));
                    break;
                case 1:
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(18).path));
                    break;
                case 2:
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(19).path));
                    break;
                case 3:
                    // Extensions are compared with equals, so only these exact spellings match;
                    // any other extension, like txt, gets the icon at index 11.
                    String ext = FileHelper.getFileExtension(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getName());
                    if (ext.equals("doc") || ext.equals("docx"))
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(13).path));
                    else if (ext.equals("xls") || ext.equals("xlsx"))
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(12).path));
                    else if (ext.equals("pdf"))
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(10).path));
                    else if (ext.equals("txt"))
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(11).path));
                    else if (ext.equals("html") || ext.equals("htm"))
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(9).path));
                    else
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(11).path));
                    break;
                case 4:
                    // Stays null until a cached file decodes, and its null state decides which
                    // fallbacks run.
                    Bitmap imageBmp = null;
                    // Grid only. This tries the copy under destPath first, then listThumbPath.
                    if (!parent.getTag().toString().equals("LISTVIEW") && parent.getTag().toString().equals("GRIDVIEW"))
                    {
                        // A bitmap found under destPath is shown without posting any message.
                        if (Browser.StorageUtils.fileExists(FileHelper.destPath +"/"+ FileHelper.escapeFileName(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath())))
                        {
                            imageBmp = FileHelper.decodeBitmapFile(context, FileHelper.destPath +"/"+ FileHelper.escapeFileName(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath()));
                            if (imageBmp!=null)
                            holder.iconView.setImageBitmap(imageBmp);
                        }
                        if (imageBmp == null && Browser.StorageUtils.fileExists(FileHelper.listThumbPath +"/"+ FileHelper.escapeFileName(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath())))
                        {
                            imageBmp = FileHelper.decodeBitmapFile(context, FileHelper.listThumbPath +"/"+ FileHelper.escapeFileName(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath()));
                            if (imageBmp!=null)
                            {
                                holder.iconView.setImageBitmap(imageBmp);
                                // A bitmap found under listThumbPath still posts a state message with
                                // flag 1 for this position.
                                handler.sendMessage(FileHelper.createStateMessage(messageWhat, position, Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath(), 1, -1, Browser.fileBrowser.mode));
                            }
                        }
                        // When no cached file decoded, the icon is cleared, a flag-1 message is
                        // posted and the method returns early, which skips the list step and the
                        // size clearing below.
                        if (imageBmp == null)
                        {
                            holder.iconView.setImageBitmap(null);
                            handler.sendMessage(FileHelper.createStateMessage(messageWhat, position, Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath(), 1, -1, Browser.fileBrowser.mode));
                            return convertView;
                        }
                    }

                    // List rows decode from listThumbPath only. A failure posts a message with flag 0
                    // instead of 1.
                    if (Browser.StorageUtils.fileExists(FileHelper.listThumbPath +"/"+ FileHelper.escapeFileName(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath())))
                    {
                        // Grid cells that got a bitmap also reach this step. An existing
                        // listThumbPath file is decoded again and replaces the shown bitmap; if
                        // that file is absent, imageBmp still holds the grid bitmap and is set
                        // again.
                        imageBmp = FileHelper.decodeBitmapFile(context, FileHelper.listThumbPath +"/"+ FileHelper.escapeFileName(Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath()));
                    }
                    if (imageBmp!=null)
                    {holder.iconView.setImageBitmap(imageBmp);}
                    else
                    {
                        holder.iconView.setImageBitmap(null);
                        // Messages carry the visible position, not the mapped list index,
                        // alongside the entry's path and the browser mode.
                        handler.sendMessage(FileHelper.createStateMessage(messageWhat, position, Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getPath(), 0, -1, Browser.fileBrowser.mode));
                    }
                    break;
                default:
                    holder.iconView.setImageURI(Uri.parse(FileHelper.menuItems.get(14).path));
                    break;
            }
            // Runs after the switch so that it overrides the size text set earlier for type-0 list
            // rows.
            if (parent.getTag().toString().equals("LISTVIEW") && Browser.fileBrowser.getCurrentList().get(toRealPosition(position)).getType() == 0)
                holder.sizeView.setText("");
        }


		return convertView;
	}

    /**
     * Holds the child views looked up once per inflated view; in grid cells dateView, shapeView
     * and sizeView are never set.
     */
    private final class FileRowHolder {
        TextView dateView;
        TextView shapeView;
        TextView sizeView;
        ScrollingTextView nameView;
        ImageView iconView;
        RelativeLayout rowLayout;
    }

    /**
     * Type-0 entries sort before all others, and among themselves by name ignoring case, whatever
     * sortMode is; only the other types follow sortMode.
     */
    Comparator<FileTypes.FileItem> sortComparator = new Comparator() {
        private int compareItems(FileTypes.FileItem item1, FileTypes.FileItem item2)
        {
            if (item1.getType() == 0 && item2.getType() == 0)
                return item1.getName().compareToIgnoreCase(item2.getName());
            else
            if (item1.getType() == 0 && item2.getType() != 0)
                return -1;
            else
            if (item1.getType() != 0 && item2.getType() == 0)
                return 1;

            switch (sortMode)
            {
                case 0:
                    return item1.getName().compareToIgnoreCase(item2.getName());
                case 1:
                    // Ascending size: sizes 10 and 20 give -1, so the 10 comes first.
                    if (item1.getSize() == item2.getSize()) return 0;
                    if (item1.getSize() > item2.getSize()) return 1;
                    if (item1.getSize() < item2.getSize()) return -1;
                    return 0;
                case 2:
                    // Dates are compared as text, so the order follows the string form returned by
                    // getDateText.
                    return item1.getDateText().compareToIgnoreCase(item2.getDateText());
                case 3:
                    return item2.getName().compareToIgnoreCase(item1.getName());
                // Descending size: sizes 10 and 20 give 1, so the 20 comes first.
                case 4:
                    if (item1.getSize() == item2.getSize()) return 0;
                    if (item1.getSize() < item2.getSize()) return 1;
                    if (item1.getSize() > item2.getSize()) return -1;
                    return 0;
                case 5:
                    return item2.getDateText().compareToIgnoreCase(item1.getDateText());
            }
            // Any other sortMode treats all non-type-0 entries as equal, and since
            // Collections.sort is stable they keep their current order.
            return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((FileTypes.FileItem)lhs,(FileTypes.FileItem)rhs);
        }
    };

    /**
     * Plays a short press effect when a finger goes down on an icon.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                AnimationSet animation = new AnimationSet(true);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Shrinks to 96 percent around the view's centre over 80 ms; the second scale,
                // offset by 80 ms, brings it back to full size.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,0.96f, 1.0f,0.96f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(80);
                scaleAnimation.setFillAfter(true);
                animation.addAnimation(scaleAnimation);
                animation.addAnimation(scaleAnimation);
                scaleAnimation = new ScaleAnimation(0.96f,1f, 0.96f,1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(80);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setStartOffset(80);
                animation.addAnimation(scaleAnimation);
                view.startAnimation(animation);
            }
            // Returning false leaves the touch unconsumed, so it goes on to the view's own
            // handling and its parents.
            return false;
        }
    };
}
