/*
 * Builds two dialogs. The rate prompt offers a store link and a dismiss button, and either button
 * writes "dont_show_again" to the "apprater" preferences, which is the flag AppRater checks before
 * counting launches, so after any button press the prompt is not offered again. The fullscreen
 * settings dialog mirrors the lock-screen playback flag from AppPreferences in a checkbox and
 * opens the system audio effect panel.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;

public class AppDialogs {
    public static void showRateDialog(final Context context) {
        // Uses the same preferences file and key name that AppRater reads, so renaming either one
        // here stops the prompt from being suppressed.
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_rate);
        dialog.findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dont_show_again", true);
                    // commit writes synchronously, so the flag is on disk before the store page is
                    // opened.
                    editor.commit();
                }
                dialog.dismiss();
                // The store page is located by this app's package name, and ACTION_VIEW lets
                // whichever app handles the URL open it.
                final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                        + context.getPackageName());
                final Intent intent = new Intent(
                        Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dont_show_again", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showSettingsDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullscreenDialog);
        dialog.setContentView(R.layout.settings);
        dialog.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The lock screen option is hidden unless AppApplication.showLockScreenOption is true; the
        // checkbox below is still wired up either way.
        if (!AppApplication.showLockScreenOption) {
            dialog.findViewById(R.id.lock_layout).setVisibility(View.GONE);
        }
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.lock_screen_playing);
        checkBox.setChecked(AppPreferences.getInstance(context).isLockScreenPlayingEnabled());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By now the tap has already toggled the box, but the new state is taken from the
                // stored value and inverted instead, so the box and the preference stay equal:
                // stored false becomes checked and stored true.
                boolean checked = AppPreferences.getInstance(context).isLockScreenPlayingEnabled();
                checkBox.setChecked(!checked);
                AppPreferences.getInstance(context).setLockScreenPlayingEnabled(!checked);
            }
        });
        dialog.findViewById(R.id.equalizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no installed app handles this intent, startActivity throws; the exception
                    // is caught and printed, so the button then does nothing.
                    context.startActivity(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL));
                } catch(Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
