/*
 * Runs the on-screen piano keyboard: it maps touches to key ids, swaps each key's sprite between
 * normal and pressed images, plays the key's sound, and slides and stretches all keys for
 * scrolling and zoom. afterSceneInit caches every key's entity, Bounds and Transform, along with
 * its starting x and the six key images. The input callbacks and the scroll and zoom setters all
 * read these caches. pressedKeys records the key held by each touch pointer and is read by
 * ParticleSystem, while MenuSystem's scroll head calls setPianoScrollLevel.
 */
package com.fenranor.piano.screens.learn.systems;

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
import com.fenranor.piano.screens.learn.LearnScreen;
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

public class SpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {
    private static final float MAX_ZOOM_LEVEL = 1.5f;
    private static final float MIN_ZOOM_LEVEL = 0.5f;
    private final float ZOOM_FACTOR = 0.05f;
    /**
     * One slot per touch pointer, indexed directly by the pointer number, so only pointers 0 to 9
     * fit; null means that pointer holds no key.
     */
    private Key[] pressedKeys = new Key[10];

    private String[] whiteKeys = {"a0", "b0",
            "c1", "d1", "e1", "f1", "g1", "a1", "b1",
            "c2", "d2", "e2", "f2", "g2", "a2", "b2",
            "c3", "d3", "e3", "f3", "g3", "a3", "b3",
            "c4", "d4", "e4", "f4", "g4", "a4", "b4",
            "c5", "d5", "e5", "f5", "g5", "a5", "b5",
            "c6", "d6", "e6", "f6", "g6", "a6", "b6",
            "c7", "d7", "e7", "f7", "g7", "a7", "b7",
            "c8"};
    /**
     * Sharps after b and e are not listed. The effect methods follow the same split, giving b, e
     * and c8 the no-shadow white image.
     */
    private String[] blackKeys = {"a0#",
            "c1#", /*skip b*/ "d1#", /*skip e*/ "f1#", "g1#", "a1#",
            "c2#", /*skip b*/ "d2#", /*skip e*/ "f2#", "g2#", "a2#",
            "c3#", /*skip b*/ "d3#", /*skip e*/ "f3#", "g3#", "a3#",
            "c4#", /*skip b*/ "d4#", /*skip e*/ "f4#", "g4#", "a4#",
            "c5#", /*skip b*/ "d5#", /*skip e*/ "f5#", "g5#", "a5#",
            "c6#", /*skip b*/ "d6#", /*skip e*/ "f6#", "g6#", "a6#",
            "c7#", /*skip b*/ "d7#", /*skip e*/ "f7#", "g7#", "a7#"};

    /**
     * Built in afterSceneInit; cachePressedKeys then adds the three pressed-image template
     * entities to them. That is why getKeyBounds can answer for those ids, while hit-testing,
     * which walks the id arrays, never returns them.
     */
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Entity> blackKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;
    /**
     * Parallel to allKeysTransformCmArray, with white keys first and then black, each holding its
     * x as laid out in the scene at zoom 1 before any scroll.
     */
    private float[] allKeysOriginalPositionArray = null;
    private Transform[] allKeysTransformCmArray = null;
    private TextureRegion textureRegionBlackKey = null;
    private TextureRegion textureRegionBlackKeyPressed = null;
    private TextureRegion textureRegionWhiteKey = null;
    private TextureRegion textureRegionWhiteKeyPressed = null;
    private TextureRegion textureRegionWhiteKeyNoShadow = null;
    private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;
    private float currentZoomLevel = 1f;
    private float currentScrollPercent = 0.518087500f;

    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    VisIDManager idManager;
    SoundSystem soundSystem;
    CameraManager cameraManager;
    DropSystem dropSystem;
    CameraSystem cameraSystem;
    private LearnScreen learnScreen;

    /**
     * Black keys are checked first; returns null for a name found in neither map.
     */
    public Bounds getKeyBounds(String keyName) {
        if (blackKeyEntityMap.containsKey(keyName))
            return blackKeyBoundsMap.get(keyName);
        else if (whiteKeyEntityMap.containsKey(keyName))
            return whiteKeyBoundsMap.get(keyName);
        return null;
    }

    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;

    public SpriteSystem(LearnScreen learnScreen) {
        this.learnScreen = learnScreen;
    }

