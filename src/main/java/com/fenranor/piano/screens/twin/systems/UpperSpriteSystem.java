/*
 * Drives the upper, flipped half of a two-keyboard piano screen. After the scene loads, it caches
 * each upper key's entity, bounds, transform and starting x, plus the released and pressed sprite
 * regions. Touches are unprojected through the camera and kept only above the middle of the world
 * height. They are then hit-tested black keys first, then white, and answered with a one-shot
 * sound and a pressed-region swap. Zoom and scroll both rewrite every key's x from the cached
 * originals, so afterSceneInit must run before either.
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

public class UpperSpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {
    /**
     * Step added or removed per zoom call; after rounding, 1.0 becomes 1.05 on zoom in.
     */
    private final float ZOOM_FACTOR = .05f;

    /**
     * Mappers and systems are not assigned here; the Artemis world injects them when the system is
     * registered, so they are still null inside the constructor.
     */
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<Bounds> boundsCm;
    CameraSystem cameraSystem;
    CameraManager cameraManager;
    VisIDManager idManager;
    SoundSystem soundSystem;

    private TwinScreen twinScreen;

    /**
     * Indexed by touch pointer; each slot holds the key that pointer is holding down, or null when
     * it holds none. The handlers index it directly by pointer, so it covers pointers 0 to 9.
     */
    private Key[] pressedKeys = new Key[10];

    /**
     * Note names only; every lookup prefixes them with "upper-" to form the scene id, e.g. "c4"
     * becomes "upper-c4". There are 52 white and 36 black names.
     */
    private String whiteKeys[] = {"a0", "b0", "c1", "d1", "e1", "f1", "g1", "a1", "b1",
            "c2", "d2", "e2", "f2", "g2", "a2", "b2",
            "c3", "d3", "e3", "f3", "g3", "a3", "b3",
            "c4", "d4", "e4", "f4", "g4", "a4", "b4",
            "c5", "d5", "e5", "f5", "g5", "a5", "b5",
            "c6", "d6", "e6", "f6", "g6", "a6", "b6",
            "c7", "d7", "e7", "f7", "g7", "a7", "b7",
            "c8"};

    private String blackKeys[] = {"a0#", "c1#", "d1#", "f1#", "g1#", "a1#",
            "c2#", "d2#", "f2#", "g2#", "a2#",
            "c3#", "d3#", "f3#", "g3#", "a3#",
            "c4#", "d4#", "f4#", "g4#", "a4#",
            "c5#", "d5#", "f5#", "g5#", "a5#",
            "c6#", "d6#", "f6#", "g6#", "a6#",
            "c7#", "d7#", "f7#", "g7#", "a7#"};

    /**
     * Keyed by full scene id. Besides the keys, cachePressedKeys also adds the pressed template
     * entities.
     */
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Entity> blackKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;
    /**
     * Parallel arrays: white keys fill indexes 0 to 51 and black keys 52 to 87, in name-array
     * order.
     */
    private float[] keysOriginalPositionArray = null;
    private Transform[] keysTransformCmArray = null;
    /**
     * Released regions restore a key on touch up; pressed regions are swapped in on touch down.
     */
    private TextureRegion textureRegionBlackKey = null;
    private TextureRegion textureRegionBlackKeyPressed = null;
    private TextureRegion textureRegionWhiteKey = null;
    private TextureRegion textureRegionWhiteKeyPressed = null;
    private TextureRegion textureRegionWhiteKeyNoShadow = null;
    private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;

    private final static float MAX_ZOOM_LEVEL = 1.5f;
    private final static float MIN_ZOOM_LEVEL = 0.5f;
    private float currentZoomLevel = 1.0f;
    /**
     * Fraction of the keyboard's overflow width scrolled off to the left; afterSceneInit applies
     * this starting value.
     */
    private float currentScrollPercent = 0.5180875f;

    public UpperSpriteSystem(TwinScreen twinScreen) {
        this.twinScreen = twinScreen;
    }

    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    /**
     * Left empty because all work happens in the input callbacks and zoom/scroll calls.
     */
    @Override
    protected void processSystem() {
    }

    @Override
    public void afterSceneInit() {
        // Order matters: both key maps must exist before cachePressedKeys adds to them and reads
        // "upper-a0#" and "upper-a0". The scroll comes last because it needs the transform array.
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheUpperKeysOriginalData();
        cachePressedKeys();

        scrollUpperPianoKeyboard(currentScrollPercent);
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<>();
        whiteKeyBoundsMap = new HashMap<> ();
        for (int i = 0; i < whiteKeys.length; i++) {
            String id = "upper-" + whiteKeys[i];
            Entity e = idManager.get(id);
            whiteKeyEntityMap.put(id, e);
            whiteKeyBoundsMap.put(id, boundsCm.get(e));
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<>();
        blackKeyBoundsMap = new HashMap<> ();
        for (int i = 0; i < blackKeys.length; i++) {
            String id = "upper-" + blackKeys[i];
            Entity e = idManager.get(id);
            blackKeyEntityMap.put(id, e);
            blackKeyBoundsMap.put(id, boundsCm.get(e));
        }
    }

    /**
     * Captures each key's x before any zoom or scroll, so later layouts are computed from these
     * originals rather than compounding on moved positions.
     */
    private void cacheUpperKeysOriginalData() {
        keysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        keysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];

        int index = 0;
        for (int i = 0; i < whiteKeys.length; i++) {
            keysTransformCmArray[index] = transformCm.get(idManager.get("upper-" + whiteKeys[i]));
            keysOriginalPositionArray[index] = keysTransformCmArray[index].getX();
            index++;
        }
        for (int i = 0; i < blackKeys.length; i++) {
            keysTransformCmArray[index] = transformCm.get(idManager.get("upper-" + blackKeys[i]));
            keysOriginalPositionArray[index] = keysTransformCmArray[index].getX();
            index++;
        }
    }

    /**
     * The three templates go into the maps but not into the name arrays, so hit tests, which walk
     * the name arrays, never match them. The released regions are read from a0#, a0 and b0 before
     * any press, so they hold the unpressed look.
     */
    private void cachePressedKeys() {
        Entity blackPressedEntity = idManager.get("flippedBlackPressed");
        blackKeyEntityMap.put("flippedBlackPressed", blackPressedEntity);
        blackKeyBoundsMap.put("flippedBlackPressed", boundsCm.get(blackPressedEntity));

        Entity flippedWhitePressed = idManager.get("flippedWhitePressed");
        whiteKeyEntityMap.put("flippedWhitePressed", flippedWhitePressed);
        whiteKeyBoundsMap.put("flippedWhitePressed", boundsCm.get(flippedWhitePressed));

        Entity flippedWhiteNoShadowPressed = idManager.get("flippedWhiteNoShadowPressed");
        whiteKeyEntityMap.put("flippedWhiteNoShadowPressed", flippedWhiteNoShadowPressed);
        whiteKeyBoundsMap.put("flippedWhiteNoShadowPressed", boundsCm.get(flippedWhiteNoShadowPressed));

        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("upper-a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("flippedBlackPressed")).getRegion();

        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("upper-a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("flippedWhitePressed")).getRegion();

        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("upper-b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("flippedWhiteNoShadowPressed")).getRegion();
    }

    /**
     * Strictly above half the world height; a touch exactly at the midpoint returns false and is
     * left to other input processors.
     */
    private boolean isUpperKeyboard(Vector3 unprojectedPosition) {
        if (unprojectedPosition.y > twinScreen.getWorldHeight() / 2) {
            return true;
        }

        return false;
    }

    /**
     * Black keys are tested first, so where a black key's bounds overlap a white key's, the black
     * key wins. Invisible keys are skipped. Returns null when no visible key contains the point.
     */
    private String getTouchedSpriteId(Vector3 unprojectedPosition) {
        for (int i = 0; i < blackKeys.length; i++) {
            String id = "upper-" + blackKeys[i];
            Entity e = blackKeyEntityMap.get(id);
            if (e.getComponent(Invisible.class) != null) continue;

            Bounds keyBounds = blackKeyBoundsMap.get(id);
            if (keyBounds.contains(unprojectedPosition.x, unprojectedPosition.y)) {
                return id;
            }
        }

        for (int i = 0; i < whiteKeys.length; i++) {
            String id = "upper-" + whiteKeys[i];
            Entity e = whiteKeyEntityMap.get(id);
            if (e.getComponent(Invisible.class) != null) continue;

            Bounds keyBounds = whiteKeyBoundsMap.get(id);

            if (keyBounds.contains(unprojectedPosition.x, unprojectedPosition.y)) {
                return id;
            }
        }

        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        CS.debug("upper keyboard");
        // Screen coordinates; unproject rewrites this vector in place into world coordinates.
        Vector3 touchPosition = new Vector3().set(screenX, screenY, 0);

        Vector3 unprojectedPosition = cameraManager.getCamera().unproject(touchPosition);
        if (!isUpperKeyboard(unprojectedPosition)) {
            return false;
        }

        String touchedId = getTouchedSpriteId(unprojectedPosition);
        if (touchedId != null) {
            // The sound name is the note with its prefix removed, e.g. "upper-c4#" plays
            // "soundc4#".
            soundSystem.playOneShot("sound" + touchedId.replace("upper-", ""));
            // Recording the key lets touchUp and touchDragged later restore it for this same
            // pointer.
            pressedKeys[pointer] = new Key(touchedId, true);
            upperTouchDownEffect(touchedId);
            return true;
        }

        return false;
    }

    public void upperTouchDownEffect(String touchedId) {
        CS.debug("TouchDown: " + touchedId);

        // A '#' marks a black key. White b and e keys, and c8, use the no-shadow art; for example,
        // "upper-e3" gets the no-shadow pressed region. Other white keys use the shadowed region.
        if (touchedId.contains("#")) { //black key
            Entity blackKeyEntity = blackKeyEntityMap.get(touchedId);
            spriteCm.get(blackKeyEntity).setRegion(textureRegionBlackKeyPressed);
        } else if (touchedId.startsWith("upper-b") || touchedId.startsWith("upper-e") || touchedId.equals("upper-c8")) { //white key with no shadow
            Entity whiteKeyEntity = whiteKeyEntityMap.get(touchedId);
            spriteCm.get(whiteKeyEntity).setRegion(textureRegionWhiteKeyNoShadowPressed);
        } else { //white key with shadow, a0, c1, d1, f1, g1, a1, c2, .......... ,c7
            Entity whiteKeyEntity = whiteKeyEntityMap.get(touchedId);
            spriteCm.get(whiteKeyEntity).setRegion(textureRegionWhiteKeyPressed);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only pointers whose touch began on an upper key have an entry, so other touch-ups return
        // false and fall through to other processors.
        Key pressedKey = pressedKeys[pointer];
        if (pressedKey != null) {
            if (pressedKey.isPressed) {
                upperTouchUpEffect(pressedKey.keyName);
            }

            pressedKeys[pointer] = null;
            return true;
        }

        return false;
    }

    /**
     * Mirrors upperTouchDownEffect with the same classification, restoring the matching released
     * region.
     */
    public void upperTouchUpEffect(String touchedId) {
        CS.debug("TouchUp: " + touchedId);

        if (touchedId.contains("#")) { //black key
            Entity blackKeyEntity = blackKeyEntityMap.get(touchedId);
            spriteCm.get(blackKeyEntity).setRegion(textureRegionBlackKey);
        } else if (touchedId.startsWith("upper-b") || touchedId.startsWith("upper-e") || touchedId.equals("upper-c8")) { //white key with no shadow
            Entity whiteKeyEntity = whiteKeyEntityMap.get(touchedId);
            spriteCm.get(whiteKeyEntity).setRegion(textureRegionWhiteKeyNoShadow);
        } else { //white key with shadow, a0, c1, d1, f1, g1, a1, c2, .......... ,c7
            Entity whiteKeyEntity = whiteKeyEntityMap.get(touchedId);
            spriteCm.get(whiteKeyEntity).setRegion(textureRegionWhiteKey);
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 touchPosition = new Vector3().set(screenX, screenY, 0);

        Vector3 unprojectedPosition = cameraManager.getCamera().unproject(touchPosition);
        if (!isUpperKeyboard(unprojectedPosition)) {
            return false;
        }

        String touchedId = getTouchedSpriteId(unprojectedPosition);
        if (touchedId != null) {
            // Acts only when this pointer already holds a key and has slid onto a different one,
            // so a drag that starts off the keys never sounds a note.
            if (pressedKeys[pointer] != null && !pressedKeys[pointer].keyName.equals(touchedId)) {
                soundSystem.playOneShot("sound" + touchedId.replace("lower-", "").replace("upper-", ""));

                Key preKey = pressedKeys[pointer];
                pressedKeys[pointer] = new Key(touchedId, true);

                // The old key is released before the new one is pressed, so only one key per
                // pointer shows as pressed.
                upperTouchUpEffect(preKey.keyName);
                upperTouchDownEffect(touchedId);
            }
        }
        return false;
    }

    /**
     * At the limit, only a toast is shown and the layout is untouched.
     */
    public void upperZoomIn() {
        if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
            twinScreen.showToast("Max Zoom In");
        } else {
            currentZoomLevel = getNewUpperZoomLevel(true);
            twinScreen.showToast("Zoom  " + currentZoomLevel + "X");
            applyUpperZoom();
        }
    }

    public void upperZoomOut() {
        if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
            twinScreen.showToast("Min Zoom In");
        } else {
            currentZoomLevel = getNewUpperZoomLevel(false);
            twinScreen.showToast("Zoom  " + currentZoomLevel + "X");
            applyUpperZoom();
        }
    }

    private float getNewUpperZoomLevel(boolean zoomIn) {
        // Rounds to hundredths so float error cannot creep past the limits; e.g. 1.45 + 0.05 gives
        // about 1.5000001, which rounds to 150 and becomes exactly 1.5, meeting the >= check.
        return (float) Math.round((currentZoomLevel + (zoomIn ? ZOOM_FACTOR : -ZOOM_FACTOR)) * 100) / 100;
    }

    private void applyUpperZoom() {
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform keyTransformCm = keysTransformCmArray[i];

            // Widens each key horizontally only; height scale stays 1. The scroll call below then
            // sets the final x.
            keyTransformCm.setX(keysOriginalPositionArray[i] * currentZoomLevel);  //zoom x
            keyTransformCm.setScale(currentZoomLevel, 1f); //zoom width

            //TODO zoom bounds of natural keys
        }

        scrollUpperPianoKeyboard(currentScrollPercent);
    }

    public void scrollUpperPianoKeyboard(float percent) {
        currentScrollPercent = percent;
        // Overflow is the zoomed keyboard width minus the visible width. For example, with a world
        // and viewport 1280 wide and zoom 1.5, overflow is 640; at percent 0.5 the offset is 320,
        // so each key sits at original x times 1.5 minus 320. Below zoom 1 the overflow is
        // negative, so the keys shift right.
        float extraPixels = (twinScreen.getWorldWidth() * currentZoomLevel) - cameraManager.getCamera().viewportWidth;
        float offset = percent * extraPixels;

        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform keyTransformCm = keysTransformCmArray[i];
            keyTransformCm.setX(keysOriginalPositionArray[i] * currentZoomLevel - offset);
        }
    }

    /**
     * Keyboard, mouse-move and scroll-wheel events are not used; returning false passes them on to
     * other processors.
     */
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

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }
}
