/*
 * Static helpers for browsing and copying files. Bitmaps are decoded with power-of-two sample
 * sizes that double after an OutOfMemoryError, then scaled, cropped, rotated, framed or stacked.
 * Copies report start, progress, completion or failure through Handler messages, and the dialogs
 * send the user's choice back the same way, as a Message with a caller-chosen what and a Bundle of
 * keys such as "type". The copy methods read the static cancelled flag, and the option dialog
 * shares the static checkedOptions array with its adapter. Smaller helpers classify extensions,
 * pick MIME types, format sizes, dates and durations, and keep a file of recent names.
 */
package usb.otg.file_manager.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import usb.otg.file_manager.R;
import usb.otg.file_manager.components.ScrollingTextView;
import usb.otg.file_manager.b.FileTypes;
import usb.otg.file_manager.b.FileTypes.FileItem;
import usb.otg.file_manager.b.Browser.FileBrowser;
import usb.otg.file_manager.b.Browser.StorageUtils;

/**
 * All members are static, so the class is used without creating an instance.
 */
public class FileHelper {
	
	public static String externalPath;
	public static String cachePath;
	public static String downloadPath;
	public static String gridThumbPath;
	public static String destPath;
	public static String listThumbPath;
	public static String albumThumbPath;
	/**
	 * Stop flag read by the copy methods. copyFileWithChannel checks it before every 4096-byte
	 * step, while copyFileWithProgress reads it only after the whole copy, deleting the result. It
	 * is only assigned at its declaration here, so once set, every later copy is treated as
	 * cancelled until someone clears it.
	 */
	public static Boolean cancelled = false;
	public static String cropFileName = "crop12.bmp";	
	public static List<FileTypes.Marker> menuItems = new ArrayList<FileTypes.Marker>();
	/**
	 * Replaced by each showOptionGridDialog call. The adapter writes through Arrays.asList into
	 * this same array, so the OK button reads the current checkbox states.
	 */
	static Boolean[] checkedOptions; 
	/**
	 * Loading dialog whose image background is a frame animation. The instance, its view and its
	 * context are static, so create replaces them, and setIcon and setMessage change the latest
	 * created dialog rather than necessarily this one.
	 */
	public static class LoadingDialog extends Dialog {		
         
        private static LoadingDialog dialog;
        private static View contentView;
        private static Context context;
        
        public LoadingDialog(Context context) {
                super(context);
                this.context = context;
        }

        /**
         * Both constructors overwrite the shared static context, so the last dialog constructed
         * decides it.
         */
        public LoadingDialog(Context context, int theme) {
                super(context, theme);
                this.context = context;
        }
       
        /**
         * Creates the shared loading dialog with a progress image of the given size.
         */
        public static LoadingDialog create(Context contxt, int size) {
        	context = contxt;
            dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
            contentView = LayoutInflater.from(context).inflate(R.layout.process, null);
            dialog.setContentView(contentView);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            ImageView pb = (ImageView) contentView.findViewById(R.id.pb);
            // The progress image gets the same width and height in pixels, so it stays square at
            // the requested size.
            pb.getLayoutParams().height = size;
            pb.getLayoutParams().width = size;
            return dialog;
        }
       
        public LoadingDialog setIcon(Drawable icon) {
                // Setting an icon or a message also forces that view to VISIBLE.
                ImageView view = (ImageView) dialog.findViewById(R.id.icon);
                view.setImageDrawable(icon);
                view.setVisibility(View.VISIBLE);
                return dialog;
        }
       
        public LoadingDialog setMessage(String strMessage) {
            TextView txt = (TextView) contentView.findViewById(R.id.body);
            txt.setText(strMessage);
            txt.setVisibility(View.VISIBLE);
            return dialog;
        }
        
		@Override
		public void onWindowFocusChanged(boolean hasFocus)
		{
			// The pb background must be an AnimationDrawable or the cast throws. The animation
			// starts when the shown window gains or loses focus.
			if(dialog == null)
			{
				return;
			}
			ImageView pb = (ImageView) contentView.findViewById(R.id.pb);
			AnimationDrawable animationDrawable = (AnimationDrawable) pb.getBackground();

			animationDrawable.start();
		}
	}
	
	/*
	 * Internal, helper class for implementing checkable grid view in the options dialog.
	 */
	public static class CheckableGridAdapter extends BaseAdapter
	{
		/**
		 * Parallel lists indexed by grid position: text resource id, icon resource id and checked
		 * state. textIds decides the item count, so the other two need at least as many entries.
		 */
		public List<Integer> textIds = new ArrayList<Integer>();
		public List<Integer> iconIds = new ArrayList<Integer>();
		public List<Boolean> checkedStates = new ArrayList<Boolean>();
		public int itemSize;
	   
		private LayoutInflater inflater;
		private Context context;
	

		public CheckableGridAdapter(Context context, List<Integer> texts, List<Integer> icons
			, List<Boolean> states, int itemSize)
		{

			this.context = context;
			this.textIds = texts;
			this.iconIds = icons;
			this.checkedStates = states;
			this.itemSize = itemSize;

			inflater =   LayoutInflater.from(context);
		}

		@Override
		public int getCount( ) { return textIds.size(); }
		@Override
		public Object getItem(int position) { return textIds.get(position); }
		@Override
		public long getItemId(int position) { return 0; }

