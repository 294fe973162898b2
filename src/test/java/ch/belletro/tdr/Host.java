package ch.belletro.tdr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import ch.belletro.tdr.singelton.Database;
import ch.belletro.tdr.singelton.Manager;

import com.jess.ui.TwoWayGridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The host's part that Robolectric leaves to its caller: the server stand-in, the activities the
 * app starts (created from their declaration in the manifest), results handed back to the
 * activity that asked, and the main looper run alongside the app's own threads.
 */
public class Host {
    /** The server's data: a copy of stubs/data, which a test may change. */
    public static File serverData;
    /** The request code each shown activity was started with. */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    /**
     * Starts the server once per JVM. Each Robolectric sandbox loads its own Host, so the copy in
     * use is shared through a system property.
     */
    public static synchronized void startServer() throws Exception {
        String running = System.getProperty("server.data");
        if (running != null) {
            serverData = new File(running);
            return;
        }
        serverData = Files.createTempDirectory("server-data").toFile();
        Path source = new File("stubs/data").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = serverData.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        Process server = new ProcessBuilder("python3", "stubs/server.py", serverData.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (!"listening".equals(line)) throw new IllegalStateException("server stand-in did not start");
        System.setProperty("server.data", serverData.getPath());
    }

    /**
     * The app's data as after a first launch: the database and the routes downloaded through the
     * app's own code, every type built from them, online with the database found.
     */
    public static void loadData() throws Exception {
        startServer();
        Manager manager = Manager.sharedInstance();
        manager.isNetworkConnected = true;
        Database.sharedInstance().isDatabaseFounded = true;
        if (manager.getTypeData("STAGE") != null) return;
        final int[] downloaded = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloaded[0]++;
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(App.getContext());
        broadcasts.registerReceiver(receiver, new IntentFilter("kNotificationDatabaseDownloadSuccess"));
        broadcasts.registerReceiver(receiver, new IntentFilter("kNotificationKmzDownloadSuccess"));
        Database.sharedInstance().downloadDatabase();
        manager.downloadKmz();
        runUntil(() -> downloaded[0] == 2, 20000);
        broadcasts.unregisterReceiver(receiver);
        manager.generateAllDataType();
        manager.buildAllTypeDataGenericShortArray();
    }

    /** Creates and shows an activity as the app would start it. */
    public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper for millis of its clock, without waiting for the app's threads. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a button of a home grid and lets its press animation end, which opens its screen. */
    public static void press(TwoWayGridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        idle(Constants.kHomeButtonAnimationSpeed + 100);
    }

    /** Runs the main looper for millis of its clock, paced with real time for the app's threads. */
    public static void run(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        for (long done = 0; !condition.getAsBoolean(); done += 20) {
            if (done > timeoutMillis) throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            run(20);
        }
    }

    /** Creates and shows the activity that parent started last, or returns null if it started none. */
    public static ActivityController<? extends Activity> startNext(Activity parent) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        if (started == null) return null;
        ResolveInfo resolved = parent.getPackageManager().resolveActivity(started.intent, 0);
        Class<? extends Activity> type = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> child = show(type, started.intent);
        requestCodes.put(child.get(), started.requestCode);
        return child;
    }

    public interface Check {
        void run() throws Exception;
    }

    /**
     * Runs check with the thumbnails of partners 1 to count missing on the server, so that only
     * the pictures the app names beside them can load.
     */
    public static void withoutThumbnails(int count, Check check) throws Exception {
        File[] thumbnails = new File[count];
        for (int partner = 1; partner <= count; partner++) {
            thumbnails[partner - 1] = new File(serverData, "files/media/partners/p" + partner + "/thumb.png");
            thumbnails[partner - 1].renameTo(new File(thumbnails[partner - 1].getPath() + ".away"));
        }
        try {
            check.run();
        } finally {
            for (File thumbnail : thumbnails) new File(thumbnail.getPath() + ".away").renameTo(thumbnail);
        }
    }

    /** The colour at the centre of the picture an image view shows, 0 when it shows none. */
    public static int centreColour(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Hands a finished activity's result back to parent, as Android does, and destroys it. */
    public static void returnResult(ActivityController<? extends Activity> child, Activity parent) {
        Activity activity = child.get();
        ShadowActivity shadow = shadowOf(activity);
        child.pause().stop().destroy();
        shadowOf(parent).callOnActivityResult(requestCodes.remove(activity), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
