/*
 * Copies the selected files to a backup destination on a worker thread while the UI thread shows
 * progress. onCreate sizes the views from ActivityMain.iconSize, wraps two bars in ProgressHolder
 * objects and starts backupFiles with the int array extra "option" and what 48. The worker fills
 * backupSession, checks free space, copies each file through FileHelper.copyFileAndNotify and
 * posts messages whose "type" picks the UI step. backupSession is shared: the worker writes items,
 * doneFiles, currentName and currentSize, and the handler reads them. The cancel button only sets
 * FileHelper.cancelled, which the copy loop checks after each file.
 */
package usb.otg.file_manager.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;

import usb.otg.file_manager.R;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.b.FileTypes.FileGroup;
import usb.otg.file_manager.b.FileTypes.FileItem;
import usb.otg.file_manager.b.FileTypes.ListState;
import usb.otg.file_manager.b.FileTypes.ProgressHolder;

public class ActivityBackUpData extends Activity {

    private RelativeLayout backupLayout;
    public TextView titleView;
    private RelativeLayout primaryLayout;
    private ProgressBar primaryBar;
    /**
     * Shows byte progress within the current file. Its max is reset to each file's size.
     */
    public ProgressHolder primaryProgress;
    private TextView primaryPercent;
    private TextView primaryProgressText;
    private RelativeLayout secondaryLayout;
    private ProgressBar secondaryBar;
    /**
     * Shows how many files are done. Its max is the number of collected items.
     */
    public ProgressHolder secondaryProgress;
    private TextView secondaryPercent;
    private TextView secondaryProgressText;
    public TextView cancelButton;
    /**
     * Shared between the worker thread and the handler. It holds the selection, the collected
     * files and the running counters.
     */
    public ListState backupSession;
    /**
     * Runs on the thread that constructs the activity, the UI thread, so the worker updates views
     * only through messages.
     */
    public Handler handler;
    /**
     * True while a backup thread is active. It is cleared on every ending path of backupFiles
     * except the two null-destination returns.
     */
    private boolean running;
    /**
     * Sets only the static cancel flag. The worker notices it after the file it is copying.
     */
    private View.OnClickListener cancelListener;