		/**
		 * Rows are recycled through the holder tag, and sizes are applied only when a row is first
		 * inflated. All sizes derive from itemSize: with 160, the icon is 160 by 160, the text 20
		 * px, and the left and bottom padding 20 px.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{      
			CheckViewHolder holder;
			if (convertView == null)
			{
				holder = new CheckViewHolder();

				convertView = inflater.inflate(R.layout.option_grid_row, null); 
				holder.rowLayout = (RelativeLayout)convertView.findViewById(R.id.rl);
				holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
				holder.textView = (TextView) convertView.findViewById(R.id.text);	      	 
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);		 

				holder.iconView.getLayoutParams().width = itemSize;
				holder.iconView.getLayoutParams().height = itemSize;
				holder.rowLayout.setPadding(itemSize / 8, 0, 0, 0);
				holder.textView.getLayoutParams().width = itemSize;	  
				holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize / 8);
				holder.textView.setPadding(0, 0, 0, itemSize / 8);
		
				convertView.setTag(holder);
			}
			else
			{
				holder = (CheckViewHolder) convertView.getTag();
			}

			holder.iconView.setImageResource(iconIds.get(position));
			holder.textView.setText(textIds.get(position));		   
			// The position travels on the checkbox tag, so the click handler reads the index from
			// the clicked view itself even after the row has been reused for another position.
			holder.checkBox.setTag(position);
			holder.checkBox.setChecked(checkedStates.get(position));
			holder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// set writes into the caller's list. With a list from Arrays.asList, which
					// allows set though its size is fixed, the change lands in the backing array.
					checkedStates.set(Integer.valueOf(v.getTag().toString()), ((CheckBox)v).isChecked());
			   }
			});
			return convertView;
		}

		class CheckViewHolder
		{         
			RelativeLayout rowLayout;
			ImageView iconView;
			TextView  textView;
			CheckBox checkBox;
		}
	}
	  
	/*
	 * Internal, helper class for implementing grid view in the icons dialog.
	 */
	public static class IconGridAdapter extends BaseAdapter
	{
		/**
		 * Unlike the checkable adapter, the count comes from iconIds here, so textIds must hold at
		 * least as many entries.
		 */
		public List<Integer> textIds;
		public List<Integer> iconIds;
		public int itemSize;
	   
		private LayoutInflater inflater;
		private Context context;
	

		public IconGridAdapter(Context context, List<Integer> texts, List<Integer> icons, int itemSize)
		{

			this.context = context;
			this.textIds = texts;
			this.iconIds = icons;
			this.itemSize = itemSize;

			inflater =   LayoutInflater.from(context);
		}

		@Override
		public int getCount( ) { return iconIds.size(); }
		@Override
		public Object getItem(int position) { return iconIds.get(position); }
		@Override
		public long getItemId(int position) { return 0; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{      
			   
			IconViewHolder holder;
			if (convertView == null)
			{
				holder = new IconViewHolder();

				// Same sizing rule as the checkable rows: the icon is itemSize square and the name
				// text is itemSize/8 px, for example 12 px for an itemSize of 96.
				convertView = inflater.inflate(R.layout.grid_row, null); 
				holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
				holder.iconView.getLayoutParams().width = itemSize;
				holder.iconView.getLayoutParams().height = itemSize;
		   
				holder.nameView = (ScrollingTextView) convertView.findViewById(R.id.name);	      	 
				holder.nameView.getLayoutParams().width = itemSize;	  
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize / 8);
				holder.nameView.setPadding(0, 0, 0, itemSize / 8);
		
				convertView.setTag(holder);
			}
			else
			{
				holder = (IconViewHolder) convertView.getTag();
			}

			holder.iconView.setImageResource(iconIds.get(position));
			holder.nameView.setText(textIds.get(position));		   

			return convertView;
		}

		class IconViewHolder
		{         
			ImageView iconView;
			ScrollingTextView nameView;
		}
	}
	  
