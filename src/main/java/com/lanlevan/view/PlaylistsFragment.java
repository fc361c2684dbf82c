/*
 * Shows the stored playlists in a swipeable list and lets the user open one, create one through a
 * dialog, or delete them by swipe or by multi-selection. The adapter is built once in onCreate and
 * holds the list that both the database calls and the UI read. onCreateView wires the list,
 * listeners and menu bar, and must run before any handler touches listView or menuBar. Selection
 * mode is a flag on the adapter that toggleSelectMode flips together with the menu bar; the swipe
 * listener, delete button and visibility hint all branch on it.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.free.download.mp3.music.player.R;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.PlaylistItem;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for displaying all playlists for user
 */

@SuppressLint("ValidFragment")
public class PlaylistsFragment extends Fragment implements PlaybackService.PlaybackListener {
	/**
	 * Set in onCreateView; the scroll listener, setupListView and the adapter all assume it is
	 * non-null by then.
	 */
	SwipeListView listView = null;
	PlaylistsAdapter playlistAdapter = null;
	View menuBar = null;
	View addPlaylistMenu = null;
	ImageButton deleteButton = null;
	InputMethodManager inputMethodManager = null;

	/**
	 * Attached in onCreateView, so it only fires once listView and playlistAdapter both exist.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// swiping is disabled while the list is scrolling
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				listView.setSwipeMode(0);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				listView.setSwipeMode(3);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				listView.setSwipeMode(0);
				break;
			default:
				break;
			}

			// Runs after every state change, even in the default case where the mode is left as it
			// was.
			playlistAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Toggle select mode
	 */
	private void toggleSelectMode() {
		// Leaving selection mode drops the selected id list, so callers must read getSelectedIds
		// before calling this. Entering always starts from a fresh, empty list.
		if (playlistAdapter.isSelectionMode()) {
			playlistAdapter.setSelectedIds(null);
			playlistAdapter.setSelectionMode(false);
			menuBar.setVisibility(View.GONE);
		} else {
			playlistAdapter.setSelectionMode(true);
			menuBar.setVisibility(View.VISIBLE);
			playlistAdapter.setSelectedIds(new ArrayList<String>());
		}

		// Invalidating rather than only notifying a change makes the list rebuild every row for
		// the new mode.
		playlistAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Configure SwipeListView
	 */
	private void setupListView() {
		listView.setSwipeMode(3);
		listView.setSwipeActionLeft(0);
		listView.setOverScrollMode(SwipeListView.OVER_SCROLL_NEVER);

		// The offset is 70% of the screen width: a 1080 px wide screen gives 1080 * 7 / 10 = 756
		// px, and integer division drops any fraction.
		listView.setOffsetLeft(HomeActivity.screenWidth * 7 / 10);
		listView.setAnimationTime(0);
		listView.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Reload all playlists and update list
	 */
	public void reloadPlaylists() {
		// Any failure while loading from the database is printed, and the adapter keeps its
		// previous contents.
		try {
			playlistAdapter.setPlaylists(HomeActivity.playlistDb.getPlaylists());
			playlistAdapter.notifyDataSetChanged();
			playlistAdapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlaybackStateChanged(final int state) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so the same adapter and its selection state are
		// reused when the view is rebuilt.
		playlistAdapter = new PlaylistsAdapter(getActivity());
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playlists, container, false);
		menuBar = view.findViewById(R.id.menu_bar);
		view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelectMode();
			}
		});