    public ActivityBackUpData() {
        backupSession = new ListState();

        handler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // 30 closes the screen, 48 carries a file operation step in "type"
                switch (msg.what) {
                    case 30:
                        exitBackup();
                        break;
                    case 48:
                        switch (bundle.getInt("type")) {
                            case 0:
                                // Type 0 is sent once before copying starts, so the file bar's max
                                // is the number of collected files.
                                secondaryProgress.setMax(backupSession.items.size());
                                break;
                            case 1:
                                // Type 1 carries the "progress" and "position" longs in the bundle
                                // and moves the current file's bar.
                                primaryProgress.setProgress(bundle.getLong("progress"), bundle.getLong("position"));
                                break;
                            case 2:
                                // Type 2 fills the current file's bar to its full size.
                                primaryProgress.setProgress(backupSession.currentSize, backupSession.currentSize);
                                break;
                            case 3:
                                // Types 3, 4 and 8 show the attention dialog with a failure,
                                // no-space or nothing-to-back-up message. Each dialog is given
                                // handler and 30, the what that closes this screen.
                                FileHelper.showConfirmDialog(ActivityBackUpData.this, R.string.attention, new BitmapDrawable(FileHelper.loadScaledBitmapResource(ActivityBackUpData.this,
                                                R.drawable.icon_attention, ActivityMain.iconSize, ActivityMain.iconSize)), R.string.backup_fail,
                                        true, false, handler, 30, 0, -1);
                                break;
                            case 4:
                                FileHelper.showConfirmDialog(ActivityBackUpData.this, R.string.attention, new BitmapDrawable(FileHelper.loadScaledBitmapResource(ActivityBackUpData.this,
                                                R.drawable.icon_attention, ActivityMain.iconSize, ActivityMain.iconSize)), R.string.no_space,
                                        true, false, handler, 30, 0, -1);
                                break;
                            case 5:
                                exitBackup();
                                break;
                            case 6:
                                // Type 6 comes after the last file, so the title shows the last
                                // file's name and the byte bar is reset to 0 for that size.
                                titleView.setText(backupSession.currentName);
                                // After the loop, doneFiles equals items.size(), so the file bar
                                // shows full.
                                secondaryProgress.setProgress(backupSession.doneFiles, backupSession.items.size());
                                primaryProgress.setMax(backupSession.currentSize);
                                primaryProgress.setProgress(0L, backupSession.currentSize);
                                break;
                            case 7:
                                // Type 7 follows type 6 after a one-second pause, so the full bars
                                // stay visible before the screen closes.
                                exitBackup();
                                break;
                            case 8:
                                FileHelper.showConfirmDialog(ActivityBackUpData.this, R.string.attention, new BitmapDrawable(FileHelper.loadScaledBitmapResource(ActivityBackUpData.this,
                                                R.drawable.icon_attention, ActivityMain.iconSize, ActivityMain.iconSize)), R.string.no_backup,
                                        true, false, handler, 30, 0, -1);
                                break;
                        }
                    default:
                        return;
                }
            }
        };
        running = false;
        cancelListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == cancelButton) {
                    FileHelper.cancelled = true;
                }
            }
        };
    }

    /**
     * running is set before start(), so it is already true once the worker begins.
     */
    private void startBackupThread(int[] options, int what) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls backupFiles on the worker thread, so its file I/O and sleeps never block
                // the UI thread.
                ActivityBackUpData.this.backupFiles(options, what);
            }
        });
        running = true;
        thread.start();
    }

    public void exitBackup() {
        finish();
    }

    /**
     * options[i] == 1 selects category i. Index 0 means every file in every group. Any other index
     * reads categoryLists.get(i). totalSize sums the bytes still to copy, and doneSize sums the
     * bytes copied so far. With what 48 from onCreate, each message lands in the type switch of the
     * handler.
     */
    public void backupFiles(int[] options, int what) {
        // Read once up front to build the skip test. It is read again before each copy.
        String destinationPath = Browser.fileBrowser.getBackupDestination();
        // No destination ends the backup with the backup_fail dialog before anything is collected.
        if (destinationPath == null) {
            handler.sendMessage(FileHelper.createProgressMessage(what, 3, 0L));
            return;
        }
        backupSession.options = options;
        backupSession.doneFiles = 0;
        backupSession.handler = handler;
        backupSession.what = what;
        backupSession.doneSize = 0;
        backupSession.totalSize = 0;
        // Collect the selected files that are not yet backed up with the same size
        for (int index = 0; index < backupSession.options.length; index++) {
            // Index 0 walks every item of every album. The continue after it keeps
            // categoryLists.get(0) from being read.
            if (backupSession.options[index] == 1 && index == 0) {
                Iterator<FileGroup> groupIterator = Browser.fileBrowser.albums.iterator();
                while (groupIterator.hasNext()) {
                    for (FileItem fileItem : groupIterator.next().items) {
                        File dstFile = new File(destinationPath + "/SP File Explorer ActivityBackUpData" + fileItem.getPath().substring(Browser.fileBrowser.getSourceRoot().length()));
                        // A file is skipped when its target already exists with the same length,
                        // so a repeat run copies only new files or files whose size changed.
                        if (dstFile.exists() && fileItem.getSize() == dstFile.length()) continue;
                        backupSession.items.add(fileItem);
                        backupSession.totalSize = backupSession.totalSize + fileItem.getSize();
                    }
                }
                continue;
            }
            if (backupSession.options[index] != 1) continue;
            for (FileItem fileItem : Browser.fileBrowser.categoryLists.get(index)) {
                File dstFile = new File(destinationPath + "/SP File Explorer ActivityBackUpData" + fileItem.getPath().substring(Browser.fileBrowser.getSourceRoot().length()));
                if (dstFile.exists() && fileItem.getSize() == dstFile.length()) continue;
                backupSession.items.add(fileItem);
                backupSession.totalSize = backupSession.totalSize + fileItem.getSize();
            }
        }
        if (backupSession.items.isEmpty()) {
            running = false;
            handler.sendMessage(FileHelper.createProgressMessage(what, 8, 0L));
        } else {
            // Needs free space of at least the total selected bytes. For example, 500 MB to copy
            // with 300 MB free sends type 4 with the total, and nothing is copied.
            if (new File(destinationPath).getFreeSpace() < backupSession.totalSize) {
                handler.sendMessage(FileHelper.createProgressMessage(what, 4, backupSession.totalSize));
            } else {
                // Cleared before the loop so a cancel left from an earlier run does not stop this
                // one.
                FileHelper.cancelled = false;
                handler.sendMessage(FileHelper.createProgressMessage(what, 0, 0L));
                for (FileItem fileItem : backupSession.items) {
                    // Re-read before each file, so a destination that becomes null mid-run ends
                    // with type 3 and the bytes copied so far.
                    destinationPath = Browser.fileBrowser.getBackupDestination();
                    if (destinationPath == null) {
                        handler.sendMessage(FileHelper.createProgressMessage(what, 3, backupSession.doneSize));
                        return;
                    }
                    backupSession.currentName = fileItem.getName();
                    backupSession.currentSize = fileItem.getSize();
                    backupSession.copiedSize = 0;
                    Log.i("USB_FLASH#vwxyz", "size=" + backupSession.currentSize);
                    // A false result ends the run at once with type 3. Files already copied stay
                    // at the destination.
                    if (!FileHelper.copyFileAndNotify(fileItem.getPath(),
                            destinationPath + "/SP File Explorer ActivityBackUpData" + fileItem.getPath().substring(Browser.fileBrowser.getSourceRoot().length()),
                            handler, 48, backupSession.doneFiles)) {
                        handler.sendMessage(FileHelper.createProgressMessage(what, 3, backupSession.doneSize));
                        running = false;
                        return;
                    }
                    // Checked only after copyFileAndNotify returns, so the current file finishes
                    // before the run stops.
                    if (FileHelper.cancelled) {
                        handler.sendMessage(FileHelper.createProgressMessage(what, 5, backupSession.doneSize));
                        running = false;
                        return;
                    }
                    try {
                        // Waits 100 ms between files before the counters advance.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Advanced only after a successful copy, so doneFiles counts completed files. It
                    // is also the index passed to copyFileAndNotify for the next file.
                    backupSession.doneFiles++;
                    backupSession.doneSize = backupSession.doneSize + fileItem.getSize();
                }
                // Sent only after every file is copied. Its third argument is the total bytes
                // copied.
                handler.sendMessage(FileHelper.createProgressMessage(what, 6, backupSession.doneSize));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                handler.sendMessage(FileHelper.createProgressMessage(what, 7, backupSession.doneSize));
            }
            running = false;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.backup);
        backupLayout = (RelativeLayout) findViewById(R.id.backupLayout);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.getLayoutParams().height = ActivityMain.iconSize;
        // For example, iconSize 96 gives 32 px text and 24 px padding.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 3);
        titleView.setPadding(ActivityMain.iconSize / 4, 0, 0, 0);
        primaryLayout = (RelativeLayout) findViewById(R.id.pb0Layout);
        primaryLayout.setPadding(ActivityMain.iconSize / 4, ActivityMain.iconSize / 4, ActivityMain.iconSize / 4, ActivityMain.iconSize / 4);
        primaryBar = (ProgressBar) findViewById(R.id.pb0);
        primaryPercent = (TextView) findViewById(R.id.tvPb0Percent);
        primaryPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 4);
        primaryProgressText = (TextView) findViewById(R.id.tvPb0Progress);
        primaryProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 4);
        secondaryLayout = (RelativeLayout) findViewById(R.id.pb1Layout);
        secondaryLayout.setPadding(ActivityMain.iconSize / 4, ActivityMain.iconSize / 4, ActivityMain.iconSize / 4, ActivityMain.iconSize / 4);
        secondaryBar = (ProgressBar) findViewById(R.id.pb1);
        secondaryPercent = (TextView) findViewById(R.id.tvPb1Percent);
        secondaryPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 4);
        secondaryProgressText = (TextView) findViewById(R.id.tvPb1Progress);
        secondaryProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 4);
        cancelButton = (TextView) findViewById(R.id.tvCancel);
        cancelButton.getLayoutParams().height = ActivityMain.iconSize;
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 3);
        cancelButton.setOnClickListener(cancelListener);
        primaryProgress = new ProgressHolder(primaryBar, primaryPercent, primaryProgressText);
        secondaryProgress = new ProgressHolder(secondaryBar, secondaryPercent, secondaryProgressText);
        // Needs the launching intent to carry extras with the "option" array. 48 is the what the
        // handler's step switch expects.
        startBackupThread(getIntent().getExtras().getIntArray("option"), 48);
    }
}
