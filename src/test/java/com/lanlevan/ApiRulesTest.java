/*
 * Checks the track API client and the song filter: search matches and paging, the dropping of
 * filtered songs unless asked to keep them, an IOException on a failed request, and a filter list
 * replaced through AppPreferences. The counts asserted depend on the track data served in this
 * test setup.
 */
package com.lanlevan;

import com.lanlevan.api.TrackApi;
import com.lanlevan.data.CoverUrls;
import com.lanlevan.model.Track;
import com.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ApiRulesTest extends Harness {

    private static List<String> ids(List<Track> tracks) {
        List<String> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.id);
        }
        return ids;
    }

    private static Track track(String title, String username) {
        Track track = new Track();
        track.title = title;
        track.username = username;
        return track;
    }

    /**
     * Passes the raw query string to getTracks; a normal return fails the test, and only an
     * IOException passes.
     */
    private static void assertFails(String query) {
        try {
            TrackApi.getTracks(query, false);
            fail("no IOException");
        } catch (IOException expected) {
        }
    }

    @Test
    public void searchReturnsTheMatchesByOffsetAndLimitWithoutTheFilteredSong() throws Exception {
        // The mixed-case query still finds seven matches, and the loop shows each one has the text
        // in its title or username, ignoring case.
        List<Track> all = TrackApi.searchTracks("NiGhT", 0, 100, false);
        assertEquals(7, all.size());
        for (Track track : all) {
            assertTrue(track.title, (track.title + track.username).toLowerCase().contains("night"));
        }
        // Offset 2 and limit 3 must give items 2 to 4 of the full result, so paging slices the
        // same order.
        assertEquals(ids(all.subList(2, 5)), ids(TrackApi.searchTracks("night", 2, 3, false)));

        assertEquals(1, TrackApi.searchTracks("jordan reed", 0, 100, false).size());
        // With true as the last argument filtered songs are kept, so the extra hit is "fool" and
        // it comes first.
        List<Track> unfiltered = TrackApi.searchTracks("jordan reed", 0, 100, true);
        assertEquals(2, unfiltered.size());
        assertEquals("fool", unfiltered.get(0).title);
    }

    @Test
    public void aFailedRequestThrowsIOException() throws Exception {
        assertFails("offset=0&limit=5"); // the server answers 400
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        int closed;
        // Opening and closing a socket on port 0 yields a local port with nothing listening, so
        // the request below fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        preferences.setUrls("http://127.0.0.1:" + closed);
        assertFails("genre=Pop");
    }

    @Test
    public void theFilterMatchesTitleAndUserOfEachEntryIgnoringCase() {
        assertTrue(CoverUrls.isExcluded(track("fool", "Jordan Reed")));
        assertTrue(CoverUrls.isExcluded(track("FOOL", "jordan reed")));
        assertFalse(CoverUrls.isExcluded(track("fool", "Mia Sol")));
        assertFalse(CoverUrls.isExcluded(track("Love by the Pier", "Jordan Reed")));

        // The new list splits entries on commas and title from user on "--", trims spaces and
        // ignores case; it replaces the default, as the last check on "fool" shows.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication())
                .setFilterSongs(" Blue Corner--Dee Marlow, night bus talk--mc tarro ");
        assertTrue(CoverUrls.isExcluded(track("Blue Corner", "Dee Marlow")));
        assertTrue(CoverUrls.isExcluded(track("Night Bus Talk", "MC Tarro")));
        assertFalse(CoverUrls.isExcluded(track("fool", "Jordan Reed")));
    }
}
