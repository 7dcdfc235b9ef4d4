package com.fenranor.piano.screens.common.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.fenranor.piano.components.Bounds;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;

/**
 * Keeps each sprite's Bounds in step with its Transform every frame, updating the same object
 * that the systems cached in afterSceneInit.
 */
public class SpriteBoundsUpdater extends EntityProcessingSystem {
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<VisSprite> spriteCm;
    private ComponentMapper<Bounds> boundsCm;

    public SpriteBoundsUpdater() {
        super(Aspect.all(VisSprite.class, Transform.class, Bounds.class));
    }

    @Override
    protected void process(Entity e) {
        SpriteBoundsCreator.updateBounds(boundsCm.get(e), transformCm.get(e), spriteCm.get(e));
    }
}
