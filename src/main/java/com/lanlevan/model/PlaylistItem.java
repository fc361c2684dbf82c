package com.lanlevan.model;

/**
 * All fields are strings, trackCount included, because it is filled in display form.
 */
public class PlaylistItem {
    public String
    /**
     * The item id.
     */
            id,
    /**
     * The item title.
     */
            title,
    /**
     * The stream url of the first track in this playlist.
     */
            streamUrl,
    /**
     * The number of tracks in this playlist.
     */
            trackCount,
    /**
     * The item artwork url.
     */
            artworkUrl;

    public PlaylistItem() {

    }

    public PlaylistItem(String id, String title, String trackCount, String artworkUrl) {
        this.id = id;
        this.title = title;
        this.trackCount = trackCount;
        this.artworkUrl = artworkUrl;
    }
}
