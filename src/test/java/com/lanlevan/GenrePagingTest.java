/*
 * Checks that a genre of 130 tracks first shows 120 with a visible Loading more footer, adds the
 * last ten after a scroll to the end, then hides the footer, and that tapping the last row plays
 * it. An in-process HttpServer answers every request with the same JSON body, whose stream URLs
 * point at the harness's server.
 */
package com.lanlevan;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.musicplayer.PlaybackService;
import com.sun.net.httpserver.HttpServer;
import com.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GenrePagingTest extends Harness {

    /** The track API answers any genre with 130 tracks, so the list has a second page of 10. */
    @Test
    public void aGenreOf130TracksShowsItsSecondPageAfterAScrollToTheEnd() throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 130; i++) {
            // Track i gets id i, title "Song i" and one stream URL; a comma goes before every
            // entry but the first.
            json.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"Song ").append(i)
                    .append("\",\"streamUrl\":\"").append(server.url()).append("/streams/1001.wav\"}");
        }
        // The body is built once and written unchanged on each request.
        byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        api.start();
        try {
            launch();
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUrls("http://127.0.0.1:" + api.getAddress().getPort());
            View page = PlaybackService.homeFragment.fragments.get(2).getView();
            tapRow((ListView) page.findViewById(R.id.channel_list), 3); // Jazz
            ListView list = ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
            waitFor(() -> list.getCount() > 3);
            assertEquals(123, list.getCount()); // a header, 120 rows and two footers
            // With 10 of 130 tracks still to come, the footer at position 122 is shown.
            assertEquals(View.VISIBLE, list.getAdapter().getView(122, null, list).getVisibility()); // Loading more…

            // The count is read before the looper lays the list out again, so only a notified list
            // has it; the second pass just scrolls to the 130th row.
            for (int pass = 0; pass < 2; pass++) {
                // Scrolls one list height at a time until the last row shows, giving up after 200
                // steps.
                for (int i = 0; i < 200 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
                    list.scrollListBy(list.getHeight());
                }
                // The listener's idle callback is called directly, and the count must become 133
                // at once: a header, 130 rows and two footers.
                shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                assertEquals(133, list.getCount());
                idle(0);
            }
            // With all 130 tracks shown there is no further page, so the footer at 132 is hidden.
            assertEquals(View.GONE, list.getAdapter().getView(132, null, list).getVisibility());
            // Position 130 is the last track, as the header takes position 0.
            tapRow(list, 130);
            idle(200);
            assertEquals("Song 130", PlaybackService.instance.currentTrack.title);
        } finally {
            api.stop(0);
        }
    }
}
