/*
 * Provides the piano keyboard's key handling for the full screen: after the scene loads it caches
 * each key's entity, bounds, transform and starting x, plus the shared normal and pressed
 * textures. Touch events hit-test the cached keys, play a sound, and swap key textures, recording
 * which key each pointer holds in `pressedKeys`. Zoom and scroll then move and stretch every key
 * horizontally from its starting x. `afterSceneInit` must run before any input, zoom or scroll
 * call, because every cache starts out null.
 */
package com.fenranor.piano.screens.full.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.piano.components.Bounds;
import com.fenranor.piano.screens.common.beans.Key;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.full.FullScreen;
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
 * System created to handle Piano Sprites
 */
public class SpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {

    /**
     * Step added to or subtracted from the zoom level on each zoom in or out.
     */
    private final float ZOOM_FACTOR = 0.05f;
    private static final float MAX_ZOOM_LEVEL = 1.5f, MIN_ZOOM_LEVEL = 0.5f;
    /**
     * Artemis fills these mappers and the system fields below when the world is built, so they are
     * null inside the constructor.
     */
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<VisParticle> visParticleCm;
    SoundSystem soundSystem;
    CameraSystem cameraSystem;
    CameraManager cameraManager;
    VisIDManager idManager;

    /**
     * One slot per pointer index, 0 to 9, holding the key that pointer is on or null.
     */
    private Key[] pressedKeys = new Key[10];

    /**
     * The 52 white key names. Each name is also the entity id in the scene and, after "sound", the
     * sound name.
     */
    private String[] whiteKeys = { "a0", "b0", "c1", "d1", "e1", "f1", "g1", "a1", "b1", "c2", "d2", "e2", "f2", "g2",
            "a2", "b2", "c3", "d3", "e3", "f3", "g3", "a3", "b3", "c4", "d4", "e4", "f4", "g4", "a4", "b4", "c5", "d5",
            "e5", "f5", "g5", "a5", "b5", "c6", "d6", "e6", "f6", "g6", "a6", "b6", "c7", "d7", "e7", "f7", "g7", "a7",
            "b7", "c8" };
    /**
     * The 36 black key names. A "#" in a name is what later marks the key as black.
     */
    private String[] blackKeys = { "a0#", "c1#", "d1#", "f1#", "g1#", "a1#", "c2#", "d2#", "f2#", "g2#", "a2#", "c3#",
            "d3#", "f3#", "g3#", "a3#", "c4#", "d4#", "f4#", "g4#", "a4#", "c5#", "d5#", "f5#", "g5#", "a5#", "c6#",
            "d6#", "f6#", "g6#", "a6#", "c7#", "d7#", "f7#", "g7#", "a7#" };
    private HashMap<String, Entity> whiteKeyEntityMap = null, blackKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null, blackKeyBoundsMap = null;
    /**
     * Parallel to `allKeysTransformCmArray`: white keys first, then black, so index i in both
     * refers to the same key.
     */
    private float[] allKeysOriginalPositionArray = null;
    private Transform[] allKeysTransformCmArray = null;
    private TextureRegion textureRegionBlackKey = null, textureRegionBlackKeyPressed = null,
            textureRegionWhiteKey = null, textureRegionWhiteKeyPressed = null,
            textureRegionWhiteKeyNoShadow = null, textureRegionWhiteKeyNoShadowPressed = null;
    /**
     * Scroll is kept as a fraction, so `applyZoom` can restore the same relative position after
     * the keyboard width changes.
     */
    private float currentZoomLevel = 1, currentScrollPercent = 0.5180875f;

    private FullScreen fullScreen;

    public SpriteSystem(FullScreen fullScreen) {
        this.fullScreen = fullScreen;
    }


    /**
     * Does nothing per frame: keys change only through input callbacks and the public zoom and
     * scroll calls.
     */
    @Override
    protected void processSystem() {
    }

    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    @Override
    public void afterSceneInit() {
        // The two key-map caches must come before `cachePressedKeys`, which adds entries to the
        // same maps and reads "a0" and "a0#" from them.
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheAllKeysOriginalData();

        cachePressedKeys();

        //Set initial position of scroll
        scrollPianoKeyboard(currentScrollPercent);
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<>();
        whiteKeyBoundsMap = new HashMap<>();

        for (int i = 0; i < whiteKeys.length; i++) {
            String nextKey = whiteKeys[i];

            Entity e = idManager.get(nextKey);
            whiteKeyEntityMap.put(nextKey, e);
            whiteKeyBoundsMap.put(nextKey, boundsCm.get(e));
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<>();
        blackKeyBoundsMap = new HashMap<>();

        for (int i = 0; i < blackKeys.length; i++) {
            String nextKey = blackKeys[i];

            Entity e = idManager.get(nextKey);
            blackKeyEntityMap.put(nextKey, e);
            blackKeyBoundsMap.put(nextKey, boundsCm.get(e));
        }
    }

    /**
     * Records each key's x as loaded from the scene, so zoom and scroll can be recomputed from the
     * start without building up error.
     */
    private void cacheAllKeysOriginalData() {
        allKeysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        allKeysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];
        int counter = 0;

        for (int i = 0; i < whiteKeys.length; i++) {
            allKeysTransformCmArray[counter] = transformCm.get(idManager.get(whiteKeys[i]));
            // The left-hand index is evaluated before `counter++` on the right, so both sides use
            // the same slot before counter advances.
            allKeysOriginalPositionArray[counter] = allKeysTransformCmArray[counter++].getX();
        }

        for (int i = 0; i < blackKeys.length; i++) {
            allKeysTransformCmArray[counter] = transformCm.get(idManager.get(blackKeys[i]));
            allKeysOriginalPositionArray[counter] = allKeysTransformCmArray[counter++].getX();
        }
    }

