/*
 * Runs a local file browser over one storage volume, switching between a folder tree (mode 0),
 * three category lists (modes 1 to 3), a photo album grid (mode 8) and the photos of one album
 * (mode 4), all kept in the shared static Browser.fileBrowser. The main-thread handler is the hub:
 * worker threads, AsyncTasks, dialogs and animations post numbered messages, and the handler
 * updates views and chains the next step. Thumbnails flow through thumbQueue: message 5 queues an
 * item, ThumbnailTask pops and renders one, message 6 draws it if the row is still on screen, and
 * message 8 starts the next pass. Copy and delete consume pendingOps head first, one file per
 * step, driven by messages 26 and 39. onCreate sizes the screen and registers receivers, then
 * defers initState through message 44, which builds paths, dialogs, views and adapters.
 */
package usb.otg.file_manager.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import usb.otg.file_manager.R;
import usb.otg.file_manager.adapter.AlbumAdapter;
import usb.otg.file_manager.adapter.FileListAdapter;
import usb.otg.file_manager.activity.ActivityBrowseFolder;
import usb.otg.file_manager.activity.FileHelper;
import usb.otg.file_manager.activity.GalleryShow;
import usb.otg.file_manager.b.AdPrefs;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.b.Browser.StorageUtils;
import usb.otg.file_manager.b.FileTypes;
import usb.otg.file_manager.b.FileTypes.FileGroup;
import usb.otg.file_manager.b.FileTypes.FileItem;
import usb.otg.file_manager.b.FileTypes.ItemInfo;
import usb.otg.file_manager.b.FileTypes.Marker;
import usb.otg.file_manager.b.FileTypes.TransferInfo;
import usb.otg.file_manager.b.NetworkChecker;

/**
 * Activity state is shared through public fields and two static adapters, so the adapters and
 * helper classes can reach this screen's views and handler.
 */
