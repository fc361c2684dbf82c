package com.lanlevan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A track of the web API or of the device; the fields are the t_track columns, plus path for a
 * local file.
 */
public class Track implements Parcelable {
    public String id;
    public String title;
    public String username;
    public String artworkUrl;
    public String streamUrl;
    public String permalinkUrl;
    public long playbackCount;
    public long likesCount;
    /**
     * In milliseconds.
     */
    public long duration;
    public String lastPlayTime;
    /**
     * Null while the track is not a favorite.
     */
    public String addFavoritesTime;
    /**
     * The audio file of a local track ("local_" id), whose cover loads through "audio://" + path.
     */
    public String path;

    public Track() {
    }

    protected Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        username = in.readString();
        artworkUrl = in.readString();
        streamUrl = in.readString();
        permalinkUrl = in.readString();
        playbackCount = in.readLong();
        likesCount = in.readLong();
        duration = in.readLong();
        lastPlayTime = in.readString();
        addFavoritesTime = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(username);
        dest.writeString(artworkUrl);
        dest.writeString(streamUrl);
        dest.writeString(permalinkUrl);
        dest.writeLong(playbackCount);
        dest.writeLong(likesCount);
        dest.writeLong(duration);
        dest.writeString(lastPlayTime);
        dest.writeString(addFavoritesTime);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
