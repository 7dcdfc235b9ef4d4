/*
 * Hosts a scene2d Stage for the tabbed dialogs and routes button ids from the tabs to audio,
 * platform and ad calls on CS. Opening a dialog makes the stage the input processor. Close events
 * give input back through the twin screen's registerInputProcessors. load must run before any
 * dialog is built, because the VisUI widgets read the loaded skin, and dispose unloads that skin
 * and frees the stage. Settings, sound and recordings events are also forwarded to the UIInterface
 * given at construction, while loop and lesson events are not.
 */
package com.fenranor.piano.screens.twin.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.fenranor.piano.screens.twin.TwinScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.ToastManager;
import com.kotcrab.vis.ui.widget.toast.MessageToast;

import dormeren.CS;

public class UICanvas {
	private String SKIN_PATH = "skins/tinted/x2/tinted.json";
	private TwinScreen twinScreen;
	private Stage stage;
	private UIInterface uiInterface;
	private ToastManager toastManager;

	public UICanvas(TwinScreen twinScreen,UIInterface uiInterface) {

		this.twinScreen = twinScreen;
		this.uiInterface = uiInterface;
		stage = new Stage(new ScreenViewport());
		toastManager = new ToastManager(stage);
		// The camera spans the current graphics size and is moved by half the device screen size,
		// so its centre sits at the middle of the screen and world (0, 0) is the lower-left
		// corner.
		OrthographicCamera cam = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		cam.translate(CS.device.getScreenWidth() / 2.0f, CS.device.getScreenHeight() / 2.0f);
		stage.getViewport().setCamera(cam);

	}

	/**
	 * Call this once per frame; act advances running actions such as toast and dialog animations
	 * before draw paints them.
	 */
	public void render() {
		stage.act();
		stage.draw();
	}

	/**
	 * While a dialog is open, all input goes to the stage instead of the screen's own processors.
	 */
	private void gainInputControl(){
		Gdx.input.setInputProcessor(stage);
	}

	private void releaseInputControl(){
		twinScreen.registerInputProcessors();
	}

	/**
	 * Input is taken before the dialog is added, so its buttons respond as soon as it appears.
	 */
	public void showSettingsDialog(){
		gainInputControl();
		stage.addActor(new UITabbedDialog(this));
	}


	public void load() {
		if (!VisUI.isLoaded()) {
			CS.debug("Loading VisUI");
			VisUI.load(Gdx.files.internal(SKIN_PATH));
		}
	}

	public void dispose() {
		// VisUI is global; because load checks isLoaded, a later load after this call loads the
		// skin again.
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
	 * Loop ids: stop halts music and close returns input. Any other id is treated as a loop file
	 * name, so "LOOP#3.ogg" plays "sound/loops/LOOP#3.ogg" with the flag set to true. Loop events
	 * are not passed to uiInterface.
	 */
	void onLoopEvent(String eventId) {
		switch (eventId) {
			case UILoopsTab.ID_BTN_STOP:
				CS.csAudio.stopMusic();
				break;
			case UILoopsTab.ID_BTN_CLOSE:
				releaseInputControl();
				break;
			default:
				CS.csAudio.playSoundFile("sound/loops/" + eventId, true);
				break;
		}
	}

	/**
	 * Input is released for every settings id before the switch. Close also shows an interstitial
	 * through onDialogClosed, which releases input again. Every id, matched or not, is then sent
	 * to uiInterface as both id and message.
	 */
	void onSettingsEvent(String eventId) {
		releaseInputControl();
		switch (eventId) {
			case UISettingsTab.ID_BTN_CLOSE:
				onDialogClosed();
				break;
			case UISettingsTab.ID_BTN_SEND_EMAIL:
				CS.sendEmail();
				break;
			case UISettingsTab.ID_BTN_SHARE:
				CS.shareApp(0.5f);
				break;
			case UISettingsTab.ID_BTN_PRIVACY:
				CS.openPrivacyPolicy();
				break;
			case UISettingsTab.ID_BTN_RATE_APP:
				CS.rateApp();
				break;
		}

		uiInterface.uiEvent(eventId,eventId);
	}

	/**
	 * Ids other than close have the form "LESSON#n" from UILessonsTab, and the number after the
	 * prefix indexes videoIds. For example, "LESSON#2" gives index 2 and opens the third entry.
	 * The indexes 0 to 5 match the six lessons.
	 */
	void onLessonEvent(String eventId) {
		releaseInputControl();

		String[] videoIds = {"H3OsAa9gAoI", "qSC1Od-hegQ", "qS6KFKgSFTE", "z67YQX9BZk0", "MOIeukObKkE", "K4_5omHZUqU"};

		if (!eventId.equals(UILessonsTab.ID_BTN_CLOSE))
			CS.openURL("https://www.youtube.com/watch?v=" + videoIds[Integer.parseInt(eventId.replace("LESSON#", ""))], 0.5f);

	}

	/**
	 * The enum's name becomes the event id, and value carries the selected item.
	 */
	public void onSoundsEvent(Enum eventId, String value) {
		uiInterface.uiEvent(eventId.toString(), value);
	}

	public void onDialogClosed() {
		releaseInputControl();
		CS.showInterstitialAd(0.5f);
	}

	public void showListDialog() {
		gainInputControl();
		stage.addActor(new UITabbedListDialog(this));
	}

	/**
	 * Recording ids: stop halts music and shows an interstitial, close returns input, and any
	 * other id is played as a recording name. Every id, including stop and close, is then
	 * forwarded to uiInterface.
	 */
	public void onRecordingsEvent(String eventId) {
		switch (eventId) {
			case UIRecordingsTab.ID_BTN_STOP_PLAYBACK:
				CS.debug("Stop Playback: " + eventId);
				CS.csAudio.stopMusic();
				CS.showInterstitialAd(0.5f);
				break;
			case UIRecordingsTab.ID_BTN_CLOSE:
				releaseInputControl();
				break;
			default:
				CS.debug("Playing: " + eventId);
				CS.csAudioRecorder.playRecording(eventId);
				break;
		}

		uiInterface.uiEvent(eventId, eventId);
	}



	/**
	 * The alignment is set on the shared toast manager, so it also applies to later toasts until
	 * it is changed again. resize is called first so the manager matches the stage's current size.
	 */
	public void showToast(String message, int align, int duration){
		MessageToast toast = new MessageToast(message);

		toastManager.resize();
		toastManager.setAlignment(align);
		toastManager.show(toast, duration);
	}




}
