/*
 * Creates and opens the app's SQLite store "music.db" at schema version 1, and hands out one
 * shared helper so the data-access classes all work on the same database. onCreate builds four
 * tables: full track records, a copy of the player queue with identical columns, playlists, and a
 * link table pairing playlist ids with track ids.
 */
package com.lanlevan.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Music database
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "music.db";

    /**
     * The shared helper returned by getInstance, built on its first call.
     */
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Synchronized so two threads making the first call at once cannot build two helpers; the
     * application context is kept instead of the caller's, so the helper does not hold on to a
     * short-lived component.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Inserts elsewhere fill these two tables by position with eleven values (id through
        // duration, then lastPlayTime and addFavoritesTime), so this column order must stay in
        // step with them.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_track(\"id\" text PRIMARY KEY,"
                + "\"title\" text NOT NULL," + "\"username\" text DEFAULT NULL," + "\"artworkUrl\" text DEFAULT NULL,"
                + "\"streamUrl\" text DEFAULT NULL," + "\"permalinkUrl\" text DEFAULT NULL,"
                + "\"playbackCount\" integer NOT NULL," + "\"likesCount\" integer NOT NULL,"
                + "\"duration\" integer NOT NULL," + "\"lastPlayTime\" timestamp DEFAULT NULL,"
                + "\"addFavoritesTime\" timestamp DEFAULT NULL)");

        // t_player_track holds the tracks of the player queue.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_player_track(\"id\" text PRIMARY KEY,"
                + "\"title\" text NOT NULL," + "\"username\" text DEFAULT NULL," + "\"artworkUrl\" text DEFAULT NULL,"
                + "\"streamUrl\" text DEFAULT NULL," + "\"permalinkUrl\" text DEFAULT NULL,"
                + "\"playbackCount\" integer NOT NULL," + "\"likesCount\" integer NOT NULL,"
                + "\"duration\" integer NOT NULL," + "\"lastPlayTime\" timestamp DEFAULT NULL,"
                + "\"addFavoritesTime\" timestamp DEFAULT NULL)");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_playlist" + "(id INTEGER NOT NULL PRIMARY KEY "
                + "AUTOINCREMENT, " + "title TEXT NOT NULL)");
        // The composite key lets a track sit in many playlists but only once in each, so INSERT OR
        // REPLACE of an existing pair leaves a single row.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_playlist_track" + "(playlistId INTEGER NOT NULL, "
                + "trackId TEXT NOT NULL, " + "PRIMARY KEY(playlistId,trackId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