    /**
     * Order matters: cachePressedKeys adds to the maps the first two calls create, and
     * setPianoScrollLevel needs the arrays and original positions, which must be read before it
     * shifts any key.
     */
    @Override
    public void afterSceneInit() {
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheAllKeysOriginalData();
        cachePressedKeys();
        setPianoScrollLevel(currentScrollPercent);
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<>();
        whiteKeyBoundsMap = new HashMap<>();
        for (int i = 0; i < whiteKeys.length; i++) {
            String keyId = whiteKeys[i];
            Entity keyEntity = idManager.get(keyId);
            whiteKeyEntityMap.put(keyId, keyEntity);
            whiteKeyBoundsMap.put(keyId, boundsCm.get(keyEntity));
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<>();
        blackKeyBoundsMap = new HashMap<>();
        for (int i = 0; i < blackKeys.length; i++) {
            String keyId = blackKeys[i];
            Entity keyEntity = idManager.get(keyId);
            blackKeyEntityMap.put(keyId, keyEntity);
            blackKeyBoundsMap.put(keyId, boundsCm.get(keyEntity));
        }
    }

    private void cacheAllKeysOriginalData() {
        allKeysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        allKeysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];
        int i = 0;
        // i is not reset after this loop, so black keys continue from index whiteKeys.length.
        for (; i < whiteKeys.length; i++) {
            allKeysTransformCmArray[i] = transformCm.get(idManager.get(whiteKeys[i]));
            allKeysOriginalPositionArray[i] = allKeysTransformCmArray[i].getX();
        }
        for (int j = 0; j < blackKeys.length; j++) {
            allKeysTransformCmArray[i] = transformCm.get(idManager.get(blackKeys[j]));
            allKeysOriginalPositionArray[i] = allKeysTransformCmArray[i].getX();
            i++;
        }
    }

    private void cachePressedKeys() {
        Entity blackPressed = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", blackPressed);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(blackPressed));

        Entity whitePressed = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", whitePressed);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(whitePressed));

        Entity whiteNoShadowPressed = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", whiteNoShadowPressed);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(whiteNoShadowPressed));

        // Each normal image is read from a key as loaded, before any press changes it: a0# for
        // black, a0 for a white key with shadow and b0 for one without.
        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();
        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();
        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();
    }

    /**
     * Unprojects the caller's vector in place into world units. Black keys are tried first, so
     * they win where a point falls in both. White keys use containsInHalfHeight rather than
     * contains, invisible keys are skipped, and null means no key was hit.
     */
    public String getTouchedSpriteId(Vector3 touch) {
        cameraManager.getCamera().unproject(touch);

        for (int i = 0; i < blackKeys.length; i++) {
            String keyId = blackKeys[i];
            if (blackKeyEntityMap.get(keyId).getComponent(Invisible.class) == null &&
                    blackKeyBoundsMap.get(keyId).contains(touch.x, touch.y)) {
                CS.debug("sprite touched: " + keyId);
                return keyId;
            }
        }

        for (int i = 0; i < whiteKeys.length; i++) {
            String keyId = whiteKeys[i];
            if (whiteKeyEntityMap.get(keyId).getComponent(Invisible.class) == null &&
                    whiteKeyBoundsMap.get(keyId).containsInHalfHeight(touch.x, touch.y)) {
                CS.debug("Get sprite id: " + keyId);
                return keyId;
            }
        }
        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Vector3 touch = new Vector3().set(screenX, screenY, 0);
        String touchedSprite = getTouchedSpriteId(touch);
        if (touchedSprite != null) {
            // The sound id is the key id with a "sound" prefix, so c4 plays soundc4.
            soundSystem.playOneShot("sound" + touchedSprite);
            // Each direct key press tells DropSystem to start the lesson; presses reached by
            // dragging in touchDragged do not.
            dropSystem.startLesson();
            // The pointer number is the slot index, and this replaces whatever that pointer held.
            pressedKeys[pointer] = new Key(touchedSprite, true);
            touchDownEffect(touchedSprite);
            return true;
        }
        return false;
    }

