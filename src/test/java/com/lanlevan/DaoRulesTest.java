package com.lanlevan;

import android.content.Context;

import com.lanlevan.model.PlayerTrackDao;
import com.lanlevan.model.PlaylistDao;
import com.lanlevan.model.PlaylistItem;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the list jobs rest on, on the DAOs; a track's id is its title. */
public class DaoRulesTest extends ListHarness {
    /**
     * Every DAO here is built on the application context, so a fresh one reads the same database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The user is always "U" and the stream URL is built from the name.
     */
    private static Track track(String name) {
        Track t = new Track();
        t.id = t.title = name;
        t.username = "U";
        t.streamUrl = "s" + name;
        return t;
    }

    private static List<Track> tracks(String... names) {
        List<Track> tracks = new ArrayList<>();
        for (String name : names) {
            tracks.add(track(name));
        }
        return tracks;
    }

    @Test
    public void favoritesOrderByTimeAndTitleAndFeedTheCache() {
        TrackDao dao = new TrackDao(app);
        Track fool = track("fool");
        fool.username = "Jordan Reed"; // filtered out by the app's default filter
        List<Track> favorites = tracks("Cello", "Anthem", "Bolero");
        favorites.add(fool);
        dao.addFavorites(favorites);
        dao.saveTracks(tracks("Drums"));
        // Fixes the favorite times to Anthem 1, Cello 2, Bolero 3 and fool 4; Drums was only
        // saved, so the WHERE leaves its time null.
        sql("UPDATE t_track SET addFavoritesTime = CASE id WHEN 'Cello' THEN 2 WHEN 'Anthem' THEN 1"
                + " WHEN 'Bolero' THEN 3 WHEN 'fool' THEN 4 END WHERE addFavoritesTime IS NOT NULL");
        // Newest first, times 3, 2, 1 give Bolero, Cello, Anthem; fool, with time 4, would lead
        // but the default filter drops it, and false turns the order round.
        assertEquals(Arrays.asList("Bolero", "Cello", "Anthem"), titles(dao.getFavorites(true)));
        assertEquals(Arrays.asList("Anthem", "Cello", "Bolero"), titles(dao.getFavorites(false)));
        // By title, false is A to Z and true is Z to A.
        assertEquals(Arrays.asList("Anthem", "Bolero", "Cello"), titles(dao.getFavoritesByTitle(false)));
        assertEquals(Arrays.asList("Cello", "Bolero", "Anthem"), titles(dao.getFavoritesByTitle(true)));

        // The cache follows addFavorites, removeFavorites and addFavoritesByIds made on the same
        // object.
        assertTrue(dao.isCachedFavorite(track("Cello")));
        assertFalse(dao.isCachedFavorite(track("Drums")));
        dao.removeFavorites(Arrays.asList("Cello"));
        dao.addFavoritesByIds(Arrays.asList("Drums"));
        dao.addFavorites(tracks("Echo"));
        assertFalse(dao.isCachedFavorite(track("Cello")));
        for (Track t : tracks("Anthem", "Bolero", "Drums", "Echo")) {
            assertTrue(t.id, dao.isCachedFavorite(t));
        }
        // A new TrackDao reads the favorites back from the database, so the changes above were
        // stored, not only cached.
        assertEquals(Arrays.asList("Anthem", "Bolero", "Drums", "Echo"), sorted(titles(new TrackDao(app).getFavorites(true))));
    }

    @Test
    public void playsAndFavoritesOfAnEarlierDaySortBelowTodays() {
        TrackDao dao = new TrackDao(app);
        dao.saveTrack(track("Yesterday"));
        dao.addFavorites(tracks("Yesterday"));
        // a day earlier, a minute later in the day, in the form the DAO stored
        for (String c : new String[]{"lastPlayTime", "addFavoritesTime"}) {
            // Shifting by 86340 seconds, a minute short of a day, moves each value to the day
            // before at a minute later in the day; SQLite's time() keeps an eight-character
            // HH:MM:SS value in that form, and datetime() handles the rest.
            sql("UPDATE t_track SET " + c + " = CASE length(" + c + ") WHEN 8 THEN time(" + c + ", '-86340 seconds')"
                    + " ELSE datetime(" + c + ", '-86340 seconds') END");
        }
        dao.saveTrack(track("Today"));
        dao.addFavorites(tracks("Today"));
        // Today comes first although Yesterday now has the later clock time, so the order must use
        // the date and not only the time of day.
        assertEquals(Arrays.asList("Today", "Yesterday"), titles(dao.getRecentlyPlayed()));
        assertEquals(Arrays.asList("Today", "Yesterday"), titles(dao.getFavorites(true)));
    }

