/*
 * Manages playlists: t_playlist holds ids and titles, t_playlist_track links a playlist id to
 * track ids, and track details live in t_track. Reads build PlaylistItem summaries with a track
 * count and the first track's artwork and stream; each write runs its statements in one
 * transaction, so a batch is applied entirely or not at all. Removing a playlist or a link leaves
 * the track rows in t_track.
 */
package com.lanlevan.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDao {
    private DatabaseHelper dbHelper;

    private SQLiteDatabase db;

    public PlaylistDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Each playlist needs a second query for its tracks, so the cost grows with the number of
     * playlists; a link whose track id has no t_track row is not counted.
     */
    public List<PlaylistItem> getPlaylists() {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        List<PlaylistItem> playlists = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM t_playlist", null);
        while (cursor.moveToNext()) {
            PlaylistItem playlist = new PlaylistItem();
            playlist.id = cursor.getString(cursor.getColumnIndex("id"));
            playlist.title = cursor.getString(cursor.getColumnIndex("title"));
            playlists.add(playlist);

            Cursor tracks = db.rawQuery("SELECT t1.* FROM t_track t1 WHERE t1.id IN (SELECT t2.trackId FROM t_playlist_track t2 WHERE t2.playlistId = ?)", new String[]{
                    playlist.id
            });

            // Kept as text, for example "3" for three matching tracks; with "0" the artwork and
            // stream stay null.
            playlist.trackCount = String.valueOf(tracks.getCount());

            // Takes the first row returned; the SQL has no ORDER BY, so which track that is is not
            // fixed.
            if (tracks.moveToFirst()) {
                playlist.artworkUrl = tracks.getString(tracks.getColumnIndex("artworkUrl"));
                playlist.streamUrl = tracks.getString(tracks.getColumnIndex("streamUrl"));
            }
            tracks.close();
        }
        cursor.close();

        return playlists;
    }

    public void insertPlaylists(List<PlaylistItem> playlists) {
        try {
            if (!db.isOpen()) {
                db = dbHelper.getWritableDatabase();
            }

            db.beginTransaction();
            for (PlaylistItem playlist : playlists) {
                // The null id lets AUTOINCREMENT assign the key; only each item's title is used,
                // and the item's own id field is not updated.
                db.execSQL("INSERT INTO t_playlist VALUES(?, ?)", new Object[]{
                        null, playlist.title});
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

    public void removeTracksFromPlaylist(List<String> IDs, String playlistId) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        db.beginTransaction();
        try {
            for (String id : IDs) {
                db.execSQL("DELETE FROM t_playlist_track WHERE playlistId = ? AND trackId = ?",
                        new Object[]{playlistId, id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Closes the connection shared with the other DAOs through the singleton helper; their next
     * call reopens it.
     */
    public void close() {
        db.close();
    }

    public void deletePlaylists(List<String> IDs) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        db.beginTransaction();
        try {
            for (String id : IDs) {
                // Each playlist's links are deleted together with it in the same transaction,
                // while its tracks stay in t_track.
                db.execSQL("DELETE FROM t_playlist_track WHERE playlistId = ?", new Object[]{
                        id});

                db.execSQL("DELETE FROM t_playlist WHERE id = ?", new Object[]{
                        id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    public void addTracksToPlaylist(List<String> ids, String playlistId) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        // A null or empty list returns without starting a transaction.
        if (ids == null || ids.size() == 0) {
            return;
        }

        db.beginTransaction();
        try {
            for (String id : ids) {
                // Adding a track already in the playlist replaces the same key pair, so no
                // duplicate appears.
                db.execSQL("INSERT OR REPLACE INTO t_playlist_track VALUES(?, ?)", new Object[]{
                        playlistId, id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlike addTracksToPlaylist, this first writes the full tracks to t_track, keeping any
     * existing play and favorite times, so the playlist queries can find them.
     */
    public void saveTracksToPlaylist(List<Track> trackList, String playlistId) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        if (trackList == null || trackList.size() == 0) {
            return;
        }

        db.beginTransaction();
        try {
            for (Track track : trackList) {
                db.execSQL("INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                        new Object[]{track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
                db.execSQL("INSERT OR REPLACE INTO t_playlist_track VALUES(?, ?)", new Object[]{
                        playlistId, track.id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
