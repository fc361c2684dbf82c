/*
 * Feeds a playlist's track rows into a SwipeListView. In normal mode rows can be swiped and carry
 * remove, add-to-playlist and delete buttons. In selection mode rows show checkboxes and cannot be
 * swiped. The owning fragment supplies the list view, the tracks, the playlist id and, in
 * selection mode, a selected-id list, and it switches modes through setSelectionMode. Deleting a
 * row removes the track from the current playlist in the playlist database and from the in-memory
 * list. The add button opens AddTrackToPlaylistActivity with that track's id and title.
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

import com.fortysevendeg.swipelistview.SwipeListView;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.DateFormats;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseAdapter {
	private boolean selectionMode = false;
	private Context context = null;
	private SwipeListView swipeListView = null;
	private List<Track> tracks = null;
	private List<String> selectedIds = null;
	/**
	 * Identifies the playlist that row deletes remove tracks from; it is set through
	 * setPlaylistId.
	 */
	private String playlistId = null;
	

	/**
	 * The list view may be null here, provided setSwipeListView is called before getView or
	 * setSelectionMode uses it.
	 */
	public TrackAdapter(Context context, List<Track> tracks, String playlistId, SwipeListView swipeListView) {
		this.context = context;
		this.swipeListView = swipeListView;
		this.tracks = tracks;
		this.playlistId = playlistId;
	}

	/**
	 * Returns null instead of throwing for a null list or an out-of-range position.
	 */
	public Track getTrack(int position) {
		Track track = null;
		try {
			track = tracks.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return track;
	}

	
	public void setSwipeListView(SwipeListView swipeListView) {
		this.swipeListView = swipeListView;
	}
	
	
	public void setPlaylistId(String playlistId){
		this.playlistId = playlistId;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}
	
	
	
	
	/**
	 * Returns the adapter's own list, so callers that remove from it change the rows directly, as
	 * the fragment's delete does.
	 */
	public List<Track> getTracks(){
		return tracks;
	}

	/**
	 * Moves the list's left offset to 20% of the screen width in selection mode and 70% otherwise,
	 * which is 216 or 756 on a 1080-pixel screen.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		if (selectionMode) {
			swipeListView.setOffsetLeft(HomeActivity.screenWidth * 2 / 10);
		} else {
			swipeListView.setOffsetLeft(HomeActivity.screenWidth * 7 / 10);
		}
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Adds or removes the track's id in the selected list, then redraws on the UI thread. The
	 * context must be a HomeActivity, and selectedIds must be non-null.
	 */
	public void toggleSelection(final int position) {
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

	public boolean isSelectionMode() {
		return selectionMode;
	}

	@Override
	public int getCount() {
		return tracks == null || tracks.isEmpty() ? 0 : tracks.size();
	}

	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		TrackViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.playlist_item, null);
			holder = new TrackViewHolder();
			holder.title = (TextView) convertView.findViewById(util.lockscreen.R.id.title);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.favoriteCount = (TextView) convertView.findViewById(R.id.fav_num);
			holder.playCount = (TextView) convertView.findViewById(R.id.play_num);
			holder.playIcon = convertView.findViewById(R.id.play_icon);
			holder.removeButton = (Button) convertView
					.findViewById(R.id.item_remove_button);
			holder.checkedImage = (ImageView) convertView.findViewById(R.id.checked_image_view);
			holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.playlistAddButton = (ImageView) convertView.findViewById(R.id.playlist_add);
			holder.detailLayout = convertView.findViewById(R.id.detail_layout);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (TrackViewHolder) convertView.getTag();
		}
		final Track track = tracks.get(position);
		// Both the bitmap and the drawable are cleared so a reused row shows no old cover while
		// the new one loads.
		holder.cover.setImageBitmap(null);
		holder.cover.setImageDrawable(null);
		holder.title.setText(track.title);
		holder.username.setText(track.username);
		holder.favoriteCount.setText(DateFormats.numberFormat.format(track.likesCount));
		holder.playCount.setText(DateFormats.numberFormat.format(track.playbackCount));
		// The play icon and count show only for tracks played at least once. INVISIBLE keeps their
		// space, so the row layout doesn't shift.
		if (track.playbackCount > 0) {
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.playCount.setVisibility(View.VISIBLE);
		} else {
			holder.playIcon.setVisibility(View.INVISIBLE);
			holder.playCount.setVisibility(View.INVISIBLE);
		}
		// Resets any swipe state left on a reused row for this position before the current mode is
		// applied.
		swipeListView.recycle(holder.front, position);
		if (selectionMode) {
			swipeListView.setItemSwipeEnabled(holder.front, position,false);
			if (selectedIds.contains(track.id)) {
				holder.checkedImage.setImageResource(R.drawable.checkbox_on);
			} else {
				holder.checkedImage.setImageResource(R.drawable.checkbox);
			}
			holder.checkedImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkedImage.setVisibility(View.INVISIBLE);
		}
		final HomeActivity activity = (HomeActivity) context;
		// The position captured when the row was bound is the one that dismiss and the add button
		// use.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeListView.dismiss(position);
			}
		});
		
		// Closes the row's swipe first, then passes the track id, the title and a one-item id list
		// to the next screen.
		holder.playlistAddButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				swipeListView.closeAnimate(position);
				Intent intent = new Intent(activity,AddTrackToPlaylistActivity.class);	
				ArrayList<String> ids = new ArrayList<String>(1);
				ids.add(tracks.get(position).id);
				intent.putExtra("trackId",tracks.get(position).id);
				intent.putExtra("trackTitle", tracks.get(position).title);
				intent.putStringArrayListExtra("selectedTrackIdList", ids);
				context.startActivity(intent);
			}
			
		});
		// Removes the track from the current playlist in the database, then from the in-memory
		// list by object.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> ids = new ArrayList<String>();
				ids.add(track.id);
				HomeActivity.playlistDb.removeTracksFromPlaylist(ids, playlistId);
				tracks.remove(track);
				TrackAdapter.this.notifyDataSetChanged();
			}
		});
		

		if (track.artworkUrl != null) {
			if (track.id.startsWith("local_")) {
				ImageLoader.getInstance().displayImage("audio://" + track.path, holder.cover,
						AppApplication.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage(track.artworkUrl, holder.cover,
						AppApplication.displayOptions);
			}
		} else {
			holder.cover.setImageResource(R.drawable.ic_fallback_cover);
		}
		
		// Hides the detail layout for local tracks, set every time because rows are reused.
		holder.detailLayout.setVisibility(track.id.startsWith("local_") ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/**
	 * Caches a row's child views in its tag so a reused row skips the lookups.
	 */
	static class TrackViewHolder {
		ImageView cover;
		TextView title;
		TextView username;
		TextView favoriteCount;
		TextView playCount;
		View playIcon;
		Button removeButton;
		RelativeLayout front;
		ImageView checkedImage;
		ImageView deleteButton;
		ImageView playlistAddButton;
		View detailLayout;
	}

	

}
