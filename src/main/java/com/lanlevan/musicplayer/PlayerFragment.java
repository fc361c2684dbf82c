/*
 * Drives the now-playing screen: it reads state from PlaybackService.instance (current track,
 * queue, index, position, cycle mode) and draws title, artist, durations, progress, cover,
 * favorite state and the queue list, and it sends taps back to the service as PlaybackCommand
 * values. A private HandlerThread and Handler carry two message kinds: 10 for the
 * self-rescheduling progress refresh and 11 for debounced seeks. Each update method posts its view
 * work to the UI thread through runOnUiThread, and most of them return early while the hidden flag
 * is set. setUserVisibleHint registers the fragment as PlaybackService.playerFragment and
 * refreshes every view when the page becomes visible, and onDestroy unregisters it and stops the
 * handler thread.
 */
package com.lanlevan.musicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.ads.AdManager;
import com.lanlevan.model.Track;
import com.lanlevan.view.AddTrackToPlaylistActivity;
import com.util.AppPreferences;
import com.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlayerFragment extends Fragment implements Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds at most one View in a static field, shared by the whole process rather than by any one
     * fragment instance.
     */
    public static class PlayerViewCache {
        private static View cachedView;

        /**
         * Hands out the cached view and clears the field, so each cached view is returned once;
         * later calls get null until cachedView is assigned again.
         */
        public static View takeView() {
            View view = cachedView;
            cachedView = null;
            return view;
        }

        public static void prepare(Context context) {
        }

        /**
         * Returns false when lock-screen playing is disabled in AppPreferences, or when isVip is
         * set and the last playing-ad preload was at most 1800000 ms (30 minutes) ago; otherwise
         * true.
         */
        private static boolean shouldShowAd(Context context) {
            boolean shouldShow = true;
            boolean isVip = false;
            if (!AppPreferences.getInstance(context).isLockScreenPlayingEnabled()) {
                shouldShow = false;
            } else if (isVip && System.currentTimeMillis() - AppPreferences.getInstance(context).getLastPreloadPlayingAdTime() <= 1800000L) {
                shouldShow = false;
            }

            return shouldShow;
        }
    }

    /**
     * True while this page is not visible to the user; set only by setUserVisibleHint and false
     * until then, so updates before the first hint are not skipped.
     */
    private boolean hidden;
    AdManager adManager = null;
    boolean notified = false;
    SeekBar seekBar;
    ProgressBar progressBar = null;
    TextView topBarTitle = null;
    TextView titleView = null;
    TextView usernameView = null;
    TextView pageInfoView = null;
    TextView permalinkView = null;
    View scTitleView = null;
    View scLogoView = null;
    ViewFlipper viewFlipper = null;
    ImageView coverView = null;
    private LinearLayout adContainer;
    ListView trackListView = null;

    TrackAdapter trackAdapter = null;

    ImageButton favoriteButton = null;
    ImageButton addToPlaylistButton = null;
    TextView currentDurationView = null;
    TextView totalDurationView = null;
    ImageButton cycleModeButton = null;
    ImageButton playPauseButton = null;
    /**
     * Duration in milliseconds of the track last passed to updateTrackInfo, 0 when that track was
     * null; used to convert between playback position and the 0–1000 seek bar scale.
     */
    private long trackDuration;

    /**
     * Looper of the background HandlerThread started in onCreate; handleMessage runs there and its
     * update calls hop back to the UI thread.
     */
    protected Looper looper;
    protected Handler handler;
    /**
     * True while the user drags the seek bar, so updateProgress leaves the thumb where the finger
     * put it instead of snapping it back to the playing position.
     */
    private boolean seeking = false;
    /**
     * Reused by every formatElapsedTime call that takes it, to avoid a new buffer per refresh; all
     * those calls run on the UI thread.
     */
    private final StringBuilder formatBuilder = new StringBuilder();

    int seekForwardMs = 5 * 1000;
    int seekBackwardMs = 5 * 1000;

    /**
     * Whether the ViewFlipper shows child 1, the queue; toggled in onClick and reset to false when
     * the page is hidden.
     */
    private boolean playlistShown = false;
    SharedPreferences preferences = null;

    public static void shareApp(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCover() {
        Track track = PlaybackService.instance.currentTrack;

        if (track != null && track.artworkUrl != null) {
            if (track.id.startsWith("local_")) {
                ImageLoader.getInstance().displayImage("audio://" + track.path, coverView,
                        AppApplication.displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(track.artworkUrl, coverView,
                        AppApplication.displayOptions);
            }
        } else {
            coverView.setImageResource(R.drawable.ic_fallback_cover);
        }
    }

    /**
     * Goes on to PlayerViewCache.prepare only when the flow stored in AppPreferences is enabled
     * according to AppApplication.
     */
    private void refreshAds() {
        if (!AppApplication.isFlowEnabled(AppPreferences.getInstance(getActivity().getApplicationContext()).getFlow())) return;

        PlayerViewCache.prepare(getContext());
    }

    /**********************************************************************
     *
     * View update
     *
     **********************************************************************/

    public void updatePlayButton() {
        // Unlike the other update methods this one does not check hidden. Playing shows the pause
        // icon, preparing shows a waiting variant of it, and anything else shows play.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackService.instance.isPlaying()) {
                    playPauseButton
                            .setImageResource(R.drawable.ic_pause);
                } else if (PlaybackService.instance.isPreparing()) {
                    playPauseButton.setImageResource(R.drawable.ic_pause_waiting);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_play_big);
                }
            }
        });
    }

    /**
     * Accepts a null track: the duration becomes 0, and the texts are cleared with the total shown
     * as 0:00. Example: duration 215000 ms becomes 215 s and is shown as "3:35". The titleView
     * check skips text updates before onCreateView has bound the views.
     */
    public void updateTrackInfo(final Track track) {
        if (hidden) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackDuration = track == null ? 0 : track.duration;
                if (titleView != null) {
                    if (track == null) {
                        titleView.setText(null);
                        usernameView.setText(null);
                        totalDurationView.setText(DateUtils.formatElapsedTime(0));
                    } else {
                        titleView.setText(track.title);
                        usernameView.setText(track.username);
                        totalDurationView.setText(DateUtils.formatElapsedTime(formatBuilder, track.duration / 1000L));
                    }
                }
                // The sc logo and title visibility is left unchanged for a null track and is
                // hidden only for local tracks.
                if (track != null) {
                    if (track.id.startsWith("local_")) {
                        scLogoView.setVisibility(View.INVISIBLE);
                        scTitleView.setVisibility(View.INVISIBLE);
                    } else {
                        scTitleView.setVisibility(View.VISIBLE);
                        scLogoView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Reads the queue and index straight from the service rather than through getCurrentTrack.
     */
    public void updateCurrentTrack() {
        if (hidden) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a null list, or an index past the end (index 0 on an empty list gives 0 >
                // -1), all fields are cleared and the empty-player toast is shown. Index -1 on an
                // empty list passes this test and then matches neither branch, so the views stay
                // unchanged.
                if (PlaybackService.instance.trackList == null
                        || PlaybackService.instance.currentIndex > PlaybackService.instance.trackList
                        .size() - 1) {
                    titleView.setText(null);
                    usernameView.setText(null);
                    permalinkView.setText(null);
                    currentDurationView.setText(DateUtils.formatElapsedTime(0));
                    totalDurationView.setText(DateUtils.formatElapsedTime(0));
                    pageInfoView.setText(null);

                    ViewUtils.showToast(getActivity(), getResources().getString(R.string.player_empty_tip));
                    return;
                }

                if (PlaybackService.instance.currentIndex != -1) {
                    Track track = PlaybackService.instance.trackList
                            .get(PlaybackService.instance.currentIndex);

                    titleView.setText(track.title);
                    usernameView.setText(track.username);
                    permalinkView
                            .setText(null);

                    totalDurationView.setText(DateUtils
                            .formatElapsedTime(formatBuilder,
                                    track.duration / 1000l));
                    // The label is 1-based: index 2 in a 10-track queue shows "3/10".
                    int currentPosition = PlaybackService.instance.currentIndex + 1;
                    pageInfoView.setText(currentPosition + "/"
                            + PlaybackService.instance.trackList.size());
                }
            }
        });
    }

    /**
     * The null check on the service covers only the position read; isPlaying below still
     * dereferences PlaybackService.instance.
     */
    public void updateProgress() {
        if (hidden) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = PlaybackService.instance != null ? PlaybackService.instance.getPosition() : 0;
                if (!seeking) {
                    // The seek bar max is 1000, so progress is per-mille of the track: position
                    // 90000 ms in a 180000 ms track gives 500. A zero duration gives 0 and avoids
                    // division by zero.
                    seekBar.setProgress(trackDuration != 0 ? (int) (position * 1000L / trackDuration) : 0);
                }
                currentDurationView.setText(DateUtils.formatElapsedTime(formatBuilder, position / 1000));
                if (PlaybackService.instance.isPlaying()) {
                    // Schedule the next refresh just after the next whole second
                    long delayMillis = 1050 - position % 1000;
                    handler.removeMessages(10);
                    handler.sendEmptyMessageDelayed(10, delayMillis);
                }
            }
        });
    }

    public void updateCycleMode() {
        if (hidden) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mode 1 shows the repeat-once icon, 2 shows shuffle, and any other value shows
                // plain repeat.
                if (PlaybackService.instance.cycleMode == 1) {
                    cycleModeButton.setImageResource(R.drawable.repeat_once);
                } else if (PlaybackService.instance.cycleMode == 2) {
                    cycleModeButton.setImageResource(R.drawable.shuffle);
                } else {
                    cycleModeButton.setImageResource(R.drawable.repeat);
                }
            }
        });
    }

    public void updateFavoriteButton() {
        if (hidden) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Track track = PlaybackService.instance.getCurrentTrack();

                // The icon follows the database rather than the track's addFavoritesTime field.
                if (HomeActivity.trackDb.isCachedFavorite(track)) {
                    favoriteButton.setImageResource(R.drawable.fav_anim);
                } else {
                    favoriteButton.setImageResource(R.drawable.fav);
                }
            }
        });
    }

    public void updateCover() {
        if (hidden) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadCover();
            }
        });
    }

    public void updateTrackList() {
        if (hidden) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter gets the service's list itself, so notifyDataSetChanged re-reads
                // whatever the service holds at draw time.
                trackAdapter.setTracks(PlaybackService.instance.trackList);
                trackAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // refresh the progress display
            case 10: {
                updateProgress();
                break;
            }

            // seek to the seek bar value in arg1
            case 11: {
                // arg1 is the seek bar progress on the 0–1000 scale as posted by
                // onProgressChanged; seekTo receives it unchanged.
                PlaybackService.instance.seekTo(msg.arg1);
                updateProgress();
                break;
            }

            default: {
                return false;
            }
        }
        return true;
    }

    /**********************************************************************
     *
     * Lifecycle
     *
     **********************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views whose id has no case here, such as player_layout, do nothing.
        switch (v.getId()) {
            case R.id.back_button: {
                // The cast requires the hosting activity to be a HomeActivity; page 1 of its
                // ViewPager is the page shown on leaving the player.
                HomeActivity activity = (HomeActivity) getActivity();
                activity.viewPager.setCurrentItem(1);
                break;
            }

            case R.id.button_previous: {
                PlaybackService.instance.sendCommand(PlaybackCommand.PreviousTrack);
                break;
            }

            case R.id.button_play_pause: {
                PlaybackService.instance.sendCommand(PlaybackCommand.PlayPause);
                break;
            }

            case R.id.button_next: {
                PlaybackService.instance.sendCommand(PlaybackCommand.NextTrack);
                break;
            }

            // All three ids toggle between the player page (child 0) and the queue page (child 1),
            // so a button on either page flips to the other.
            case R.id.show_list_button:
            case R.id.back_button_playing_queue:
            case R.id.show_list_button_playing_queue: {
                if (!playlistShown) {
                    // The queue slides in from the right when shown and the player slides back in
                    // from the left when hidden, so the motion matches the direction of the flip.
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left));


                    viewFlipper.setDisplayedChild(1);
                    playlistShown = true;
                } else {

                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right));

                    viewFlipper.setDisplayedChild(0);
                    playlistShown = false;
                }
                break;
            }

            case R.id.button_share: {
                shareApp(getContext());
                break;
            }

            case R.id.button_cycle_mode: {
                PlaybackService.instance.sendCommand(PlaybackCommand.SwitchCycleMode);
                break;
            }
            case R.id.add_to_favorites_button: {
                // With no service or no current track the tap is ignored.
                if (PlaybackService.instance == null) {
                    return;
                }

                Track track = PlaybackService.instance.getCurrentTrack();
                if (track == null) {
                    return;
                }
                // The toggle goes by the same isCachedFavorite that draws the icon. Adding stores the
                // current time in milliseconds as a string. The in-memory track and the database
                // change together, so the next tap toggles back.
                if (!HomeActivity.trackDb.isCachedFavorite(track)) {
                    List<Track> trackList = new ArrayList<Track>();
                    trackList.add(track);
                    track.addFavoritesTime = String.valueOf(new Date().getTime());
                    HomeActivity.trackDb.addFavorites(trackList);
                    favoriteButton.setImageResource(R.drawable.fav_anim);
                } else {
                    List<String> idList = new ArrayList<String>();
                    idList.add(track.id);
                    track.addFavoritesTime = null;
                    HomeActivity.trackDb.removeFavorites(idList);

                    favoriteButton.setImageResource(R.drawable.fav);
                }
                break;
            }
            case R.id.add_to_playlist_button: {
                if (PlaybackService.instance == null) {
                    return;
                }

                Track track = PlaybackService.instance.getCurrentTrack();
                if (track == null) {
                    return;
                }

                // AddTrackToPlaylistActivity gets the track id and title plus a one-element
                // selectedTrackIdList holding the same id.
                Intent intent = new Intent(getActivity(), AddTrackToPlaylistActivity.class);
                ArrayList<String> selectedIdList = new ArrayList<String>(1);
                selectedIdList.add(track.id);
                intent.putExtra("trackId", track.id);
                intent.putExtra("trackTitle", track.title);
                intent.putStringArrayListExtra("selectedTrackIdList", selectedIdList);
                startActivity(intent);
                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before any update or seek, because those use handler and trackAdapter. The
        // adapter starts with a null list until updateTrackList supplies the queue.
        super.onCreate(savedInstanceState);

        adManager = new AdManager(this.getActivity());
        trackAdapter = new TrackAdapter(getActivity(), null);
        preferences = getActivity().getSharedPreferences("playerService", Context.MODE_PRIVATE);

        // Lowest priority keeps the progress ticks and debounced seeks from competing with
        // playback or the UI; the thread lives until onDestroy quits its looper.
        HandlerThread thread = new HandlerThread(getClass().getName(), Process.THREAD_PRIORITY_LOWEST);
        thread.start();

        looper = thread.getLooper();
        handler = new Handler(this.looper, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player, container, false);

        adContainer = (LinearLayout) view.findViewById(R.id.ad_container);
        topBarTitle = (TextView) view.findViewById(R.id.top_bar_title);
        scTitleView = view.findViewById(R.id.sc_title);
        scLogoView = view.findViewById(R.id.sc_logo);
        titleView = (TextView) view.findViewById(util.lockscreen.R.id.title);
        usernameView = (TextView) view.findViewById(R.id.username);
        permalinkView = (TextView) view.findViewById(R.id.track_permalink_url);
        // The permalink text is drawn underlined, in white at the white60 color.
        permalinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        permalinkView.getPaint().setColor(getResources().getColor(R.color.white60));
        pageInfoView = (TextView) view.findViewById(R.id.page_info);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        coverView = (ImageView) view.findViewById(R.id.cover);
        trackListView = (ListView) view.findViewById(R.id.track_list_view);
        trackListView.setAdapter(trackAdapter);
        trackListView.setSelector(R.color.list_trans);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.back_button_playing_queue).setOnClickListener(this);
        view.findViewById(R.id.show_list_button).setOnClickListener(this);
        view.findViewById(R.id.show_list_button_playing_queue).setOnClickListener(this);
        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order matters: selectTrack picks the queue row in the service and returns its
                // track, updateTrackInfo shows it at once, and ShiftToTrack then tells the service
                // to start it.
                Track track = PlaybackService.instance.selectTrack(position);
                updateTrackInfo(track);
                PlaybackService.instance.sendCommand(PlaybackCommand.ShiftToTrack);
            }
        });

        favoriteButton = (ImageButton) view.findViewById(R.id.add_to_favorites_button);
        favoriteButton.setOnClickListener(this);
        addToPlaylistButton = (ImageButton) view.findViewById(R.id.add_to_playlist_button);
        addToPlaylistButton.setOnClickListener(this);
        currentDurationView = (TextView) view.findViewById(R.id.current_duration);
        totalDurationView = (TextView) view.findViewById(R.id.total_duration);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // A max of 1000 makes progress a per-mille fraction of trackDuration, the scale that
        // updateProgress and onProgressChanged both assume.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);

        cycleModeButton = (ImageButton) view.findViewById(R.id.button_cycle_mode);
        cycleModeButton.setOnClickListener(this);

        view.findViewById(R.id.button_previous).setOnClickListener(this);
        playPauseButton = (ImageButton) view.findViewById(R.id.button_play_pause);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.button_next).setOnClickListener(this);

        view.findViewById(R.id.button_share).setOnClickListener(this);


        view.findViewById(R.id.player_layout).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops pending refresh and seek messages, so none can touch views
        // after destruction.
        looper.quit();
        // Clears the static reference only if it still points here, so a newer fragment that
        // registered itself is not unregistered.
        if (PlaybackService.playerFragment == this) {
            PlaybackService.playerFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled; setProgress calls from updateProgress arrive with fromUser
        // false and so cannot trigger a seek.
        if (fromUser) {
            // Converts per-mille progress to whole seconds for the label: progress 500 on a 180000
            // ms track gives 500 * 180000 / 1000000 = 90 s.
            long position = progress * trackDuration / (1000 * 1000);
            currentDurationView.setText(DateUtils.formatElapsedTime(formatBuilder, position));

            // Debounce: each change cancels the pending seek and re-posts it 150 ms later, so a
            // fast drag reaches seekTo only with its last value.
            handler.removeMessages(11);
            handler.sendMessageDelayed(handler.obtainMessage(11, progress, 0), 150);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
    }

    /**
     * A visible page registers itself as the service's player fragment and pulls every view up to
     * date when a service exists. A hidden page sets hidden and, if the views exist, returns the
     * flipper to the player page so the next visit starts there.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            PlaybackService.playerFragment = this;
            hidden = false;

            if (PlaybackService.instance != null) {
                loadCover();
                updateCurrentTrack();
                updateProgress();
                updateCycleMode();
                updateFavoriteButton();
                updateTrackList();
                updateTrackInfo(PlaybackService.instance.getCurrentTrack());
                updatePlayButton();
            }

            // Runs whether or not a service exists.
            refreshAds();
        } else {
            hidden = true;
            if (viewFlipper != null) {
                viewFlipper.setDisplayedChild(0);
                playlistShown = false;
            }
        }
    }
}
