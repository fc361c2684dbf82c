/*
 * Plays the Pop genre from its third track as a user would, then checks the service's index, the
 * player page's position label, the recently played list and the five tracks stored for the queue.
 */
package com.lanlevan;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.free.download.mp3.music.player.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.model.PlayerTrackDao;
import com.lanlevan.musicplayer.PlaybackService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayJobTest extends Harness {

    @Test
    public void tappingAGenreTrackPlaysTheListFromIt() throws Exception {
        HomeActivity activity = launch();
        View genres = PlaybackService.homeFragment.fragments.get(2).getView();
        // Row 4 of the genre list is Pop, whose tracks load over HTTP from the track server, so
        // the next step polls.
        tapRow((ListView) genres.findViewById(R.id.channel_list), 4); // Pop
        final ListView tracks = ((PullToRefreshListView) genres.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> tracks.getAdapter().getCount() > 3);

        tapRow(tracks, 3); // the header row comes first
        idle(200);

        PlaybackService service = PlaybackService.instance;
        assertTrue(service.isPlaying());
        PlaybackService.homeFragment.getView().findViewById(R.id.player_layout).performClick();
        idle(0);
        assertEquals(2, service.currentIndex);
        // The label is index plus one over queue size: 2 + 1 = 3 of 5.
        assertEquals("3/5", ((TextView) activity.findViewById(R.id.page_info)).getText().toString());
        assertEquals(service.currentTrack.title, HomeActivity.trackDb.getRecentlyPlayed().get(0).title);
        assertEquals(5, new PlayerTrackDao(activity).query(null, null).size());
    }
}
