/*
 * Runs the playlist screens end to end. The first test adds a search result to a new playlist from
 * the picker and creates more playlists, and a blank name adds none. It then opens a playlist and
 * adds favorites, recents and local files through PlaylistAddTrackActivity, whose result is handed
 * back to the home activity. It removes tracks by swipe, row delete and edit mode, plays from the
 * playlist, and deletes playlists. The second test checks that playlists still open and take songs
 * after the activity is recreated, and that destroying it clears PlaybackService.homeFragment.
 */
package com.lanlevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.model.PlaylistItem;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.view.AddTrackToPlaylistActivity;
import com.lanlevan.view.PlaylistAddTrackActivity;
import com.lanlevan.view.PlaylistWrapperFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistsJobTest extends ListHarness {

    @Test
    public void createOpenFillPlayAndDeletePlaylists() throws Exception {
        // The local tab of the song picker reads the same two provider rows.
        Robolectric.setupContentProvider(LocalJobTest.Media.class, "media");
        HomeActivity activity = launch();
        ListView found = search(activity, "blue");
        // A CASE with no ELSE gives NULL, so only 1002 and 1008 keep a favorite time and only 1003
        // and 1010 a play time, and the favorites and recents tabs hold just those tracks.
        sql("UPDATE t_track SET addFavoritesTime = CASE WHEN id IN ('1002', '1008') THEN 1 END,"
                + " lastPlayTime = CASE WHEN id IN ('1003', '1010') THEN 1 END");

        // search row → add to a playlist, made there
        click(found, 1, R.id.playlist_add);
        AddTrackToPlaylistActivity picker = Robolectric.buildActivity(AddTrackToPlaylistActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The menu opens a name dialog, which create fills in and confirms.
        click(picker.findViewById(android.R.id.content), R.id.add_playlist_menu);
        create("Chill");
        ListView choices = (ListView) picker.findViewById(R.id.playlist_list_view);
        waitFor(() -> choices.getCount() == 1);
        // Done with no playlist chosen shows a tip and keeps the picker open.
        click(picker.findViewById(android.R.id.content), R.id.done_button);
        assertEquals(picker.getString(R.string.playlist_select_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // The picker list has no header, so row 0 is Chill.
        tapRow(choices, 0);
        click(picker.findViewById(android.R.id.content), R.id.done_button);
        assertTrue(picker.isFinishing());

        activity.onBackPressed();
        tab(4);
        PlaylistWrapperFragment wrapper = (PlaylistWrapperFragment) PlaybackService.homeFragment.fragments.get(4);
        View page = wrapper.fragments.get(0).getView();
        ListView playlists = (ListView) page.findViewById(R.id.playlist_list_view);
        // The blank name " " adds no playlist, so the list shows only the three named ones, in the
        // order they were made.
        for (String name : new String[]{" ", "Road Trip", "Gym"}) {
            click(page, R.id.add_playlist_menu);
            create(name);
        }
        assertEquals(Arrays.asList("Chill", "Road Trip", "Gym"), titles(playlists));

        // Tapping a row's front view opens its tracks on page 1 of the playlist pager.
        click(playlists, 0, R.id.front);
        assertEquals(1, wrapper.viewPager.getCurrentItem());
        View tracksPage = wrapper.fragments.get(1).getView();
        ListView tracks = (ListView) tracksPage.findViewById(R.id.track_list_view);
        assertEquals(Arrays.asList("Blue Nocturne"), titles(tracks));
        activity.onBackPressed();
        assertEquals(0, wrapper.viewPager.getCurrentItem());

        // add songs from favorites, recent and local files
        click(playlists, 1, R.id.front);
        click(tracksPage, R.id.add_song_button);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The support library puts a fragment's index in the upper 16 bits of a request code, so
        // only the low 16 bits are compared with 2.
        assertEquals(2, request.requestCode & 0xffff);
        PlaylistItem roadTrip = (PlaylistItem) playlists.getItemAtPosition(1);
        assertEquals(roadTrip.id, request.intent.getStringExtra("playlistId"));
        assertEquals("Road Trip", request.intent.getStringExtra("playlistTitle"));
        PlaylistAddTrackActivity adder = Robolectric.buildActivity(PlaylistAddTrackActivity.class, request.intent).setup().get();
        View content = adder.findViewById(android.R.id.content);
        ListView local = (ListView) adder.findViewById(R.id.pat_local_list_view);
        // Waits for the local list to load its two rows before selecting.
        waitFor(() -> local.getCount() == 2);
        // Each pair is a tab button and its list, and every row of each list is tapped to select
        // it.
        for (int[] tabList : new int[][]{{R.id.pat_favorites_button, R.id.pat_favorites_list_view},
                {R.id.pat_recents_button, R.id.pat_recents_list_view}, {R.id.pat_local_button, R.id.pat_local_list_view}}) {
            click(content, tabList[0]);
            ListView list = (ListView) adder.findViewById(tabList[1]);
            for (int i = 0; i < list.getCount(); i++) {
                tapRow(list, i);
            }
        }
        click(content, R.id.done_button);
        assertTrue(adder.isFinishing());
        // Hands the adder's result back through the activity to the fragment that asked, which
        // then reloads the playlist.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(adder).getResultIntent());
        idle(100);
        // Sorted, so the check does not depend on the order the list shows.
        List<String> shown = sorted(titles(tracks));
        assertEquals(Arrays.asList("Blue Circuit", "Blue Nocturne", "Deep Blue Signal", "Field Notes",
                "Harbour Song", "Night Waltz in Blue"), shown);

        // remove tracks: swipe, row delete, edit mode
        String first = titles(tracks).get(0);
        // The swipe shows the row's delete button, which the next line taps.
        swipeLeft(tracks, 0);
        click(tracks, 0, R.id.delete);
        // In edit mode, tapping a row's front view selects it for the menu bar's delete.
        click(tracksPage, R.id.edit_button);
        click(tracks, 0, R.id.front);
        click(tracksPage.findViewById(R.id.menu_bar), R.id.delete);
        assertEquals(3, tracks.getCount());
        // The rows left must match the database's tracks for the playlist, in the same order.
        assertEquals(titles(tracks), titles(HomeActivity.trackDb.getPlaylistTracks(roadTrip.id)));
        assertFalse(titles(tracks).contains(first));

        // Playing from a playlist makes the whole playlist the service's queue.
        click(tracks, 1, R.id.front);
        idle(200);
        assertTrue(PlaybackService.instance.isPlaying());
        assertEquals(titles(tracks).get(1), PlaybackService.instance.currentTrack.title);
        assertEquals(titles(tracks), titles(PlaybackService.instance.trackList));
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(0, wrapper.viewPager.getCurrentItem());

        // delete playlists: row delete, edit mode
        click(playlists, 2, R.id.delete);
        click(page, R.id.edit_button);
        click(playlists, 1, R.id.front);
        click(page.findViewById(R.id.menu_bar), R.id.delete);
        assertEquals(Arrays.asList("Chill"), titles(playlists));
        assertEquals(1, HomeActivity.playlistDb.getPlaylists().size());
        assertTrue(HomeActivity.trackDb.getPlaylistTracks(roadTrip.id).isEmpty());
    }

    @Test
    public void playlistsOpenAndTakeSongsAfterTheScreenTurnsAndLetGoOfTheScreenAtTheEnd() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        runStartedService();
        click(tab(4), R.id.add_playlist_menu);
        create("Chill");
        // recreate tears the activity down and builds it again, as a screen turn does. The
        // fragments below are read again through PlaybackService.homeFragment.
        controller.recreate();
        HomeActivity activity = controller.get();
        idle(500);

        PlaylistWrapperFragment wrapper = (PlaylistWrapperFragment) PlaybackService.homeFragment.fragments.get(4);
        ListView playlists = (ListView) tab(4).findViewById(R.id.playlist_list_view);
        assertEquals(Arrays.asList("Chill"), titles(playlists));
        click(playlists, 0, R.id.front);
        assertEquals(1, wrapper.viewPager.getCurrentItem());
        // The song goes straight into the database. The empty result sent below only makes the
        // playlist page reload what is stored.
        Track song = new Track();
        song.id = song.title = "Night Song";
        HomeActivity.trackDb.saveTracks(Arrays.asList(song));
        HomeActivity.playlistDb.addTracksToPlaylist(Arrays.asList(song.id), ((PlaylistItem) playlists.getItemAtPosition(0)).id);
        View tracksPage = wrapper.fragments.get(1).getView();
        click(tracksPage, R.id.add_song_button);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle(100);
        assertEquals(Arrays.asList("Night Song"), titles((ListView) tracksPage.findViewById(R.id.track_list_view)));
        activity.onBackPressed();
        assertEquals(0, wrapper.viewPager.getCurrentItem());

        // Destroying the activity must leave PlaybackService.homeFragment null.
        controller.pause().stop().destroy();
        assertNull(PlaybackService.homeFragment);
    }

    private static void create(String name) {
        // Uses the latest alert dialog's custom view as its name field, then presses the positive
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }
}
