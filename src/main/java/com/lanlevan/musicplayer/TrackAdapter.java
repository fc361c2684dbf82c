/*
 * Adapts a list of Track objects to rows of the player_item layout for a list view. getView reuses
 * recycled rows through a ViewHolder kept in the view tag. It fills title, user, like and play
 * counts and starts a cover load through the shared ImageLoader. getTrack and getCount tolerate a
 * bad position or a null list, returning null or zero.
 */
package com.lanlevan.musicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.model.Track;
import com.util.DateFormats;

import java.util.List;

/**
 * A track list adapter, which is used by ListView or other controls that have
 * such list with tracks.
 * 
 */
public class TrackAdapter extends BaseAdapter {

	/**
	 * Convert view holder.
	 * 
	 */
	static class ViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView usernameView;
		TextView favNumView;
		TextView playNumView;
		View playIconView;
		View detailLayout;
	}

	private Context context;
	private List<Track> tracks;

	public TrackAdapter(Context context, List<Track> tracks){
		this.context = context;
		this.tracks = tracks;
	}
	
	/**
	 * A position outside the list, or a null list, is caught and yields null instead of throwing.
	 */
	public Track getTrack(int position) {
		Track track = null;
		try {
			track = tracks.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			track = null;
		}
		return track;
	}

	/**
	 * Only swaps the list reference; no change notification is sent from here.
	 */
	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (tracks != null && !tracks.isEmpty()) ? tracks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, hence the suppressed lint warning. The holder is built
			// once per new row and stored in its tag for reuse.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.player_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(util.lockscreen.R.id.title);
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.cover);
			holder.usernameView = (TextView) convertView
					.findViewById(R.id.username);
			holder.favNumView = (TextView) convertView
					.findViewById(R.id.fav_num);
			holder.playNumView = (TextView) convertView
					.findViewById(R.id.play_num);
			holder.playIconView = convertView.findViewById(R.id.play_icon);
			holder.detailLayout = convertView.findViewById(R.id.detail_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Track track = tracks.get(position);
		// A recycled row still holds the previous track's cover, so it is cleared before the new
		// image loads.
		holder.coverView.setImageBitmap(null);
		holder.coverView.setImageDrawable(null);
		holder.titleView.setText(track.title);
		holder.usernameView.setText(track.username);
		holder.favNumView.setText(DateFormats.numberFormat
				.format(track.likesCount));
		holder.playNumView.setText(DateFormats.numberFormat
				.format(track.playbackCount));
		// A track with zero plays hides both the icon and the count while keeping their space.
		if (track.playbackCount > 0) {
			holder.playIconView.setVisibility(View.VISIBLE);
			holder.playNumView.setVisibility(View.VISIBLE);
		} else {
			holder.playIconView.setVisibility(View.INVISIBLE);
			holder.playNumView.setVisibility(View.INVISIBLE);
		}
		
		// artworkUrl gates both branches, so a local track with a null artworkUrl gets the
		// fallback cover rather than its file's art.
		if (track.artworkUrl != null) {
			// Local tracks load their cover from the audio file.
			if (track.id.startsWith("local_")){
				ImageLoader.getInstance().displayImage("audio://" + track.path, holder.coverView, AppApplication.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage(track.artworkUrl, holder.coverView, AppApplication.displayOptions);
			}
		} else {
			holder.coverView.setImageResource(R.drawable.ic_fallback_cover);
		}

		// Ids starting with "local_" mark local tracks, which drop the detail layout and its space
		// entirely.
		holder.detailLayout.setVisibility(track.id.startsWith("local_") ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
