/*
 * Feeds a ListView of tracks in pages of 120 rows and mixes ad rows into the list it shows.
 * setTracks keeps the given list as rawTracks and builds a copy with TrackAd entries inserted.
 * getView, getTrack and getCount read that copy, while rawTracks keeps the list without inserted
 * ads. getCount caps the visible rows at page times pageSize, and loadNextPage raises page while
 * hasMorePages says rows remain. Each track row binds title, username, counts, cover and two
 * buttons: one toggles the favorite in HomeActivity.trackDb, the other opens the playlist picker.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.NativeAd;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackAd;
import com.util.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenreTrackAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and start activities. getView casts it to HomeActivity, so any other
	 * Context throws a ClassCastException when a track row is bound.
	 */
	private Context context;

	/**
	 * The rows are drawn from this list, ads included. It is null until setTracks gets a list, and
	 * getCount reads null as zero rows.
	 */
	private List<Track> tracks;

	/**
	 * The list last given to setTracks, without the inserted ads. It is null before that and after
	 * setTracks(null).
	 */
	private List<Track> rawTracks;
	
	/**
	 * Number of pages shown, starting at 1. setTracks resets it and loadNextPage raises it.
	 */
	private int page=1;
	private int pageSize=120;

	public GenreTrackAdapter(Context context, List<Track> tracks) {
		super();
		this.context = context;
		this.tracks = tracks;
	}

	/**
	 * Returns null instead of throwing when position is out of range or no list is set, because
	 * any exception from get is caught and printed.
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

	public List<Track> getRawTracks() {
		return rawTracks;
	}


	public void setTracks(List<Track> tracks) {
		// page goes back to 1 before the null check, so every call, null or not, starts again on
		// the first page.
		page=1;
		if(tracks==null){
			this.tracks=null;
			this.rawTracks=null;
			notifyDataSetChanged();
		}else{
			this.rawTracks=tracks;
			boolean hasAd=false;
			// Ads go into a copy, so rawTracks stays exactly the list that was passed in.
			List<Track> newTracks=new ArrayList<Track>(tracks);
			ArrayList<NativeAd> adList = AdManager.getInstance().getNativeAds(5);
			if(adList.size()>0){
				// If any TrackAd is already present, none are added, so passing back a list taken
				// from getTracks does not double the ads.
				for(Track track:newTracks){
					if((track instanceof TrackAd)){
						hasAd=true;
						break;
					}
				}
				// Put an ad before every block of four tracks, unless the list already holds ads
				if(!hasAd){
					// adCount comes from the size before any insert. For example, 8 tracks give 2
					// ads at index 0 and 5, making [ad, t0..t3, ad, t4..t7]. 7 tracks give a
					// single ad at index 0. With 5 ads, i % size makes a sixth insert reuse the
					// first ad.
					int adCount=newTracks.size()/4;
					int addIndex=0;
					for(int i=0; i<adCount;i++){
						newTracks.add(i*4+addIndex,new TrackAd(adList.get(i%(adList.size()))));
						addIndex+=1;
					}
				}
			}
			
			this.tracks = newTracks;
			notifyDataSetChanged();
		}
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public boolean hasMorePages() {
		if (tracks == null) {
			return false;
		} else {
			// More rows remain past the current page: with 200 rows, page 1 shows 120 and page 2
			// the other 80.
			return page * pageSize < tracks.size();
		}
	}

	/**
	 * Does nothing on the last page. This method does not notify the list, so the caller must call
	 * notifyDataSetChanged for the extra rows to appear.
	 */
	public void loadNextPage() {
		if (hasMorePages()) {
			page+= 1;
		}
	}

	@Override
	public int getCount() {
		// Returns the smaller of tracks.size() and page * pageSize. With 150 rows, page 1 gives
		// 120 and page 2 gives 150.
		int count = 0;
		if (tracks == null || tracks.isEmpty()) {
			count = 0;
		} else {
			if (tracks.size() > page * pageSize) {
				count = page * pageSize;
			} else if (tracks.size() <= page * pageSize) {
				count = tracks.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so the same track gets a different id once ads are inserted
		// before it.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike getTrack, this reads tracks directly, so it relies on the ListView asking only
		// for positions below getCount.
		final Track track = tracks.get(position);
		View view = null;
		// Ad rows get an empty view, as nothing in this method inflates a layout for them.
		if (track instanceof TrackAd) {
			view=new View(context);
		} else {
			// Only inflated track rows carry a TrackListHolder tag. A recycled ad row therefore
			// yields null here, and a fresh track row is inflated.
			TrackListHolder holder = convertView != null ? (TrackListHolder) convertView.getTag() : null;

			if (holder == null) {
				view = LayoutInflater.from(context).inflate(R.layout.track_item,null);
				holder = new TrackListHolder();
				holder.title = (TextView) view.findViewById(util.lockscreen.R.id.title);
				holder.username = (TextView) view.findViewById(R.id.username);
				holder.cover = (ImageView) view.findViewById(R.id.cover);
				holder.favNum = (TextView) view.findViewById(R.id.fav_num);
				holder.playNum = (TextView) view.findViewById(R.id.play_num);
				holder.playIcon = view.findViewById(R.id.play_icon);
				holder.favAdd= (ImageView) view.findViewById(R.id.fav_add);
				holder.playlistAdd = (ImageView) view.findViewById(R.id.playlist_add);
				view.setTag(holder);
			}else{
				view=convertView;
			}
			// The cover is cleared before the new image is requested, so a recycled row does not
			// keep showing the previous track's artwork while the load runs.
			holder.cover.setImageBitmap(null);
			holder.cover.setImageDrawable(null);
			holder.title.setText(track.title);
			holder.username.setText(track.username);
			holder.favNum.setText(DateFormats.numberFormat.format(track.likesCount));
			holder.playNum.setText(DateFormats.numberFormat.format(track.playbackCount));

			// INVISIBLE, unlike GONE, keeps the space of the play icon and count, so rows keep the
			// same layout whether or not a track has plays.
			if (track.playbackCount > 0) {
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.playNum.setVisibility(View.VISIBLE);
			} else {
				holder.playIcon.setVisibility(View.INVISIBLE);
				holder.playNum.setVisibility(View.INVISIBLE);
			}
			
			if (HomeActivity.trackDb.isCachedFavorite(track)) {
				holder.favAdd.setImageResource(R.drawable.fav_anim);
			} else {
				holder.favAdd.setImageResource(R.drawable.fav);
			}
			// Both listeners are set again on every bind, so a recycled row acts on the track now
			// at this position and not on the one it was first built for.
			final HomeActivity activity = (HomeActivity) context;
			holder.favAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					activity.playFavAnimation(location);

					// The favorite toggle goes by trackDb.isCachedFavorite, as the starting icon does.
					if (!HomeActivity.trackDb.isCachedFavorite(track)) {
						List<Track> addList = new ArrayList<Track>();
						addList.add(track);
						// The current time in milliseconds is stored on the track as a string
						// before it is written to the favorites.
						track.addFavoritesTime = String.valueOf(new Date().getTime());
						HomeActivity.trackDb.addFavorites(addList);
						((ImageView) view).setImageResource(R.drawable.fav_anim);
					} else {
						List<String> ids = new ArrayList<String>();
						ids.add(track.id);
						track.addFavoritesTime = null;
						HomeActivity.trackDb.removeFavorites(ids);
						((ImageView) view).setImageResource(R.drawable.fav);
					}
				}
			});
			
			holder.playlistAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The whole Track is passed as a one-item parcelable list, with its id and
					// title as separate extras.
					Intent intent = new Intent(activity, AddTrackToPlaylistActivity.class);
					ArrayList<Track> ids = new ArrayList<Track>(1);
					ids.add(track);
					intent.putExtra("trackId", track.id);
					intent.putExtra("trackTitle", track.title);
					intent.putParcelableArrayListExtra("selectedTrackList",ids);
					context.startActivity(intent);
				}
			});

			// A track without an artwork URL gets the bundled fallback cover and no load request.
			if (track.artworkUrl != null) {
				ImageLoader.getInstance().displayImage(track.artworkUrl, holder.cover, AppApplication.displayOptions);
			} else {
				holder.cover.setImageResource(R.drawable.ic_fallback_cover);
			}

		}
		return view;
	}

	static class TrackListHolder {
		ImageView cover;
		TextView title;
		TextView username;
		TextView favNum;
		TextView playNum;
		View playIcon;
		ImageView favAdd;
		ImageView playlistAdd;
	}

}