    public void touchDownEffect(String keyName) {
        // Any id containing # is black; ids starting with b or e, and c8, use the no-shadow white
        // image; all other white keys use the shadowed one.
        if (keyName.contains("#")) {
            Entity sprite = blackKeyEntityMap.get(keyName);
            VisSprite sprComp = spriteCm.get(sprite);
            sprComp.setRegion(textureRegionBlackKeyPressed);
        } else if (keyName.startsWith("b") || keyName.startsWith("e") || keyName.equals("c8")) {
            Entity sprite = whiteKeyEntityMap.get(keyName);
            VisSprite sprComp = spriteCm.get(sprite);
            sprComp.setRegion(textureRegionWhiteKeyNoShadowPressed);
        } else {
            Entity sprite = whiteKeyEntityMap.get(keyName);
            VisSprite sprComp = spriteCm.get(sprite);
            sprComp.setRegion(textureRegionWhiteKeyPressed);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only a pointer that pressed or slid onto a key has a slot, so a release elsewhere
        // returns false and other processors can handle it.
        Key touchedKey = pressedKeys[pointer];
        if (touchedKey != null) {
            if (touchedKey.isPressed) {
                touchUpEffect(touchedKey.keyName);
            }
            pressedKeys[pointer] = null;
            return true;
        }
        return false;
    }

    /**
     * Mirrors touchDownEffect's three cases and restores the normal images cached at scene init.
     */
    public void touchUpEffect(String keyName) {
        if (keyName.contains("#")) {
            Entity sprite = blackKeyEntityMap.get(keyName);
            VisSprite sprComp = spriteCm.get(sprite);
            sprComp.setRegion(textureRegionBlackKey);
        } else if (keyName.startsWith("b") || keyName.startsWith("e") || keyName.equals("c8")) {
            Entity sprite = whiteKeyEntityMap.get(keyName);
            VisSprite sprComp = spriteCm.get(sprite);
            sprComp.setRegion(textureRegionWhiteKeyNoShadow);
        } else {
            Entity sprite = whiteKeyEntityMap.get(keyName);
            VisSprite sprComp = spriteCm.get(sprite);
            sprComp.setRegion(textureRegionWhiteKey);
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 touch = new Vector3().set(screenX, screenY, 0);
        String touchedSprite = getTouchedSpriteId(touch);
        // Read before any new key is written, so touchedKey is the key this pointer held before
        // this move.
        Key touchedKey = pressedKeys[pointer];
        if (touchedSprite != null) {
            // Sliding from one key to another first restores the old key's normal image.
            if (wasDifferentKeyPressed(pointer, touchedSprite)) {
                touchUpEffect(touchedKey.keyName);
            }

            // A key is pressed only when it differs from the held one, so staying on the same key
            // replays no sound.
            if (touchedKey == null || !touchedKey.keyName.equals(touchedSprite)) {
                pressedKeys[pointer] = new Key(touchedSprite, true);
                touchDownEffect(touchedSprite);
                soundSystem.playOneShot("sound" + touchedSprite);
            }
        } else {
            // Sliding off all keys releases the held key and frees the pointer's slot.
            if (touchedKey != null) {
                touchUpEffect(touchedKey.keyName);
                pressedKeys[pointer] = null;
            }
        }
        // Always false, so the drag still reaches other processors.
        return false;
    }

    private boolean wasDifferentKeyPressed(int pointer, String spritePressed) {
        return pressedKeys[pointer] != null && !pressedKeys[pointer].keyName.equals(spritePressed);
    }

    /**
     * Scales each key's width by level and its x by the same factor from the original positions.
     * The scroll pass that follows recomputes every x with the current ratio, so zooming keeps the
     * scroll ratio.
     */
    public void setZoomLevel(float level) {
        currentZoomLevel = level;

        for (int i = 0; i < allKeysTransformCmArray.length; i++) {
            Transform transform = allKeysTransformCmArray[i];
            transform.setX(allKeysOriginalPositionArray[i] * currentZoomLevel);
            transform.setScale(currentZoomLevel, 1);
        }

        // update scroll mode
        setPianoScrollLevel(currentScrollPercent);
    }

    /**
     * available is how far the zoomed world is wider than the viewport. For example, a world of
     * 2000 at zoom 1 with a viewport of 800 gives 1200, so a ratio of 0.5 shifts every key left by
     * 600 and a key first at 700 lands at 100. A ratio of 0 leaves the keys at their zoomed
     * original x.
     */
    public void setPianoScrollLevel(float scrollRatio) {
        currentScrollPercent = scrollRatio;

        float available = (learnScreen.getWorldWidth() * currentZoomLevel) - (cameraManager.getCamera().viewportWidth);
        float pos = available * scrollRatio;

        for (int i = 0; i < allKeysTransformCmArray.length; i++) {
            Transform transform = allKeysTransformCmArray[i];
            transform.setX((allKeysOriginalPositionArray[i] * currentZoomLevel) - pos);
        }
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

    /**
     * Mouse-wheel input is only logged and left unhandled.
     */
    @Override
    public boolean scrolled(int amount) {
        CS.debug("Scrolled: " + amount);
        return false;
    }

    /**
     * No per-frame work; state changes only through input and the setters.
     */
    @Override
    protected void processSystem() {

    }
}
