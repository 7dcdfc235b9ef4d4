/*
 * Handles the screen's menu buttons. After the scene loads, it caches each button entity and its
 * bounds by id, the two scroll-track bounds, and the on and off regions for the record and
 * metronome buttons. A touch is unprojected to world coordinates and matched against the visible
 * buttons. A match then calls into the screen, the metronome or a keyboard's zoom, or it grabs a
 * scroll head. While a head is grabbed, drags move it along its track and pass the head's position
 * as a fraction to the matching keyboard's scroll, and touchUp releases the grab.
 */
package com.fenranor.piano.screens.dual.systems;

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
     * Track bounds for each scroll head; touchDragged keeps the head's center inside them.
     */
    private Bounds boundsUpperScrollBG;
    private Bounds boundsLowerScrollBG;

    ComponentMapper<Bounds> boundsCm;

    CameraManager cameraManager;


    VisIDManager idManager;
    LowerSpriteSystem lowerSpriteSystem;
    MetronomeSystem metronomeSystem;

    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<VisText> visTextCm;
    UpperSpriteSystem upperSpriteSystem;
    ComponentMapper<Tint> tintCm;

    /**
     * Id of the scroll head grabbed by the last touchDown, or empty when none is grabbed.
     * touchDragged moves a head only while this is set, and touchUp clears it.
     */
    private String pressedId = "";
    private float viewportWidth;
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
     * Buttons are hit-tested in this order and the first visible match wins. The on-state entities
     * are left out, so they serve only as texture sources and never receive touches.
     */
    private String[] menuButtons = {UPPER_SCROLL_HEAD,LOWER_SCROLL_HEAD, RECORD_BUTTON, RECORD_LIST,
            UPPER_ZOOM_IN, UPPER_ZOOM_OUT, LOWER_ZOOM_IN, LOWER_ZOOM_OUT, METRONOME};
    private HashMap<String, Entity> menuButtonEntityMap = new HashMap<>();
    private HashMap<String, Bounds> menuButtonBoundMap = new HashMap<>();
    private TextureRegion textureRegionRecordingOff, textureRegionRecordingOn;
    private TextureRegion textureRegionMetronomeOff, textureRegionMetronomeOn;
    private CSScreen dualScreen;

    public MenuSystem(CSScreen dualScreen) {
        super();
        this.dualScreen = dualScreen;
    }


    @Override
    public void afterSceneInit() {
        // These maps must be filled before cacheScrollBGBounds and cacheTextures run, because both
        // read the metronome and record button entities from them.
        for (String menuButtonId:menuButtons){
            Entity entity = idManager.get(menuButtonId);
            menuButtonEntityMap.put(menuButtonId, entity);
            menuButtonBoundMap.put(menuButtonId, boundsCm.get(entity));
        }

        viewportWidth = cameraManager.getCamera().viewportWidth;
        cacheScrollBGBounds();
        cacheTextures();
    }

    private void cacheScrollBGBounds() {
        Entity entity = idManager.get("idUpperScrollBG");
        boundsUpperScrollBG = boundsCm.get(entity);
        entity = idManager.get("idLowerScrollBG");
        boundsLowerScrollBG = boundsCm.get(entity);

        // The off region is the button's look at load time; the on region comes from a separate
        // scene entity.
        textureRegionMetronomeOff = spriteCm.get(menuButtonEntityMap.get(METRONOME)).getRegion();
        textureRegionMetronomeOn = spriteCm.get(idManager.get(METRONOME_ON)).getRegion();
    }

    private void cacheTextures() {
        textureRegionRecordingOff = spriteCm.get(menuButtonEntityMap.get(RECORD_BUTTON)).getRegion();
        textureRegionRecordingOn = spriteCm.get(idManager.get(RECORDING_ON)).getRegion();
    }

    @Override
    protected void processSystem() {

    }

    /**
     * libGDX's unproject rewrites the given vector in place, so after this call the caller's
     * vector holds world coordinates, not screen ones.
     */
    public String getTouchedSpriteId(Vector3 touchPoint){
        cameraManager.getCamera().unproject(touchPoint);
        for (String buttonId:menuButtons){
            Entity entity = menuButtonEntityMap.get(buttonId);
            Bounds bounds = menuButtonBoundMap.get(buttonId);
            if (entity.getComponent(Invisible.class) == null &&
                    bounds.contains(touchPoint.x, touchPoint.y)){
                return buttonId;
            }
        }
        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Vector3 screenTouchPoint = new Vector3().set(screenX, screenY, 0);
        String spriteId = getTouchedSpriteId(screenTouchPoint);
        if (spriteId==null) return false;

        // Record, metronome, zoom and scroll-head touches report the event as handled. The
        // settings case breaks out and reaches the final return false, as does the default case
        // after logging.
        switch (spriteId){
            case RECORD_LIST:
                dualScreen.showSettings();
                break;
            case RECORD_BUTTON:
                dualScreen.toggleRecordingState();
                return true;

            case METRONOME:
                metronomeSystem.toggleMetronome();
                return true;

            // Both heads share one grab slot, and each drag reads the stored id again to decide
            // which head and track to use.
            case UPPER_SCROLL_HEAD:
            case LOWER_SCROLL_HEAD:
                pressedId = spriteId;
                return true;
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
            default:
                CS.debug("Unknown button");
        }

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 worldPoint = toWorldCoordinate(new Vector3(screenX, screenY, 0));
        // Drags without a grabbed head do nothing, and drags are never reported as handled.
        if (pressedId.equals(UPPER_SCROLL_HEAD) || pressedId.equals(LOWER_SCROLL_HEAD)){
            Entity headEntity;
            Transform headTransform;
            if (pressedId.equals(UPPER_SCROLL_HEAD)){
                headEntity = idManager.get(UPPER_SCROLL_HEAD);
                headTransform = transformCm.get(headEntity);
            }else{
                headEntity = idManager.get(LOWER_SCROLL_HEAD);
                headTransform = transformCm.get(headEntity);
            }
            // minX and maxX keep the head's center half a head width inside each end of the track.
            Bounds headBounds = menuButtonBoundMap.get(pressedId);
            float halfHeadWidth = headBounds.getWidth()/2;
            Bounds track = pressedId.equals(UPPER_SCROLL_HEAD) ? boundsUpperScrollBG : boundsLowerScrollBG;
            float minX = (track.getX()+halfHeadWidth);
            float maxX = ((track.getX()+track.getWidth()) - halfHeadWidth);

            // Touches at or past either limit change nothing, so the head stays where the last
            // in-range drag put it.
            if (worldPoint.x>minX && worldPoint.x<maxX){
                // The head's left edge is placed half a head width left of the touch, which
                // centers the head under the finger.
                headTransform.setX((worldPoint.x - halfHeadWidth));
                // The fraction is the head's left edge from the track's start over the track width
                // minus one head width. For example, with the track at 10 to 110 and a 10-wide head,
                // a touch at 65 gives 50/90, about 0.56.
                float diff = track.getWidth() - halfHeadWidth - headBounds.getWidth()/2;
                float scrollPercent = (worldPoint.x - halfHeadWidth - track.getX())/diff;
                CS.debug("currentScroll: "+scrollPercent);

                // The fraction goes to the keyboard that matches the grabbed head, which stores it
                // and re-lays out its keys.
                if (pressedId.equals(UPPER_SCROLL_HEAD)){
                    upperSpriteSystem.scrollUpperPianoKeyboard(scrollPercent);
                }else{
                    lowerSpriteSystem.scrollLowerPianoKeyboard(scrollPercent);
                }
            }
        }

        return false;
    }

    private Vector3 toWorldCoordinate(Vector3 screenPoint) {
        return cameraManager.getCamera().unproject(screenPoint);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Every release clears the grab and is reported as handled, whether or not a button was
        // touched.
        pressedId = "";
        return true;
    }

    /**
     * Mirrors the recording state by swapping only the sprite region; the button keeps its place
     * and stays hit-testable.
     */
    public void setRecordingButtonState(boolean isRecording) {
        Entity entity = menuButtonEntityMap.get(RECORD_BUTTON);

        spriteCm.get(entity).setRegion(isRecording? textureRegionRecordingOn:textureRegionRecordingOff);
    }


    /**
     * The same swap for the metronome button, using the regions cached in cacheScrollBGBounds.
     */
    public void setMetronomeState(boolean isEnabled) {
        Entity entity = menuButtonEntityMap.get(METRONOME);

        spriteCm.get(entity).setRegion(isEnabled? textureRegionMetronomeOn: textureRegionMetronomeOff);
    }

    /**
     * Mouse wheel, mouse move and keyboard events are not handled here and return false.
     */
    @Override
    public boolean scrolled(int amount) {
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
}
