/*
 * Opens a detail page by pressing a Home menu button, checks its title, label, text and media
 * gallery, and follows a tap on the gallery to the GalleryActivity it starts. The tap is built
 * from raw down and up MotionEvents sent to the ViewPager. The started intent is then shown as its
 * own screen so the pager and the picture loading can be checked. The fixed w360dp-h640dp size and
 * native graphics let the test read pixel colours from views.
 */
package ch.belletro.tdr.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import ch.belletro.tdr.Host;
import ch.belletro.tdr.R;

import com.jess.ui.TwoWayGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** A single-item page from Home, its picture gallery and the gallery screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DetailTest {
    /**
     * Home screen shown anew in setUp for each test; openFromHome presses its menu grid.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.loadData();
        home = Host.show(HomeActivity.class, new Intent("ch.belletro.tdr.view.HomeActivity")).get();
    }

    private DetailActivity openFromHome(int position) throws Exception {
        // Presses the menu grid at the given position, then takes the activity Home started next
        // as a DetailActivity; the cast fails if that button opens a different screen.
        Host.press((TwoWayGridView) home.findViewById(R.id.menuGridView), position);
        return (DetailActivity) Host.startNext(home).get();
    }

    @Test
    public void singleItemPageShowsItsTextAndGalleryAndATapOpensTheGallery() throws Exception {
        // Position 9 opens item 494365, the page whose title is the ROMANDIE_CLASSIC string.
        DetailActivity detail = openFromHome(9);
        assertEquals(detail.getString(R.string.ROMANDIE_CLASSIC), ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("La Classique", ((TextView) detail.findViewById(R.id.titleLabel)).getText().toString());
        // The body text is the description, three line breaks, then the item's link.
        assertEquals("Cyclosportive de 120 km a travers la Broye et la Glane.\n\n\nhttp://gbo.appmaker.example/tdr/classic",
                ((TextView) detail.findViewById(R.id.firstTextView)).getText().toString());
        ViewPager gallery = (ViewPager) detail.findViewById(R.id.mediaGallery);
        // Two media URLs give two gallery pages.
        assertEquals(2, gallery.getAdapter().getCount());

        long now = SystemClock.uptimeMillis();
        // Down and up one pixel apart and 50 ms later make a tap, not a swipe, so the gallery
        // opens its screen instead of paging.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 51, 50, 0));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("ch.belletro.tdr.view.GalleryActivity", intent.getAction());
        // The full list of picture URLs travels in the imagesUrlArray extra, first picture first.
        ArrayList<String> pictures = intent.getStringArrayListExtra("imagesUrlArray");
        assertEquals("http://gbo.appmaker.example/media/popular/494365/1.png", pictures.get(0));

        GalleryActivity screen = Host.show(GalleryActivity.class, intent).get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.galleryViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager must accept a move to the second page before the image check on the first.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // The first picture, served as a light green PNG, replaces the placeholder
        ImageView page = (ImageView) pager.getChildAt(0);
        // Pictures load asynchronously, so the test waits up to 10000 ms for the centre pixel of
        // page 0 to match.
        Host.runUntil(() -> Host.centreColour(page) == Color.rgb(200, 250, 200), 10000);
    }
}
