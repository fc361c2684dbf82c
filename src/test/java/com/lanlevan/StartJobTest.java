/*
 * Checks what a launch restores and shows. A three-track queue and a current index are saved
 * beforehand, and the first launch must open the genres page and rebuild the service's queue at
 * the saved index. Later launches count toward the rating prompt, which must first appear on the
 * fourth launch and must not reappear on the next launch after either cancel or rate. Clearing its
 * "dont_show_again" flag between the two lets it show again. Launches share stored preferences, so
 * the order of the steps matters.
 */
package com.lanlevan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.model.PlayerTrackDao;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends Harness {

    /**
     * Builds the least a queued track needs here: an id, a title derived from it, and a local
     * stream URL.
     */
    private static Track track(String id) {
        Track track = new Track();
        track.id = id;
        track.title = "Song " + id;
        track.streamUrl = "http://127.0.0.1/" + id;
        return track;
    }

    @Test
    public void launchOpensGenresRestoresTheQueueAndAsksForARatingFromTheFourthLaunch() {
        Context app = RuntimeEnvironment.getApplication();
        new PlayerTrackDao(app).replaceAll(Arrays.asList(track("a"), track("b"), track("c")));
        // commit writes synchronously, so the launch below reads index 1 and restores track "b".
        app.getSharedPreferences("playerService", Context.MODE_PRIVATE).edit().putInt("currentIndex", 1).commit();

        HomeActivity activity = launch();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The home fragment's inner pager opens on page 2, whose list shows the genres.
        assertEquals(2, PlaybackService.homeFragment.viewPager.getCurrentItem());
        ListAdapter genres = ((ListView) PlaybackService.homeFragment.fragments.get(2).getView()
                .findViewById(R.id.channel_list)).getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < genres.getCount(); i++) {
            names.add(genres.getItem(i));
        }
        assertEquals(Arrays.asList("Classical", "Electronic", "Hip Hop", "Jazz", "Pop", "Rock"), names);

        PlaybackService service = PlaybackService.instance;
        assertEquals(3, service.trackList.size());
        assertEquals("b", service.currentTrack.id);
        assertEquals("Song b", service.currentTrack.title);

        launch();
        launch();
        // No dialog of any kind has appeared through the third launch.
        assertNull(ShadowDialog.getLatestDialog());
        activity = launch();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.cancel_button).performClick();
        assertFalse(rate.isShowing());
        launch();
        // Still the cancelled dialog, so the fifth launch showed no new one.
        assertSame(rate, ShadowDialog.getLatestDialog());

        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // Clearing this flag lets the prompt show again on the next launch.
        rater.edit().putBoolean("dont_show_again", false).commit();
        activity = launch();
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_button).performClick();
        assertFalse(rate.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens a view intent for the store page of this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());
        launch();
        assertSame(rate, ShadowDialog.getLatestDialog());
    }
}
