/*
 * FileItem is the parcelable record the file lists hold; its size, date text and category are read
 * from disk lazily on first request. FileGroup collects items under a key for album views. The
 * other classes hold list, copy and transfer progress, markers and a matrix, the static lists give
 * lowercase extensions per media category, and ProgressHolder writes progress into a bar and two
 * text views.
 */
package usb.otg.file_manager.b;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import usb.otg.file_manager.activity.FileHelper;

/**
 * 文件类型和数据结构定义
 */
public interface FileTypes {

    class FileItem implements Parcelable {
        /**
         * createFromParcel delegates to the Parcel constructor, which reads fields back in the
         * order writeToParcel wrote them.
         */
        public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {

            @Override
            public FileItem[] newArray(int size) {
                return createArray(size);
            }

            @Override
            public FileItem createFromParcel(Parcel source) {
                return create(source);
            }

            public FileItem create(Parcel source) {
                return new FileItem(source);
            }

            public FileItem[] createArray(int size) {
                return new FileItem[size];
            }
        };
        /**
         * Not carried through a Parcel, so it is 0 after unparceling.
         */
        public long modified;
        /**
         * size stays -1 until loadInfo fills it from disk; sizeValue keeps the size given to the
         * constructor and is what travels through a Parcel.
         */
        public long size = -1;
        public long sizeValue = -1;
        public String path;
        public String name;
        public String sizeText = "";
        public int extra = -1;
        public Boolean selected = false;
        Boolean hidden = false;
        Boolean folder = false;
        private String dateText = "";
        /**
         * 0 marks a folder; loadInfo recomputes it from the name for every other item.
         */
        private int type = -1;

        public FileItem(Parcel in) {
            super();
            readFromParcel(in);
        }

