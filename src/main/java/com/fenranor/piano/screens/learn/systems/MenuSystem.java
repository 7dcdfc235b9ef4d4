/*
 * Turns touches on the learn screen's menu overlay into actions. After the scene loads,
 * afterSceneInit looks up each listed button by id and caches its entity and Bounds, the camera's
 * viewport width and the two record-button images, and every input method relies on these caches.
 * touchDown unprojects the touch, picks the first visible button under it and calls DropSystem or
 * LearnScreen. Pressing the scroll head stores its id in pressedId, so touchDragged can slide it
 * and pass a 0 to 1 scroll ratio to SpriteSystem, and touchUp clears it.
 */
package com.fenranor.piano.screens.learn.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.piano.components.Bounds;
import com.fenranor.piano.screens.learn.LearnScreen;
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
     * Id of the button held since touchDown. Only SCROLL_HEAD is ever stored, and the empty string
     * means nothing is held, so the equals check in touchDragged never meets null.
     */
    private String pressedId = "";

    private final String RESTART = "idRestart";
    private final String TEMPO_PLUS = "idTempoPlus";
    private final String TEMPO_MIN = "idTempoMin";
    private final String SCROLL_HEAD = "idScrollHead";
    private final String RECORD_BUTTON = "idRecordButton";
    private final String RECORDING_ON = "recordingOn";
    private final String RECORD_LIST = "idRecordList";
    private final String ZOOM_IN = "idZoomIn";
    private final String ZOOM_OUT = "idZoomOut";

    /**
     * Only these ids are cached and hit-tested; the first visible match in this order wins.
     */
    private String[] menuButtons = {SCROLL_HEAD, RECORD_BUTTON, RECORD_LIST, RESTART, TEMPO_PLUS, TEMPO_MIN};

    /**
     * Both maps are filled once in afterSceneInit with the same keys as menuButtons, and lookups
     * made before that return null.
     */
    private HashMap<String, Entity> menuButtonEntityMap = new HashMap<>();
    private HashMap<String, Bounds> menuButtonBoundMap = new HashMap<>();

    VisIDManager idManager;
    CameraManager cameraManager;
    SpriteSystem spriteSystem;
    DropSystem dropSystem;

    private LearnScreen learnScreen;

    ComponentMapper<Transform> transformCm;
    ComponentMapper<Tint> tintCm;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<VisText> visTextCm;

    /**
     * Cached once at scene init, so the scroll-head range check does not see later changes to the
     * camera viewport.
     */
    private float viewportWidth;

    public MenuSystem(LearnScreen learnScreen) {
        this.learnScreen = learnScreen;
    }

    @Override
    public void afterSceneInit() {
        // Each id must exist in the scene; a missing one stores null here, and getTouchedSpriteId
        // would then fail when it calls getComponent on it.
        for (String menuButton : menuButtons) {
            Entity menuButtonEntity = idManager.get(menuButton);
            menuButtonEntityMap.put(menuButton, menuButtonEntity);
            menuButtonBoundMap.put(menuButton, boundsCm.get(menuButtonEntity));
        }
        viewportWidth = cameraManager.getCamera().viewportWidth;

        // Runs after the map is filled, because cacheTextures reads the record button from it.
        cacheTextures();
    }

    private TextureRegion textureRegionRecordingOn;
    private TextureRegion textureRegionRecordingOff;

    /**
     * The "off" image is the record button's as the scene loaded it, read before any state swap.
     */
    private void cacheTextures() {
        textureRegionRecordingOff = spriteCm.get(menuButtonEntityMap.get(RECORD_BUTTON)).getRegion();
        textureRegionRecordingOn = spriteCm.get(idManager.get(RECORDING_ON)).getRegion();
    }

    /**
     * The touch arrives in screen pixels, and unproject rewrites the same vector in world units,
     * so the caller's vector is changed. Returns null when no visible button contains the point.
     */
    public String getTouchedSpriteId(Vector3 touch) {
        cameraManager.getCamera().unproject(touch);

        for (String menuButton : menuButtons) {
            Entity menuButtonEntity = menuButtonEntityMap.get(menuButton);
            Bounds menuButtonBounds = menuButtonBoundMap.get(menuButton);
            // Entities carrying the Invisible component are skipped, so a hidden button never
            // catches a touch.
            if (menuButtonEntity.getComponent(Invisible.class) == null &&
                    menuButtonBounds.contains(touch.x, touch.y)) {
                return menuButton;
            }
        }

        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Vector3 touch = new Vector3().set(screenX, screenY, 0);
        final String clickedSprite = getTouchedSpriteId(touch);

        // Returning false leaves the event unhandled so the next InputProcessor can take it.
        if (clickedSprite == null)
            return false;

        CS.debug("Clicked: " + clickedSprite);
        // RESTART, RECORD_LIST and unknown ids break out and return false, so those touches are
        // still passed on. The other cases return true and consume the touch, with TEMPO_PLUS
        // continuing into the RECORD_BUTTON return.
        switch (clickedSprite) {
            case RESTART:
                dropSystem.restart();
                break;
            case TEMPO_MIN:
                dropSystem.tempoMin();
                return true;
            case TEMPO_PLUS:
                dropSystem.tempoPlus();
            case RECORD_BUTTON:
                return true;
            case RECORD_LIST:
                learnScreen.showSettings();
                break;
            case SCROLL_HEAD:
                // Remembering the scroll head lets touchDragged keep moving it until touchUp
                // clears the id.
                pressedId = clickedSprite;
                return true;
            default:
                CS.debug("Unknown button");
                break;
        }

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Drags are ignored unless the touch started on the scroll head.
        if (pressedId.equals(SCROLL_HEAD)) {
            Vector3 touch = toWorldCoordinate(new Vector3(screenX, screenY, 0));
            Entity scrollEntity = idManager.get(SCROLL_HEAD);
            Transform transform = transformCm.get(scrollEntity);
            Bounds scrollBound = menuButtonBoundMap.get(SCROLL_HEAD);
            float halfWidth = scrollBound.getWidth() / 2f;
            // Keeps the head fully on screen: its centre must stay more than half its width from
            // both edges, or the move is dropped.
            if (touch.x > halfWidth &&
                    touch.x < viewportWidth - halfWidth) {
                float xMinusHalfWidth = touch.x - halfWidth;
                transform.setX(xMinusHalfWidth);
                // This equals viewportWidth minus the full head width, which is the range
                // xMinusHalfWidth can cover. For example, a viewport of 800 and a head width of
                // 100 allow centres in (50, 750) and left edges from 0 to 700, so availableWidth
                // is 700 and a centre at 400 yields 350/700 = 0.5.
                float availableWidth = viewportWidth - halfWidth - (scrollBound.getWidth() / 2f);
                float currentScroll = xMinusHalfWidth / availableWidth;
                CS.debug("currentScroll: " + currentScroll);
                spriteSystem.setPianoScrollLevel(currentScroll);
            }
        }
        // Returns false so other processors still see the drag.
        return false;
    }

    private Vector3 toWorldCoordinate(Vector3 touch) {
        return cameraManager.getCamera().unproject(touch);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Resets on every release, from any pointer, and always reports the event as handled.
        pressedId = "";
        return true;
    }

    /**
     * Swaps only the record button's region between the two images cached at scene init, so
     * afterSceneInit must have run first.
     */
    public void setRecordingButtonState(boolean setRecordingOn) {
        Entity sprite = menuButtonEntityMap.get(RECORD_BUTTON);
        VisSprite sprComp = spriteCm.get(sprite);
        sprComp.setRegion(setRecordingOn ? textureRegionRecordingOn : textureRegionRecordingOff);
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

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    /**
     * No per-frame work; everything happens in the input callbacks.
     */
    @Override
    protected void processSystem() {

    }
}
