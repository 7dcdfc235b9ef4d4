/*
 * Shows a particle effect over each key held on the learn screen. Each frame, if
 * AppSettings.showParticleEffect is on, it reads SpriteSystem's pressed-key slots and calls
 * triggerParticles for any key that has no clone yet or whose clone's effect has completed. The
 * first use of a key clones the scene's reference particle entity and gives it an effect obtained
 * from a pool built from the reference effect. That clone is kept in particleMap under the key
 * name and reused afterwards.
 */
package com.fenranor.piano.screens.learn.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.fenranor.piano.components.Bounds;
import com.fenranor.piano.screens.common.beans.Key;
import com.fenranor.piano.services.AppSettings;
import com.fenranor.piano.services.EntityCloner;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisParticle;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import java.util.HashMap;

public class ParticleSystem extends BaseSystem implements AfterSceneInit {
    private String ID_PARTICLE = "idParticle";
    private HashMap<String, Entity> particleMap = new HashMap<>();
    private HashMap<String, Boolean> keyPressMap = new HashMap<>();
    private Entity refParticleEntity;
    private ParticleEffectPool particleEffectPool;
    private EntityCloner entityCloner;

    VisIDManager idManager;
    SpriteSystem spriteSystem;

    ComponentMapper<Transform> transformCm;
    ComponentMapper<Tint> tintCm;
    ComponentMapper<VisParticle> visParticleCm;

    @Override
    public void afterSceneInit() {
        entityCloner = new EntityCloner(world);
        refParticleEntity = idManager.get(ID_PARTICLE);
        // The pool creates copies of the reference entity's effect, starting with room for 1 and
        // keeping at most 5 free ones.
        particleEffectPool = new ParticleEffectPool(visParticleCm.get(refParticleEntity).getEffect(), 1, 5);
    }

    @Override
    protected void processSystem() {
        if (!AppSettings.showParticleEffect){
            return;
        }

        Key[] pressedKeys = spriteSystem.getPressedKeys();
        Key pressedKey;
        // Slots are indexed by touch pointer and empty ones are null, so several fingers can each
        // have an effect.
        for (int i = 0; i < pressedKeys.length; i++) {
            pressedKey = pressedKeys[i];
            if (pressedKey != null) {
                Entity cloneEntity = particleMap.get(pressedKey.keyName);
                if (cloneEntity != null) {
                    VisParticle visParticle = visParticleCm.get(cloneEntity);
                    // A running effect is left alone, so holding a key does not retrigger it every
                    // frame.
                    if (visParticle.getEffect().isComplete()) {
                        triggerParticles(pressedKey.keyName);
                    }
                } else {
                    triggerParticles(pressedKey.keyName);
                }
            }
        }
    }

    private void triggerParticles(String keyName) {
        Entity cloneEntity = getParticleForKey(keyName);
        VisParticle clonedVisParticle = visParticleCm.get(cloneEntity);
        Transform transform = transformCm.get(cloneEntity);
        Bounds keyBounds = spriteSystem.getKeyBounds(keyName);
        // Centres the effect horizontally on the key and keeps the clone's own y; for example, key
        // bounds with x 100 and width 40 give x 120.
        clonedVisParticle.updateValues(keyBounds.getX() + (keyBounds.getWidth() / 2f), transform.getY());
    }

    private Entity getParticleForKey(String keyName) {
        Entity cloneEntity;
        // Nothing in this class removes entries, so each key name gets at most one clone and one
        // pooled effect for the life of the system.
        if (particleMap.containsKey(keyName)) {
            cloneEntity = particleMap.get(keyName);
        } else {
            ParticleEffectPool.PooledEffect effect = particleEffectPool.obtain();
            effect.reset(false);
            if (effect != null) {
                cloneEntity = entityCloner.cloneEntity(refParticleEntity);
                VisParticle cloneParticle = visParticleCm.get(cloneEntity);
                cloneParticle.setEffect(effect);
                particleMap.put(keyName, cloneEntity);
            } else {
                cloneEntity = null;
            }
        }
        return cloneEntity;
    }
}