        public FileItem(String path, String name, long modified, long size, int type) {
            this.path = path;
            this.name = name;
            this.modified = modified;
            this.sizeValue = size;
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        /**
         * Must read in the order writeToParcel writes: path, name, type, sizeValue. Other fields
         * keep their defaults, so size and texts are reloaded from disk on demand.
         */
        public void readFromParcel(Parcel in) {
            path = in.readString();
            name = in.readString();
            type = in.readInt();
            sizeValue = in.readLong();
        }

        public String getName() {
            return name;
        }

        public String getSizeText() {
            if (sizeText.isEmpty())
                loadInfo();
            return sizeText;
        }

        public String getDateText() {
            if (dateText.isEmpty())
                loadInfo();
            return dateText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Long getSize() {
            if (size < 0)
                loadInfo();
            return size;
        }

        public int getType() {
            return type;
        }

        /**
         * Reads date and length from the file each time it runs; a missing file gives File's zero
         * values rather than an exception.
         */
        public void loadInfo() {
            File file = new File(path);
            dateText = FileHelper.formatDate(file.lastModified());
            if (type == 0) {
                // A single space, not empty, so getSizeText does not call loadInfo again for
                // folders.
                sizeText = " ";
                size = 0;
            } else {
                sizeText = FileHelper.formatFileSize(file.length());
                size = file.length();
                // Overwrites the constructor's category with the one FileHelper gives the name.
                type = FileHelper.getFileCategory(name);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match readFromParcel; modified, selected and the loaded texts are not
            // written.
            dest.writeString(path);
            dest.writeString(name);
            dest.writeInt(type);
            dest.writeLong(sizeValue);
        }
    }

    /**
     * Browser uses the first seven characters of a formatted date as key and the first file's full
     * date text as title.
     */
    class FileGroup {
        public List<FileItem> items = new ArrayList<FileItem>();
        public String key;
        public String title;
        public String path;
        public int count;

        public FileGroup(String key, String path, String title, int count, FileItem item) {
            this.key = key;
            this.path = path;
            this.title = title;
            this.count = count;
            // items is already empty here; the optional first item is added only when non-null.
            items.clear();
            if (item != null)
                items.add(item);
        }

        /**
         * Removes only the first item whose path is equal and returns true; an empty group or no
         * match returns false and leaves items unchanged.
         */
        public Boolean removeByPath(String path) {
            if (items.isEmpty())
                return false;
            for (int i = 0; i < items.size(); i++) {
                FileItem item = items.get(i);
                if (item.path.equals(path)) {
                    items.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    class ItemInfo {
        public int position;
        public int type;
        public int sub;
        public String path;
        public int state;

        public ItemInfo(String path, int position, int type, int sub, int state) {
            this.path = path;
            this.position = position;
            this.type = type;
            this.sub = sub;
            this.state = state;
        }
    }

    class Marker {
        public String path;
        public int resId;
        public int size;

        public Marker(String path, int resId, int size) {
            this.path = path;
            this.resId = resId;
            this.size = size;
        }
    }

    class ImageMatrix {
        public float scaleX;
        public float skewX;
        public float transX;
        public float skewY;
        public float scaleY;
        public float transY;

        public ImageMatrix(float scaleX, float skewX, float transX, float skewY, float scaleY, float transY) {
            this.scaleX = scaleX;
            this.skewX = skewX;
            this.transX = transX;
            this.skewY = skewY;
            this.scaleY = scaleY;
            this.transY = transY;
        }
    }

    class ListState {
        public int doneFiles = 0;
        public Handler handler;
        public String currentName;
        public List<FileItem> items = new ArrayList<>();
        public long currentSize;
        public long copiedSize;
        public long totalSize;
        public long doneSize;
        public int[] options;
        public int what;

        public ListState() {
            items.clear();
        }
    }

    class ProgressState {
        public int operation = 0;
        public Handler handler;
        public String destDir;
        public String sourceDir;
        public String sourcePath;
        public String destPath;
        public String albumKey;
        public String fileName;
        public long copiedBytes;
        public int total;
        public int current;
        public int position;
        public long fileSize;
        public int what;
    }

    class TransferState {
        public int status;
        public int type = 0;
        public int current = 0;
        public String albumKey;
        public String name;
        public int total;
        public int what;
        public long size;
        public int position;
        public Handler handler;
        public String sourceDir;
        public String path;
    }

    class TransferInfo {
        public String name;
        public String path;
        public String albumKey;
        public long size;
        public int type;
        public int position;

        public TransferInfo(int position, String name, String path, String albumKey, int type, long size) {
            this.path = path;
            this.name = name;
            this.type = type;
            this.size = size;
            this.position = position;
            this.albumKey = albumKey;
        }

    }

    /**
     * Extensions are lowercase without the leading dot. Arrays.asList gives fixed-size lists, so
     * add or remove throws UnsupportedOperationException, while set works.
     */
    public static List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "tif", "pgf");
    public static List<String> VIDEO_EXTENSIONS = Arrays.asList("m4v", "mp4", "3gp", "avi", "mkv", "wmv", "mov", "divx", "xvid", "rmvb", "mpg", "mpeg");
    public static List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "aac", "wma", "m4a", "wav");
    public static List<String> DOCUMENT_EXTENSIONS = Arrays.asList("doc", "docx", "xls", "xlsx", "pdf", "txt", "htm", "html");

    public static Integer[] PALETTE_COLORS = {-1757059, -1624024, -552162, -10240, -5583869, -10172196, -15427886, -7133297};

    class ProgressHolder {
        private TextView percentText;
        private ProgressBar progressBar;
        private TextView sizeText;
        /**
         * Starts at 1; setProgress compares the incoming max to it to decide whether to reset the
         * bar's maximum.
         */
        long max = 1;

        public ProgressHolder(ProgressBar bar, TextView percent, TextView size) {
            this.percentText = percent;
            this.sizeText = size;
            this.progressBar = bar;
        }

        public void setMax(long max) {
            this.max = max;
            // The cast truncates to int, so values must fit in int range for the bar to show them
            // correctly.
            progressBar.setMax((int) max);
        }

        /**
         * Resets the bar's maximum only when max changed. Percent uses integer division of longs:
         * 512 of 2048 gives "25%" and "512/2048", 2047 of 2048 gives "99%", and a max of 0 throws
         * ArithmeticException.
         */
        public void setProgress(long progress, long max) {
            if (max != this.max) {
                this.max = max;
                progressBar.setMax((int) max);
            }
            progressBar.setProgress((int) progress);
            percentText.setText(String.valueOf(progress * 100 / max) + "%");
            sizeText.setText(String.valueOf(progress) + "/" + String.valueOf(max));
        }
    }
}
