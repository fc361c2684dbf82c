/*
 * Feeds key events to MediaButtonReceiver and runs the service intent it starts. The test checks
 * play/pause, the headset hook, a double press that skips a track, next, previous, ignored key-up
 * and volume keys, and a press that starts a new service on the saved queue.
 */
package com.lanlevan;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanlevan.musicplayer.MediaButtonReceiver;
import com.lanlevan.musicplayer.PlaybackService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaButtonJobTest extends PlayingHarness {

    private final Context app = RuntimeEnvironment.getApplication();

    private void send(int action, int key) {
        // Calls onReceive directly instead of broadcasting.
        new MediaButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
    }

    /**
     * Sends only a key-down, runs the started intent, and idles 200 ms for the 100 ms prepare of
     * any new track.
     */
    private PlaybackService press(int key) {
        send(KeyEvent.ACTION_DOWN, key);
        PlaybackService service = runStartedService();
        idle(200);
        return service;
    }

    @Test
    public void mediaKeysDriveThePlayingService() throws Exception {
        playPop(0);
        // Puts more than 600 ms between presses, so the next press counts as a single press.
        idle(700);
        PlaybackService service = press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPaused());
        idle(700);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE); // a second press within 600 ms
        assertEquals(1, service.currentIndex);
        assertTrue(service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(2, service.currentIndex);
        // From index 2, two previous presses reach 0.
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, service.currentIndex);

        send(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // handleMediaKey returns false for a key it does not handle, such as volume up.
        assertFalse(MediaButtonReceiver.handleMediaKey(app, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // with the service gone, a press starts it on the saved queue
        service.onDestroy();
        // runStartedService builds a new service only when PlaybackService.instance is null. The
        // assertNotSame below shows onDestroy left it null.
        idle(700);
        PlaybackService started = press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNotSame(service, started);
        assertEquals(0, started.currentIndex);
        assertTrue(started.isPlaying());
    }
}
