/*
 * Runs the upper keyboard of a two-keyboard piano screen. After the scene loads, it looks up each
 * upper key entity by its "upper-" id and caches its bounds, transform and starting x. It also
 * copies the normal and pressed textures from template entities. A touch is unprojected to world
 * coordinates and ignored unless it lands in the upper half; it is hit-tested black keys first,
 * then plays a sound, records the key for that pointer and swaps the sprite region. Drags move the
 * press to another key and touch up restores it. Zoom and scroll both recompute each key's x from
 * the cached starting x, so afterSceneInit must run before any touch, zoom or scroll call.
 */
package com.fenranor.piano.screens.dual.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.piano.components.Bounds;
import com.fenranor.piano.screens.common.beans.Key;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.dual.DualScreen;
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

/**
 * Acts as both an Artemis system, whose mapper and system fields the world injects by type, and a
 * libGDX InputProcessor that handles only touch events.
 */
public class UpperSpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {

    VisIDManager idManager;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    ComponentMapper<VisParticle> visParticleCm;
    SoundSystem soundSystem;
    CameraSystem cameraSystem;
    CameraManager cameraManager;

    /**
     * Zoom stays between these bounds and changes by ZOOM_FACTOR per step.
     */
    private static final float MAX_ZOOM_LEVEL = 1.5f;
    private static final float MIN_ZOOM_LEVEL = 0.5f;
    private final float ZOOM_FACTOR = 0.05f;

    /**
     * Indexed by touch pointer, so it covers pointers 0 to 9; a null slot means that pointer is
     * not holding an upper key.
     */
    private Key[] pressedKeys = new Key[10];
    /**
     * The 52 white key names from a0 to c8; each entity id is "upper-" plus the name.
     */
    private String[] whiteKeys = {
            "a0", "b0",
            "c1", "d1", "e1", "f1", "g1", "a1", "b1",
            "c2", "d2", "e2", "f2", "g2", "a2", "b2",
            "c3", "d3", "e3", "f3", "g3", "a3", "b3",
            "c4", "d4", "e4", "f4", "g4", "a4", "b4",
            "c5", "d5", "e5", "f5", "g5", "a5", "b5",
            "c6", "d6", "e6", "f6", "g6", "a6", "b6",
            "c7", "d7", "e7", "f7", "g7", "a7", "b7",
            "c8",
    };
    /**
     * The 36 black key names; together with the white keys they give 88 keys.
     */
    private String[] blackKeys = {
            "a0#",
            "c1#", "d1#", "f1#", "g1#", "a1#",
            "c2#", "d2#", "f2#", "g2#", "a2#",
            "c3#", "d3#", "f3#", "g3#", "a3#",
            "c4#", "d4#", "f4#", "g4#", "a4#",
            "c5#", "d5#", "f5#", "g5#", "a5#",
            "c6#", "d6#", "f6#", "g6#", "a6#",
            "c7#", "d7#", "f7#", "g7#", "a7#",
    };

    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Entity> blackKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;
    /**
     * Holds the unzoomed, unscrolled x of every key, white keys first and then black, in the same
     * order as keysTransformCmArray.
     */
    private float[] keysOriginalPositionArray = null;
    private Transform[] keysTransformCmArray = null;

    private TextureRegion textureRegionBlackKey = null;
    private TextureRegion textureRegionBlackKeyPressed = null;
    private TextureRegion textureRegionWhiteKey = null;
    private TextureRegion textureRegionWhiteKeyPressed = null;
    private TextureRegion textureRegionWhiteKeyNoShadow = null;
    private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;

    private DualScreen dualScreen;

    private float currentZoomLevel = 1.0f;
    /**
     * Stored as a fraction of the scrollable width so that applyUpperZoom can reapply the same
     * scroll after the width changes.
     */
    private float currentScrollPercent = 0.5180875f;

    public UpperSpriteSystem(DualScreen dualScreen) {
        this.dualScreen = dualScreen;
    }

    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    /**
     * Nothing runs per frame; all changes come from input callbacks and the public zoom and scroll
     * methods.
     */
    @Override
    protected void processSystem() {

    }

