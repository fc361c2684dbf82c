/*
 * Lets the user choose tracks from three tabs (favorites, recently played and local) and add them
 * to the playlist named in the launching intent. onResume opens new stores, reads the playlist id
 * and title, and calls loadTracks. Its thread fills the three track fields and posts message 1.
 * The main-thread handler then pushes each non-null list, along with selectedIds, into its adapter
 * and updates the sort icons. The tab buttons show one list at a time, and the done button saves
 * selectedIds into the playlist and returns RESULT_OK.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.data.LocalTrackRepository;
import com.lanlevan.model.PlaylistDao;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackDao;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAddTrackActivity extends Activity {

	TextView subtitleView = null;
	TextView titleView = null;
	
	RelativeLayout recentsLayout = null;
	RelativeLayout favoritesLayout = null;
	RelativeLayout localLayout = null;
	
	ListView recentsListView = null;
	ListView favoritesListView = null;
	ListView localListView = null;

	PlaylistAddTrackAdapter recentsAdapter = null;
	PlaylistAddTrackAdapter favoritesAdapter = null;
	PlaylistAddTrackAdapter localAdapter = null;
	
	ImageButton sortByDateButton = null;
	ImageButton sortByNameButton = null;
	
	ImageButton recentsButton = null;
	ImageButton favoritesButton = null;
	ImageButton localButton = null;
	
	ImageButton backButton = null;
	ImageButton doneButton = null;
	
	/**
	 * Ids of the chosen tracks. The same list object is handed to all three adapters, and it is
	 * what the done button saves.
	 */
	List<String> selectedIds = new ArrayList<String>();
	List<Track> recentTracks = null;
	List<Track> favoriteTracks = null;
	List<Track> localTracks = null;
	
	/**
	 * Read from the intent. When it is null or empty, onResume stops before loading and the tabs
	 * stay empty.
	 */
	String playlistId = null;
	String playlistTitle = null;
	
	int sortMode = 0; // 0, 1: by date; 2, 3: by title
	
	TrackDao trackStore = null;
	PlaylistDao playlistStore = null;
	LocalTrackRepository localTrackStore = null;
	
	private Thread loaderThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.playlist_add_track);
		
		// The screen opens on the favorites tab, so the title starts with that tab's name.
		titleView = (TextView) findViewById(R.id.top_bar_title);
		titleView.setText(getResources().getString(R.string.favorite));
		
		subtitleView = (TextView) findViewById(R.id.pat_sub_title);
		
		recentsLayout = (RelativeLayout) findViewById(R.id.pat_recents_layout);
		favoritesLayout = (RelativeLayout) findViewById(R.id.pat_favorites_layout);
		localLayout = (RelativeLayout) findViewById(R.id.pat_local_layout);
		
		favoritesListView = (ListView) findViewById(R.id.pat_favorites_list_view);
		favoritesAdapter = new PlaylistAddTrackAdapter(this);
		favoritesListView.setAdapter(favoritesAdapter);
		favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, 
						View view, int position, long id) {
					favoritesAdapter.toggleSelection(position);
				}
		});
		
		recentsListView = (ListView) findViewById(R.id.pat_recents_list_view);
		recentsAdapter = new PlaylistAddTrackAdapter(this);
		recentsListView.setAdapter(recentsAdapter);
		recentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, 
						View view, int position, long id) {
					recentsAdapter.toggleSelection(position);
				}
		});		

		localListView = (ListView) findViewById(R.id.pat_local_list_view);
		localAdapter = new PlaylistAddTrackAdapter(this);
		localListView.setAdapter(localAdapter);
		localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, 
						View view, int position, long id) {
					localAdapter.toggleSelection(position);
				}
		});
		
		sortByDateButton = (ImageButton) findViewById(R.id.pat_sort_date_button);
		sortByDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date button flips between 0 and 1, and from a name mode (2 or 3) it goes to
				// 0, so presses run 3 -> 0 -> 1 -> 0. Each press reloads all three lists.
				if(sortMode == 0) {
					sortMode = 1;
				} else {
					sortMode = 0;
				}
				loadTracks();
			}
		});
		
		sortByNameButton = (ImageButton) findViewById(R.id.pat_sort_name_button);
		sortByNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name button flips between 2 and 3 and from a date mode goes to 2, so presses
				// run 0 -> 2 -> 3 -> 2.
				if(sortMode == 2) {
					sortMode = 3;
				} else {
					sortMode = 2;
				}
				loadTracks();
			}
		});
		
		favoritesButton = (ImageButton) findViewById(R.id.pat_favorites_button);
		favoritesButton.setImageResource(R.drawable.favorite_white);
		favoritesButton.setOnClickListener(new View.OnClickListener() {
				// Each tab button first hides all three lists and resets every tab icon, then
				// shows its own list, title and highlighted icon.
				@Override
				public void onClick(View v) {
					resetTabs();
					favoritesLayout.setVisibility(View.VISIBLE);
					titleView.setText(getResources().getString(R.string.favorite));
					favoritesButton.setImageResource(R.drawable.fav_on);
				}
		});
		
		recentsButton = (ImageButton) findViewById(R.id.pat_recents_button);
		recentsButton.setImageResource(R.drawable.history);
		recentsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetTabs();
					recentsLayout.setVisibility(View.VISIBLE);
					titleView.setText(getResources().getString(R.string.recent));
					recentsButton.setImageResource(R.drawable.history_sort);
				}
		});
		
		localButton = (ImageButton) findViewById(R.id.pat_local_button);
		localButton.setImageResource(R.drawable.music_box);
		localButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetTabs();
					localLayout.setVisibility(View.VISIBLE);
					titleView.setText(getResources().getString(R.string.local));
					localButton.setImageResource(R.drawable.music_box_on);
				}
		});
		
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PlaylistAddTrackActivity.this.finish();
				}
		});
		
		
		doneButton = (ImageButton) findViewById(R.id.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The selection is saved under the playlist id from the intent, and an empty
					// selection is passed on as it is. The result intent carries an empty bundle,
					// so the caller learns only RESULT_OK.
					playlistStore.addTracksToPlaylist(selectedIds, playlistId);
					Intent resultIntent = new Intent();
					resultIntent.putExtras(bundle);
					PlaylistAddTrackActivity.this.setResult(RESULT_OK, resultIntent);
					PlaylistAddTrackActivity.this.finish();
				}
		});
	}

	
	/**
	 * Redraws all three adapters and puts all three icons back to their unselected images before
	 * the caller shows one tab.
	 */
	private void resetTabs() {
		// INVISIBLE hides a list while keeping its space in the layout.
		recentsLayout.setVisibility(View.INVISIBLE);
		favoritesLayout.setVisibility(View.INVISIBLE);
		localLayout.setVisibility(View.INVISIBLE);

		recentsAdapter.notifyDataSetChanged();
		favoritesAdapter.notifyDataSetChanged();
		localAdapter.notifyDataSetChanged();
		
		recentsButton.setImageResource(R.drawable.history);
		favoritesButton.setImageResource(R.drawable.favorite_white);
		localButton.setImageResource(R.drawable.music_box);
	}
	
	@Override
	protected void onPause() {
		// Only the track store is closed here, once the loader is done with it; new store objects
		// are created on every resume.
		joinLoader();
		trackStore.close();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// New stores are created on every resume to pair with onPause, which closes the track
		// store.
		trackStore = new TrackDao(this);
		playlistStore = new PlaylistDao(this);
		localTrackStore = new LocalTrackRepository(this);
		Intent intent = getIntent();
		playlistId = intent.getStringExtra("playlistId");
		playlistTitle = intent.getStringExtra("playlistTitle");
		
		if(playlistId == null || "".equals(playlistId)){
			return;
		}
		
		// For example, a playlist titled Road Trip gets the add_song text followed by "Road Trip"
		// in quotes.
		subtitleView.setText(getResources().getString(R.string.add_song)+"\"" + playlistTitle + "\"");
		loadTracks();
	}
	
	public void loadTracks() {
		if(loaderThread != null) {
			loaderThread.interrupt();
			// The loader never checks the interrupt, so the older one finishes before the newer
			// one starts and cannot overwrite its tracks.
			joinLoader();
			loaderThread = null;
		}
		
		loaderThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// All three lists are read on this thread and handed to the handler through
					// fields.
					recentTracks =  trackStore.getRecentlyPlayed();

					// true is passed for modes 0 and 2 and false for 1 and 3. Any other mode
					// leaves favoriteTracks as it was.
					switch(sortMode) {
					case 0: // Date
						favoriteTracks = trackStore.getFavorites(true);
						break;
					case 1: // Date
						favoriteTracks = trackStore.getFavorites(false);
						break;
					
					case 2: // Name
						favoriteTracks = trackStore.getFavoritesByTitle(true);
						break;
					case 3: // Name
						favoriteTracks = trackStore.getFavoritesByTitle(false);
						break;
					default:
						break;
					}
					
					// Local tracks are also written into the track store before the screen is told
					// to redraw.
					localTracks = localTrackStore.getTracks(false);
					trackStore.saveTracks(localTracks);
					
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
		});
		loaderThread.start();
	}
	
	/**
	 * Blocks the calling thread (the main thread, from onPause and loadTracks) until the current
	 * loader ends. An interrupt while waiting is only printed.
	 */
	private void joinLoader() {
		try {
			if(loaderThread != null) {
				loaderThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on the main thread with the activity, so the adapter and icon updates here run
	 * there. A list that came back null leaves that tab's previous contents in place.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == 1) {
					if(recentTracks != null) {
						recentsAdapter.setTracks(recentTracks);
						recentsAdapter.setSelectedIds(selectedIds);
						recentsAdapter.notifyDataSetChanged();
					}
					
					if(favoriteTracks != null) {
						favoritesAdapter.setTracks(favoriteTracks);
						favoritesAdapter.setSelectedIds(selectedIds);
						favoritesAdapter.notifyDataSetChanged();
					}
					
					if(localTracks != null) {
						localAdapter.setTracks(localTracks);
						localAdapter.setSelectedIds(selectedIds);
						localAdapter.notifyDataSetChanged();
					}
					
					// Modes 0 and 1 highlight the date icon and modes 2 and 3 the name icon; the
					// icons do not show the direction.
					switch(sortMode) {
					case 0: // Date
						sortByDateButton.setImageResource(R.drawable.history_sort);
						sortByNameButton.setImageResource(R.drawable.alphabetical);
						break;
						
					case 1: // Date
						sortByDateButton.setImageResource(R.drawable.history_sort);
						sortByNameButton.setImageResource(R.drawable.alphabetical);
						break;
					
					case 2: // Name
						sortByDateButton.setImageResource(R.drawable.history);
						sortByNameButton.setImageResource(R.drawable.alphabetical_sort);
						break;
					case 3: // Name
						sortByDateButton.setImageResource(R.drawable.history);
						sortByNameButton.setImageResource(R.drawable.alphabetical_sort);
						break;
					default:
						
						break;
					}
				} 
			}
	};
}
