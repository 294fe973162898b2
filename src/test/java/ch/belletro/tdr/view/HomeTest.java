/*
 * Drives the home screen: each menu button's press animation, the intent it starts and the
 * grow-back after its result, the social sub menu, the ticker and game buttons, the drop-down
 * entries, the rotating partner ads, and the double back to exit. Buttons start their screens for
 * a result, so the tests read them with getNextStartedActivityForResult and hand results back
 * through onActivityResult. Waits use Host.idle with the app's animation constant plus a margin,
 * so each animation or back-press window has passed before the check that follows.
 */
package ch.belletro.tdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.Host;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.Generic;
import ch.belletro.tdr.object.TypeData;
import ch.belletro.tdr.singelton.Manager;

import com.jess.ui.TwoWayGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The home screen's buttons, sub menu, ticker, drop-down and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest {
    /**
     * Kept so the ads test can drive the screen through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> shown;
    private HomeActivity home;
    /**
     * Main menu grid; positions 0 to 10 are the buttons listed in the table below.
     */
    private TwoWayGridView menu;

    @Before
    public void setUp() throws Exception {
        Host.loadData();
        shown = Host.show(HomeActivity.class, new Intent("ch.belletro.tdr.view.HomeActivity"));
        home = shown.get();
        menu = (TwoWayGridView) home.findViewById(R.id.menuGridView);
    }

    @Test
    public void eachButtonOpensItsScreenAndGrowsBackOnReturn() {
        // One row per menu position: the activity name after the package, the value that
        // identifies what it opens, and the result data that screen returns on finish. Position 7
        // is null because it opens the sub menu in place and starts no screen.
        Object[][] expected = {
                {"ListActivity", "NEWS_MENU", Constants.kListActivityFinished},
                {"ListActivity", "STAGE", Constants.kListActivityFinished},
                {"WebActivity", home.getString(R.string.kUrlRacer), Constants.kWebActivityFinished},
                {"WebActivity", home.getString(R.string.kUrlResult), Constants.kWebActivityFinished},
                {"MapActivity", "LIVE_GPS", Constants.kMapActivityFinished},
                {"ListActivity", "CITY", Constants.kListActivityFinished},
                {"ListActivity", "ARCHIVE", Constants.kListActivityFinished},
                null,
                {"DetailActivity", "494364", Constants.kDetailActivityFinished},
                {"DetailActivity", "494365", Constants.kDetailActivityFinished},
                {"DetailActivity", "494366", Constants.kDetailActivityFinished},
        };
        for (int position = 0; position < expected.length; position++) {
            if (expected[position] == null) continue;
            // The button's image, whose scale shows the press animation.
            View image = menu.getChildAt(position).findViewById(R.id.grid_item_image);
            Host.press(menu, position);
            // A press shrinks the image to 0.001 while the new screen opens.
            assertEquals(0.001f, image.getScaleX(), 0.0001f);

            Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals("ch.belletro.tdr.view." + expected[position][0], intent.getAction());
            // The identifying value comes from whichever extra the intent carries: type by
            // default, else url, the first TypeData's type for the map, or the Generic's ID for a
            // detail page; each later check overrides the one before.
            Object opened = intent.getStringExtra("type");
            if (intent.hasExtra("url")) opened = intent.getStringExtra("url");
            if (intent.hasExtra("typeDataArray")) opened = ((TypeData) intent.getParcelableArrayExtra("typeDataArray")[0]).type;
            if (intent.hasExtra("generic")) opened = ((Generic) intent.getParcelableExtra("generic")).ID;
            assertEquals(expected[position][1], opened);
            // Only position 3, the kUrlResult page, asks for forceReload.
            assertEquals(position == 3, intent.getBooleanExtra("forceReload", false));
            assertTrue(intent.getBooleanExtra("useBitmapScreenShot", false));

            // Handing back the screen's finish constant as result data makes Home grow the button
            // back; waiting one animation length plus 100 ms lets it reach full scale.
            home.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse((String) expected[position][2])));
            Host.idle(Constants.kHomeButtonAnimationSpeed + 100);
            assertEquals(1f, image.getScaleX(), 0.0001f);
        }
    }

    @Test
    public void socialNetworksOpenFromTheSubMenuAndBackClosesIt() {
        TwoWayGridView subMenu = (TwoWayGridView) home.findViewById(R.id.subMenuGridView);
        // Position 7 starts no activity but shows the sub menu; the 100 ms idle lets it settle
        // before its items take presses.
        Host.press(menu, 7);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, subMenu.getVisibility());
        Host.idle(100);
        // Sub menu positions 0, 1 and 2 map to these three URLs in that order.
        String[] urls = {Constants.kUrlFacebook, Constants.kUrlTwitter, Constants.kUrlInstagram};
        for (int position = 0; position < urls.length; position++) {
            Host.press(subMenu, position);
            assertEquals(urls[position], shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("url"));
        }
        // With the sub menu open, back closes it and brings the main menu back instead of starting
        // the exit.
        home.onBackPressed();
        Host.idle(Constants.kHomeButtonAnimationSpeed + 100);
        assertEquals(View.INVISIBLE, subMenu.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void tickerShowsBottomNewsAndItsButtonListsThem() {
        // The ticker must show exactly the Manager's bottom text, which has to be non-empty for
        // the comparison to mean anything.
        assertTrue(Manager.sharedInstance().rssBottomText.length() > 0);
        assertEquals(Manager.sharedInstance().rssBottomText, ((android.widget.TextView) home.findViewById(R.id.rssTextView)).getText().toString());
        home.findViewById(R.id.rssButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("ch.belletro.tdr.view.ListActivity", intent.getAction());
        assertEquals("NEWS_BOTTOM", intent.getStringExtra("type"));

        // The game button opens its URL through the same start for a result.
        home.findViewById(R.id.gameButton).performClick();
        assertEquals(Constants.kUrlGame, shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    @Test
    public void dropDownRecommendsReviewsContactsAndShowsLegalText() {
        ListView list = (ListView) home.findViewById(R.id.otherSelectionListView);
        // A click shows the list, and the 300 ms idle lets it finish opening before the item
        // clicks.
        home.findViewById(R.id.otherSelectionButton).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        Host.idle(300);

        // Item 0 recommends the app with a SENDTO intent whose text holds the store link for this
        // package; the list closes afterwards.
        list.performItemClick(null, 0, 0);
        Intent recommend = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, recommend.getAction());
        assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.kStoreAppLink + "ch.belletro.tdr"));
        assertEquals(View.INVISIBLE, list.getVisibility());

        // A browser but no store app: the review falls back to the store's web page
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // With checkActivities(true), a start fails for an intent that no registered activity
        // resolves, so only this browser can take the store's http link.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(null, 1, 1);
        assertEquals(Uri.parse(Constants.kStoreAppLink + "ch.belletro.tdr"), shadowOf(home).getNextStartedActivity().getData());
        // Turned off again so later starts in this test are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Item 2 opens a mailto link to the contact address.
        list.performItemClick(null, 2, 2);
        assertEquals("mailto:" + Constants.kUrlContact, shadowOf(home).getNextStartedActivity().getDataString());

        // Item 3 opens the legal text in a SimpleTextActivity.
        list.performItemClick(null, 3, 3);
        Intent legal = shadowOf(home).getNextStartedActivity();
        assertEquals("ch.belletro.tdr.view.SimpleTextActivity", legal.getAction());
        assertEquals(home.getString(R.string.legalText), legal.getStringExtra("text"));
    }

    @Test
    public void adsShowGoldAndSilverPartnersBanners() throws Exception {
        // The six centre colours of the gold and silver partner banners served as test images;
        // each ad view must show one of them.
        List<Integer> goldAndSilver = Arrays.asList(Color.rgb(200, 30, 30), Color.rgb(30, 120, 200), Color.rgb(40, 160, 60),
                Color.rgb(230, 180, 20), Color.rgb(140, 60, 170), Color.rgb(20, 170, 170));
        ImageView left = (ImageView) home.findViewById(R.id.adButtonLeft);
        ImageView right = (ImageView) home.findViewById(R.id.adButtonRight);
        // Both ad views must show a partner colour within 10000 ms; the wait runs inside
        // Host.withoutThumbnails.
        Host.withoutThumbnails(9, () -> Host.runUntil(
                () -> goldAndSilver.contains(Host.centreColour(left)) && goldAndSilver.contains(Host.centreColour(right)), 10000));

        // Destroyed, the screen stops rotating them
        shown.pause().stop().destroy();
        // The image is cleared, then the clock idles for 3100 ms; if it is still null, nothing set
        // a new banner after the destroy.
        left.setImageDrawable(null);
        Host.idle(3100);
        assertNull(left.getDrawable());
    }

    @Test
    public void backTwiceWithinFourSecondsExits() {
        // The first back press only shows the quit toast.
        home.onBackPressed();
        assertEquals(home.getString(R.string.quit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After 4100 ms the first press has expired, so this press counts as a new first one.
        Host.idle(4100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // One second after the previous press falls inside the window, so this third press
        // finishes the screen.
        Host.idle(1000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
