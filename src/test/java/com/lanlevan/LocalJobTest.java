/*
 * Checks the home tab at index 3, which lists the device's audio through the media content
 * provider and plays a row when it is tapped. Media is registered under the "media" authority, so
 * the app's queries get its two fixed rows.
 */
package com.lanlevan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocalJobTest extends Harness {

    /** MediaStore's audio table with two music files. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI, selection and sort order, so every query gets the same two rows.
            // The values fill the caller's projection by position, and MatrixCursor.addRow throws
            // if the projection does not have exactly five columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "Harbour Song", "Ana", "/sdcard/Music/harbour.mp3", 9000L});
            cursor.addRow(new Object[]{3L, "Field Notes", "Ben", "/sdcard/Music/field.mp3", 8000L});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theLocalTabListsTheDevicesAudioAndATapPlaysIt() {
        // Registered before launch, so the local tab's first query already reaches it.
        Robolectric.setupContentProvider(Media.class, "media");
        launch();
        PlaybackService.homeFragment.viewPager.setCurrentItem(3);
        idle(500);
        ListView list = (ListView) PlaybackService.homeFragment.fragments.get(3).getView().findViewById(R.id.local_list_view);
        // The adapter keeps the cursor's row order, so Harbour Song, the first row, is item 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Harbour Song", ((Track) list.getAdapter().getItem(0)).title);

        // Row 1 is Field Notes, whose id column is 3. The track's id is built as "local_" plus
        // that id, and its stream URL is the file path.
        tapRow(list, 1);
        // Covers the 100 ms prepare time that Harness gives every media file.
        idle(200);
        PlaybackService service = PlaybackService.instance;
        assertEquals("local_3", service.currentTrack.id);
        assertEquals("/sdcard/Music/field.mp3", service.currentTrack.streamUrl);
        assertTrue(service.isPlaying());
    }
}
