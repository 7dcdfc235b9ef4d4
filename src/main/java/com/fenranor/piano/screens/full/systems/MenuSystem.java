/*
 * Handles touches on the on-screen menu bar, which holds the zoom, scroll head, metronome,
 * recording and settings buttons. After scene init it caches each button's entity and bounds, the
 * viewport width, and the on/off textures. touchDown then unprojects the touch, finds the first
 * visible button containing it, and calls SpriteSystem, MetronomeSystem or the screen. Pressing
 * the scroll head records it in pressedId so that later drags move it and scroll the keyboard, and
 * touchUp clears that record. setRecordingButtonState and setMetronomeState swap button textures
 * using the cached regions.
 */
package com.fenranor.piano.screens.full.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.piano.components.Bounds;
import com.fenranor.piano.screens.common.CSScreen;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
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

    /**
     * Id of the button held down for dragging; the empty string means none, and only the scroll
     * head is ever stored here.
     */
    private String pressedId = "";
    private final String METRONOME = "idMetronome";
    private final String METRONOME_ON = "idMetronomeOn";
    private final String SCROLL_HEAD = "idScrollHead";
    private final String RECORD_BUTTON = "idRecordButton";
    /**
     * Like METRONOME_ON, this entity is not in menuButtons, so it is never hit-tested and only
     * supplies the "on" texture.
     */
    private final String RECORDING_ON = "recordingOn";
    private final String RECORD_LIST = "idRecordList";
    private final String ZOOM_IN = "idZoomIn";
    private final String ZOOM_OUT = "idZoomOut";

    /**
     * Hit-testing walks this array in order, so where two buttons' bounds overlap, the earlier one
     * wins.
     */
    private String[] menuButtons = {SCROLL_HEAD, RECORD_BUTTON, RECORD_LIST, ZOOM_IN, ZOOM_OUT, METRONOME};

    private HashMap<String, Entity> menuButtonEntityMap = new HashMap<>();
    private HashMap<String, Bounds> menuButtonBoundMap = new HashMap<>();
    private float viewportWidth;
    private TextureRegion textureRegionRecordingOn, textureRegionRecordingOff;
    private TextureRegion textureRegionMetronomeOn, textureRegionMetronomeOff;

    VisIDManager idManager;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<VisText> visTextCm;
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<Tint> tintCm;
    CameraManager cameraManager;
    SpriteSystem spriteSystem;
    MetronomeSystem metronomeSystem;
    private CSScreen appScreen;

    public MenuSystem(CSScreen appScreen) {
        this.appScreen = appScreen;
    }

    @Override
    public void afterSceneInit() {
        for (String s : menuButtons) {
            Entity e = idManager.get(s);
            menuButtonEntityMap.put(s, e);
            menuButtonBoundMap.put(s, boundsCm.get(e));
        }
        // Read once; the scroll head's drag limits are computed from this value, so a later
        // viewport change is not picked up.
        viewportWidth = cameraManager.getCamera().viewportWidth;

        cacheTextures();
    }

    private void cacheTextures() {
        // The "off" textures are whatever the two buttons show at scene start, so this must run
        // before either state setter changes their regions.
        textureRegionRecordingOff = spriteCm.get(menuButtonEntityMap.get(RECORD_BUTTON)).getRegion();
        textureRegionRecordingOn = spriteCm.get(idManager.get(RECORDING_ON)).getRegion();
        textureRegionMetronomeOff = spriteCm.get(menuButtonEntityMap.get(METRONOME)).getRegion();
        textureRegionMetronomeOn = spriteCm.get(idManager.get(METRONOME_ON)).getRegion();
    }

    public String getTouchedSpriteId(Vector3 screenCoordinates) {
        // unproject overwrites the passed vector with world coordinates, so the caller's vector no
        // longer holds the screen position afterwards.
        cameraManager.getCamera().unproject(screenCoordinates);

        for (String s : menuButtons) {
            Entity e = menuButtonEntityMap.get(s);
            Bounds b = menuButtonBoundMap.get(s);

            // Buttons carrying an Invisible component are skipped, so hidden buttons cannot be
            // pressed.
            if (e.getComponent(Invisible.class) == null && b.contains(screenCoordinates.x, screenCoordinates.y)) {
                return s;
            }
        }
        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        String touchedSpriteId = getTouchedSpriteId(new Vector3().set(screenX, screenY, 0));

        if (touchedSpriteId == null)
            return false;

        CS.debug("Clicked: " + touchedSpriteId);
        switch (touchedSpriteId) {
            case ZOOM_OUT:
                spriteSystem.zoomOut();
                return true;
            case SCROLL_HEAD:
                pressedId = touchedSpriteId;
                return true;
            case METRONOME:
                metronomeSystem.toggleMetronome();
                return true;
            case ZOOM_IN:
                spriteSystem.zoomIn();
                return true;
            case RECORD_LIST:
                appScreen.showSettings();
                // This case leaves the switch and reaches the final return false, so the touch is
                // reported as not handled.
                break;
            case RECORD_BUTTON:
                appScreen.toggleRecordingState();
                return true;

            default:
                CS.debug("Unknown button");
        }

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // Only a drag that began on the scroll head moves anything; all other drags are ignored.
        if (pressedId.equals(SCROLL_HEAD)) {
            Vector3 sc = toWorldCoordinate(new Vector3(screenX, screenY, 0));
            Entity e = idManager.get(SCROLL_HEAD);
            Transform t = transformCm.get(e);
            Bounds b = menuButtonBoundMap.get(SCROLL_HEAD);

            float buttonHalfWidth = b.getWidth() / 2;

            // The pointer must stay strictly more than half a head width away from each edge;
            // outside that range the head keeps its last position.
            if (sc.x > buttonHalfWidth && sc.x < (viewportWidth - buttonHalfWidth)) {
                t.setX(sc.x - buttonHalfWidth);

                // Example: a viewport 800 wide and a head 100 wide give a half width of 50 and a
                // maxX of 700. A pointer at x 425 then places the head at 375, giving a scroll of
                // 375 / 700 ≈ 0.54, so the value stays roughly between 0 and 1.
                float maxX = (viewportWidth - buttonHalfWidth) - (b.getWidth() / 2);
                float currentScroll = t.getX() / maxX;
                CS.debug("currentScroll: " + currentScroll);
                spriteSystem.scrollPianoKeyboard(currentScroll);
            }
        }

        // Reports the drag as not handled even after moving the head.
        return false;
    }

    private Vector3 toWorldCoordinate(Vector3 screenCoordinate) {
        return cameraManager.getCamera().unproject(screenCoordinate);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Every touch-up ends any scroll-head drag and is reported as handled.
        pressedId = "";
        return true;
    }

    /**
     * Uses the regions cached by cacheTextures: true shows the recording texture, and false
     * restores the button's original one.
     */
    public void setRecordingButtonState(boolean state) {
        Entity e = menuButtonEntityMap.get(RECORD_BUTTON);
        spriteCm.get(e).setRegion(state ? textureRegionRecordingOn : textureRegionRecordingOff);
    }

    public void setMetronomeState(boolean state) {
        Entity e = menuButtonEntityMap.get(METRONOME);
        spriteCm.get(e).setRegion(state ? textureRegionMetronomeOn : textureRegionMetronomeOff);
    }

    /**
     * Keyboard, mouse-move and scroll events are not used by this menu and are all reported as
     * unhandled.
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

    /**
     * Left empty because all of this system's work happens in the input callbacks rather than per
     * frame.
     */
    @Override
    protected void processSystem() {

    }
}
