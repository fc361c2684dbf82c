/*
 * Exercises the genre page of HomeActivity: picking a genre swaps the genre list for a
 * pull-to-refresh track list, back swaps them again, and a failed load shows a network toast. The
 * second test runs its own HttpServer and holds Pop's answer behind latches, so Pop's request is
 * still pending while Jazz is chosen and answered. Only then is Pop released, and once Pop's body
 * has been sent the Jazz list must still be shown.
 */
package com.lanlevan;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.sun.net.httpserver.HttpServer;
import com.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class GenreJobTest extends Harness {

    @Test
    public void aGenreListsItsTracksBackReturnsToGenresAndAFailedLoadShowsTheNetworkToast() throws Exception {
        HomeActivity activity = launch();
        View page = PlaybackService.homeFragment.fragments.get(2).getView();
        ListView genres = (ListView) page.findViewById(R.id.channel_list);
        PullToRefreshListView tracks = (PullToRefreshListView) page.findViewById(R.id.list);
        // The pull-to-refresh list wraps its adapter with header and footer rows; the wrapped
        // adapter counts tracks only.
        final ListAdapter adapter = ((HeaderViewListAdapter) tracks.getRefreshableView().getAdapter()).getWrappedAdapter();

        tapRow(genres, 4); // Pop
        waitFor(() -> adapter.getCount() > 0);
        // Pop gives five tracks and none is "fool", so the filter also applies to genre lists.
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertNotEquals("fool", ((Track) adapter.getItem(i)).title);
        }
        assertEquals(View.VISIBLE, tracks.getVisibility());
        assertEquals(View.GONE, genres.getVisibility());
        ListView list = tracks.getRefreshableView();
        // With five tracks there is no next page, so the last row, the footer, is gone.
        assertEquals(View.GONE, list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility()); // Loading more…

        activity.onBackPressed();
        assertEquals(View.VISIBLE, genres.getVisibility());
        assertEquals(View.GONE, tracks.getVisibility());

        int closed;
        // Opening and closing a socket on port 0 gives a port with nothing listening, so the next
        // genre load fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUrls("http://127.0.0.1:" + closed);
        tapRow(genres, 0);
        waitFor(() -> "Please check your network, and try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The track API answers a genre with one track named after it, Pop only once let go. */
    @Test
    public void aGenreLeftWhileLoadingDoesNotReplaceTheOneChosenAfterIt() throws Exception {
        CountDownLatch popAsked = new CountDownLatch(1), letPopGo = new CountDownLatch(1), popSent = new CountDownLatch(1);
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            // The regex keeps the text after "genre=" up to the next ampersand.
            String genre = ex.getRequestURI().getQuery().replaceAll(".*genre=([^&]*).*", "$1");
            if (genre.equals("Pop")) {
                popAsked.countDown();
                try {
                    // Pop's handler blocks here until the test lets it go, so its answer comes
                    // after Jazz's.
                    letPopGo.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            byte[] body = ("[{\"id\":\"" + genre + "\",\"title\":\"" + genre + " song\"}]").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            if (genre.equals("Pop")) {
                popSent.countDown();
            }
        });
        api.setExecutor(Executors.newCachedThreadPool()); // Pop's answer waits beside Jazz's
        api.start();
        try {
            HomeActivity activity = launch();
            // Set after launch and before the first tap, so every load goes to this server.
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUrls("http://127.0.0.1:" + api.getAddress().getPort());
            View page = PlaybackService.homeFragment.fragments.get(2).getView();
            ListView genres = (ListView) page.findViewById(R.id.channel_list);
            ListView list = ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
            tapRow(genres, 4); // Pop
            assertTrue(popAsked.await(5, TimeUnit.SECONDS));
            activity.onBackPressed();
            tapRow(genres, 3); // Jazz
            // More than three rows means Jazz's one track has arrived beside the header and the
            // two footers.
            waitFor(() -> list.getCount() > 3);
            letPopGo.countDown();
            assertTrue(popSent.await(5, TimeUnit.SECONDS));
            // Ten rounds of sleeping and idling give Pop's late answer time to reach the main
            // looper if it were to be applied.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                idle(50);
            }
            // Position 1 is the first track, just after the header.
            assertEquals("Jazz song", ((Track) list.getItemAtPosition(1)).title);
        } finally {
            // Counting down again on the way out frees a handler still blocked if an assertion
            // failed before Pop was let go.
            letPopGo.countDown();
            api.stop(0);
        }
    }
}
