package com.lanlevan.musicplayer;

/**
 * Different playback commands.
 */
public enum PlaybackCommand {

	/**
	 * Single track playback.
	 */
	PlaySingle,

	/**
	 * Tracks playback.
	 */
	PlayList,

	/**
	 * Play or pause playback.
	 */
	PlayPause,
	/**
	 * Next track.
	 */
	NextTrack,
	/**
	 * Previous track.
	 */
	PreviousTrack,
	/**
	 * Skip to given track.
	 */
	ShiftToTrack,
	/**
	 * Switch playback mode
	 */
	SwitchCycleMode,
}
