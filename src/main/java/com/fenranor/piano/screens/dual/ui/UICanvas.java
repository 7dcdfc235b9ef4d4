/*
 * Owns the stage that shows the dual screen's dialogs and toasts, and turns the string ids those
 * dialogs report into audio, sharing, link and ad calls. Opening a dialog hands all input to the
 * stage, and close and settings actions return it to the DualScreen. load() must run before any
 * Vis widget is built, render() runs each frame, and dispose() releases the shared skin and the
 * stage. Settings, sound and recordings events are also passed on to the UIInterface given at
 * construction.
 */
package com.fenranor.piano.screens.dual.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.fenranor.piano.screens.dual.DualScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.ToastManager;
import com.kotcrab.vis.ui.widget.toast.MessageToast;

import dormeren.CS;

/**
 * Holds UI created to draw on screen
 */

public class UICanvas {

    private String SKIN_PATH = "skins/tinted/x2/tinted.json";
    private Stage stage;
    private UIInterface uiInterface;
    private DualScreen dualScreen;
    private ToastManager toastManager;

    public UICanvas(DualScreen screen, UIInterface uiInterface) {
        this.dualScreen = screen;
        this.uiInterface = uiInterface;

        stage = new Stage(new ScreenViewport());
        toastManager = new ToastManager(stage);

        // The view spans the window size, and shifting it by half the device screen size puts
        // stage coordinate (0,0) at the bottom-left corner; e.g. when both report 1280x720 the
        // camera looks at (640,360).
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.translate(CS.device.getScreenWidth() / 2.0f, CS.device.getScreenHeight() / 2.0f);
        stage.getViewport().setCamera(camera);
    }

    public void render() {
        stage.act();
        stage.draw();
    }

    private void gainInputControl() {
        // All input now goes to the stage alone, so the screen's own processors get no touches
        // until releaseInputControl runs.
        Gdx.input.setInputProcessor(stage);
    }

    private void releaseInputControl() {
        dualScreen.registerInputProcessors();
    }

    public void showSettingsDialog() {
        // Input is taken before the dialog is added so its first touch reaches it; each call adds
        // a new dialog.
        gainInputControl();
        stage.addActor(new UITabbedDialog(this));
    }

    public void load() {
        // VisUI holds one global skin and rejects a second load, so repeated calls are skipped.
        if (!VisUI.isLoaded()) {
            CS.debug("Loading VisUI");
            VisUI.load(Gdx.files.internal(SKIN_PATH));
        }
    }

    /**
     * Disposes the shared VisUI skin, so no Vis widget may be created or drawn until a
     * load() runs again, and this canvas's stage; the canvas is not used after it.
     */
    public void dispose() {
        if (VisUI.isLoaded()) {
            CS.debug("Disposed VisUI");
            VisUI.dispose();
        }
        // hide() and dispose() both call this; the stage and its batch are released once.
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }

    void onLoopEvent(String data) {
        // The stop and close ids are handled here; any other string is taken as a loop file name,
        // e.g. LOOP#3.ogg plays sound/loops/LOOP#3.ogg with the flag true.
        switch (data) {
            case UILoopsTab.ID_BTN_STOP:
                CS.csAudio.stopMusic();
                break;
            case UILoopsTab.ID_BTN_CLOSE:
                releaseInputControl();
                break;
            default:
                CS.csAudio.playSoundFile("sound/loops/" + data, true);
        }
    }

    void onSettingsEvent(String data) {
        releaseInputControl();
        switch (data) {
            case UISettingsTab.ID_BTN_CLOSE:
                // Every settings id has already returned input above; close also requests the
                // interstitial ad through onDialogClosed, which releases input again.
                onDialogClosed();
                break;
            case UISettingsTab.ID_BTN_RATE_APP:
                CS.rateApp();
                break;
            case UISettingsTab.ID_BTN_SHARE:
                CS.shareApp(0.5f);
                break;
            case UISettingsTab.ID_BTN_PRIVACY:
                CS.openPrivacyPolicy();
                break;
            case UISettingsTab.ID_BTN_SEND_EMAIL:
                CS.sendEmail();
                break;
        }
        // Sent as both key and value for every settings id, including close and unknown ids.
        uiInterface.uiEvent(data, data);
    }

    void onLessonEvent(String data) {
        releaseInputControl();
        String[] videoIds = {"H3OsAa9gAoI", "qSC1Od-hegQ", "qS6KFKgSFTE", "z67YQX9BZk0", "MOIeukObKkE", "K4_5omHZUqU"};

        switch (data) {
            case UILessonsTab.ID_BTN_CLOSE:
                break;
            default:
                // e.g. LESSON#2 becomes 2 and picks the third id; a non-numeric suffix throws
                // NumberFormatException and an index above five throws
                // ArrayIndexOutOfBoundsException.
                CS.openURL("https://www.youtube.com/watch?v=" + videoIds[Integer.parseInt(data.replace("LESSON#", ""))], 0.5f);
        }
    }

    public void onSoundsEvent(Enum item, String data) {
        uiInterface.uiEvent(item.toString(), data);
    }

    public void onDialogClosed() {
        releaseInputControl();
        CS.showInterstitialAd(0.5f);
    }

    public void showListDialog() {
        gainInputControl();
        stage.addActor(new UITabbedListDialog(this));
    }

    public void onRecordingsEvent(String data) {
        switch (data) {
            // Also matches the recordings tab's stop button, since
            // UIRecordingsTab.ID_BTN_STOP_PLAYBACK holds the same string.
            case UILoopsTab.ID_BTN_STOP: // stop playback
                CS.debug("Stop Playback: " + data);
                CS.csAudio.stopMusic();
                CS.showInterstitialAd(0.5f);
                break;
            case UILoopsTab.ID_BTN_CLOSE:
                releaseInputControl();
                break;
            default: // play selected song

                CS.debug("Playing: " + data);
                CS.csAudioRecorder.playRecording(data);

        }
        uiInterface.uiEvent(data, data);
    }

    public void showToast(String message, int align, int seconds) {
        MessageToast toast = new MessageToast(message);
        // Placement is recomputed for the current stage size; the alignment stays on the shared
        // manager for later toasts.
        toastManager.resize();
        toastManager.setAlignment(align);
        toastManager.show(toast, seconds);
    }
}
