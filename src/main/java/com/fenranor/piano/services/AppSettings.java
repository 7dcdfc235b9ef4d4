package com.fenranor.piano.services;

import com.fenranor.piano.ui.main.SectionsPagerAdapter;

/**
 * Settings the game reads while it runs, loaded by AppController from the settings activity's
 * choices.
 */
public class AppSettings {
    public static boolean colorKeyMode = false;
    public static boolean showParticleEffect = false;
    public static String currentMelody = null;
    public static String keyboardScreen = SectionsPagerAdapter.KEYBOARD_FULL;
}
