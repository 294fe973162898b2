/*
 * Checks that TypeData and Generic come back intact after being written to a Parcel and read
 * through their CREATOR, both when empty and when filled with fields, maps, nested list items and
 * a bitmap. Every test uses roundTrip for the write, rewind and read cycle, then compares the copy
 * it reads back field by field against what was set.
 */
package ch.belletro.tdr.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The objects the screens pass to each other in intents, read back from a parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * The object returned is built fresh from the parcel, so the checks compare data rather than
     * identity.
     */
    private static <T> T roundTrip(Parcelable object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would begin reading at the end of
        // the written data.
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void typeDataKeepsItsQueriesMapsAndItems() {
        // A default TypeData must come back with its collections empty rather than null, otherwise
        // the isEmpty calls would throw.
        TypeData empty = roundTrip(new TypeData(), TypeData.CREATOR);
        assertTrue(empty.objectSearch.isEmpty() && empty.genericShortMatchingObjectDatabase.isEmpty()
                && empty.genericShortArray.isEmpty() && empty.sortElementMap.isEmpty() && empty.allFilterCategoryArray.isEmpty());

        TypeData typeData = new TypeData();
        typeData.type = "CITY";
        typeData.databaseTable = "service";
        typeData.databaseIDName = "feed_id";
        typeData.mediaPictureGenericQuery = "SELECT url FROM media WHERE id='$ID$'";
        typeData.objectSearch = new ArrayList<String>(Arrays.asList("name1", "name2"));
        typeData.genericShortMatchingObjectDatabase = new HashMap<String, String>();
        typeData.genericShortMatchingObjectDatabase.put("ID", "feed_id");
        // The full map starts as a copy of the short map and then gains a key, so comparing it
        // after the round trip checks that the two maps stay apart.
        typeData.genericMatchingObjectDatabase = new HashMap<String, String>(typeData.genericShortMatchingObjectDatabase);
        typeData.genericMatchingObjectDatabase.put("city", "city");
        GenericShort item = new GenericShort();
        item.ID = "494371";
        // Set to false, against the true default the Generic test expects, so the check shows the
        // flag really crosses the parcel inside nested items.
        item.enabled = false;
        typeData.genericShortArray = new ArrayList<GenericShort>(Arrays.asList(item));

        TypeData read = roundTrip(typeData, TypeData.CREATOR);
        assertEquals("CITY", read.type);
        assertEquals("feed_id", read.databaseIDName);
        assertEquals(typeData.mediaPictureGenericQuery, read.mediaPictureGenericQuery);
        assertEquals(typeData.objectSearch, read.objectSearch);
        assertEquals(typeData.genericMatchingObjectDatabase, read.genericMatchingObjectDatabase);
        // The GenericShort items are written inside their TypeData, so each item must be written
        // and read in turn.
        assertEquals("494371", read.genericShortArray.get(0).ID);
        assertEquals(false, read.genericShortArray.get(0).enabled);
    }

    @Test
    public void genericKeepsItsOwnAndListFieldsAndPicture() {
        Generic generic = new Generic();
        generic.ID = "494372";
        generic.name1 = "Bulle";
        generic.city = "Bulle";
        generic.teaser = "etape1";
        generic.webUrl = "http://gbo.appmaker.example/";
        // A fractional value compared with delta 0 checks that the double is carried exactly.
        generic.distance = 12.5;
        generic.date = "2015-04-28";
        generic.mediaUrlArray = new ArrayList<String>(Arrays.asList("a.png", "b.png"));
        // A 3×2 bitmap wrapped in a drawable; after the round trip a width of 3 shows that the
        // picture itself was carried.
        generic.thumbImage = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));

        Generic read = roundTrip(generic, Generic.CREATOR);
        assertEquals("494372", read.ID);
        assertEquals("Bulle", read.name1);
        assertEquals("Bulle", read.city);
        assertEquals("etape1", read.teaser);
        assertEquals(generic.webUrl, read.webUrl);
        assertEquals(12.5, read.distance, 0);
        assertEquals("2015-04-28", read.date);
        assertEquals(generic.mediaUrlArray, read.mediaUrlArray);
        assertEquals(3, ((BitmapDrawable) read.thumbImage).getBitmap().getWidth());
        // enabled is never set on this object, so this checks that its default of true comes back.
        assertTrue(read.enabled);

        // An empty Generic must read back with an empty media list, not null.
        assertTrue(roundTrip(new Generic(), Generic.CREATOR).mediaUrlArray.isEmpty());
    }
}
