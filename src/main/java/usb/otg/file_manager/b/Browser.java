/*
 * Finds the device's storage volumes, lets the user browse folders on them, and scans a chosen
 * storage into per-category file lists and date-keyed album groups. StorageUtils.buildStorageMap
 * maps storage roots to labels, FileBrowser.init turns that map into StorageEntry objects ordered
 * default, other, USB, and selectStorage or setType then picks one. reloadAll or loadCurrentFolder
 * fill the lists that getCurrentList returns for the current mode, while the folder picker works
 * separately on the static rootPath through listRootItems and getParentPath.
 */
package usb.otg.file_manager.b;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import usb.otg.file_manager.R;
import usb.otg.file_manager.activity.FileHelper;
import usb.otg.file_manager.b.FileTypes.FileGroup;
import usb.otg.file_manager.b.FileTypes.FileItem;

public interface Browser {

    /**
     * getFilteredItems, getParentDisplayPath, isStorageRoot and listRootItems read storageMap,
     * storages or lists through this instance rather than through this.
     */
    public static FileBrowser fileBrowser = new FileBrowser();

    /**
     * Holds the storage list and the scanned results. categoryLists has four lists indexed by
     * category 0..3, albums holds category 4, and category 0 also holds the plain folder listing.
     */
    class FileBrowser {
        final String rootSeparator = "/";
        /**
         * Static, so shared across instances and kept through init; init sets it to "/" only while
         * it is empty.
         */
        static String rootPath = "";
        /**
         * Index into storages after sorting; every call to storages.get(storageIndex) needs it in
         * range.
         */
        public int storageIndex = 0;
        public int selectedAlbum = 0;
        public int mode = 0;
        int backupType = 0;
        public List<FileGroup> albums = new ArrayList<FileGroup>();

        Context context;
        static String currentPath;
        /**
         * Static and shared: scanFolder pushes one array before each recursive call and pops it
         * after, and clearState and init empty it.
         */
        static Stack<File[]> pathStack = new Stack<File[]>();
        HashMap<String, String> storageMap = new HashMap<String, String>();
        public List<StorageEntry> storages = new ArrayList<StorageEntry>();
        public List<List<FileItem>> categoryLists = new ArrayList<List<FileItem>>();

        /**
         * Switches to the i-th storage in sorted order, resets currentPath to its root and
         * discards all scan results, so reloadAll or loadCurrentFolder must run again before the
         * lists hold anything.
         */
        public void selectStorage(int i){
        	storageIndex=i;
        	currentPath=storages.get(storageIndex).path;
        	clearState();        	 
        }
        
        /**
         * Rebuilds storages from scratch: the entry for dir gets type 0, any other whose label or
         * path contains "usb" in any letter case gets 2, and the rest get 1, so "/storage/UsbDisk"
         * becomes type 2.
         */
        public void init(Context ctx, String dir) {
            context = ctx;
            pathStack.clear();
            storageMap = StorageUtils.getStorageMap(context, dir);
            storages.clear();
            for (String str : storageMap.keySet()) {
                if (str.equals(dir))
                    storages.add(new StorageEntry(0, storageMap.get(str), str));
                else {
                    if (!storageMap.get(str).toLowerCase().contains("usb") && !str.toLowerCase().contains("usb"))
                        storages.add(new StorageEntry(1, storageMap.get(str), str));
                    else
                        storages.add(new StorageEntry(2, storageMap.get(str), str));
                }
            }
            // buildStorageMap always puts dir into the map, so after sorting by type
            // storages.get(0) is dir and the index below is always valid.
            Collections.sort(storages, storageComparator);
            currentPath = storages.get(0).path;
            if(rootPath.isEmpty())
            	rootPath=rootSeparator;
            
        }

        Comparator<StorageEntry> storageComparator = new Comparator<StorageEntry>() {
            @Override
            public int compare(StorageEntry item0, StorageEntry item1) {
                return item0.type-item1.type;            
            }
        };
        
        Comparator<FileGroup> groupComparator = new Comparator<FileGroup>() {
            @Override
            public int compare(FileGroup item0, FileGroup item1) {
                // Compares item1 to item0, so titles sort descending, ignoring case.
                return item1.title.compareToIgnoreCase(item0.title);
            }
        };

