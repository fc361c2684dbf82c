/*
 * Shows a sorted list of genres taken from the keys of CoverUrls.genreCovers. Choosing one hides
 * that list, shows a pull-to-refresh track list and loads the genre's tracks on a thread-pool
 * AsyncTask. The chosen genre is kept in the shared AppApplication.currentGenre: onViewCreated
 * reads it to decide which list to show, refresh reloads from it, and backToGenres clears it.
 * Loaded tracks go into GenreTrackAdapter, which is paged. Scrolling to the last row and stopping
 * asks it for the next page, and a footer row shows while more pages remain.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.data.CoverUrls;
import com.lanlevan.model.TrackDao;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackAd;
import com.lanlevan.musicplayer.PlaybackService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public class GenreFragment extends Fragment implements PlaybackService.PlaybackListener {
    PullToRefreshListView pullToRefreshList = null;
    ListView trackList = null;
    GenreTrackAdapter trackAdapter = null;

    View footerView = null;
    TrackDao dataStore = null;

    private ListView genreList;

    /**
     * No playback change needs handling here, so the calls made on view creation and on visibility
     * do nothing.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
    }

    /**
     * Does nothing when there are no more pages. After loading one, it hides the footer if that
     * was the last page and shows it otherwise.
     */
    private void loadMore(){
        if (trackAdapter != null && trackAdapter.hasMorePages()) {
            trackAdapter.loadNextPage();
            trackAdapter.notifyDataSetChanged();
            if(!trackAdapter.hasMorePages()) {
                footerView.setVisibility(View.GONE);
            }else{
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The list's count includes header and footer rows, so this holds when the
                    // last row, footer included, is on screen after scrolling stops.
                    if (trackList.getLastVisiblePosition() == trackList.getCount() - 1) {
                        loadMore();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Returns true when it handled a back step by swapping from tracks to genres and setting
     * currentGenre to empty. Returns false when genres are already shown, so the caller can handle
     * back itself.
     */
    public boolean backToGenres() {
        if (pullToRefreshList.getVisibility() == View.VISIBLE) {
            pullToRefreshList.setVisibility(View.GONE);
            genreList.setVisibility(View.VISIBLE);
            AppApplication.currentGenre = "";
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = new TrackDao(getActivity());
        // Starts with no tracks; showTracks fills it after a load.
        trackAdapter = new GenreTrackAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.genres, container, false);

        genreList = (ListView) v.findViewById(R.id.channel_list);
        ChannelAdapter channelAdapter = new ChannelAdapter(getActivity());

        // The keys are copied and sorted so the click handler maps a row position to a genre
        // through this same list. For example, keys Rock and Jazz become Jazz at 0 and Rock at 1.
        final ArrayList<String> genres = new ArrayList<String>();
        genres.addAll(CoverUrls.genreCovers.keySet());
        Collections.sort(genres);
        channelAdapter.setChannels(genres);
        genreList.setAdapter(channelAdapter);
        genreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                genreList.setVisibility(View.GONE);
                pullToRefreshList.setVisibility(View.VISIBLE);
                pullToRefreshList.setRefreshing();
                AppApplication.currentGenre = genres.get(position);
                // The former genre's rows go, so a failed load shows none of them as this genre.
                trackAdapter.setTracks(null);
                footerView.setVisibility(View.GONE);
                // The task loads the genre it is given and shows it only while it is still chosen.
                new LoadTracksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppApplication.currentGenre);
            }
        });


        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more, null, true);

        pullToRefreshList = (PullToRefreshListView) v.findViewById(R.id.list);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // Reloads only when a genre is chosen; a null or empty genre means the genre
                    // list is on screen.
                    if (AppApplication.currentGenre != null &&  !AppApplication.currentGenre.equals("")) {
                        new LoadTracksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppApplication.currentGenre);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The loading layout is shown while the adapter has no rows.
        pullToRefreshList.setEmptyView(v.findViewById(R.id.loading_layout));
        trackList = pullToRefreshList.getRefreshableView();
        trackList.setSelector(R.color.list_trans);
        registerForContextMenu(trackList);
        trackList.setAdapter(trackAdapter);
        trackList.setOnScrollListener(scrollListener);
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeActivity activity = (HomeActivity) getActivity();
                // the list has a header row, so positions start at 1; an ad row plays nothing
                if (trackAdapter.getTracks().get(position - 1) instanceof TrackAd) {
                    return;
                }
                activity.playTracks(trackAdapter.getRawTracks(), trackAdapter.getRawTracks().indexOf(trackAdapter.getTracks().get(position -1)));
            }
        });


        // Adds the load-more footer, not selectable, only when the list already reports exactly
        // one footer view.
        if (trackList.getFooterViewsCount() == 1) {
            trackList.addFooterView(footerView, null, false);
        }

        if (PlaybackService.instance != null) {
            onPlaybackStateChanged(
                    PlaybackService.instance.isPlaying() || PlaybackService.instance.isPaused() ? 1 : 0
            );
        }
        return v;
    }

    /**
     * Restores which list is visible from currentGenre, so coming back to the page keeps a chosen
     * genre's tracks on screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullToRefreshList.setRefreshing();
        if (TextUtils.isEmpty(AppApplication.currentGenre)) {
            pullToRefreshList.setVisibility(View.INVISIBLE);
            genreList.setVisibility(View.VISIBLE);
        } else {
            pullToRefreshList.setVisibility(View.VISIBLE);
            genreList.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (PlaybackService.instance != null) {
                onPlaybackStateChanged(
                        PlaybackService.instance.isPlaying() || PlaybackService.instance.isPaused() ? 1 : 0
                );
            }
        }
    }

    /**
     * Fetches the current genre's tracks off the UI thread and passes them to showTracks on the UI
     * thread; a failed load yields null.
     */
    private class LoadTracksTask extends AsyncTask<String, Void, List<Track>> {
        private String genre;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Track> doInBackground(String... params) {
            genre = params[0];
            return fetchTracks(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<Track> tracks) {
            // A genre left or replaced while this task ran keeps the newer choice on screen.
            if (genre.equals(AppApplication.currentGenre)) {
                showTracks(tracks);
            }
        }

        /**
         * Loads the genre in params[0], the one chosen when the task started.
         */
        protected List<Track> fetchTracks(String... params) {
            List<Track> tracks = null;
            try {
                Log.d("test", params[0]);
                tracks = CoverUrls.loadTracks(params[0], false);
                dataStore.saveTracks(tracks);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tracks;
        }

        /**
         * A null or empty result shows a network toast and keeps the tracks already shown. In both
         * cases pullToRefreshList.onRefreshComplete() runs afterward.
         */
        protected void showTracks(List<Track> tracks) {
            if (tracks == null || tracks.isEmpty()) {
                ViewUtils.showToast(getActivity(), "Please check your network, and try again");
            } else {
                Log.d("test", "res:" + tracks.size());
                trackAdapter.setTracks(tracks);
                trackAdapter.notifyDataSetChanged();
                footerView.setVisibility(trackAdapter.hasMorePages() ? View.VISIBLE : View.GONE);
            }
            pullToRefreshList.onRefreshComplete();
            super.onPostExecute(tracks);
        }
    }
}
