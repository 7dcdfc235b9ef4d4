/*
 * Decides which libGDX screen is shown. create builds the one SpriteBatch that every screen
 * shares, reads the settings and shows the splash. From renderLoop, the first splash frame builds
 * the keyboard screen chosen in settings and moves to the loading screen, which stays up until
 * that screen reports it has finished loading. updateSettings re-reads the preferences and
 * rebuilds the keyboard screen only when the choice has changed. The remaining public methods pass
 * the screens' requests for the metronome dialog, the settings activity and the microphone
 * permission on to the launcher.
 */
package com.fenranor.piano;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenranor.piano.screens.common.CSScreen;
import com.fenranor.piano.screens.dual.DualScreen;
import com.fenranor.piano.screens.full.FullScreen;
import com.fenranor.piano.screens.learn.LearnScreen;
import com.fenranor.piano.screens.loading.LoadingScreen;
import com.fenranor.piano.screens.splash.SplashScreen;
import com.fenranor.piano.screens.twin.TwinScreen;
import com.fenranor.piano.services.AppSettings;
import com.fenranor.piano.ui.main.SectionsPagerAdapter;

import dormeren.CS;

/**
 * The game: shows the splash, loads the chosen keyboard screen behind the loading screen, and
 * hands the screens' Android requests to the launcher.
 */
public class AppController extends Game {
    /**
     * The launcher is set once in the constructor and used for every Android-side request.
     */
    private AndroidLauncher launcher;
    /**
     * The batch is created in create and handed to every screen, so none of them owns its own.
     */
    private SpriteBatch appCanvas;
    private SplashScreen splashScreen;
    private LoadingScreen loadingScreen;
    private CSScreen keyboardScreen;
    /**
     * This is the choice the current keyboard screen was built for, and updateSettings compares
     * the fresh setting against it.
     */
    private String keyboardScreenName;

    public AppController(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void create() {
        appCanvas = new SpriteBatch();
        loadSettings();
        splashScreen = new SplashScreen(appCanvas, this);
        setScreen(splashScreen);
    }

    /**
     * Runs on every frame of the splash and loading screens.
     */
    public void renderLoop() {
        // Building the keyboard screen moves the game to the loading screen, so this branch runs
        // once per start.
        if (getScreen() == splashScreen) {
            loadKeyboardScreen();
        } else if (getScreen() == loadingScreen && keyboardScreen.isFinishedLoading()) {
            // The switch happens only once loading has finished; until then the loading screen
            // stays up.
            setScreen(keyboardScreen);
        }
    }

    private void loadKeyboardScreen() {
        keyboardScreenName = AppSettings.keyboardScreen;
        // For example, "twin" builds a TwinScreen, and any value that matches none of the
        // branches, "full" included, falls through to FullScreen.
        if (SectionsPagerAdapter.KEYBOARD_DUAL.equals(keyboardScreenName)) {
            keyboardScreen = new DualScreen(appCanvas, this);
        } else if (SectionsPagerAdapter.KEYBOARD_TWIN.equals(keyboardScreenName)) {
            keyboardScreen = new TwinScreen(appCanvas, this);
        } else if (SectionsPagerAdapter.KEYBOARD_LEARN.equals(keyboardScreenName)) {
            keyboardScreen = new LearnScreen(appCanvas, this);
        } else {
            keyboardScreen = new FullScreen(appCanvas, this);
        }
        CS.debug("Loading keyboard screen: " + keyboardScreenName);
        keyboardScreen.init();
        // The loading screen is built once and reused when a changed setting loads a different
        // keyboard.
        if (loadingScreen == null) loadingScreen = new LoadingScreen(appCanvas, this);
        setScreen(loadingScreen);
    }

    private void loadSettings() {
        // These defaults match what the settings tabs show when nothing is stored: both switches
        // off and the full keyboard.
        AppSettings.colorKeyMode = CS.csPrefs.getBooleanValue(SectionsPagerAdapter.PREF_KEY_COLOR_KEYS, false);
        AppSettings.showParticleEffect = CS.csPrefs.getBooleanValue(SectionsPagerAdapter.PREF_KEY_PARTICLE_EFFECTS, false);
        AppSettings.keyboardScreen = CS.csPrefs.getStringValue(SectionsPagerAdapter.PREF_KEY_KEYBOARD, SectionsPagerAdapter.KEYBOARD_FULL);
    }

    /**
     * Runs when a keyboard screen resumes, that is, on returning from the settings activity.
     */
    public void updateSettings() {
        loadSettings();
        if (!AppSettings.keyboardScreen.equals(keyboardScreenName)) {
            CSScreen previousScreen = keyboardScreen;
            loadKeyboardScreen();
            // The old screen is disposed only after setScreen has moved to the loading screen, so
            // it is never disposed while it is still shown.
            previousScreen.dispose();
        }
    }

    public void showHomeScreenAdvert() {
        CS.showHomeScreenAdvert();
    }

    /**
     * Starts or stops the recorder and returns whether it is recording now.
     */
    public boolean toggleRecordingState() {
        if (CS.csAudioRecorder.isRecording()) CS.csAudioRecorder.stopRecording();
        else CS.csAudioRecorder.startRecording();
        // The result is read back after the toggle rather than assumed.
        return CS.csAudioRecorder.isRecording();
    }

    /**
     * Passes a granted permission to the keyboard screen.
     */
    public void onPermissionResult(String permission, boolean granted, boolean firstRequest) {
        // Denials are dropped, and so is any result that arrives before a keyboard screen exists.
        if (granted && keyboardScreen != null) keyboardScreen.onPermissionGranted(permission, firstRequest);
    }

    public void showMetronomeDialog() {
        launcher.showMetronomeDialog();
    }

    public void openNativeActivity() {
        launcher.openNativeActivity();
    }

    public boolean isRecordingAllowed() {
        return launcher.isRecordingAllowed();
    }

    public void askForPermission() {
        launcher.askForPermission();
    }
}
