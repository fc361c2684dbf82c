/*
 * Backs the search result list with pages of 12 rows and ad rows mixed in. setTracks stores the
 * given list as rawTracks and builds the shown list, adding TrackAd entries unless one is already
 * present. getCount, getView and getTrack read the shown list, while SearchFragment plays from
 * rawTracks. A single page counter drives paging: getCount multiplies it by pageSize, and
 * loadNextPage raises it while hasMorePages holds. Track rows show title, username, counts and
 * cover, plus buttons that toggle the favorite in HomeActivity.trackDb and open the playlist
 * picker with the track's id.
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

public class SearchTrackAdapter extends BaseAdapter {

	/**
	 * Must be a HomeActivity for track rows to bind, because getView casts it.
	 */
	private Context context;

	/**
	 * The rows shown, ads included. It is null until setTracks is given a list, and getCount
	 * treats null as no rows.
	 */
	private List<Track> tracks;

	/**
	 * The list as passed to setTracks, with no ads added. SearchFragment's item click plays from
	 * it.
	 */
	private List<Track> rawTracks;
	
	/**
	 * Counts how many pages of pageSize rows are shown, so getCount returns at most page * 12
	 * rows.
	 */
	private int page=1;
	private int pageSize=12;

	

	public SearchTrackAdapter(Context context, List<Track> tracks) {
		super();
		this.context = context;
		this.tracks = tracks;
	}

	/**
	 * Any exception is caught, including an index past the end or a null list, so the caller gets
	 * null.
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

	public List<Track> getTracks() {
		return tracks;
	}

	public void setTracks(List<Track> tracks) {
		// A null list clears both lists but leaves page unchanged. The next non-null list resets
		// page to 1.
		if(tracks==null){
			this.tracks=null;
			this.rawTracks=null;
			notifyDataSetChanged();
		}else{
			page=1;
			this.rawTracks=tracks;
			boolean hasAd=false;
			// The shown list is a separate ArrayList, so inserting ads leaves rawTracks as passed.
			List<Track> newTracks=new ArrayList<Track>(tracks);
			ArrayList<NativeAd> adList = AdManager.getInstance().getNativeAds(5);
			// Ads are inserted only when the ad manager returns at least one. Otherwise the shown
			// list matches the input.
			if(adList.size()>0){
				for(Track track:newTracks){
					if((track instanceof TrackAd)){
						hasAd=true;
						break;
					}
				}
				// Put an ad before every block of four tracks, unless the list already holds ads
				if(!hasAd){
					// Worked example: 10 tracks give adCount = 2, so ads land at index 0 and index 5,
					// giving [ad, t0..t3, ad, t4..t9]. Each insert shifts later items by one,
					// which is why addIndex grows with i.
					int adCount=newTracks.size()/4;
					int addIndex=0;
					for(int i=0; i<adCount;i++){
						// i % adList.size() cycles through the ads. With 3 ads, inserts 0 to 4 use
						// ads 0, 1, 2, 0, 1.
						newTracks.add(i*4+addIndex,new TrackAd(adList.get(i%(adList.size()))));
						addIndex+=1;
					}
				}
			}
			
			this.tracks = newTracks;
			notifyDataSetChanged();
		}
	}

	public List<Track> getRawTracks() {
		return rawTracks;
	}

	public boolean hasMorePages() {
		if (tracks == null) {
			return false;
		} else {
			// More rows remain past the current page: with 30 rows and pageSize 12, pages 1 and 2
			// may advance, and page 3 shows the last 6 rows.
			return page * pageSize < tracks.size();
		}
	}

	/**
	 * The caller must still notify the list for the next page's rows to show.
	 */
	public void loadNextPage() {
		if (hasMorePages()) {
			page+= 1;
		}
	}

	@Override
	public int getCount() {
		// The count is min(size, page * pageSize), and ads count as rows. With 20 rows, page 1
		// gives 12 and page 2 gives 20.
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
		// The id is the row index, so it changes when ads shift a track's position.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads tracks without a null check, relying on getCount being 0 while no list is set.
		final Track track = tracks.get(position);
		View view = null;
		// Ad rows get an empty view, as nothing in this method inflates a layout for them.
		if (track instanceof TrackAd) {
			view=new View(context);
		} else {
			// The holder comes from the recycled view's tag, which the inflate branch below always
			// sets; an ad row's view has none, so a row is inflated in its place.
			SearchTrackHolder holder = convertView != null ? (SearchTrackHolder) convertView.getTag() : null;

			if (holder == null) {
				view = LayoutInflater.from(context).inflate(R.layout.track_item,null);
				holder = new SearchTrackHolder();
				holder.title = (TextView) view.findViewById(util.lockscreen.R.id.title);
				holder.username = (TextView) view.findViewById(R.id.username);
				holder.cover = (ImageView) view.findViewById(R.id.cover);
				holder.favNum = (TextView) view.findViewById(R.id.fav_num);
				holder.playNum = (TextView) view.findViewById(R.id.play_num);
				holder.favAdd= (ImageView) view.findViewById(R.id.fav_add);
				holder.playIcon = (ImageView) view.findViewById(R.id.play_icon);
				holder.playlistAdd = (ImageView) view.findViewById(R.id.playlist_add);
				view.setTag(holder);
			} else {
				view = convertView;
			}
			// Clearing the cover first stops a recycled row from showing the previous track's
			// artwork until the new image loads.
			holder.cover.setImageBitmap(null);
			holder.cover.setImageDrawable(null);
			holder.title.setText(track.title);
			holder.username.setText(track.username);

			// INVISIBLE keeps the space of the play icon and count, so rows without plays keep the
			// same layout.
			if (track.playbackCount > 0) {
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.playNum.setVisibility(View.VISIBLE);
			} else {
				holder.playIcon.setVisibility(View.INVISIBLE);
				holder.playNum.setVisibility(View.INVISIBLE);
			}
			holder.playNum.setText(DateFormats.numberFormat.format(track.playbackCount));
			holder.favNum.setText(DateFormats.numberFormat.format(track.likesCount));
			if (HomeActivity.trackDb.isCachedFavorite(track)) {
				holder.favAdd.setImageResource(R.drawable.fav_anim);
			} else {
				holder.favAdd.setImageResource(R.drawable.fav);
			}

			// Listeners are replaced on each bind, so a recycled row's buttons act on the track
			// now at this position.
			final HomeActivity activity = (HomeActivity) context;
			
			holder.favAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					activity.playFavAnimation(location);

					// The toggle goes by trackDb.isCachedFavorite, which also sets the starting icon.
					if (!HomeActivity.trackDb.isCachedFavorite(track)) {
						List<Track> addList = new ArrayList<Track>();
						addList.add(track);
						// The current time in milliseconds is stored on the track as a string
						// before the favorite is written.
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
					Intent intent = new Intent(activity, AddTrackToPlaylistActivity.class);
					// Only the track id goes into the list extra, next to the id and title as
					// separate extras.
					ArrayList<String> ids = new ArrayList<String>(1);
					ids.add(track.id);
					intent.putExtra("trackId", track.id);
					intent.putExtra("trackTitle", track.title);
					intent.putStringArrayListExtra("selectedTrackIdList",ids);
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

	static class SearchTrackHolder {
		ImageView cover;
		TextView title;
		TextView username;
		TextView favNum;
		TextView playNum;
	    ImageView favAdd;
		ImageView playIcon;
		ImageView playlistAdd;
	}

}