        // Folders first, sorted by name; other items by name in reverse order
        Comparator<FileItem> itemNameComparator = new Comparator<FileItem>() {
            @Override
            public int compare(FileItem item0, FileItem item1) {
            	if(item0.getType()==0&&item1.getType()==0)
            		return item0.getName().compareToIgnoreCase(item1.getName());
            	else if(item0.getType()==0&&item1.getType()!=0)
            		return -1;
            	else if(item0.getType()!=0&&item1.getType()==0)
            		return 1;
            	else
            		return item1.getName().compareToIgnoreCase(item0.getName());
            }
        };
        
        Comparator<FileItem> itemDateComparator = new Comparator<FileItem>() {
            @Override
            public int compare(FileItem item0, FileItem item1) {
                // Reverse, case-insensitive order of the date text; an item's first getDateText
                // call reads its file from disk.
                return item1.getDateText().compareToIgnoreCase(item0.getDateText());
            }
        };


        public FileBrowser() {
            clearState();
        }

        public void clearState() {
            pathStack.clear();
            albums.clear();
            categoryLists.clear();
            categoryLists.add(new ArrayList<FileItem>());
            categoryLists.add(new ArrayList<FileItem>());
            categoryLists.add(new ArrayList<FileItem>());
            categoryLists.add(new ArrayList<FileItem>());
        }

        /**
         * Recursive walk that fills albums (type 4) and categoryLists 1..3. A folder containing
         * .nomedia is skipped with all its subfolders, and so are names starting with ".". Types
         * outside 1..4 are ignored.
         */
        public void scanFolder(File root) {
            // listFiles returns null for an unreadable path or a non-directory; both, and empty
            // folders, end the walk here.
            File[] files = root.listFiles();
            if (files == null || files.length <= 0)
                return;
            // Folders marked with .nomedia are skipped entirely
            for (File file : files) {
                if (file.getName().equals(".nomedia")) {
                    return;
                }
            }

            for (File file : files) {
                // Checked before isDirectory, so hidden folders are not entered either.
                if (file.getName().startsWith("."))
                    continue;
                if (file.isDirectory()) {
                    // Paired with the pop below, the shared stack returns to its earlier depth
                    // after each subfolder.
                    pathStack.push(files);
                    scanFolder(file);
                    files = pathStack.pop();
                } else {
                    int type = FileHelper.getFileCategory(file.getName());

                    if (type == 4) {
                        addToGroups(file);
                    } else if (type > 0 && type < 5) {
                        categoryLists.get(type).add(new FileItem(file.getPath(), file.getName(), file.lastModified(), -1, type));
                        
                    }
                }
            }
        }
        
        public void setCurrentPath(String path){
        	currentPath=path; 
        }

        /**
         * Category 4 needs selectedAlbum to point at an existing group. Any category above 4 gets
         * a fresh empty list that is not backed by any state.
         */
        public List<FileItem> getCurrentList() {
            if (mode < 4)
                return categoryLists.get(mode);
            if (mode == 4)
                return albums.get(selectedAlbum).items;
            return new ArrayList<FileItem>();
        }

        /**
         * Files go into the group whose key equals the first seven characters of their formatted
         * modification date, found by a linear search of albums; files sharing those characters
         * share a group.
         */
        public void addToGroups(File file) {
            Boolean found = false;
            String date = FileHelper.formatDate(file.lastModified());
            // The formatted date must be at least seven characters long, or substring throws
            // StringIndexOutOfBoundsException.
            String month = date.substring(0, 7);
            for (FileGroup group : albums) {
                if (group.key.equals(month)) {
                    found = true;
                    group.items.add(new FileItem(file.getPath(), file.getName(), file.lastModified(), -1, 4));
                    break;
                }
            }
            if (!found) {
                // A new group gets the storage root plus key as its path, this file's full date
                // text as its title, and a count of 8.
                albums.add(new FileGroup(month, getCurrentStoragePath() + month, date, 8, new FileItem(file.getPath(), file.getName(), file.lastModified(), -1, 4)));
            }
        }

        /**
         * Backup direction: 0 copies the internal storage to the USB one, 1 the USB storage to the
         * internal one. Selects the source storage, so that reloadAll scans it.
         */
        public void setType(int type) {
            backupType = type;
            // Defaults to index 0, the storage given to init; for type 1 the last USB entry wins,
            // and without one the source stays 0.
            int source = 0;
            for (int i = 0; i < storages.size(); i++)
                if (type == 1 && storages.get(i).type == 2)
                    source = i;
            selectStorage(source);
        }

        public String getSourceRoot() {
            return getCurrentStoragePath();
        }

