/*
 * Checks the activity's tab layout and that choices made on it land in the game's
 * SharedPreferences. Robolectric builds and sets up the activity in each test. The tests then read
 * the same preferences file named by CS.PREFS_NAME. Nothing is stored for the default keyboard
 * choice; a key appears only once the player changes a control.
 */
package com.fenranor.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dormeren.CS;

@RunWith(RobolectricTestRunner.class)
public class PianoNativeActivityTest {

    @Test
    public void opensWithKeyboardAndOptionsTabs() {
        // setup() takes the activity through create, start and resume, so the tabs already exist
        // when they are looked up.
        PianoNativeActivity activity = Robolectric.buildActivity(PianoNativeActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Keyboard", tabs.getTabAt(0).getText().toString());
        assertEquals("Options", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void choicesOnEachPageLandInTheGamePreferences() {
        PianoNativeActivity activity = Robolectric.buildActivity(PianoNativeActivity.class).setup().get();
        // Runs whatever setup left queued on the main looper before anything is read.
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = activity.getSharedPreferences(CS.PREFS_NAME, Context.MODE_PRIVATE);
        RadioGroup keyboards = activity.findViewById(R.id.keyboard_group);
        assertEquals(R.id.keyboard_full, keyboards.getCheckedRadioButtonId());
        // A keyboard shown as checked by default is still not written; only a change of choice
        // stores the key.
        assertFalse(prefs.contains("pref_key_keyboard"));

        // check() and setChecked() fire the group's and the buttons' change listeners, so these
        // lines act as the player's taps.
        keyboards.check(R.id.keyboard_twin);
        ((CompoundButton) activity.findViewById(R.id.color_keys)).setChecked(true);
        ((CompoundButton) activity.findViewById(R.id.particle_effects)).setChecked(true);

        // The values are read back at once from the same preferences object, so the writes must be
        // visible without waiting; the keyboard is stored as the text "twin", not as a view id.
        assertEquals("twin", prefs.getString("pref_key_keyboard", null));
        assertTrue(prefs.getBoolean("pref_key_color_keys", false));
        assertTrue(prefs.getBoolean("pref_key_particle_effects", false));
    }
}
