/*
 * Fetches tracks from the web API with a GET request built from the preferences' base address,
 * "/tracks?", the caller's query and the client id. searchTracks builds a keyword query; getTracks
 * performs the request, turns each object of the JSON array reply into a Track and drops excluded
 * songs unless unfiltered. HTTP and JSON failures both reach the caller as IOException.
 */
package com.lanlevan.api;

import com.lanlevan.AppApplication;
import com.lanlevan.data.CoverUrls;
import com.lanlevan.model.Track;
import com.util.AppPreferences;
import com.util.StreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the track web API at the address in AppPreferences "urls".
 */
public class TrackApi {

    /**
     * Tracks whose title or user holds the keyword. With unfiltered false, the songs of
     * AppPreferences.getFilterSongs() are dropped.
     */
    public static List<Track> searchTracks(String keyword, int offset, int limit, boolean unfiltered) throws IOException {
        // The keyword "lo fi" with offset 20 and limit 10 gives "q=lo+fi&offset=20&limit=10".
        return getTracks("q=" + URLEncoder.encode(keyword, "UTF-8") + "&offset=" + offset + "&limit=" + limit, unfiltered);
    }

    /**
     * query must already be URL-encoded; CoverUrls.loadTracks passes a genre query through here
     * too.
     */
    public static List<Track> getTracks(String query, boolean unfiltered) throws IOException {
        AppPreferences preferences = AppPreferences.getInstance(AppApplication.instance);
        HttpURLConnection connection = (HttpURLConnection) new URL(preferences.getUrls() + "/tracks?" + query
                + "&client_id=" + URLEncoder.encode(preferences.getSoundClientId(), "UTF-8")).openConnection();
        try {
            // Any status but 200, redirects included, fails the whole call.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            JSONArray rows = new JSONArray(StreamReader.readStreamToString(connection.getInputStream(), "UTF-8"));
            List<Track> tracks = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Track track = new Track();
                // id and title are required: a row without them throws JSONException, which loses
                // the whole reply as an IOException; the count fields read as 0 when missing.
                track.id = row.getString("id");
                track.title = row.getString("title");
                track.username = row.optString("username", null);
                track.artworkUrl = row.optString("artworkUrl", null);
                track.streamUrl = row.optString("streamUrl", null);
                track.permalinkUrl = row.optString("permalinkUrl", null);
                track.playbackCount = row.optLong("playbackCount");
                track.likesCount = row.optLong("likesCount");
                track.duration = row.optLong("duration");
                if (unfiltered || !CoverUrls.isExcluded(track)) {
                    tracks.add(track);
                }
            }
            return tracks;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            // Runs on success and on every failure, after the reply has been read.
            connection.disconnect();
        }
    }
}
