/*
 * Binds the recent-track list to rows of a SwipeListView, drawing each row's title, counts, cover
 * and favourite state, and records which rows are checked in select mode. The owning fragment must
 * call setListView before any row is drawn or select mode is set, because both use swipeListView
 * without a null check. It must also call setSelectedIds with a list before toggleSelection is
 * used. Favourite changes are written straight to HomeActivity.trackDb and to the Track object.
 * The context is cast to HomeActivity, so the adapter only works inside that activity.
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
import java.util.Date;
import java.util.List;

public class RecentTracksAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: the fragment removes items from this same list after deletes.
	 */
	private List<Track> tracks;
	private boolean selectMode = false;
	private SwipeListView swipeListView = null;
	/**
	 * Ids of the checked tracks. It is null outside select mode, and the fragment installs a new
	 * list when select mode starts.
	 */
	private List<String> selectedIds = null;
	private Context context;

	public RecentTracksAdapter(Context context) {
		this.context = context;
	}

	public Track getTrack(int position) {
		// Returns null instead of throwing when the list is null or the position is out of range.
		Track track = null;
		try {
			track = tracks.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return track;
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public void setListView(SwipeListView listView) {
		this.swipeListView = listView;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		if (selectMode) {
			// Select mode uses 20% of the screen width and normal mode uses 70%: on a 1080 px
			// screen that is 216 px versus 756 px.
			swipeListView.setOffsetLeft(HomeActivity.screenWidth * 2 / 10);
		} else {
			swipeListView.setOffsetLeft(HomeActivity.screenWidth * 7 / 10);
		}
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	public void toggleSelection(int position) {
		// Ids are matched with equals, so toggling the same row twice first adds and then removes
		// its id.
		Track track = tracks.get(position);
		if (selectedIds.contains(track.id)) {
			selectedIds.remove(track.id);
		} else {
			selectedIds.add(track.id);
		}

		((HomeActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted through the activity so the redraw runs on the UI thread, whichever
				// thread called toggleSelection.
				notifyDataSetChanged();
			}
		});
	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public boolean isSelectMode() {
		return this.selectMode;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		if (tracks != null && !tracks.isEmpty()) {
			return tracks.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when items are removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each row view is inflated once and its child lookups are cached in a ViewHolder tag;
		// recycled rows skip both steps.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recent_item, null);

			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(util.lockscreen.R.id.title);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.favCount = (TextView) convertView.findViewById(R.id.fav_num);
			holder.playCount = (TextView) convertView
					.findViewById(R.id.play_num);
			holder.playIcon = convertView.findViewById(R.id.play_icon);
			holder.front = (RelativeLayout) convertView
					.findViewById(R.id.front);
			holder.checkedImage = (ImageView) convertView
					.findViewById(R.id.checked_image_view);
			holder.removeButton = (Button) convertView
					.findViewById(R.id.item_remove_button);
			holder.favButton = (ImageView) convertView
					.findViewById(R.id.fav_add);
			holder.playlistButton = (ImageView) convertView
					.findViewById(R.id.playlist_add);
			holder.detailLayout = convertView
					.findViewById(R.id.detail_layout);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final Track track = tracks.get(position);

		// A recycled row may still show the previous track's cover, so it is cleared before the
		// new image is set.
		holder.cover.setImageBitmap(null);
		holder.cover.setImageDrawable(null);

		holder.title.setText(track.title);
		holder.username.setText(track.username);
		holder.favCount.setText(DateFormats.numberFormat.format(track.likesCount));
		holder.playCount.setText(DateFormats.numberFormat.format(track.playbackCount));

		// With zero plays the icon and count are hidden, but INVISIBLE keeps their layout space.
		if (track.playbackCount > 0) {
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.playCount.setVisibility(View.VISIBLE);
		} else {
			holder.playIcon.setVisibility(View.INVISIBLE);
			holder.playCount.setVisibility(View.INVISIBLE);
		}

		swipeListView.recycle(holder.front, position);

		// In select mode every row shows a checkbox, turned on when the track's id is in
		// selectedIds; selectedIds must be non-null here.
		if (selectMode) {
			swipeListView.setItemSwipeEnabled(holder.front, position, false);
			if (selectedIds.contains(track.id)) {
				holder.checkedImage.setImageResource(R.drawable.checkbox_on);
			} else {
				holder.checkedImage.setImageResource(R.drawable.checkbox);
			}
			holder.checkedImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkedImage.setVisibility(View.INVISIBLE);
		}

		if (HomeActivity.trackDb.isCachedFavorite(track)) {
			holder.favButton.setImageResource(R.drawable.fav_anim);
		} else {
			holder.favButton.setImageResource(R.drawable.fav);
		}

		// Listeners are set again on every bind and capture the current position and track, so a
		// recycled row never acts on its former item.
		final HomeActivity activity = (HomeActivity) context;

		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeListView.dismiss(position);
			}
		});

		holder.favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] coordinates = new int[2];
				v.getLocationOnScreen(coordinates);
				activity.playFavAnimation(coordinates);

				// isCachedFavorite, which draws the icon, decides. Clicking sets addFavoritesTime to the
				// current time in milliseconds and adds the track, or else clears it and removes
				// the track by id. The icon is swapped directly, without a list redraw.
				if (!HomeActivity.trackDb.isCachedFavorite(track)) {
					List<Track> addList = new ArrayList<Track>();
					addList.add(track);
					track.addFavoritesTime = String.valueOf(new Date().getTime());

					HomeActivity.trackDb.addFavorites(addList);
					((ImageView) v).setImageResource(R.drawable.fav_anim);
				} else {
					List<String> removeIds = new ArrayList<String>();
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
				swipeListView.closeAnimate(position);

				Intent intent = new Intent(activity,
						AddTrackToPlaylistActivity.class);
				// The id is sent both on its own and as a one-item list, matching the
				// selectedTrackIdList extra that the multi-select flow also sends.
				ArrayList<String> ids = new ArrayList<String>(1);
				ids.add(tracks.get(position).id);
				intent.putExtra("trackId", tracks.get(position).id);
				intent.putExtra("trackTitle", tracks.get(position).title);
				intent.putStringArrayListExtra("selectedTrackIdList", ids);
				RecentTracksAdapter.this.context.startActivity(intent);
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

		// Local tracks hide the detail area; all other tracks show it.
		holder.detailLayout
				.setVisibility(track.id.startsWith("local_") ? View.GONE
						: View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView username;
		TextView favCount;
		TextView playCount;
		View playIcon;
		RelativeLayout front;
		Button removeButton;
		ImageView favButton;
		ImageView playlistButton;
		ImageView checkedImage;
		View detailLayout;
	}
}
