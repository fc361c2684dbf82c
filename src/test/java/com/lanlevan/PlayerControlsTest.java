/*
 * Drives the full player page after playPop: play/pause icons, previous and next wrapping at the
 * queue's ends, the cycle-mode button, the queue list, seeking, advancing when a track ends, and
 * back. It also checks that a new service restores the queue, index and cycle mode. Last, it
 * checks the mini bar's share, favorite and playlist buttons. Each check reads the shared
 * PlaybackService.instance and the views of PlaybackService.playerFragment.
 */
package com.lanlevan;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.free.download.mp3.music.player.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackCommand;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.musicplayer.PlayerFragment;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerControlsTest extends PlayingHarness {

    private View player;

    /**
     * The 200 ms idle covers the 100 ms prepare of any track a button starts.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        idle(200);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void playerButtonsDriveThePlayback() throws Exception {
        HomeActivity activity = playPop(0);
        PlaybackService service = PlaybackService.instance;
        // Tapping the mini bar opens the player page and sets PlaybackService.playerFragment.
        PlaybackService.homeFragment.getView().findViewById(R.id.player_layout).performClick();
        idle(0);
        PlayerFragment page = PlaybackService.playerFragment;
        player = page.getView();
        assertEquals(R.drawable.ic_pause, image(player, R.id.button_play_pause));

        click(R.id.button_play_pause);
        assertTrue(service.isPaused());
        assertEquals(R.drawable.ic_play_big, image(player, R.id.button_play_pause));
        click(R.id.button_play_pause);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause, image(player, R.id.button_play_pause));

        // Previous from index 0 wraps to the last track, 4. Next from 4 wraps back to 0.
        click(R.id.button_previous);
        assertEquals(4, service.currentIndex);
        assertEquals("5/5", text(player, R.id.page_info));
        assertEquals(service.trackList.get(4).title, text(player, R.id.title));
        click(R.id.button_next);
        assertEquals(0, service.currentIndex);
        assertTrue(service.isPlaying());

        // The three presses go repeat once, shuffle, then repeat.
        click(R.id.button_cycle_mode);
        assertEquals(R.drawable.repeat_once, image(player, R.id.button_cycle_mode));
        click(R.id.button_next);
        assertEquals(1, service.currentIndex);
        // 10 s is the track length Harness sets. In repeat-once mode the ended track starts again
        // and the index stays at 1.
        idle(10000); // the track ends and starts again
        assertEquals(1, service.currentIndex);
        assertTrue(service.isPlaying());
        click(R.id.button_cycle_mode);
        assertEquals(R.drawable.shuffle, image(player, R.id.button_cycle_mode));
        Set<Integer> picked = new HashSet<>();
        // In shuffle mode each next must still keep currentTrack equal to the list entry at
        // currentIndex. More than one distinct index over ten presses shows the picks vary.
        for (int i = 0; i < 10; i++) {
            click(R.id.button_next);
            assertEquals(service.trackList.get(service.currentIndex), service.currentTrack);
            picked.add(service.currentIndex);
        }
        assertTrue(picked.size() > 1);
        click(R.id.button_cycle_mode);
        assertEquals(R.drawable.repeat, image(player, R.id.button_cycle_mode));

        click(R.id.show_list_button);
        assertEquals(1, ((ViewFlipper) player.findViewById(R.id.view_flipper)).getDisplayedChild());
        // The queue list has no header, so row 3 is index 3, shown as "4/5".
        tapRow((ListView) player.findViewById(R.id.track_list_view), 3);
        idle(200);
        assertEquals(3, service.currentIndex);
        assertTrue(service.isPlaying());
        assertEquals("4/5", text(player, R.id.page_info));
        assertEquals(service.trackList.get(3).title, text(player, R.id.title));

        // Pauses first, so the position checked after the seek does not move on.
        click(R.id.button_play_pause);
        SeekBar bar = player.findViewById(R.id.seek_bar);
        page.onStartTrackingTouch(bar);
        // Progress 500 gives 5000 ms of the 10000 ms track, so the bar counts in thousandths of
        // the duration.
        page.onProgressChanged(bar, 500, true);
        page.onStopTrackingTouch(bar);
        waitFor(() -> service.getPosition() == 5000);
        waitFor(() -> text(player, R.id.current_duration).equals("00:05"));

        click(R.id.button_play_pause);
        // Resumes at 5 s, so the remaining 5 s play out and repeat mode moves on to index 4.
        idle(5000);
        assertEquals(4, service.currentIndex);
        assertTrue(service.isPlaying());

        // Back returns the pager to item 1, where the mini bar shows the current title.
        click(R.id.back_button);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(service.currentTrack.title, text(PlaybackService.homeFragment.getView().findViewById(R.id.player_layout), R.id.title));
    }

    @Test
    public void aNewServiceRestoresQueueIndexAndCycleMode() throws Exception {
        playPop(2);
        PlaybackService first = PlaybackService.instance;
        // One switch sets cycle mode 1, repeat once, which a new service must restore.
        first.sendCommand(PlaybackCommand.SwitchCycleMode);
        // Clears the image cache, so the cover loaded by the next track can be seen arriving.
        ImageLoader.getInstance().clearMemoryCache();
        first.sendCommand(PlaybackCommand.NextTrack); // repeat once moves on: loads its cover
        first.onDestroy();
        // the cover arrives after the service is gone
        waitFor(() -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());

        // A new launch builds a second service, which reads back the five ids, index 3 and cycle
        // mode 1.
        launch();
        PlaybackService second = PlaybackService.instance;
        assertNotSame(first, second);
        assertEquals(5, second.trackList.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(first.trackList.get(i).id, second.trackList.get(i).id);
        }
        assertEquals(3, second.currentIndex);
        assertEquals(first.currentTrack.title, second.currentTrack.title);
        assertEquals(1, second.cycleMode);
    }

    @Test
    public void theMiniBarSharesHeartsAndAddsTheTrack() throws Exception {
        HomeActivity activity = playPop(1);
        Track track = PlaybackService.instance.currentTrack;
        View bar = PlaybackService.homeFragment.getView().findViewById(R.id.player_layout);
        bar.findViewById(R.id.button_share).performClick();
        // Share starts a chooser whose inner intent carries the track's permalink URL as its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(track.permalinkUrl, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        bar.findViewById(R.id.add_to_favorites_button).performClick();
        assertEquals(track.id, HomeActivity.trackDb.getFavorites(true).get(0).id);
        // The playlist button starts an activity with the track's id in the "trackId" extra.
        bar.findViewById(R.id.add_to_playlist_button).performClick();
        assertEquals(track.id, shadowOf(activity).getNextStartedActivity().getStringExtra("trackId"));
    }
}