    @Override
    public void afterSceneInit() {
        // The order matters. The maps must exist before cachePressedKeys adds to them, and the
        // starting x values must be captured before the scroll call on the last line shifts every
        // key.
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheUpperKeysOriginalData();
        cachePressedKeys();
        scrollUpperPianoKeyboard(currentScrollPercent);
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<>();
        whiteKeyBoundsMap = new HashMap<>();
        // white keys cache
        for (int i = 0; i < whiteKeys.length; i++) {
            String whiteKey = "upper-" + whiteKeys[i];
            Entity entity = idManager.get(whiteKey);
            whiteKeyEntityMap.put(whiteKey, entity);
            whiteKeyBoundsMap.put(whiteKey, boundsCm.get(entity));
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<>();
        blackKeyBoundsMap = new HashMap<>();
        // black keys cache
        for (int i = 0; i < blackKeys.length; i++) {
            String blackKey = "upper-" + blackKeys[i];
            Entity entity = idManager.get(blackKey);
            blackKeyEntityMap.put(blackKey, entity);
            blackKeyBoundsMap.put(blackKey, boundsCm.get(entity));
        }
    }

    private void cacheUpperKeysOriginalData() {
        keysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        keysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];

        int idx = 0;
        // white keys cache
        for (int i = 0; i < whiteKeys.length; i++) {
            // Each key's entity is looked up again by id here; the maps filled above are not used.
            keysTransformCmArray[idx] = transformCm.get(idManager.get("upper-" + whiteKeys[i]));
            keysOriginalPositionArray[idx] = keysTransformCmArray[idx].getX();
            idx++;
        }
        // black keys cache
        for (int i = 0; i < blackKeys.length; i++) {
            keysTransformCmArray[idx] = transformCm.get(idManager.get("upper-" + blackKeys[i]));
            keysOriginalPositionArray[idx] = keysTransformCmArray[idx].getX();
            idx++;
        }
    }