        /**
         * The destination storage's path while a USB storage is present and that folder exists,
         * else null: without a USB storage there is no backup in either direction.
         */
        public String getBackupDestination() {
            String path = backupType == 0 ? getUsbStoragePath() : storages.get(0).path;
            if (getUsbStoragePath() == null || !new File(path).exists())
                return null;
            return path;
        }

        public void setRootPath(String rootPath){
        	FileBrowser.rootPath=rootPath;
        }
        
        /**
         * Mode 4 returns the selected album's own list, so changing the result changes the album;
         * the cast holds while items is the ArrayList FileGroup creates. Mode 0 copies
         * album-category entries of the folder listing; other modes give a new empty list.
         */
        public ArrayList<FileItem> getFilteredItems() {
            ArrayList<FileItem> result = new ArrayList<FileItem>();
            if (mode == 4) {
                return (ArrayList<FileItem>) albums.get(selectedAlbum).items;
            }
            if (mode == 0) {
                for (int i = 0; i < fileBrowser.getCurrentList().size(); i++) {
                    if (fileBrowser.getCurrentList().get(i).getType() == 4)
                        result.add(fileBrowser.getCurrentList().get(i));
                }
            }
            return result;
        }
        
        public int countItems() {
            int count = 0;
            for (FileGroup group : albums) {
                count += group.items.size();
            }
            return count;
        }

        /**
         * Valid for modes 0..3 only, since categoryLists has four entries; album totals come from
         * countItems.
         */
        public int getCurrentCount() {
            return categoryLists.get(mode).size();
        }

        public String getCurrentPath() {
            return currentPath;
        }
        
        public String getRootPath() {
            return rootPath;
        }
        

        /**
         * Swaps the first storage root that prefixes path, in HashMap order, for its label:
         * "/storage/UsbDisk/Music" becomes "UsbDisk/Music" when that label is "UsbDisk".
         * String.replace swaps every occurrence, and a path under no root gives "".
         */
        public String toDisplayPath(String path) {
            for (String root : storageMap.keySet()) {
                if (path.startsWith(root)) {
                    return path.replace(root, storageMap.get(root));
                }
            }
            return "";
        }

        public String getDisplayPath() {
            return currentPath.replace(getCurrentStoragePath(), storageMap.get(getCurrentStoragePath()));
        }
        
        /**
         * Three cases: "/" at the picker's top, the storage label when rootPath is a storage root,
         * and otherwise rootPath with the current storage's root replaced by the label of the root
         * findStorageRoot finds.
         */
        public String getParentDisplayPath() { 
        	if(isAtRoot())
        		return rootSeparator;
        	if(isStorageRoot())
        		 return fileBrowser.storageMap.get(FileBrowser.rootPath); 
            return rootPath.replace(getCurrentStoragePath(),
                    storageMap.get(findStorageRoot(rootPath)));            
        }

        public String getCurrentStoragePath() {
            return storages.get(storageIndex).path;
        }

        /**
         * Returns the last type-2 entry, which sorting puts at the end, or null when none exists.
         */
        public String getUsbStoragePath() {
            String result = null;
            for (StorageEntry entry : storages) {
                if (entry.type == 2)
                    result = entry.path;
            }
            return result;
        }

        /**
         * Refuses to move above a storage root; otherwise drops the last segment, so
         * "/storage/UsbDisk/DCIM/Camera" becomes "/storage/UsbDisk/DCIM".
         */
        public boolean navigateUp() {
            if (storageMap.containsKey(currentPath))
                return false;
            currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
            return true;
        }

        public void sortGroups() {
            Collections.sort(albums, groupComparator);
            for (FileGroup group : albums) {
                Collections.sort(group.items, itemDateComparator);
            }
        }

        
        /**
         * Rebuilds only category 0 from the direct children of currentPath; other lists and albums
         * are untouched.
         */
        public void loadCurrentFolder(){
        	categoryLists.get(0).clear();
        	File[] files = new File(currentPath).listFiles();
            if (files != null) {
                for (File file : files) {
                	// Names starting with "." or "&" are hidden; folders get type 0 and files the
                	// category FileHelper gives their name.
                	if (file.isDirectory()&&!file.getName().substring(0, 1).equals(".")&&!file.getName().substring(0, 1).equals("&"))
                        categoryLists.get(0).add(new FileItem(file.getPath(), file.getName(), file.lastModified(), -1, 0));
                    else if (file.isFile()&&!file.getName().substring(0, 1).equals(".")&&!file.getName().substring(0, 1).equals("&"))
                    	categoryLists.get(0).add(new FileItem(file.getPath(), file.getName(), file.lastModified(), -1, FileHelper.getFileCategory(file.getName())));
                }
            }
        	
        }
        /**
         * Full rescan of the selected storage: clears every list and album, scans each top-level
         * folder with scanFolder, then sorts the groups.
         */
        public void reloadAll() {
            albums.clear();
            for (List<FileItem> list : categoryLists)
                list.clear();
            File storageDir = new File(storages.get(storageIndex).path);
            File[] files = storageDir.listFiles();
            // The storage root must be listable, since files is iterated without a null check.
            for (File file : files) {
                if (file.getName().startsWith(".") || file.getName().equals("Android"))
                    continue;
                if (file.isDirectory()) {
                    scanFolder(file);
                } else {
                    // Loose files at the storage root are kept only in the album category; other
                    // categories are not collected at this level.
                    if (FileHelper.getFileCategory(file.getName()) == 4)
                        addToGroups(file);
                }
            }
            sortGroups();
        }
        
