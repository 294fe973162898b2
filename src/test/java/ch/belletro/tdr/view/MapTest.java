/*
 * Exercises MapActivity in two modes: the route map of a stage, opened from the stage list's route
 * button, and the live GPS map, opened from menu position 4 on Home. The route test checks the
 * drawn line and markers, the zoom and centre fit, the full-screen toggle on a tap and the bubble
 * on a marker tap. The live tests rewrite the served tracker file to move or empty positions, then
 * check markers, refit, news list, auto-lock, my position, timer shutdown and the no-coordinate
 * and offline dialogs. setUp saves the tracker text and tearDown cancels both timers and writes
 * the text back, so every test starts from the same data.
 */
package ch.belletro.tdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.Host;
import ch.belletro.tdr.R;

import com.jess.ui.TwoWayGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** The route map of a stage and the live GPS map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MapTest {
    /**
     * Controller of the live map, kept so a test can destroy it; the route map does not set it.
     */
    private ActivityController<? extends Activity> shown;
    private MapActivity map;
    private MapView mapView;
    /**
     * Served tracker file the live map reads, with its original text kept for tearDown to restore.
     */
    private File tracker;
    private String trackerData;

    @Before
    public void setUp() throws Exception {
        Host.loadData();
        tracker = new File(Host.serverData, "tracker/103.json");
        trackerData = new String(Files.readAllBytes(tracker.toPath()), StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() throws Exception {
        // Cancelled here as well, so a test that fails midway leaves no timer running into the
        // next test.
        if (map != null && map.liveRssTimer != null) map.liveRssTimer.cancel();
        if (map != null && map.gpsTrackerTimer != null) map.gpsTrackerTimer.cancel();
        Files.write(tracker.toPath(), trackerData.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Collects the map's overlays of one class in list order, which lets the route test expect the
     * Me marker first.
     */
    private <T extends Overlay> ArrayList<T> overlays(Class<T> type) {
        ArrayList<T> found = new ArrayList<T>();
        for (Overlay overlay : mapView.getOverlays()) {
            if (type.isInstance(overlay)) found.add(type.cast(overlay));
        }
        return found;
    }

    /**
     * Down and up at one point 50 ms apart make a single tap; the 600 ms idle passes before the
     * caller checks the result.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(600);
    }

    private void openRouteOfFirstStage() throws Exception {
        ListActivity list = Host.show(ListActivity.class, new Intent("ch.belletro.tdr.view.ListActivity").putExtra("type", "STAGE")).get();
        ListView rows = (ListView) list.findViewById(R.id.genericListView);
        // Row 1 is the first stage; its route button starts the map for a result.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.kmlButton).performClick();
        map = (MapActivity) Host.startNext(list).get();
        mapView = (MapView) map.findViewById(R.id.mapView);
        // A short idle before the checks read overlays, zoom and centre.
        Host.idle(200);
    }

    private void openLiveMap() throws Exception {
        HomeActivity home = Host.show(HomeActivity.class, new Intent("ch.belletro.tdr.view.HomeActivity")).get();
        // Menu position 4 is the LIVE_GPS button.
        Host.press((TwoWayGridView) home.findViewById(R.id.menuGridView), 4);
        shown = Host.startNext(home);
        map = (MapActivity) shown.get();
        mapView = (MapView) map.findViewById(R.id.mapView);
    }

    /**
     * Timer cannot be asked whether it was cancelled, so this schedules a do-nothing task one
     * minute ahead: schedule throws IllegalStateException on a cancelled timer, and on a live one
     * it returns false and leaves the task queued.
     */
    private static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * Returns the first marker with exactly this title, or null, so callers can both find a runner
     * and wait for it to appear.
     */
    private Marker runner(String name) {
        for (Marker marker : overlays(Marker.class)) {
            if (name.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    @Test
    public void routeMapDrawsTheStageAndTogglesFullScreenAndOpensBubbles() throws Exception {
        openRouteOfFirstStage();
        // The auto-lock button is GONE on the route map; only the live test uses it.
        assertEquals(View.GONE, map.findViewById(R.id.autoLockButton).getVisibility());
        ArrayList<Polyline> lines = overlays(Polyline.class);
        assertEquals(1, lines.size());
        // Stage 1 is one polyline of eight points.
        assertEquals(8, lines.get(0).getPoints().size());
        ArrayList<String> titles = new ArrayList<String>();
        for (Marker marker : overlays(Marker.class)) titles.add(marker.getTitle());
        assertEquals("Me", titles.get(0));
        assertTrue(titles.contains("Depart") && titles.contains("Arrivee") && titles.contains("Sprint Rossens"));
        assertTrue(mapView.getZoomLevel() > Constants.kDefaultZoom);
        GeoPoint centre = (GeoPoint) mapView.getMapCenter();
        assertEquals(46.7, centre.getLatitude(), 0.2);
        assertEquals(7.1, centre.getLongitude(), 0.2);

        // A tap on empty map at x 10, y 300 hides header and ads; a second tap shows them again.
        tap(10, 300);
        assertEquals(View.GONE, map.findViewById(R.id.headerLayout).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.adLayout).getVisibility());
        tap(10, 300);
        assertEquals(View.VISIBLE, map.findViewById(R.id.headerLayout).getVisibility());

        Marker start = runner("Depart");
        // The marker's projected pixel is shifted by the screen rect's origin to give view
        // coordinates for the tap.
        Point point = mapView.getProjection().toPixels(start.getPosition(), null);
        Rect screen = mapView.getProjection().getIntrinsicScreenRect();
        tap(point.x - screen.left, point.y - screen.top);
        // The bubble is the map view's last child; the header staying visible shows a marker tap
        // does not toggle full screen.
        View bubble = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Depart", ((TextView) bubble.findViewById(R.id.bubble_title)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.headerLayout).getVisibility());
    }

    @Test
    public void liveMapFollowsTheRunnersOfTodaysRace() throws Exception {
        openLiveMap();
        // Five idle seconds pass before the marker wait; the leave-early test finds no timers
        // created before that point.
        Host.idle(5000);
        Host.runUntil(() -> runner("Peloton") != null, 10000);
        assertTrue(runner("Echappee") != null && runner("Voiture de tete") != null);
        assertEquals(46.78, runner("Peloton").getPosition().getLatitude(), 0.1);
        assertEquals(1, overlays(Polyline.class).size());
        // Zoom fitted to the three runners, kept to compare after one of them moves far away.
        int fitted = mapView.getZoomLevel();

        // The tracker moves a runner to the Swiss grid origin, 600000 / 200000
        Files.write(tracker.toPath(), trackerData.replace("\"x\": 572900, \"y\": 181250", "\"x\": 600000, \"y\": 200000").getBytes(StandardCharsets.UTF_8));
        // Waits up to 12000 ms for the next tracker read; the expected degrees are what the map
        // converts the moved grid position to.
        Host.runUntil(() -> Math.abs(runner("Voiture de tete").getPosition().getLatitude() - 46.95108) < 0.0001, 12000);
        assertEquals(7.43864, runner("Voiture de tete").getPosition().getLongitude(), 0.0001);
        int refitted = mapView.getZoomLevel();
        // With one runner now much further from the others, the refit zooms out, so the level
        // drops.
        assertTrue(refitted < fitted);

        // Live news arrive in the list, which the live button expands
        ListView news = (ListView) map.findViewById(R.id.genericListView);
        // Three rows, the NEWS_LIVE items.
        assertEquals(3, news.getAdapter().getCount());
        View rssLayout = map.findViewById(R.id.liveRssLayout);
        map.findViewById(R.id.liveRssButton).performClick();
        // Expanded, the list's top margin is the layout height less 400, so a 1000 px layout gives
        // a 600 px margin.
        assertEquals(rssLayout.getHeight() - 400, ((LinearLayout.LayoutParams) news.getLayoutParams()).topMargin);

        // Auto-lock off keeps the user's zoom, on again re-fits it; my position zooms close
        View autoLock = map.findViewById(R.id.autoLockButton);
        autoLock.performClick();
        mapView.getController().setZoom(4);
        autoLock.performClick();
        assertEquals(refitted, mapView.getZoomLevel());
        map.findViewById(R.id.myPositionButton).performClick();
        assertEquals(Constants.kCloseZoom, mapView.getZoomLevel());

        // Destroyed, the map stops tracking, its news and its ads
        shown.pause().stop().destroy();
        // Both timers must be cancelled by the pause, stop and destroy sequence.
        assertTrue(cancelled(map.gpsTrackerTimer) && cancelled(map.liveRssTimer));
        ImageView ad = (ImageView) map.findViewById(R.id.adButtonLeft);
        // Same probe as the Home ads test: a cleared ad still null after 3100 ms means rotation
        // stopped.
        ad.setImageDrawable(null);
        Host.idle(3100);
        assertNull(ad.getDrawable());
    }

    @Test
    public void liveMapLeftBeforeTrackingStartsTakesMyPositionAndTracksNothing() throws Exception {
        openLiveMap();
        // My position zooms close even before tracking starts.
        map.findViewById(R.id.myPositionButton).performClick();
        assertEquals(Constants.kCloseZoom, mapView.getZoomLevel());
        // Leaving before the five seconds pass means the timers are never created, so both stay
        // null afterwards.
        map.onBackPressed();
        Host.idle(5000);
        assertTrue(map.isFinishing());
        assertNull(map.gpsTrackerTimer);
        assertNull(map.liveRssTimer);
    }

    @Test
    public void liveMapWithoutCoordinatesSaysSo() throws Exception {
        // The only position the tracker has is empty
        Files.write(tracker.toPath(), trackerData.replaceAll("\"positions\": \\[[^\\]]*\\]", "\"positions\": [{\"id\": \"1031\", \"x\": \"\", \"y\": \"\"}]").getBytes(StandardCharsets.UTF_8));
        openLiveMap();
        Host.idle(5000);
        // The dialog comes only after the tracker is read, so the test waits for it up to 10000 ms
        // after the first five seconds.
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.information), shadowOf(dialog).getTitle().toString());
        assertEquals(map.getString(R.string.no_coordinate), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void liveMapOfflineAsksForConnection() throws Exception {
        openLiveMap();
        ConnectivityManager connectivity = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; five seconds later the latest
        // dialog is the connection prompt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.idle(5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        assertEquals(map.getString(R.string.internet_required), shadowOf(dialog).getMessage().toString());
    }
}
