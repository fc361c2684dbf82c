package com.lanlevan.model;

/**
 * Ads
 */
public class TrackAd extends Track {
}
