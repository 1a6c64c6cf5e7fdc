package usb.otg.file_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import usb.otg.file_manager.activity.ActivityMain;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenListsInternalStorageWithTotalAndFree() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView list = activity.findViewById(R.id.lvMain);
        assertTrue(list.getAdapter().getCount() >= 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Internal storage", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        String size = ((TextView) row.findViewById(R.id.tvSize)).getText().toString();
        assertTrue(size, size.startsWith("Total: ") && size.contains("Available: "));
    }
}
