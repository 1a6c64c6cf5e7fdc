/*
 * Starts ActivityMoreApps against a local SponsorServer that serves stubs/sponsor/apps.json, and
 * points the app at it through the "sponsor.url" system property. The reply arrives on other
 * threads, so the helpers poll the activity's private apps list and idle the main looper until the
 * list fills. The tests check that the grid shows two apps. They check that tapping the second app
 * opens its link directly, or through a chooser when no app can handle the link. They also check
 * that a reply arriving after the list is first shown still fills the grid.
 */
package usb.otg.file_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sponsor.SponsorServer;
import usb.otg.file_manager.activity.ActivityMoreApps;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private HttpServer server;

    @After
    public void stopServer() {
        // The property is cleared so that a later test does not inherit this server's port.
        System.clearProperty("sponsor.url");
        if (server != null) server.stop(0);
    }

    private ActivityMoreApps start() throws Exception {
        // start is given 0, and the real port is read back from the server's address when the URL
        // is built.
        server = SponsorServer.start(0, new File("stubs/sponsor/apps.json"));
        // The property is set before the activity is built, so the request made during setup goes
        // to this server.
        System.setProperty("sponsor.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/sponsor_app.php");
        return Robolectric.buildActivity(ActivityMoreApps.class).setup().get();
    }

    /** Volley answers on its own threads and delivers on the main looper. */
    private static void waitForApps(ActivityMoreApps activity) throws Exception {
        Field field = ActivityMoreApps.class.getDeclaredField("apps");
        field.setAccessible(true);
        // The list object is read once and then polled, so the loop relies on the activity filling
        // that same list. After 200 passes of 50 ms, about 10 seconds, the loop gives up without
        // failing and leaves the later assertions to report the problem.
        List<?> apps = (List<?>) field.get(activity);
        for (int i = 0; i < 200 && apps.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void tap(RecyclerView grid, View item) {
        // Taps at the centre of the item; getLeft and getTop are relative to the grid, which is
        // the view that receives the events.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and then an UP 50 ms later at the same point is read as a single tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shipped apps.json lists three apps, one of them this one, which the stand-in leaves out. */
    @Test
    public void gridShowsTheOtherAppsAndTapOpensTheSecondLink() throws Exception {
        ActivityMoreApps activity = start();
        waitForApps(activity);
        // The list is shown 1500 ms after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Two children, not three, because the list leaves out this app, as the test's Javadoc
        // notes.
        assertEquals(2, grid.getChildCount());
        View second = grid.getLayoutManager().findViewByPosition(1);
        ImageView logo = second.findViewById(R.id.moreappimg);
        // The logo loads after the row is shown, so it is polled the same way as the apps list,
        // for up to about 10 seconds.
        for (int i = 0; i < 200 && logo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(logo.getDrawable());

        tap(grid, second);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.clock", started.getDataString());

        // With no app for the link, the system's chooser, which every device has, opens instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        tap(grid, second);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps the original VIEW intent in EXTRA_INTENT, so the link itself is
        // unchanged.
        Intent link = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.example.clock", link.getDataString());
    }

    @Test
    public void answerAfterTheListIsShownStillFillsIt() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Routing AsyncTask work into held stores it instead of running it, so no request is made
        // before the list is shown.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityMoreApps activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // After 1500 ms the list has been shown, but nothing has been fetched yet, so the grid is
        // empty.
        assertEquals(0, grid.getChildCount());
        // The held task only queues the request.
        for (Runnable task : held) task.run();
        waitForApps(activity);
        // The extra 100 ms lets the delivered reply reach the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, grid.getChildCount());
    }
}
