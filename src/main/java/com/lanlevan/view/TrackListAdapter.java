/*
 * Backs a list of tracks with native ad rows mixed in. setTracks keeps the given list as the
 * ad-free original and builds a separate display copy with TrackAd entries inserted. ListView
 * positions therefore refer to the copy, and callers map them back through getOriginalTracks.
 * Track rows reuse their views through a tagged TrackViewHolder and carry a favourite toggle
 * backed by HomeActivity.trackDb, plus an add-to-playlist button. Ad rows render as empty views.
 * The context must be a HomeActivity, because the row buttons cast it.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.NativeAd;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackListAdapter extends BaseAdapter {

    /**
     * The display list, including ad rows. It is null until setTracks receives a non-null list.
     */
    private List<Track> tracks;
    /**
     * The list last passed to setTracks, held as the same reference, with no ad rows.
     */
    private List<Track> originalTracks;
    private List<String> selectedIds = null;
    private Context context;

    public TrackListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when tracks is null or the position is out of range; the
     * exception is only printed.
     */
    public Track getTrack(int position) {
        Track item = null;
        try {
            item = tracks.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        // A null list clears both lists, so getCount returns 0.
        if (tracks == null) {
            this.tracks = null;
            this.originalTracks = null;
            this.notifyDataSetChanged();
        } else {
            originalTracks = tracks;

            // Ads go into this copy, so the caller's list stays free of ad rows.
            ArrayList<Track> newTracks = new ArrayList<>(tracks);

            // If AdManager returns no ads, the copy is shown without any.
            ArrayList<NativeAd> ads = AdManager.getInstance().getNativeAds(5);

            if (ads.size() > 0) {
                // A list that already holds a TrackAd, such as one taken from getTracks, gets no
                // more ads.
                boolean addAd = true;
                for (Track track : newTracks) {
                    if (track instanceof TrackAd) {
                        addAd = false;
                        break;
                    }
                }

                // Insert an ad after every fourth track unless the list already holds ads
                if (addAd) {
                    // count shifts each insert past the ads already added. With 10 tracks, size is
                    // 2: the first ad goes in at index 4, after tracks 0-3, and the second at
                    // index 9, after tracks 4-7, giving 12 rows. Ads are taken in turn and reused
                    // when there are fewer ads than slots. A list of fewer than 4 tracks gets no
                    // ads.
                    int count = 0;
                    int size = newTracks.size() / 4;
                    for (int i = 1; i <= size; i++) {
                        newTracks.add(i * 4 + count, new TrackAd(ads.get((i - 1) % ads.size())));
                        count++;
                    }
                }
            }

            this.tracks = newTracks;
            this.notifyDataSetChanged();
        }
    }

    public List<Track> getOriginalTracks() {
        return originalTracks;
    }

    @Override
    public int getCount() {
        if (tracks == null || tracks.isEmpty()) {
            return 0;
        } else {
            return tracks.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getTrack(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions in the display list, so they change whenever ads or tracks
        // shift.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final Track track = tracks.get(position);

        if (track instanceof TrackAd) {
            // Ad rows get an empty view.
            rowView = new View(context);
        } else {
            TrackViewHolder holder = null;
            // An ad row's view has no tag, so it is never reused as a track row; a fresh layout is
            // inflated instead.
            if (rowView == null || rowView.getTag() == null) {
                rowView = LayoutInflater.from(context).inflate(R.layout.local_item, null);
                holder = new TrackViewHolder();

                holder.title = (TextView) rowView.findViewById(util.lockscreen.R.id.title);
                holder.username = (TextView) rowView.findViewById(R.id.username);
                holder.cover = (ImageView) rowView.findViewById(R.id.cover);
                holder.frontLayout = (RelativeLayout) rowView.findViewById(R.id.front);
                holder.checkedImage = (ImageView) rowView.findViewById(R.id.checked_image_view);
                holder.removeButton = (Button) rowView.findViewById(R.id.item_remove_button);

                holder.favButton = (ImageView) rowView.findViewById(R.id.fav_add);
                holder.playlistButton = (ImageView) rowView.findViewById(R.id.playlist_add);

                rowView.setTag(holder);
            } else {
                holder = (TrackViewHolder) rowView.getTag();
            }

            // Clears the recycled cover before the new image loads, so the previous row's picture
            // does not linger.
            holder.cover.setImageBitmap(null);
            holder.cover.setImageDrawable(null);
            holder.title.setText(track.title);
            holder.username.setText(track.username);
            holder.checkedImage.setVisibility(View.INVISIBLE);

            // Favourite state for the icon and the click handler comes from the database.
            if (HomeActivity.trackDb.isCachedFavorite(track)) {
                holder.favButton.setImageResource(R.drawable.fav_anim);
            } else {
                holder.favButton.setImageResource(R.drawable.fav);
            }

            // The cast fails unless the adapter was built with a HomeActivity.
            final HomeActivity activity = (HomeActivity) context;

            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    // The favourite animation plays at the button's on-screen position before the
                    // toggle happens.
                    activity.playFavAnimation(pos);

                    // Sets addFavoritesTime to the current time in milliseconds before saving, then
                    // toggles the icon to match.
                    if (!HomeActivity.trackDb.isCachedFavorite(track)) {
                        List<Track> addList = new ArrayList<>();
                        addList.add(track);
                        track.addFavoritesTime = String.valueOf(new Date().getTime());
                        HomeActivity.trackDb.addFavorites(addList);
                        ((ImageView) v).setImageResource(R.drawable.fav_anim);
                    } else {
                        List<String> removeIds = new ArrayList<>();
                        removeIds.add(track.id);
                        track.addFavoritesTime = null;
                        HomeActivity.trackDb.removeFavorites(removeIds);
                        ((ImageView) v).setImageResource(R.drawable.fav);
                    }
                }
            });

            holder.playlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row from tracks by position at click time, not from the track
                    // bound above.
                    Intent intent = new Intent(activity, AddTrackToPlaylistActivity.class);
                    ArrayList<String> selectedIds = new ArrayList<>(1);
                    selectedIds.add(tracks.get(position).id);
                    intent.putExtra("trackId", tracks.get(position).id);
                    intent.putExtra("trackTitle", tracks.get(position).title);
                    intent.putStringArrayListExtra("selectedTrackIdList", selectedIds);
                    context.startActivity(intent);
                }
            });

            if (track.artworkUrl != null) {
                try {
                    ImageLoader.getInstance().displayImage("audio://" + track.path, holder.cover, AppApplication.displayOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.cover.setImageResource(R.drawable.ic_fallback_cover);
            }
        }

        return rowView;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    static class TrackViewHolder {
        RelativeLayout frontLayout;
        ImageView checkedImage;
        ImageView cover;
        TextView title;
        TextView username;
        ImageView favButton;
        Button removeButton;
        ImageView playlistButton;
    }
}
