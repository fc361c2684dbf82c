/*
 * Sets up the app's shared state and its three-page pager, then routes the other pages' requests
 * to the pager and the playback service. onCreate fills the static screen width and DAOs that
 * adapters read, builds the pages, starts the playback service and then handles the launch intent
 * as onNewIntent does. Pages call playTracks, showPlayer, searchClicked, goBack and
 * playFavAnimation. onBackPressed unwinds the outer pager first, then the home page's genre and
 * playlist tabs, before the default back.
 */
package com.lanlevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.free.download.mp3.music.player.R;
import com.lanlevan.model.PlaylistDao;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackDao;
import com.lanlevan.musicplayer.PlaybackCommand;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.musicplayer.PlayerFragment;
import com.lanlevan.view.GenreFragment;
import com.lanlevan.view.HomeFragment;
import com.lanlevan.view.PlaylistWrapperFragment;
import com.lanlevan.view.SearchFragment;
import com.util.AppDialogs;
import com.util.AppRater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: a pager of the search page (0), the home page (1) and the player page (2).
 */
public class HomeActivity extends FragmentActivity {
    /**
     * playFavAnimation uses this to set how far the heart rises.
     */
    public static int screenWidth;
    /**
     * Static so that adapters such as GenreTrackAdapter reach them as HomeActivity.trackDb; they
     * hold nothing until this onCreate has run.
     */
    public static TrackDao trackDb;
    public static PlaylistDao playlistDb;

    public ViewPager viewPager;
    private HomeFragment homeFragment;
    private View favAnimView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        trackDb = new TrackDao(this);
        playlistDb = new PlaylistDao(this);
        trackDb.deleteUnused();

        homeFragment = new HomeFragment();
        // The order fixes the indices that searchClicked (0), goBack (1), showPlayer (2) and
        // instantiateItem's position check rely on.
        final List<Fragment> pages = Arrays.asList(new SearchFragment(), homeFragment, new PlayerFragment());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            /** A recreated activity gets its restored pages back, which getItem never sees. */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                // Position 1 is homeFragment's slot in pages; onBackPressed reads homeFragment, so
                // it must be the instance the pager actually shows.
                if (position == 1) {
                    homeFragment = (HomeFragment) page;
                }
                return page;
            }
        });
        // Opens on the home page rather than the search page at index 0.
        viewPager.setCurrentItem(1);
        favAnimView = findViewById(R.id.fav_anim_view);

        // INIT matches none of onStartCommand's actions, so on a first start it only restores the
        // saved queue.
        startService(new Intent(this, PlaybackService.class).setAction("com.lanlevan.musicplayer.action.INIT"));
        AppRater.showRateDialogIfNeeded(this);
        // Gives the launch intent the same ACTION_HELP check that later intents get.
        onNewIntent(getIntent());
    }

    /**
     * The lock screen's setting button starts this activity with the action ACTION_HELP.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("ACTION_HELP".equals(intent.getAction())) {
            AppDialogs.showSettingsDialog(this);
        }
    }

    public void playTracks(List<Track> tracks, int index) {
        PlaybackService service = PlaybackService.getInstance(this);
        // The queue is a copy, so later changes to the caller's list leave it alone.
        service.trackList = new ArrayList<>(tracks);
        // Selected before PlayList, since that command stores trackList and plays currentTrack.
        service.selectTrack(index);
        service.sendCommand(PlaybackCommand.PlayList);
    }

    public void showPlayer() {
        viewPager.setCurrentItem(2);
    }

    /**
     * Plays the animation (a slide-out when null) on the tapped row, then shows the player.
     */
    public void showPlayer(View row, Animation animation) {
        if (row != null) {
            row.startAnimation(animation != null ? animation : AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        }
        showPlayer();
    }

    public void searchClicked(View view) {
        viewPager.setCurrentItem(0);
    }

    public void goBack() {
        viewPager.setCurrentItem(1);
    }

    /**
     * A heart rises from the given screen point and fades away.
     */
    public void playFavAnimation(int[] location) {
        favAnimView.setX(location[0]);
        favAnimView.setY(location[1]);
        // Alpha and visibility are reset on each call, so a new tap restarts the heart at full
        // opacity even mid-fade.
        favAnimView.setAlpha(1f);
        favAnimView.setVisibility(View.VISIBLE);
        // On a screen 1080 px wide the heart rises 270 px over 800 ms.
        favAnimView.animate().yBy(-screenWidth / 4f).alpha(0f).setDuration(800);
    }

    @Override
    public void onBackPressed() {
        // From the search or player page, back returns to home before anything else.
        if (viewPager.getCurrentItem() != 1) {
            goBack();
            return;
        }
        int tab = homeFragment.viewPager.getCurrentItem();
        // The casts rely on homeFragment.fragments holding a GenreFragment at 2 and a
        // PlaylistWrapperFragment at 4; a true from backToGenres takes the press.
        if (tab == 2 && ((GenreFragment) homeFragment.fragments.get(2)).backToGenres()) {
            return;
        }
        if (tab == 4) {
            PlaylistWrapperFragment playlists = (PlaylistWrapperFragment) homeFragment.fragments.get(4);
            // The playlists tab's inner page 1 steps back to page 0 before the activity handles
            // back.
            if (playlists.viewPager.getCurrentItem() == 1) {
                playlists.viewPager.setCurrentItem(0);
                return;
            }
        }
        // Reached only on the home page with no inner step left to undo.
        super.onBackPressed();
    }
}
