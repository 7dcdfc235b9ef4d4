/*
 * Drives the lower of the twin screen's two piano keyboards. After the scene loads, it looks up
 * all 88 key entities by id and caches their bounds, transforms, original X positions and the
 * normal and pressed texture regions, then applies the starting scroll. A touch in the lower half
 * of the world is hit-tested against the cached bounds; a hit plays the key's sound, swaps the
 * sprite to a pressed region and is stored per pointer, so touchUp and touchDragged can restore it
 * or move it to another key. The zoom and scroll methods rescale and reposition every key from the
 * cached original X values.
 */
package com.fenranor.piano.screens.twin.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.piano.components.Bounds;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.twin.TwinScreen;
import com.fenranor.piano.screens.twin.beans.Key;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisParticle;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.component.proto.ProtoVisSprite;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import dormeren.CS;

import java.util.HashMap;

public class LowerSpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {
	/**
	 * Zoom stays between these bounds in ZOOM_FACTOR steps; the bound is checked before each step,
	 * so from 1.45 one more zoom-in lands exactly on 1.5.
	 */
	private static final float MAX_ZOOM_LEVEL = 1.5f;
	private static final float MIN_ZOOM_LEVEL = 0.5f;

	ComponentMapper<VisSprite> spriteCm;
	ComponentMapper<VisParticle> visParticleCm;
	ComponentMapper<Transform> transformCm;
	ComponentMapper<ProtoVisSprite> spriteComponentMapper;
	ComponentMapper<Bounds> boundsCm;

	VisIDManager idManager;
	CameraManager cameraManager;
	SoundSystem soundSystem;
	CameraSystem cameraSystem;

	private final float ZOOM_FACTOR = 0.05f;

	// Keep track of pressed keys
	private Key[] pressedKeys = new Key[10];

	/**
	 * The 52 white-key names in order. Each is prefixed with "lower-" to form an entity id, so the
	 * scene is expected to hold an entity for every resulting id.
	 */
	private String[] whiteKeys = new String[] {

			"a0", "b0", "c1", "d1", "e1", "f1", "g1", "a1", "b1",
			"c2", "d2", "e2", "f2", "g2", "a2", "b2",
			"c3", "d3", "e3", "f3", "g3", "a3", "b3",
			"c4", "d4", "e4", "f4", "g4", "a4", "b4",
			"c5", "d5", "e5", "f5", "g5", "a5", "b5",
			"c6", "d6", "e6", "f6", "g6", "a6", "b6", "c7", "d7", "e7", "f7", "g7", "a7", "b7", "c8" };

	/**
	 * The 36 black-key names; the "#" in each is what the touch effects test to pick the black-key
	 * textures.
	 */
	private String[] blackKeys = new String[] {
			"a0#",
			"c1#", "d1#", "f1#", "g1#", "a1#",
			"c2#", "d2#", "f2#", "g2#", "a2#",
			"c3#", "d3#", "f3#", "g3#", "a3#",
			"c4#", "d4#", "f4#", "g4#", "a4#",
			"c5#", "d5#", "f5#", "g5#", "a5#",
			"c6#", "d6#", "f6#", "g6#", "a6#", "c7#", "d7#", "f7#", "g7#", "a7#" };

	/**
	 * Keyed by full entity id such as "lower-c4". The maps also hold the pressed-template entries
	 * added in cachePressedKeys, which are never hit-tested because lookups walk the name arrays,
	 * not the maps.
	 */
	private HashMap<String, Entity> blackKeyEntityMap = null;
	private HashMap<String, Entity> whiteKeyEntityMap = null;
	private HashMap<String, Bounds> whiteKeyBoundsMap = null;
	private HashMap<String, Bounds> blackKeyBoundsMap = null;
	/**
	 * Parallel arrays with the whites at indexes 0–51 and the blacks at 52–87. The positions are
	 * the X values read once at scene init, before any scroll, and are the base for every later
	 * zoom and scroll.
	 */
	private float[] keysOriginalPositionArray = null;
	private Transform[] keysTransformCmArray = null;
	private TextureRegion textureRegionBlackKey = null;
	private TextureRegion textureRegionBlackKeyPressed = null;
	private TextureRegion textureRegionWhiteKey = null;
	private TextureRegion textureRegionWhiteKeyPressed = null;
	private TextureRegion textureRegionWhiteKeyNoShadow = null;
	private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;

