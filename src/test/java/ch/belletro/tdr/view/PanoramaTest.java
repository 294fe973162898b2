/*
 * Runs PanoramaActivity under Robolectric on a 360x640 dp screen and checks the table buttons laid
 * over the plan image. A drag shifts the buttons, a double tap doubles their width, and the search
 * list filters and marks one table. Back shrinks the screen view into the rectangle passed in the
 * intent. touch builds events with explicit times, so gesture timing does not depend on the clock.
 * button reads a table's layout params, where its position and size are kept. Each test must
 * assign panorama before calling either helper.
 */
package ch.belletro.tdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.tdr.Host;
import ch.belletro.tdr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The panorama plan with its tables, moved, zoomed and searched. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PanoramaTest {
    /**
     * Set by each test from Host.show; button reads through it.
     */
    private PanoramaActivity panorama;

    /**
     * downTime and eventTime are both set to time, with meta state 0. Chosen times let the tests
     * space taps exactly, so a double tap or a drag is recognised from the timings alone.
     */
    private void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /**
     * The margins and width of a table live in the RelativeLayout.LayoutParams of the child at
     * index, so a drag or zoom is checked here rather than on the view's drawn position.
     */
    private RelativeLayout.LayoutParams button(int index) {
        ViewGroup buttons = (ViewGroup) panorama.findViewById(R.id.panoramaTouchImageViewLayout);
        return (RelativeLayout.LayoutParams) buttons.getChildAt(index).getLayoutParams();
    }

    @Test
    public void planShowsTablesThatMoveZoomAndAreFoundBySearch() {
        // No "animationPreviousRect" extra is given, unlike the back test.
        panorama = Host.show(PanoramaActivity.class, new Intent("ch.belletro.tdr.view.PanoramaActivity").putExtra("title", "Panorama")).get();
        Host.idle(400);
        ViewGroup buttons = (ViewGroup) panorama.findViewById(R.id.panoramaTouchImageViewLayout);
        // One child per table; the search list below also starts with four entries.
        assertEquals(4, buttons.getChildCount());

        // A drag moves every table with the plan
        View plan = panorama.findViewById(R.id.panoramaImageView);
        // Copied into an int before the drag, so the assertion compares against the old margin.
        int left = button(0).leftMargin;
        long now = SystemClock.uptimeMillis();
        // Down at x=100, move to 130, up at 140: a total x offset of 40, so leftMargin must grow
        // by exactly 40. The 10-pixel y offset is not checked.
        touch(plan, MotionEvent.ACTION_DOWN, 100, 100, now);
        touch(plan, MotionEvent.ACTION_MOVE, 130, 110, now + 100);
        touch(plan, MotionEvent.ACTION_UP, 140, 110, now + 200);
        assertEquals(left + 40, button(0).leftMargin);

        // A double tap doubles the size of the tables
        int width = button(0).width;
        // Moved a second past the drag so this tap is not grouped with the drag's last event.
        now += 1000;
        touch(plan, MotionEvent.ACTION_DOWN, 100, 100, now);
        touch(plan, MotionEvent.ACTION_UP, 100, 100, now + 50);
        // The second down comes 150 ms after the first and 100 ms after the first up; this is the
        // gap treated as a double tap.
        touch(plan, MotionEvent.ACTION_DOWN, 100, 100, now + 150);
        touch(plan, MotionEvent.ACTION_UP, 100, 100, now + 200);
        // For example, a width of 50 must become 100.
        assertEquals(width * 2, button(0).width);

        // The search narrows the list by name or partner; a choice marks the table
        panorama.findViewById(R.id.tableSelectionButton).performClick();
        ListView list = (ListView) panorama.findViewById(R.id.tableSelectionListView);
        EditText search = (EditText) panorama.findViewById(R.id.listSelectionEditText);
        assertEquals(4, list.getAdapter().getCount());
        // Upper-case "GRUYERE" still leaves one entry, so matching ignores case.
        search.setText("GRUYERE");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("lac");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the filtered list is the single "lac" match.
        list.performItemClick(null, 0, 0);
        assertEquals("1", ((TextView) panorama.findViewById(R.id.tableIDTextView)).getText().toString());
        // The name view shows the table name and its partner on two lines.
        assertEquals("Table Lac\nBanque du Lac", ((TextView) panorama.findViewById(R.id.tableNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, panorama.findViewById(R.id.targetCircleImageView).getVisibility());
        // A table counts as marked when its targetButton background was created from
        // selected_table; exactly one may be marked.
        int selected = 0;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View target = buttons.getChildAt(i).findViewById(R.id.targetButton);
            if (shadowOf(target.getBackground()).getCreatedFromResId() == R.drawable.selected_table) selected++;
        }
        assertEquals(1, selected);
        // After a choice the filter no longer applies and all four tables are listed again.
        assertEquals(4, list.getAdapter().getCount());
        Host.idle(600);
        // After a further 600 ms the selection view is hidden.
        assertEquals(View.INVISIBLE, panorama.findViewById(R.id.tableSelectionView).getVisibility());
    }

    @Test
    public void backShrinksThePlanIntoTheRectItOpenedFrom() {
        // Indices 2 and 3 are used below as the rectangle's width and height.
        int[] rect = {90, 160, 180, 320};
        panorama = Host.show(PanoramaActivity.class, new Intent("ch.belletro.tdr.view.PanoramaActivity")
                .putExtra("title", "Panorama").putExtra("animationPreviousRect", rect)).get();
        View screen = panorama.findViewById(R.id.screenView);
        Host.idle(600);
        panorama.onBackPressed();
        Host.idle(600);
        // The end scale is width over screen width; on a 360-pixel-wide screen that is 180 / 360 =
        // 0.5. Height works the same way with 320.
        assertEquals((float) rect[2] / panorama.screenWidth, screen.getScaleX(), 0.001f);
        assertEquals((float) rect[3] / panorama.screenHeight, screen.getScaleY(), 0.001f);
        // The activity finishes once the shrink has run.
        assertTrue(panorama.isFinishing());
    }
}
