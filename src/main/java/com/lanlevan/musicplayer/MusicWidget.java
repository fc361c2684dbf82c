package com.lanlevan.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.free.download.mp3.music.player.R;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;

/**
 * Home screen widget with playback controls.
 */
public class MusicWidget extends AppWidgetProvider {
	/**
	 * Whether the widget is created and active.
	 */
	public static boolean widgetActive = false;

	/**
	 * Try to update the widget object.
	 */
	public static void updateWidgetState(Context context, AppWidgetManager appWidgetManager) {
		try {
			// The widget counts as active when at least one instance is placed. If the lookup
			// fails, the previous flag stays as it was.
			widgetActive = appWidgetManager.getAppWidgetIds(new ComponentName(context, 
					MusicWidget.class)).length != 0;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Push the update to the widget.
	 * 
	 * @param context  Calling context.
	 * @param appWidgetManager  Widget manager.
	 * @param track  The track playing.
	 * @param waiting  If music is waiting for buffering to be ready.
	 * @param playing  If music is playing.
	 */
	public static void pushWidgetUpdate(Context context, AppWidgetManager appWidgetManager,
			final Track track, boolean waiting, boolean playing) {

		// Updates are skipped while no widget is placed, so nothing is built for a widget that
		// isn't there.
		if (!widgetActive) {
			return;
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_widget);
		// This reads PlaybackService.instance directly, so callers must only push updates while
		// the service instance exists.
		Bitmap coverBitmap = PlaybackService.instance.getCoverBitmap();
		if (coverBitmap == null) {
			views.setImageViewResource(R.id.cover, R.drawable.ic_fallback_cover);
		} else {
			views.setImageViewBitmap(R.id.cover, coverBitmap);
		}
		// With a null track, the title and username keep the text from the last update.
		if (track != null) {
			views.setTextViewText(util.lockscreen.R.id.title, track.title);
			views.setTextViewText(R.id.username, track.username);
		}

		// The playing state takes precedence over waiting, so the buffering icon shows only when
		// not playing.
		if (playing) {
			views.setImageViewResource(R.id.play_pause_image_view, R.drawable.ic_pause);
		} else if (waiting) {
			views.setImageViewResource(R.id.play_pause_image_view, R.drawable.ic_pause_waiting);
		} else {
			views.setImageViewResource(R.id.play_pause_image_view, R.drawable.ic_play_big);
		}

		ComponentName thisComp = new ComponentName(context, PlaybackService.class);
		// All three service PendingIntents use request code 0, but their actions differ. That
		// keeps them distinct, so each button keeps its own command.
		PendingIntent playAction = PendingIntent.getService(context, 0, new Intent(
				"com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK").setComponent(thisComp), 0);
		views.setOnClickPendingIntent(R.id.play_pause, playAction);
		PendingIntent nextAction = PendingIntent.getService(context, 0, new Intent(
				"com.lanlevan.musicplayer.action.NEXT_TRACK").setComponent(thisComp), 0);
		views.setOnClickPendingIntent(R.id.next, nextAction);
		PendingIntent prevAction = PendingIntent.getService(context, 0, new Intent(
				"com.lanlevan.musicplayer.action.PREVIOUS_TRACK").setComponent(thisComp), 0);
		views.setOnClickPendingIntent(R.id.previous, prevAction);

		// Add intent to open the player activity.
		Intent launchPlayIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
		// Launching with the launcher category and these flags brings an existing app task forward
		// rather than stacking a new home screen.
		launchPlayIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchPlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntentPlay = PendingIntent.getActivity(context, 0, launchPlayIntent, 0);
		views.setOnClickPendingIntent(R.id.rootLayout, pendingIntentPlay);

		// Ask this widget to update its view.
		appWidgetManager.updateAppWidget(new ComponentName(context, MusicWidget.class), views);
	}

	@Override
	public void onDisabled(Context context) {
		widgetActive = false;
	}

	@Override
	public void onEnabled(Context context) {
		widgetActive = true;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Start the music service when it is not running yet.
		if (PlaybackService.instance != null) {
			pushWidgetUpdate(context, appWidgetManager, PlaybackService.instance.getCurrentTrack(),
					PlaybackService.instance.isPreparing(), PlaybackService.instance.isPlaying());
		} else {
			Intent intent = new Intent("com.lanlevan.musicplayer.action.INIT");
			intent.setPackage(context.getPackageName());
			context.getApplicationContext().startService(intent);
		}
		// Set after the push, so this first onUpdate only draws if onEnabled or updateWidgetState
		// already set the flag.
		widgetActive = true;
	}
}
