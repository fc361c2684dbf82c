/*
 * Shows the user's favorite tracks in a SwipeListView backed by FavoriteAdapter, loading them from
 * HomeActivity.trackDb in one of four orders chosen by sortMode. The adapter is created in
 * onCreate, and onCreateView then wires the list, its listeners and the menu bar. applySort
 * replaces the adapter's list and redraws; it runs on playback state changes and whenever the page
 * becomes visible. Edit mode, switched by toggleEditMode, turns row taps into selection toggles
 * and lets the menu bar delete the selected favorites or send them to the add-to-playlist screen.
 * Swiping a row away or tapping its delete button removes that favorite from both the data store
 * and the shown list.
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

public class FavoriteFragment extends Fragment implements PlaybackService.PlaybackListener {

    SwipeListView listView = null;
    FavoriteAdapter adapter = null;
    View container = null;
    View menuBar = null;
    ImageButton deleteButton = null;

    ImageButton historyButton = null;
    ImageButton alphabeticalButton = null;

    /**
     * In applySort, 0 and 1 load favorites by history with true and false, and 2 and 3 load them
     * by name with false and true. Any other value leaves the adapter's list unchanged. The value
     * also picks which pair of sort button icons is shown.
     */
    int sortMode = 0;

    /**
     * Sets swipe mode 0 during touch scrolls and flings, and sets it back to 3 (the value
     * configureSwipe starts with) once idle. Every state change also redraws the rows.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // swiping is switched off while the list scrolls
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    listView.setSwipeMode(0);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    listView.setSwipeMode(0);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    listView.setSwipeMode(3);
                    break;
                default:
                    break;
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Needs the adapter from onCreate. The adapter receives the list view only at the end, after
     * the listeners and swipe settings are in place.
     */
    private void initListView(View container) {
        listView = (SwipeListView) container.findViewById(R.id.favorites_list_view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            // In edit mode this toggles the row's selection. Otherwise it plays the whole
            // favorites list from that position and shows the player from the row's
            // view.
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                if (adapter.isEditMode()) {
                    adapter.toggleSelection(position);
                } else {
                    ((HomeActivity) getActivity()).playTracks(adapter.getTracks(), position);
                    View listItemView = ViewUtils.getListItemView(position, listView);
                    ((HomeActivity) getActivity()).showPlayer(listItemView, null);
                }
            }

            // Acts only in edit mode, where it also toggles the row's selection.
            @Override
            public void onClickBackView(int position) {
                super.onClickBackView(position);
                if (adapter.isEditMode()) {
                    adapter.toggleSelection(position);
                }
            }

            // The returned 0 and 3 match the swipe mode values used by configureSwipe and
            // scrollListener.
            @Override
            public int onChangeSwipeMode(int position) {
                // no swiping while in edit mode
                return adapter.isEditMode() ? 0 : 3;
            }

            // Removes the favorite at this index from the data store and from the adapter's list,
            // then redraws. The toRight flag is not read.
            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
                List<String> ids = new ArrayList<String>();
                ids.add(adapter.getTracks().get(position).id);
                HomeActivity.trackDb.removeFavorites(ids);
                adapter.getTracks().remove(position);
                adapter.notifyDataSetChanged();
            }
        });

        configureSwipe();
        adapter.setSwipeListView(listView);
    }
    /**
     * Leaving clears the selection before turning the mode off. Entering turns the mode on and
     * shows the menu bar before giving the adapter a fresh empty selection list. Invalidating the
     * data set makes the list rebind every row with the new mode.
     */
    private void toggleEditMode() {
        if (adapter.isEditMode()) {

            adapter.setSelectedIds(null);
            adapter.setEditMode(false);
            menuBar.setVisibility(View.GONE);
        } else {
            adapter.setEditMode(true);
            menuBar.setVisibility(View.VISIBLE);

            adapter.setSelectedIds(new ArrayList<String>());
        }

        adapter.notifyDataSetInvalidated();
    }
    /**
     * Starting swipe settings: mode 3, left action 0, overscroll off, an offset of the full screen
     * width, zero animation time and no opening on long press. setEditMode later replaces the
     * offset with 20% or 70% of the screen width.
     */
    private void configureSwipe() {
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        listView.setOffsetLeft(HomeActivity.screenWidth);
        listView.setAnimationTime(0);
        listView.setSwipeOpenOnLongPress(false);
    }
    /**
     * Each call takes a fresh list from the data store, so removals show up as reread from
     * storage. For example, sortMode 2 calls getFavoritesByTitle(false) and shows the plain history
     * icon with the sorted alphabetical icon. Icons change only when both button fields are set.
     */
    public void applySort(){
        if(sortMode == 0){
            adapter.setTracks(HomeActivity.trackDb.getFavorites(true));
            if(historyButton != null && alphabeticalButton != null) {
                historyButton.setImageResource(R.drawable.history_sort);
                alphabeticalButton.setImageResource(R.drawable.alphabetical);
            }
        }else if(sortMode == 1){
            adapter.setTracks(HomeActivity.trackDb.getFavorites(false));
            if(historyButton != null && alphabeticalButton != null) {
                historyButton.setImageResource(R.drawable.history_sort);
                alphabeticalButton.setImageResource(R.drawable.alphabetical);
            }
        }else if(sortMode == 2){
            adapter.setTracks(HomeActivity.trackDb.getFavoritesByTitle(false));
            if(historyButton != null && alphabeticalButton != null) {
                historyButton.setImageResource(R.drawable.history);
                alphabeticalButton.setImageResource(R.drawable.alphabetical_sort);
            }
        }else if(sortMode == 3){
            adapter.setTracks(HomeActivity.trackDb.getFavoritesByTitle(true));
            if(historyButton != null && alphabeticalButton != null) {
                historyButton.setImageResource(R.drawable.history);
                alphabeticalButton.setImageResource(R.drawable.alphabetical_sort);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The state value is ignored; any change just reloads the list in the current sort order.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        applySort();
    }

    /**
     * The adapter is made before any view exists, so initListView and setUserVisibleHint can use
     * it. Its context is the hosting activity, which must be a HomeActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FavoriteAdapter(getActivity());
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.favorite, container, false);
        // Kept so setUserVisibleHint can tell whether the view exists before calling applySort.
        this.container = v.findViewById(R.id.favorites_container);
        this.container.setVisibility(View.VISIBLE);
        initListView(v);

        menuBar = v.findViewById(R.id.menu_bar);
        v.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });
        historyButton = (ImageButton) v.findViewById(R.id.history_button);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = sortMode == 0 ? 1 : 0;
                applySort();
            }
        });
        alphabeticalButton = (ImageButton) v.findViewById(R.id.alphabetical_button);
        alphabeticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMode = sortMode == 2 ? 3 : 2;
                applySort();
            }
        });

        // Loads the favorites at once when the playback service exists; the 1 or 0 argument has no
        // effect on the result.
        if (PlaybackService.instance != null) {
            onPlaybackStateChanged(
                    PlaybackService.instance.isPlaying() || PlaybackService.instance.isPaused() ? 1 : 0
            );
        }

        deleteButton = (ImageButton) v.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only in edit mode. With nothing selected it shows a tip. Otherwise it drops
                // every selected track from the shown list through the iterator (removing while
                // looping this way avoids a concurrent modification error), removes the same ids
                // from the data store, and leaves edit mode.
                if (adapter.isEditMode()) {
                    List<Track> tracks = adapter.getTracks();
                    List<String> selectedIds = adapter.getSelectedIds();
                    if (selectedIds == null || selectedIds.isEmpty()) {
                        ViewUtils.showToast(getActivity(), getResources().getString(R.string.select_empty_tip));
                    } else {
                        Iterator<Track> it = tracks.iterator();
                        while (it.hasNext()) {
                            if (selectedIds.contains(it.next().id)) {
                                it.remove();
                            }
                        }
                        HomeActivity.trackDb.removeFavorites(selectedIds);
                        adapter.notifyDataSetChanged();
                        FavoriteFragment.this.toggleEditMode();
                    }

                }
            }
        });

        v.findViewById(R.id.add_to_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.isEditMode()) {
                    // The list is read into a local before the adapter's reference is cleared, so
                    // the intent still carries it. The cast relies on it being the ArrayList
                    // created in toggleEditMode.
                    ArrayList<String> selectedIds = (ArrayList<String>) adapter.getSelectedIds();
                    if (selectedIds == null || selectedIds.isEmpty()) {
                        ViewUtils.showToast(getActivity(), getResources().getString(R.string.select_empty_tip));
                    } else {
                        // Edit mode is left before the playlist screen opens, so the list is back
                        // in normal mode when the user returns.
                        adapter.setSelectedIds(null);
                        adapter.notifyDataSetChanged();
                        FavoriteFragment.this.toggleEditMode();

                        Intent intent = new Intent(getActivity(), AddTrackToPlaylistActivity.class);
                        intent.putStringArrayListExtra("selectedTrackIdList", selectedIds);
                        startActivity(intent);
                    }
                }
            }
        });
        return v;
    }
    /**
     * When the page becomes visible and the parent HomeFragment's pager is on page 1, playback
     * state triggers a reload; without a service, sortMode resets to 0. applySort then runs only
     * if the view already exists. When the page is hidden, edit mode is left so selections do not
     * carry over; the null check covers a hint that arrives before onCreate.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        HomeFragment homeFragment = (HomeFragment) getParentFragment();
        if (isVisibleToUser) {
            if (homeFragment != null && homeFragment.viewPager.getCurrentItem() == 1) {
                if (PlaybackService.instance != null) {
                    onPlaybackStateChanged(
                            PlaybackService.instance.isPlaying() || PlaybackService.instance.isPaused() ? 1 : 0
                    );
                } else {
                    sortMode = 0;
                }
            }
            if (this.container != null) {
                this.applySort();
            }
        } else {
            if (adapter != null && adapter.isEditMode()) {
                toggleEditMode();
            }
        }
    }
}
