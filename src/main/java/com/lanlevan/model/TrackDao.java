/*
 * Reads and writes t_track, the store of full track records, and keeps each track's lastPlayTime
 * (recent plays) and addFavoritesTime (favorites) there, copying metadata and favorite times onto
 * matching rows of the player-queue table. Reads that build lists skip the tracks
 * CoverUrls.isExcluded rejects. Next to the database it keeps an in-memory list of favorite ids:
 * the favorite reads replace it and the add and remove methods adjust it, so isCachedFavorite can
 * answer without a query. Pruning can run in two steps: trimRecentlyPlayed clears old play times,
 * then deleteUnused drops rows that nothing refers to.
 */
package com.lanlevan.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevan.data.CoverUrls;

import java.util.ArrayList;
import java.util.List;

public class TrackDao {
    /**
     * Ids from the last favorites read and the changes since, used by isCachedFavorite without a
     * database query.
     */
    private List<String> cachedFavoriteIds;
    private DatabaseHelper dbHelper;
    /**
     * Each method reopens this from the shared helper when a close, here or in another DAO, has
     * shut it.
     */
    private SQLiteDatabase db;

    public TrackDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
        cachedFavoriteIds = new ArrayList<>();
    }

    /**
     * Replaces the cache with the given ids; a null list leaves the previous cache untouched.
     */
    private void cacheIds(List<Track> trackList) {
        if (trackList != null) {
            cachedFavoriteIds.clear();

            for (Track track : trackList) {
                cachedFavoriteIds.add(track.id);
            }
        }
    }

    /**
     * Returns the t_track rows linked to the playlist; a link whose track id has no t_track row
     * yields nothing, and the rows come back in whatever order SQLite returns.
     */
    public List<Track> getPlaylistTracks(String playlistId) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        Cursor cursor = db.rawQuery("SELECT t1.* FROM t_track t1 WHERE t1.id IN (SELECT t2.trackId FROM t_playlist_track t2 WHERE t2.playlistId = ?)", new String[]{playlistId});

        List<Track> tracks = new ArrayList<>();
        while (cursor.moveToNext()) {
            Track track = new Track();
            track.id = cursor.getString(cursor.getColumnIndex("id"));
            track.title = cursor.getString(cursor.getColumnIndex("title"));
            track.username = cursor.getString(cursor.getColumnIndex("username"));
            track.artworkUrl = cursor.getString(cursor.getColumnIndex("artworkUrl"));
            track.streamUrl = cursor.getString(cursor.getColumnIndex("streamUrl"));
            track.permalinkUrl = cursor.getString(cursor.getColumnIndex("permalinkUrl"));
            track.playbackCount = cursor.getLong(cursor.getColumnIndex("playbackCount"));
            track.likesCount = cursor.getLong(cursor.getColumnIndex("likesCount"));
            track.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            track.lastPlayTime = cursor.getString(cursor.getColumnIndex("lastPlayTime"));
            track.addFavoritesTime = cursor.getString(cursor.getColumnIndex("addFavoritesTime"));
            if (CoverUrls.isExcluded(track))
                continue;
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    /**
     * With sql null all of t_track is read through queryAll; custom SQL must return the t_track
     * column names, since each value is looked up by name.
     */
    public List<Track> query(String sql, String[] selectionArgs) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        List<Track> tracks = new ArrayList<>();
        Cursor cursor;
        if (sql == null) {
            cursor = queryAll();
        } else {
            cursor = db.rawQuery(sql, selectionArgs);
        }
        while (cursor.moveToNext()) {
            Track track = new Track();
            track.id = cursor.getString(cursor.getColumnIndex("id"));
            track.title = cursor.getString(cursor.getColumnIndex("title"));
            track.username = cursor.getString(cursor.getColumnIndex("username"));
            track.artworkUrl = cursor.getString(cursor.getColumnIndex("artworkUrl"));
            track.streamUrl = cursor.getString(cursor.getColumnIndex("streamUrl"));
            track.permalinkUrl = cursor.getString(cursor.getColumnIndex("permalinkUrl"));
            track.playbackCount = cursor.getLong(cursor.getColumnIndex("playbackCount"));
            track.likesCount = cursor.getLong(cursor.getColumnIndex("likesCount"));
            track.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            track.lastPlayTime = cursor.getString(cursor.getColumnIndex("lastPlayTime"));
            track.addFavoritesTime = cursor.getString(cursor.getColumnIndex("addFavoritesTime"));
            if (CoverUrls.isExcluded(track))
                continue;
            tracks.add(track);
        }

        cursor.close();
        return tracks;
    }

    /**
     * true gives the newest favorites first and false the oldest first; the result, at most 200
     * tracks after exclusions, then becomes the id cache.
     */
    public List<Track> getFavorites(boolean order) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        String query;
        if (order) {
            // Caps at 200 rows; addFavoritesTime holds datetime('now') text, which sorts by date
            // and time.
            query = "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.addFavoritesTime DESC LIMIT 200";
        } else {
            query = "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.addFavoritesTime ASC LIMIT 200";
        }

        List<Track> trackList = query(query, null);
        cacheIds(trackList);
        return trackList;
    }

    /**
     * Removes tracks that are in no playlist, not in the queue, have no play time and are not
     * favorites; for example, a track saved by saveTracks but never played or favorited goes once
     * it leaves the queue.
     */
    public void deleteUnused() {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM t_track WHERE id NOT IN (SELECT trackId FROM t_playlist_track UNION SELECT id FROM t_player_track) AND lastPlayTime IS NULL AND addFavoritesTime IS NULL");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null track is ignored; otherwise the row is upserted and stamped as played now, both in
     * one transaction.
     */
    public void saveTrack(Track track) {
        if (track != null) {
            if (!db.isOpen()) {
                db = dbHelper.getWritableDatabase();
            }
            db.beginTransaction();

            try {
                // The subqueries read the row's current times, so an existing track keeps its play
                // and favorite times and a new id starts with both NULL.
                db.execSQL("INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))", new Object[]{
                        track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
                // datetime('now') stores the UTC date and time, so plays on different days sort in
                // order.
                db.execSQL("UPDATE t_track SET lastPlayTime = datetime('now') WHERE id = ?", new Object[]{track.id});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts every track and refreshes the metadata of any queue row with the same id, leaving
     * play and favorite times alone; a track not in the queue matches no queue row.
     */
    public void saveTracks(List<Track> trackList) {
        if (trackList == null || trackList.isEmpty()) {
            return;
        }

        try {
            if (!db.isOpen()) {
                db = dbHelper.getWritableDatabase();
            }

            db.beginTransaction();
            for (Track track : trackList) {
                db.execSQL("INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))", new Object[]{
                        track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
                db.execSQL("UPDATE t_player_track SET title=?, username=?, artworkUrl=?, streamUrl=?, permalinkUrl=?,  playbackCount=?, likesCount=?, duration=? WHERE id=?", new Object[]{track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as getFavorites but sorted by title, true for descending; it also replaces the id
     * cache.
     */
    public List<Track> getFavoritesByTitle(boolean order) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        String query;
        if (order) {
            query = "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.title DESC LIMIT 200";
        } else {
            query = "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.title ASC LIMIT 200";
        }

        List<Track> trackList = query(query, null);
        cacheIds(trackList);
        return trackList;

    }

    /**
     * Keeps play times only on the most recent tracks getPlayedNotFavorite returns: with 350 such
     * tracks, subList(299, 350) gives the 51 oldest ids, whose lastPlayTime is cleared, so 299
     * keep theirs. Favorites, queued tracks and playlist tracks are not in that list, so they are
     * left alone.
     */
    public void trimRecentlyPlayed() {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        List<Track> playedList = getPlayedNotFavorite();
        if (playedList != null && playedList.size() > 300) {
            playedList = playedList.subList(299, playedList.size());
            List<String> remIDs = new ArrayList<>(playedList.size());
            for (Track track : playedList) {
                remIDs.add(track.id);
            }
            clearLastPlayTime(remIDs);
        }
    }

    /**
     * Each id's lastPlayTime is set to NULL in one transaction; an id with no row changes nothing.
     */
    public void clearLastPlayTime(List<String> IDs) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        db.beginTransaction();
        try {
            for (String id : IDs) {
                db.execSQL("UPDATE t_track SET lastPlayTime = NULL WHERE id = ?", new Object[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Checks only this instance's in-memory cache, so it reflects the last favorite read plus
     * later add and remove calls here, not favorites changed through another TrackDao.
     */
    public boolean isCachedFavorite(Track track) {
        return track != null && cachedFavoriteIds != null
                && cachedFavoriteIds.contains(track.id);

    }

    /**
     * The caller must close the returned cursor.
     */
    public Cursor queryAll() {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }
        return db.rawQuery("SELECT * FROM t_track", null);
    }

    public void addFavorites(List<Track> trackList) {
        // The added ids join the cache, as in addFavoritesByIds; trackList must not be null.
        for (Track track : trackList) {
            cachedFavoriteIds.add(track.id);
        }

        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        db.beginTransaction();
        try {
            for (Track track : trackList) {
                db.execSQL("INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                        new Object[]{track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
                db.execSQL("UPDATE t_player_track SET title=?, username=?, artworkUrl=?, streamUrl=?, permalinkUrl=?,  playbackCount=?, likesCount=?, duration=? WHERE id=?", new Object[]{track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id});
                // A track that is already a favorite gets a new time, which moves it to the top of
                // getFavorites(true).
                db.execSQL("UPDATE t_track SET addFavoritesTime = datetime('now') WHERE id = ?", new Object[]{track.id});
                db.execSQL("UPDATE t_player_track SET addFavoritesTime = datetime('now') WHERE id = ?", new Object[]{track.id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Newest plays first, at most 200; unlike the favorite reads it leaves the id cache unchanged.
     */
    public List<Track> getRecentlyPlayed() {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        String query = "SELECT * FROM t_track t WHERE t.lastPlayTime IS NOT NULL ORDER BY t.lastPlayTime DESC LIMIT 200";
        return query(query, null);

    }

    /**
     * Ids join the cache first; in the database only rows that already exist in t_track or the
     * queue get stamped, so an unknown id ends up in the cache but in no table.
     */
    public void addFavoritesByIds(List<String> IDs) {
        if (IDs != null) {
            cachedFavoriteIds.addAll(IDs);
        }

        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        db.beginTransaction();
        try {
            for (String id : IDs) {
                db.execSQL("UPDATE t_track SET addFavoritesTime = datetime('now') WHERE id = ?", new Object[]{id});
                db.execSQL("UPDATE t_player_track SET addFavoritesTime = datetime('now') WHERE id = ?", new Object[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Track> getPlayedNotFavorite() {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        // Played, not a favorite, in no playlist and not queued, newest first and with no limit:
        // the tracks whose play time trimRecentlyPlayed may clear.
        String query = "SELECT * FROM t_track t WHERE t.lastPlayTime IS NOT NULL AND t.addFavoritesTime IS NULL AND t.id NOT IN (SELECT trackId FROM t_playlist_track UNION SELECT id FROM t_player_track) ORDER BY t.lastPlayTime DESC";
        return query(query, null);

    }

    /**
     * removeAll drops every copy of each id from the cache, and the favorite time is cleared in
     * both tables; the rows remain, so deleteUnused may later remove them.
     */
    public void removeFavorites(List<String> IDs) {
        if (IDs != null) {
            cachedFavoriteIds.removeAll(IDs);
        }

        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        db.beginTransaction();
        try {
            for (String id : IDs) {

                db.execSQL("UPDATE t_track SET addFavoritesTime = NULL WHERE id = ?",
                        new Object[]{id});
                db.execSQL("UPDATE t_player_track SET addFavoritesTime = NULL WHERE id = ?",
                        new Object[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Closes the connection shared through the helper; the other methods here and in the other
     * DAOs reopen it on their next call.
     */
    public void close() {
        db.close();
    }

}
