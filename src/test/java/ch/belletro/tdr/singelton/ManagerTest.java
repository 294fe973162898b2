/*
 * Checks the shared Manager against the served test data: the news feeds read into the NEWS_MENU,
 * NEWS_LIVE and NEWS_BOTTOM type data, a live refresh after the feed file changes, and the route
 * archive download and unpack. Each test calls Host.loadData() and then takes the single
 * Manager.sharedInstance(), so state such as allTypeDataArray carries across calls within a test.
 * The refresh test edits news.json in place and writes the original back in a finally block, so
 * later tests read the unchanged feed.
 */
package ch.belletro.tdr.singelton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import ch.belletro.tdr.App;
import ch.belletro.tdr.Host;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.object.TypeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The feeds Manager reads into the news types, and the route archive it unpacks. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    /**
     * Set in setUp after the data load, so every test works on the Manager holding the loaded
     * feeds.
     */
    private Manager manager;

    @Before
    public void setUp() throws Exception {
        // The data is loaded before the Manager is fetched, so the feed values asserted below are
        // the ones it reads.
        Host.loadData();
        manager = Manager.sharedInstance();
    }

    @Test
    public void feedsFillTheThreeNewsTypes() {
        // The first NEWS_MENU item carries the article link as its ID, its title in name1 and its
        // publish time as date.
        GenericShort news = manager.getTypeData("NEWS_MENU").genericShortArray.get(0);
        assertEquals("http://gbo.appmaker.example/tdr/news/presentation-parcours", news.ID);
        assertEquals("Presentation du parcours", news.name1);
        assertEquals("2015-04-20 10:00:00", news.date);
        assertEquals("Depart donne a Romont", manager.getTypeData("NEWS_LIVE").genericShortArray.get(0).name1);

        // Bottom news items have no date, so date is the empty string and not null.
        TypeData bottom = manager.getTypeData("NEWS_BOTTOM");
        assertEquals(3, bottom.genericShortArray.size());
        assertEquals("http://gbo.appmaker.example/tdr/bottom/vip", bottom.genericShortArray.get(0).ID);
        assertEquals("Reservez votre place dans la zone d'arrivee.", bottom.genericShortArray.get(0).name2);
        assertEquals("", bottom.genericShortArray.get(0).date);
        // The ticker text starts with the first bottom title, a newline, and then the next title.
        assertTrue(manager.rssBottomText.startsWith("Billets VIP disponibles a l'arrivee de Fribourg\nConcours"));
    }

    @Test
    public void liveNewsRefreshFromTheFeed() throws Exception {
        // news.json in the served data folder is the feed the live refresh reads; its text is kept
        // so the finally block can put it back.
        File feed = new File(Host.serverData, "news.json");
        String original = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
        try {
            // Swapping the first live headline gives the refresh a visible change to wait for.
            Files.write(feed.toPath(), original.replace("Depart donne a Romont", "Arrivee a Fribourg").getBytes(StandardCharsets.UTF_8));
            // This reference is taken before the refresh so it can be compared after the refresh.
            ArrayList<GenericShort> shown = manager.getTypeData("NEWS_LIVE").genericShortArray;
            // The type count before the refresh; it must not grow, or a second NEWS_LIVE entry was
            // appended.
            int types = manager.allTypeDataArray.size();
            // The refresh finishes in the background, so the wait below lasts up to 10000 ms for
            // three items with the new headline first.
            manager.getAsynchronousLiveRss();
            Host.runUntil(() -> manager.getTypeData("NEWS_LIVE").genericShortArray.size() == 3
                    && "Arrivee a Fribourg".equals(manager.getTypeData("NEWS_LIVE").genericShortArray.get(0).name1), 10000);
            // A screen still going through the items it was given keeps them, and the type stays single
            assertEquals(3, shown.size());
            assertEquals(types, manager.allTypeDataArray.size());
        } finally {
            // Restores the feed even when an assertion fails, because other tests read the same
            // file.
            Files.write(feed.toPath(), original.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void routeArchiveIsUnpackedIntoTheKmzFolder() throws Exception {
        // Clearing first means the folder starts empty, so a found archive afterwards can only
        // come from this download.
        manager.cleanKmz();
        assertFalse(manager.isKmzFounded());

        final ArrayList<String> actions = new ArrayList<String>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        // Registered before downloadKmz so the success broadcast cannot arrive unheard; the
        // receiver only records actions, and the wait ends on the first one.
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(receiver, new IntentFilter("kNotificationKmzDownloadSuccess"));
        manager.downloadKmz();
        Host.runUntil(() -> !actions.isEmpty(), 10000);
        // Unregistered so the receiver does not outlive the test.
        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(receiver);

        assertTrue(manager.isKmzFounded());
        // Sorted because File.list gives no order; the folder holds the archive plus the three
        // stage KML files unpacked from it.
        String[] files = manager.kmzFolder.list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("etape1.kml", "etape2.kml", "etape3.kml", "kmz.zip"), Arrays.asList(files));
    }
}
