/*
 * Lists recently played tracks in a swipeable list, where a tap plays from that position and a
 * swipe removal deletes the track from the recent list. A select mode, held as a flag on the
 * adapter, lets the user delete, favourite or add several tracks to a playlist from the menu bar,
 * and each action ends by leaving select mode. The list is reloaded from HomeActivity.trackDb
 * whenever a playback state is reported, or when the page becomes visible while the parent
 * HomeFragment's pager is on item 0. onCreateView must run before any listener fires, since it
 * sets listView, menuBar and the adapter's list view.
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
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class RecentFragment extends Fragment implements PlaybackService.PlaybackListener {
	SwipeListView listView = null;
	/**
	 * Created in onCreate and kept across view rebuilds, so the select state persists with it.
	 */
	RecentTracksAdapter adapter = null;
	View menuBar = null;
	ImageButton deleteButton = null;
	ImageButton favButton = null;
	ImageButton addToPlaylistButton = null;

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

			// Redraws the rows after every scroll state change, including states that leave the
			// mode unchanged.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Toggle select mode
	 */
	private void toggleSelectMode() {
		// Leaving select mode drops the selection list, so handlers read getSelectedIds first.
		// Entering installs a new ArrayList, which the add-to-playlist handler relies on when it
		// casts.
		if (adapter.isSelectMode()) {
			adapter.setSelectedIds(null);
			adapter.setSelectMode(false);
			menuBar.setVisibility(View.GONE);
		} else {
			adapter.setSelectMode(true);
			menuBar.setVisibility(View.VISIBLE);
			adapter.setSelectedIds(new ArrayList<String>());
		}

		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Configure SwipeListView
	 */
	private void setupListView() {
		listView.setSwipeMode(3);
		listView.setSwipeActionLeft(0);
		listView.setOverScrollMode(SwipeListView.OVER_SCROLL_NEVER);

		// Here the offset is the full screen width, for example 1080 px. It stays that way until
		// the adapter's setSelectMode changes it to 20% or 70% of that width.
		listView.setOffsetLeft(HomeActivity.screenWidth);
		listView.setAnimationTime(0);
		listView.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Reload all recent tracks and update list
	 */
	public void reloadTracks() {
		// Replaces the adapter's list with a fresh one from the database; the rows are redrawn,
		// but the select state is left untouched.
		adapter.setTracks(HomeActivity.trackDb.getRecentlyPlayed());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlaybackStateChanged(final int state) {
		// Every state value triggers the same reload; the number itself is never read.
		reloadTracks();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new RecentTracksAdapter(getActivity());
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recent, container, false);

		listView = (SwipeListView) view.findViewById(R.id.recents_list_view);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);

		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(final int position) {
				super.onClickFrontView(position);
				// Outside select mode, the whole current track list is handed to HomeActivity to
				// play from the tapped position. The tapped row's view is then passed to
				// showPlayer.
				if (adapter.isSelectMode()) {
					adapter.toggleSelection(position);
				} else {
					((HomeActivity) getActivity()).playTracks(adapter.getTracks(),
							position);
					View v = ViewUtils.getListItemView(position, listView);
					((HomeActivity) getActivity()).showPlayer(v, null);
				}
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				if (adapter.isSelectMode()) {
					adapter.toggleSelection(position);
				}
			}

			@Override
			public int onChangeSwipeMode(int position) {
				// Returns 0 for every row while select mode is on and 3 otherwise, the same 3 that
				// setupListView sets.
				if (adapter.isSelectMode()) {
					return 0;
				} else {
					return 3;
				}
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
				// Removes one track from the database's recent list by id, then removes it at the
				// same index from the adapter's list so the two stay aligned.
				List<String> selectedIds = new ArrayList<String>();
				selectedIds.add(adapter.getTracks().get(position).id);
				HomeActivity.trackDb.clearLastPlayTime(selectedIds);
				adapter.getTracks().remove(position);
				adapter.notifyDataSetChanged();
			}
		});

		setupListView();
		// Must follow setAdapter and come before any row is drawn, since getView uses the list
		// view without a check.
		adapter.setListView(listView);

		// toggleSelectMode uses menuBar without a null check, so it must be found here before any
		// selection handler runs.
		menuBar = view.findViewById(R.id.menu_bar);
		view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelectMode();
			}
		});

		if (PlaybackService.instance != null) {
			onPlaybackStateChanged(PlaybackService.instance.isPlaying()
					|| PlaybackService.instance.isPreparing() ? 1 : 0);
		}

		deleteButton = (ImageButton) view.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the checked tracks from memory, then from the database, then leaves
				// select mode. An empty selection only shows a tip.
				if (adapter.isSelectMode()) {
					List<Track> tracks = adapter.getTracks();
					List<String> selectedIds = adapter.getSelectedIds();
					if (selectedIds != null && !selectedIds.isEmpty()) {
						for (Iterator<Track> iterator = tracks.iterator(); iterator
								.hasNext();) {
							Track item = iterator.next();
							if (selectedIds.contains(item.id)) {
								iterator.remove();
							}
						}

						HomeActivity.trackDb.clearLastPlayTime(selectedIds);
						adapter.notifyDataSetChanged();
						toggleSelectMode();
					} else {
						ViewUtils.showToast(getActivity(), getActivity()
								.getResources().getString(R.string.select_empty_tip));
					}

				}
			}
		});

		favButton = (ImageButton) view.findViewById(R.id.fav);
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.isSelectMode()) {
					List<String> selectedIds = adapter.getSelectedIds();
					if (selectedIds != null && !selectedIds.isEmpty()) {
						// Favourites are added by id only, and the Track objects' addFavoritesTime
						// fields are not changed. Rows show the database state because getView
						// asks trackDb on each bind.
						HomeActivity.trackDb.addFavoritesByIds(selectedIds);
						toggleSelectMode();
					} else {
						ViewUtils.showToast(getActivity(), getActivity()
								.getResources().getString(R.string.select_empty_tip));
					}

				}
			}
		});

		addToPlaylistButton = (ImageButton) view
				.findViewById(R.id.add_to_playlist);
		addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.isSelectMode()) {
					// The cast holds because toggleSelectMode always installs an ArrayList.
					ArrayList<String> selectedIds = (ArrayList<String>) adapter
							.getSelectedIds();
					if (selectedIds != null && !selectedIds.isEmpty()) {
						// The local variable keeps the ids after the adapter's reference is
						// cleared and select mode is left, so they can still be sent to
						// AddTrackToPlaylistActivity.
						adapter.setSelectedIds(null);
						adapter.notifyDataSetChanged();
						toggleSelectMode();

						Intent intent = new Intent(getActivity(),
								AddTrackToPlaylistActivity.class);
						intent.putStringArrayListExtra("selectedTrackIdList",
								selectedIds);
						startActivity(intent);
					} else {
						ViewUtils.showToast(getActivity(), getActivity()
								.getResources().getString(R.string.select_empty_tip));
					}
				}
			}
		});

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Assumes the parent is a HomeFragment. The reload runs only when its pager is on item 0,
		// and without a playback service the list is reloaded directly.
		HomeFragment home = (HomeFragment) getParentFragment();

		if (isVisibleToUser) {
			if (home != null && home.viewPager.getCurrentItem() == 0) {
				if (PlaybackService.instance != null) {
					onPlaybackStateChanged(PlaybackService.instance.isPlaying()
							|| PlaybackService.instance.isPreparing() ? 1 : 0);
				} else {
					reloadTracks();
				}

			}
		} else {
			// Hiding the page drops any active selection; the null check covers calls made before
			// onCreate.
			if (adapter != null && adapter.isSelectMode()) {
				toggleSelectMode();
			}
		}
	}
}
