/*
 * Tests the launcher and its AppController together under Robolectric. Each test builds the
 * activity without running its lifecycle, starts HeadlessGdx around it, calls createAppController
 * and create itself, and then drives frames by hand. Scene loading is checked by running frames
 * until an exception names a .scene file. The metronome dialog is tested through Robolectric's
 * dialog shadow and main looper, and the permission path by granting the permission on the shadow
 * application and calling onRequestPermissionsResult directly. Debug messages are collected in a
 * list so tests can assert on what was logged.
 */
package com.fenranor.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fenranor.piano.screens.loading.LoadingScreen;
import com.fenranor.piano.screens.splash.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import dormeren.CS;

/**
 * The start and the Android side of the game, through the real launcher and its AppController on
 * the headless GL stand-in, as onCreate's initialize(...) and the GL thread would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    private AndroidLauncher launcher;
    private AppController appController;
    private SharedPreferences prefs;
    /**
     * This list is filled by the logger installed in startGame, and tests search it for exact
     * message text.
     */
    private final List<String> log = new ArrayList<>();

    @Before
    public void startGame() {
        // get() without create() means onCreate and its initialize never run, so the test sets up
        // the game itself.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
        prefs = launcher.getSharedPreferences(CS.PREFS_NAME, Context.MODE_PRIVATE);
        HeadlessGdx.start(launcher);
        // Without the debug level, debug messages would never reach the logger installed below.
        Gdx.app.setLogLevel(Application.LOG_DEBUG);
        Gdx.app.setApplicationLogger(new HeadlessApplicationLogger() {
            @Override
            public void debug(String tag, String message) {
                log.add(message);
                System.out.println("[" + tag + "] " + message);
            }
        });
        // This follows the order onCreate uses: the controller first, then create as libGDX would
        // call it.
        appController = launcher.createAppController();
        appController.create();
        System.out.println("Screen: " + appController.getScreen().getClass().getSimpleName());
    }

    @After
    public void removeRecordings() {
        // Removes the local recordings folder after each test so that files do not pile up across
        // runs.
        Gdx.files.local("recordings").deleteDirectory();
    }

    /**
     * Runs frames until the keyboard screen asks for its scene, which is not part of the sources.
     */
    private String sceneRequested() throws InterruptedException {
        // The loop runs up to 500 frames with 10 ms sleeps, about five seconds, before the test
        // fails.
        for (int frame = 0; frame < 500; frame++) {
            System.out.println("Screen: " + appController.getScreen().getClass().getSimpleName());
            try {
                HeadlessGdx.runFrame(appController);
                Thread.sleep(10);
            } catch (GdxRuntimeException e) {
                // The cause chain is walked because the scene name may appear only in a wrapped
                // cause.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    if (t.getMessage() != null && t.getMessage().contains(".scene")) return t.getMessage();
                }
                // Any other failure is rethrown so that it is not mistaken for the scene request.
                throw e;
            }
        }
        fail("No scene was requested");
        // fail throws, so this return only satisfies the declared String result.
        return null;
    }

    @Test
    public void startShowsSplashThenLoadingWithTheChosenScene() throws InterruptedException {
        assertTrue(appController.getScreen() instanceof SplashScreen);
        // One frame is enough for renderLoop to see the splash and move to the loading screen.
        HeadlessGdx.runFrame(appController);
        assertTrue(appController.getScreen() instanceof LoadingScreen);
        // With no stored choice, the default full keyboard is expected to request
        // scene/main.scene.
        assertTrue(sceneRequested().contains("scene/main.scene"));
    }

    @Test
    public void changedKeyboardChoiceLoadsTheOtherScreen() throws InterruptedException {
        HeadlessGdx.runFrame(appController);
        // commit is used rather than apply so the value is written before updateSettings reads it.
        prefs.edit().putString("pref_key_keyboard", "twin").commit();
        // The first frame built a full keyboard, so the changed choice replaces it and returns to
        // the loading screen.
        appController.updateSettings();
        assertTrue(appController.getScreen() instanceof LoadingScreen);
        assertTrue(sceneRequested().contains("scene/twin.scene"));
    }

    @Test
    public void settingsButtonOpensNativeActivity() {
        // Robolectric treats the test thread as the main thread, so the posted Runnable runs and
        // the started intent is recorded on the shadow.
        appController.openNativeActivity();
        assertEquals(PianoNativeActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void metronomeDialogStoresBpmAndKeepsItForEmptyField() {
        appController.showMetronomeDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText bpmField = (EditText) shadowOf(dialog).getView();
        bpmField.setText("120");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the click's posted work finish before the stored value is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, CS.csPrefs.getIntValue("pref_key_metronome_bpm", 60));

        appController.showMetronomeDialog();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("");
        // The empty field makes parseInt throw, so the 120 stored above must remain.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, CS.csPrefs.getIntValue("pref_key_metronome_bpm", 60));
    }

    @Test
    public void recordingAsksForPermissionAndGrantReachesScreen() {
        HeadlessGdx.runFrame(appController);
        // Robolectric grants no permission by default, so recording starts out disallowed.
        assertFalse(appController.isRecordingAllowed());
        // The screen's record button path, as MenuSystem calls it.
        ((com.fenranor.piano.screens.common.CSScreen) keyboardScreen()).toggleRecordingState();
        // The request must have reached the activity's shadow with RECORD_AUDIO as its first
        // permission.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // This is called directly as the system would call it, and code 1 matches
        // RECORD_AUDIO_REQUEST.
        launcher.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(appController.isRecordingAllowed());
        // This message must appear in the collected debug log, which shows the grant travelled
        // past AppController.
        assertTrue(log.contains("Permission: " + Manifest.permission.RECORD_AUDIO + ": true"));
    }

    @Test
    public void startAndStopLeaveAListedRecording() throws InterruptedException {
        // Files already present are counted first, so older recordings do not affect the expected
        // total.
        int before = CS.csAudioRecorder.getRecordingFiles().length;
        assertTrue(appController.toggleRecordingState());
        // The 100 ms pause gives the recorder time to write some audio before it stops.
        Thread.sleep(100);
        assertFalse(appController.toggleRecordingState());
        String[] files = CS.csAudioRecorder.getRecordingFiles();
        assertEquals(before + 1, files.length);
        // The last listed name is taken to be the recording just made.
        FileHandle recording = new FileHandle(CS.csAudioRecorder.getExternalFilepath(files[files.length - 1]));
        // The file must be longer than 44 bytes.
        assertTrue(recording.length() > 44);
    }

    private Object keyboardScreen() {
        try {
            // Reflection is needed because keyboardScreen is private and AppController has no
            // getter for it.
            java.lang.reflect.Field field = AppController.class.getDeclaredField("keyboardScreen");
            field.setAccessible(true);
            return field.get(appController);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
