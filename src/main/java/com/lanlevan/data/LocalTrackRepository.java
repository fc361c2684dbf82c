package com.lanlevan.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanlevan.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's audio files, from MediaStore.
 */
public class LocalTrackRepository {
    private Context context;

    public LocalTrackRepository(Context context) {
        this.context = context;
    }

    /**
     * With newestFirst the last added file comes first, else the list goes by title.
     */
    public List<Track> getTracks(boolean newestFirst) {
        List<Track> tracks = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                newestFirst ? MediaStore.Audio.Media.DATE_ADDED + " DESC" : MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return tracks;
        }
        while (cursor.moveToNext()) {
            Track track = new Track();
            track.id = "local_" + cursor.getLong(0);
            track.title = cursor.getString(1);
            track.username = cursor.getString(2);
            track.path = cursor.getString(3);
            track.streamUrl = track.path;
            // Any value: the rows load the file's own picture through "audio://" + path.
            track.artworkUrl = track.path;
            track.duration = cursor.getLong(4);
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }
}