    /**
     * The three pressed-template entities go into the maps only as texture sources. They are not
     * in the name arrays, so hit-testing never returns them.
     */
    private void cachePressedKeys() {
        Entity ePressed = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", ePressed);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(ePressed));

        ePressed = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", ePressed);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(ePressed));

        ePressed = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", ePressed);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(ePressed));

        //Cache Normal and Pressed Key Textures
        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();
        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();
        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();
    }

    /**
     * Converts a screen point to a key name, or null when no visible key is hit. Keys with an
     * `Invisible` component are skipped.
     */
    public String getTouchedSpriteId(Vector3 screenXY) {

        Camera mainCamera = cameraManager.getCamera();

        //Unprojecting coordinates from Mouse coordinates
        mainCamera.unproject(screenXY);

        //Begin verification on black keys
        for (int i = 0; i < blackKeys.length; i++) {
            String nextKey = blackKeys[i];
            Entity e = blackKeyEntityMap.get(nextKey);

            Invisible invisible = e.getComponent(Invisible.class);
            if (invisible == null) {
                if (blackKeyBoundsMap.get(nextKey).contains(screenXY.x, screenXY.y))
                    return nextKey;
            }
        }

        //Begin verification on white keys
        for (int i = 0; i < whiteKeys.length; i++) {
            String nextKey = whiteKeys[i];
            Entity e = whiteKeyEntityMap.get(nextKey);

            Invisible invisible = e.getComponent(Invisible.class);
            if (invisible == null) {
                // White keys are tested with `containsInHalfHeight`, not the `contains` used for
                // black keys.
                if (whiteKeyBoundsMap.get(nextKey).containsInHalfHeight(screenXY.x, screenXY.y))
                    return nextKey;
            }
        }
        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Returns true only when a key was hit, so touches elsewhere pass on to other processors.
        String spriteIdTouched = getTouchedSpriteId(new Vector3().set(screenX, screenY, 0));

        if (spriteIdTouched != null) {
            soundSystem.playOneShot("sound" + spriteIdTouched);

            //Save pressed Key and its pointer
            pressedKeys[pointer] = new Key(spriteIdTouched, true);

            //Pressed Key Effect
            touchDownEffect(spriteIdTouched);
            return true;
        }
        return false;
    }