public class LocalBrowser extends Activity {
	/**
	 * One adapter backs both listView and gridView, and its showGrid flag decides which of the two
	 * updateView makes visible.
	 */
	public static FileListAdapter fileAdapter;
	/**
	 * Backs albumGrid. Its enabled flag is flipped by the list/grid toggle in mode 8 and must be
	 * true before message 6 draws an album cover.
	 */
	public static AlbumAdapter albumAdapter;
	public GridView gridView;
	public GridView albumGrid;
	public ListView listView;
    public FileHelper.LoadingDialog waitDialog;
    public Stack<FileTypes.ImageMatrix> matrixStack = new Stack<FileTypes.ImageMatrix>();
    public ScrollingTextView titleView;
    /**
     * True from the moment a thumbnail pass is started until a pass finds nothing to do. Message 5
     * starts a pass only while this is false, so queued items are handled by a single chain of
     * passes, not by parallel tasks.
     */
    public Boolean loading = false;
    /**
     * Set by generateThumbnails on its worker thread once it has passed the first check, and
     * cleared on each later exit. cancelOperations spins on this flag, so any new exit path must
     * clear it.
     */
    public volatile Boolean working = false;
    /**
     * Cleared by cancelOperations. Each pass checks it first, so after a cancel the next pass ends
     * the chain.
     */
    public Boolean thumbsRunning = false;
    /**
     * Describes the single file being copied. startCopy fills it from the head of pendingOps, and
     * copyNext refills it for each following file, keeping destDir and operation.
     */
    public FileTypes.ProgressState copyParams = new FileTypes.ProgressState();
    public FileCopyTask copyTask; 
    public Boolean copyRunning = false;
    /**
     * Describes the file being deleted. startDelete fills it, and deleteNext refreshes it from the
     * head of pendingOps.
     */
    public FileTypes.TransferState deleteParams = new FileTypes.TransferState();
    /**
     * onCreate sets this to 99999, and onResume runs onCreate again only when the value is 0.
     */
    public int startState = 0;
    LinearLayout topLayout;
    LinearLayout bottomLayout;
    NetworkChecker networkChecker;
    AdPrefs adPrefs;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
	private int screenWidth;
	private int screenHeight;
	private SharedPreferences prefs;
	private LinearLayout filterLayout;
	private FileTypes.ImageMatrix imageMatrix;
	private ProgressDialog backupDialog;
	/**
	 * Edge length in pixels for icons, set in onCreate to one twelfth of the longer screen side
	 * and capped by vertical dpi.
	 */
	public static int iconSize;
	/**
	 * One third of the shorter screen side. It is the grid column width and the grid thumbnail
	 * decode size.
	 */
	public int gridColumnWidth;
	/**
	 * Two fifths of the shorter screen side, used for album cover size.
	 */
	public int albumSize;
	private Boolean portrait;
	/**
	 * Set to 275 divided by the vertical dpi and capped at 1. It scales thumbnail decode sizes
	 * down on dense screens: 550 dpi gives 0.5, while 200 dpi gives 1.375, which is clipped to 1.
	 */
	public float density;
	private ThumbnailTask thumbTask;
    /**
     * The message code that animationListener posts when an animation ends.
     */
    public int pendingWhat;
    /**
     * Created while the activity is constructed, so it runs on the main thread. That makes it the
     * only place where worker results touch views, albums and pendingOps.
     */
    public Handler handler = new Handler()
    {
	   public void handleMessage(Message msg)
       {
    	   Bundle b = msg.getData();
   		   ItemInfo item;
    	   switch(msg.what)
    	   {
	    	   // Removing an equal queued item before pushing moves it to the top of the stack, so
	    	   // the row asked for most recently is rendered first.
	    	   case 5: // pass data for thumbnail preparation
	    		   item = new ItemInfo(b.getString("path"), b.getInt("position"), b.getInt("type"), b.getInt("sub"), b.getInt("state"));
	       		   if(thumbQueue.contains(item))
	       			   thumbQueue.remove(item);
	       		   thumbQueue.push(item);
	       		   if(!loading)
	       			   startThumbnailTask();
	       		   break;
	    	   // The thumbnail file was written by ThumbnailTask. The checks make sure the
	    	   // requested row is still visible and still shows the same path before the file is
	    	   // decoded into it.
	    	   case 6: // finish thumbnail, update view
	    		   String path = b.getString("path");
	    		   String fileName = FileHelper.escapeFileName(path);
	    		   int position = b.getInt("position");
	    		   int target = b.getInt("type");
	    		   int mode = b.getInt("state");
	    		   int sub = b.getInt("sub");
		   		   // Mode 8 album cover (target 3). The row's child index is position minus the
		   		   // first visible position: with album 12 and first visible 9, child 3 is
		   		   // updated.
		   		   if(Browser.fileBrowser.mode == 8 && albumAdapter.enabled==true && target==3 && position>=albumGrid.getFirstVisiblePosition() && position<=albumGrid.getLastVisiblePosition() && path.equals(albumAdapter.getAlbum(position).path) && StorageUtils.fileExists(FileHelper.albumThumbPath+"/"+fileName)) 
		   		   {// album
		   			   ImageView icons = (ImageView)albumGrid.getChildAt(position-albumGrid.getFirstVisiblePosition()).findViewById(R.id.icon);
		   			   icons.setImageBitmap(FileHelper.decodeBitmapFile(LocalBrowser.this, FileHelper.albumThumbPath+"/"+fileName));
		   			   // Album covers chain straight to the next queued item; list and grid
		   			   // thumbnails below go on through message 8.
		   			   if(!thumbQueue.isEmpty())
		   	    		   startThumbnailTask();
		   			   else
		   				   loading = false;
		   			   break;
		   		   }
		   		   // Target 1 is a grid thumbnail and target 0 a list one. The mode must match the
		   		   // mode at queue time, so results from a previous filter are not drawn.
		   		   if(Browser.fileBrowser.mode==mode && !fileAdapter.isEmpty() && fileAdapter.showGrid==true && target==1 && position>=gridView.getFirstVisiblePosition() && position<=gridView.getLastVisiblePosition() && path.equals(fileAdapter.getItemAt(position).getPath()) && StorageUtils.fileExists(FileHelper.gridThumbPath+"/"+fileName)) 
		   		   {// grid
		   			   ImageView icons = (ImageView)gridView.getChildAt(position-gridView.getFirstVisiblePosition()).findViewById(R.id.icon);
		   			   icons.setImageBitmap(FileHelper.decodeBitmapFile(LocalBrowser.this, FileHelper.gridThumbPath+"/"+fileName));
		   		   }
		   		   if(Browser.fileBrowser.mode==mode && !fileAdapter.isEmpty() && fileAdapter.showGrid==false && target==0 && position>=listView.getFirstVisiblePosition() && position<=listView.getLastVisiblePosition() && path.equals(fileAdapter.getItemAt(position).getPath()) && StorageUtils.fileExists(FileHelper.listThumbPath+"/"+fileName)) 
		   		   {// list
		   			   ImageView icons = (ImageView)listView.getChildAt(position-listView.getFirstVisiblePosition()).findViewById(R.id.icon);
		   			   icons.setImageBitmap(FileHelper.decodeBitmapFile(LocalBrowser.this, FileHelper.listThumbPath+"/"+fileName));
		   		   }
	   			   // Whether or not anything was drawn, message 8 decides whether another pass
	   			   // runs.
	   			   sendEmptyMessage(8);
	    		   break;
	    	   // Posted by a pass that found thumbsRunning cleared, the queue empty or the task
	    	   // cancelled.
	    	   case 7: // thumbnail done
	    		   loading = false;
	    		   break;
	    	   case 8: // another pass
	    		   if(!thumbQueue.isEmpty())
	    			   startThumbnailTask();
	    		   else
	    			   loading = false;
   				   break;
	    	   // Posted by the reloadFolderList thread once loadCurrentFolder returns. Clearing
	    	   // thumbQueue drops requests made for the previous folder's rows.
	    	   case 9: // folder list loaded
	    		   waitDialog.dismiss();
	    		   titleView.setText(Browser.fileBrowser.getDisplayPath());
				   fileAdapter.sortItems();
				   fileAdapter.notifyDataSetChanged();
				   thumbQueue.clear();
				   break;
	    	   // Album data is ready. A negative selectedAlbum means the album grid is shown (mode
	    	   // 8); otherwise the selected album's photos are opened in mode 4, and the title
	    	   // shows the item count in brackets.
	    	   case 10: // listing album stack
	 	    	  waitDialog.dismiss();
	 	    	  titleView.setTextColor(Color.BLACK);
	 	    	  if(Browser.fileBrowser.selectedAlbum<0)
			   	  {
	 	    		  titleView.setText(getResources().getString(R.string.photo_name)+"("+Browser.fileBrowser.countItems()+")");
	 	    		  Browser.fileBrowser.mode = 8;
			   	  }
	 	    	  else
	 	    	  {
	 	    		 // Stops any running thumbnail pass before the mode changes, so covers for the
	 	    		 // old view are not rendered.
	 	    		 cancelOperations();
	 	    		 titleView.setText(Browser.fileBrowser.albums.get(Browser.fileBrowser.selectedAlbum).key+"("+Browser.fileBrowser.albums.get(Browser.fileBrowser.selectedAlbum).items.size()+")");
	 	    		 Browser.fileBrowser.mode = 4; 
	 	    	  	 thumbQueue.clear();
	 	    	  }
	 	    	  updateView();
	    		  break;
	    	   // Answer from the showItemMenu dialog. "type" is the chosen entry, in the order
	    	   // copy, delete, share, info, and the item position arrives as a long under
	    	   // "progress".
	    	   case 17: // item menu selection
	    		   int menuType = b.getInt("type");
	    		   menuPosition = (int)b.getLong("progress");
	    		   int itemPos = menuPosition;
	    		   switch(menuType)
	    		   {
	    		   		// A copy starts with a one-item pendingOps and opens the folder picker
	    		   		// with request code 8. onActivityResult then starts the copy when the
	    		   		// picker returns result 1 with a path.
	    		   		case 0: // copy
	    		   			pendingOps.clear();
	    		   			pendingOps.add(new TransferInfo(itemPos, fileAdapter.getItemAt(itemPos).getName(), fileAdapter.getItemAt(itemPos).getPath(), fileAdapter.getItemAt(itemPos).getDateText(), fileAdapter.getItemAt(itemPos).getType(), fileAdapter.getItemAt(itemPos).getSize().longValue()));
	    		   			// The parent folder is cut at the last slash: "/sdcard/DCIM/a.jpg"
	    		   			// opens "/sdcard/DCIM".
	    		   			openFolder(fileAdapter.getItemAt(itemPos).getPath().substring(0, fileAdapter.getItemAt(itemPos).getPath().lastIndexOf("/")), 8);
	    		   			break;
	    		   		// The confirm dialog is given the handler, message 23 and 0; message 23
	    		   		// with type 0 then runs startDelete on the pendingOps entry built here.
	    		   		case 1: // delete
	    		   			pendingOps.clear();
	    		   			pendingOps.add(new TransferInfo(itemPos, fileAdapter.getItemAt(itemPos).getName(), fileAdapter.getItemAt(itemPos).getPath(), fileAdapter.getItemAt(itemPos).getDateText(), fileAdapter.getItemAt(itemPos).getType(), fileAdapter.getItemAt(itemPos).getSize().longValue()));
	    		   			FileHelper.showConfirmDialog(LocalBrowser.this, R.string.delete, new BitmapDrawable(FileHelper.loadScaledBitmapResource(LocalBrowser.this, R.drawable.icon_delete, iconSize, iconSize)), R.string.delete_confirm, true, true, handler, 23, 0, -1);
	    		   			break;
	    		   		case 2: // share
	    		   			// If no app can handle the share intent, safeStartActivity swallows
	    		   			// the exception and nothing happens.
	    		   			safeStartActivity(FileHelper.createShareIntent(fileAdapter.getItemAt(itemPos).getType(), fileAdapter.getItemAt(itemPos).getPath()), 11);
	    		   			break;
	    		   		case 3: // info
	    		   			FileHelper.showFileInfoDialog(LocalBrowser.this, Browser.fileBrowser, R.string.info, fileAdapter.getItemAt(menuPosition), iconSize);
	    		   			break;
	    		   }
	    		   break;
	    	   // Removes the selected album from the loaded list, then asks the media system to
	    	   // rescan externalPath. Any failure of that broadcast is ignored.
	    	   case 19: // deleting album
	    		   waitDialog.dismiss();
			   	   Browser.fileBrowser.albums.remove(Browser.fileBrowser.selectedAlbum);
				   albumAdapter.sortAlbums();
				   albumAdapter.notifyDataSetChanged();
				   try
				   { 
					   LocalBrowser.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+FileHelper.externalPath))); 
				   }
				   catch(Exception e){}
				   break;
	    	   case 22:
	    		   break;
	    	   case 23:
	    		   switch(b.getInt("type"))
		    	   {
		    	   		case 0: startDelete(); break;
		    	   }
	    		   break;
	    	   // Copy protocol posted by FileCopyTask and FileHelper: type 0 marks a start, type 1
	    	   // adds copied bytes, type 2 marks one file as finished, type 3 marks a failure, and
	    	   // any other type is treated as an interruption.
	    	   case 26: // parse copy signal
		    	   switch(b.getInt("type"))
				   {
				   		case 0: // start callback
				   			copyParams.copiedBytes = 0;
				   			waitDialog.show();
				   			break;
				   		case 1: // register file size after copy
				   			copyParams.copiedBytes += b.getLong("progress");
				   			break;
				   		case 2: // one file done
				   			// Operation 28 is a move: the moved item's selection is cleared, then
				   			// its source file, list row, album entry and cached thumbnails are
				   			// dropped. startCopy from the picker passes -1, which takes neither
				   			// the 28 nor the 29 branch.
				   			if(pendingOps.get(0).position>=0 && copyParams.operation==28)
				   			{
				   				fileAdapter.getItemAt(pendingOps.get(0).position).selected = false;
				   				fileAdapter.notifyDataSetChanged();
				   			}
				   			// Dropping the head makes the next file the head, which copyNext
				   			// reads.
				   			pendingOps.remove(0);
				   			if(copyParams.operation==28)
				   			{
				   				File oldThumb = new File(copyParams.sourcePath);
		        	    		if(oldThumb.exists())
		        	    			oldThumb.delete();
		        	    		fileAdapter.removeItem(fileAdapter.findPosition(copyParams.sourcePath));
		        	    		// remove from album
			    				if(Browser.fileBrowser.mode == 0)
			    				{
			    					if(!Browser.fileBrowser.albums.isEmpty())
						    		{	    
					    	    		// Album removal happens only in folder mode, and only when
					    	    		// an album with the copied item's key is loaded.
					    	    		if(indexOfKey(Browser.fileBrowser.albums, copyParams.albumKey)>=0)
						    	    	{
					    	    			Browser.fileBrowser.albums.get(indexOfKey(Browser.fileBrowser.albums, copyParams.albumKey)).removeByPath(copyParams.sourcePath);
				        	    	    	FileHelper.deleteThumbnail(FileHelper.albumThumbPath, copyParams.albumKey);
						    	    	}
						    		}		
			    				}		
		        	    		// In mode 4, the folder cache in categoryLists index 0 is cleared
		        	    		// when it holds the source's folder. showRoot reloads the folder
		        	    		// whenever that list is empty.
		        	    		if(Browser.fileBrowser.mode==4 && !Browser.fileBrowser.categoryLists.get(0).isEmpty() && FileHelper.getParentPath(copyParams.sourcePath).equals(Browser.fileBrowser.getCurrentPath()))
		        	    			Browser.fileBrowser.categoryLists.get(0).clear();
		        	    		FileHelper.deleteThumbnail(FileHelper.listThumbPath, copyParams.sourcePath);
			    	    		FileHelper.deleteThumbnail(FileHelper.gridThumbPath, copyParams.sourcePath);
			    	    		fileAdapter.notifyDataSetChanged();
				   			}	
				   			else if(copyParams.operation==29)
				   			{
				   				File newDest = new File(copyParams.sourcePath);
				   				if(newDest.exists())
				   					newDest.delete();
				   	    		FileHelper.deleteThumbnail(FileHelper.listThumbPath, copyParams.sourcePath);
					    		FileHelper.deleteThumbnail(FileHelper.gridThumbPath, copyParams.sourcePath);
				   			}
				   			// Category 4 files are also added to the loaded albums before the media
				   			// scan.
				   			if(FileHelper.getFileCategory(copyParams.fileName)==4 && !Browser.fileBrowser.albums.isEmpty()) 
				    			Browser.fileBrowser.addToGroups(new File(copyParams.destPath));
				   			try
				   			{
				   				// Registers the new file with the media store. Scan errors are
				   				// ignored.
				   				MediaScannerConnection.scanFile(LocalBrowser.this, new String[] {copyParams.destPath}, null, null);
				   			} catch(Exception e){}
				   			// When no files remain, the wait dialog closes and the views are
				   			// redrawn. Otherwise the next file is copied.
				   			if(pendingOps.isEmpty())
				   			{
				   				waitDialog.dismiss();
				   				if(copyParams.operation==29)
				   				{
				   					StorageUtils.deleteRecursive(new File(Browser.fileBrowser.albums.get(Browser.fileBrowser.selectedAlbum).path));
				   					Browser.fileBrowser.albums.remove(Browser.fileBrowser.selectedAlbum);
				   					albumAdapter.sortAlbums();
				   					albumAdapter.notifyDataSetChanged();
				   				}
				   				refreshView();
				   			}
				   			else
				   			{
				   				if(pendingOps.size()>0)
				   					copyNext();
				   				else
							    {// notify abnormal interruption
				   					FileHelper.cancelled = true;
				        			fileAdapter.notifyDataSetChanged();
					        		waitDialog.dismiss();
				        		}
				   			}
				   			break;
				   		// A failed copy shows the move_fail dialog and sets FileHelper.cancelled.
				   		// Any FileCopyTask started after this sends the progress messages without
				   		// copying.
				   		case 3: // copy failed
				   			waitDialog.dismiss();
		        			FileHelper.showConfirmDialog(LocalBrowser.this, R.string.attention, new BitmapDrawable(FileHelper.loadScaledBitmapResource(LocalBrowser.this, R.drawable.icon_attention, iconSize, iconSize)), R.string.move_fail, true, false, null, -1, -1, -1);
		        			FileHelper.cancelled = true;
		        			fileAdapter.notifyDataSetChanged();
			        		waitDialog.dismiss();
		        			break;
		        		default: // notify abnormal interruption
		        			FileHelper.cancelled = true;
		        			fileAdapter.notifyDataSetChanged();
			        		waitDialog.dismiss();
		        			break;
				   }
		    	   break;
	    	   // Posted when the cancelable backup dialog built in initState is cancelled.
	    	   case 27: // cancel copy operation
	    		   FileHelper.cancelled = true;
    			   fileAdapter.notifyDataSetChanged();
	        	   waitDialog.dismiss();
	        	   break;
	    	   case 30: // exit with waiting
	    		   exitActivity(true);
	    		   break;
	    	   // Answer from the no-storage dialog that initState shows when external storage is
	    	   // not mounted.
	    	   case 33: // no SdCard
	    		   finish();
	    		   break;
	    	   // Hides all three views when no albums exist, then goes on to the album listing in
	    	   // message 10.
	    	   case 35: // process empty album
	    		   if(Browser.fileBrowser.albums.isEmpty())
	    		   {
	    			   listView.setVisibility(View.GONE);
	    			   gridView.setVisibility(View.GONE);
	    			   albumGrid.setVisibility(View.GONE);
	    		   }
	    		   postMessageWhat(10);
	    		   break;
	    	   // Falls through into case 36, which only breaks.
	    	   case 38:
	    		   toggleListGridMenu();
	    	   case 36:
	    		   break;
	    	   // Posted after each file deletion. The row at deleteParams.position is removed. For
	    	   // type 4 the album is looked up by the first seven characters of albumKey, so the
	    	   // key needs at least seven characters there.
	    	   case 39:
	    		   fileAdapter.removeItem(deleteParams.position);
	    		   if(deleteParams.type==4 && !Browser.fileBrowser.albums.isEmpty() && indexOfKey(Browser.fileBrowser.albums, deleteParams.albumKey.substring(0, 7))>=0)
    				{// remove the deleted item from its album
	    	    		   Browser.fileBrowser.albums.get(indexOfKey(Browser.fileBrowser.albums, deleteParams.albumKey.substring(0, 7))).removeByPath(deleteParams.path);
		   	    		   FileHelper.deleteThumbnail(FileHelper.albumThumbPath, deleteParams.albumKey);
	        	    	   FileHelper.deleteThumbnail(FileHelper.gridThumbPath, deleteParams.path);
    				}
	    		   // Dropping the head makes the next file the head, which deleteNext reads.
	    		   pendingOps.remove(0);
	    		   fileAdapter.notifyDataSetChanged();
	    		   if(pendingOps.size()>0)
   	   					deleteNext();
	    		   else
	    		   {
	    			   // After the last file, the source folder is rescanned through a
	    			   // media-mounted broadcast. If sending that broadcast throws, a media scan
	    			   // of the folder path runs instead.
	    			   try
	    			   {
	    		    	   LocalBrowser.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+deleteParams.sourceDir)));
	    			   }
	    			   catch(Exception e)
	    			   {
	    		   		   MediaScannerConnection.scanFile(LocalBrowser.this, new String[] {deleteParams.sourceDir}, null, null);
	    			   }
	    			   refreshView();
	    			   waitDialog.dismiss();
	    		   }
	    		   break;
	    	   case 40: // show root
		    	   showRoot();
    	   		   break;
	    	   // onTypeSelected has an empty body here, so this message only closes the wait
	    	   // dialog.
	    	   case 41:
	    		   waitDialog.dismiss();
					onTypeSelected(1);
					break;
	    	   // A category list is ready. The title takes the entry of function_type_array at the
	    	   // current mode index, so the array needs an entry for each mode that reaches here.
	    	   case 42: // process file list
	 	    	  waitDialog.dismiss();
	 	    	  titleView.setText(getResources().getStringArray(R.array.function_type_array)[Browser.fileBrowser.mode]+"("+Browser.fileBrowser.getCurrentCount()+")");
	 	    	  titleView.setTextColor(Color.BLACK);
	 	    	  updateView();
	 	    	  break;
	    	  
	    	   // Posted by scheduleRefresh about 100 ms after onCreate, so initState runs on the
	    	   // main thread after the content view is set.
	    	   case 44: // wait to reinitialize
	    		   initState();
	    		   break;
	    	   // The adapter position arrives under "type". Deleting both cached files makes the
	    	   // next bind queue new thumbnails.
	    	   case 46: // drop the item's cached thumbnails
	    		   int loc = b.getInt("type");
	    		   FileHelper.deleteThumbnail(FileHelper.listThumbPath, fileAdapter.getItemAt(loc).getPath());
	    		   FileHelper.deleteThumbnail(FileHelper.gridThumbPath, fileAdapter.getItemAt(loc).getPath());
	    		   waitDialog.dismiss();
 				   fileAdapter.notifyDataSetChanged();
 				   break;
    	   }
       }
    };
	/**
	 * Registered in onCreate for new-picture broadcasts of image types. The content URI is
	 * resolved to a file path and the file is added to the loaded albums.
	 */
	private BroadcastReceiver mountReceiver = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent)
    	{
        	addItem(getPathFromUri(context, intent.getData()));
        }
    };
    private boolean paused = false;
    /**
     * Cleared in initState.
     */
    private Stack<File[]> pathHistory = new Stack<File[]>();
    /**
     * LIFO queue of thumbnail requests. The main thread pushes and clears it, and the worker pops
     * under the stack's own lock, since Stack extends the synchronized Vector.
     */
    public Stack<ItemInfo> thumbQueue = new Stack<ItemInfo>();
    /**
     * Lets an animation trigger any handler message: set pendingWhat before starting the
     * animation.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
    	@Override
    	public void onAnimationEnd(Animation animation) 
    	{
			Message m = new Message();
			m.what = pendingWhat;
			handler.sendMessage(m);
    	}
    	@Override
    	public void onAnimationRepeat(Animation animation) {}
    
    	@Override
    	public void onAnimationStart(Animation animation) {}
    };
	/**
	 * Opens the tapped album in mode 4. The running pass is stopped and the queue cleared, so
	 * covers queued for the grid are not drawn over photo rows.
	 */
	private AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener()
	{
   	 	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
		{
   	 		cancelOperations();
   	 		titleView.setText(albumAdapter.getAlbum(position).key+"("+Browser.fileBrowser.albums.get(position).items.size()+")");
	    	Browser.fileBrowser.selectedAlbum = position;
	    	Browser.fileBrowser.mode = 4;
		  	thumbQueue.clear();
   	 		updateView();
		}
   };
	/**
	 * Only records the album. Returning true consumes the event, so no click follows.
	 */
	private AdapterView.OnItemLongClickListener albumLongClickListener = new AdapterView.OnItemLongClickListener() 
	{
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {        
        		Browser.fileBrowser.selectedAlbum = position;
        	return true;
        }
     };
	public List<ImageView> filterIcons = new ArrayList<ImageView>();
	/**
	 * Icon 0 shows the folder root, icon 1 the photo albums (message 10), icons 2 to 4 the
	 * category modes 1 to 3 (message 42), and icon 5 toggles list and grid. Each tap is ignored
	 * while selection mode is on or when it would not change the mode.
	 */
	private View.OnClickListener filterClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(v==filterIcons.get(1) && fileAdapter.selectionMode==false && Browser.fileBrowser.mode!=4)
			{
				cancelOperations();
				// Mode 4 is set here, but message 10 picks mode 8 or 4 again from selectedAlbum.
				Browser.fileBrowser.mode = 4;
				thumbQueue.clear();
				postMessageWhat(10);
			}
			else if(v==filterIcons.get(2) && fileAdapter.selectionMode==false && Browser.fileBrowser.mode!=1)
			{
				cancelOperations();
				Browser.fileBrowser.mode = 1;
				thumbQueue.clear();
				postMessageWhat(42);
			}
			else if(v==filterIcons.get(3) && fileAdapter.selectionMode==false && Browser.fileBrowser.mode!=2)
			{
				cancelOperations();
				Browser.fileBrowser.mode = 2;
				thumbQueue.clear();
				postMessageWhat(42);
			}
			else if(v==filterIcons.get(4) && fileAdapter.selectionMode==false && Browser.fileBrowser.mode!=3)
			{
				cancelOperations();
				Browser.fileBrowser.mode = 3;
				thumbQueue.clear();
				postMessageWhat(42);
			}
			else if(v==filterIcons.get(0) && fileAdapter.selectionMode==false && Browser.fileBrowser.mode!=0)
			{
				showRoot();
			}
			else if(v==filterIcons.get(5) && fileAdapter.selectionMode==false) // switch list/grid
				toggleListGrid();
		}
	};
	/**
	 * On touch down the icon grows to 110 percent around its centre for 80 ms, then shrinks back
	 * over the next 80 ms. Returning false lets the click listener still receive the event.
	 */
	private View.OnTouchListener filterTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
				ScaleAnimation scaleForward = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
															Animation.RELATIVE_TO_SELF, 0.5f,
															Animation.RELATIVE_TO_SELF, 0.5f);
				scaleForward.setDuration(80);
				scaleForward.setFillAfter(true);
				animationSet.addAnimation(scaleForward);
				ScaleAnimation scaleBackward  = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleBackward.setDuration(80);
				scaleBackward.setFillAfter(true);
				scaleBackward.setStartOffset(80);
				animationSet.addAnimation(scaleBackward);
				v.startAnimation(animationSet); 
			}
			return false;
		}
	};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * In selection mode a tap on a non-folder item flips its selected flag and recolours the
	 * visible cell. Outside selection mode a folder is entered, a type 4 item opens the gallery, a
	 * type 5 item does nothing, and any other item goes to an external viewer.
	 */
	private AdapterView.OnItemClickListener fileClickListener = new AdapterView.OnItemClickListener() 
	{
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
        {
        	if(fileAdapter.selectionMode==true && fileAdapter.showGrid==true && fileAdapter.getItemAt(position).getType()!=0)
			{// grid icon tint
				fileAdapter.getItemAt(position).selected = !fileAdapter.getItemAt(position).selected;
				refreshView();
				// The visible cell is found by its offset from the first visible position, the
				// same way message 6 does it.
				ImageView icon = (ImageView)gridView.getChildAt(position-gridView.getFirstVisiblePosition()).findViewById(R.id.icon);
		    	if(fileAdapter.getItemAt(position).selected)
		    		icon.setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
		    	else
		    		icon.setColorFilter(null);
			}
        	else if(fileAdapter.selectionMode==true && fileAdapter.showGrid==true && Browser.fileBrowser.mode==0 && fileAdapter.getItemAt(position).getType()!=0)
			{// text color only
				fileAdapter.getItemAt(position).selected = !fileAdapter.getItemAt(position).selected;
				refreshView();
				ScrollingTextView item = (ScrollingTextView)gridView.getChildAt(position-gridView.getFirstVisiblePosition()).findViewById(R.id.tvName);
		    	if(fileAdapter.getItemAt(position).selected)
		    		item.setTextColor(Color.BLUE);
		    	else
		    		item.setTextColor(0xffa0c0c0);
			}
        	else if(fileAdapter.selectionMode==true && fileAdapter.showGrid==false && fileAdapter.getItemAt(position).getType()!=0)
			{// list
				fileAdapter.getItemAt(position).selected = !fileAdapter.getItemAt(position).selected;
				refreshView();
				View row = listView.getChildAt(position-listView.getFirstVisiblePosition());
				ScrollingTextView name = (ScrollingTextView)row.findViewById(R.id.tvName);
				TextView date = (TextView)row.findViewById(R.id.tvDate);
				TextView size = (TextView)row.findViewById(R.id.tvSize);
		    	if(fileAdapter.getItemAt(position).selected)
		    	{
		    		name.setTextColor(Color.BLUE);
		    		date.setTextColor(Color.BLUE);
		    		size.setTextColor(Color.BLUE);
		    	}
		    	else
		    	{
		    		name.setTextColor(0xffa0c0c0);
		    		date.setTextColor(0xffa0c0c0);
		    		size.setTextColor(0xffa0c0c0);
		    	}
			}
        	else if(fileAdapter.selectionMode==false && fileAdapter.getItemAt(position).getType()==0)
        	{// open sub folder
        	 	// Thumbnails queued for the old folder are dropped before the new folder loads on
        	 	// a worker thread.
        	 	thumbQueue.clear();
        		Browser.fileBrowser.setCurrentPath(fileAdapter.getItemAt(position).getPath());
        		reloadFolderList();
        	}
        	else if(fileAdapter.selectionMode==false && fileAdapter.getItemAt(position).getType()==4)
        	{// open media viewer
        		openGallery(position);
        	}
        	else if(fileAdapter.selectionMode==false && fileAdapter.getItemAt(position).getType()!=5)
				openFileWithViewer(position);
        } 
    };
	/**
	 * Folders have no item menu. Returning true stops a click from following the long press.
	 */
	private AdapterView.OnItemLongClickListener fileLongClickListener = new AdapterView.OnItemLongClickListener() 
	{
        public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
        {        
        	if(fileAdapter.getItemAt(position).getType()!=0)
        		showItemMenu(position);
        	return true;
        }
     };
    public int menuPosition = 0;
    public List<TransferInfo> pendingOps = new ArrayList<TransferInfo>();
	/**
	 * On a USB detach, the screen closes only when the current storage has type 2.
	 */
	private BroadcastReceiver usbReceiver = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent)
    	{
    		if(Browser.fileBrowser.storages.get(Browser.fileBrowser.storageIndex).type==2)
    			exitActivity(false);
        }
    };
    /**
     * Linear search that returns the first album whose key equals the given key, or -1. With keys
     * [A, B, B], key B gives 1 and key C gives -1.
     */
    public int indexOfKey(List<FileGroup> albums, String key)
    {
    	if(albums.isEmpty())
    		return -1;
    	for(int i=0; i<albums.size(); i++)
    	{
    		if(albums.get(i).key.equals(key))
    			return i;
    	}
    	return -1;
    }
    /**
     * Reads the DATA column of the first row for a content URI. It expects the query to return a
     * cursor with at least one row.
     */
    public String getPathFromUri(Context context, Uri contentUri)
    {
        String res = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        res = cursor.getString(column_index);
        cursor.close();
        return res;
    }
    /**
     * The 100 ms sleep runs on its own thread, so onCreate returns first. Message 44 then calls
     * initState on the main thread.
     */
    public void scheduleRefresh()
    {
    	new Thread(new Runnable(){
    		public void run(){
    			SystemClock.sleep(100);
    			Message m = new Message();
    			m.what = 44;
    			handler.sendMessage(m);
    		}}).start();
    }
    /**
     * GalleryShow receives the index of the tapped item within getFilteredItems, matched by path,
     * or 0 when no path matches. Request code 5 makes onActivityResult refresh the list on return.
     */
    public void openGallery(int position)
    {
    	ArrayList<FileItem> items = Browser.fileBrowser.getFilteredItems();
    	int startPos = 0;
    	for(int i=0; i<items.size(); i++)
    	{
    		if(items.get(i).getPath().equals(fileAdapter.getItemAt(position).getPath()))
    		{
    			startPos = i;
    			break;
    		}	
    	}
    	Intent intent = new Intent();
		intent.setClass(LocalBrowser.this, GalleryShow.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", startPos);
		intent.putExtras(bundle);
		cancelOperations();
		startActivityForResult(intent, 5);
    }
    /**
     * Both flags are set before execute, so a message 5 arriving meanwhile does not start a second
     * task. Each task renders one queued item.
     */
    public void startThumbnailTask()
    {
		loading = true;
		thumbsRunning = true;
		thumbTask = new ThumbnailTask();
		thumbTask.execute(new String[]{ "" });
    }
    /**
     * The four entries come back through message 17, in the same order as the string and icon
     * lists, together with the item position.
     */
    public void showItemMenu(int position)
	{
		FileHelper.showIconGridDialog(this, Arrays.asList(R.string.copy, R.string.delete, R.string.share, R.string.info), 
		Arrays.asList(R.drawable.icon_copy, R.drawable.icon_delete, R.drawable.icon_share, R.drawable.icon_info), iconSize*2, handler, 17, position);
	}
	/**
	 * Swallows ActivityNotFoundException, so a missing handler app is silent.
	 */
	public void safeStartActivity(Intent intent, int requestCode)
	{
	   try
	   {
		   startActivityForResult(intent, requestCode);
	   }
	   catch (ActivityNotFoundException ex)
	   {
	   }
	}
	/**
	 * Thumbnail work is stopped before finish, so no pass keeps writing after the screen closes.
	 */
	public void exitActivity(Boolean wait)
	{
		cancelOperations();
   		finish();
	}
	/**
	 * Only acts once albums are loaded. The cached album cover named by the file's formatted
	 * modification date is deleted so it gets rebuilt, and the visible adapter is refreshed for
	 * mode 8 or 4.
	 */
	public void addItem(String new_path)
	{
		if(!Browser.fileBrowser.albums.isEmpty())
		{
			File new_file = new File(new_path);
			// Returns only when the file neither exists nor is readable.
			if(!(new_file.exists() || new_file.canRead()))
				return;
			Browser.fileBrowser.addToGroups(new_file);
		  	FileHelper.deleteThumbnail(FileHelper.albumThumbPath,FileHelper.formatDate(new_file.lastModified()));
			if(Browser.fileBrowser.mode==8)
				albumAdapter.notifyDataSetChanged();
			else if(Browser.fileBrowser.mode==4)
				fileAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Starts the folder picker at path. The picked folder comes back in onActivityResult under the
	 * given request code.
	 */
	public void openFolder(String path, int requestCode)
    {
		Intent intent = new Intent();
		intent.setClass(this, ActivityBrowseFolder.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
    }
	/**
	 * Must run after setContentView, because it looks up views. It sets the static FileHelper
	 * paths, resets mode 0 and the queues, renders icon files once, builds the dialogs, wires
	 * adapters and listeners, and finally shows the root or the no-storage dialog.
	 */
	public void initState()
	{
		FileHelper.externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getText(R.string.app_name);
		FileHelper.listThumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getApplicationContext().getPackageName() + "/.thumb_list";
		FileHelper.gridThumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getApplicationContext().getPackageName() + "/.thumb_grid";
		FileHelper.albumThumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getApplicationContext().getPackageName() + "/.thumb_stack";
		FileHelper.downloadPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/.icon";
		FileHelper.destPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		FileHelper.cachePath = Environment.getExternalStorageDirectory() + "/" + FileHelper.cropFileName;
		Browser.fileBrowser.mode = 0;
		prefs = getSharedPreferences("SetupParam", MODE_PRIVATE);
		thumbQueue.clear();
		pathHistory.clear();
		matrixStack.clear();
		imageMatrix = new FileTypes.ImageMatrix(1f, 1f, 1f, 1f, 1f, 1f);
		FileHelper.menuItems.clear();
		// Order matters. Indices 0 to 5 feed the six filter icons in loadFilterIcons, and
		// updateView reads index 5 (list icon) and 6 (thumbnail icon) for the toggle button.
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/menu_folder", R.drawable.menu_folder_on, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/menu_photo", R.drawable.menu_photo_on, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/menu_video", R.drawable.menu_video_on, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/menu_audio", R.drawable.menu_audio_on, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/menu_document", R.drawable.menu_document_on, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_list", R.drawable.icon_list, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_thumbnail", R.drawable.icon_thumbnail, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_move", R.drawable.icon_move, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_delete", R.drawable.icon_delete, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_htm", R.drawable.icon_htm, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_pdf", R.drawable.icon_pdf, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_txt", R.drawable.icon_txt, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_xls", R.drawable.icon_xls, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_word", R.drawable.icon_word, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_others", R.drawable.icon_others, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_back", R.drawable.icon_back, iconSize));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_folder", R.drawable.icon_folder, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_photo", R.drawable.icon_photo, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_video", R.drawable.icon_video, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_audio", R.drawable.icon_audio, gridColumnWidth));
		FileHelper.menuItems.add(new Marker(FileHelper.downloadPath+"/icon_document", R.drawable.icon_document, gridColumnWidth));
		// create working folders
		File f = new File(FileHelper.listThumbPath);
     	if(!f.exists())
     	{
     		f.mkdirs();
     	}
     	f = new File(FileHelper.gridThumbPath);
     	if(!f.exists())
     	{
     		f.mkdirs();
     	}
     	f = new File(FileHelper.albumThumbPath);
     	if(!f.exists())
     	{
     		f.mkdirs();
     	}
     	f = new File(FileHelper.downloadPath);
     	if(!f.exists())
     	{
     		f.mkdirs();
     	}				
		// Each icon is rendered to a png only when its file is missing, so existing files are
		// reused as they are.
		for(Marker item : FileHelper.menuItems)
		{
			if(!new File(item.path).exists())
				FileHelper.saveBitmap(FileHelper.loadScaledBitmapResource(this, item.resId, item.size, item.size), item.path, "png", 50);
		}
		// Cancelling this dialog posts message 27 to stop a copy.
		backupDialog = FileHelper.createCancelableProgressDialog(this, R.string.backup, new BitmapDrawable(FileHelper.loadScaledBitmapResource(this, R.drawable.icon_move, iconSize, iconSize)), true, handler, 27, -1);
		waitDialog = FileHelper.createLoadingDialog(this, 0, null, 0, iconSize*3/2);
		// add filters
		filterLayout = (LinearLayout)findViewById(R.id.llFilter);
		filterLayout.getLayoutParams().height = iconSize;
		filterIcons.clear();
		filterIcons.add((ImageView)findViewById(R.id.iv00));
		filterIcons.add((ImageView)findViewById(R.id.iv01));
		filterIcons.add((ImageView)findViewById(R.id.iv02));
		filterIcons.add((ImageView)findViewById(R.id.iv03));
		filterIcons.add((ImageView)findViewById(R.id.iv04));
		filterIcons.add((ImageView)findViewById(R.id.iv05));
		for(ImageView item : filterIcons)
		{
			item.getLayoutParams().height = iconSize;
			item.getLayoutParams().width = iconSize;
			item.setOnClickListener(filterClickListener);
			item.setOnTouchListener(filterTouchListener);
		}
		listView = (ListView)findViewById(R.id.list);
		gridView = (GridView)findViewById(R.id.grid);
		listView.setTag("LISTVIEW");
		gridView.setTag("GRIDVIEW");
		gridView.setColumnWidth(gridColumnWidth);
		gridView.setVerticalSpacing(0);
		albumGrid = (GridView)findViewById(R.id.album_grid);
		albumGrid.setTag("GRIDVIEW");
		// The album grid's column width is set to 2 pixels.
		albumGrid.setColumnWidth(2);
		albumGrid.setVerticalSpacing(0);
		// The portrait grid has 3 columns of gridColumnWidth, a third of the screen width.
		// Landscape uses 5 columns.
		if(portrait==true)
		{
			gridView.setNumColumns(3);
		}
		else
		{
			gridView.setNumColumns(5);
		}
		// Both adapters receive the handler and code 5, the message that queues thumbnail
		// requests.
		fileAdapter = new FileListAdapter(this, iconSize, gridColumnWidth, handler, 5);
		albumAdapter = new AlbumAdapter(this, iconSize, albumSize, handler, 5);
		albumGrid.setAdapter(albumAdapter);
		albumGrid.setOnItemClickListener(albumClickListener);
    	albumGrid.setOnItemLongClickListener(albumLongClickListener);
		listView.setAdapter(fileAdapter);
		gridView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(fileClickListener);
    	listView.setOnItemLongClickListener(fileLongClickListener);
		gridView.setOnItemClickListener(fileClickListener);
    	gridView.setOnItemLongClickListener(fileLongClickListener);
		loadFilterIcons();
		// Without mounted external storage, the dialog answers with message 33, which finishes the
		// activity.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			FileHelper.showConfirmDialog(this, R.string.attention, new BitmapDrawable(FileHelper.loadScaledBitmapResource(this, R.drawable.icon_attention, iconSize, iconSize)), R.string.no_sdx, true, false, handler, 33, 1, -1);
		else if(Browser.fileBrowser.mode==0)
			showRoot();
		else
			postMessageWhat(Browser.fileBrowser.mode==8?10:42);
	}
	public void onTypeSelected(int type)
	{
	}
	/**
	 * Clears the flags, cancels the task and then busy-waits on the main thread until the worker
	 * clears working. After it returns, no pass is writing thumbnails, so callers may change mode
	 * or clear the queue.
	 */
	public void cancelOperations()
	{
		thumbsRunning = false;
		loading = false;
		if(thumbTask!=null)
			thumbTask.cancel(true);
		// wait for the running thumbnail pass to finish
		while(working){};
	}
	/**
	 * Outside album mode this flips list and grid. In mode 8 it flips albumAdapter.enabled, which
	 * gates cover drawing in message 6.
	 */
	public void toggleListGrid()
	{
		if(Browser.fileBrowser.mode<8)
			fileAdapter.showGrid = !fileAdapter.showGrid;
		else
		{
			albumAdapter.enabled = !albumAdapter.enabled;
		}
		updateView();
	}
	/**
	 * Same body as toggleListGrid. It is reached through message 38.
	 */
	public void toggleListGridMenu()
	{
		if(Browser.fileBrowser.mode<8)
			fileAdapter.showGrid = !fileAdapter.showGrid;
		else
		{
			albumAdapter.enabled = !albumAdapter.enabled;
		}
		updateView();
	}
	/**
	 * Mode 0 is folders and mode 4 is photos of one album; both switch between grid and list by
	 * showGrid. Modes 1 to 3 are always a sorted list, and mode 8 is the album grid. Other
	 * modes change no visibility.
	 */
	public void updateView()
	{
		if((Browser.fileBrowser.mode==0 && fileAdapter.showGrid) || (Browser.fileBrowser.mode==4 && fileAdapter.showGrid==true))
		{
	        listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			albumGrid.setVisibility(View.GONE);
			filterIcons.get(5).setImageURI(Uri.parse(FileHelper.menuItems.get(5).path));
			fileAdapter.notifyDataSetChanged();
		}	
		else if(Browser.fileBrowser.mode==0 || Browser.fileBrowser.mode==4)
		{
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			albumGrid.setVisibility(View.GONE);
			filterIcons.get(5).setImageURI(Uri.parse(FileHelper.menuItems.get(6).path));
			fileAdapter.notifyDataSetChanged();
		}
		else if(Browser.fileBrowser.mode<4)
		{
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			albumGrid.setVisibility(View.GONE);
			filterIcons.get(5).setImageURI(null);
			fileAdapter.sortItems();
			fileAdapter.notifyDataSetChanged();
		}
		else if(Browser.fileBrowser.mode==8)
		{
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			albumGrid.setVisibility(View.VISIBLE);
			filterIcons.get(5).setImageURI(null);
			albumAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Reloads the six filter icon images and then the view visibility.
	 */
	public void refreshView()
	{
		loadFilterIcons();
	}
	/**
	 * Sets filter icon i from menuItems entry i for each filter icon, then calls updateView, which
	 * may replace icon 5's image.
	 */
	private void loadFilterIcons()
	{
		for(int i=0; i<filterIcons.size(); i++)
			filterIcons.get(i).setImageURI(Uri.parse(FileHelper.menuItems.get(i).path));
		updateView();
	}
	/**
	 * Loads the current folder on a worker thread behind the wait dialog. Message 9 then sorts and
	 * refreshes the list.
	 */
	public void reloadFolderList()
	{
		waitDialog.show();
		new Thread(new Runnable()	{
			public void run()
			{ 
				Message msg = new Message(); 
				Browser.fileBrowser.loadCurrentFolder();
				msg.what = 9;
				handler.sendMessage(msg);
		     }}).start();
	}
	/**
	 * categoryLists index 0 acts as the cached listing of the current folder. It is reloaded only
	 * when empty; otherwise only the title is reset.
	 */
	public void showRoot()
	{
		Browser.fileBrowser.mode = 0;
		thumbQueue.clear();
		updateView();
		if(Browser.fileBrowser.categoryLists.get(0).isEmpty())
			reloadFolderList();
		else
			titleView.setText(Browser.fileBrowser.getDisplayPath());
	}
	private void openFile(int type, String path)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setType("*/*");
		intent.setDataAndType(Uri.parse(path), FileHelper.getMimeType(type, FileHelper.getFileExtension(path)));
		try 
		{
			startActivityForResult(intent, 7);
		} 
		catch (ActivityNotFoundException ex) 
		{
		}
	}
	public void openFileWithViewer(int position)
	{
		final int type = fileAdapter.getItemAt(position).getType();
		final String url = "file://" + fileAdapter.getItemAt(position).getPath();
		openFile(type, url);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	        
	    // Request code 8 is the copy-destination picker, 5 is the gallery return and 13 sets the
	    // wallpaper from cachePath.
	    switch(requestCode)
	    { 
	        case 8:
	        	if(data!=null && resultCode==1)
	        	{
	        		startCopy(data.getStringExtra("path"), -1);
	        	}
	        	break;
	        case 5:
	        	fileAdapter.notifyDataSetChanged();
	        	break;
	        case 13:
	        	FileHelper.setWallpaper(this, FileHelper.cachePath);
	        	break;
	    }
	}
	/**
	 * Copies pendingOps one file per task, starting at the head. It returns at once on an empty
	 * list. It stops thumbnail work, sets counters total and current to N and 1, and resets
	 * FileHelper.cancelled so the first task really copies.
	 */
	private void startCopy(String dest, int operation)
	{
		if(pendingOps.isEmpty())
			return;
		cancelOperations();
		copyParams.total = pendingOps.size();
		copyParams.current = 1;
		copyParams.handler = handler;
		copyParams.what = 26;
		copyParams.destDir = dest;
		// Parent folder of the first source, cut at the last slash.
		copyParams.sourceDir = pendingOps.get(0).path.substring(0, pendingOps.get(0).path.lastIndexOf("/"));
		copyParams.operation = operation;
		copyParams.fileName = pendingOps.get(0).name;
		copyParams.sourcePath =  pendingOps.get(0).path;
		copyParams.destPath = copyParams.destDir +"/"+ pendingOps.get(0).name;
		copyParams.fileSize = pendingOps.get(0).size;
		copyParams.position = pendingOps.get(0).position;
		copyParams.albumKey = pendingOps.get(0).albumKey;
		FileHelper.cancelled = false;
		copyTask = new FileCopyTask();
		copyTask.execute(new String[]{ "copy" });
	}
	/**
	 * Copies the single file described by copyParams and reports through copyParams.handler with
	 * code 26. When cancelled is set, it posts start, size and done messages without copying, so
	 * the handler's chain still drains pendingOps.
	 */
	class FileCopyTask extends AsyncTask 
    {
        public Integer copyFiles( String... paths )
        {
           	copyRunning = true;
        	if(!FileHelper.cancelled)
       			FileHelper.copyFileWithProgress(copyParams.sourcePath, copyParams.destPath, copyParams.handler, copyParams.what);
        	else
        	{
        		copyParams.handler.sendMessage(FileHelper.createStateMessage(copyParams.what, 0, null, 0, 0, 0));
        		// fileSize is cast to int here, so sizes above 2147483647 bytes wrap.
        		copyParams.handler.sendMessage(FileHelper.createStateMessage(copyParams.what, 0, null, 1, (int)copyParams.fileSize, 0));
        		copyParams.handler.sendMessage(FileHelper.createStateMessage(copyParams.what, 0, null, 2, (int)copyParams.fileSize, 0));      		
        	}
           	copyRunning = false;
           	return 0;
       	}
       	public void onCopyResult( Integer result ) 
       	{
           super.onPostExecute(result);
       	}
      	public void onCopyProgress( Integer... progress ) 
      	{
       		super.onProgressUpdate(progress);
       	}
      	@Override
        public void onPreExecute()
      	{
      		super.onPreExecute();
      	}
    	@Override
        public Object doInBackground(Object... params) {
        	String[] p = (String[])params;
        	return copyFiles(p);
     	}

     	@Override
     	public void onPostExecute(Object result) {
     		onCopyResult((Integer)result);
     	}

     	@Override
     	public void onProgressUpdate(Object[] values) {
     		onCopyProgress((Integer[])values);
     	}

    }
	/**
	 * Advances to the new head of pendingOps after message 26 removed the finished file. destDir,
	 * operation and total stay as startCopy set them.
	 */
	public void copyNext()
	{
		copyParams.current++;
		copyParams.sourceDir = pendingOps.get(0).path.substring(0, pendingOps.get(0).path.lastIndexOf("/"));
		copyParams.fileName = pendingOps.get(0).name;
		copyParams.sourcePath =  pendingOps.get(0).path;
		copyParams.destPath = copyParams.destDir +"/"+ pendingOps.get(0).name;
		copyParams.fileSize = pendingOps.get(0).size;
		copyParams.position = pendingOps.get(0).position;
		copyParams.albumKey = pendingOps.get(0).albumKey;
		copyTask = new FileCopyTask();
		copyTask.execute(new String[]{ "copy" });
	}
	/**
	 * Posts the message at once when albums are loaded. Otherwise it reloads all data on a worker
	 * thread behind the wait dialog and posts afterwards.
	 */
	public void postMessageWhat(final int what)
	{
		if(!Browser.fileBrowser.albums.isEmpty())
		{
			Message m = new Message();
			m.what = what;
			handler.sendMessage(m);
		}
		else
		{
			waitDialog.show();
			new Thread(new Runnable(){
				public void run(){				
					Message m = new Message();
					Browser.fileBrowser.reloadAll();
					m.what = what;
					handler.sendMessage(m);
				}}).start();
		}
	}
	/**
	 * Reached from the delete confirmation (message 23, type 0). It deletes the head of
	 * pendingOps, then message 39 updates the list and albums and calls deleteNext while items
	 * remain.
	 */
	public void startDelete()
    {
		waitDialog.show();
		// Thumbnail work stops before any file is removed.
		cancelOperations();
		deleteParams.total = pendingOps.size();
		deleteParams.type = pendingOps.get(0).type;
		deleteParams.current = 1;
		deleteParams.handler = handler;
		deleteParams.what = 39;
		deleteParams.status = -1;
		deleteParams.albumKey = pendingOps.get(0).albumKey;
		deleteParams.sourceDir =  pendingOps.get(0).path.substring(0, pendingOps.get(0).path.lastIndexOf("/"));
		deleteParams.name = pendingOps.get(0).name;
		deleteParams.path = pendingOps.get(0).path;
		deleteParams.size = pendingOps.get(0).size;
		deleteParams.position = pendingOps.get(0).position;
		// The file is deleted synchronously on the calling thread. Message 39 then updates the
		// list and albums.
		StorageUtils.deleteFile(deleteParams.path);
		deleteParams.handler.sendMessage(FileHelper.createStateMessage(deleteParams.what, 0, null, 0, 0, 0));
    }
	/**
	 * sourceDir is kept from the first item, so the final rescan in message 39 covers the folder
	 * of the first deleted file.
	 */
	public void deleteNext()
    {
		deleteParams.current++;
		deleteParams.name = pendingOps.get(0).name;
		deleteParams.path = pendingOps.get(0).path;
		deleteParams.type = pendingOps.get(0).type;
		deleteParams.size = pendingOps.get(0).size;
		deleteParams.position = pendingOps.get(0).position;
		deleteParams.albumKey = pendingOps.get(0).albumKey;
		StorageUtils.deleteFile(deleteParams.path);
		deleteParams.handler.sendMessage(FileHelper.createStateMessage(deleteParams.what, 0, null, 0, 0, 0));
    }
	private void clearSelection()
	{
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * The banner is added only with a network connection and a non-empty banner id.
	 */
	public void initBannerAd()
	{
		if(networkChecker.isNetworkAvailable() && !adPrefs.getBannerAdsId().equalsIgnoreCase(""))
			addBannerAd();
	}
	/**
	 * Builds a smart-size banner with the stored unit id and appends it to the top layout.
	 */
	public void addBannerAd()
	{
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(adPrefs.getBannerAdsId());
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		adView.loadAd(builder.build());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayout.addView(adView, params);
	}
    /**
     * Sizing example for a 1080 by 1920 portrait screen at 480 dpi: iconSize 160, gridColumnWidth
     * 360, albumSize 432, density about 0.57. The cap does not apply, since 160 is below
     * 480*150/254, about 283.
     */
    @Override
   	public void onCreate(Bundle savedInstanceState) 
   	{
		super.onCreate(savedInstanceState);
		startState = 99999;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// device profiling
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if(screenWidth>screenHeight)
		{
			iconSize = screenWidth/12;
			albumSize =  screenHeight*2/5;
			gridColumnWidth = screenHeight/3;
			portrait = false;
		}
		else
		{
			iconSize = screenHeight/12;
			gridColumnWidth = screenWidth/3;
			albumSize =  screenWidth*2/5;
			portrait = true;
		}
		density = 275f/dm.ydpi;
		if(density>1f)
			density = 1f;
		// At 160 dpi, 160 exceeds 160*150/254, about 94, so iconSize becomes 160*130/254, which is
		// 81.
		if(iconSize>(dm.ydpi * 150 / 254))
			iconSize = (int)dm.ydpi*130/254;
		Bundle bundle = this.getIntent().getExtras();
		// initialize buffer
		if(Browser.fileBrowser.storageIndex != bundle.getInt("position"))
			Browser.fileBrowser.selectStorage(bundle.getInt("position"));
		setContentView(R.layout.file_browser);
		// screen layer and ads
		topLayout = (LinearLayout)findViewById(R.id.toplinearlayout);
		bottomLayout = (LinearLayout)findViewById(R.id.bottomlinearlayout);
		networkChecker = new NetworkChecker(this);
		adPrefs = new AdPrefs(this);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(adPrefs.getInterstitialAdsId());
		initBannerAd();
		loadInterstitialAd();
		titleView = (ScrollingTextView)findViewById(R.id.tvTitle);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize/3);
		titleView.getLayoutParams().height = iconSize;
		// Reset so that message 10 starts at the album grid, not inside an album.
		Browser.fileBrowser.selectedAlbum = -1;
		// Both receivers are registered here and unregistered in onDestroy.
		registerReceiver(usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
		IntentFilter pictureFilter = new IntentFilter("android.hardware.action.NEW_PICTURE");
		try { pictureFilter.addDataType("image/*"); } catch (IntentFilter.MalformedMimeTypeException e) {}
		registerReceiver(mountReceiver, pictureFilter);
		// initState is deferred through message 44, not called directly.
		scheduleRefresh();
   	}
    @Override
	public void onDestroy() 
	{
		unregisterReceiver(usbReceiver);
		unregisterReceiver(mountReceiver);
		super.onDestroy();
	}

    /**
     * Back first leaves selection mode, then climbs one folder in mode 0, then leaves an album
     * back to the grid, and otherwise closes the screen. The album and exit cases return false.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(Browser.fileBrowser.mode<8 && fileAdapter.selectionMode)
			{
				clearSelection();
				fileAdapter.notifyDataSetChanged();
				return true;
			}
			else if(Browser.fileBrowser.mode == 0 && Browser.fileBrowser.navigateUp())
			{
				cancelOperations();
				thumbQueue.clear();
				reloadFolderList();
				return true;
			}
			else if(Browser.fileBrowser.mode == 4)
			{
				Browser.fileBrowser.selectedAlbum = -1;
				Browser.fileBrowser.mode = 8;
				// Message 10 with a negative selectedAlbum shows the album grid and keeps mode 8.
				handler.sendMessage(FileHelper.createMessage(10, 0));
				return false;
			}
			else
			{
				exitActivity(false);
				return false;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME) 
		{
			return super.onKeyDown(keyCode, event);
		} 
		else if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

    @Override
   	public boolean onOptionsItemSelected(MenuItem item) 
   	{
   		return super.onOptionsItemSelected(item);
   	}
   	@Override
   	public boolean onPrepareOptionsMenu(Menu menu) {
   		return true;
   	}

   	@Override
	public void onResume() 
	{
   		super.onResume();
   		// A thumbnail chain left unfinished by a pause resumes here.
   		if(startState == 0)
   			onCreate(new Bundle());
   		else
   		{
   			if(!thumbQueue.isEmpty())
   				startThumbnailTask();
   		}
        // On USB storage (type 2), the screen closes when the usb_status preference is false.
        if(Browser.fileBrowser.storages.get(Browser.fileBrowser.storageIndex).type==2 && !StorageUtils.getBoolean(this, "SetupParam", "usb_status"))
        	exitActivity(false);
	}

    @Override
   	public void onStop() 
    {
    	super.onStop();
   	}

    /**
     * The interstitial is requested only with a network connection and a non-empty unit id.
     */
    public void loadInterstitialAd()
    {
    	if(networkChecker.isNetworkAvailable() && !adPrefs.getInterstitialAdsId().equalsIgnoreCase(""))
    	{
    		Log.d("TAG", "loadInterstitialAd: " + !adPrefs.getInterstitialAdsId().equalsIgnoreCase(""));
    		adRequest = new AdRequest.Builder().build();
    		interstitialAd.loadAd(adRequest);
    	}
    }
    
    /**
     * Background pass that builds one cached thumbnail from the head of thumbQueue. It writes a
     * jpg or png under listThumbPath, gridThumbPath or albumThumbPath, named by the escaped source path.
     */
    class ThumbnailTask extends AsyncTask 
    {
       public Integer generateThumbnails( String... paths )
       {
       	  // Ends the chain with message 7. working has not been set yet on this path, so there is
       	  // nothing to clear.
       	  if(!thumbsRunning || thumbQueue.empty() || isCancelled())
       	  {
       		handler.sendMessage(FileHelper.createStateMessage(7, 0, null, 0, 0, 0));
       		loading = false;
       		return 0;
       	  }
       	  working = true;
       	  ItemInfo item = null;
       	  // The UI thread may clear the queue after the check above; the lock that clear takes
       	  // keeps the second check and the pop together, and an emptied queue ends the pass.
       	  synchronized(thumbQueue) { if(!thumbQueue.empty()) item = thumbQueue.pop(); }
       	  if(item == null) { handler.sendMessage(FileHelper.createStateMessage(7, 0, null, 0, 0, 0)); loading = false; working = false; return 0; }
   	      // Items with a negative position are popped without rendering and without message 6, so
   	      // no message 8 follows from this pass.
   	      if(item.position >= 0)
   		  {
   	       	String name = FileHelper.escapeFileName(item.path);
   	   		  switch(item.type)
   	   		  {
	   	   			case 0: // list thumbnail
	   	   				// item.state holds the mode at queue time. Rendering is skipped when the
	   	   				// mode has changed or the file is already cached.
	   	   				if(item.state==Browser.fileBrowser.mode && !StorageUtils.fileExists(FileHelper.listThumbPath+"/"+name))
	   	   				{
	   	   					// The decode size is scaled by density: an iconSize of 160 at density
	   	   					// 0.57 decodes at about 92 pixels.
	   	   					Bitmap b = FileHelper.loadScaledBitmap(true, true, item.path, iconSize*density, iconSize*density);
	  		   				if(b!=null)
	  		   					FileHelper.saveBitmap(b, FileHelper.listThumbPath+"/"+name, "jpg", 50);
	   	   				}
	   		            break;
	   				case 1: // grid thumbnail, then list thumbnail scaled from it
	   					if(item.state==Browser.fileBrowser.mode && !StorageUtils.fileExists(FileHelper.gridThumbPath+"/"+name))
		   				{
		  		   			Bitmap grid = FileHelper.loadScaledBitmap(true, true, item.path, gridColumnWidth*density, gridColumnWidth*density);
		  		   			if(grid!=null)
		  		   				FileHelper.saveBitmap(grid, FileHelper.gridThumbPath+"/"+name, "jpg", 50);
		  		   			if(grid!=null && !StorageUtils.fileExists(FileHelper.listThumbPath+"/"+name))
		  		   			{
		   						// The list thumbnail is scaled straight from the grid bitmap to
		   						// iconSize, without density. The break skips case 2.
		   						Bitmap small = Bitmap.createScaledBitmap(grid, iconSize, iconSize, true);
		   						FileHelper.saveBitmap(small, FileHelper.listThumbPath+"/"+name, "jpg", 50);
		   						break;
		  		   			}
		   				}
	   					// otherwise continue with case 2
	   				case 2:
	   					// Reached for type 2 or by fall-through from type 1. The list thumbnail is
	   					// decoded only when no file is present under listThumbPath yet.
	   					if(StorageUtils.fileExists(FileHelper.listThumbPath+"/"+name))
	   						break;
		   				Bitmap thumb = FileHelper.loadScaledBitmap(true, true, item.path, iconSize*density, iconSize*density);
		   				if(thumb!=null)
		   					FileHelper.saveBitmap(thumb, FileHelper.listThumbPath+"/"+name, "jpg", 50);
	   					break;
	   	   			// The cover is rebuilt when the png is missing or when verifyRecentList
	   	   			// reports that the saved .txt list no longer matches the album's items. Up to
	   	   			// the first four item paths are stacked, and null is passed for each missing
	   	   			// one.
	   	   			case 3: // album cover
	   	   				if(!StorageUtils.fileExists(FileHelper.albumThumbPath+"/"+name) || !FileHelper.verifyRecentList(FileHelper.albumThumbPath+"/"+name+".txt", Browser.fileBrowser.albums.get(item.position).items))
	   	   				{
							Bitmap cover = FileHelper.createStackThumbnail(getResources(), Browser.fileBrowser.albums.get(item.position).items.size()>0?Browser.fileBrowser.albums.get(item.position).items.get(0).getPath():null, Browser.fileBrowser.albums.get(item.position).items.size()>1?Browser.fileBrowser.albums.get(item.position).items.get(1).getPath():null, Browser.fileBrowser.albums.get(item.position).items.size()>2?Browser.fileBrowser.albums.get(item.position).items.get(2).getPath():null, Browser.fileBrowser.albums.get(item.position).items.size()>3?Browser.fileBrowser.albums.get(item.position).items.get(3).getPath():null, (int)(albumSize*density));
							if(cover!=null)
							{
	    	   					FileHelper.saveBitmap(cover, FileHelper.albumThumbPath+"/"+name, "png", 50);
	    	   					// Saves the item list next to the cover, so later passes can tell
	    	   					// whether it is still current.
	    	   					FileHelper.saveRecentFiles(FileHelper.albumThumbPath+"/"+name+".txt", Browser.fileBrowser.albums.get(item.position).items);
							}
	   	   				}
	   	   				break;
	   	   		  }
   		      // The message echoes the item's fields so message 6 can check that the row still
   		      // shows this path in this mode.
   		      handler.sendMessage(FileHelper.createStateMessage(6, item.position, item.path, item.type, item.sub, item.state));
	       }
   	       // Reached after any rendering or skip. cancelOperations waits for this.
   	       working = false;
   	       return 0;
       }
       public void onThumbsResult( Integer result ) 
       {
           super.onPostExecute(result);
       }
       public void onThumbsProgress( Integer... progress ) 
       {
            super.onProgressUpdate(progress);
       }
       @Override
       public void onPreExecute()
       {
           super.onPreExecute();
       }
       @Override
       public Object doInBackground(Object... params) {
       String[] p = (String[])params;
       	return generateThumbnails(p);
       }

       @Override
       public void onPostExecute(Object result) {
       	onThumbsResult((Integer)result);
       }

       @Override
       public void onProgressUpdate(Object[] values) {
       	onThumbsProgress((Integer[])values);
       }
    }
}