        public Boolean isAtRoot(){
        	return rootPath.equals("/");    	    
        }
        
        public boolean isStorageRoot(){
           if(fileBrowser.storageMap.containsKey(rootPath))
        	   return true;
        	return false;
        }
        
        /**
         * A storage root goes back to "/", any deeper path drops its last segment, so
         * "/storage/UsbDisk/DCIM" gives "/storage/UsbDisk".
         */
        public String getParentPath(){
        	if(isStorageRoot())
        		return "/";
        	return rootPath.substring(0, rootPath.lastIndexOf("/"));      	
        }
        
        /**
         * At "/" there is one folder-type item per storage, named by its label, dated 0. Deeper, a
         * parent entry comes first, then visible subfolders only; files are not listed, and an
         * unreadable folder gives an empty list.
         */
        public List<FileItem> listRootItems(){
        	List<FileItem> items=new ArrayList<FileItem>();
        	if(isAtRoot()){
        		for(StorageEntry entry:fileBrowser.storages)
        			items.add(new FileItem(entry.path, entry.label, 0,  -1, 0));
        	}else{
        		File[] files = new File(rootPath).listFiles();
        		if(files!=null){
        		// Uses a fixed marker name and points at getParentPath(), so choosing it moves up
        		// one level.
        		items.add(new FileItem( getParentPath(), "UP12345#&@", 0, -1, 0));
        		for (File file : files) {
        			if (file.isDirectory()&&!file.getName().substring(0, 1).equals(".")&&!file.getName().substring(0, 1).equals("&"))
        				items.add(new FileItem(file.getPath(), file.getName(), file.lastModified(), -1, 0));
        	    }
        		}
        	}
        	return items;
        }
        public String findStorageRoot(String path) {
            for (String root : storageMap.keySet()) {
                if (path.startsWith(root)) {
                    return root;
                }
            }
            return null;
        }
    }

    class StorageUtils {

        /**
         * Does nothing when the path is missing; the result of delete is ignored, and a non-empty
         * folder stays in place.
         */
        public static void deleteFile(String path) {
            File file = new File(path);
            if (file.exists())
                file.delete();
        }

        /**
         * Depth-first: everything inside root is removed before root itself. root must be a
         * readable folder, since files is iterated without a null check.
         */
        public static void deleteRecursive(File root) {
            File[] files = root.listFiles();
            Stack<File[]> pathStack = new Stack<File[]>();
            for (File file : files) {
                if (file.isDirectory()) {
                    pathStack.push(files);
                    StorageUtils.deleteRecursive(file);
                    files = pathStack.pop();
                } else {
                    file.delete();
                }
            }
            root.delete();
        }

        public static Boolean fileExists(String path) {
            return new File(path).exists();
        }

        // Rough fingerprint of a storage root: total space plus entry count and top-level file sizes
        public static long getStorageFingerprint(Context ctx, File root) {
            File[] files = root.listFiles();
            if (files == null)
                return 0;
            // Example: 3 files of 10, 20 and 0 bytes on a volume of total space T give T + 3 + 30;
            // an unlistable root gives 0.
            long size = files.length + 0L + root.getTotalSpace();
            for (File file : files)
                size += file.length();
            return size;
        }

        public static HashMap<String, String> getStorageMap(Context ctx, String defaultStorage) {
            return buildStorageMap(ctx, defaultStorage);
        }

