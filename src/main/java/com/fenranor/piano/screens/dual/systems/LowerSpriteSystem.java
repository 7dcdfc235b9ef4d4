/*
 * Drives the lower on-screen piano keyboard. After the scene loads, it looks up each key entity by
 * id and caches its bounds, its transform and its starting x, along with the normal and pressed
 * sprite regions. Touches in the lower half of the world are hit-tested against those keys. A hit
 * plays a one-shot sound, swaps the sprite to its pressed look, and is tracked per pointer until
 * release; drags slide a pointer from key to key. Zoom and scroll both rewrite every key's x from
 * its cached starting x, sharing currentZoomLevel and currentScrollPercent, so the caching in
 * afterSceneInit must finish before either is called.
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

public class LowerSpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {

    /**
     * These bounds are checked before each zoom step. Because each step is rounded to hundredths,
     * ten steps from 1.0 land exactly on 1.5 or 0.5, and the next press is then refused with a
     * toast.
     */
    private static final float MAX_ZOOM_LEVEL = 1.5f;
    private static final float MIN_ZOOM_LEVEL = 0.5f;
    ComponentMapper<Bounds> boundsCm;


    CameraManager cameraManager;
    CameraSystem cameraSystem;
    VisIDManager idManager;
    SoundSystem soundSystem;

    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    ComponentMapper<Transform> transformCm;

    ComponentMapper<VisParticle> visParticleCm;
    private final float ZOOM_FACTOR = 0.05f;

    /**
     * One slot per pointer id: touchDown fills it, touchDragged replaces it and touchUp clears it,
     * so pointer ids are expected to stay below 10.
     */
    private Key[] pressedKeys = new Key[10]; // 10 max pointer count

    /**
     * Note names of the lower keys. Each becomes an entity id by prefixing "lower-", and a sound
     * name by prefixing "sound" to the bare note. This order also fixes the order of the white
     * part of the transform arrays.
     */
    private String[] whiteKeys = {"a0", "b0", "c1", "d1", "e1", "f1", "g1", "a1", "b1",
            "c2", "d2", "e2", "f2", "g2", "a2", "b2",
            "c3", "d3", "e3", "f3", "g3", "a3", "b3",
            "c4", "d4", "e4", "f4", "g4", "a4", "b4",
            "c5", "d5", "e5", "f5", "g5", "a5", "b5",
            "c6", "d6", "e6", "f6", "g6", "a6", "b6",
            "c7", "d7", "e7", "f7", "g7", "a7", "b7", "c8"};
    /**
     * Every name here carries "#", which the touch effects use to tell black keys from white ones.
     * These keys are hit-tested before any white key.
     */
    private String[] blackKeys = {"a0#", "c1#", "d1#", "f1#", "g1#", "a1#",
            "c2#", "d2#", "f2#", "g2#", "a2#",
            "c3#", "d3#", "f3#", "g3#", "a3#",
            "c4#", "d4#", "f4#", "g4#", "a4#",
            "c5#", "d5#", "f5#", "g5#", "a5#",
            "c6#", "d6#", "f6#", "g6#", "a6#",
            "c7#", "d7#", "f7#", "g7#", "a7#"};

    //region Metadata
    private HashMap<String, Entity> blackKeyEntityMap = null;
    /**
     * Keyed by the full "lower-" id. cachePressedKeys also stores the pressed-look template
     * entities here, but hit tests never reach them because they loop over the note arrays, not
     * the maps.
     */
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;

    /**
     * Parallel arrays, with whites first in whiteKeys order and then blacks. Each x is the key's
     * position at load time, before any zoom or scroll, and every later layout is computed from it
     * rather than from the current x.
     */
    private float[] keysOriginalPositionArray = null;
    private Transform[] keysTransformCmArray = null;

    private TextureRegion textureRegionBlackKey = null;
    private TextureRegion textureRegionBlackKeyPressed = null;
    private TextureRegion textureRegionWhiteKey = null;
    private TextureRegion textureRegionWhiteKeyPressed = null;
    private TextureRegion textureRegionWhiteKeyNoShadow = null;
    private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;
    //endregion

    private float currentZoomLevel = 1f;
    /**
     * Fraction of the scrollable overflow. It is applied in afterSceneInit, re-applied after each
     * zoom, and replaced whenever scrollLowerPianoKeyboard is called from the menu's scroll head.
     */
    private float currentScrollPercent = 0.5180875f;
    private DualScreen dualScreen;

    /**
     * Returns the field itself, so callers see the current pointer slots as they change.
     */
    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    public LowerSpriteSystem(DualScreen dualScreen) {
        super();
        this.dualScreen = dualScreen;
    }

    @Override
    public void afterSceneInit() {

        // The order matters: cachePressedKeys reads the maps built by the first two calls, and the
        // scroll needs the load-time positions cached by cacheLowerKeysOriginalData before any key
        // is moved.
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheLowerKeysOriginalData();
        cachePressedKeys();

        scrollLowerPianoKeyboard(currentScrollPercent);
    }

    /**
     * Caching white key entities and related components from the entity selected the VisIDManger.
     */
    private void cacheWhiteKeysData() {

        // Both maps are rebuilt on each call, with keys such as "lower-a0" and "lower-c8".
        whiteKeyEntityMap = new HashMap<String, Entity>();
        whiteKeyBoundsMap = new HashMap<String, Bounds>();

        for (int i = 0; i < whiteKeys.length; i++) {
            String key = "lower-" + whiteKeys[i];
            Entity entity = idManager.get(key);
            whiteKeyEntityMap.put(key, entity);
            whiteKeyBoundsMap.put(key, boundsCm.get(entity));
        }
    }

    /**
     * Caching black key entities and related components from the entity selected the VisIDManger.
     */
    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<String, Entity>();
        blackKeyBoundsMap = new HashMap<String, Bounds>();

        for (int i = 0; i < blackKeys.length; i++) {
            String key = "lower-" + blackKeys[i];

            Entity entity = idManager.get(key);
            blackKeyEntityMap.put(key, entity);
            blackKeyBoundsMap.put(key, boundsCm.get(entity));
        }
    }

    /**
     * Caching white and black key entities transform component and their original x positions in 2 separate arrays.
     */
    private void cacheLowerKeysOriginalData() {
        // Caching transform component and original position.
        keysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        keysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];
        int arrayIndex = 0;

        for (int i = 0; i < whiteKeys.length; i++) {
            keysTransformCmArray[arrayIndex] = transformCm.get(idManager.get("lower-" + whiteKeys[i]));
            keysOriginalPositionArray[arrayIndex] = keysTransformCmArray[arrayIndex].getX();
            arrayIndex++;
        }

        for (int i = 0; i < blackKeys.length; i++) {
            keysTransformCmArray[arrayIndex] = transformCm.get(idManager.get("lower-" + blackKeys[i]));
            keysOriginalPositionArray[arrayIndex] = keysTransformCmArray[arrayIndex].getX();
            arrayIndex++;
        }
    }

    /**
     * Adds the three pressed-look template entities to the maps and caches all six regions used by
     * the touch effects. The unpressed regions are read from the ordinary keys a0#, a0 and b0, so
     * this has to run while those keys still show their unpressed look.
     */
    private void cachePressedKeys() {
        Entity entityKeyBlackPressed = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", entityKeyBlackPressed);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(entityKeyBlackPressed));

        Entity entityKeyWhitePressed = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", entityKeyWhitePressed);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(entityKeyWhitePressed));

        Entity entityKeyWhiteNoShadowPressed = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", entityKeyWhiteNoShadowPressed);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(entityKeyWhiteNoShadowPressed));

        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("lower-a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();
        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("lower-a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();
        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("lower-b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();
    }

    @Override
    protected void processSystem() {
    }

    /**
     * A world y below half the world height belongs to this keyboard; touches above it are left to
     * other handlers.
     */
    private boolean isLowerKeyboard(Vector3 position) {
        CS.debug("Touch Y: " + position.y + " halfHeight: " + (dualScreen.getWorldHeight()/2));
        return position.y < dualScreen.getWorldHeight()/2;
    }

    /**
     * Returns the full id of the first visible key whose bounds contain the world point, or null
     * when no key is hit. Keys carrying an Invisible component are skipped.
     */
    private String getTouchedSpriteId(Vector3 position) {
        CS.debug("Checking lower");
        //Check black keys first since they appear on top
        for (int i = 0; i < blackKeys.length; i++) {
            String key = "lower-" + blackKeys[i];
            if (blackKeyEntityMap.get(key).getComponent(Invisible.class) == null &&
                    blackKeyBoundsMap.get(key).contains(position.x, position.y)) {
                return key;
            }
        }

        for (int i = 0; i < whiteKeys.length; i++) {
            String key = "lower-" + whiteKeys[i];
            if (whiteKeyEntityMap.get(key).getComponent(Invisible.class) == null &&
                    whiteKeyBoundsMap.get(key).contains(position.x, position.y)) {
                return key;
            }
        }
        return null;
    }


    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        CS.debug("lower keyboard");
        // Screen coordinates are unprojected through the scene camera into world units before the
        // half-screen check and the bounds checks.
        Vector3 position = new Vector3().set(screenX, screenY, 0);
        Vector3 worldCoord = cameraManager.getCamera().unproject(position);
        if (!isLowerKeyboard(worldCoord)) return false;

        String spriteId = getTouchedSpriteId(worldCoord);
        if (spriteId!=null){
            // For example, "lower-c4#" plays "soundc4#".
            soundSystem.playOneShot("sound"+spriteId.replace("lower-", ""));
            // The key is remembered per pointer so that touchUp and touchDragged can restore its
            // look for the same pointer.
            pressedKeys[pointer] = new Key(spriteId, true);
            lowerTouchDownEffect(spriteId);
            return true;
        }
        return false;
    }

    /**
     * Swaps the key's sprite region for the pressed look of its kind. lowerTouchUpEffect mirrors
     * these three cases with the unpressed regions.
     */
    public void lowerTouchDownEffect(String spriteId) {
        Entity spriteEntity;
        if (spriteId.contains("#")) {
            spriteEntity = blackKeyEntityMap.get(spriteId);
            spriteCm.get(spriteEntity).setRegion(textureRegionBlackKeyPressed);
        } else if (spriteId.startsWith("lower-b") || spriteId.startsWith("lower-e") || spriteId.equals("lower-c8")) {
            spriteEntity = whiteKeyEntityMap.get(spriteId);
            spriteCm.get(spriteEntity).setRegion(textureRegionWhiteKeyNoShadowPressed);
        } else {
            spriteEntity = whiteKeyEntityMap.get(spriteId);
            spriteCm.get(spriteEntity).setRegion(textureRegionWhiteKeyPressed);
        }

    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only a pointer that pressed a key here is consumed. Returning false for any other
        // pointer leaves the release to other input handlers.
        Key key = pressedKeys[pointer];
        if (key!=null){
            if (key.isPressed) {
                lowerTouchUpEffect(key.keyName);
            }
            pressedKeys[pointer] = null;
            return true;
        }else{
            return false;
        }
    }

    public void lowerTouchUpEffect(String spriteId) {
        Entity spriteEntity;
        if (spriteId.contains("#")) {
            spriteEntity = blackKeyEntityMap.get(spriteId);
            spriteCm.get(spriteEntity).setRegion(textureRegionBlackKey);
        } else if (spriteId.startsWith("lower-b") || spriteId.startsWith("lower-e") || spriteId.equals("lower-c8")) {
            spriteEntity = whiteKeyEntityMap.get(spriteId);
            spriteCm.get(spriteEntity).setRegion(textureRegionWhiteKeyNoShadow);
        } else {
            spriteEntity = whiteKeyEntityMap.get(spriteId);
            spriteCm.get(spriteEntity).setRegion(textureRegionWhiteKey);
        }
    }

    @Override
    public boolean scrolled(int amount) {
        CS.debug("Scrolled: "+amount);
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 position = new Vector3().set(screenX, screenY, 0);
        Vector3 worldCoord = cameraManager.getCamera().unproject(position);
        if (!isLowerKeyboard(worldCoord)) return false;

        String touchedSpriteId = getTouchedSpriteId(worldCoord);
        if (touchedSpriteId!=null) {
            // A drag acts only when this pointer already holds a key and has moved onto a
            // different one: the new key sounds and looks pressed, and the old one is released.
            // Dragging onto a gap or into the upper half keeps the old key held until touchUp.
            if (pressedKeys[pointer] != null && !pressedKeys[pointer].keyName.equals(touchedSpriteId)) {
                soundSystem.playOneShot("sound" + touchedSpriteId.replace("lower-", "").replace("upper-",""));

                Key oldKey = pressedKeys[pointer];
                pressedKeys[pointer] = new Key(touchedSpriteId, true);

                lowerTouchUpEffect(oldKey.keyName);
                lowerTouchDownEffect(touchedSpriteId);
            }
        }

        // Drags are never reported as handled, so they also reach other handlers.
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }



    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Each accepted press adds one step, shows the new level in a toast and re-lays out every key.
     */
    public void lowerZoomIn() {
        if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
            dualScreen.showToast("Max Zoom In");
        } else {
            currentZoomLevel = getNewLowerZoomLevel(true);
            dualScreen.showToast("Zoom  "+currentZoomLevel+"X");
            applyLowerZoom();
        }
    }

    public void lowerZoomOut() {
        if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
            dualScreen.showToast("Min Zoom In");
        } else {
            currentZoomLevel = getNewLowerZoomLevel(false);
            dualScreen.showToast("Zoom  "+currentZoomLevel+"X");
            applyLowerZoom();
        }
    }

    /**
     * Rounding to hundredths keeps repeated float steps from drifting. For example, 1.0 plus 0.05
     * scales to 105, rounds to 105, and divides back to 1.05.
     */
    private float getNewLowerZoomLevel(boolean isIncrease) {
        float newZoomLevel = currentZoomLevel + (isIncrease ? ZOOM_FACTOR : -ZOOM_FACTOR);
        return (float) Math.round(newZoomLevel * 100) / 100;
    }

    /**
     * Sets each key's x and horizontal scale from its load-time x times the zoom. The scroll call
     * then re-applies the offset, so the keyboard keeps its scroll fraction at the new width.
     */
    private void applyLowerZoom() {
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            keysTransformCmArray[i].setX(keysOriginalPositionArray[i] * currentZoomLevel);
            keysTransformCmArray[i].setScale(currentZoomLevel, 1);
        }

        scrollLowerPianoKeyboard(currentScrollPercent);
    }

    /**
     * Stores the fraction and shifts all keys left by that share of the overflow between the
     * zoomed keyboard width and the camera viewport. For example, world width 100, zoom 1.2,
     * viewport 80 and fraction 0.5 give an offset of 0.5 × (120 − 80) = 20, so a key first at x 10
     * moves to 12 − 20 = −8.
     */
    public void scrollLowerPianoKeyboard(float currentScrollPercent) {
        this.currentScrollPercent = currentScrollPercent;

        float offset = currentScrollPercent * ((dualScreen.getWorldWidth() * currentZoomLevel) - cameraManager.getCamera().viewportWidth);

        for (int i = 0; i < keysTransformCmArray.length; i++) {
            keysTransformCmArray[i].setX(keysOriginalPositionArray[i] * currentZoomLevel - offset);
        }
    }
}
