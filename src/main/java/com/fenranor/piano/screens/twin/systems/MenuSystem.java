/*
 * Handles taps and drags on the twin screen's menu. After scene init, it caches each menu button's
 * entity and bounds, the two scroll-track bounds and the on/off texture regions for the record and
 * metronome buttons. A touch is unprojected to world space, matched against the visible buttons
 * and forwarded to the screen, the metronome system or one of the two keyboard sprite systems.
 * Pressing a scroll head stores its id in pressedId; later drags move that head along its track
 * and turn its position into a scroll percent for the matching keyboard, until touchUp clears it.
 */
package com.fenranor.piano.screens.twin.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.piano.components.Bounds;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
import com.fenranor.piano.screens.twin.TwinScreen;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisParticle;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.component.VisText;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import dormeren.CS;

import java.util.HashMap;

public class MenuSystem extends BaseSystem implements AfterSceneInit, InputProcessor {
	ComponentMapper<VisSprite> spriteCm;
	ComponentMapper<VisText> visTextCm;
	ComponentMapper<VisParticle> visParticleCm;
	ComponentMapper<Transform> transformCm;
	ComponentMapper<Bounds> boundsCm;
	ComponentMapper<Tint> tintCm;

	VisIDManager idManager;
	CameraManager cameraManager;
	MetronomeSystem metronomeSystem;
	LowerSpriteSystem lowerSpriteSystem;
	UpperSpriteSystem upperSpriteSystem;

	/**
	 * Empty means no scroll head is held; touchDown sets it to a head id and touchUp resets it.
	 */
	private String pressedId = "";

	private final String METRONOME = "idMetronome";
	private final String METRONOME_ON = "idMetronomeOn";
	private final String RECORD_BUTTON = "idRecordButton";
	private final String RECORDING_ON = "recordingOn";
	private final String RECORD_LIST = "idRecordList";
	private final String UPPER_SCROLL_HEAD = "idUpperScrollHead";
	private final String LOWER_SCROLL_HEAD = "idLowerScrollHead";
	private final String UPPER_ZOOM_IN = "idUpperZoomIn";
	private final String UPPER_ZOOM_OUT = "idUpperZoomOut";
	private final String LOWER_ZOOM_IN = "idLowerZoomIn";
	private final String LOWER_ZOOM_OUT = "idLowerZoomOut";

	/**
	 * Array order is hit-test order, since getTouchedSpriteId returns the first visible button
	 * containing the point. RECORDING_ON and METRONOME_ON are not listed, so those entities only
	 * serve as texture sources.
	 */
	private String[] menuButtons = new String[] { UPPER_SCROLL_HEAD, LOWER_SCROLL_HEAD, RECORD_BUTTON, RECORD_LIST,
			UPPER_ZOOM_IN, UPPER_ZOOM_OUT, LOWER_ZOOM_IN, LOWER_ZOOM_OUT, METRONOME };

	private HashMap<String, Entity> menuButtonEntityMap = new HashMap<>();
	private HashMap<String, Bounds> menuButtonBoundMap = new HashMap<>();
	private Bounds boundsUpperScrollBG;
	private Bounds boundsLowerScrollBG;
	private TextureRegion textureRegionRecordingOff;
	private TextureRegion textureRegionRecordingOn;
	private TextureRegion textureRegionMetronomeOff;
	private TextureRegion textureRegionMetronomeOn;
	private TwinScreen twinScreen;

	public MenuSystem(TwinScreen twinScreen) {
		this.twinScreen = twinScreen;
	}

	@Override
	protected void processSystem() {

	}

	@Override
	public void afterSceneInit() {
		// Every id in menuButtons must exist in the scene. cacheTextures reads from the map filled
		// here, so it has to run after this loop.
		for (String menuItemId : menuButtons) {
			Entity spriteEntity = idManager.get(menuItemId);
			menuButtonEntityMap.put(menuItemId, spriteEntity);
			menuButtonBoundMap.put(menuItemId, boundsCm.get(spriteEntity));
		}

		cacheScrollBGBounds();
		cacheTextures();
	}

	private void cacheScrollBGBounds() {
		Entity e = idManager.get("idUpperScrollBG");
		boundsUpperScrollBG = boundsCm.get(e);
		e = idManager.get("idLowerScrollBG");
		boundsLowerScrollBG = boundsCm.get(e);

	}

	private void cacheTextures() {

		// The off regions come from each button's initial sprite and the on regions from separate
		// entities, so the two setters below can swap between them.
		textureRegionRecordingOff = spriteCm.get(menuButtonEntityMap.get(RECORD_BUTTON)).getRegion();
		textureRegionRecordingOn = spriteCm.get(idManager.get(RECORDING_ON)).getRegion();
		textureRegionMetronomeOff = spriteCm.get(menuButtonEntityMap.get(METRONOME)).getRegion();
		textureRegionMetronomeOn = spriteCm.get(idManager.get(METRONOME_ON)).getRegion();
	}

