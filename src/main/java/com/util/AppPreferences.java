/*
 * Wraps the default SharedPreferences behind a lazily created shared instance, with typed getters
 * and setters for a fixed set of keys plus generic long access. The SharedPreferences reference is
 * static and set by the constructor, so every instance reads and writes the same store. Most
 * accessors check for a null store and then fall back to 0, "" or a numeric default; the four
 * lock-screen methods do not check. Setters that trim their argument also catch any exception, so
 * a null value stores nothing.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {
    private static AppPreferences instance;
    private static SharedPreferences preferences;

    /**
     * Each construction rebinds the static store, and that change also applies to the instance
     * that already exists.
     */
    public AppPreferences(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * The first call builds the instance from the application context, so an Activity passed here
     * is not retained; later calls return that instance and ignore the argument.
     */
    public final static AppPreferences getInstance(Context appContext) {
        if (instance == null) {
            instance = new AppPreferences(appContext.getApplicationContext());
        }
        return instance;
    }

    /**
     * commit writes synchronously, and the method always returns 0, not the stored time.
     */
    public long setLastPreloadPlayingAdTime(long value) {
        if (preferences != null) {
            preferences.edit().putLong("lastPreloadPlayingAdTime1", value)
                    .commit();
        }
        return 0;
    }

    public long setLong(String name, long value) {
        if (preferences != null) {
            preferences.edit().putLong(name, value).commit();
        }
        return 0;
    }

    public void setUrls(String urls) {
        if (preferences != null) {
            preferences.edit().putString("urls", urls).commit();
        }
    }

    /**
     * apply queues the disk write in the background, while a read right after it already sees the
     * new value in memory.
     */
    public void setLockScreenPlayingEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lock_screen_playing_enabled", enabled);
        editor.apply();
    }

    public boolean isLockScreenPlayingEnabled() {
        return preferences.getBoolean("lock_screen_playing_enabled", false);
    }

    /**
     * Returns the caller's default when the key is missing, but returns 0, not that default, when
     * the store is null.
     */
    public long getLong(String name, long value) {
        if (preferences != null) {
            return preferences.getLong(name, value);
        } else {
            return 0;
        }
    }

    public void setSoundClientId(String soundClientId) {
        if (preferences != null) {
            try {
                // trim throws on a null argument, and this catch discards the exception silently,
                // unlike the other trimming setters, which print the trace.
                preferences.edit().putString("soundClientId", soundClientId.trim()).apply();
            } catch (Exception e) {
            }
        }
    }

    public void setLockScreenTip(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lock_screen_tip", enabled);
        editor.apply();
    }

    public boolean isLockScreenTip() {
        return preferences.getBoolean("lock_screen_tip", false);
    }

    public long getLastPreloadPlayingAdTime() {
        if (preferences != null) {
            return preferences.getLong("lastPreloadPlayingAdTime1", 0);
        } else {
            return 0;
        }
    }

    public void setFull(String full) {
        if (preferences != null) {
            try {
                preferences.edit().putString("full", full.trim()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getUrls() {
        if (preferences != null) {
            return preferences.getString("urls", "");
        } else {
            return "";
        }
    }

    public void setFlow(String flow) {
        if (preferences != null) {
            try {
                preferences.edit().putString("flow", flow.trim()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getSoundClientId() {
        if (preferences != null) {
            return preferences.getString("soundClientId", "");
        } else {
            return "";
        }
    }

    public void setAdmob(String admob) {
        if (preferences != null) {
            try {
                preferences.edit().putString("admob", admob.trim())
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value is kept as text; missing, empty or non-numeric text makes parseInt throw, and then
     * 10 is returned. Example: stored "7" gives 7, stored "abc" gives 10.
     */
    public int getFull() {
        if (preferences != null) {
            try {
                return Integer.parseInt(preferences.getString("full", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 10;
    }

    public void setFlowAds(String flowAds) {
        if (preferences != null) {
            try {
                preferences.edit().putString("flowAds", flowAds.trim()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like getFull but with a default of 5; the Integer from valueOf is unboxed to int.
     */
    public int getFlow() {
        if (preferences != null) {
            try {
                return Integer.valueOf(preferences.getString("flow", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 5;
    }

    public void setPlayingAd(String playingAd) {
        if (preferences != null) {
            try {
                preferences.edit().putString("playingAd", playingAd.trim()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The built-in space-separated default applies only when the key is absent; a null store gives
     * "" instead.
     */
    public String getAdmob() {
        if (preferences != null) {
            return preferences
                    .getString(
                            "admob",
                            "100 ADMOB_AD_UNIT_ID_1 ADMOB_AD_UNIT_ID_2 ADMOB_AD_UNIT_ID_3");
        } else {
            return "";
        }
    }

    public void setFilterSongs(String filterSongs) {
        if (preferences != null) {
            try {
                preferences.edit().putString("filterSongs", filterSongs.trim())
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getFlowAds() {
        if (preferences != null) {
            return preferences
                    .getString(
                            "flowAds",
                            "FB_PLACEMENT_ID_1 FB_PLACEMENT_ID_2 FB_PLACEMENT_ID_3");
        } else {
            return "";
        }
    }

    public String getPlayingAd() {
        if (preferences != null) {
            return preferences.getString("playingAd",
                    "FB_PLACEMENT_ID");
        } else {
            return "";
        }
    }

    public String getFilterSongs() {
        if (preferences != null) {
            return preferences
                    .getString(
                            "filterSongs",
                            "fool--Jordan Reed");
        } else {
            return "";
        }
    }
}
