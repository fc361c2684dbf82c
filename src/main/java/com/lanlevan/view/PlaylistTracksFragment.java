/*
 * Shows one playlist's tracks in a swipeable list inside PlaylistWrapperFragment and lets the user
 * play, swipe away, add or bulk-delete them. setPlaylist loads the wrapper's playlist when the
 * page becomes visible. handleActivityResult loads it again after the add-track screen returns.
 * Both reread the tracks from the track database and leave edit mode. The edit button switches the
 * TrackAdapter into selection mode, where tapping a row ticks it and the delete button removes the
 * ticked tracks from both the list and the playlist database. The adapter is created in onCreate
 * before the list view exists, and it receives the list view in onCreateView.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.free.download.mp3.music.player.R;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.PlaylistItem;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlaylistTracksFragment extends Fragment implements
		PlaybackService.PlaybackListener {
	SwipeListView listView = null;
	TrackAdapter adapter = null;
	View menuBar = null;
	ImageButton playButton = null;
	ImageButton shuffleButton = null;
	ImageButton deleteButton = null;
	PlaylistItem playlist = null;

	/**
	 * Uses swipe mode 0 while the list is dragged or flung and mode 3 once it settles, then
	 * redraws the rows.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				listView.setSwipeMode(3);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				listView.setSwipeMode(0);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				listView.setSwipeMode(0);
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Keeps the selected ids non-null whenever selection mode is on, because the adapter reads
	 * them only then. Entering the mode starts an empty list and shows the menu bar; leaving it
	 * drops the list and hides the bar. Invalidating makes the list rebuild every row with the new
	 * mode.
	 */
	private void toggleEditMode() {
		if (adapter.isSelectionMode()) {
			adapter.setSelectedIds(null);
			adapter.setSelectionMode(false);
			menuBar.setVisibility(View.GONE);
		} else {
			adapter.setSelectionMode(true);
			menuBar.setVisibility(View.VISIBLE);
			adapter.setSelectedIds(new ArrayList<String>());
		}
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onPlaybackStateChanged(int state) {
	}

	/**
	 * The left offset of 70% of the screen width matches the one TrackAdapter uses outside
	 * selection mode; on a 1080-pixel screen it is 756.
	 */
	private void setupListView() {
		listView.setSwipeMode(3);
		listView.setSwipeActionLeft(0);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOffsetLeft(HomeActivity.screenWidth * 7 / 10);
		listView.setAnimationTime(0);
		listView.setSwipeOpenOnLongPress(false);
	}

	/**
	 * The request and result codes are not checked: any result reloads the current playlist, which
	 * must already be set.
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		adapter.setTracks(HomeActivity.trackDb.getPlaylistTracks(playlist.id));
		adapter.setPlaylistId(playlist.id);
		adapter.setSelectedIds(null);
		adapter.setSelectionMode(false);
		menuBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Requires onCreateView to have run, since it uses the menu bar and the adapter's list view.
	 */
	public void setPlaylist(PlaylistItem playlist) {
		this.playlist = playlist;
		adapter.setTracks(HomeActivity.trackDb.getPlaylistTracks(playlist.id));
		adapter.setPlaylistId(playlist.id);
		adapter.setSelectedIds(null);
		adapter.setSelectionMode(false);
		menuBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list view is still null here, so the adapter receives it later through
		// setSwipeListView.
		adapter = new TrackAdapter(getActivity(), null, null, listView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.playlist, container, false);

		menuBar = rootView.findViewById(R.id.menu_bar);
		rootView.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleEditMode();
			}
		});
		rootView.findViewById(R.id.add_song_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PlaylistAddTrackActivity.class);
				intent.putExtra("playlistId", playlist.id);
				intent.putExtra("playlistTitle", playlist.title);
				// Started through HomeFragment, which hands the result back down to this page.
				getParentFragment().getParentFragment().startActivityForResult(intent, 2);
			}
		});

		listView = (SwipeListView) rootView.findViewById(R.id.track_list_view);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(scrollListener);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(final int position) {
				super.onClickFrontView(position);
				// In selection mode a tap ticks or unticks the row. Otherwise the whole list plays
				// starting at the tapped position, and the player is shown from that row's view.
				if (adapter.isSelectionMode()) {
					adapter.toggleSelection(position);
				} else {
					((HomeActivity) getActivity()).playTracks(adapter.getTracks(),position);
					View song = ViewUtils.getListItemView(position, listView);
					((HomeActivity) getActivity()).showPlayer(song,null);
				}
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				if (adapter.isSelectionMode()) {
					adapter.toggleSelection(position);
				}
			}

			@Override
			public int onChangeSwipeMode(int position) {
				// Returns mode 0 for each row in selection mode and mode 3 otherwise.
				return adapter.isSelectionMode() ? 0 : 3;
			}

			// A row swiped fully open is removed at once from the playlist in the database and
			// from the in-memory list.
			@Override
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
				List<String> ids = new ArrayList<String>();
				ids.add(adapter.getTracks().get(position).id);
				HomeActivity.playlistDb.removeTracksFromPlaylist(ids, playlist.id);
				adapter.getTracks().remove(position);
				adapter.notifyDataSetChanged();
			}

		});

		setupListView();
		// Hands the newly created list view to the adapter, which needs it before any row is drawn
		// or the mode changes.
		adapter.setSwipeListView(listView);

		// Passes 1 when the service is playing or preparing and 0 otherwise.
		if (PlaybackService.instance != null) {
			onPlaybackStateChanged(PlaybackService.instance.isPlaying()
					|| PlaybackService.instance.isPreparing() ? 1 : 0);
		}
		deleteButton = (ImageButton)rootView.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing outside selection mode, and with no ids ticked it shows a tip and
				// stops.
				if(adapter.isSelectionMode()){
					List<Track> tracks = adapter.getTracks();
					List<String> ids = adapter.getSelectedIds();
					if(ids == null || ids.isEmpty()){
						ViewUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.select_empty_tip));
						return;
					}
					// Removing through the iterator lets matching tracks be dropped while the list
					// is walked, without a concurrent-modification error.
					Iterator<Track> iterator = tracks.iterator();
					while(iterator.hasNext()){
						if(ids.contains(iterator.next().id)){
							iterator.remove();
						}
					}
					HomeActivity.playlistDb.removeTracksFromPlaylist(ids,playlist.id);					
					adapter.setSelectedIds(null);
					adapter.notifyDataSetChanged();
					// The adapter is still in selection mode here, so toggleEditMode takes the
					// leave branch and hides the menu bar.
					toggleEditMode();
				}
			}
		});
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The parent is cast to PlaylistWrapperFragment, and its playlist, if set, is loaded each
		// time the page is shown. Hiding the page leaves edit mode, so the page reopens in normal
		// mode.
		if (isVisibleToUser) {
			PlaylistWrapperFragment fragment = (PlaylistWrapperFragment) this
					.getParentFragment();
			if (isVisibleToUser && fragment.playlist != null) {
				setPlaylist(fragment.playlist);
			}
			if (PlaybackService.instance != null) {
				onPlaybackStateChanged(PlaybackService.instance.isPlaying()
						|| PlaybackService.instance.isPreparing() ? 1 : 0);
			}
		} else {
			if (adapter != null && adapter.isSelectionMode()) {
				toggleEditMode();
			}
		}
	}

}
