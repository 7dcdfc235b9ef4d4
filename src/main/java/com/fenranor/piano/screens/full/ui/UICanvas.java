/*
 * Owns the scene2d stage that hosts the piano screen's dialogs, and turns the button names its
 * tabs report into app actions. showSettingsDialog and showListDialog give the stage all input and
 * add a dialog. The on...Event methods act on the name they receive, mostly through CS services,
 * and hand input back to FullScreen when a dialog closes. Several of them also forward the name to
 * uiInterface. load must run before a dialog is built, and render must be called every frame for
 * the stage to update and draw.
 */
package com.fenranor.piano.screens.full.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.fenranor.piano.screens.full.FullScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.ToastManager;
import com.kotcrab.vis.ui.widget.toast.MessageToast;

import dormeren.CS;

public class UICanvas {
    private FullScreen fullScreen;
    /**
     * Read through Gdx.files.internal, so the path is relative to the app's internal assets.
     */
    private String SKIN_PATH = "skins/tinted/x2/tinted.json";
    private Stage stage;
    private ToastManager toastManager;
    private UIInterface uiInterface;

    public UICanvas(FullScreen screen, UIInterface uiInterface) {
        this.fullScreen = screen;
        this.uiInterface = uiInterface;
        stage = new Stage(new ScreenViewport());
        // The toast manager places toasts on this stage, so they share its viewport and camera.
        toastManager = new ToastManager(stage);
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        // The camera spans the back buffer and is shifted by half the device screen size. When the
        // two sizes match, world (0,0) sits at the bottom-left corner; for a 1920 by 1080 screen
        // the camera centre is (960, 540).
        camera.translate(CS.device.getScreenWidth() / 2.0f, CS.device.getScreenHeight() / 2.0f);
        stage.getViewport().setCamera(camera);
    }

    public void render() {
        // act advances actions before draw, so each frame shows the updated state.
        stage.act();
        stage.draw();
    }

    /**
     * Makes the stage the sole input processor, which cuts the screen's own processors off until
     * releaseInputControl registers them again.
     */
    private void gainInputControl() {
        Gdx.input.setInputProcessor(stage);
    }

    private void releaseInputControl() {
        fullScreen.registerInputProcessors();
    }

    public void showSettingsDialog() {
        // Input is taken before the dialog is added, so its buttons respond at once.
        gainInputControl();
        stage.addActor(new UITabbedDialog(this));
    }

    public void load() {
        // The guard makes repeated calls harmless; VisUI widgets need this skin loaded before any
        // dialog is built.
        if (!VisUI.isLoaded()) {
            CS.debug("Loading VisUI");
            VisUI.load(Gdx.files.internal(SKIN_PATH));
        }
    }

    /**
     * Also unloads the shared VisUI skin, so load must run again before another dialog is shown.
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
     * data is the clicked actor's name. The stop name halts music and the close name returns input
     * to the screen. Any other name, such as LOOP#3.ogg, is played from sound/loops/LOOP#3.ogg.
     * Unlike the settings and recordings handlers, this one forwards nothing to uiInterface.
     */
    void onLoopEvent(String data) {
        if (!data.equals(UILoopsTab.ID_BTN_STOP)) {
            if (!data.equals(UILoopsTab.ID_BTN_CLOSE)) {
                CS.csAudio.playSoundFile("sound/loops/" + data, true);
            } else {
                releaseInputControl();
            }
        } else {
            CS.csAudio.stopMusic();
        }
    }

    /**
     * Input returns to the screen first for every name, unknown ones included. After the matching
     * CS action, the name is forwarded to uiInterface as both arguments.
     */
    void onSettingsEvent(String data) {
        releaseInputControl();
        switch (data) {
            case "ID_BTN_RATE_APP":
                CS.rateApp();
                break;
            case "ID_BTN_SEND_EMAIL":
                CS.sendEmail();
                break;
            case "ID_BTN_PRIVACY":
                CS.openPrivacyPolicy();
                break;
            case "ID_BTN_CLOSE":
                // Close goes through onDialogClosed, which releases input a second time and shows
                // an interstitial.
                onDialogClosed();
                break;
            case "ID_BTN_SHARE":
                CS.shareApp(0.5f);
                break;
            default:
                //do nothing
                break;
        }
        uiInterface.uiEvent(data, data);
    }

    /**
     * Names have the form "LESSON#n" with n from 0 to 5, indexing videoIds; any other name except
     * close throws on parse or index.
     */
    void onLessonEvent(String data) {
        releaseInputControl();
        String[] videoIds = new String[]{"H3OsAa9gAoI", "qSC1Od-hegQ", "qS6KFKgSFTE", "z67YQX9BZk0", "MOIeukObKkE", "K4_5omHZUqU"};
        // Close only returns input; for LESSON#2, the parsed 2 selects the third id.
        if (!data.equals(UILessonsTab.ID_BTN_CLOSE)) {
            CS.openURL("https://www.youtube.com/watch?v=" + videoIds[Integer.parseInt(data.replace("LESSON#", ""))], 0.5f);
        }
    }

    /**
     * The enum's toString is sent as the tab id, so the receiver compares names, not enum values.
     */
    public void onSoundsEvent(Enum tabId, String actorName) {
        uiInterface.uiEvent(tabId.toString(), actorName);
    }

    public void onDialogClosed() {
        // Input is handed back before the ad call.
        releaseInputControl();
        CS.showInterstitialAd(0.5f);
    }

    public void showListDialog() {
        gainInputControl();
        stage.addActor(new UITabbedListDialog(this));
    }

    /**
     * tag is an actor name from the recordings tab. The stop name halts music and shows an
     * interstitial, and close returns input. Any other tag is passed to playRecording as a
     * recording name. Every tag, close included, is then forwarded to uiInterface.
     */
    public void onRecordingsEvent(String tag) {
        if (!tag.equals(UIRecordingsTab.ID_BTN_STOP_PLAYBACK)) {
            if (!tag.equals(UIRecordingsTab.ID_BTN_CLOSE)) {
                CS.debug("Playing: " + tag);
                CS.csAudioRecorder.playRecording(tag);
            } else {
                releaseInputControl();
            }
        } else {
            CS.debug("Stop Playback: " + tag);
            CS.csAudio.stopMusic();
            CS.showInterstitialAd(0.5f);
        }
        uiInterface.uiEvent(tag, tag);
    }

    public void showToast(String caption, int alignment, int time) {
        MessageToast toast = new MessageToast(caption);
        // resize lines the manager up with the stage's current size before the toast is placed;
        // alignment and time go straight to ToastManager.
        toastManager.resize();
        toastManager.setAlignment(alignment);
        toastManager.show(toast, time);
    }
}