    @Test
    public void recentOrderAndTrimPast300() {
        TrackDao dao = new TrackDao(app);
        List<Track> tracks = new ArrayList<>();
        for (int i = 1; i <= 303; i++) {
            tracks.add(track(String.valueOf(i)));
        }
        dao.saveTracks(tracks);
        // 1..300 played in that order; 301 favorite, 302 in a playlist, 303 queued, all played
        sql("UPDATE t_track SET lastPlayTime = CASE WHEN CAST(id AS INTEGER) <= 300 THEN CAST(id AS INTEGER) ELSE 0 END");
        sql("UPDATE t_track SET addFavoritesTime = 1 WHERE id = '301'");
        new PlaylistDao(app).addTracksToPlaylist(Arrays.asList("302"), "1");
        new PlayerTrackDao(app).replaceAll(tracks("303"));
        dao.trimRecentlyPlayed();
        assertEquals(300, dao.getPlayedNotFavorite().size());

        dao.saveTrack(track("304")); // played now: the newest, the 301st
        // The play time saveTrack stamps sorts above the small integers set before.
        assertEquals(Arrays.asList("304", "300", "299"), titles(dao.getRecentlyPlayed()).subList(0, 3));
        dao.trimRecentlyPlayed();
        // After 304 is played the list keeps 299 rows from 304 down to 3. The 302 rows that still
        // have a play time are those 299 plus 301 to 303, so the favorite, the playlist track and
        // the queued track keep theirs.
        List<String> played = titles(dao.getPlayedNotFavorite());
        assertEquals(299, played.size());
        assertEquals(Arrays.asList("304", "300"), played.subList(0, 2));
        assertEquals("3", played.get(298));
        assertEquals(302, dao.query("SELECT * FROM t_track WHERE lastPlayTime IS NOT NULL", null).size());
    }

    @Test
    public void deleteUnusedKeepsUsedTracksAndSaveTracksKeepsTimes() {
        TrackDao dao = new TrackDao(app);
        dao.saveTracks(tracks("list", "queue", "fav", "none"));
        dao.saveTrack(track("played"));
        new PlaylistDao(app).addTracksToPlaylist(Arrays.asList("list"), "1");
        new PlayerTrackDao(app).replaceAll(tracks("queue"));
        dao.addFavoritesByIds(Arrays.asList("fav"));
        // Only "none" is deleted, as it is in no playlist, queue or favorites and was never
        // played.
        dao.deleteUnused();
        assertEquals(Arrays.asList("fav", "list", "played", "queue"), sorted(titles(dao.query(null, null))));

        dao.addFavoritesByIds(Arrays.asList("played"));
        Track played = track("played"), queued = track("queue");
        played.username = queued.username = "New";
        // Saving known tracks again takes the new username but keeps both times of "played", and
        // the queue's copy of "queue" also shows the new name.
        dao.saveTracks(Arrays.asList(played, queued));
        Track saved = dao.query("SELECT * FROM t_track WHERE id = 'played'", null).get(0);
        assertEquals("New", saved.username);
        assertTrue(saved.lastPlayTime != null && saved.addFavoritesTime != null);
        assertEquals("New", new PlayerTrackDao(app).query(null, null).get(0).username);
    }

    @Test
    public void playlistMembershipCountsAndDeletes() {
        TrackDao trackDao = new TrackDao(app);
        trackDao.saveTracks(tracks("a", "b"));
        PlaylistDao dao = new PlaylistDao(app);
        // The two playlists start with a track count of "0", and their ids are read back from the
        // database.
        dao.insertPlaylists(Arrays.asList(new PlaylistItem(null, "One", "0", null), new PlaylistItem(null, "Two", "0", null)));
        List<PlaylistItem> lists = dao.getPlaylists();
        String one = lists.get(0).id, two = lists.get(1).id;
        // A second "a" and the unknown "gone" add nothing, so playlist one counts 2 rows, a and b.
        dao.addTracksToPlaylist(Arrays.asList("a", "b", "a"), one);
        dao.addTracksToPlaylist(Arrays.asList("a", "gone"), one);
        dao.addTracksToPlaylist(Arrays.asList("a"), two);
        lists = dao.getPlaylists();
        assertEquals("2", lists.get(0).trackCount);
        assertEquals("1", lists.get(1).trackCount);

        // Removing a track from one playlist leaves its link to the other.
        dao.removeTracksFromPlaylist(Arrays.asList("a"), one);
        assertEquals(Arrays.asList("b"), titles(trackDao.getPlaylistTracks(one)));
        assertEquals(Arrays.asList("a"), titles(trackDao.getPlaylistTracks(two)));
        dao.deletePlaylists(Arrays.asList(one));
        lists = dao.getPlaylists();
        assertEquals(1, lists.size());
        assertEquals("Two", lists.get(0).title);
        // Deleting a playlist also removes its track links, which this join on the old id checks.
        assertTrue(trackDao.query("SELECT t.* FROM t_track t JOIN t_playlist_track p ON p.trackId = t.id"
                + " WHERE p.playlistId = " + one, null).isEmpty());
    }

    @Test
    public void queueIsReplacedWithTheTimesOfTracks() {
        TrackDao trackDao = new TrackDao(app);
        trackDao.saveTrack(track("played"));
        trackDao.addFavorites(tracks("fav"));
        PlayerTrackDao queue = new PlayerTrackDao(app);
        queue.replaceAll(tracks("old"));
        // replaceAll drops "old" and keeps the given order, and each row takes both times from
        // t_track, which are null for the unknown "new".
        queue.replaceAll(tracks("played", "fav", "new"));
        List<Track> read = queue.query(null, null);
        assertEquals(Arrays.asList("played", "fav", "new"), titles(read));
        assertTrue(read.get(0).lastPlayTime != null && read.get(0).addFavoritesTime == null);
        assertTrue(read.get(1).lastPlayTime == null && read.get(1).addFavoritesTime != null);
        assertNull(read.get(2).lastPlayTime);
        assertNull(read.get(2).addFavoritesTime);
    }
}
