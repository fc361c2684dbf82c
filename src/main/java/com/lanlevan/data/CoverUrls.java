package com.lanlevan.data;

import com.lanlevan.AppApplication;
import com.lanlevan.api.TrackApi;
import com.lanlevan.model.Track;
import com.util.AppPreferences;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The genres of the track API with their covers, and the filter that hides songs.
 */
public class CoverUrls {
    /**
     * Genre name to its cover, a path under the track API's address.
     */
    public static final Map<String, String> genreCovers = new HashMap<>();

    static {
        genreCovers.put("Classical", "/covers/genre_classical.png");
        genreCovers.put("Electronic", "/covers/genre_electronic.png");
        genreCovers.put("Hip Hop", "/covers/genre_hiphop.png");
        genreCovers.put("Jazz", "/covers/genre_jazz.png");
        genreCovers.put("Pop", "/covers/genre_pop.png");
        genreCovers.put("Rock", "/covers/genre_rock.png");
    }

    public static String getCoverUrl(String name) {
        return AppPreferences.getInstance(AppApplication.instance).getUrls() + genreCovers.get(name);
    }

    /**
     * The genre's tracks from the track API; unfiltered as in TrackApi.searchTracks.
     */
    public static List<Track> loadTracks(String genre, boolean unfiltered) throws IOException {
        return TrackApi.getTracks("genre=" + URLEncoder.encode(genre, "UTF-8") + "&offset=0&limit=200", unfiltered);
    }

    /**
     * AppPreferences.getFilterSongs() holds entries "title--username" separated by ",", compared
     * without case.
     */
    public static boolean isExcluded(Track track) {
        String song = track.title + "--" + track.username;
        for (String entry : AppPreferences.getInstance(AppApplication.instance).getFilterSongs().split(",")) {
            if (entry.trim().equalsIgnoreCase(song)) {
                return true;
            }
        }
        return false;
    }
}