	/**
	 * Shared by zoom and scroll: applyLowerZoom reuses the last scroll percent, so zooming keeps
	 * the keyboard at the same relative scroll position.
	 */
	private float currentZoomLevel = 1f;
	private float currentScrollPercent = 0.5180875f;
	private TwinScreen twinScreen;

	public Key[] getPressedKeys() {
		return pressedKeys;
	}

	public LowerSpriteSystem(TwinScreen twinScreen) {
		this.twinScreen = twinScreen;
	}

	@Override
	protected void processSystem() {

	}

	@Override
	public void afterSceneInit() {
		// Order matters: cachePressedKeys adds to the maps that the first two calls create, and
		// the initial scroll needs the transform arrays filled by cacheLowerKeysOriginalData.
		cacheWhiteKeysData();
		cacheBlackKeysData();
		cacheLowerKeysOriginalData();
		cachePressedKeys();
		scrollLowerPianoKeyboard(currentScrollPercent);
	}

	private void cacheWhiteKeysData() {
		whiteKeyEntityMap = new HashMap<>();
		whiteKeyBoundsMap = new HashMap<>();

		for (int i = 0; i < whiteKeys.length; i++) {
			String spriteName = "lower-" + whiteKeys[i];
			Entity spriteEntity = idManager.get(spriteName);
			whiteKeyEntityMap.put(spriteName, spriteEntity);
			Bounds spriteBounds = boundsCm.get(spriteEntity);
			whiteKeyBoundsMap.put(spriteName, spriteBounds);
		}
	}

	private void cacheBlackKeysData() {
		blackKeyEntityMap = new HashMap<>();
		blackKeyBoundsMap = new HashMap<>();

		for (int i = 0; i < blackKeys.length; i++) {
			String spriteName = "lower-" + blackKeys[i];
			Entity spriteEntity = idManager.get(spriteName);
			blackKeyEntityMap.put(spriteName, spriteEntity);
			Bounds spriteBounds = boundsCm.get(spriteEntity);
			blackKeyBoundsMap.put(spriteName, spriteBounds);
		}
	}

	// Cache lower piano keyboard data
	private void cacheLowerKeysOriginalData() {
		keysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
		keysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];
		int i = 0;
		for (int j = 0; j < whiteKeys.length; j++, i++) {
			keysTransformCmArray[i] = transformCm.get(idManager.get("lower-" + whiteKeys[j]));
			keysOriginalPositionArray[i] = keysTransformCmArray[i].getX();
		}

