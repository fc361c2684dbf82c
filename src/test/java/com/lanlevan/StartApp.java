/*
 * Runs the app once, against a local track server, and leaves a screenshot and a text dump for
 * inspection instead of asserting anything. The server starts first and its address is stored so
 * that the app's requests reach it. The media player is then given canned media info, the launcher
 * intent opens the home activity, the service it asks for is run, and the main looper is pumped
 * for a few seconds before the window is drawn. The server is stopped in finally, even when a step
 * throws.
 */
package com.lanlevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.musicplayer.PlaybackService;
import com.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

import trackserver.TrackServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part, as Android would, and no more. Run with `mvn test -Dtest=StartApp`:
 * it starts the track API replacement, points the app's setting at it, launches HomeActivity as the
 * launcher does, runs the service that the app starts, saves target/start.png and prints the texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        TrackServer server = TrackServer.start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            AppPreferences.getInstance(app).setUrls(server.url());
            // Gives every data source a 10000 ms duration and a 100 ms preparation delay, so the
            // shadow media player accepts whatever stream the service plays.
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 100));

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
            // Robolectric does not run started services by itself, so the service the activity
            // asked for is built and started here with start id 1.
            Intent started = shadowOf(activity).getNextStartedService();
            Robolectric.buildService(PlaybackService.class, started).create().startCommand(0, 1);
            // Thirty rounds of a 100 ms sleep followed by a main-looper idle give about three
            // seconds for background loading to post its results and for those results to run.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            View root = activity.getWindow().getDecorView();
            // Native graphics mode and the w411dp-h731dp qualifier give the decor view a real size
            // and real drawing, so this bitmap holds what the screen shows.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start.png; texts on the screen:");
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints each shown TextView with non-empty text, in
     * layout order.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
