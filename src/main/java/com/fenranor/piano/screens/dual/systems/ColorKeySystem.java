/*
 * Tints piano key sprites while color-key mode is on. Each frame it reads the pressed-key slots
 * from the lower and upper sprite systems, colors each pressed key by a letter taken from its
 * name, and resets to white the keys that left a slot. The previous frame's slots are cached per
 * keyboard so that only changed slots are cleared, and the color table is built once after the
 * scene initialises.
 */
package com.fenranor.piano.screens.dual.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.graphics.Color;
import com.fenranor.piano.screens.common.beans.Key;
import com.fenranor.piano.services.AppSettings;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import dormeren.CS;

import java.util.HashMap;

public class ColorKeySystem extends BaseSystem implements AfterSceneInit {

    /**
     * The previous frame's pressed slots, indexed like the arrays returned by getPressedKeys; null
     * when nothing has been tinted yet or after the mode was switched off.
     */
    private Key[] lowerKeysCache;
    private Key[] upperKeysCache;

    private HashMap<String, Color> keyColorMap;
    /**
     * These fields are never assigned here; the Artemis world fills them by injection, which is
     * how this system reaches the sprite systems supplied by DualScreen's providers.
     */
    ComponentMapper<Tint> tintCm;
    LowerSpriteSystem lowerSpriteSystem;
    UpperSpriteSystem upperSpriteSystem;
    VisIDManager idManager;

    @Override
    protected void processSystem() {
        // When the mode goes off, keys tinted before are cleared once, as if all were released.
        if(!AppSettings.colorKeyMode) {
            if(lowerKeysCache != null) processKeys(new Key[lowerKeysCache.length], false);
            if(upperKeysCache != null) processKeys(new Key[upperKeysCache.length], true);
            // Nulling both caches makes later frames with the mode off skip clearing entirely.
            lowerKeysCache = upperKeysCache = null;
            return;
        }
        Key[] lowerPressedKeys = lowerSpriteSystem.getPressedKeys();
        Key[] upperPressedKeys = upperSpriteSystem.getPressedKeys();
        processKeys(lowerPressedKeys, false);
        processKeys(upperPressedKeys, true);
    }

    private void processKeys(Key[] pressedKeys, boolean isUpper) {
        Key[] oldKeys = isUpper ? upperKeysCache : lowerKeysCache;
        // Slots are compared by index. If slot 0 held key A last frame and holds B now, B is
        // tinted and A is reset; if it still holds A, A is tinted again and is not reset.
        for(int i = 0; i<pressedKeys.length; i++) {
            Key pressedKey = pressedKeys[i];
            if(pressedKey==null) {
                if(oldKeys!=null && oldKeys[i]!=null) {
                    /* no key pressed in this slot now, clear the previously pressed one */
                    applyTint(oldKeys[i].keyName, true);
                }
            } else {
                applyTint(pressedKey.keyName, false);
                if(oldKeys!=null && oldKeys[i]!=null) {
                    if(!pressedKey.keyName.equals(oldKeys[i].keyName)){
                        /* if the current pressed key is not the same as the one in past clear that */
                        applyTint(oldKeys[i].keyName, true);
                    }
                }
            }
        }

        if(isUpper) {
            // The array is copied so the cache keeps this frame's slots even if the caller reuses
            // the array.
            upperKeysCache = pressedKeys.clone();
        } else {
            lowerKeysCache = pressedKeys.clone();
        }
    }

    @Override
    public void afterSceneInit() {
        initTintMap();
    }

    private void initTintMap() {
        keyColorMap = new HashMap<>();
        keyColorMap.put("NO_TINT", CS.csUtils.hexToColor("#ffffffff"));
        keyColorMap.put("d", CS.csUtils.hexToColor("#00cafaff"));
        keyColorMap.put("e", CS.csUtils.hexToColor("#8100ceff"));
        keyColorMap.put("f", CS.csUtils.hexToColor("#0009ffff"));
        keyColorMap.put("g", CS.csUtils.hexToColor("#da0004ff"));
        keyColorMap.put("a", CS.csUtils.hexToColor("#ff8800ff"));
        keyColorMap.put("b", CS.csUtils.hexToColor("#9af400ff"));
        keyColorMap.put("c", CS.csUtils.hexToColor("#00eb00ff"));
    }

    private void applyTint(String keyName, boolean clearTint) {
        Entity entity = idManager.get(keyName);
        Tint textureTint = tintCm.get(entity);
        if(clearTint) {
            textureTint.setTint(keyColorMap.get("NO_TINT"));
        } else {
            CS.debug("Tinting: " + keyName);
            // The seventh character of the key name (index 6) picks the color, so names must be at
            // least seven characters long; a letter other than d, e, f, g, a, b or c has no entry
            // in the map.
            textureTint.setTint(keyColorMap.get(keyName.substring(6, 7)));
        }
    }
}
