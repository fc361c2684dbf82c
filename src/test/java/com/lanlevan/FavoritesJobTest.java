/*
 * Drives the favorites flow through HomeActivity: hearting search results, sorting the favorites
 * tab by time and by name each way, deleting by button, by swipe and by multi-select in edit mode,
 * and handing a selection to the add-to-playlist screen. After each change the shown titles are
 * compared with what HomeActivity.trackDb returns. A second test checks that a genre row for a
 * track already in favorites shows a filled heart and removes the favorite with one tap.
 */
package com.lanlevan;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.view.AddTrackToPlaylistActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesJobTest extends ListHarness {

    @Test
    public void heartsListSortRemoveAndEditFavorites() throws Exception {
        HomeActivity activity = launch();
        ListView found = search(activity, "love");
        for (int i = 1; i <= 6; i++) {
            click(found, i, R.id.fav_add);
        }
        click(found, 6, R.id.fav_add); // and off again
        for (int i = 1; i <= 6; i++) { // rows drawn anew show the hearts
            // fav_anim is the filled heart and fav the empty one; the sixth row was tapped twice,
            // so it is empty.
            assertEquals(i < 6 ? R.drawable.fav_anim : R.drawable.fav, image(row(found, i), R.id.fav_add));
        }
        // hearted one per second, in row order
        sql("UPDATE t_track SET addFavoritesTime = id WHERE addFavoritesTime IS NOT NULL");
        // With times equal to ids, reversing the first five row titles gives newest first.
        List<String> byTime = titles(found).subList(0, 5);
        Collections.reverse(byTime);
        List<String> byName = sorted(byTime);

        activity.viewPager.setCurrentItem(1);
        View page = tab(1);
        ListView list = (ListView) page.findViewById(R.id.favorites_list_view);
        // The tab opens newest first; history_button turns it to oldest first and back, and
        // alphabetical_button first sorts A to Z, then Z to A on a second tap.
        assertEquals(byTime, titles(list));
        click(page, R.id.history_button);
        assertEquals(reversed(byTime), titles(list));
        click(page, R.id.history_button);
        assertEquals(byTime, titles(list));
        click(page, R.id.alphabetical_button);
        assertEquals(byName, titles(list));
        click(page, R.id.alphabetical_button);
        List<String> shown = reversed(byName);
        assertEquals(shown, titles(list));

        click(list, 0, R.id.delete);
        swipeLeft(list, 0);
        // The row button and then a swipe each delete the current first row, leaving the last
        // three of the Z-to-A list, and the database holds three favorites too.
        shown = shown.subList(2, 5);
        assertEquals(shown, titles(list));
        assertEquals(3, HomeActivity.trackDb.getFavorites(true).size());

        click(page, R.id.edit_button);
        // In edit mode a swipe deletes nothing; the next two taps leave edit mode and enter it
        // again, which shows the menu bar.
        swipeLeft(list, 1);
        assertEquals(shown, titles(list));
        click(page, R.id.edit_button);
        click(page, R.id.edit_button);
        View menuBar = page.findViewById(R.id.menu_bar);
        assertEquals(View.VISIBLE, menuBar.getVisibility());
        click(list, 0, R.id.front);
        click(list, 2, R.id.front);
        assertTrue(checked(list, 0) && checked(list, 2));
        assertFalse(checked(list, 1));
        // Deleting the ticked first and third rows leaves the middle one and hides the menu bar.
        click(menuBar, R.id.delete);
        assertEquals(Arrays.asList(shown.get(1)), titles(list));
        assertEquals(titles(list), titles(HomeActivity.trackDb.getFavorites(true)));
        assertEquals(View.GONE, menuBar.getVisibility());

        click(page, R.id.edit_button);
        click(list, 0, R.id.front);
        // The playlist screen is started with the ticked favorite's id under
        // "selectedTrackIdList".
        click(menuBar, R.id.add_to_playlist);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTrackToPlaylistActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(HomeActivity.trackDb.getFavorites(true).get(0).id),
                started.getStringArrayListExtra("selectedTrackIdList"));
    }

    @Test
    public void aFilledHeartInAGenreRemovesTheFavoriteWithOneTap() throws Exception {
        HomeActivity activity = launch();
        View genres = PlaybackService.homeFragment.fragments.get(2).getView();
        ListView channels = (ListView) genres.findViewById(R.id.channel_list);
        ListView tracks = ((PullToRefreshListView) genres.findViewById(R.id.list)).getRefreshableView();
        tapRow(channels, 4); // Pop
        waitFor(() -> tracks.getAdapter().getCount() > 5);
        click(tracks, 1, R.id.fav_add);
        // The old row object lets the wait below tell the reloaded list from the first one.
        Object hearted = tracks.getItemAtPosition(1);
        activity.onBackPressed();
        tapRow(channels, 4); // loaded anew from the track API
        waitFor(() -> tracks.getCount() > 5 && tracks.getItemAtPosition(1) != hearted);
        // The reloaded row already shows a filled heart, and one tap empties it and removes the
        // only favorite.
        assertEquals(R.drawable.fav_anim, image(row(tracks, 1), R.id.fav_add));
        click(tracks, 1, R.id.fav_add);
        assertEquals(R.drawable.fav, image(row(tracks, 1), R.id.fav_add));
        assertTrue(HomeActivity.trackDb.getFavorites(true).isEmpty());
    }

    private static List<String> reversed(List<String> list) {
        // Working on a copy leaves the caller's list, here a sublist view, as it was.
        List<String> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }
}
