/*
 * Backs the list in PlaylistAddTrackActivity where the user ticks tracks to add to a playlist. The
 * activity hands over the track list and a list of selected track ids, and each row's checkbox is
 * ticked when its track's id is in that list. toggleSelection flips one id in that shared list and
 * redraws every row on the UI thread. Call both setTracks and setSelectedIds before rows are drawn
 * or toggled, since getView and toggleSelection read both lists without null checks.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.model.Track;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.DateFormats;

import java.util.List;

public class PlaylistAddTrackAdapter extends BaseAdapter{
	private Context context = null;
	private List<Track> tracks = null;
	/**
	 * Holds the caller's list itself rather than a copy, so every toggle made here is seen by
	 * whoever passed it in.
	 */
	private List<String> selectedIds = null;
	
	

	public PlaylistAddTrackAdapter(Context context){
		this.context = context;
	}
	/**
	 * Adds the track's id if it is absent and removes it otherwise, so toggling position 2 twice
	 * leaves the list as it began. The context must be a PlaylistAddTrackActivity for the cast to
	 * succeed.
	 */
	public void toggleSelection(final int position) {
		Track track = tracks.get(position);
		if (selectedIds.contains(track.id)) {
			selectedIds.remove(track.id);
		} else {
			selectedIds.add(track.id);
		}
		((PlaylistAddTrackActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setTracks is
		// called.
		return tracks == null || tracks.isEmpty() ? 0 : tracks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is out of range.
		Track track = null;
		try {
			track = tracks.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return track;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlaylistAddTrackViewHolder holder;
		// Rows are reused: only a new row is inflated, and its child views are looked up once into
		// a holder kept as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.playlist_add_track_item, null);
			holder = new PlaylistAddTrackViewHolder();
			holder.title = (TextView) convertView.findViewById(util.lockscreen.R.id.title);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.favoriteCount = (TextView) convertView.findViewById(R.id.fav_num);
			holder.playCount = (TextView) convertView.findViewById(R.id.play_num);
			holder.checkedImage = (ImageView) convertView.findViewById(R.id.checked_image_view);
			holder.detailLayout = convertView.findViewById(R.id.detail_layout);
			convertView.setTag(holder);
		} else {
			holder = (PlaylistAddTrackViewHolder) convertView.getTag();
		}
		final Track track = tracks.get(position);
		// The cover is cleared first so a reused row doesn't show the previous track's art while
		// the new image loads.
		holder.cover.setImageBitmap(null);
		holder.cover.setImageDrawable(null);
		holder.title.setText(track.title);
		holder.username.setText(track.username);
		holder.favoriteCount.setText(DateFormats.numberFormat.format(track.likesCount));
		holder.playCount.setText(DateFormats.numberFormat.format(track.playbackCount));
		
		if (selectedIds.contains(track.id)) {
			holder.checkedImage.setImageResource(R.drawable.checkbox_on);
		} else {
			holder.checkedImage.setImageResource(R.drawable.checkbox);
		}
		
		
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
		// The detail layout is hidden for local tracks and shown for others, and it is set every
		// time because rows are reused.
		holder.detailLayout.setVisibility(track.id.startsWith("local_")?View.GONE:View.VISIBLE);
		return convertView;
	}

	/**
	 * Caches a row's child views so getView skips findViewById when a row is reused.
	 */
	static class PlaylistAddTrackViewHolder {
		ImageView cover;
		TextView title;
		TextView username;
		TextView favoriteCount;
		TextView playCount;
		ImageView checkedImage;
		View detailLayout;
	}

	
}
