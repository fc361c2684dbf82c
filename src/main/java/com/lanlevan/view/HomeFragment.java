/*
 * Builds the home screen: a five-page tab pager with a title strip above it, and a mini-player bar
 * that mirrors the playback service's current track and sends it commands. onCreateView must set
 * viewPager before setupIndicator and setupTabs run, since both use it. When the fragment becomes
 * the visible page it stores itself in PlaybackService.homeFragment and clears the hidden flag.
 * While hidden, showTrackInfo and refreshCover return early. refreshPlayback passes each state
 * change on to the visible tab. It picks that tab by a hard-coded index, so the indexes must match
 * the page order in setupTabs.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.free.download.music.player.mp3.TabTitleView;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackCommand;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.AppDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Public because child pages read its current item, as LocalFragment does when it checks that
     * it is on page 3.
     */
    public ViewPager viewPager;

    /**
     * The five pages in pager order. It stays null until setupTabs runs, and setUserVisibleHint
     * checks for that before forwarding state. The adapter replaces entries with restored
     * instances.
     */
    public List<Fragment> fragments = null;

    private List<String> tabTitles;

    private int currentTab = 0;

    TextView titleText = null;
    TextView usernameText = null;
    ImageView coverImage = null;
    ImageButton playPauseButton = null;

    /**
     * True while this fragment is not the visible page. It starts false, so updates go through
     * until a hint first marks it hidden.
     */
    private boolean hidden;

    /**
     * Builds the tab strip from the tabs string array. Each entry gets one title, and the selected
     * tab gets an orange underline. A click on title n moves the pager to page n. The strip's
     * count comes from the titles, not from fragments, so the array's entries should line up one
     * for one with the pages added in setupTabs.
     */
    private void setupIndicator(View rootView) {
        tabTitles = Arrays.asList(getResources().getStringArray(R.array.tabs));

        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.title_orange), getResources().getColor(R.color.title_orange));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView;
                titleView = new TabTitleView(context);
                titleView.setText(tabTitles.get(index));
                titleView.setTextSize(18);
                titleView.setNormalColor(getResources().getColor(R.color.title_normal));
                titleView.setSelectedColor(getResources().getColor(R.color.title_orange));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // Binds the strip to the pager so swipes move the underline and the selected title.
        // viewPager must already be set here.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Creates the pages in a fixed order: 0 recent, 1 favourites, 2 genre, 3 local, 4 playlists.
     * refreshPlayback, onActivityResult and LocalFragment all rely on these indexes.
     */
    private void setupTabs() {
        // The pager opens on tab index 2, the GenreFragment.
        currentTab = 2;
        fragments = new ArrayList<>();
        fragments.add(new RecentFragment());
        fragments.add(new FavoriteFragment());
        fragments.add(new GenreFragment());
        fragments.add(new LocalFragment());
        fragments.add(new PlaylistWrapperFragment());

        // The child fragment manager makes the pages children of this fragment, so they are saved
        // and restored along with it.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(currentTab);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        /**
         * The pages restored with a recreated activity are reattached without getItem, so they
         * take the places of the new ones in fragments.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            Fragment fragment = (Fragment) super.instantiateItem(container, index);
            fragments.set(index, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed whenever the adapter
            // reports a change, so it destroys the pages and instantiates them again.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void loadCover() {
        Track track = PlaybackService.instance.currentTrack;

        if (track != null && track.artworkUrl != null) {
            if (track.id.startsWith("local_")) {
                ImageLoader.getInstance().displayImage("audio://" + track.path, coverImage, AppApplication.displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(track.artworkUrl, coverImage, AppApplication.displayOptions);
            }
        } else {
            coverImage.setImageResource(R.drawable.ic_fallback_cover);
        }
    }

    /**
     * Playing wins over preparing: a playing track shows pause, a preparing one shows the waiting
     * pause icon, and any other state shows play. The work is posted to the UI thread, so
     * getActivity() must be non-null when this is called.
     */
    public void updatePlayButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackService.instance.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                } else if (PlaybackService.instance.isPreparing()) {
                    playPauseButton.setImageResource(R.drawable.ic_pause_waiting);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_play_big);
                }
            }
        });
    }

    /**
     * Refreshes the bar first, then passes playbackState to the page now showing. Only that page
     * hears it; other pages catch up through their own visibility hooks, as LocalFragment does.
     */
    public void refreshPlayback(int playbackState) {

        showTrackInfo(PlaybackService.instance.getCurrentTrack());

        refreshCover();

        updatePlayButton();

        // Page 2 is cast to GenreFragment itself and page 4 is unwrapped below. Every other page
        // must implement PlaybackListener, or the cast throws.
        if (viewPager.getCurrentItem() == 2) {
            ((GenreFragment) fragments.get(2)).onPlaybackStateChanged(playbackState);
        } else if (viewPager.getCurrentItem() == 4) {
            // The playlist tab holds its own pager, so the notification goes to its currently
            // visible child page. That child must implement PlaybackListener. A tab restored with
            // a recreated activity has no pager until its view is made, and its page hears of the
            // state when it shows.
            PlaylistWrapperFragment wrapperFragment = (PlaylistWrapperFragment) fragments.get(4);
            if (wrapperFragment.viewPager != null) {
                ((PlaybackService.PlaybackListener) wrapperFragment.fragments.get(wrapperFragment.viewPager.getCurrentItem())).onPlaybackStateChanged(playbackState);
            }
        } else {
            ((PlaybackService.PlaybackListener) fragments.get(viewPager.getCurrentItem())).onPlaybackStateChanged(playbackState);
        }
    }

    /**
     * A null track clears both texts. The titleText check skips the update when the view has not
     * been created yet; usernameText is assigned together with it in onCreateView.
     */
    public void showTrackInfo(final Track track) {
        if (hidden) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (titleText != null) {
                    if (track == null) {
                        titleText.setText(null);
                        usernameText.setText(null);
                    } else {
                        titleText.setText(track.title);
                        usernameText.setText(track.username);
                    }
                }
            }
        });
    }

    /**
     * Does nothing while hidden. Otherwise it posts loadCover to the UI thread, because image
     * loading into a view and view changes must happen there.
     */
    public void refreshCover() {
        if (hidden) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadCover();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                fragments.get(4).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Moves the activity's own pager, not this fragment's tab pager, to its page 1.
            case R.id.back_button:
                HomeActivity activity = (HomeActivity) getActivity();
                activity.viewPager.setCurrentItem(1);
                break;

            case R.id.button_previous:
                PlaybackService.instance.sendCommand(PlaybackCommand.PreviousTrack);
                break;
            case R.id.button_play_pause:
                PlaybackService.instance.sendCommand(PlaybackCommand.PlayPause);
                break;
            case R.id.button_next:
                PlaybackService.instance.sendCommand(PlaybackCommand.NextTrack);
                break;
            case R.id.button_share:
                if (PlaybackService.instance == null || PlaybackService.instance.currentTrack == null) {
                    return;
                }
                // Offers the current track's title as the subject and its permalink as the body to
                // any app that accepts plain text, through a chooser titled Share.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, PlaybackService.instance.currentTrack.title);
                share.putExtra(Intent.EXTRA_TEXT, PlaybackService.instance.currentTrack.permalinkUrl);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share, "Share"));
                break;
            case R.id.add_to_favorites_button:
                if (PlaybackService.instance == null) {
                    return;
                }

                Track track = PlaybackService.instance.getCurrentTrack();

                if (track == null) {
                    return;
                }

                // The toggle goes by isCachedFavorite, as the icons do. The in-memory field and
                // the database are updated together.
                if (!HomeActivity.trackDb.isCachedFavorite(track)) {
                    List<Track> addList = new ArrayList<>();
                    addList.add(track);
                    // The add time is stored as epoch milliseconds in a string, and it is cleared
                    // to null on removal.
                    track.addFavoritesTime = String.valueOf(new Date().getTime());
                    HomeActivity.trackDb.addFavorites(addList);
                } else {
                    List<String> removeIds = new ArrayList<>();
                    removeIds.add(track.id);
                    track.addFavoritesTime = null;
                    HomeActivity.trackDb.removeFavorites(removeIds);
                }
                break;

            case R.id.add_to_playlist_button:
                if (PlaybackService.instance == null) {
                    return;
                }

                Track currentTrack = PlaybackService.instance.getCurrentTrack();

                if (currentTrack == null) {
                    return;
                }

                // Opens the playlist picker for the current track. Its id is sent both on its own
                // and as a one-element list under selectedTrackIdList.
                Intent intent = new Intent(getActivity(), AddTrackToPlaylistActivity.class);
                ArrayList<String> selectedIds = new ArrayList<>(1);
                selectedIds.add(currentTrack.id);
                intent.putExtra("trackId", currentTrack.id);
                intent.putExtra("trackTitle", currentTrack.title);
                intent.putStringArrayListExtra("selectedTrackIdList", selectedIds);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.main, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        setupIndicator(rootView);

        setupTabs();

        TextView searchBox = (TextView) rootView.findViewById(R.id.search);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).searchClicked(null);
            }
        });

        // If the check throws, the error is printed and the box stays an active search field.
        try {
            // With search off, the box becomes a plain app-name title: transparent background, the
            // normal title colour, 18sp text, no icons and no click handler.
            if (AppApplication.isSearchDisabled()) {
                searchBox.setText(R.string.app_name);
                searchBox.setBackgroundColor(Color.TRANSPARENT);
                searchBox.setTextColor(getResources().getColor(R.color.title_normal));
                searchBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                searchBox.setCompoundDrawables(null, null, null, null);
                searchBox.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootView.findViewById(R.id.player_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showPlayer();
            }
        });

        rootView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialogs.showSettingsDialog(getActivity());
            }
        });

        titleText = (TextView) rootView.findViewById(util.lockscreen.R.id.title);
        usernameText = (TextView) rootView.findViewById(R.id.username);
        coverImage = (ImageView) rootView.findViewById(R.id.cover);

        playPauseButton = (ImageButton) rootView.findViewById(R.id.button_play_pause);

        // This fragment's onClick serves all six player buttons and dispatches on the view id.
        playPauseButton.setOnClickListener(this);

        rootView.findViewById(R.id.button_previous).setOnClickListener(this);

        rootView.findViewById(R.id.button_next).setOnClickListener(this);

        rootView.findViewById(R.id.button_share).setOnClickListener(this);

        rootView.findViewById(R.id.add_to_favorites_button).setOnClickListener(this);

        rootView.findViewById(R.id.add_to_playlist_button).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The service lets go of this page with its activity; the next visible one registers.
        if (PlaybackService.homeFragment == this) {
            PlaybackService.homeFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            PlaybackService.homeFragment = this;
            hidden = false;

            if (PlaybackService.instance != null) {
                if (fragments != null && !fragments.isEmpty()) {
                    // The state is encoded as 1 when playing or preparing, else 0. The fragments
                    // check skips this step when the hint arrives before onCreateView.
                    refreshPlayback(PlaybackService.instance.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0);
                }

                // coverImage is non-null only after onCreateView has assigned the bar's views.
                if (coverImage != null) {
                    refreshCover();
                    showTrackInfo(PlaybackService.instance.getCurrentTrack());
                    updatePlayButton();
                }
            }
        } else {
            hidden = true;
        }
    }
}
