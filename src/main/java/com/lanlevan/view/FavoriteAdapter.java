/*
 * Binds a list of favorite Track objects to rows of a SwipeListView, showing title, uploader,
 * formatted favorite and play counts and a cover image for each row. The owning fragment supplies
 * the track list, the list view and, while editing, a list of selected track ids. setSwipeListView
 * must be called before setEditMode or getView, since both use the list view directly. In edit
 * mode each row shows a checkbox that reflects whether its track id is in the selected list, and
 * toggleSelection flips that membership. Row buttons either open the add-to-playlist screen or
 * delete the favorite from the data store and from the backing list.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.util.DateFormats;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
    /**
     * Read by getView to choose between checkbox rows and normal rows; changed only through
     * setEditMode, so the list view's left offset always matches the mode.
     */
    private boolean editMode = false;
    private SwipeListView swipeListView = null;
    private List<Track> tracks = null;
    /**
     * Ids of tracks picked in edit mode, set by the owner. It must be non-null whenever
     * toggleSelection runs or getView renders in edit mode, because both call contains on it.
     */
    private List<String> selectedIds = null;

    private Context context;


    public FavoriteAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when no list is set or pos is out of range, because any
     * exception from get is caught and logged.
     */
    public Track getTrack(int pos) {
        Track track = null;
        try {
            track = tracks.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return track;
    }

    public void setSwipeListView(SwipeListView swipeListView) {
        this.swipeListView = swipeListView;
    }


    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * Keeps the caller's list object itself, so a row delete here also shrinks the list the caller
     * holds.
     */
    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    /**
     * The offset is a fraction of the screen width, with integer division. On a 1080-pixel screen,
     * edit mode gives 1080*2/10 = 216 and normal mode gives 1080*7/10 = 756. Rows are not redrawn
     * here, so callers notify the adapter afterwards.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            swipeListView.setOffsetLeft(HomeActivity.screenWidth * 2 / 10);
        } else {
            swipeListView.setOffsetLeft(HomeActivity.screenWidth * 7 / 10);
        }
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Adds the track's id if it is absent and removes it if present, so two taps on a row restore
     * the original state. The redraw is posted through the hosting HomeActivity, so the context
     * must be that activity.
     */
    public void toggleSelection(int position) {
        Track track = tracks.get(position);
        if (selectedIds.contains(track.id)) {
            selectedIds.remove(track.id);
        } else {
            selectedIds.add(track.id);
        }
        ((HomeActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        // Zero when no list has been set yet, so the list view can render before setTracks is
        // called.
        return tracks != null && !tracks.isEmpty() ? tracks.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getTrack(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever rows are removed or re-sorted.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The context is cast to HomeActivity here and in toggleSelection, so the adapter only
        // works when it is created with that activity.
        final HomeActivity activity = (HomeActivity) context;

        ViewHolder holder = null;
        // A row is inflated only when the list has none to recycle. The ViewHolder stored as its
        // tag avoids repeating the findViewById lookups on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.favorite_item, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(util.lockscreen.R.id.title);
            holder.username = (TextView) convertView.findViewById(R.id.username);

            holder.cover = (ImageView) convertView.findViewById(R.id.cover);

            holder.favNum = (TextView) convertView.findViewById(R.id.fav_num);
            holder.playNum = (TextView) convertView.findViewById(R.id.play_num);

            holder.playIcon = convertView.findViewById(R.id.play_icon);
            holder.front = (RelativeLayout) convertView.findViewById(R.id.front);

            holder.checkedImage = (ImageView) convertView.findViewById(R.id.checked_image_view);
            holder.removeButton = (Button) convertView.findViewById(R.id.item_remove_button);
            holder.playlistAdd = (ImageView) convertView.findViewById(R.id.playlist_add);

            holder.detailLayout = convertView.findViewById(R.id.detail_layout);
            holder.delete =  (ImageView)convertView.findViewById(R.id.delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Track track = tracks.get(position);

        // Clears the old image first, because a recycled row would otherwise show the previous
        // track's cover until the new load finishes.
        holder.cover.setImageBitmap(null);
        holder.cover.setImageDrawable(null);
        holder.title.setText(track.title);
        holder.username.setText(track.username);

        holder.favNum.setText(DateFormats.numberFormat.format(track.likesCount));
        holder.playNum.setText(DateFormats.numberFormat.format(track.playbackCount));

        // The play count and its icon are made invisible rather than gone when the count is zero,
        // so the row keeps its layout.
        if (track.playbackCount > 0) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playNum.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.INVISIBLE);
            holder.playNum.setVisibility(View.INVISIBLE);
        }

        swipeListView.recycle(holder.front, position);

        if (editMode) {
            swipeListView.setItemSwipeEnabled(holder.front, position, false);
            // Checkbox state is recomputed from selectedIds on every bind, so it stays correct
            // when rows are recycled.
            if (selectedIds.contains(track.id)) {
                holder.checkedImage.setImageResource(R.drawable.checkbox_on);
            } else {
                holder.checkedImage.setImageResource(R.drawable.checkbox);
            }
            holder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkedImage.setVisibility(View.INVISIBLE);
        }

        // Listeners are replaced on every bind, so a recycled row's buttons act on the current
        // position and not the one it was first inflated for.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeListView.dismiss(position);
            }
        });
        holder.playlistAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeListView.closeAnimate(position);

                // add to playlist
                Intent intent = new Intent(activity, AddTrackToPlaylistActivity.class);
                ArrayList<String> selectedTrackIdList = new ArrayList<String>(1);
                // The playlist screen receives the track both as single id and title extras and as
                // a one-element id list.
                selectedTrackIdList.add(tracks.get(position).id);

                intent.putExtra("trackId", tracks.get(position).id);
                intent.putExtra("trackTitle", tracks.get(position).title);
                intent.putStringArrayListExtra("selectedTrackIdList", selectedTrackIdList);
                context.startActivity(intent);
            }
        });
        // Removes the favorite from the data store first, then removes this Track from the shared
        // list and redraws.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> ids = new ArrayList<String>();
                ids.add(track.id);
                HomeActivity.trackDb.removeFavorites(ids);
                tracks.remove(track);
                notifyDataSetChanged();
            }
        });

        if (track.artworkUrl != null) {
            if (track.id.startsWith("local_")) {
                ImageLoader.getInstance().displayImage("audio://" + track.path, holder.cover, AppApplication.displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(track.artworkUrl, holder.cover, AppApplication.displayOptions);
            }

        } else {
            holder.cover.setImageResource(R.drawable.ic_fallback_cover);
        }

        // Local tracks hide the detail layout holding the counts.
        holder.detailLayout.setVisibility(track.id.startsWith("local_") ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Caches one row's child views; it is attached as the row's tag when the row is first
     * inflated.
     */
    static class ViewHolder {
        TextView title;
        TextView username;
        ImageView cover;
        TextView favNum;
        TextView playNum;
        View playIcon;
        View detailLayout;
        RelativeLayout front;
        ImageView playlistAdd;
        Button removeButton;
        ImageView checkedImage;
        ImageView delete;
    }
}
