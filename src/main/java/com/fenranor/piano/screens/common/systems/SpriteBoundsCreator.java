package com.fenranor.piano.screens.common.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.fenranor.piano.components.Bounds;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;

/**
 * Gives every sprite entity a Bounds from its Transform and sprite size when it enters the world.
 */
public class SpriteBoundsCreator extends EntitySystem {
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<VisSprite> spriteCm;
    private ComponentMapper<Bounds> boundsCm;

    public SpriteBoundsCreator() {
        super(Aspect.all(VisSprite.class, Transform.class));
    }

    @Override
    public void inserted(Entity e) {
        // A clone may bring its own Bounds: that object is updated in place, never replaced.
        Bounds bounds = boundsCm.has(e) ? boundsCm.get(e) : boundsCm.create(e);
        updateBounds(bounds, transformCm.get(e), spriteCm.get(e));
    }

    /** All its work is done in inserted, so no frame walks its entities. */
    @Override
    protected void processSystem() {
    }

    static void updateBounds(Bounds bounds, Transform transform, VisSprite sprite) {
        bounds.set(transform.getX(), transform.getY(),
                sprite.getWidth() * transform.getScaleX(), sprite.getHeight() * transform.getScaleY());
    }
}
