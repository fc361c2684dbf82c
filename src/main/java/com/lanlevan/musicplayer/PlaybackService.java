/*
 * Runs one MediaPlayer over a queue of tracks and keeps every view of playback in step. Commands
 * arrive through sendCommand or as start-intent actions; play resets the player and prepares the
 * current track asynchronously, and onPrepared, onCompletion and onError move the state on. Each
 * change goes through notifyChange, which updates the home and player pages while they have views,
 * sends a broadcast and redraws the widget. The queue is stored through PlayerTrackDao and the
 * index and cycle mode in the "playerService" preferences, and the first onStartCommand reads them
 * back.
 */
package com.lanlevan.musicplayer;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.view.View;

import com.lanlevan.model.PlayerTrackDao;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackDao;
import com.lanlevan.view.HomeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.util.AppPreferences;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue and tells the pages, the lock screen and the widget of every change.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Pages told of a change of playback state: 1 playing or preparing, 0 otherwise.
     */
    public interface PlaybackListener {
        void onPlaybackStateChanged(int state);
    }

    /**
     * Set in onCreate and cleared in onDestroy; loadCover's callback compares against it to drop
     * covers arriving after the service ended.
     */
    public static PlaybackService instance;
    public static HomeFragment homeFragment;
    public static PlayerFragment playerFragment;

    /**
     * Null until the first onStartCommand restores it; HomeActivity.playTracks replaces it
     * directly before sending PlayList.
     */
    public List<Track> trackList;
    public int currentIndex = -1;
    public Track currentTrack;
    /**
     * 0 repeat all, 1 repeat one, 2 shuffle.
     */
    public int cycleMode = 0;

    private MediaPlayer player;
    /**
     * preparing holds between prepareAsync and onPrepared or onError; prepared holds from
     * onPrepared until the next play or an error. Both false means idle.
     */
    private boolean preparing;
    private boolean prepared;
    private Bitmap coverBitmap;
    private TrackDao trackDao;
    private SharedPreferences preferences;
    private final Random random = new Random();

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppPreferences.getInstance(context).isLockScreenPlayingEnabled() && isPlaying()) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                startActivity(new Intent(context, LockScreenPlayingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Starts the service when it is not running; it is there from its onCreate on.
     */
    public static PlaybackService getInstance(Context context) {
        if (instance == null) {
            context.startService(new Intent(context, PlaybackService.class));
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        trackDao = new TrackDao(this);
        preferences = getSharedPreferences("playerService", Context.MODE_PRIVATE);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        MediaButtonReceiver.registerMediaButton(this);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (trackList == null) {
            // INIT, or any command that starts the service, restores the saved queue.
            trackList = new PlayerTrackDao(this).query(null, null);
            cycleMode = preferences.getInt("cycleMode", 0);
            // The saved index is clamped to the restored queue: index 7 with 5 tracks selects 4,
            // and an empty queue selects -1, no track.
            selectTrack(Math.min(preferences.getInt("currentIndex", -1), trackList.size() - 1));
            notifyChange();
        }
        // START_STICKY restarts can deliver a null intent, which only triggers the restore.
        String action = intent == null ? null : intent.getAction();
        if ("com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK".equals(action)) {
            sendCommand(PlaybackCommand.PlayPause);
        } else if ("com.lanlevan.musicplayer.action.NEXT_TRACK".equals(action)) {
            sendCommand(PlaybackCommand.NextTrack);
        } else if ("com.lanlevan.musicplayer.action.PREVIOUS_TRACK".equals(action)) {
            sendCommand(PlaybackCommand.PreviousTrack);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Receivers are released before the player, and instance is cleared last so pending cover
        // loads see the service as gone.
        unregisterReceiver(screenOffReceiver);
        MediaButtonReceiver.unregisterMediaButton(this);
        player.release();
        instance = null;
        super.onDestroy();
    }

    /**
     * Makes the track at position current (-1 for none) and returns it.
     */
    public Track selectTrack(int position) {
        // position must be -1 or a valid index of trackList; it is saved so a restart resumes at
        // the same track.
        currentIndex = position;
        currentTrack = position < 0 ? null : trackList.get(position);
        preferences.edit().putInt("currentIndex", position).apply();
        return currentTrack;
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    public void sendCommand(PlaybackCommand command) {
        switch (command) {
            case PlaySingle:
                trackList = Collections.singletonList(currentTrack);
                selectTrack(0);
                // falls through: a queue of the one track
            case PlayList:
                // Stores the queue before playing, so onStartCommand can restore it after the
                // service restarts.
                new PlayerTrackDao(this).replaceAll(trackList);
                play();
                break;
            case PlayPause:
                // Pauses while playing, resumes a prepared track, starts playback when idle, and
                // ignores the press while preparing.
                if (isPlaying()) {
                    player.pause();
                    notifyChange();
                } else if (prepared) {
                    player.start();
                    notifyChange();
                } else if (!preparing) {
                    play();
                }
                break;
            case NextTrack:
                step(1);
                break;
            case PreviousTrack:
                step(-1);
                break;
            case ShiftToTrack:
                // Plays currentTrack as the caller already chose it with selectTrack.
                play();
                break;
            case SwitchCycleMode:
                // Cycles 0 → 1 → 2 → 0 and saves the mode for the next restart.
                cycleMode = (cycleMode + 1) % 3;
                preferences.edit().putInt("cycleMode", cycleMode).apply();
                notifyChange();
                break;
        }
    }

    /**
     * A user's next or previous: shuffle picks any track, repeat all and repeat one go by delta
     * around the queue.
     */
    private void step(int delta) {
        if (trackList == null || trackList.isEmpty()) {
            return;
        }
        int size = trackList.size();
        if (cycleMode == 2) {
            selectTrack(random.nextInt(size));
        } else {
            // Wraps in both directions: with 5 tracks, index 0 and delta -1 gives 4, and index -1
            // and delta 1 gives 0.
            selectTrack((currentIndex + delta + size) % size);
        }
        play();
    }

    private void play() {
        // Every play starts from a reset player with both flags and the old cover cleared.
        player.reset();
        prepared = false;
        preparing = false;
        coverBitmap = null;
        if (currentTrack != null) {
            try {
                player.setDataSource(currentTrack.streamUrl);
                player.prepareAsync();
                // Set only after setDataSource and prepareAsync succeed; on an exception the track
                // stays idle and notifyChange reports state 0.
                preparing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadCover();
        }
        // Runs also with no current track, so the views show the empty state.
        notifyChange();
    }

    private void loadCover() {
        if (currentTrack.artworkUrl == null) {
            return;
        }
        final Track track = currentTrack;
        String uri = track.id.startsWith("local_") ? "audio://" + track.path : track.artworkUrl;
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A cover that finishes after the track changed or the service ended is dropped,
                // so it never lands on another track.
                if (track == currentTrack && instance == PlaybackService.this) {
                    coverBitmap = loadedImage;
                    notifyChange();
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        preparing = false;
        prepared = true;
        mediaPlayer.start();
        // A track is saved only once it actually starts, not when it fails to prepare.
        trackDao.saveTrack(currentTrack);
        trackDao.trimRecentlyPlayed();
        notifyChange();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only the end of a track repeats it under repeat one.
        if (cycleMode == 1) {
            play();
        } else {
            step(1);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        preparing = false;
        prepared = false;
        notifyChange();
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public boolean isPlaying() {
        // The prepared check keeps player from being queried before onPrepared or after an error.
        return prepared && player.isPlaying();
    }

    public boolean isPaused() {
        return prepared && !player.isPlaying();
    }

    /**
     * In milliseconds.
     */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * value is the seek bar's share of the track, 0 to 1000.
     */
    public void seekTo(int value) {
        if (prepared) {
            // The long cast keeps the product from overflowing: a 3,000,000 ms track at 500 seeks
            // to 1,500,000 ms.
            player.seekTo((int) ((long) player.getDuration() * value / 1000));
        }
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public String getSongName() {
        return currentTrack == null ? null : currentTrack.title;
    }

    public String getFirstAuthor() {
        return currentTrack == null ? null : currentTrack.username;
    }

    /**
     * Tracks carry one author.
     */
    public String getSecondAuthor() {
        return null;
    }

    private void notifyChange() {
        // Preparing counts as playing, so the play buttons switch as soon as a track is chosen.
        int state = isPlaying() || isPreparing() ? 1 : 0;
        // A page without a view is skipped; it gets no later call, so it must read the current
        // state itself when it reappears.
        if (homeFragment != null && homeFragment.getView() != null) {
            homeFragment.refreshPlayback(state);
        }
        if (playerFragment != null && playerFragment.getView() != null) {
            playerFragment.updateTrackInfo(currentTrack);
            playerFragment.updateCurrentTrack();
            playerFragment.updatePlayButton();
            playerFragment.updateProgress();
            playerFragment.updateCover();
            playerFragment.updateCycleMode();
            playerFragment.updateFavoriteButton();
            playerFragment.updateTrackList();
        }
        sendBroadcast(new Intent("music.play.state.change"));
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        MusicWidget.updateWidgetState(this, widgetManager);
        MusicWidget.pushWidgetUpdate(this, widgetManager, currentTrack, isPreparing(), isPlaying());
    }
}
