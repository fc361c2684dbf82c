/*
 * Lets the user pick one playlist and add the tracks passed in the launching intent to it, or
 * create a new playlist first. onResume opens a fresh PlaylistDao, reads the intent extras, labels
 * the screen and calls loadPlaylists. loadPlaylists starts a background thread that reads all
 * playlists into the playlists field and posts message 1. The main-thread handler then hands that
 * list to the adapter. onPause closes the store, and each resume opens a new one.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.model.PlaylistDao;
import com.lanlevan.model.PlaylistItem;
import com.lanlevan.model.Track;
import com.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AddTrackToPlaylistActivity extends Activity {

	TextView titleView = null;
	TextView trackTitleView = null;
	ListView playlistListView = null;
	PlaylistAdapter playlistAdapter = null;
	View addPlaylistButton = null;
	
	ImageButton backButton = null;
	ImageButton doneButton = null;

	InputMethodManager inputMethodManager = null;
	
	/**
	 * Id of the playlist tapped last. It is null until a tap, and the done button will not finish
	 * while it is null.
	 */
	String selectedPlaylistId = null;
	
	String trackId = null;
	String trackTitle = null;
	
	List<PlaylistItem> playlists = null;
	
	/**
	 * When both extras are present, the id list wins, both for the label in onResume and for what
	 * the done button saves.
	 */
	List<String> selectedTrackIds = null;
	List<Track> selectedTracks = null;

	PlaylistDao playlistStore = null;
	
	private Thread loaderThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.add_track_to_playlist);
		
		titleView = (TextView) findViewById(R.id.top_bar_title);
		titleView.setText(R.string.add_to_playlist);
		
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		
		trackTitleView = (TextView) findViewById(util.lockscreen.R.id.title);
		
		playlistListView = (ListView) findViewById(R.id.playlist_list_view);

		// playlists is still null here, which the adapter counts as zero rows until the handler
		// sets the loaded list.
		playlistAdapter = new PlaylistAdapter(this, playlists);
		playlistListView.setAdapter(playlistAdapter);
		playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, 
						View view, int position, long id) {
					
					playlistAdapter.selectItem(position);
					// Taken from the list on screen, which a reload replaces only through the
					// handler, and kept separately from the adapter's own selection so the done
					// button can read it without going through the adapter.
					selectedPlaylistId = ((PlaylistItem) playlistAdapter.getItem(position)).id;
				}
		});
		
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddTrackToPlaylistActivity.this.finish();
				}
		});
		
		
		doneButton = (ImageButton) findViewById(R.id.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id list goes to addTracksToPlaylist, otherwise the Track objects go to
					// saveTracksToPlaylist. An exception from either is dropped and the screen
					// still closes.
					if(selectedPlaylistId != null) {
						try {
							if(selectedTrackIds != null) {
								playlistStore.addTracksToPlaylist(selectedTrackIds, selectedPlaylistId);
							} else {
								playlistStore.saveTracksToPlaylist(selectedTracks, selectedPlaylistId);
							}
						} catch(Exception e) {
						}

						AddTrackToPlaylistActivity.this.finish();
					} else {
						ViewUtils.showToast(AddTrackToPlaylistActivity.this, 
								getResources().getString(R.string.playlist_select_tip));
					}
				}
		});
		
		
		addPlaylistButton = findViewById(R.id.add_playlist_menu);
		addPlaylistButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EditText input = new EditText(AddTrackToPlaylistActivity.this);
					 
					AlertDialog.Builder builder = new AlertDialog.Builder(AddTrackToPlaylistActivity.this);
					builder
						.setTitle("Create Playlist")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(input)
						.setNegativeButton("Cancel",null);
					
					builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String title = input.getText().toString();
								// A blank or whitespace-only name creates nothing; for example "
								// " trims to "" and the dialog simply closes.
								if ( title !=null && !"".equals(title.trim())) {
									PlaylistItem playlist = new PlaylistItem(null, title, "0", null);
									List<PlaylistItem> playlists = new ArrayList<PlaylistItem>();
									playlists.add(playlist);
									
									try {
										// The single new playlist is stored, then the list is
										// reloaded so the new entry shows up and can be picked.
										playlistStore.insertPlaylists(playlists);
									} catch (Exception e) {
									}
									
									loadPlaylists();
								}
							}
					});
					
					// If the dialog cannot be shown, the method returns before asking for the
					// keyboard.
					try {
						builder.show();
					} catch (Exception e) {
						return ;
					}
					// Asks for the soft keyboard so the name field can be typed into straight
					// away.
					inputMethodManager.showSoftInput(input, 0);
				}
		});
	}


	@Override
	protected void onPause() {
		playlistStore.close();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		playlistStore = new PlaylistDao(this);
		Intent intent = getIntent();
		trackId = intent.getStringExtra("trackId");
		trackTitle = intent.getStringExtra("trackTitle");
		selectedTrackIds = intent.getStringArrayListExtra("selectedTrackIdList");
		selectedTracks = intent.getParcelableArrayListExtra("selectedTrackList");
		
		// Labels the screen: one track shows the passed title, and more show a count, so three ids
		// give "3 Audio". An empty or missing selection returns before loading and leaves the list
		// empty.
		if(selectedTrackIds != null) {
			if(selectedTrackIds.isEmpty()) {
				return;
			}
			
			if(selectedTrackIds.size() == 1) {
				trackTitleView.setText(trackTitle);
			} else {
				trackTitleView.setText(selectedTrackIds.size() +" Audio");
			}
		} else if(selectedTracks != null) {
			if(selectedTracks.isEmpty()) {
				return;
			}
			
			if(selectedTracks.size() == 1) {
				trackTitleView.setText(trackTitle);
			} else {
				trackTitleView.setText(selectedTracks.size() +" Audio");
			}
		} else {
			return;
		}
		
		loadPlaylists();
	}
	
	
	public void loadPlaylists() {
		// Only one loader is kept; the previous one is interrupted and dropped before a new one
		// starts.
		if(loaderThread != null) {
			loaderThread.interrupt();
			loaderThread = null;
		}
		
		loaderThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs off the main thread and publishes its result through the playlists
						// field for the handler. A failure sends no message, so the list keeps its
						// old contents.
						playlists = playlistStore.getPlaylists();
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception ex) {
					}
				}
		});
		loaderThread.start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * adapter. A message with what 1 means the loader has filled playlists.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == 1) {
					playlistAdapter.setPlaylists(playlists);
					playlistAdapter.notifyDataSetChanged();
				} 
			}
	};
}
