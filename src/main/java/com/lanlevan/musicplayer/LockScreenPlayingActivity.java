/*
 * Shows a fullscreen player over the keyguard with the current time, date, song details, cover and
 * previous/play/next buttons. The buttons send action intents straight to PlaybackService. A clock
 * tick receiver and a play-state receiver, both registered in onStart and removed in onStop,
 * redraw the clock and the song details. Song details come from the PlaybackService instance
 * looked up in onStart. The content sits in a drawer opened to full screen width, and closing that
 * drawer finishes the activity.
 */
package com.lanlevan.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.download.mp3.music.player.R;
import com.lanlevan.HomeActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import util.lockscreen.SpeedChargingActivity;

/**
 * Activity that is shown on top of the lockscreen when music is playing.
 */
public class LockScreenPlayingActivity extends FragmentActivity {

	public static class AdConfig { // Ad config
		public static String adId = null;	
		static {
			adId = "YOUR_PLACEMENT_ID";
		}
		public static void setAdId(String _adId){
			
			adId =  _adId;
		}
	}
	
	/**
	 * A list of week day names sorted from Sunday.
	 */
	public static String weekdayNames[] = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

	/**
	 * A list of month names sorted from January.
	 */
	public static String monthNames[] = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
			"November", "December", "January" };

	/**
	 * Both receivers are created anew on each onStart and unregistered in onStop, so they are
	 * registered only while the activity is started.
	 */
	private BroadcastReceiver playStateReceiver;
	private BroadcastReceiver timeTickReceiver;
	private TextView timeView;
	private TextView dateView;
	private ImageView prevButton;
	private ImageView playButton;
	private ImageView nextButton;
	private ImageView coverView;
	private TextView songNameView;
	private TextView artistView;
	/**
	 * Set in onStart only when a service instance already exists. It stays null otherwise, and
	 * refreshPlaybackInfo then leaves the views untouched.
	 */
	private PlaybackService playbackService;
	private LinearLayout adContainer;

	/**
	 * Appends a two digit number to a StringBuilder. Turns 7 to 07
	 * 
	 * @param builder
	 *            StringBuilder to receive the number
	 * @param val
	 *            Value to be appended
	 */
	private static void padTwoDigits(StringBuilder builder, int val) {
		// Only single digits are padded: 7 gives "07", 12 gives "12".
		if (val < 10) {
			builder.append('0');
		}
		builder.append(val);
	}

	/**
	 * Makes the drawer as wide as the screen and opens it at once, so it covers the whole view.
	 * Sliding it shut closes the activity through onDrawerClosed.
	 */
	private void setupDrawer() {
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		View view = findViewById(R.id.drawer);
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) view.getLayoutParams();
		params.width = width;
		view.setLayoutParams(params);
		drawerLayout.openDrawer(Gravity.END);  
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
				
		
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				
				
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				// Closing the drawer is how the user dismisses this screen.
				LockScreenPlayingActivity.this.finish();
				
			}
		});
	}

	/**
	 * Must run after setContentView, since every lookup reads the inflated layout. The updateClock
	 * call at its end needs timeView and dateView already assigned.
	 */
	private void initViews() {
		adContainer =  (LinearLayout) findViewById(R.id.ad_container);
		timeView = (TextView) findViewById(android.support.v4.R.id.time);
		dateView = (TextView) findViewById(R.id.date);
		prevButton = (ImageView) findViewById(R.id.prev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each button's action is addressed to PlaybackService by class through setClass
				// and delivered with startService.
				Intent intent = new Intent("com.lanlevan.musicplayer.action.PREVIOUS_TRACK");
				intent.setClass(getApplicationContext(), PlaybackService.class);
				startService(intent);
			}
		});

		playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent("com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK");
				intent.setClass(getApplicationContext(), PlaybackService.class);
				startService(intent);
			}
		});

		nextButton = (ImageView) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent("com.lanlevan.musicplayer.action.NEXT_TRACK");
				intent.setClass(getApplicationContext(), PlaybackService.class);
				startService(intent);
			}
		});

		coverView = (ImageView) findViewById(R.id.cover);
		songNameView = (TextView) findViewById(R.id.song_name);
		artistView = (TextView) findViewById(R.id.artist);

		updateClock();

		SpeedChargingActivity.AdLoader.loadAd(this, adContainer, true, false,
				SpeedChargingActivity.AdLoader.placementId);
 
	}

	/**
	 * Does nothing without a service reference. Authors are joined when both are present, so "A"
	 * and "B" give "A -- B". If the first is empty, the second is shown as is, and null text
	 * becomes an empty string.
	 */
	private void refreshPlaybackInfo() {
		if (playbackService != null) {
			String songName = playbackService.getSongName();
			songNameView.setText(songName == null ? "" : songName);

			String author1 = playbackService.getFirstAuthor();
			String author2 = playbackService.getSecondAuthor();
			String authors = null;
			if (!TextUtils.isEmpty(author1)) {
				authors = author1;
				if (!TextUtils.isEmpty(author2)) {
					authors += " -- " + author2;
				}
			} else {
				authors = author2;
			}
			artistView.setText(authors == null ? "" : authors);
			
			// The button shows pause while playing and play otherwise.
			playButton.setImageResource(playbackService.isPlaying() ? R.drawable.ic_pause
					: R.drawable.ic_play_big);

			Bitmap coverBitmap = playbackService.getCoverBitmap();
			if (coverBitmap != null) {
				coverView.setImageBitmap(coverBitmap);
				coverView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the cover's space, so the layout does not
				// shift.
				coverView.setVisibility(View.INVISIBLE);
			}
		}
	}
 
	/**
	 * Formats with Locale.US in the default time zone using the 24-hour field. At 9:05 on Tuesday
	 * 7 March it sets the time to "09:05" and the date to "Tuesday,March 07 ".
	 */
	public void updateClock() {
		TimeZone tz = TimeZone.getDefault();
		Calendar calendar = new GregorianCalendar(tz, Locale.US);
		calendar.setTimeInMillis(System.currentTimeMillis());

		StringBuilder builder = new StringBuilder();
		padTwoDigits(builder, calendar.get(Calendar.HOUR_OF_DAY));
		builder.append(':');
		padTwoDigits(builder, calendar.get(Calendar.MINUTE));
		timeView.setText(builder.toString());

		builder.setLength(0);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekdayNames from 0.
		// MONTH is already 0-based.
		builder.append(weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		builder.append(',');
		builder.append(monthNames[calendar.get(Calendar.MONTH)]);
		builder.append(' ');
		padTwoDigits(builder, calendar.get(Calendar.DAY_OF_MONTH));
		builder.append(' ');

		dateView.setText(builder.toString());
	}

	public void registerTimeReceiver() {
		timeTickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateClock();
			}
		};

		// Time ticks arrive once a minute and are delivered only to receivers registered in code,
		// which keeps the minute display current while the activity is started.
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	public void registerPlaybackReceiver() {
		playStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshPlaybackInfo();
			}
		};

		// Any "music.play.state.change" broadcast triggers a full refresh from the service
		// reference captured in onStart.
		registerReceiver(playStateReceiver, new IntentFilter("music.play.state.change"));
	}

	/**
	 * Only the settings view is handled: it opens HomeActivity with action ACTION_HELP and closes
	 * this screen. Other views are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setAction("ACTION_HELP");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags let the window appear over the lock screen, dismiss a non-secure keyguard
		// and hide the status bar.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.lock_screen_playing);
		initViews();

		// A failure in drawer setup is logged and ends the activity instead of crashing it.
		try {
			setupDrawer();	 
		} catch (Exception e) {
			e.printStackTrace();
			finish();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The clock stood still while the activity was stopped, so it is set before the next tick.
		updateClock();
		registerTimeReceiver();
		// Cleared first, so a reference from an earlier start is not reused when the service no
		// longer exists.
		playbackService = null;
		if (PlaybackService.hasInstance()) {
			playbackService = PlaybackService.getInstance(this);
		}
		// The receiver is registered before the first refresh, so the screen starts from the
		// current state and then follows changes.
		registerPlaybackReceiver();
		refreshPlaybackInfo();
	}

	@Override
	public void onStop() {
		unregisterReceiver(playStateReceiver);
		unregisterReceiver(timeTickReceiver);

		super.onStop();
	}

}