    /**
     * Adds the pressed-template entities to the key maps, then reads the six texture regions. The
     * normal textures come from a0#, a0 and b0 in their state at load time. The template entries
     * are never hit-tested, because getTouchedSpriteId iterates only the name arrays.
     */
    private void cachePressedKeys() {
        Entity whiteEntity;
        Entity blackEntity;

        blackEntity = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", blackEntity);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(blackEntity));

        whiteEntity = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", whiteEntity);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(whiteEntity));

        whiteEntity = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", whiteEntity);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(whiteEntity));

        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("upper-a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();

        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("upper-a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();

        // b0 is one of the keys that use the no-shadow texture (the b and e keys and c8).
        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("upper-b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();
    }

    private boolean isUpperKeyboard(Vector3 worldVector) {
        // A y exactly at half the world height counts as the lower keyboard.
        return worldVector.y > (dualScreen.getWorldHeight() / 2);
    }

    /**
     * Returns the first visible key whose bounds contain the point, or null. Black keys are tested
     * first, so where bounds overlap the black key wins. Keys carrying an Invisible component are
     * skipped.
     */
    private String getTouchedSpriteId(Vector3 worldCoord) {
        for (int i = 0; i < blackKeys.length; i++) {
            String tempKey = "upper-" + blackKeys[i];
            if (blackKeyEntityMap.get(tempKey).getComponent(Invisible.class) == null
                    && blackKeyBoundsMap.get(tempKey).contains(worldCoord.x, worldCoord.y)) {
                return tempKey;
            }
        }
        for (int i = 0; i < whiteKeys.length; i++) {
            String tempKey = "upper-" + whiteKeys[i];
            if (whiteKeyEntityMap.get(tempKey).getComponent(Invisible.class) == null
                    && whiteKeyBoundsMap.get(tempKey).contains(worldCoord.x, worldCoord.y)) {
                return tempKey;
            }
        }
        return null;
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
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        CS.debug("upper keyboard");
        Vector3 touchVector = new Vector3().set(screenX, screenY, 0);
        // unproject turns screen pixels, whose y grows downward, into world coordinates.
        Vector3 worldVector = cameraManager.getCamera().unproject(touchVector);

        if (!isUpperKeyboard(worldVector)) {
            return false;
        }

        String spriteId;
        spriteId = getTouchedSpriteId(worldVector);
        if (spriteId != null) {
            // The sound name drops the prefix, so "upper-c4" plays "soundc4".
            soundSystem.playOneShot("sound" + spriteId.replace("upper-", ""));
            // The key is stored against its pointer so that touchUp and touchDragged know which
            // key this finger holds.
            pressedKeys[pointer] = new Key(spriteId, true);
            upperTouchDownEffect(spriteId);
            return true;
        }
        // A touch in the upper half that misses every key returns false, leaving the event to
        // other processors.
        return false;
    }

    public void upperTouchDownEffect(String keyName) {
        CS.debug("TouchDown: " + keyName);
        if (keyName.contains("#")) {
            Entity upperEntity = blackKeyEntityMap.get(keyName);
            spriteCm.get(upperEntity).setRegion(textureRegionBlackKeyPressed);
        } else if (keyName.startsWith("upper-b") || keyName.startsWith("upper-e") || keyName.equals("upper-c8")) {
            Entity upperEntity = whiteKeyEntityMap.get(keyName);
            spriteCm.get(upperEntity).setRegion(textureRegionWhiteKeyNoShadowPressed);
        } else {
            Entity upperEntity = whiteKeyEntityMap.get(keyName);
            spriteCm.get(upperEntity).setRegion(textureRegionWhiteKeyPressed);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // There is no upper-half check here: whatever key this pointer pressed is released
        // wherever the finger lifts. A pointer that pressed nothing returns false.
        Key key = pressedKeys[pointer];
        if (key != null) {
            if (key.isPressed)
                upperTouchUpEffect(key.keyName);
            pressedKeys[pointer] = null;
            return true;
        }
        return false;
    }

    public void upperTouchUpEffect(String keyName) {
        CS.debug("TouchUp: " + keyName);
        if (keyName.contains("#")) {
            Entity textureEntity = blackKeyEntityMap.get(keyName);
            spriteCm.get(textureEntity).setRegion(textureRegionBlackKey);
        } else if (keyName.startsWith("upper-b") || keyName.startsWith("upper-e") || keyName.equals("upper-c8")) {
            Entity textureEntity = whiteKeyEntityMap.get(keyName);
            spriteCm.get(textureEntity).setRegion(textureRegionWhiteKeyNoShadow);
        } else {
            Entity textureEntity = whiteKeyEntityMap.get(keyName);
            spriteCm.get(textureEntity).setRegion(textureRegionWhiteKey);
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 touchVector = new Vector3().set(screenX, screenY, 0);
        Vector3 worldVector = cameraManager.getCamera().unproject(touchVector);

        if (!isUpperKeyboard(worldVector)) {
            return false;
        }

        String spriteId = getTouchedSpriteId(worldVector);
        if (spriteId != null) {
            // Switches keys only when this pointer already holds a key and has moved onto a
            // different one. A drag that started off the keys never starts a press, and staying on
            // the same key does not retrigger the sound.
            if (pressedKeys[pointer] != null && !pressedKeys[pointer].keyName.equals(spriteId)) {
                // Strips either prefix, so "upper-f2#" plays "soundf2#".
                soundSystem.playOneShot("sound" + spriteId.replace("lower-", "").replace("upper-", ""));
                Key key = pressedKeys[pointer];
                pressedKeys[pointer] = new Key(spriteId, true);
                // The old key is released before the new one is pressed, so only one key per
                // pointer shows as pressed.
                upperTouchUpEffect(key.keyName);
                upperTouchDownEffect(spriteId);
            }
        }
        // Always returns false, even after switching keys, so the drag also reaches other
        // processors.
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

    public void upperZoomIn() {
        // The bound is checked before stepping, so from 1.0 ten zoom-ins reach 1.5 and the next
        // one only shows the toast.
        if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
            dualScreen.showToast("Max Zoom In");
        } else {
            currentZoomLevel = getNewUpperZoomLevel(true);
            dualScreen.showToast("Zoom  " + currentZoomLevel + "X");
            applyUpperZoom();
        }
    }

    public void upperZoomOut() {
        if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
            dualScreen.showToast("Min Zoom In");
        } else {
            currentZoomLevel = getNewUpperZoomLevel(false);
            dualScreen.showToast("Zoom  " + currentZoomLevel + "X");
            applyUpperZoom();
        }
    }

    private float getNewUpperZoomLevel(boolean isZoomIn) {
        float newScale = currentZoomLevel;
        newScale = isZoomIn ? (newScale + ZOOM_FACTOR) : (newScale - ZOOM_FACTOR);
        // Rounding to two decimals keeps repeated 0.05 steps from drifting. 1.45 + 0.05 rounds to
        // exactly 1.5, so the >= and <= checks stop at the bounds.
        newScale = Math.round(newScale * 100f) / 100f;
        return newScale;
    }

    /**
     * Scales each key from its starting x rather than its current x, so repeated zooms do not
     * compound. Only the x scale changes; the y scale stays 1.
     */
    private void applyUpperZoom() {
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform transform = keysTransformCmArray[i];
            transform.setX(keysOriginalPositionArray[i] * currentZoomLevel);
            transform.setScale(currentZoomLevel, 1);
        }
        // The scrollable width depends on the zoom, so the stored scroll fraction is applied again
        // to keep the same relative view.
        scrollUpperPianoKeyboard(currentScrollPercent);
    }

    public void scrollUpperPianoKeyboard(float percent) {
        currentScrollPercent = percent;
        // The scrollable width is the zoomed keyboard width minus the viewport width. For example,
        // with a world width of 1000, zoom 1.5 and viewport 1000, scrollWidth is 500. A percent of
        // 0.5 gives an offset of 250, and a key that started at x=200 ends at 300-250=50. A
        // percent of 0 shows the left end and 1 the right end.
        float scrollWidth = dualScreen.getWorldWidth() * currentZoomLevel - cameraManager.getCamera().viewportWidth;
        float keyboardOffset = scrollWidth * percent;
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            keysTransformCmArray[i].setX(keysOriginalPositionArray[i] * currentZoomLevel - keyboardOffset);
        }
    }
}
