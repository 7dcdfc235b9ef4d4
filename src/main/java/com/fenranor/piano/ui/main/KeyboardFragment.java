/*
 * Shows the four keyboard choices as a radio group and writes the checked one to the preferences
 * file the game reads. BUTTON_IDS and VALUES are parallel arrays, where index i pairs a button
 * with its stored value, so both must keep the same order and length.
 */
package com.fenranor.piano.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.fenranor.piano.R;

import dormeren.CS;

/**
 * Keyboard tab: which keyboard screen the game shows, stored under
 * {@link SectionsPagerAdapter#PREF_KEY_KEYBOARD}.
 */
public class KeyboardFragment extends Fragment {
    private static final int[] BUTTON_IDS = {R.id.keyboard_full, R.id.keyboard_dual, R.id.keyboard_twin,
            R.id.keyboard_learn};
    private static final String[] VALUES = {SectionsPagerAdapter.KEYBOARD_FULL, SectionsPagerAdapter.KEYBOARD_DUAL,
            SectionsPagerAdapter.KEYBOARD_TWIN, SectionsPagerAdapter.KEYBOARD_LEARN};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboard, container, false);
        final SharedPreferences prefs = requireContext().getSharedPreferences(CS.PREFS_NAME, Context.MODE_PRIVATE);
        String keyboard = prefs.getString(SectionsPagerAdapter.PREF_KEY_KEYBOARD, SectionsPagerAdapter.KEYBOARD_FULL);

        RadioGroup group = view.findViewById(R.id.keyboard_group);
        // For example, a stored "twin" checks index 2, R.id.keyboard_twin, and a stored value that
        // matches none of them leaves every button unchecked.
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].equals(keyboard)) {
                group.check(BUTTON_IDS[i]);
            }
        }
        // The listener is set after the stored value is shown, so showing it writes nothing.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id maps back through the same index, so keyboard_dual stores "dual",
                // and an id not in the table, such as -1 when the group is cleared, writes
                // nothing.
                for (int i = 0; i < BUTTON_IDS.length; i++) {
                    if (BUTTON_IDS[i] == checkedId) {
                        prefs.edit().putString(SectionsPagerAdapter.PREF_KEY_KEYBOARD, VALUES[i]).apply();
                    }
                }
            }
        });
        return view;
    }
}
