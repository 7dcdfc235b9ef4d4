/*
 * Once the scene is set up, caches the VisSound of each matching entity, keyed by its VisID text.
 * playOneShot then plays a cached sound by that key. Entities without a VisID are skipped, and
 * entities with an empty or null id are only logged. Per-frame processing does nothing.
 */
package com.fenranor.piano.screens.common.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.utils.ImmutableBag;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisID;
import com.kotcrab.vis.runtime.component.VisSound;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import dormeren.CS;

import java.util.HashMap;
import java.util.Iterator;

/**
 * System responsible for managing all the sounds, caching them and playing on demand
 */
public class SoundSystem extends EntitySystem implements AfterSceneInit {

    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<VisID> visIDCm;
    private ComponentMapper<VisSound> soundCm;

    private VisIDManager idManager;

    private HashMap<String, VisSound> effectMap;

    public SoundSystem() {
        super(Aspect.all(VisSound.class));
    }

    @Override
    public void afterSceneInit() {
        // The map is rebuilt on each scene init, so entries from an earlier scene are dropped.
        effectMap = new HashMap<>();

        ImmutableBag<Entity> entities = getEntities();

        Iterator<Entity> entityIterator = entities.iterator();

        while(entityIterator.hasNext()) {
            Entity entity = entityIterator.next();

            VisID visID = visIDCm.get(entity);

            if (visID != null) {
                if (visID.id != null && visID.id.length() > 0) {
                    // When two entities share an id, only the later one stays in the map.
                    effectMap.put(visIDCm.get(entity).id, soundCm.get(entity));
                } else {
                    CS.debug("Cannot cache sounds");
                }
            }
        }
    }

    public void playOneShot(String key) {
        CS.debug("Playing: " + key);
        // Stopping first restarts a sound that is already playing. The key must be a cached id;
        // otherwise get returns null and this line throws.
        effectMap.get(key).stop();
        effectMap.get(key).play();
    }

    @Override
    protected void processSystem() {}
}
