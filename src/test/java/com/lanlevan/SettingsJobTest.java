/*
 * Checks that the settings dialog opened from the home screen keeps its lock-screen checkbox in
 * step with the stored preference across launches. openSettings taps the setting button and
 * returns the shown dialog, and lockScreenEnabled reads the saved value back, so each click is
 * checked both on screen and in storage.
 */
package com.lanlevan;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.free.download.mp3.music.player.R;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobTest extends Harness {

    private static Dialog openSettings() {
        PlaybackService.homeFragment.getView().findViewById(R.id.setting).performClick();
        // Runs the work the click posted, so the dialog exists before it is looked up.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static boolean lockScreenEnabled() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication()).isLockScreenPlayingEnabled();
    }

    @Test
    public void settingsDialogKeepsTheLockScreenSwitch() throws Exception {
        launch();
        Dialog dialog = openSettings();
        CheckBox lockScreen = dialog.findViewById(R.id.lock_screen_playing);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lock_layout).getVisibility());
        assertFalse(lockScreen.isChecked());
        lockScreen.performClick();
        assertTrue(lockScreen.isChecked());
        assertTrue(lockScreenEnabled());

        // Makes starting an activity that cannot be resolved throw, so an equalizer tap that
        // starts such an activity fails the test. The dialog must stay open after the tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.equalizer).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.back_button).performClick();
        assertFalse(dialog.isShowing());

        launch();
        dialog = openSettings();
        lockScreen = dialog.findViewById(R.id.lock_screen_playing);
        // The new launch reads the box from the value saved earlier, so it starts checked.
        assertTrue(lockScreen.isChecked());
        lockScreen.performClick();
        assertFalse(lockScreen.isChecked());
        assertFalse(lockScreenEnabled());
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
