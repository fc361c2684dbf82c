/*
 * Turns hardware media key events into PlaybackService action intents. registerMediaButton and
 * unregisterMediaButton add and remove this receiver with AudioManager. onReceive pulls the
 * KeyEvent from a media button broadcast, and handleMediaKey maps its key code to an action and
 * starts the service. The only shared state is the time of the last headset or play/pause press.
 */
package com.lanlevan.musicplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * A media button event receiver
 */
public class MediaButtonReceiver extends BroadcastReceiver {

	private static long lastMediaKeyTime = 0;

	public static void registerMediaButton(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
	}

	/**
	 * Returns false for a null event or an unhandled key, and true for every handled key code.
	 * This includes key-up events, which start nothing because only ACTION_DOWN sets an action.
	 */
	public static boolean handleMediaKey(Context context, KeyEvent event) {
		if (event == null) {
			return false;
		}

		String action = null;
		int eventAction = event.getAction();
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (eventAction == KeyEvent.ACTION_DOWN) {
				// A second press within 600 ms skips to the next track.
				long curTime = SystemClock.uptimeMillis();
				// For example, presses at uptime 10000 ms and 10400 ms are 400 ms apart, so the
				// second sends NEXT_TRACK. A further press at 11200 ms comes 800 ms after that one
				// and toggles playback.
				boolean forcePause = curTime - lastMediaKeyTime < 600;
				action = forcePause ? "com.lanlevan.musicplayer.action.NEXT_TRACK" : "com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK";

				lastMediaKeyTime = curTime;
			}
			break;

		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (eventAction == KeyEvent.ACTION_DOWN) {
				action = "com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK";
			}
			break;

		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (eventAction == KeyEvent.ACTION_DOWN) {
				action = "com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK";
			}
			break;

		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (eventAction == KeyEvent.ACTION_DOWN) {
				action = "com.lanlevan.musicplayer.action.NEXT_TRACK";
			}
			break;

		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (eventAction == KeyEvent.ACTION_DOWN) {
				action = "com.lanlevan.musicplayer.action.PREVIOUS_TRACK";
			}
			break;
		default:
			return false;
		}

		if (action != null) {
			Intent intent = new Intent(context, PlaybackService.class);
			intent.setAction(action);
			intent.setPackage(context.getPackageName());
			context.getApplicationContext().startService(intent);

		}
		return true;
	}

	public static void unregisterMediaButton(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (handleMediaKey(context, event)) {
				// Aborting works only on ordered broadcasts. It stops lower-priority receivers
				// from also handling the key.
				if (isOrderedBroadcast()) {
					abortBroadcast();
				}
			}
		}
	}

}