        /**
         * Each call rebuilds the storage map; any non-default entry with "usb" in its path or
         * label, in any letter case, counts.
         */
        public static boolean hasUsbStorage(Context ctx) {
            HashMap<String, String> storageMap = StorageUtils.getStorageMap(ctx, Environment.getExternalStorageDirectory().getAbsolutePath());
            for (String path : storageMap.keySet()) {
                if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
                    if (storageMap.get(path).toLowerCase().contains("usb") || path.toLowerCase().contains("usb"))
                        return true;
            }
            return false;
        }

        /**
         * True only when storage is a key of the map and passes the same "usb" test as
         * hasUsbStorage.
         */
        public static boolean isUsbMounted(Context ctx, String storage) {
            HashMap<String, String> storageMap = StorageUtils.getStorageMap(ctx, Environment.getExternalStorageDirectory().getAbsolutePath());
            for (String path : storageMap.keySet()) {
                if (path.equals(storage))
                    if (storageMap.get(path).toLowerCase().contains("usb") || path.toLowerCase().contains("usb"))
                        return true;
            }
            return false;
        }

        public static boolean getBoolean(Context ctx, String key, String sharedKey) {
            return ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(sharedKey, false);
        }

        public static void saveBoolean(Context ctx, String key, String sharedKey, boolean value) {
            ctx.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(sharedKey, value).commit();
        }

        public static void saveUsbPopup(Context ctx,boolean enable) {
            ctx.getSharedPreferences("SetupParam", Context.MODE_PRIVATE).edit().putBoolean("usb_popup", enable).commit();
        }

        public static boolean isUsbPopupEnabled(Context ctx) {
            return ctx.getSharedPreferences("SetupParam", Context.MODE_PRIVATE).getBoolean("usb_popup",true);
        }
        
        /**
         * True only when the saved flag is false or unset, some USB storage exists and storagePath
         * itself is a USB entry. After saveUsbState runs with USB present, this stays false until
         * the same keys are saved again without USB.
         */
        public static boolean shouldShowUsbPopup(Context ctx, String key, String sharedKey, String storagePath) {
            if (!StorageUtils.getBoolean(ctx, key, sharedKey) && StorageUtils.hasUsbStorage(ctx) && StorageUtils.isUsbMounted(ctx, storagePath))
                return true;
            return false;
        }

        /**
         * Saves whether USB storage is present right now, which shouldShowUsbPopup reads back
         * through getBoolean.
         */
        public static void saveUsbState(Context ctx,String key, String sharedKey) {
            ctx.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(sharedKey, hasUsbStorage(ctx)).commit();
        }
        
        /**
         * Candidates are the children of /storage and /Removable; defaultStorage maps to the
         * internal storage string resource and each kept candidate to its own folder name.
         */
        public static HashMap<String, String> buildStorageMap(Context ctx, String defaultStorage) {
            long fingerprint;
            HashMap<String, String> result = new HashMap<String, String>();
            HashMap<Long, String> fingerprints = new HashMap<Long, String>();
            List<String> roots = new ArrayList<String>();
            List<File> folders = new ArrayList<File>();
            File root;
            long defaultFingerprint = getStorageFingerprint(ctx, new File(defaultStorage));
            roots.add("/storage");
            roots.add("/Removable");
            for (String path : roots) {
                root = new File(path);
                if (root.exists() && root.listFiles() != null)
                    folders.addAll(Arrays.asList(root.listFiles()));
            }

            // Storages with identical fingerprints are treated as the same volume
            for (File folder : folders) {
                fingerprint = getStorageFingerprint(ctx, folder);
                // Kept only when its path is not a substring of defaultStorage, which drops
                // parents such as "/storage/emulated" of "/storage/emulated/0", its fingerprint is
                // nonzero and differs from the default's, and no earlier folder had it.
                if (!defaultStorage.contains(folder.getPath()) && fingerprint != defaultFingerprint && fingerprint != 0 && !fingerprints.containsKey(fingerprint)) {
                    fingerprints.put(fingerprint, folder.getPath());
                }
            }
            result.put(defaultStorage, ctx.getResources().getString(R.string.internalStorage));
            for (Long key : fingerprints.keySet()) {
                result.put(fingerprints.get(key), new File(fingerprints.get(key)).getName());
            }
            return result;
        }
    }

    /**
     * type is 0 for the storage passed to init, 1 for another volume and 2 for one detected as
     * USB; init sorts by it.
     */
    class StorageEntry {
        public String path;
        public String label;
        public int type;

        public StorageEntry(int type, String label, String path) {
            this.type = type;
            this.label = label;
            this.path = path;
        }
    }
}
