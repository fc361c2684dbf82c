package com.lanlevan;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class GenreJobTest extends Harness {

    @Test
    public void aGenreListsItsTracksBackReturnsToGenresAndAFailedLoadShowsTheNetworkToast() throws Exception {
        HomeActivity activity = launch();
        View page = PlaybackService.homeFragment.fragments.get(2).getView();
        ListView genres = (ListView) page.findViewById(R.id.channel_list);
        PullToRefreshListView tracks = (PullToRefreshListView) page.findViewById(R.id.list);
        final ListAdapter adapter = ((HeaderViewListAdapter) tracks.getRefreshableView().getAdapter()).getWrappedAdapter();

        tapRow(genres, 4); // Pop
        waitFor(() -> adapter.getCount() > 0);
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertNotEquals("fool", ((Track) adapter.getItem(i)).title);
        }
        assertEquals(View.VISIBLE, tracks.getVisibility());
        assertEquals(View.GONE, genres.getVisibility());
        ListView list = tracks.getRefreshableView();
        assertEquals(View.GONE, list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility()); // Loading more…

        activity.onBackPressed();
        assertEquals(View.VISIBLE, genres.getVisibility());
        assertEquals(View.GONE, tracks.getVisibility());

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUrls("http://127.0.0.1:" + closed);
        tapRow(genres, 0);
        waitFor(() -> "Please check your network, and try again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
