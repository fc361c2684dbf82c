/*
 * Checks the lock-screen player. A screen-off broadcast opens LockScreenPlayingActivity only while
 * the lock-screen preference is on and music plays. The activity shows the current song, artist
 * and clock. Its buttons start PlaybackService intents, which the test runs with runStartedService
 * and then checks against the shared service. Each test first plays the Pop list through playPop.
 */
package com.lanlevan;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.musicplayer.LockScreenPlayingActivity;
import com.lanlevan.musicplayer.PlaybackCommand;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenJobTest extends PlayingHarness {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the broadcast, runs the receiver by idling, and returns the activity it started, or
     * null if none. getNextStartedActivity removes the intent it returns, so each call sees only
     * starts made since the last call.
     */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsTheLockScreenPlayerOnlyWhenSwitchedOnAndPlaying() throws Exception {
        playPop(0);
        // The preference starts off, so playing alone opens nothing.
        assertNull(screenOff());
        AppPreferences.getInstance(app).setLockScreenPlayingEnabled(true);
        assertEquals(LockScreenPlayingActivity.class.getName(), screenOff().getComponent().getClassName());
        PlaybackService.instance.sendCommand(PlaybackCommand.PlayPause);
        // After PlayPause pauses the music, screen-off opens nothing even with the preference on.
        assertNull(screenOff());
    }

    @Test
    public void lockScreenPlayerShowsTheSongAndDrivesTheService() throws Exception {
        playPop(0);
        PlaybackService service = PlaybackService.instance;
        // The clock is read before and after setup, so the check passes if the minute changes in
        // between.
        String before = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        LockScreenPlayingActivity lock = Robolectric.buildActivity(LockScreenPlayingActivity.class).setup().get();
        String after = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        assertEquals(service.currentTrack.title, text(lock, R.id.song_name));
        assertEquals(service.currentTrack.username, text(lock, R.id.artist));
        assertTrue(Arrays.asList(before, after).contains(text(lock, R.id.time)));
        assertEquals(R.drawable.ic_pause, image(lock.getWindow().getDecorView(), R.id.play));

        lock.findViewById(R.id.next).performClick();
        // peek leaves the intent queued for runStartedService to run.
        assertEquals("com.lanlevan.musicplayer.action.NEXT_TRACK", shadowOf(app).peekNextStartedService().getAction());
        runStartedService();
        assertEquals(1, service.currentIndex);
        assertEquals(service.trackList.get(1).title, text(lock, R.id.song_name)); // by the state broadcast
        lock.findViewById(R.id.prev).performClick();
        runStartedService();
        assertEquals(0, service.currentIndex);
        // Lets the track picked by prev finish its 100 ms prepare, so the play button pauses a
        // playing track.
        idle(200);
        lock.findViewById(R.id.play).performClick();
        runStartedService();
        assertTrue(service.isPaused());
        assertEquals(R.drawable.ic_play_big, image(lock.getWindow().getDecorView(), R.id.play));

        // The settings button finishes the lock screen and starts HomeActivity with the action
        // "ACTION_HELP". Building HomeActivity from that intent shows the settings dialog that
        // holds the lock-screen switch.
        lock.findViewById(R.id.setting).performClick();
        assertTrue(lock.isFinishing());
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("ACTION_HELP", help.getAction());
        Robolectric.buildActivity(HomeActivity.class, help).setup();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertNotNull(settings.findViewById(R.id.lock_screen_playing));

        // Closing the drawer at the end edge also finishes the lock screen, while just opening it
        // for 100 ms does not.
        lock = Robolectric.buildActivity(LockScreenPlayingActivity.class).setup().get();
        idle(100);
        assertFalse(lock.isFinishing());
        ((DrawerLayout) lock.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END, false);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theClockIsSetAgainWhenTheLockScreenComesBack() throws Exception {
        playPop(0);
        TimeZone zone = TimeZone.getDefault();
        try {
            // TimeZone.setDefault changes the whole JVM, so the old zone is put back in the
            // finally block for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            ActivityController<LockScreenPlayingActivity> lock = Robolectric.buildActivity(LockScreenPlayingActivity.class).setup();
            lock.pause().stop();
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30")); // the phone crossed a border with its screen off
            String before = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            // Only restart, start and resume run after the zone change, so the clock must be set
            // again in one of them to match the new zone.
            lock.restart().start().resume();
            String after = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            assertTrue(Arrays.asList(before, after).contains(text(lock.get(), R.id.time)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
