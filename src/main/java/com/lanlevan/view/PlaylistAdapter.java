/*
 * Feeds the playlist picker: each row shows a playlist's title and cover, and a check mark marks
 * the one selected playlist. The selection is kept as a playlist id rather than a position. After
 * setPlaylists swaps in a reloaded list, the same playlist stays checked wherever it lands.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.model.PlaylistItem;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter {	
	private Context context = null;
	private List<PlaylistItem> playlists = null;
	
	/**
	 * Id of the checked playlist; null means no row is checked.
	 */
	private String selectedId = null;
	
	public PlaylistAdapter(Context context, List<PlaylistItem> playlists) {
		this.context = context;
		this.playlists = playlists;
	}
	
	/**
	 * Precondition: playlists must hold this position, and the adapter must have been built with
	 * an AddTrackToPlaylistActivity as its context, because the refresh is posted to that
	 * activity's UI thread.
	 */
	public void selectItem(int position) {
		selectedId = playlists.get(position).id;
		((AddTrackToPlaylistActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PlaylistAdapter.this.notifyDataSetChanged();
				}
		});
	}
	
	/**
	 * Only swaps the list; the caller triggers notifyDataSetChanged.
	 */
	public void setPlaylists(List<PlaylistItem> playlists) {
		this.playlists = playlists;
	}

	@Override
	public int getCount() {
		return playlists != null && !playlists.isEmpty() ? playlists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null, with the error printed, for a null list or an out-of-range position.
		Object item = null;
		try {
			item = playlists.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaylistViewHolder holder = null;
		
		View itemView = convertView;
		if(itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.add_track_to_playlist_item, null);
			 
			holder = new PlaylistViewHolder();
			holder.titleView = (TextView) itemView.findViewById(R.id.playlist_title);
			holder.countView = (TextView) itemView.findViewById(R.id.playlist_track_count);
			holder.coverView = (ImageView) itemView.findViewById(R.id.playlist_image);
			holder.checkedView = (ImageView) itemView.findViewById(R.id.checked_image_view);

			itemView.setTag(holder);
		} else {
			holder = (PlaylistViewHolder) itemView.getTag();
		}

		PlaylistItem item = playlists.get(position);
		holder.titleView.setText(item.title);
		holder.countView.setText(item.trackCount + " audio");
		// The count text is filled in, but its view is hidden.
		holder.countView.setVisibility(View.GONE);
		
		// The cover is reset first so a recycled row never keeps the previous playlist's cover
		// while a new one loads or when this playlist has no artwork.
		holder.coverView.setImageResource(R.drawable.ic_fallback_cover);
		try {
			if(item.artworkUrl != null) {
				// An "http" artwork URL is loaded, any other is a local track's audio file; any
				// failure is caught and the fallback cover stays.
				if(item.artworkUrl.startsWith("http")) {
					ImageLoader.getInstance().displayImage(
							item.artworkUrl, 
							holder.coverView, 
							AppApplication.displayOptions);
				} else {
					ImageLoader.getInstance().displayImage(
							"audio://"+item.streamUrl, 
							holder.coverView,
							AppApplication.displayOptions);
				}
			} else {
				holder.coverView.setImageResource(R.drawable.ic_fallback_cover);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// item.id must be non-null here. Comparing from the item's side also copes with selectedId
		// being null, which leaves every row unchecked.
		if(item.id.equals(selectedId)) {
			holder.checkedView.setImageResource(R.drawable.checkbox_on);
		} else {
			holder.checkedView.setImageResource(R.drawable.checkbox);
		}

		return itemView;
	}
	
	static class PlaylistViewHolder {
		TextView titleView = null;
		TextView countView = null;
		ImageView coverView = null;
		ImageView checkedView = null;
	}

}
