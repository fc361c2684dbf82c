package com.lanlevan;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.free.download.mp3.music.player.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.musicplayer.PlaybackService;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app and plays the Pop list (5 tracks) from the given track as a user taps it. */
public abstract class PlayingHarness extends Harness {

    protected HomeActivity playPop(int track) throws Exception {
        HomeActivity activity = launch();
        View genres = PlaybackService.homeFragment.fragments.get(2).getView();
        tapRow((ListView) genres.findViewById(R.id.channel_list), 4);
        final ListView tracks = ((PullToRefreshListView) genres.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> tracks.getAdapter().getCount() > 5);
        tapRow(tracks, track + 1); // the header row comes first
        idle(200);
        return activity;
    }

    /** The resource id of the image an ImageView shows. */
    protected static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
