/*
 * ActivitySetupFile is a settings screen with one toggle for the USB popup preference, kept by
 * Browser.StorageUtils. Every size on it is derived from ActivityMain.iconSize, a static field
 * that is still zero until ActivityMain has run onCreate. Save writes the toggle state only when
 * it differs from the stored value and then closes the screen; the about row opens
 * ActivityAboutUs.
 */
package usb.otg.file_manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import usb.otg.file_manager.R;
import usb.otg.file_manager.b.Browser;
import usb.otg.file_manager.components.ScrollingTextView;

public class ActivitySetupFile extends Activity {
    public ToggleButton popupToggle;
    public RelativeLayout popupLayout;
    public TextView titleView, saveButton, aboutView;
    public ScrollingTextView popupText;
    public ImageView arrowIcon;

    /**
     * Tells the two views apart by identity, so saveButton and aboutView must be assigned before
     * this listener is attached.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == saveButton) {
                // Writes the preference only when the toggle differs from the stored value.
                if (popupToggle.isChecked() != Browser.StorageUtils.isUsbPopupEnabled(ActivitySetupFile.this))
                    Browser.StorageUtils.saveUsbPopup(ActivitySetupFile.this, popupToggle.isChecked());
                finish();
            } else if (v == aboutView) {
                openAbout();
            }
        }
    };

    private void openAbout() {
        Intent intent = new Intent();
        intent.setClass(ActivitySetupFile.this, ActivityAboutUs.class);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
       
        titleView = (TextView) findViewById(R.id.tvTitle);
        popupText = (ScrollingTextView) findViewById(R.id.tvPopup);
        aboutView = (TextView) findViewById(R.id.tvAbout);
        arrowIcon = (ImageView) findViewById(R.id.ivArrow);


        // Rows are one iconSize tall with text at a third of it in pixels; for example iconSize
        // 160 gives 53 px text.
        titleView.getLayoutParams().height = ActivityMain.iconSize;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 3);

        popupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 3);
        popupText.getLayoutParams().height = ActivityMain.iconSize;
        popupLayout = (RelativeLayout) findViewById(R.id.PopupLayout);
        // Side padding is a quarter of iconSize, 40 px for 160.
        popupLayout.setPadding(ActivityMain.iconSize / 4, 0, ActivityMain.iconSize / 4, 0);

        popupToggle = (ToggleButton) findViewById(R.id.tbPopup);
        // The toggle is half an icon tall and one icon wide, 80 by 160 px for iconSize 160.
        popupToggle.getLayoutParams().height = ActivityMain.iconSize * 1 / 2;
        popupToggle.getLayoutParams().width = ActivityMain.iconSize;
        // Starts from the stored preference, which the save check compares against.
        popupToggle.setChecked(Browser.StorageUtils.isUsbPopupEnabled(this));
        // All three texts are cleared so the toggle shows only its background.
        popupToggle.setText(null);
        popupToggle.setTextOn(null);
        popupToggle.setTextOff(null);

        aboutView.getLayoutParams().height = ActivityMain.iconSize;
        aboutView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.iconSize / 3);
        aboutView.setPadding(ActivityMain.iconSize / 4, 0, ActivityMain.iconSize / 4, 0);
        aboutView.setOnClickListener(clickListener);
        saveButton = (TextView) findViewById(R.id.tvSave);
        saveButton.setOnClickListener(clickListener);

        arrowIcon.getLayoutParams().width = ActivityMain.iconSize;
        arrowIcon.getLayoutParams().height = ActivityMain.iconSize;
    }
}
