/*
 * Checks WebActivity and SimpleTextActivity under Robolectric. Before each test, setUp loads the
 * data and opens HomeActivity. openFromHome presses a menu grid position and starts whatever Home
 * asked for. The web test checks the title, logo, URL and cache mode of the racers page. It then
 * checks the result sent on back and that the Home button's scale is back at 1 after the return
 * animation. The text test shows the same title once as plain text and once as HTML.
 */
package ch.belletro.tdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.Host;
import ch.belletro.tdr.R;

import com.jess.ui.TwoWayGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** The web screen and the text screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TextAndWebTest {
    /**
     * Opened afresh in setUp for each test.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.loadData();
        home = Host.show(HomeActivity.class, new Intent("ch.belletro.tdr.view.HomeActivity")).get();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<WebActivity> openFromHome(int position) throws Exception {
        Host.press((TwoWayGridView) home.findViewById(R.id.menuGridView), position);
        return (ActivityController<WebActivity>) Host.startNext(home);
    }

    @Test
    public void webScreenShowsItsPageAndBackReturnsToHome() throws Exception {
        ActivityController<WebActivity> racers = openFromHome(2);
        WebActivity web = racers.get();
        assertEquals(home.getString(R.string.RACER), ((TextView) web.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, web.findViewById(R.id.headerLogoImageView).getVisibility());
        WebView page = (WebView) web.findViewById(R.id.webView);
        assertEquals(home.getString(R.string.kUrlRacer), shadowOf(page).getLastLoadedUrl());
        // The racers page may use the cache, while the results page at position 3 must not.
        assertTrue(page.getSettings().getCacheMode() != WebSettings.LOAD_NO_CACHE);

        web.onBackPressed();
        // The pause is one Home button animation plus 100 ms of margin.
        Host.idle(Constants.kHomeButtonAnimationSpeed + 100);
        assertTrue(web.isFinishing());
        assertEquals(Constants.kWebActivityFinished, shadowOf(web).getResultIntent().getDataString());
        // The menu image at position 2 is taken before the result is returned, so its scale can be
        // read after Home's return animation.
        View button = ((TwoWayGridView) home.findViewById(R.id.menuGridView)).getChildAt(2).findViewById(R.id.grid_item_image);
        // The WebActivity result is passed back to Home, which runs the return animation; its end
        // scale must be 1.
        Host.returnResult(racers, home);
        Host.idle(Constants.kHomeButtonAnimationSpeed + 100);
        assertEquals(1f, button.getScaleX(), 0.0001f);

        WebView results = (WebView) openFromHome(3).get().findViewById(R.id.webView);
        assertEquals(WebSettings.LOAD_NO_CACHE, results.getSettings().getCacheMode());
    }

    @Test
    public void textScreenShowsPlainTextOrHtml() {
        // With "useWeb" false, the text goes into the TextView while the WebView and the header
        // logo are GONE.
        Intent legal = new Intent("ch.belletro.tdr.view.SimpleTextActivity")
                .putExtra("title", home.getString(R.string.LEGAL))
                .putExtra("text", home.getString(R.string.legalText))
                .putExtra("useWeb", false);
        SimpleTextActivity plain = Host.show(SimpleTextActivity.class, legal).get();
        assertEquals(home.getString(R.string.legalText), ((TextView) plain.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, plain.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.headerLogoImageView).getVisibility());

        // A copy of the plain intent with HTML text and "useWeb" true. The HTML goes to the
        // WebView through loadDataWithBaseURL, and the TextView is GONE.
        Intent html = new Intent(legal).putExtra("text", "<p>Bonjour</p>").putExtra("useWeb", true);
        SimpleTextActivity web = Host.show(SimpleTextActivity.class, html).get();
        assertEquals(View.GONE, web.findViewById(R.id.textView).getVisibility());
        assertEquals("<p>Bonjour</p>", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        web.onBackPressed();
        // Back sets the result to kSimpleTextActivityFinished.
        assertEquals(Constants.kSimpleTextActivityFinished, shadowOf(web).getResultIntent().getDataString());
    }
}
