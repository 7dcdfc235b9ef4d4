/*
 * Hosts a scene2d stage for the learn screen's dialogs and routes what their tabs report. The show
 * methods take input and add a fresh tabbed dialog, and button ids come back through the
 * on...Event methods. Those methods drive audio and platform actions through CS, return input to
 * the screen and mostly forward the id to uiInterface. load() must run before any dialog is shown,
 * and render() runs each frame while the canvas lives.
 */
package com.fenranor.piano.screens.learn.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.fenranor.piano.screens.learn.LearnScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.ToastManager;
import com.kotcrab.vis.ui.widget.toast.MessageToast;

import dormeren.CS;

public class UICanvas {
    private String SKIN_PATH = "skins/tinted/x2/tinted.json";
    private LearnScreen learnScreen;
    private UIInterface uiInterface;
    /**
     * Null after dispose(), so render() and the show methods must not run after it.
     */
    private Stage stage;
    private ToastManager toastManager;

    public UICanvas(LearnScreen screen, UIInterface uiInterface) {
        this.learnScreen = screen;
        this.uiInterface = uiInterface;

        // Init stage
        stage = new Stage(new ScreenViewport());
        toastManager = new ToastManager(stage);

        // The camera spans the graphics size and is shifted by half the CS.device size; when both
        // sizes match, e.g. 1080 wide, the view runs 0..1080 instead of -540..540.
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.translate(CS.device.getScreenWidth() / 2.0F, CS.device.getScreenHeight() / 2.0F);
        stage.getViewport().setCamera(camera);
    }

    public void render() {
        // act() advances actions before draw() so each frame shows the updated state.
        stage.act();
        stage.draw();
    }

    /**
     * Replaces the current input processor, so the screen's own handlers get nothing until
     * releaseInputControl runs.
     */
    private void gainInputControl() {
        Gdx.input.setInputProcessor(stage);
    }

    private void releaseInputControl() {
        learnScreen.registerInputProcessors();
    }

    public void showSettingsDialog() {
        // Input is taken first so the dialog receives touches at once; each call adds another
        // dialog to the stage.
        gainInputControl();
        stage.addActor(new UITabbedDialog(this));
    }

    public void load() {
        // VisUI.load fails when a skin is already loaded, so this check lets load() be called
        // repeatedly.
        if (!VisUI.isLoaded()) {
            CS.debug("Loading VisUI");
            VisUI.load(Gdx.files.internal(SKIN_PATH));
        }
    }

    /**
     * Disposes the shared VisUI, so any later dialog needs load() to be called again first, and
     * this canvas's stage; the canvas is not used after it.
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

    /**
     * Only close returns input. Any other unmatched id is taken as a file name, so LOOP#3.ogg
     * plays sound/loops/LOOP#3.ogg with the flag true.
     */
    void onLoopEvent(String id) {
        switch (id) {
            case UILoopsTab.ID_BTN_CLOSE: {
                releaseInputControl();
                break;
            }

            case UILoopsTab.ID_BTN_STOP: {
                CS.csAudio.stopMusic();
                break;
            }

            default: {
                CS.csAudio.playSoundFile("sound/loops/" + id, true);
                break;
            }
        }

    }

    void onSettingsEvent(String id) {
        // Input is released for every id, even unmatched ones, and each id then goes to
        // uiInterface as both arguments.
        releaseInputControl();

        switch (id) {
            case UISettingsTab.ID_BTN_PRIVACY: {
                CS.openPrivacyPolicy();
                break;
            }

            case UISettingsTab.ID_BTN_RATE_APP: {
                CS.rateApp();
                break;
            }

            case UISettingsTab.ID_BTN_SEND_EMAIL: {
                CS.sendEmail();
                break;
            }

            case UISettingsTab.ID_BTN_SHARE: {
                CS.shareApp(0.5f);
                break;
            }

            case UISettingsTab.ID_BTN_CLOSE: {
                // onDialogClosed releases input a second time and shows the interstitial.
                onDialogClosed();
                break;
            }
        }

        uiInterface.uiEvent(id, id);
    }

    /**
     * Ids have the form "LESSON#n", where n indexes videoIds; the table must have at least as
     * many entries as UILessonsTab has lessons.
     */
    void onLessonEvent(String id) {
        releaseInputControl();

        String videoIds[] = {
                "H3OsAa9gAoI",
                "qSC1Od-hegQ",
                "qS6KFKgSFTE",
                "z67YQX9BZk0",
                "MOIeukObKkE",
                "K4_5omHZUqU",
        };

        switch (id) {
            case UILessonsTab.ID_BTN_CLOSE: {
                break;
            }

            default: {
                // LESSON#2 yields 2, the third video; a non-numeric suffix throws
                // NumberFormatException and an index past the table throws
                // ArrayIndexOutOfBoundsException.
                int lesson = Integer.parseInt(id.replace("LESSON#", ""));
                CS.openURL("https://www.youtube.com/watch?v=" + videoIds[lesson], 0.5f);
                break;
            }
        }
    }

    public void onSoundsEvent(Enum id, String name) {
        uiInterface.uiEvent(id.toString(), name);
    }

    public void onDialogClosed() {
        releaseInputControl();
        CS.showInterstitialAd(0.5f);
    }

    public void showListDialog() {
        gainInputControl();
        stage.addActor(new UITabbedListDialog(this));
    }

    public void onRecordingsEvent(String id) {
        // Only close returns input; stop also shows an interstitial, other ids go to playRecording
        // as recording names, and every id then reaches uiInterface.
        switch (id) {
            case UIRecordingsTab.ID_BTN_CLOSE: {
                releaseInputControl();
                break;
            }

            case UIRecordingsTab.ID_BTN_STOP_PLAYBACK: {
                CS.debug("Stop Playback: " + id);
                CS.csAudio.stopMusic();
                CS.showInterstitialAd(0.5f);
                break;
            }

            default: {
                CS.debug("Playing: " + id);
                CS.csAudioRecorder.playRecording(id);
                break;
            }
        }

        uiInterface.uiEvent(id, id);
    }

    public void showToast(String message, int alignment, int duration) {
        MessageToast toast = new MessageToast(message);
        // resize() runs first so placement uses the stage's current size; duration is passed in
        // seconds.
        toastManager.resize();
        toastManager.setAlignment(alignment);
        toastManager.show(toast, duration);
    }
}
