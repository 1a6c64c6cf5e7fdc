/*
 * Lets the user pick a folder in a list shown at 80% of the screen size, and returns the choice to
 * the caller. Tapping an item makes its path Browser.fileBrowser's root path and reloads.
 * refreshFolder shows a loading dialog and fills folderAdapter.items on a background thread, then
 * sends what 9. The handler then updates the title, OK button and list on the UI thread. OK
 * returns the current root path in the extra "path" with result code 1.
 */
package usb.otg.file_manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import usb.otg.file_manager.R;
import usb.otg.file_manager.adapter.FolderAdapter;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.components.LocalBrowser;
import usb.otg.file_manager.components.ScrollingTextView;

public class ActivityBrowseFolder extends Activity {

    /**
     * The path passed in by the caller. OK stays disabled while the browser sits on it, so the
     * same folder cannot be returned.
     */
    public String startPath;
    public RelativeLayout browserLayout;
    public ListView listView;
    public ScrollingTextView titleView;
    public TextView okButton;
    public int screenWidth;
    public int screenHeight;
    public FileHelper.LoadingDialog progressDialog;
    public View.OnClickListener okClickListener;
    public AdapterView.OnItemClickListener itemClickListener;
    public FolderAdapter folderAdapter;
    public Handler updateHandler;

    public ActivityBrowseFolder() {
        okClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == okButton) {
                    Intent i = new Intent();
                    // Returns whatever root path the shared browser holds at the moment OK is
                    // tapped.
                    i.putExtra("path", Browser.fileBrowser.getRootPath());
                    setResult(1, i);
                    finish();
                }
            }
        };
        itemClickListener = new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Navigation changes the shared browser's root path. It does not keep its own
                // location state.
                Browser.fileBrowser.setRootPath(folderAdapter.items.get(position).getPath());
                refreshFolder();
            }
        };

        updateHandler = new Handler() {
            public void handleMessage(Message message) {
                // 9 is sent once the folder list has been reloaded
                switch (message.what) {
                    case 9:
                        progressDialog.dismiss();
                        // Integer math to 80% of each dimension. For example, a 1080 x 1920 screen
                        // gives 864 x 1536.
                        browserLayout.getLayoutParams().width = (8 * screenWidth / 10);
                        browserLayout.getLayoutParams().height = (8 * screenHeight / 10);
                        titleView.setText(Browser.fileBrowser.getParentDisplayPath());
                        folderAdapter.sortItems();
                        // OK is enabled only when the browser is below its top level and not on
                        // the start path; otherwise it is disabled and greyed.
                        if (!Browser.fileBrowser.isAtRoot() && !Browser.fileBrowser.getRootPath().equals(startPath)) {
                            okButton.setEnabled(true);
                            okButton.setTextColor(Color.BLACK);
                        }
                        else {
                            okButton.setEnabled(false);
                            okButton.setTextColor(0xFFBBBBBB);
                        }
                        // A folder that can no longer be listed, such as one on a removed drive, gives no items.
                        if (!folderAdapter.items.isEmpty())
                            Log.i("USB_FLASH#vwxyz", "folder=" + folderAdapter.items.get(0).getName());
                        folderAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };

    }

    /**
     * Every load shows the dialog first. The what 9 message dismisses it after the list arrives.
     */
    public void refreshFolder() {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message localMessage = new Message();
                // Listing runs off the UI thread, and the handler sorts and redraws the list
                // afterwards.
                ActivityBrowseFolder.this.folderAdapter.items = Browser.fileBrowser.listRootItems();
                localMessage.what = 9;
                ActivityBrowseFolder.this.updateHandler.sendMessage(localMessage);
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Uses an empty string when no "path" extra is given. getExtras() itself must not be null.
        startPath = getIntent().getExtras().getString("path", "");
        DisplayMetrics activityDisplayMetrics = new DisplayMetrics();
        // The screen size is read once here. The handler uses it to size the layout on each
        // reload.
        getWindowManager().getDefaultDisplay().getMetrics(activityDisplayMetrics);
        screenWidth = activityDisplayMetrics.widthPixels;
        screenHeight = activityDisplayMetrics.heightPixels;
        setContentView(R.layout.folder_browser);
        browserLayout = (RelativeLayout) findViewById(R.id.BrowserLayout);
        titleView = (ScrollingTextView) findViewById(R.id.Title);
        okButton = (TextView) findViewById(R.id.tvOk);
        listView = (ListView) findViewById(R.id.list);
        listView.setTag("LISTVIEW");
        browserLayout.setPadding(1, 1, 1, 1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LocalBrowser.iconSize / 3);
        titleView.setPadding(LocalBrowser.iconSize / 8, LocalBrowser.iconSize / 8, 0, LocalBrowser.iconSize / 8);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, LocalBrowser.iconSize / 3);
        okButton.setPadding(0, LocalBrowser.iconSize / 8, 0, LocalBrowser.iconSize / 8);
        // Spinner size is 1.5 times the icon size, for example 144 px for a 96 px icon.
        progressDialog = FileHelper.createLoadingDialog(this, 0, null, 0, LocalBrowser.iconSize * 3 / 2);
        folderAdapter = new FolderAdapter(this,LocalBrowser.iconSize, updateHandler, 5);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(itemClickListener);
        okButton.setOnClickListener(okClickListener);
        // Disabled until the first load finishes, when the handler decides whether OK is allowed.
        okButton.setEnabled(false);
        // Starts the first load. The layout is resized only when its result arrives.
        refreshFolder();
    }
}
