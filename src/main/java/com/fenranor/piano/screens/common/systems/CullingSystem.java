package com.fenranor.piano.screens.common.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.fenranor.piano.components.Bounds;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

/**
 * CullingSystem is responsible for hiding sprites that are outside of viewport, making the rendering more efficient.
 */
public class CullingSystem extends EntityProcessingSystem implements AfterSceneInit {
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<Bounds> boundsCm;
    private ComponentMapper<Invisible> invisibleCm;

    private CameraManager cameraManager;
    private OrthographicCamera camera;

    private float viewportWidth;
    private Bounds spriteBounds;
    private Transform transform;

    /**
     * Matches every entity with a VisSprite, whatever kind of sprite it is.
     */
    public CullingSystem() {
        super(Aspect.all(VisSprite.class));
    }

    @Override
    public void afterSceneInit() {
        camera = cameraManager.getCamera();
        // Viewport width is read once, so a later change to the camera's viewport is not reflected
        // in culling.
        viewportWidth = camera.viewportWidth;
    }

    @Override
    protected void process(Entity e) {
        transform = transformCm.get(e); //notice we don't care about sprite's type, so it works with 2d, 3d and all custom sprites

        if (transform == null) {
            return; // no transform component, assume sprite is always visible
        }

        // Bounds is assumed present whenever Transform is; an entity with Transform but no Bounds
        // fails below.
        spriteBounds = boundsCm.get(e);

        float spriteX = transform.getX();

        float cameraLeftEdge = camera.position.x - viewportWidth / 2;
        float cameraRightEdge = camera.position.x + viewportWidth / 2;
        // The left limit is pushed out by the scaled sprite width because X is the sprite's left
        // edge, so a sprite partly on screen stays visible. Example: camera at 500, viewport 400,
        // width 50 at scale 2 gives limits 200 and 700.
        float spriteLeftEdge = cameraLeftEdge - spriteBounds.getWidth() * transform.getScaleX();

        if (spriteX > spriteLeftEdge && spriteX < cameraRightEdge) {
            if (isHidden(e)) show(e);
        } else { //hide sprite (we are not near edge)
            // A sprite exactly on either limit matches neither branch and keeps its current
            // visibility.
            if (spriteX < spriteLeftEdge || spriteX > cameraRightEdge) {
                if (!isHidden(e)) hide(e);
            }
        }
    }

    private boolean isHidden(Entity e) {
        // Hidden state is the presence of the Invisible component, so show and hide only edit
        // components when the state actually changes.
        return invisibleCm.getSafe(e, null) != null;
    }

    private void show(Entity e) {
        e.edit().remove(Invisible.class);
    }

    private void hide(Entity e) {
        e.edit().add(new Invisible());
    }
}
