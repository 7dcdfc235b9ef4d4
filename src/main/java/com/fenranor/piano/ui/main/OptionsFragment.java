/*
 * Binds two switches in the options layout to boolean preferences in the same file the keyboard
 * tab writes. Each switch shows its stored value, or off when none is stored, and writes every
 * toggle back with apply.
 */
package com.fenranor.piano.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.fenranor.piano.R;

import dormeren.CS;

/**
 * Options tab: colour keys and particle effects, stored under
 * {@link SectionsPagerAdapter#PREF_KEY_COLOR_KEYS} and {@link SectionsPagerAdapter#PREF_KEY_PARTICLE_EFFECTS}.
 */
public class OptionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);
        SharedPreferences prefs = requireContext().getSharedPreferences(CS.PREFS_NAME, Context.MODE_PRIVATE);
        bind(view.findViewById(R.id.color_keys), prefs, SectionsPagerAdapter.PREF_KEY_COLOR_KEYS);
        bind(view.findViewById(R.id.particle_effects), prefs, SectionsPagerAdapter.PREF_KEY_PARTICLE_EFFECTS);
        return view;
    }

    /**
     * Shows the stored value on the switch, then stores every change.
     */
    private void bind(CompoundButton button, final SharedPreferences prefs, final String key) {
        // The stored value is set before the listener is added, so showing it writes nothing back.
        button.setChecked(prefs.getBoolean(key, false));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes in the background, and AppController picks up the new value in
                // updateSettings when a keyboard screen resumes.
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
