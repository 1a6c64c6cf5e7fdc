package usb.otg.file_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sponsor.SponsorServer;
import usb.otg.file_manager.activity.ActivityMoreApps;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private HttpServer server;

    @After
    public void stopServer() {
        System.clearProperty("sponsor.url");
        if (server != null) server.stop(0);
    }

    /** The shipped apps.json lists three apps, one of them this one, which the stand-in leaves out. */
    @Test
    public void gridShowsTheOtherAppsAndTapOpensTheSecondLink() throws Exception {
        server = SponsorServer.start(0, new File("stubs/sponsor/apps.json"));
        System.setProperty("sponsor.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/sponsor_app.php");
        ActivityMoreApps activity = Robolectric.buildActivity(ActivityMoreApps.class).setup().get();

        Field field = ActivityMoreApps.class.getDeclaredField("apps");
        field.setAccessible(true);
        List<?> apps = (List<?>) field.get(activity);
        // Volley answers on its own threads; the list is shown 1500 ms after start.
        for (int i = 0; i < 200 && apps.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getChildCount());
        View second = grid.getLayoutManager().findViewByPosition(1);
        ImageView logo = second.findViewById(R.id.moreappimg);
        for (int i = 0; i < 200 && logo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(logo.getDrawable());

        float x = second.getLeft() + second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.clock", started.getDataString());
    }
}
