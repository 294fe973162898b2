/*
 * Checks the start-up paths of RootActivity against the data that Host.loadData prepares before
 * each test. Without a local database it offers a download, and with an older one it offers an
 * update. Offline it goes to Home directly or asks for a connection. Download failures leave an
 * error dialog behind. Tests flip flags on the Manager and Database singletons before launch, and
 * tearDown puts isNetworkConnected and isDatabaseFounded back to true, because the singletons
 * outlive a test. dialog asserts the newest alert's title. next waits for the activity
 * RootActivity asked for and starts it. The last test checks the full-screen ad on its own.
 */
package ch.belletro.tdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.Host;
import ch.belletro.tdr.R;
import ch.belletro.tdr.singelton.Database;
import ch.belletro.tdr.singelton.Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Start-up with and without a local database, then the full-screen ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest {
    /**
     * Kept so tearDown can take the activity down. It stays null when a test never calls launch,
     * as in the ad test.
     */
    private ActivityController<RootActivity> root;

    @Before
    public void setUp() throws Exception {
        Host.loadData();
    }

    @After
    public void tearDown() {
        if (root != null) root.pause().stop().destroy();
        // The singletons survive between tests, so the defaults are restored here or the next test
        // would start offline or without data.
        Manager.sharedInstance().isNetworkConnected = true;
        Database.sharedInstance().isDatabaseFounded = true;
    }

    private RootActivity launch() {
        // setup() runs the lifecycle through resume, so RootActivity's start-up checks have
        // already begun when this returns.
        root = Robolectric.buildActivity(RootActivity.class).setup();
        return root.get();
    }

    /**
     * Fails unless the newest alert has the title of titleId. It returns the dialog so callers can
     * click its buttons or read its message.
     */
    private AlertDialog dialog(int titleId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(root.get().getString(titleId), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private Activity next() throws Exception {
        // Polls for up to 20000 ms until RootActivity has asked for an activity with a result.
        // peek leaves the intent queued so Host.startNext can still use it.
        Host.runUntil(() -> shadowOf(root.get()).peekNextStartedActivityForResult() != null, 20000);
        return Host.startNext(root.get()).get();
    }

    @Test
    public void firstLaunchDownloadsDatabaseAndRoutesThenShowsAdThenHome() throws Exception {
        // Removing the route files first means the existence check below proves they were
        // downloaded.
        Manager.sharedInstance().cleanKmz();
        // With this false, RootActivity acts as if there were no local database and shows the
        // no_database dialog.
        Database.sharedInstance().isDatabaseFounded = false;
        launch();
        dialog(R.string.no_database).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity ad = next();
        assertTrue(ad instanceof ScreenAdActivity);
        assertTrue(new File(Manager.sharedInstance().kmzFolder, "etape1.kml").exists());
        // The downloaded data holds three gold partners.
        assertEquals(3, Manager.sharedInstance().getTypeData("PARTNERS_GOLD").genericShortArray.size());

        // The ad closes itself after 10 s, and RootActivity then opens Home
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ad.isFinishing());
        assertEquals(Constants.kScreenAdActivityFinished, shadowOf(ad).getResultIntent().getDataString());
        // The ad's result is handed back to RootActivity by hand with request code 0. Only then
        // does RootActivity react to kScreenAdActivityFinished and start Home.
        shadowOf(root.get()).callOnActivityResult(0, Activity.RESULT_OK, shadowOf(ad).getResultIntent());
        assertTrue(Host.startNext(root.get()).get() instanceof HomeActivity);
    }

    @Test
    public void firstLaunchRefusedSaysNextTimeAndStays() throws Exception {
        Database.sharedInstance().isDatabaseFounded = false;
        launch();
        // The negative button refuses, and a second dialog with the same title follows.
        dialog(R.string.no_database).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog nextTime = dialog(R.string.no_database);
        assertEquals(root.get().getString(R.string.download_database_next_time), shadowOf(nextTime).getMessage().toString());
        Host.run(500);
        // Even after Host.run(500), nothing has been started, so the app stays on RootActivity.
        assertNull(shadowOf(root.get()).getNextStartedActivityForResult());
    }

    @Test
    public void newerOnlineDatabaseAsksToUpdateThenDownloadsAgain() throws Exception {
        // Date(0) is older than any online date, so an update is needed.
        Database.sharedInstance().databaseDate = new Date(0);
        launch();
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertTrue(Database.sharedInstance().isDatabaseUpdateNeeded());
        File route = new File(Manager.sharedInstance().kmzFolder, "etape1.kml");
        // The modification time is set to 0 so that a positive time afterwards proves the route
        // file was written again.
        route.setLastModified(0);
        dialog(R.string.update_database).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(next() instanceof ScreenAdActivity);
        assertTrue(route.lastModified() > 0);
        // After the download, the local date no longer trails the online one.
        assertFalse(Database.sharedInstance().isDatabaseUpdateNeeded());
    }

    @Test
    public void updateRefusedLaunchesWithLocalData() throws Exception {
        // This flag alone makes the next launch show the update dialog.
        Database.sharedInstance().notifyDatabaseUpdateForNextLaunch();
        launch();
        dialog(R.string.update_database).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(next() instanceof ScreenAdActivity);
    }

    @Test
    public void onlineDatabaseNotNewerLaunchesAtOnce() throws Exception {
        // 86400000 ms is one day, so the local date is ahead of the online one and no dialog
        // appears.
        Database.sharedInstance().databaseDate = new Date(System.currentTimeMillis() + 86400000L);
        launch();
        assertTrue(next() instanceof ScreenAdActivity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineWithDataLaunchesHomeWithoutAd() throws Exception {
        Manager.sharedInstance().isNetworkConnected = false;
        launch();
        // Offline with local data, Home opens directly, without the ad.
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void offlineWithoutDataAsksForConnection() throws Exception {
        Manager.sharedInstance().isNetworkConnected = false;
        Database.sharedInstance().isDatabaseFounded = false;
        launch();
        AlertDialog dialog = dialog(R.string.no_connection);
        assertEquals(root.get().getString(R.string.internet_required_first_time), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void databaseDownloadErrorShowsErrorAndStays() throws Exception {
        File sql = new File(Host.serverData, "database.sql");
        File moved = new File(Host.serverData, "database.sql.away");
        // Renaming database.sql makes the database download fail. The assertion makes sure the
        // rename took effect, and the finally block restores the file for later tests.
        assertTrue(sql.renameTo(moved));
        try {
            Database.sharedInstance().isDatabaseFounded = false;
            launch();
            dialog(R.string.no_database).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The no_database dialog has a visible negative button. The wait ends when the newest
            // dialog's negative button is hidden, which means the error dialog has replaced it.
            Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != android.view.View.VISIBLE, 10000);
            AlertDialog error = dialog(R.string.error_download);
            assertEquals(root.get().getString(R.string.database_error_download), shadowOf(error).getMessage().toString());
            // After the error, no activity is started.
            assertNull(shadowOf(root.get()).getNextStartedActivityForResult());
        } finally {
            moved.renameTo(sql);
        }
    }

    @Test
    public void routesDownloadErrorRemovesWhatItLeft() throws Exception {
        Manager manager = Manager.sharedInstance();
        File routes = manager.kmzFolder;
        // Routes go to a sibling folder "kmz-partial" so the real route folder is untouched; the
        // finally block restores it.
        manager.kmzFolder = new File(routes.getParentFile(), "kmz-partial");
        try {
            // Offline, the launch starts no download of its own, so only the broadcast below acts
            // on the folder.
            manager.isNetworkConnected = false;
            Database.sharedInstance().isDatabaseFounded = false;
            launch();
            assertTrue(manager.kmzFolder.mkdir());
            // Creates the folder and a two-byte partial kmz.zip, as left by a broken download;
            // mkdir must succeed, so the folder did not exist before.
            Files.write(new File(manager.kmzFolder, "kmz.zip").toPath(), new byte[] {'P', 'K'});
            LocalBroadcastManager.getInstance(root.get()).sendBroadcast(new Intent("kNotificationKmzDownloadError"));
            shadowOf(Looper.getMainLooper()).idle();
            // After the error broadcast has been delivered on the main looper, no route data may
            // remain.
            assertFalse(manager.isKmzFounded());
        } finally {
            manager.kmzFolder = routes;
        }
    }

    @Test
    public void adShowsAGoldPartnersPictureAndClosesOnItsButtonNotOnBack() throws Exception {
        // The three colours of the gold partners' pictures; the ad must show one of them at the
        // centre of its image.
        List<Integer> gold = Arrays.asList(Color.rgb(200, 30, 30), Color.rgb(30, 120, 200), Color.rgb(40, 160, 60));
        List<ScreenAdActivity> shown = new ArrayList<ScreenAdActivity>();
        Host.withoutThumbnails(3, () -> {
            shown.add(Host.show(ScreenAdActivity.class, new android.content.Intent("ch.belletro.tdr.view.ScreenAdActivity")).get());
            ImageView picture = (ImageView) shown.get(0).findViewById(R.id.screenAdImageView);
            // Polls the picture's centre pixel for up to 10000 ms until it matches a gold colour.
            Host.runUntil(() -> gold.contains(Host.centreColour(picture)), 10000);
        });
        ScreenAdActivity ad = shown.get(0);
        ad.onBackPressed();
        // Back is ignored, so the ad stays open.
        assertFalse(ad.isFinishing());
        ad.findViewById(R.id.closeButton).performClick();
        assertTrue(ad.isFinishing());
        // The close button finishes the ad with kScreenAdActivityFinished as the result data.
        assertEquals(Constants.kScreenAdActivityFinished, shadowOf(ad).getResultIntent().getDataString());
    }
}
