/*
 * Opens ListActivity for each list type and checks what its rows show and what a tap or a row
 * button starts: news text, bottom news links, stage documents, videos and route maps, city
 * details and archive documents. open builds the intent with the type extra and stores the
 * activity and its ListView in fields that tap, row and press then use, so each test calls open
 * first. Started screens are read from the shadow as activities started for a result.
 */
package ch.belletro.tdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.Host;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.Generic;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.object.TypeData;
import ch.belletro.tdr.util.BitmapScreenShot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The lists of news, bottom news, stages, cities and archives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListTest {
    private ListActivity list;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        Host.loadData();
    }

    /**
     * Replaces list and rows for the given type; the helpers below act on the latest call.
     */
    private void open(String type) {
        Intent intent = new Intent("ch.belletro.tdr.view.ListActivity").putExtra("type", type);
        list = Host.show(ListActivity.class, intent).get();
        rows = (ListView) list.findViewById(R.id.genericListView);
    }

    private Intent tap(int position) {
        // The item click fires at that position even with a null view, and the screen it starts is
        // read back.
        rows.performItemClick(null, position, position);
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    private View row(int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so a row
        // outside the visible area can be checked too.
        return rows.getAdapter().getView(position, null, rows);
    }

    private Intent press(int position, int buttonId) {
        // Clicks a button inside a freshly built row and returns the screen that click started.
        row(position).findViewById(buttonId).performClick();
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    @Test
    public void newsRowOpensItsText() {
        open("NEWS_MENU");
        // Three news items, as served.
        assertEquals(3, rows.getAdapter().getCount());
        // Row 1 opens the second item's title and text in a simple text screen.
        Intent intent = tap(1);
        assertEquals("ch.belletro.tdr.view.SimpleTextActivity", intent.getAction());
        assertEquals("Les equipes engagees", intent.getStringExtra("title"));
        assertEquals("Dix-huit equipes prendront le depart a Fribourg.", intent.getStringExtra("text"));

        // Opened without a rectangle to grow from, it shows at once and back closes it
        assertEquals(View.VISIBLE, list.findViewById(R.id.screenView).getVisibility());
        list.onBackPressed();
        assertTrue(list.isFinishing());
        // Finishing returns the list's finish constant as result data, the value HomeTest hands to
        // Home for its grow-back.
        assertEquals(Constants.kListActivityFinished, shadowOf(list).getResultIntent().getDataString());
    }

    @Test
    public void bottomNewsRowOpensItsLink() {
        open("NEWS_BOTTOM");
        // Row 2 of the bottom news opens its ID link in the web screen.
        Intent intent = tap(2);
        assertEquals("ch.belletro.tdr.view.WebActivity", intent.getAction());
        assertEquals("http://gbo.appmaker.example/tdr/bottom/fanzone", intent.getStringExtra("url"));
    }

    @Test
    public void stagesOfferPresentationScheduleProfileVideoAndRouteMap() {
        open("STAGE");
        // Four rows: the presentation row first, then one row per stage.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(list.getString(R.string.presentation), ((TextView) row(0).findViewById(R.id.titleLabel)).getText().toString());
        // The presentation row's video button opens the tour presentation URL.
        assertEquals(Constants.kUrlPresentationTour, press(0, R.id.videoButton).getStringExtra("url"));

        assertEquals("Etape 1 - 28 avril", ((TextView) row(1).findViewById(R.id.subTitleLabel)).getText().toString());
        // Schedule and profile PDFs open through the Google Docs viewer prefix followed by the raw
        // file URL; row 1 is stage 1 and row 2 is stage 2.
        String viewer = "https://docs.google.com/viewer?url=";
        assertEquals(viewer + "http://gbo.appmaker.example/media/tdr/horaire-etape1.pdf", press(1, R.id.scheduleButton).getStringExtra("url"));
        assertEquals(viewer + "http://gbo.appmaker.example/media/tdr/profil-etape2.pdf", press(2, R.id.profileButton).getStringExtra("url"));
        // Videos open the embed form of their YouTube URL directly, with no viewer prefix.
        assertEquals("http://www.youtube.com/embed/sample-etape1", press(1, R.id.videoButton).getStringExtra("url"));

        // The route button passes a single KML TypeData built from the stage's track.
        Intent map = press(1, R.id.kmlButton);
        assertEquals("ch.belletro.tdr.view.MapActivity", map.getAction());
        TypeData route = (TypeData) map.getParcelableArrayExtra("typeDataArray")[0];
        assertEquals("KML", route.type);
        ArrayList<String> names = new ArrayList<String>();
        // Names keep the route's point order, which the index checks below depend on.
        for (GenericShort point : route.genericShortArray) names.add(point.name1);
        assertEquals("x", names.get(0));
        assertTrue(names.contains("Depart"));
        assertTrue(names.contains("Arrivee"));
        assertTrue(names.lastIndexOf("x") >= 5);
    }

    @Test
    public void cityRowOpensItsDetailWithTheListBehind() {
        open("CITY");
        // Row 1 is Bulle, item 494372, with two media URLs.
        assertEquals("Bulle", ((TextView) row(1).findViewById(R.id.subTitleLabel)).getText().toString());
        Intent intent = tap(1);
        assertEquals("ch.belletro.tdr.view.DetailActivity", intent.getAction());
        Generic city = intent.getParcelableExtra("generic");
        assertEquals("494372", city.ID);
        assertEquals(2, city.mediaUrlArray.size());
        // The list puts a screenshot in the shared BitmapScreenShot before starting the detail,
        // and the detail shown below draws it as its background image.
        assertTrue(intent.getBooleanExtra("useBitmapScreenShot", false));
        assertNotNull(BitmapScreenShot.sharedInstance().bitmap);

        DetailActivity detail = Host.show(DetailActivity.class, intent).get();
        assertNotNull(((android.widget.ImageView) detail.findViewById(R.id.screenBackgroundImageView)).getDrawable());
    }

    @Test
    public void archiveRowOpensItsDocument() {
        open("ARCHIVE");
        // Row 0 is the 2014 edition; archives open in the web screen through the same document
        // viewer prefix as the stage PDFs.
        assertEquals("Edition 2014", ((TextView) row(0).findViewById(R.id.titleLabel)).getText().toString());
        Intent intent = tap(0);
        assertEquals("ch.belletro.tdr.view.WebActivity", intent.getAction());
        assertTrue(intent.getStringExtra("url").startsWith("https://docs.google.com/viewer?url=http://gbo.appmaker.example/media/archives/"));
    }
}
