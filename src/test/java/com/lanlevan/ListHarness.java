/*
 * Helpers for tests that drive the app's list screens: find a row on screen, tap a view inside it,
 * swipe it, read its check box, and read the titles a list or track list holds. Each gesture ends
 * by idling the main looper for 100 ms, so the app's posted work runs before the test checks the
 * result. tab and search reach pages through PlaybackService.homeFragment or the activity's view
 * pager and return views the caller then works on, and sql changes the app's database directly to
 * set up data. It extends PlayingHarness, so its subclasses can also use playPop and image.
 */
package com.lanlevan;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.model.DatabaseHelper;
import com.lanlevan.model.PlaylistItem;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.view.SearchFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Row gestures on the app's lists (SwipeListView rows take taps on their front view). */
public abstract class ListHarness extends PlayingHarness {

    /**
     * A ListView only has child views for the rows on screen, and getChildAt takes an index
     * counted from the first visible row. An off-screen row is scrolled in with setSelection
     * first. For example, with rows 3 to 7 visible, position 5 is child 2.
     */
    static View row(ListView list, int position) {
        // Lets pending layout run so the visible range read below is current.
        idle(100);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle(100);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void click(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        idle(100);
    }

    static void click(View page, int id) {
        page.findViewById(id).performClick();
        idle(100);
    }

    /** A finger drag from the right edge of the row to its left edge. */
    static void swipeLeft(ListView list, int position) {
        View row = row(list, position);
        // The drag starts at 90% of the list's width, on the vertical middle of the row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves, 10 ms apart, each step x/9 further left. With x = 900 the moves go 800, 700
        // … 100, and the finger lifts at x/9 = 100 at 100 ms.
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 9, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x / 9, y, 0));
        idle(100);
    }

    static boolean checked(ListView list, int position) {
        View row = row(list, position);
        // Both conditions must hold, so a hidden box counts as unchecked even if its image is
        // checkbox_on.
        return row.findViewById(R.id.checked_image_view).getVisibility() == View.VISIBLE
                && image(row, R.id.checked_image_view) == R.drawable.checkbox_on;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads only the adapter positions between the header and footer rows. Each item is read
        // as a Track or as a PlaylistItem, so the same helper works for track lists and playlist
        // lists.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getItemAtPosition(i);
            titles.add(item instanceof Track ? ((Track) item).title : ((PlaylistItem) item).title);
        }
        return titles;
    }

    static void sql(String statement) {
        // Uses the app's DatabaseHelper singleton, which Harness clears before each test.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(statement);
    }

    static List<String> sorted(List<String> list) {
        // Sorts a copy, so the caller's list keeps its on-screen order.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    static List<String> titles(List<Track> tracks) {
        // Gives queues and database results the same form as titles(ListView), so the two can be
        // compared.
        List<String> titles = new ArrayList<>();
        for (Track t : tracks) {
            titles.add(t.title);
        }
        return titles;
    }

    /** Shows a tab of the home page and returns its view. */
    static View tab(int index) {
        PlaybackService.homeFragment.viewPager.setCurrentItem(index);
        // Lets the page change run before the page's fragment view is read.
        idle(500);
        return PlaybackService.homeFragment.fragments.get(index).getView();
    }

    /** Searches on the search page as a user would and returns its list once the results show. */
    static ListView search(HomeActivity activity, String keyword) throws Exception {
        // The search page is page 0 of the activity's pager.
        activity.viewPager.setCurrentItem(0);
        idle(500);
        View page = null;
        // Keeps the last SearchFragment attached. A page must exist, or the findViewById below
        // fails on null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) page = f.getView();
        }
        ((EditText) page.findViewById(R.id.search_text)).setText(keyword);
        page.findViewById(R.id.search).performClick();
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The results come over HTTP from the track server on another thread, so the helper polls
        // until a row other than header and footer appears.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        idle(500);
        return list;
    }
}
