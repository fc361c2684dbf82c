package com.lanlevan;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lanlevan.model.DatabaseHelper;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import trackserver.TrackServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the track API replacement on a free port with the app's setting
 * pointing at it, media that prepares in 100 ms and plays for 10 s, HomeActivity from the launcher
 * and the service it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected static TrackServer server;

    @BeforeClass
    public static void startServer() {
        server = TrackServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() throws Exception {
        // The app's singletons outlive a test's application in the test class loader.
        clear(DatabaseHelper.class, "instance");
        clear(AppPreferences.class, "instance");
        PlaybackService.instance = null;
        PlaybackService.homeFragment = null;
        PlaybackService.playerFragment = null;
        AppApplication.currentGenre = "";
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUrls(server.url());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 100));
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected HomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        runStartedService();
        return activity;
    }

    /** Runs the last service intent the app started, as Android would. */
    protected static PlaybackService runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (PlaybackService.instance == null) {
            return Robolectric.buildService(PlaybackService.class, intent).create().startCommand(0, 1).get();
        }
        PlaybackService.instance.onStartCommand(intent, 0, 1);
        idle(0);
        return PlaybackService.instance;
    }

    /** Lets the main looper run for the given time of the app's clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work on other threads (HTTP, tasks). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue("timed out", condition.call());
    }

    /** Taps a list row as a user would. */
    protected static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(0);
    }
}