		for (int k = 0; k < blackKeys.length; k++, i++) {
			keysTransformCmArray[i] = transformCm.get(idManager.get("lower-" + blackKeys[k]));
			keysOriginalPositionArray[i] = keysTransformCmArray[i].getX();
		}
	}

	// Cache pressed keys sprites
	private void cachePressedKeys() {

		//Update Bounds

		//Black Pressed
		Entity entity = idManager.get("blackPressed");
		// The pressed-template entities go into the same maps so their regions can be read below
		// through a map lookup, like a key entity.
		blackKeyEntityMap.put("blackPressed", entity);
		Bounds spriteBounds = boundsCm.get(entity);
		blackKeyBoundsMap.put("blackPressed", spriteBounds);

		//White Pressed
		entity = idManager.get("whitePressed");
		whiteKeyEntityMap.put("whitePressed", entity);
		spriteBounds = boundsCm.get(entity);
		whiteKeyBoundsMap.put("whitePressed", spriteBounds);

		//White No Shadow Pressed
		entity = idManager.get("whiteNoShadowPressed");
		whiteKeyEntityMap.put("whiteNoShadowPressed", entity);
		spriteBounds = boundsCm.get(entity);
		whiteKeyBoundsMap.put("whiteNoShadowPressed", spriteBounds);

		//Texture

		//Black
		textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("lower-a0#")).getRegion();
		textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();

		//White
		textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("lower-a0")).getRegion();
		textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();

		//White No Shadow
		textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("lower-b0")).getRegion();
		textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();
	}

	private boolean isLowerKeyboard(Vector3 worldPoint) {

		// Divide the screen by half, determine if we are touching the lower part
		CS.debug("Touch Y: " + worldPoint.y + " halfHeight: " + twinScreen.getWorldHeight() / 2);
		// A world y below half the world height counts as the lower keyboard; for touches above
		// it, touchDown and touchDragged return false without doing anything.
		return worldPoint.y < twinScreen.getWorldHeight() / 2;
	}

	// Return the <sprite> that is touched based on the touch vector
	// if no sprite is found return null
	private String getTouchedSpriteId(Vector3 worldPoint) {
		// Black keys are tested before white ones, so a point inside both a black and a white
		// key's bounds resolves to the black key. Within each array, the first visible match in
		// array order wins.
		Bounds spriteBound;
		Entity spriteEntity;
		CS.debug("Checking lower");

		// Process black sprites first

		for (int i = 0; i < blackKeys.length; i++) {
			String spriteName = "lower-" + blackKeys[i];


			spriteEntity = blackKeyEntityMap.get(spriteName);

			// If the sprite is invisible skip it, useful when the sprite is disabled
			if (spriteEntity.getComponent(Invisible.class) != null) {
				continue;
			}

			spriteBound = blackKeyBoundsMap.get(spriteName);

			if (spriteBound.contains(worldPoint.x, worldPoint.y)) {


				return spriteName;
			}
		}


		// Not found in black list? Process white sprites

		for (int i = 0; i < whiteKeys.length; i++) {

			String spriteName = "lower-" + whiteKeys[i];


			spriteEntity = whiteKeyEntityMap.get(spriteName);

			// If the sprite is invisible skip it, useful when the sprite is disabled
			if (spriteEntity.getComponent(Invisible.class) != null) {
				continue;
			}

			spriteBound = whiteKeyBoundsMap.get(spriteName);

			if (spriteBound.contains(worldPoint.x, worldPoint.y)) {
				return spriteName;
			}
		}

		// Found nothing
		return null;
	}

		@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		CS.debug("lower keyboard");
		// Screen coordinates are unprojected through the camera first, because the cached bounds
		// are compared against world coordinates.
		Vector3 touch = new Vector3().set(screenX, screenY, 0);
		Vector3 worldPoint = cameraManager.getCamera().unproject(touch);
		if (!isLowerKeyboard(worldPoint))
			return false;

		String touchedSpriteString = getTouchedSpriteId(worldPoint);
		// On a hit, the sound id is "sound" plus the name without "lower-", so "lower-c4#" plays
		// "soundc4#".
		if (touchedSpriteString != null) {
			// play the sound of the touched key

			soundSystem.playOneShot("sound" + touchedSpriteString.replace("lower-",""));

			Key pressedKey = new Key(touchedSpriteString, true);
			// The pointer number indexes the 10-slot array directly, so only pointers 0–9 can be
			// stored; this entry is what touchUp and touchDragged read later.
			pressedKeys[pointer] = pressedKey;
			lowerTouchDownEffect(touchedSpriteString);

			return true;
		}

		return false;
	}

	/**
	 * Picks the pressed region by name: any name containing "#" is black, and names starting
	 * "lower-b" or "lower-e", plus "lower-c8", use the no-shadow white region. For example,
	 * "lower-e3" gets the no-shadow region and "lower-d3" the shadowed one.
	 */
	public void lowerTouchDownEffect(String touchedSpriteString) {

		if (touchedSpriteString.contains("#")) {
			Entity e = blackKeyEntityMap.get(touchedSpriteString);
			VisSprite visSprite = spriteCm.get(e);
			visSprite.setRegion(textureRegionBlackKeyPressed);
		} else if (touchedSpriteString.startsWith("lower-b") || touchedSpriteString.startsWith("lower-e")
				|| touchedSpriteString.equals("lower-c8")) {
			Entity e = whiteKeyEntityMap.get(touchedSpriteString);
			VisSprite visSprite = spriteCm.get(e);
			visSprite.setRegion(textureRegionWhiteKeyNoShadowPressed);

		} else {
			Entity e = whiteKeyEntityMap.get(touchedSpriteString);
			VisSprite visSprite = spriteCm.get(e);
			visSprite.setRegion(textureRegionWhiteKeyPressed);
		}
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// A release on a pointer that never hit a key finds null and returns false. Otherwise the
		// sprite is restored, the slot is cleared and the event is reported as handled.
		Key pressedKey = pressedKeys[pointer];

		if (pressedKey != null) {
			if (pressedKey.isPressed)
				lowerTouchUpEffect(pressedKey.keyName);

			pressedKeys[pointer] = null;
			return true;
		}
		return false;
	}

	/**
	 * Uses the same name tests as lowerTouchDownEffect to restore the unpressed region; the two
	 * must keep identical rules, or a key could be left showing the wrong texture.
	 */
	public void lowerTouchUpEffect(String touchedSpriteString) {
		VisSprite visSprite;
		
		if (touchedSpriteString.contains("#")) {
			Entity e = blackKeyEntityMap.get(touchedSpriteString);
			visSprite = spriteCm.get(e);
			visSprite.setRegion(textureRegionBlackKey);
		} else if (touchedSpriteString.startsWith("lower-b") 
				|| touchedSpriteString.startsWith("lower-e")
				|| touchedSpriteString.equals("lower-c8")) {
			Entity e = whiteKeyEntityMap.get(touchedSpriteString);
			visSprite = spriteCm.get(e);
			visSprite.setRegion(textureRegionWhiteKeyNoShadow);
		} else {
			Entity e = whiteKeyEntityMap.get(touchedSpriteString);
			visSprite = spriteCm.get(e);
			visSprite.setRegion(textureRegionWhiteKey);
		}

		
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		Vector3 touch = new Vector3().set(screenX, screenY, 0);
		Vector3 worldPoint = cameraManager.getCamera().unproject(touch);
		if (!isLowerKeyboard(worldPoint))
			return false;
		String touchedSpriteString = getTouchedSpriteId(worldPoint);
		if (touchedSpriteString != null) {
			// Only a pointer that already holds a key and has slid onto a different one changes
			// anything. A drag that began off the keys, or stays on the same key, leaves the state
			// as it was, and the handler returns false in every case.
			if (pressedKeys[pointer] != null && !pressedKeys[pointer].keyName.equals(touchedSpriteString)) {
				
				soundSystem.playOneShot("sound"+touchedSpriteString.replace("lower-", "").replace("upper-",
						""));

				// The old key is kept so its sprite can be restored after the slot is overwritten;
				// the new key is then shown pressed.
				Key lastPressedKey = pressedKeys[pointer];
				pressedKeys[pointer] = new Key(touchedSpriteString, true);
				 
				lowerTouchUpEffect(lastPressedKey.keyName);
				lowerTouchDownEffect(touchedSpriteString);


			}
		}

		return false;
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
		CS.debug("Scrolled: "+amount);

		return false;
	}

	/**
	 * At or above MAX_ZOOM_LEVEL this only shows a toast. Otherwise it steps up by ZOOM_FACTOR and
	 * shows the new level, e.g. "Zoom  1.05X" from 1.0.
	 */
	public void lowerZoomIn() {
		if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
			twinScreen.showToast("Max Zoom In");
			return;
		}
		currentZoomLevel = getNewLowerZoomLevel(true);
		twinScreen.showToast("Zoom  " + currentZoomLevel + "X");
		applyLowerZoom();
	}

	/**
	 * Mirrors lowerZoomIn, stopping at MIN_ZOOM_LEVEL.
	 */
	public void lowerZoomOut() {
		if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
			twinScreen.showToast("Min Zoom In");
			return;
		}
		currentZoomLevel = getNewLowerZoomLevel(false);
		twinScreen.showToast("Zoom  " + currentZoomLevel + "X");
		applyLowerZoom();
	}

	private float getNewLowerZoomLevel(boolean zoomIn) {
		float newZoomLevel = currentZoomLevel + (zoomIn ? ZOOM_FACTOR : -ZOOM_FACTOR);
		// Rounding to two decimals removes float drift from repeated 0.05 steps, so 1.0 + 0.05 is
		// stored as 1.05 and the bound comparisons meet the limits exactly.
		return Math.round(newZoomLevel * 100f) / 100f;
	}

	private void applyLowerZoom() {
		// Each key is scaled horizontally only, and its X is scaled from the cached original. The
		// final scroll call then recomputes every X with the current scroll offset.
		for (int i = 0; i < keysTransformCmArray.length; i++) {
			Transform t = keysTransformCmArray[i];
			t.setX(keysOriginalPositionArray[i] * currentZoomLevel);
			t.setScale(currentZoomLevel, 1f);
		}
		scrollLowerPianoKeyboard(currentScrollPercent);
	}

	public void scrollLowerPianoKeyboard(float scrollPercent) {
		currentScrollPercent = scrollPercent;
		// scrollDistance is how far the zoomed width exceeds the viewport. For example, world
		// width 1000, zoom 1.5 and viewport width 800 give 700; at 0.5 the offset is 350, so a key
		// originally at X 200 moves to 200 * 1.5 - 350 = -50.
		float scrollDistance = twinScreen.getWorldWidth() * currentZoomLevel - cameraManager.getCamera().viewportWidth;
		float scrollX = scrollDistance * scrollPercent;
		for (int i = 0; i < keysTransformCmArray.length; i++) {
			keysTransformCmArray[i].setX(keysOriginalPositionArray[i] * currentZoomLevel - scrollX);
		}
	}

}
