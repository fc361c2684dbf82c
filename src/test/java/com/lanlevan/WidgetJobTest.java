/*
 * Checks the home-screen widget against the playback service. With a track playing, a placed
 * widget must show the track's title, its username and the pause icon. Its play/pause, next and
 * previous buttons must change the service, and the widget must redraw to match. The WidgetHost
 * shadow makes provider-wide updates reach the placed widget, and tap fetches the widget view
 * again after each click. Tapping the widget body must open HomeActivity.
 */
package com.lanlevan;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.musicplayer.MusicWidget;
import com.lanlevan.musicplayer.PlaybackService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers WidgetHost for every test in this class.
 */
@Config(shadows = WidgetJobTest.WidgetHost.class)
public class WidgetJobTest extends PlayingHarness {

    /** The host's part that Robolectric lacks: an update by provider goes to its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the views to each widget id placed for that provider, so updates the service
            // makes by provider reach the widget created in the test.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Set by the test before tap is used.
     */
    private ShadowAppWidgetManager widgets;
    private int id;

    private View tap(int button) {
        widgets.getViewFor(id).findViewById(button).performClick();
        // runStartedService and a 200 ms idle follow the click, so the service can act on it and
        // refresh the widget before the widget is read again.
        runStartedService();
        idle(200);
        return widgets.getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTheTrackAndDrivesTheService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        playPop(0);
        PlaybackService service = PlaybackService.instance;
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        id = widgets.createWidget(MusicWidget.class, R.layout.music_widget);
        View widget = widgets.getViewFor(id);
        assertEquals(service.currentTrack.title, text(widget, R.id.title));
        assertEquals(service.currentTrack.username, text(widget, R.id.username));
        assertEquals(R.drawable.ic_pause, image(widget, R.id.play_pause_image_view));

        widget = tap(R.id.play_pause);
        assertTrue(service.isPaused());
        assertEquals(R.drawable.ic_play_big, image(widget, R.id.play_pause_image_view));
        widget = tap(R.id.next);
        // Next moves to queue index 1 and keeps playing, so the pause icon shows again.
        assertEquals(1, service.currentIndex);
        assertTrue(service.isPlaying());
        assertEquals(service.trackList.get(1).title, text(widget, R.id.title));
        assertEquals(R.drawable.ic_pause, image(widget, R.id.play_pause_image_view));
        tap(R.id.previous);
        assertEquals(0, service.currentIndex);

        // The widget body opens HomeActivity, and the start is recorded on the application.
        widgets.getViewFor(id).findViewById(R.id.rootLayout).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }
}
