/*
 * Tints key sprites by note while the colour key setting is on, and resets them to white when keys
 * are released or the setting is turned off. Each frame it compares the pressed-key arrays of both
 * sprite systems with the copies cached on the previous frame, finding entities by key name
 * through the ID manager.
 */
package com.fenranor.piano.screens.twin.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.graphics.Color;
import com.fenranor.piano.screens.twin.beans.Key;
import com.fenranor.piano.services.AppSettings;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import dormeren.CS;

import java.util.HashMap;

public class ColorKeySystem extends BaseSystem implements AfterSceneInit
{
    /**
     * Not assigned here; Artemis injects systems and component mappers into such fields when the
     * world is built.
     */
    VisIDManager idManager;
    LowerSpriteSystem lowerSpriteSystem;
    UpperSpriteSystem upperSpriteSystem;
    ComponentMapper<Tint> tintCm;

    private HashMap<String, Color> keyColorMap;

    /**
     * Copies of the last arrays seen, one per keyboard; null before the first frame and after the
     * setting has been turned off.
     */
    private Key[] lowerKeysCache;
    private Key[] upperKeysCache;

    @Override
    protected void processSystem()
    {
        if(!AppSettings.colorKeyMode)
        {
            // Keys tinted before the mode went off are cleared once, as if all were released.
            if(lowerKeysCache != null) processKeys(new Key[lowerKeysCache.length], false);
            if(upperKeysCache != null) processKeys(new Key[upperKeysCache.length], true);
            lowerKeysCache = upperKeysCache = null;
            return;
        }
        processKeys(lowerSpriteSystem.getPressedKeys(), false);
        processKeys(upperSpriteSystem.getPressedKeys(), true);
    }

    private void processKeys(Key[] currentKeys, boolean upper)
    {
        // Slot i of the new array is matched against slot i of the cached one: a slot that became
        // null untints its old key, and a slot whose name changed tints the new key and untints
        // the old one.
        Key[] keyCache = upper ? upperKeysCache : lowerKeysCache;

        for (int i=0;i<currentKeys.length;i++)
        {
            Key key = currentKeys[i];
            if(key == null)
            {
                if(keyCache != null && keyCache[i] != null)
                    applyTint(keyCache[i].keyName, true);
            }
            else {
                applyTint(key.keyName, false);
                if(keyCache != null && keyCache[i] != null && !key.keyName.equals(keyCache[i].keyName))
                    applyTint(keyCache[i].keyName, true);
            }
        }

        // Cloned so that later changes to a sprite system's own array cannot alter this cache.
        if(upper)
            upperKeysCache = currentKeys.clone();
        else
            lowerKeysCache = currentKeys.clone();
    }

    @Override
    public void afterSceneInit()
    {
        initTintMap();
    }

    private void initTintMap()
    {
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

    private void applyTint(String keyName, boolean colorOff)
    {
        Entity entity = idManager.get(keyName);
        Tint tint = tintCm.get(entity);
        if(colorOff)
            tint.setTint(keyColorMap.get("NO_TINT"));
        else {
            CS.debug("Tinting: "+keyName);
            // The seventh character of the key name selects the colour, so a name with c there
            // gets #00eb00ff; names therefore need at least seven characters.
            tint.setTint(keyColorMap.get(keyName.substring(6,7)));
        }
    }
}
