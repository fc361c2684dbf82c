/*
 * Drives the recently-played list end to end through the UI. Tracks found by a search are given
 * play times directly in the database, and one of them is replayed; the recents tab must then list
 * them newest first. The expected title list is then edited alongside each action (remove button,
 * edit-mode delete, favourite, add to playlist) and compared with both the list view and the
 * database, so each step depends on the state the previous one left. The last tap must start
 * playback with the recents list as the queue.
 */
package com.lanlevan;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.view.AddTrackToPlaylistActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecentJobTest extends ListHarness {

    @Test
    public void playedTracksListRemoveEditAndPlay() throws Exception {
        HomeActivity activity = launch();
        ListView found = search(activity, "night");
        // all found tracks were played before, the first row most lately
        sql("UPDATE t_track SET lastPlayTime = 2000 - id");
        List<String> shown = new ArrayList<>(titles(found));
        tapRow(found, 3);
        idle(200);
        // Replaying the tapped track makes it the newest, so it moves to the front: titles [A, B,
        // C, D] become [C, A, B, D]. Tapped row 3 is taken as titles entry 2 here.
        shown.add(0, shown.remove(2));

        activity.onBackPressed();
        View page = tab(0);
        ListView list = (ListView) page.findViewById(R.id.recents_list_view);
        assertEquals(shown, titles(list));

        click(list, 1, R.id.item_remove_button);
        shown.remove(1);
        assertEquals(shown, titles(list));
        assertEquals(shown, titles(HomeActivity.trackDb.getRecentlyPlayed()));

        View menuBar = page.findViewById(R.id.menu_bar);
        click(page, R.id.edit_button);
        click(menuBar, R.id.delete);
        // With nothing selected, delete only shows the empty-selection tip.
        assertEquals(activity.getString(R.string.select_empty_tip), ShadowToast.getTextOfLatestToast());
        click(list, 1, R.id.front);
        click(menuBar, R.id.fav);
        // Acting on a selection ends edit mode and hides the menu bar.
        assertEquals(View.GONE, menuBar.getVisibility());
        assertEquals(R.drawable.fav_anim, image(row(list, 1), R.id.fav_add));
        assertEquals(Arrays.asList(shown.get(1)), titles(HomeActivity.trackDb.getFavorites(true)));
        click(list, 1, R.id.fav_add); // and off with the row's heart
        assertTrue(HomeActivity.trackDb.getFavorites(true).isEmpty());
        // Turned back on, so the track stays a favourite for the rest of the test.
        click(list, 1, R.id.fav_add);

        click(page, R.id.edit_button);
        click(list, 1, R.id.front);
        click(list, 2, R.id.front);
        click(menuBar, R.id.add_to_playlist);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTrackToPlaylistActivity.class.getName(), started.getComponent().getClassName());
        // Ids are expected in row order under the "selectedTrackIdList" extra.
        assertEquals(Arrays.asList(track(list, 1).id, track(list, 2).id), started.getStringArrayListExtra("selectedTrackIdList"));

        click(page, R.id.edit_button);
        click(list, 1, R.id.front);
        click(menuBar, R.id.delete);
        shown.remove(1);
        assertEquals(shown, titles(list));
        assertEquals(shown, titles(HomeActivity.trackDb.getRecentlyPlayed()));

        click(list, 3, R.id.front);
        idle(200);
        PlaybackService service = PlaybackService.instance;
        assertTrue(service.isPlaying());
        assertEquals(shown.get(3), service.currentTrack.title);
        // The tapped recents list becomes the service's whole queue, and the pager moves to page
        // 2.
        assertEquals(shown, titles(service.trackList));
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    /**
     * Reads the row's item through the list, so any header rows count toward the position.
     */
    private static Track track(ListView list, int position) {
        return (Track) list.getItemAtPosition(position);
    }
}