	/**
	 * Converts the argument in place from screen to world coordinates, so callers must pass screen
	 * coordinates, and the vector holds world coordinates afterwards.
	 */
	public String getTouchedSpriteId(Vector3 worldPoint) {

		// Transform the screen coordinate into game coordinates
		cameraManager.getCamera().unproject(worldPoint);
		for (String menuButtonId : menuButtons) {

			Entity spriteEntity = menuButtonEntityMap.get(menuButtonId);
			Bounds spriteBound = menuButtonBoundMap.get(menuButtonId);

			// If the sprite is invisible skip it, useful when the sprite is disabled
			if (spriteEntity.getComponent(Invisible.class) != null) {
				continue;
			}

			// If the touch is inside the sprite frame
			// then we have found a match
			if (spriteBound.contains(worldPoint.x, worldPoint.y)) {

				return menuButtonId;
			}
		}

		// Found nothing
		return null;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		Vector3 touch = new Vector3().set(screenX, screenY, 0);
		String touchedSpriteId = getTouchedSpriteId(touch);
		if (touchedSpriteId == null)
			return false;

		// Record and zoom taps and scroll-head presses return true. Metronome and record-list taps
		// perform their action but leave the switch and return false, as does an id with no case.
		switch (touchedSpriteId) {

			case RECORD_BUTTON:
				twinScreen.toggleRecordingState();
				return true;

			case METRONOME:
				metronomeSystem.toggleMetronome();
				break;

			case RECORD_LIST:
				twinScreen.showSettings();
				break;

			case UPPER_ZOOM_IN:
				upperSpriteSystem.upperZoomIn();
				return true;

			case UPPER_ZOOM_OUT:
				upperSpriteSystem.upperZoomOut();
				return true;

			case LOWER_ZOOM_IN:
				lowerSpriteSystem.lowerZoomIn();
				return true;

			case LOWER_ZOOM_OUT:
				lowerSpriteSystem.lowerZoomOut();
				return true;

			case UPPER_SCROLL_HEAD:
			case LOWER_SCROLL_HEAD:
				pressedId = touchedSpriteId;
				return true;

			default:
				CS.debug("Unknown button");

		}

		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {

		// Drags are unprojected the same way as touches, but are acted on only while a scroll head
		// is held.
		Vector3 worldPoint = toWorldCoordinate(new Vector3(screenX, screenY, 0));

		if (pressedId.equals(UPPER_SCROLL_HEAD) || pressedId.equals(LOWER_SCROLL_HEAD)) {

			Entity headEntity = null;
			Transform t = null;
			Bounds headBound = null;

			if (pressedId.equals(UPPER_SCROLL_HEAD)) {
				// Upper keyboard scroll head
				headEntity = idManager.get(UPPER_SCROLL_HEAD);
				t = transformCm.get(headEntity);
				headBound = menuButtonBoundMap.get(UPPER_SCROLL_HEAD);

			} else {
				headEntity = idManager.get(LOWER_SCROLL_HEAD);
				t = transformCm.get(headEntity);
				headBound = menuButtonBoundMap.get(LOWER_SCROLL_HEAD);
			}

			float halfWidth = headBound.getWidth() / 2f;
			Bounds track = pressedId.equals(UPPER_SCROLL_HEAD) ? boundsUpperScrollBG : boundsLowerScrollBG;
			// The finger must stay strictly inside the track shrunk by half a head on each side.
			// With track X 100, width 500 and head width 100, only x between 150 and 550 moves the
			// head, placing its left edge at x - 50. Outside that range the head is not clamped;
			// it just stays where it was.
			float minX = track.getX() + halfWidth;
			float maxX = track.getX() + track.getWidth() - halfWidth;

			if (worldPoint.x > minX && worldPoint.x < maxX) {
				// Set head x-position
				float newHeadX = worldPoint.x - halfWidth;
				t.setX(newHeadX);

				// The percentage is the head's left X from the track's start divided by the track
				// width minus one head width. For example, with a track at X 100 and width 500 and a
				// head width of 100, a head X of 300 gives 200 / 400 = 0.5.
				float scrollPercent = (newHeadX - track.getX()) / (track.getWidth()
						- headBound.getWidth() / 2f - headBound.getWidth() / 2f);
				CS.debug("currentScroll: " + scrollPercent);
				if (pressedId.equals(UPPER_SCROLL_HEAD)) {
					// do upper scroll
					upperSpriteSystem.scrollUpperPianoKeyboard(scrollPercent);
				} else {
					// do lower scroll
					lowerSpriteSystem.scrollLowerPianoKeyboard(scrollPercent);
				}

			}

		}

		// Returns false even after scrolling, so the drag is reported as unhandled.
		return false;

	}

	private Vector3 toWorldCoordinate(Vector3 screenVector) {
		cameraManager.getCamera().unproject(screenVector);
		return screenVector;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Any release clears the held scroll head, whichever pointer is lifted, and is always
		// reported as handled.
		pressedId = "";

		return true;
	}

	/**
	 * Only swaps the sprite region; this class keeps no recording or metronome state of its own.
	 */
	public void setRecordingButtonState(boolean recordingOn) {
		Entity recordingEntity = menuButtonEntityMap.get(RECORD_BUTTON);
		spriteCm.get(recordingEntity).setRegion(recordingOn ? textureRegionRecordingOn : textureRegionRecordingOff);
	}

	public void setMetronomeState(boolean isMetronomeOn) {
		Entity metronomeEntity = menuButtonEntityMap.get(METRONOME);
		spriteCm.get(metronomeEntity).setRegion(isMetronomeOn ? textureRegionMetronomeOn : textureRegionMetronomeOff);
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

}
