/*
 * Shows the device's local tracks from LocalTrackRepository in a list whose adapter mixes in ad
 * rows; a tap plays the chosen track from the ad-free list and opens the player. Every reload also
 * saves the fetched tracks to HomeActivity.trackDb. As a PlaybackListener it reloads the whole
 * list on any playback state change, whatever the state. onCreate must run before onCreateView,
 * which sets the adapter on the list and may reload at once.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.HomeActivity;
import com.lanlevan.data.LocalTrackRepository;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackAd;
import com.lanlevan.musicplayer.PlaybackService;

import java.util.List;

public class LocalFragment extends Fragment implements PlaybackService.PlaybackListener {

    ListView listView = null;

    TrackListAdapter adapter = null;

    LocalTrackRepository repository = null;

    View container = null;

    View menuBar = null;

    private void setupList(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.local_list_view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                HomeActivity activity = (HomeActivity) getActivity();
                // The clicked row is looked up in the list with ads, then mapped to its index in
                // the ad-free original list, so the player gets indexes without ad rows. An ad row
                // is not found there, so a tap on it plays nothing.
                if (adapter.getTracks().get(position) instanceof TrackAd) {
                    return;
                }
                // indexOf returns the first equal track, so if the list holds duplicates, the
                // first copy's position is the one played.
                activity.playTracks(adapter.getOriginalTracks(), adapter.getOriginalTracks().indexOf(adapter.getTracks().get(position)));
                activity.showPlayer(view, null);
            }
        });
    }

    /**
     * Replaces the adapter's data with a fresh read, which also reruns the ad insertion in
     * TrackListAdapter.setTracks.
     */
    public void reloadTracks() {
        List<Track> tracks = repository.getTracks(true);
        HomeActivity.trackDb.saveTracks(tracks);
        adapter.setTracks(tracks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The state value is ignored; any change triggers a full reload.
        reloadTracks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so both exist before onCreateView and setupList use them.
        repository = new LocalTrackRepository(getActivity());
        adapter = new TrackListAdapter(getActivity());
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.local, container, false);

        this.container = rootView.findViewById(R.id.local_container);
        this.container.setVisibility(View.VISIBLE);

        setupList(rootView);

        menuBar = rootView.findViewById(R.id.menu_bar);

        if (PlaybackService.instance != null) {
            onPlaybackStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0);
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        HomeFragment homeFragment = (HomeFragment) getParentFragment();

        if (isVisibleToUser) {
            // Page 3 is this fragment's place in HomeFragment's pager, since it is added fourth in
            // setupTabs.
            if (homeFragment != null && homeFragment.viewPager.getCurrentItem() == 3 && PlaybackService.instance != null) {
                onPlaybackStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0);
            }

            // container is set only in onCreateView, so this skips the reload until the view
            // exists. If the check above also fired, the list is reloaded a second time.
            if (container != null) {
                reloadTracks();
            }
        }
    }
}