	public static ProgressDialog createCancelableProgressDialog(final Context context, int titleId, Drawable icon, Boolean hasCancel
		, final Handler mHandler, final int what, final int type)
	{
		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIcon(icon);
		mProgressDialog.setTitle(titleId);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress runs from 0 to 100. The dialog ignores the back key; only the optional cancel
		// button closes it and posts createMessage(what, type).
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
   
		// Clicking the button closes the dialog as AlertDialog buttons do, after the message is
		// sent; with a null handler it only closes.
		if (hasCancel)
		{
			mProgressDialog.setButton(context.getResources().getText(R.string.cancel_message), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					/* User clicked cancel, so notify the handler */
					if(mHandler != null) mHandler.sendMessage(createMessage(what, type));
				}
			});
		}
		return mProgressDialog;
	}
	
	public static Bitmap loadScaledBitmapResource(final Context context, final int resourceId, final int targetWidth, final int targetHeight)
	{
		Bitmap bitmap = null;

		// The first pass reads only the resource's dimensions, so bitmap stays null. That null is
		// what the method returns if the real decode runs out of memory.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);

		int width = opts.outWidth;
		int height = opts.outHeight;
		int sampleSize = 1;
		// Halving continues only while both halves stay above the target, so the decoded size
		// never drops below the target on both sides. Example: 800x600 towards 100x100 becomes
		// 400x300, then 200x150, then stops because 100 is not above 100, leaving sampleSize 4.
		while ((width / 2 > targetWidth) && (height / 2 > targetHeight))
		{
			width /= 2;
			height /= 2;
			sampleSize *= 2;
		}

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;

		int finalWidth = targetWidth;
		int finalHeight = targetHeight;
		// The integer divisions choose which side follows the target. Continuing the example,
		// 100/200 and 100/150 are both 0, so the else branch keeps width 100 and sets height
		// 150*100/200 = 75, giving a 100x75 result.
		if (targetWidth / width > targetHeight / height) finalWidth = width * targetHeight / height;
		else finalHeight = height * targetWidth / width;
		try
		{
			return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId, opts), finalWidth, finalHeight, true);
		}
		catch (OutOfMemoryError e)
		{
			Log.i("USB_FLASH#vwxyz", "OutOfMemoryError");
			System.gc();
		}

		return bitmap;
	}
	
	public static Bitmap loadScaledBitmap(Boolean fixScreen, Boolean crop, final String path, final float targetWidth, final float targetHeight)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();

		File file = new File(path);         
		// An unreadable or empty file gives null before any decode is tried.
		if (!file.canRead() || (file.length() == 0)) return null;
		
		opts.inPurgeable = true;
		opts.inInputShareable = true;  
		opts.inJustDecodeBounds = true;
		try
		{
			BitmapFactory.decodeFile(path, opts);

			int width = opts.outWidth;
			int height = opts.outHeight;
			if ((width <= 0) || (height <= 0)) return null;
			int sampleSize = 1;
			// Plain loading halves until the image fits inside the target; with fixScreen or crop,
			// halving stops while the image still covers it. Example: 3000x2000 towards 800x600
			// gives sampleSize 4 (750x500) when fitting, but 2 (1500x1000) otherwise.
			if (!fixScreen && !crop)
			{
				// shrink until the image fits into the target size
				while ((width > targetWidth) || (height > targetHeight))
				{
					width /= 2;
					height /= 2;
					sampleSize *= 2;
				}
			}
			else
			{
				// shrink while the image stays larger than the target size
				while ((width / 2 > targetWidth) && (height / 2 > targetHeight))
				{
					width /= 2;
					height /= 2;
					sampleSize *= 2;
				}
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			Bitmap bitmap = null;
			Boolean processing = true;
			// Each OutOfMemoryError doubles the sample size and retries. The loop ends only when a
			// decode returns, with either a bitmap or null.
			while (processing)
			{
				processing = false;

				try
				{
					System.gc();
					opts.inSampleSize = sampleSize;
					bitmap = BitmapFactory.decodeFile(path, opts);
				}
				catch (OutOfMemoryError e)
				{
					processing = true;
					sampleSize *= 2;
				}
			}
			// fixScreen scales the shorter side to its target and keeps the aspect ratio.
			// Continuing the example, 1500x1000 is landscape, so the height becomes 600 and the
			// width 1500*600/1000 = 900. Crop then cuts it to 600x600.
			if ((bitmap != null) && fixScreen)
			{
				if (bitmap.getWidth() > bitmap.getHeight()) bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * targetHeight / bitmap.getHeight()), (int)targetHeight, true);
				else bitmap = Bitmap.createScaledBitmap(bitmap, (int)targetWidth, (int)(bitmap.getHeight() * targetWidth / bitmap.getWidth()), true);
			}
			if ((bitmap != null) && crop) return cropToSquare(bitmap);
			else return bitmap;
		}
		catch (Exception e) {}
		return null;
	}  
	
	public static Bitmap loadBitmapFromPath(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;  
		opts.inJustDecodeBounds = true;

		Bitmap bitmap = null;
		
		File file = new File(path);
		if (!file.exists()) return null;
		if (!file.canRead()) return null;
		opts.inSampleSize = 1;
		try { bitmap = BitmapFactory.decodeFile(path, opts); }
		catch (Exception e) {}      
		// After the bounds-only pass bitmap is still null. A width of 0 or less means the header
		// could not be read, and that null is returned.
		int width = opts.outWidth;
		if (width <= 0) return bitmap;
		opts.inJustDecodeBounds = false;
		int sampleSize = 1;
		// Starts at full resolution and doubles inSampleSize after each OutOfMemoryError (1, 2, 4,
		// ...) until a decode fits in memory.
		while (bitmap == null)
		{
			try 
			{ 
				System.gc();
				opts.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeFile(path, opts);
				// A null result without OutOfMemoryError is a file that cannot be decoded at any
				// sample size, so null is returned.
				if (bitmap == null) break;
			}
			catch (OutOfMemoryError e) 
			{ 
				sampleSize *= 2; 
				bitmap = null;
			}
		}
		return bitmap;
	}
	  
	private static String formatDuration(final int time)
	{
		// Splits whole seconds into hours, minutes and seconds, each padded to two digits.
		// Example: 3725 gives 3725/3600 = 1, 125/60 = 2 and 125%60 = 5, so "01:02:05". Hours above
		// 99 print in full: 360000 gives "100:00:00".
		return (padTwoDigits(time / 3600)) + ":" + (padTwoDigits((time % 3600) / 60)) + ":" + (padTwoDigits((time % 3600) % 60 % 60));
	}
	
	public static Bitmap cropToSquare(Bitmap bitmap)
	{
		if (bitmap == null) return null;
		// Keeps a centred square whose side is the shorter dimension, and returns a square input
		// as it is. Example: for 900x600 the x offset is 450 - 300 = 150, giving a 600x600 bitmap.
		if (bitmap.getWidth() > bitmap.getHeight()) 
			bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2 - bitmap.getHeight()/2, 0, bitmap.getHeight(), bitmap.getHeight());
		else if (bitmap.getWidth() < bitmap.getHeight())        
			bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2 - bitmap.getWidth()/2, bitmap.getWidth(), bitmap.getWidth());
		return bitmap;
	}

	public static Bitmap rotateBitmap(final Bitmap bitmap, final int rotate)
	{
		// rotate is in degrees and the result's bounds grow to fit the turned image, so 90 on
		// 400x300 gives 300x400. Zero returns the same object without copying.
		if (rotate == 0) return bitmap; 
		try
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(rotate);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		catch (Exception e)
		{
			bitmap.recycle();
			System.gc();
		}
		return bitmap;
	}
	  
	public static Bitmap decodeBitmapFile(Context ctx, String path)
	{
		Bitmap bitmap = null;
		InputStream in = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at full size with RGB_565, two bytes per pixel and no alpha, so a 1000x1000
		// image takes about 2 MB. A file that cannot be opened or decoded gives null, and once
		// opened the stream is closed on every path.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		try
		{
			in = new FileInputStream(new File(path));
		}
		catch (Exception e)
		{
			return bitmap;
		}
		try
		{
			bitmap =  BitmapFactory.decodeStream(in, null, options);       
		}
		catch (Exception e)
		{

		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{

			}
		}
		return bitmap;
	}      
	
	public static Bitmap createStackThumbnail(Resources rs, String path1, String path2, String path3, String path4, int size) 
	{  	
		if (path1 == null) return null;
		String[] paths = {path1, path2, path3, path4};
		// The canvas is 30% wider and 15% taller than size so that four offset tiles fit. With
		// size 100 it is 130x115.
		Bitmap cm = Bitmap.createBitmap(size + size * 3 / 10, size + size * 3 / 20, Bitmap.Config.ARGB_8888);
		cm.eraseColor(Color.TRANSPARENT);
    
		Bitmap bi = null;
		int i = 3;
		// Tiles are drawn from index 3 down to 0, so path1 ends up on top. Each path is loaded as a
		// square thumbnail; null entries after the first are skipped.
		while (i >= 0)
		{ 
			if (paths[i] != null)
			{
				bi = loadScaledBitmap(true, true, paths[i], size, size);       
			    bi = drawBorder(bi, Color.BLACK);
				// Tile i sits at left size*i/10 and top size*|i-3|/20. For size 100, i = 3..0 land
				// at (30,0), (20,5), (10,10) and (0,15), so path1 ends up at the bottom left and
				// reaches the canvas edges.
				drawBitmapAt(cm, bi, size * i / 10, size * Math.abs(i - 3) / 20);
			}
			i--;
		}
		return cm;            
	}        

	/**
	 * Each builder sets what and puts its values under fixed Bundle keys. Receivers read "type"
	 * and, depending on the builder, "progress", "position", "state", "sub", "path" or "option".
	 */
	public static Message createMessage(int what, int type)
	{
		Message message = new Message();
		Bundle data = new Bundle();
		data.putInt("type", type);
		message.setData(data);
		message.what = what;
		return message;
	} 

	public static Message createProgressMessage(int what, int type, long progress)
	{
		Message message = new Message();
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putLong("progress", progress);
		message.setData(data);
		message.what = what;
		return message;
	}

	/**
	 * In copyFileWithChannel, "progress" carries the bytes copied so far and "position" the total
	 * file length.
	 */
	public static Message createPositionMessage(int what, int state, final long progress, final long position)
	{
		Message message = new Message();
		Bundle data = new Bundle();
		data.putInt("type", state);
		data.putLong("progress", progress);
		data.putLong("position", position);
		message.setData(data);
		message.what = what;
		return message;
	} 
	
	public static Message createStateMessage(final int what, final int position, final String path
		, final int type, final int sub, final int state)
	{
		Message message = new Message();
		Bundle data = new Bundle();
		data.putInt("state", state);
		data.putInt("type", type);
		data.putInt("sub", sub);
		data.putInt("position", position);
		data.putString("path", path);
		message.setData(data);
		message.what = what;
		return message;
	} 
	
	public static Message createOptionMessage(final int what, Boolean[] checkedOptions)
	{
		Message message = new Message();
		Bundle data = new Bundle();
		int[] options = new int[checkedOptions.length];
		// Each Boolean becomes 1 or 0 in the same order. A null element would throw on unboxing;
		// showOptionGridDialog avoids that by filling every slot with false.
		for (int pos = 0; pos < checkedOptions.length; ++pos) options[pos] = checkedOptions[pos] ? 1 : 0;
		data.putIntArray("option", options);
		message.setData(data);
		message.what = what;
		return message;
	} 
	
	public static Boolean copyFileWithProgress(String sourceFilePath, String destinationFilePath, final Handler mHandler, final int what)
	{
		File source = new File(sourceFilePath);
		File destination = new File(destinationFilePath);
		// A destination of equal length counts as already copied. The handler gets the same type
		// 0, 1 and 2 messages as for a real copy, with the whole length as a single chunk, and
		// nothing is written.
		if (destination.exists() && (source.length() == destination.length()))
		{
			if(mHandler != null) mHandler.sendMessage(FileHelper.createProgressMessage(what, 0, source.length()));
			if(mHandler != null) mHandler.sendMessage(FileHelper.createProgressMessage(what, 1, source.length()));
			if(mHandler != null) mHandler.sendMessage(FileHelper.createProgressMessage(what, 2, 0));
			return true;
		}

		// Missing parent folders are created first. The mkdirs result is not checked; if it fails,
		// opening the output below fails and returns false.
		if (!destination.getParentFile().exists()) destination.getParentFile().mkdirs();

		InputStream in = null;
		OutputStream out = null;
		byte[] buf = new byte[8 * 1024];
		try
		{
			in = new FileInputStream(source);
		}
		catch (Exception e)
		{
			// Only this failure sends type 3. An output that cannot be opened returns false with
			// no message.
			if(mHandler != null) mHandler.sendMessage(FileHelper.createProgressMessage(what, 3, 0));
			if (destination.exists()) destination.delete();
			Log.i("USB_FLASH#vwxyz", "copy exception");
			return false;
		}
		try
		{
			out = new FileOutputStream(destination);
		}
		catch (Exception e)
		{
			Log.i("USB_FLASH#vwxyz", "copy exception");
			try { in.close(); } catch (IOException ignored) {}
			return false;
		}
		try
		{
			long fileSize = source.length();
			int len;
			if(mHandler != null) mHandler.sendMessage(createProgressMessage(what, 0, fileSize));
			// Type 0 carries the total size. Then each chunk of up to 8 KiB sends type 1 with that
			// chunk's length, not a running total, so the receiver has to sum them: a 20000-byte
			// file typically sends 8192, 8192 and 3616.
			while ((len = in.read(buf)) > 0) 
			{        
				out.write(buf, 0, len);             
				if (mHandler != null) mHandler.sendMessage(createProgressMessage(what, 1, len));
			} 
			in.close();
			out.flush();
			out.close();
			// The copy keeps the source's modification time; the equal-length check above does not
			// compare it.
			destination.setLastModified(source.lastModified());
			
			// cancelled is read only here, after every byte is written. A cancelled copy therefore
			// runs to the end, then deletes its file and returns true without the type 2 message.
			if(!cancelled && mHandler != null) mHandler.sendMessage(createProgressMessage(what, 2, 0)); 
			if (cancelled && destination.exists())  {
				destination.delete(); 
			}
			
			return true;
		}
		catch (Exception e)
		{
			Log.i("USB_FLASH#vwxyz", "copy exception");
			try { in.close(); out.close(); } catch (IOException ignored) {}
			return false;
		}
	}
	
	public static Boolean copyFileAndNotify(final String fromPath, final String toPath, Handler mHandler, final int what, final int type)
	{
		Boolean processed = true;
		File from = new File(fromPath);
		File to = new File(toPath);
		File dir = new File(to.getParent());
		if (!dir.exists()) dir.mkdirs();
		long fileSize = from.length();
		// Type 6 with the size is sent before any check. The channel copy runs only if the target
		// is missing or its length differs; an equal-length target counts as done.
		if (mHandler != null) mHandler.sendMessage(FileHelper.createProgressMessage(what, 6, fileSize));
		if (!to.exists() || (from.length() != to.length()))
		{
			processed = copyFileWithChannel(from, to, mHandler, what, type);
		}
		// Failure sends type 3; success sends type 2 unless cancelled is set. A cancelled channel
		// copy returns true, so it gets only the type 2 check, which it fails.
		if(mHandler != null && !processed) mHandler.sendMessage(FileHelper.createProgressMessage(what, 3, 0));
		else if(!cancelled && mHandler != null) mHandler.sendMessage(FileHelper.createProgressMessage(what, 2, 0));     
		return processed;
	}
	
	public static boolean copyFileWithChannel(File from, File to, Handler mHandler, int what, int type)
	{
		FileInputStream input = null;
		try
		{
			input = new FileInputStream(from);
		}
		catch (Exception e)
		{
			return false;
		}
		FileOutputStream output = null;
		try
		{
			output = new FileOutputStream(to);
		}
		catch (Exception e)
		{
			// without an output stream the transfer below fails and cleans up
			output = null;
		}
		try
		{  
			long len;
			FileChannel inChannel = input.getChannel();
			FileChannel outChannel = output.getChannel();
			long progress = 0;
			// Copies 4096 bytes per step from offset progress. It checks cancelled before each
			// step and sleeps 10 ms after each, so a 1 MiB file takes 256 steps and at least about
			// 2.5 seconds.
			while (true)
			{
				if(cancelled) break;
				len = inChannel.transferTo(progress, 4096, outChannel);
				if (len <= 0) break;
				progress += len;
				// Each step sends type 1 with the running total and the full length, for example
				// 4096 and then 8192.
				if(mHandler != null) mHandler.sendMessage(FileHelper.createPositionMessage(what, 1, progress, from.length()));
				Thread.sleep(10);
			} 
			input.close();
			output.close();
			// Success means every byte arrived; an empty source also passes, with 0 == 0. The
			// target then takes the source's modification time.
			if (progress == from.length())
			{
				to.setLastModified(from.lastModified());
				return true;
			}     
			else
			{
				// A cancelled copy deletes the partial file yet returns true. Any other shortfall
				// falls through to false.
				if (cancelled) 
				{
					if (to.exists()) to.delete();
					return true;
				}
			}
			
		}
		catch (Exception e)
		{                     
			// On any exception the target is removed and both streams are closed before false is
			// returned.
			if (to.exists()) to.delete();
			try { input.close(); } catch (IOException e1) { e1.printStackTrace(); }
			if (output == null) return false;
			try { output.close(); } catch (IOException e1) { e1.printStackTrace(); }
			return false;
		}
		return false;
	}
	
	public static Intent createShareIntent(int type, String path)
	{
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
		String extension = getFileExtension(path);
		shareIntent.setType(getMimeType(type, extension));
		return shareIntent;
	}      
	  
	public static int getFileCategory(String path)
	{
		// Checks the lowercased extension against the FileTypes sets in order: image gives 4,
		// video 1, audio 2, document 3. No extension, or one found in none of the sets, gives 5.
		String extension = getFileExtension(path);
		if (extension == null || extension == "")
		{
			return 5;
		}
		if (FileTypes.IMAGE_EXTENSIONS.contains(extension))
		{
			return 4;
		}
		else if (FileTypes.VIDEO_EXTENSIONS.contains(extension))
		{
			return 1;
		}
		else if (FileTypes.AUDIO_EXTENSIONS.contains(extension))
		{
			return 2;
		}  
		else if (FileTypes.DOCUMENT_EXTENSIONS.contains(extension))
		{
			return 3;
		}
		return 5;
	}

	public static String getFileExtension(String path)
	{
		if (path.endsWith(".")) return "";
		if (!path.contains("."))  return "";
		// Returns the text after the last dot, lowercased: "/a/b.TXT" gives "txt". A trailing dot
		// or no dot at all gives "".
		return path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
	}      

	public static String getMimeType(final int category, final String extension)
	{
		String mimeType = null;
		if (category == 4) mimeType = "image/*";
		else if (category == 1) mimeType = "video/*";
		else if (category == 2) mimeType = "audio/*";
		else if (extension.equals("doc")) mimeType = "application/msword";
		else if (extension.equals("docx")) mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		else if (extension.equals("xls")) mimeType = "application/vnd.ms-excel";
		else if (extension.equals("xlsx")) mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		else if (extension.equals("ppt")) mimeType = "application/vnd.ms-powerpoint";
		else if (extension.equals("pptx")) mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		else if (extension.equals("pdf")) mimeType = "application/pdf";
		else if (extension.equals("html") || extension.equals("htm")) mimeType = "text/html";
		else if (extension.equals("txt")) mimeType = "text/plain";
		return mimeType;
	}

	public static String formatFileSize(long size)
	{
		String size_term = "B";
		// Uses binary units with at most one decimal and no space: 500 gives "500B", 1536 gives
		// "1.5K", 1048576 gives "1M" and 3221225472 gives "3G". Past 1024 G the G figure simply
		// grows.
		if (size < 1024)
		{
			size_term = String.valueOf(size) + size_term;
		}      
		else if (size < 1024 * 1024)
		{
			size_term = String.valueOf(new DecimalFormat("####.#").format(size / 1024.0)) + "K";
		}      
		else if (size < 1024 * 1024 * 1024)
		{
			size_term = String.valueOf(new DecimalFormat("####.#").format(size / (1024.0 * 1024.0))) + "M";
		}     
		else
		{
			size_term = String.valueOf(new DecimalFormat("####.#").format(size / (1024.0 * 1024.0 * 1024.0))) + "G";
		}
		return size_term;
	}
	
	public static LoadingDialog createLoadingDialog(final Context context, int titleId, Drawable icon, int msgId, final int iconSize)
	{
		LoadingDialog mProgressDialog = LoadingDialog.create(context, iconSize);
		// The dialog ignores the back key, so the caller must dismiss it. Title and message are
		// set only for ids above 0, and the icon only when it is non-null.
		mProgressDialog.setCancelable(false);
		if(titleId > 0) mProgressDialog.setTitle(titleId);
		if(icon != null) mProgressDialog.setIcon(icon);
		if(msgId > 0)
		{
			String  msg = context.getText(msgId).toString(); 
			mProgressDialog.setMessage(msg);
		}  		  
		return mProgressDialog;
	}
	
	public static void showConfirmDialog(Context context, int titleId, Drawable icon, int msgId, Boolean hasPositive, Boolean hasNegative
		, final Handler mHandler, final int what, final int positiveType, final int negativeType)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(titleId > 0) builder.setTitle(titleId);	  
		if(icon != null) builder.setIcon(icon);
		if(msgId > 0) builder.setMessage(msgId);
    
		// Each button is added only when its flag is set. With neither flag, the non-cancelable
		// dialog has no button and ignores the back key.
		if(hasPositive) 
		{
			builder.setPositiveButton(context.getResources().getText(R.string.ok_message), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// A negative positiveType or negativeType means that button sends no message
					// and only closes the dialog.
					if(mHandler != null && positiveType >= 0) mHandler.sendMessage(createMessage(what, positiveType));
					dialog.dismiss();     
				}
			});	
		}
		if(hasNegative)
		{
			builder.setNegativeButton(context.getResources().getText(R.string.cancel_message), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					if(mHandler != null && negativeType >= 0) mHandler.sendMessage(createMessage(what, negativeType));
					dialog.dismiss();
				}
			});
		}
		builder.setCancelable(false);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	public static void showOptionGridDialog(final Context context, final List<Integer> texts, final List<Integer> icons
		, final int itemSize, final Handler mHandler, final int what)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);	
		// A new array replaces any earlier one and every option starts unchecked. The adapter gets
		// a list view over this same array, so checkbox clicks change it directly.
		checkedOptions = new Boolean[texts.size()];
		for (int i = 0; i < texts.size(); ++i) checkedOptions[i] = false;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.option_grid_dialog , null);
    
		builder.setView(view);
		GridView grid = (GridView) view.findViewById(R.id.grid);

		TextView ok = (TextView) view.findViewById(R.id.tvOk);
		// The OK text is half an item tall. It is the only control that sends the states; the back
		// key closes the dialog without a message.
		ok.getLayoutParams().height = itemSize / 2;
		CheckableGridAdapter adapter = new CheckableGridAdapter(context, texts, icons, Arrays.asList(checkedOptions), itemSize);
		grid.setAdapter(adapter);
				
		final AlertDialog dlg = builder.create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				
			}
		});   
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
	        public void onClick(View v) 
			{
				// The states arrive as an int array under "option", one entry per text id.
				if(mHandler != null) mHandler.sendMessage(createOptionMessage(what, checkedOptions));  
	            dlg.dismiss();
	        }
		});		 
		dlg.show();
	}
	
	public static void showIconGridDialog(final Context context, final List<Integer> texts, final List<Integer> icons
		, final int itemSize, final Handler mHandler, final int what, final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);	

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.grid_dialog , null);
    
		builder.setView(view);
		GridView grid = (GridView) view.findViewById(R.id.grid);

		IconGridAdapter adapter = new IconGridAdapter(context, texts, icons, itemSize);
		grid.setAdapter(adapter);
				
		final AlertDialog dlg = builder.create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
			public void onItemClick (AdapterView<?> parent, View view, int pos, long id)
			{
				// The clicked index goes under "type" and the caller's position under "progress",
				// reusing the progress builder. mHandler is not checked here, so it must not be
				// null.
				mHandler.sendMessage(createProgressMessage(what, pos, position));
				dlg.dismiss();
			}
		});   
		dlg.show();
	}
	
	public static void showFileInfoDialog(final Context context, FileBrowser mBrowser, int titleId
		, FileItem file, final int iconSize)
	{
		// Label and value views for four rows: path, size, date, and a last row whose content
		// depends on the file type.
		final Integer[] leftIds = {R.id.tvPath0, R.id.tvSize0, R.id.tvDate0, R.id.tvWihe0};
		final Integer[] rightIds = {R.id.tvPath1, R.id.tvSize1, R.id.tvDate1, R.id.tvWihe1};    
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.info_dialog, null);    
		for (Integer id : leftIds)
		{
			TextView tv = (TextView)view.findViewById(id);
			// Label text is a third of iconSize in pixels and labels are 1.5 iconSize wide.
			// iconSize 96 gives 32 px text, 144 px labels and 12 px padding.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 3);
			tv.setWidth(iconSize * 3 / 2);
			tv.setPadding(iconSize / 8, iconSize / 8, 0, iconSize / 8);
		}
		for (Integer id : rightIds)
		{
			ScrollingTextView tv = (ScrollingTextView)view.findViewById(id);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 3);
			tv.setPadding(0, 0, iconSize / 8, 0);
		}
		((ScrollingTextView)view.findViewById(R.id.tvPath1)).setText(mBrowser.toDisplayPath(file.getPath()));
		((TextView)view.findViewById(R.id.tvSize1)).setText(file.getSizeText());
		((TextView)view.findViewById(R.id.tvDate1)).setText(file.getDateText());
		TextView tv = (TextView)view.findViewById(R.id.tvWihe1);
		Drawable drawable = null;
		Bitmap icon = null;

		// Types 1 and 2 fill the last row with a duration. Type 4 fills it with the image's pixel
		// size and keeps the layout's own label. Type 3 and any other type blank both views. Types
		// 1 to 3 use a scaled resource icon, while type 4 uses a thumbnail of the file itself.
		switch(file.getType())
		{
			case 1:
				tv.setText(getVideoDuration(context, file.getPath()));
				tv = (TextView)view.findViewById(R.id.tvWihe0);
				tv.setText(context.getString(R.string.duration));
				icon = loadScaledBitmapResource(context, R.drawable.icon_video, iconSize, iconSize);
				break;
			case 2:
				tv.setText(getAudioDuration(context, file.getPath()));
				tv = (TextView)view.findViewById(R.id.tvWihe0);
				tv.setText(context.getString(R.string.duration));
				icon = loadScaledBitmapResource(context, R.drawable.icon_audio, iconSize, iconSize);
				break;
			case 3:
				icon = loadScaledBitmapResource(context, R.drawable.icon_document, iconSize, iconSize);
				tv.setText("");
				tv = (TextView)view.findViewById(R.id.tvWihe0);
				tv.setText("");
 				break;
			case 4:
				icon = loadScaledBitmap(false, false, file.getPath(), iconSize, iconSize);
				tv.setText(FileHelper.getImageResolution(file.getPath()));
				break;
			default:
				tv.setText("");
				tv = (TextView)view.findViewById(R.id.tvWihe0);
				tv.setText("");
				break;
		}
		// For the default case icon stays null, so the drawable wraps no bitmap.
		drawable = new BitmapDrawable(context.getResources(), icon);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(drawable);
		builder.setTitle(titleId);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok_message, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();     
			}
		});		    
		AlertDialog dlg = builder.create();
		dlg.show();
	}
		
	protected static void drawBitmapAt(Bitmap canvasBase, Bitmap drawn, int left, int top) 
	{
		// Draws on canvasBase in place with bitmap filtering; a null on either side does nothing.
		if(drawn == null || canvasBase == null) return;
		Canvas cc = new Canvas(canvasBase);
		Paint localPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		cc.drawBitmap(drawn, left, top, localPaint);
	}
	
	protected static Bitmap drawBorder(Bitmap canvasBase, int color) 
	{
		if(canvasBase == null) return null;
		// Draws a one-pixel frame along the outermost rows and columns of the bitmap itself and
		// returns the same object; null gives null.
		int l1 = canvasBase.getWidth() - 1;
		int h1 = canvasBase.getHeight() - 1;
		Canvas cc = new Canvas(canvasBase);
		Paint borderFrame = new Paint(Paint.FILTER_BITMAP_FLAG);
		borderFrame.setColor(color);
		cc.drawLine(0, 0, l1, 0, borderFrame);
		cc.drawLine(l1, 0, l1, h1, borderFrame);
		cc.drawLine(l1, h1, 0, h1, borderFrame);
		cc.drawLine(0, h1, 0, 0, borderFrame); 
		return canvasBase;
	}
	  
	/**
	 * Deletes the cached thumbnail of path, or of an album key, from the given thumbnail folder.
	 */
	public static void deleteThumbnail(String folder, String path)
	{
		// The thumbnail name is the escaped path inside folder: folder "/t" and path "/a/b.jpg"
		// give "/t/&a&b.jpg".
		StorageUtils.deleteFile(folder + "/" + FileHelper.escapeFileName(path));
	}
	
	public static String formatDate(final long time)
	{
		// %tF prints the millisecond time as year-month-day with dashes, in the default time zone.
		return String.format("%tF", time);
	}
	
	private static String padTwoDigits(final int x)
	{
		// 7 gives "07" and 0 gives "00"; 42 and 123 are returned as they are.
		if (x == 0) return "00";
		if (x / 10 == 0) return "0" + String.valueOf(x);
		return String.valueOf(x);
	}
	
	static String getVideoDuration(Context context, String path)
	{
		int duration = 0;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try
		{
			mmr.setDataSource(path);
			// The duration metadata is in milliseconds, hence the division by 1000. Any failure,
			// including a missing value, leaves 0 and gives "00:00:00". The retriever is released
			// in every case.
			duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		}
		catch (Exception e) 
		{

		}
		try { mmr.release(); } catch (Exception e) {}
		return formatDuration(duration / 1000);
	}
	
	public static String getImageResolution(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;  
		opts.inJustDecodeBounds = true;
		// Reads only the header, so no pixels are allocated. The result has the form width "x"
		// height, for example "1920x1080".
		BitmapFactory.decodeFile(path, opts);
		return String.valueOf(opts.outWidth) + "x" + String.valueOf(opts.outHeight);
	}
	
	static String getAudioDuration(Context context, String path)
	{
		int duration = 0;
		try
		{
			final Uri uri = Uri.parse(path);
			// MediaPlayer.create returns null when the file cannot be prepared. The resulting
			// exception is swallowed and the duration stays 0, giving "00:00:00".
			MediaPlayer mediaPlayer  = MediaPlayer.create(context, uri);
			duration = mediaPlayer.getDuration();
			mediaPlayer.release();
		}
		catch (Exception e) 
		{

		}
		return formatDuration(duration / 1000);
	}
	
	public static boolean saveBitmap(Bitmap bitmap, final String fileName, final String format, final int quality)
	{
		try 
		{
			File pictureFile = new File(fileName); 
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(pictureFile));
			// format must be "jpg" or "png"; any other value leaves an empty file and still
			// returns true. quality applies to JPEG, while PNG is lossless and ignores it.
			// Failures print the stack trace and return false.
			if(format.equals("jpg")) bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			else if(format.equals("png")) bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.flush();
			fos.close();
			return true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	} 
	
	public static void saveRecentFiles(String path, List<FileItem> files)
	{
		File file = new File(path);
		if (file.exists()) file.delete();
		// Writes one name per line for the first files.size() - 1 entries, capped at four: 3 files
		// give 2 lines, 10 give 4, and an empty list gives an empty file. The old file is deleted
		// first, and write errors are ignored.
		int count = files.size() - 1;
		if (count > 4) count = 4;
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			for (int pos = 0; pos < count; ++pos)
			{
				writer.write(files.get(pos).getName() + System.getProperty("line.separator"));
			}
			writer.close();
		} 
		catch (IOException e){}      
	}
  
	// true when the saved names match the first files of the list
	public static boolean verifyRecentList(String path, List<FileItem> files)
	{
		boolean matches = true;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(new File(path)));
			// Uses the same count rule as saveRecentFiles, so a list saved there matches itself. A
			// missing file raises an IOException and gives false, and extra lines in the file are
			// never read.
			int count = files.size() - 1;    
			if (count > 4) count = 4;
			for (int pos = 0; pos < count; ++pos)
			{
				String str = reader.readLine();
				if (str == null || !str.equals(files.get(pos).getName())) { matches = false; break; }
			}      
			reader.close();
		}      
		catch (IOException e) { matches = false; }
		return matches;
	}   
	
	public static void setWallpaper(Context context, String fileName)
	{
		File file = new File(fileName);
		// A missing file does nothing. Otherwise the file is decoded at the smallest sample size
		// that fits in memory and handed to WallpaperManager, with IO errors printed.
		if (!file.exists()) return;
		WallpaperManager wm = WallpaperManager.getInstance(context);
		try 
		{
			wm.setBitmap(loadBitmapFromPath(fileName));
		} 
		catch (IOException e) { e.printStackTrace(); }
	}
	
	public static String escapeFileName(String fileName)
	{
		// Both "/" and "%" become "&", turning a path into one flat name: "/sdcard/a%b.jpg" gives
		// "&sdcard&a&b.jpg".
		return fileName.replaceAll("[/%]", "&");
	}    
	
	public static String getParentPath(String path)
	{
		 // Cuts at the last slash: "/a/b/c.txt" gives "/a/b" and "/c.txt" gives "". A path without
		 // a slash throws StringIndexOutOfBoundsException.
		 return path.substring(0, path.lastIndexOf("/"));
	}
}
