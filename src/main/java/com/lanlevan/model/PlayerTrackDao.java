/*
 * Stores the player queue as rows of t_player_track and reads them back as Track objects.
 * replaceAll swaps the whole queue in one transaction, filling each row's play and favorite times
 * from the matching t_track row, while query turns any cursor over these columns into tracks and
 * drops those CoverUrls.isExcluded rejects. Each method first reopens the shared connection if a
 * close elsewhere has shut it.
 */
package com.lanlevan.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevan.data.CoverUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks of the player queue (t_player_track)
 */
public class PlayerTrackDao {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public PlayerTrackDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * With sql null the whole queue is read through queryAll; otherwise the caller's SQL runs with
     * selectionArgs and must return these column names, since each value is looked up by name.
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
            // Excluded rows are skipped, so the list can be shorter than the cursor.
            if (CoverUrls.isExcluded(track))
                continue;
            tracks.add(track);
        }

        cursor.close();
        return tracks;
    }

    public void clear() {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }

        db.execSQL("delete from t_player_track");
    }

    public void replaceAll(List<Track> trackList) {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }
        db.beginTransaction();
        // The delete runs inside the same transaction as the inserts, so if an insert throws,
        // endTransaction rolls back and the old queue is left as it was.
        db.execSQL("delete from t_player_track");

        try {
            for (Track track : trackList) {
                // The two subqueries copy lastPlayTime and addFavoritesTime from the t_track row
                // with the same id; when there is no such row they give NULL.
                db.execSQL("INSERT OR REPLACE INTO t_player_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                        new Object[]{track.id, track.title, track.username, track.artworkUrl, track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration, track.id, track.id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor queryAll() {
        if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }
        return db.rawQuery("SELECT * FROM t_player_track", null);
    }

}
