/*
 * Tints piano key sprites while color-key mode is on: each pressed key gets a color chosen by the
 * first letter of its name, and goes back to white when it is released. Each frame, processSystem
 * compares the pressed-key slots reported by SpriteSystem with the copy kept from the previous
 * frame. applyTint then changes the Tint component of the entity registered under the key's name.
 * The color table is built in afterSceneInit, so that must run before any frame tints a key.
 */
package com.fenranor.piano.screens.full.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.graphics.Color;
import com.fenranor.piano.screens.common.beans.Key;
import com.fenranor.piano.services.AppSettings;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import dormeren.CSUtils;

import java.util.HashMap;

public class ColorKeySystem extends BaseSystem implements AfterSceneInit {

    ComponentMapper<Tint> tintCm;
    VisIDManager idManager;
    SpriteSystem spriteSystem;
    /**
     * Copy of the previous frame's pressed-key slots, indexed like SpriteSystem's array; it is
     * null before the first frame and whenever the mode is off.
     */
    private Key[] keysCache;

    private HashMap<String, Color> keyColorMap;

    @Override
    protected void processSystem() {
        if (!AppSettings.colorKeyMode) {
            // Keys tinted before the mode went off are cleared once, as if all were released.
            if (keysCache != null)
                for (Key key : keysCache)
                    if (key != null) applyTint(key.keyName, true);
            keysCache = null;
            return;
        }

        // A null entry means that slot holds no pressed key in this frame.
        Key[] pressedKeys = spriteSystem.getPressedKeys();

        for (int i = 0; i < pressedKeys.length; i++) {
            Key key = pressedKeys[i];

            if (key == null) {
                //Key released
                if (keysCache != null && keysCache[i] != null) {
                    applyTint(keysCache[i].keyName, true);
                }

            }
            else {
                applyTint(key.keyName, false);

                // When a slot switches straight from one key to another, with no empty frame
                // between them, the old key is cleared here so it does not stay colored.
                if (keysCache != null && keysCache[i] != null && !key.keyName.equals(keysCache[i].keyName))
                    applyTint(keysCache[i].keyName, true);
            }
        }

        // Cloned so the next frame compares against this frame's contents rather than against
        // whatever SpriteSystem later writes into its own array.
        keysCache = pressedKeys.clone();
    }

    @Override
    public void afterSceneInit() {
        initTintMap();
    }

    private void initTintMap() {
        keyColorMap = new HashMap<>();

        keyColorMap.put("NO_TINT", CSUtils.hexToColor("#ffffffff"));

        keyColorMap.put("d", CSUtils.hexToColor("#00cafaff"));
        keyColorMap.put("e", CSUtils.hexToColor("#8100ceff"));

        keyColorMap.put("f", CSUtils.hexToColor("#0009ffff"));
        keyColorMap.put("g", CSUtils.hexToColor("#da0004ff"));

        keyColorMap.put("a", CSUtils.hexToColor("#ff8800ff"));
        keyColorMap.put("b", CSUtils.hexToColor("#9af400ff"));

        keyColorMap.put("c", CSUtils.hexToColor("#00eb00ff"));
    }

    private void applyTint(String keyName, boolean isReleased) {
        Entity e = idManager.get(keyName);
        Tint t = tintCm.get(e);
        // Released keys get the white entry, while pressed keys look up their first character; for
        // example, a name starting with "c" gets the "c" color.
        if (isReleased)
            t.setTint(keyColorMap.get("NO_TINT"));
        else
            t.setTint(keyColorMap.get(keyName.substring(0, 1)));
    }
}