    /**
     * Apply Pressed Key effect
     */
    public void touchDownEffect(String pressedKey) {
        Entity eTouched;
        // Picks the texture by name: "#" means black. White names starting with "b" or "e", and
        // "c8", use the no-shadow texture. So "e4" gets no shadow and "f4" gets the shadowed one.
        if (pressedKey.contains("#")) {
            eTouched = blackKeyEntityMap.get(pressedKey);
            spriteCm.get(eTouched).setRegion(textureRegionBlackKeyPressed);
        } else {
            //Keys 'b' and 'e' and 'c8' has no shadow, so we must apply a different Texture when is pressed
            if (pressedKey.startsWith("b") || pressedKey.startsWith("e") || pressedKey.equals("c8")) {
                eTouched = whiteKeyEntityMap.get(pressedKey);
                spriteCm.get(eTouched).setRegion(textureRegionWhiteKeyNoShadowPressed);
            } else {
                eTouched = whiteKeyEntityMap.get(pressedKey);
                spriteCm.get(eTouched).setRegion(textureRegionWhiteKeyPressed);
            }
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        //Verify if a key was pressed for this pointer
        Key keyPressed = pressedKeys[pointer];
        if (keyPressed != null) {
            // Whatever the flag, the slot is cleared and the event is consumed.
            if (keyPressed.isPressed) {
                touchUpEffect(keyPressed.keyName);
            }

            pressedKeys[pointer] = null;
            return true;
        }
        return false;
    }

    /**
     * Apply Released Key effect
     */
    public void touchUpEffect(String keyReleased) {

        Entity eTouched;
        if (keyReleased.contains("#")) {
            eTouched = blackKeyEntityMap.get(keyReleased);
            spriteCm.get(eTouched).setRegion(textureRegionBlackKey);
        } else {
            if (keyReleased.startsWith("b") || keyReleased.startsWith("e") || keyReleased.equals("c8")) {
                eTouched = whiteKeyEntityMap.get(keyReleased);
                spriteCm.get(eTouched).setRegion(textureRegionWhiteKeyNoShadow);
            } else {
                eTouched = whiteKeyEntityMap.get(keyReleased);
                spriteCm.get(eTouched).setRegion(textureRegionWhiteKey);
            }
        }

    }

    /**
     * Handles a finger sliding across keys. Entering a new key releases the old one, presses the
     * new one and plays its sound. Staying on the same key does nothing. Leaving all keys releases
     * the held key. The event is never consumed.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        //Picks sprite to touch from current coordinates
        String spriteIdTouched = getTouchedSpriteId(new Vector3().set(screenX, screenY, 0));

        //Checks last pressed Key
        Key keyPressed = pressedKeys[pointer];

        if (spriteIdTouched != null) {
            if (wasDifferentKeyPressed(pointer, spriteIdTouched)) {
                touchUpEffect(keyPressed.keyName);
            }


            // A null `keyPressed` means the drag began off the keys or on a released slot, so the
            // first key reached counts as a new press.
            if (keyPressed == null || !keyPressed.keyName.equals(spriteIdTouched)) {
                //Register and play the new key pressed
                pressedKeys[pointer] = new Key(spriteIdTouched, true);

                //Pressed Key Effect
                touchDownEffect(spriteIdTouched);

                soundSystem.playOneShot("sound" + spriteIdTouched);
            }
        } else {
            //Pointer is not touching any Key
            if (keyPressed != null) {
                //Unregister last pressed Key
                touchUpEffect(keyPressed.keyName);
                pressedKeys[pointer] = null;
            }

        }

        return false;
    }

    /**
     * True only when this pointer already holds a key whose name differs from the one now touched.
     */
    private boolean wasDifferentKeyPressed(int pointer, String spriteIdTouched) {
        Key key = pressedKeys[pointer];
        return (key != null && !key.keyName.equals(spriteIdTouched));
    }

    /**
     * Increase object Zoom by ZOOM_FACTOR
     */
    public void zoomIn() {
        // The limit is checked before stepping, so the level stops at exactly 1.5 after ten steps
        // from 1.
        if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
            fullScreen.showToast("Max Zoom In");
            return;
        }

        currentZoomLevel = getNewZoomLevel(true);
        fullScreen.showToast("Zoom  " + currentZoomLevel + "X");

        applyZoom();
    }

    /**
     * Decrease object Zoom by ZOOM_FACTOR
     */
    public void zoomOut() {
        // Mirrors `zoomIn`: ten steps down from 1 reach 0.5, and further calls only show the
        // toast.
        if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
            fullScreen.showToast("Min Zoom In");
            return;
        }

        currentZoomLevel = getNewZoomLevel(false);
        fullScreen.showToast("Zoom  " + currentZoomLevel + "X");

        applyZoom();
    }

    private float getNewZoomLevel(boolean isZooming) {
        float newZoomLevel = currentZoomLevel;

        //Increase or decrease current zoom by ZOOM FACTOR
        if (isZooming)
            newZoomLevel += ZOOM_FACTOR;
        else
            newZoomLevel -= ZOOM_FACTOR;

        // Rounding to two decimals removes float drift. For example, 1.05 + 0.05 may come out as
        // 1.0999999 but returns 1.1, which keeps the limit checks and the toast text exact.
        return Math.round(newZoomLevel * 100f) / 100f;
    }

    /**
     * Apply Zoom X with current Zoom value
     */
    private void applyZoom() {

        // Scales each key's width by the zoom and moves it to its zoomed start x. Height stays
        // unscaled.
        Transform transform;
        for (int i = 0; i < allKeysTransformCmArray.length; i++) {
            transform = allKeysTransformCmArray[i];
            transform.setX(allKeysOriginalPositionArray[i] * currentZoomLevel);
            transform.setScale(currentZoomLevel, 1);
        }

        // Reapplies the stored scroll fraction, because the scrollable width changes with zoom.
        // This sets x again with the scroll offset.
        scrollPianoKeyboard(currentScrollPercent);
    }

    /**
     * Scroll Piano Keyboard to the given position
     *
     * @param percent Percentage for scrolling position
     */
    public void scrollPianoKeyboard(float percent) {
        currentScrollPercent = percent;

        // Offset is the overflow width times the fraction. With world width 2000, zoom 1, viewport
        // 800 and percent 0.5, newX is (2000 - 800) * 0.5 = 600, so each key is drawn 600 left of
        // its zoomed start. Percent 0 gives no shift.
        float newX = ((fullScreen.getWorldWidth() * currentZoomLevel) - cameraManager.getCamera().viewportWidth) * percent;

        for (int i = 0; i < allKeysTransformCmArray.length; i++) {
            float originalX = allKeysOriginalPositionArray[i] * currentZoomLevel;
            allKeysTransformCmArray[i].setX(originalX - newX);
        }
    }

    @Override
    public boolean scrolled(int amount) {
        // Logs the wheel amount but leaves the event unconsumed; zoom and scroll are driven only
        // by the public methods.
        CS.debug("Scrolled: " + amount);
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

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }


}
