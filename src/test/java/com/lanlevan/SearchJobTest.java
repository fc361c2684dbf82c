/*
 * Checks the search page. A keyword search fills the results list one page at a time, scrolling to
 * the bottom loads the rest, and an empty keyword is refused with a tip. Where results arrive
 * asynchronously, the test waits on the adapter or on the latest toast rather than on fixed
 * delays.
 */
package com.lanlevan;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.view.SearchTrackAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobTest extends Harness {

    @Test
    public void aKeywordListsItsMatchesPageByPageAndAnEmptyOneShowsTheTip() throws Exception {
        HomeActivity activity = launch();
        PlaybackService.homeFragment.getView().findViewById(R.id.search).performClick();
        idle(500);
        assertEquals(0, activity.viewPager.getCurrentItem());

        EditText box = (EditText) activity.findViewById(R.id.search_text);
        View bar = (View) box.getParent();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The pull-to-refresh list wraps the adapter together with its header, so the search
        // adapter is unwrapped before its counts are read.
        SearchTrackAdapter adapter = (SearchTrackAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        box.setText("BLUE");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> adapter.getCount() > 0);
        assertEquals(16, adapter.getRawTracks().size());
        for (Track track : adapter.getRawTracks()) {
            assertTrue(track.title, (track.title + " " + track.username).toLowerCase().contains("blue"));
        }
        // All 16 raw matches have arrived, but only the first 12 are shown until more are asked
        // for.
        assertEquals(12, adapter.getCount());

        // Scrolls one screen at a time until the last row is visible, giving up after 20 screens
        // so that a list that never reaches its end cannot loop forever.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        // The idle scroll state is sent to the list's listener directly. At the bottom this shows
        // the remaining 4 matches (16 − 12) and the end toast.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(16, adapter.getCount());
        assertEquals("End of List!", ShadowToast.getTextOfLatestToast());

        bar.findViewById(R.id.search_clear_button).performClick();
        assertEquals("", box.getText().toString());
        bar.findViewById(R.id.search).performClick();
        waitFor(() -> "Please input song name or artist name first!".equals(ShadowToast.getTextOfLatestToast()));

        bar.findViewById(R.id.back).performClick();
        idle(500);
        // Back returns the pager to page 1.
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
