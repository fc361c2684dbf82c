/*
 * Feeds the list of playlists into a SwipeListView. In normal mode rows can be swiped and carry
 * remove and delete buttons. In selection mode rows show a checkbox and cannot be swiped. The
 * owner sets the list view, the playlists and, for selection mode, a selected-id list before rows
 * are drawn; setSelectionMode also moves the list view's left offset. A row's delete button
 * removes that playlist from the playlist database and from the adapter's list at once.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.lanlevan.model.PlaylistItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlaylistsAdapter extends BaseAdapter {
	/**
	 * Decides whether getView reads selectedIds, which must be set whenever this is true.
	 */
	private boolean selectionMode = false;
	private SwipeListView listView = null;
	private List<PlaylistItem> playlists = null;
	private List<String> selectedIds = null;
	private Context context;


	public PlaylistsAdapter(Context context) {
		this.context = context;
	}

	public PlaylistItem getPlaylist(int position) {
		PlaylistItem playlist = null;
		try {
			playlist = playlists.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlist;
	}

	public List<PlaylistItem> getPlaylists(){
		return playlists;
	}
	
	
	public void setSwipeListView(SwipeListView listView) {
		this.listView = listView;
	}

	public void setPlaylists(List<PlaylistItem> playlists) {
		this.playlists = playlists;
	}

	/**
	 * The offset is 20% of the screen width in selection mode and 70% otherwise, so on a
	 * 1080-pixel screen it is 216 or 756. The list view must be set first.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		if (selectionMode) {
			listView.setOffsetLeft(HomeActivity.screenWidth * 2 / 10);
		} else {
			listView.setOffsetLeft(HomeActivity.screenWidth * 7 / 10);
		}
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Flips the playlist's id in the selected list and redraws on the UI thread. The context must
	 * be a HomeActivity.
	 */
	public void toggleSelection(final int position) {
		PlaylistItem playlistItem = playlists.get(position);
		if (selectedIds.contains(playlistItem.id)) {
			selectedIds.remove(playlistItem.id);
		} else {
			selectedIds.add(playlistItem.id);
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
		return playlists == null || playlists.isEmpty() ? 0 : playlists.size();
	}

	@Override
	public Object getItem(int position) {
		// Through getPlaylist, a null list or out-of-range position gives null instead of an
		// exception.
		return getPlaylist(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlaylistsViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.playlists_item, null);
			holder = new PlaylistsViewHolder();
			holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.title = (TextView) convertView.findViewById(R.id.playlist_title);
			holder.trackCount = (TextView) convertView
					.findViewById(R.id.playlist_track_count);
			holder.image = (ImageView) convertView
					.findViewById(R.id.playlist_item_image);
			holder.checkedImage = (ImageView) convertView
					.findViewById(R.id.checked_image_view);
			holder.removeButton = (Button) convertView
					.findViewById(R.id.item_remove_button);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (PlaylistsViewHolder) convertView.getTag();
		}
		final PlaylistItem playlist = playlists.get(position);
		holder.title.setText(playlist.title);
		holder.trackCount.setText(playlist.trackCount + " song");
		// The count text is still filled in but kept hidden.
		holder.trackCount.setVisibility(View.GONE);
		// The fallback cover is set first so a reused row doesn't show the previous playlist's
		// image while a new one loads.
		holder.image.setImageResource(R.drawable.ic_fallback_cover);
		// Resets any swipe state left on a reused row for this position before the current mode is
		// applied.
		listView.recycle(holder.front, position);
		if (selectionMode) {
			// Selection mode turns off swiping for the row and ticks its checkbox when the
			// playlist's id is selected.
			listView.setItemSwipeEnabled(holder.front, position, false);
			if (selectedIds.contains(playlist.id)) {
				holder.checkedImage.setImageResource(R.drawable.checkbox_on);
			} else {
				holder.checkedImage.setImageResource(R.drawable.checkbox);
			}
			holder.checkedImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkedImage.setVisibility(View.INVISIBLE);
		}
		final HomeActivity activity = (HomeActivity) context;
		// The position captured when the row was bound is the one dismiss receives.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.dismiss(position);
			}
		});
		
		// Removes the playlist from the list by object rather than by position, then redraws the
		// rows.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> ids = new ArrayList<String>();
				ids.add(playlist.id);
				HomeActivity.playlistDb.deletePlaylists(ids);
				playlists.remove(playlist);
				PlaylistsAdapter.this.notifyDataSetChanged();
			}
		});

		// Any failure while choosing the cover is caught so the row still returns with the
		// fallback image.
		try{
		if (playlist.artworkUrl != null) {
			// An "http" artwork URL is loaded; any other is a local track's, whose audio file is
			// read.
			if (playlist.artworkUrl.startsWith("http")) {
				ImageLoader.getInstance().displayImage(playlist.artworkUrl, holder.image,
						AppApplication.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage("audio://" + playlist.streamUrl, holder.image,
						AppApplication.displayOptions);
			}
		} else {
			holder.image.setImageResource(R.drawable.ic_fallback_cover);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the view's tag.
	 */
	static class PlaylistsViewHolder {
		ImageView image;
		TextView title;
		TextView trackCount;
		Button removeButton;
		RelativeLayout front;
		ImageView checkedImage;
		ImageView deleteButton;
	}

}
