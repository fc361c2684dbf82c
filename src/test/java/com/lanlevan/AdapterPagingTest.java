/*
 * Checks under Robolectric how the search and genre track adapters split a track list into pages:
 * twelve rows a page for search and 120 for genre. Each test reuses one adapter across several
 * list sizes set with setTracks, so the paging state must reset on each new list. assertPages then
 * walks the pages through the adapter's own hasMorePages and loadNextPage.
 */
package com.lanlevan;

import android.widget.BaseAdapter;

import com.lanlevan.model.Track;
import com.lanlevan.view.SearchTrackAdapter;
import com.lanlevan.view.GenreTrackAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AdapterPagingTest {

    /**
     * Only the id is set, t0, t1 and so on, since paging counts rows and never reads their
     * content.
     */
    private static List<Track> tracks(int size) {
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Track track = new Track();
            track.id = "t" + i;
            tracks.add(track);
        }
        return tracks;
    }

    /** A fresh list shows its first page; each further page while there is one, up to every row. */
    private static void assertPages(BaseAdapter adapter, BooleanSupplier hasMore, Runnable next, int size, int pageSize) {
        // The cap of ten pages ends the loop if hasMore never turns false; e.g. size 25 with pages
        // of 12 shows 12, 24 and then 25 rows, and pages ends at 3, which is 25 plus 11 divided by
        // 12.
        int pages = 1;
        assertEquals(Math.min(size, pageSize), adapter.getCount());
        while (hasMore.getAsBoolean() && pages < 10) {
            next.run();
            pages++;
            assertEquals(Math.min(size, pages * pageSize), adapter.getCount());
        }
        assertEquals(size, adapter.getCount());
        // An empty list still counts as one page, hence the max with 1.
        assertEquals(Math.max(1, (size + pageSize - 1) / pageSize), pages);
        // A load past the last page must leave the count unchanged.
        next.run();
        assertEquals(size, adapter.getCount());
    }

    @Test
    public void searchRowsComeTwelveAPageUntilAllAreShown() {
        SearchTrackAdapter adapter = new SearchTrackAdapter(RuntimeEnvironment.getApplication(), null);
        assertFalse(adapter.hasMorePages());
        assertEquals(0, adapter.getCount());
        // Sizes sit on a page bound and one past it, with zero for the empty case.
        for (int size : new int[]{0, 12, 13, 24, 25}) {
            adapter.setTracks(tracks(size));
            assertPages(adapter, adapter::hasMorePages, adapter::loadNextPage, size, 12);
        }
    }

    @Test
    public void genreRowsCome120APageUntilAllAreShown() {
        GenreTrackAdapter adapter = new GenreTrackAdapter(RuntimeEnvironment.getApplication(), null);
        for (int size : new int[]{120, 121, 240, 241}) {
            adapter.setTracks(tracks(size));
            assertPages(adapter, adapter::hasMorePages, adapter::loadNextPage, size, 120);
        }
        // A null list clears the rows and leaves no further page.
        adapter.setTracks(null);
        assertFalse(adapter.hasMorePages());
        assertEquals(0, adapter.getCount());
    }
}