		listView = (SwipeListView) view.findViewById(R.id.playlist_list_view);
		listView.setAdapter(playlistAdapter);
		listView.setOnScrollListener(scrollListener);

		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// In selection mode a tap on a row only toggles that row's check.
				// Otherwise it hands the chosen playlist to the parent PlaylistWrapperFragment and
				// switches that fragment's pager to item 1.
				if (playlistAdapter.isSelectionMode()) {
					playlistAdapter.toggleSelection(position);
				} else {
					PlaylistItem playlist = playlistAdapter.getPlaylist(position);
					// The cast assumes the parent fragment is a PlaylistWrapperFragment. The
					// playlist field is set before the pager moves, so it is already in place when
					// item 1 is shown.
					PlaylistWrapperFragment wrapper = (PlaylistWrapperFragment) getParentFragment();
					wrapper.playlist = playlist;
					wrapper.viewPager.setCurrentItem(1);
				}
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				if (playlistAdapter.isSelectionMode()) {
					playlistAdapter.toggleSelection(position);
				}
			}

			@Override
			public int onChangeSwipeMode(int position) {
				// Returns mode 0 for every row during selection mode, and otherwise mode 3, the
				// same mode that setupListView sets.
				if (playlistAdapter.isSelectionMode()) {
					return 0;
				} else {
					return 3;
				}
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
				// Deletes the single playlist at this position from the database by id, then
				// removes it from the adapter's list at the same index so the two stay aligned.
				List<String> selectedIds = new ArrayList<String>();
				selectedIds.add(playlistAdapter.getPlaylists().get(position).id);
				HomeActivity.playlistDb.deletePlaylists(selectedIds);
				playlistAdapter.getPlaylists().remove(position);
				playlistAdapter.notifyDataSetChanged();
			}
		});

		setupListView();
		playlistAdapter.setSwipeListView(listView);
		
		// check if service is playing any tracks or not
		if (PlaybackService.instance != null) {
			// Passes 1 when the service is playing or preparing, and 0 otherwise.
			onPlaybackStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0);
		}
		
		addPlaylistMenu = view.findViewById(R.id.add_playlist_menu);
		addPlaylistMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new EditText is created on each click, and the Create handler reads it through
				// this final reference.
				final EditText input = new EditText(getActivity());
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						getActivity());

				dialogBuilder
						.setTitle("Create Playlist")
						.setIcon(
								android.R.drawable.ic_dialog_info)
						.setView(input)
						.setNegativeButton("Cancel", null)
						.setPositiveButton("Create",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String playlistName = input
												.getText().toString();
										// Names that are empty or only whitespace are ignored and
										// the dialog just closes. Any other name is stored
										// untrimmed, so "  Rock " keeps its spaces.
										if (playlistName != null
												&& !""
														.equals(playlistName.trim())) {
											PlaylistItem item = new PlaylistItem(
													null, playlistName,
													"0", null);
											List<PlaylistItem> newPlaylists = new ArrayList<PlaylistItem>();
											newPlaylists.add(item);
											HomeActivity.playlistDb.insertPlaylists(newPlaylists);
											// The whole list is re-read from the database instead
											// of appending item, so the adapter holds whatever the
											// database stored for it.
											playlistAdapter
													.setPlaylists(HomeActivity.playlistDb
															.getPlaylists());
											playlistAdapter
													.notifyDataSetChanged();
										}
									}
								});

				// If the dialog cannot be shown, the click returns early and the keyboard is never
				// requested.
				try {
					dialogBuilder.show();
				} catch (Exception e) {
					return;
				}

				inputMethodManager.showSoftInput(input, 0);
			}
		});

		deleteButton = (ImageButton) view.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts in selection mode. It removes every selected playlist from the
				// in-memory list, then from the database, then leaves selection mode; with nothing
				// selected it only shows a tip.
				if (playlistAdapter.isSelectionMode()) {
					List<PlaylistItem> playlists = playlistAdapter
							.getPlaylists();
					List<String> selectedIds = playlistAdapter
							.getSelectedIds();
					if (selectedIds != null && !selectedIds.isEmpty()) {
						for (Iterator<PlaylistItem> iterator = playlists
								.iterator(); iterator.hasNext();) {
							PlaylistItem item = iterator.next();
							if (selectedIds.contains(item.id)) {
								iterator.remove();
							}
						}

						HomeActivity.playlistDb.deletePlaylists(selectedIds);
						playlistAdapter.notifyDataSetChanged();
						// Must come after deletePlaylists, because leaving selection mode discards
						// the selected id list.
						toggleSelectMode();
					} else {
						ViewUtils.showToast(getActivity(), getActivity()
								.getResources().getString(R.string.playlist_select_tip));
					}

				}
			}
		});

		reloadPlaylists();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible refreshes the list from the database. Becoming hidden drops any active
		// selection, so the menu bar is not left open.
		if (isVisibleToUser) {
			reloadPlaylists();
			if (PlaybackService.instance != null) {
				onPlaybackStateChanged(PlaybackService.instance.isPlaying()
						|| PlaybackService.instance.isPreparing() ? 1 : 0);
			}
		} else {
			// The null check covers calls that arrive before onCreate has built the adapter.
			if (playlistAdapter != null && playlistAdapter.isSelectionMode()) {
				toggleSelectMode();
			}
		}
	}
}
