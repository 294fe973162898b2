/*
 * Runs Database against the SQLite file the test server supplies, which Host.loadData downloads
 * and indexes before each test. The tests cover how a column map picks the result column for each
 * field, how bracketed subqueries fill fields afterwards, the distance comparator named in a
 * type's sort map, joining multi-row detail queries, and which rows media URL queries drop. The
 * expected values come from the served data, so changing that data means changing these
 * assertions.
 */
package ch.belletro.tdr.singelton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import ch.belletro.tdr.App;
import ch.belletro.tdr.Host;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.Generic;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.object.TypeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** How Database maps rows onto the app's objects, on the database the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Database database;

    @Before
    public void setUp() throws Exception {
        // loadData returns early once STAGE type data exists, so only the first test in a sandbox
        // pays for the download.
        Host.loadData();
        database = Database.sharedInstance();
    }

    /**
     * Pairs up alternating key and value arguments: map("ID", "feed_id") gives {ID=feed_id}; an
     * odd count throws on the last key.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** The SQLite connections of this process that are still open. */
    private static long openDatabases() {
        // Calls SQLiteDatabase's non-public static getActiveDatabases through reflection, so a
        // test can compare open connections before and after a call.
        ArrayList<SQLiteDatabase> active = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return active.stream().filter(SQLiteDatabase::isOpen).count();
    }

    @Test
    public void listItemsTakeTheFirstColumnOfANameAndRank99ByDefault() {
        // Two columns are aliased n, and name1 takes the first one, name_1, not city. NULL comes
        // back as "", and because partner_type is absent, partnerRank falls back to "99".
        ArrayList<GenericShort> items = database.getGenericShortArray(
                "SELECT feed_id, name_1 AS n, city AS n, NULL AS d FROM service ORDER BY feed_id",
                map("ID", "feed_id", "name1", "n", "description", "d", "partnerRank", "partner_type"));
        assertEquals(3, items.size());
        assertEquals("494371", items.get(0).ID);
        assertEquals("Ville depart etape 1", items.get(0).name1);
        assertEquals("", items.get(0).description);
        assertEquals("99", items.get(0).partnerRank);

        // The partners table does have partner_type, so the rank takes its value, "10".
        ArrayList<GenericShort> gold = database.getGenericShortArray("SELECT * FROM partners WHERE partner_type='10'", map("partnerRank", "partner_type"));
        assertEquals("10", gold.get(0).partnerRank);
    }

    @Test
    public void bracketedQueriesFillTheListItemsInRowOrder() {
        // A value in square brackets is a query whose rows go to the items in order, first row to
        // first item, so the cities follow the feed_id order.
        HashMap<String, String> map = map("ID", "feed_id", "name2", "[SELECT city FROM service ORDER BY feed_id]");
        ArrayList<GenericShort> items = database.getGenericShortArray("SELECT * FROM service ORDER BY feed_id", map);
        database.queryGenericShortArray(items, map);
        assertEquals(Arrays.asList("Fribourg", "Bulle", "Romont"), Arrays.asList(items.get(0).name2, items.get(1).name2, items.get(2).name2));
    }

    @Test
    public void sortByDistancePutsTheNearestFirst() {
        TypeData partners = Manager.sharedInstance().getTypeData("PARTNERS_GOLD");
        String comparator = partners.sortElementMap.get(App.getContext().getString(R.string.distance));
        GenericShort near = new GenericShort();
        near.distance = 2.0;
        GenericShort far = new GenericShort();
        far.distance = 5.0;
        ArrayList<GenericShort> items = new ArrayList<GenericShort>(Arrays.asList(far, near));
        // The sort map stores, under the localized distance label, the name of a
        // GenericShort.Comparators constant; valueOf turns that name into the comparator.
        Collections.sort(items, GenericShort.Comparators.valueOf(comparator).getComparator());
        assertEquals(Arrays.asList(near, far), items);
    }

    @Test
    public void detailKeepsNonEmptyValuesAndJoinsItsIdQuery() {
        // Counted before the call, so the later assert shows getGeneric leaves no connection open.
        long open = openDatabases();
        // Each field has one empty and one filled column, in opposite orders; both times the
        // non-empty value wins, giving name "Ville etape 2" and city "Bulle".
        Generic item = database.getGeneric("SELECT feed_id, name_1 AS n, '' AS n, '' AS c, city AS c FROM service WHERE feed_id='494372'",
                map("ID", "feed_id", "name1", "n", "city", "c"), null);
        assertEquals("Ville etape 2", item.name1);
        assertEquals("Bulle", item.city);
        assertEquals("99", item.partnerRank);
        assertEquals(open, openDatabases());

        // $ID$ becomes the item's ID, 494372; the two matching rows are flattened column by column
        // and joined with " / ".
        database.queryGeneric(item, map("description", "[SELECT city, feed_id FROM service WHERE feed_id >= '$ID$' ORDER BY feed_id]"));
        assertEquals("Bulle / 494372 / Romont / 494373", item.description);

        // A query with no matching row returns null, not an empty object.
        assertEquals(null, database.getGeneric("SELECT * FROM service WHERE feed_id='0'", map("ID", "feed_id"), null));
    }

    @Test
    public void mediaDropsThumbnailsEmptyAndRepeatedUrls() {
        String base = "http://gbo.appmaker.example/media/cities/494371/";
        // With a null query, a default media query runs for the ID and returns the two picture
        // URLs in ascending order.
        assertEquals(Arrays.asList(base + "1.png", base + "2.png"), database.getMediaWithQuery(null, "494371"));
        // The empty second column adds nothing; the URLs keep the query's descending order.
        assertEquals(Arrays.asList(base + "2.png", base + "1.png"),
                database.getMediaWithQuery("SELECT url, '' FROM media WHERE id='$ID$' ORDER BY url DESC", "494371"));
        // 'ID' without the dollar signs is not substituted, so no row matches and the list is
        // empty.
        assertTrue(database.getMediaWithQuery("SELECT url FROM media WHERE id='ID'", "494371").isEmpty());
        // A query on a table that does not exist gives an empty list rather than throwing.
        assertTrue(database.getArrayResult("SELECT nothing FROM nowhere").isEmpty());
    }
}
