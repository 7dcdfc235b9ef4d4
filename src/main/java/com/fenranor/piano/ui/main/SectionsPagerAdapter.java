package com.fenranor.piano.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenranor.piano.R;

/**
 * Pages of the native settings activity: the keyboard choice and the options. The preference keys
 * below are the ones the game reads back from the preferences named {@code dormeren.CS.PREFS_NAME}.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    public static final String PREF_KEY_KEYBOARD = "pref_key_keyboard";
    public static final String PREF_KEY_COLOR_KEYS = "pref_key_color_keys";
    public static final String PREF_KEY_PARTICLE_EFFECTS = "pref_key_particle_effects";

    public static final String KEYBOARD_FULL = "full";
    public static final String KEYBOARD_DUAL = "dual";
    public static final String KEYBOARD_TWIN = "twin";
    public static final String KEYBOARD_LEARN = "learn";

    private static final int[] TAB_TITLES = {R.string.tab_keyboard, R.string.tab_options};

    private final Context context;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new KeyboardFragment() : new OptionsFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
