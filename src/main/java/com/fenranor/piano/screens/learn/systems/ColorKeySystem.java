/*
 * Colours the on-screen piano keys while colour-key mode is on. Each pressed key gets the tint of
 * its note letter, and released keys return to white. Each frame it compares the pressed-key array
 * from SpriteSystem with a copy kept from the previous frame, slot by slot, so only keys whose
 * slot changed are cleaned. The colour table is built in afterSceneInit and must exist before any
 * tint is applied.
 */
package com.fenranor.piano.screens.learn.systems;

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

    VisIDManager idManager;
    SpriteSystem spriteSystem;
    private HashMap<String,Color> keyColorMap;
    ComponentMapper<Tint> tintCm;
    private Key[] keysCache;


    @Override
    protected void processSystem() {
        if(!AppSettings.colorKeyMode) {
            // Keys tinted before the mode went off are cleared once, as if all were released.
            if(keysCache != null)
                for (Key key : keysCache)
                    if(key != null) applyTint(key.keyName, true);
            keysCache = null;
            return;
        }
        Key[] keys = spriteSystem.getPressedKeys();
        for (int i = 0; i < keys.length; i++) {
            Key key = keys[i];
            // An empty slot that held a key last frame means that key was released.
            if (key == null) {
                if(keysCache != null && keysCache[i]!=null)
                    applyTint(keysCache[i].keyName, true);
                continue;
            }

            applyTint(key.keyName, false);

            // A slot that now holds a different key means the old one was released, so it is
            // cleared. The same key, or no earlier copy, needs nothing more.
            if (keysCache == null || keysCache[i]==null || key.keyName.equals(keysCache[i].keyName))
                continue;

            applyTint(keysCache[i].keyName, true);

        }
        // The array is cloned so the next frame compares against this frame's contents, even if
        // the same array object is returned again.
        keysCache = keys.clone();
    }
    @Override
    public void afterSceneInit() {
        initTintMap();
    }
    private void initTintMap() {
        keyColorMap = new HashMap<>();
        keyColorMap.put("NO_TINT",CS.csUtils.hexToColor("#ffffffff"));
        keyColorMap.put("d",CS.csUtils.hexToColor("#00cafaff"));
        keyColorMap.put("e",CS.csUtils.hexToColor("#8100ceff"));
        keyColorMap.put("f",CS.csUtils.hexToColor("#0009ffff"));
        keyColorMap.put("g",CS.csUtils.hexToColor("#da0004ff"));
        keyColorMap.put("a",CS.csUtils.hexToColor("#ff8800ff"));
        keyColorMap.put("b",CS.csUtils.hexToColor("#9af400ff"));
        keyColorMap.put("c",CS.csUtils.hexToColor("#00eb00ff"));
    }
    /**
     * The key entity is found with its name as the id. The colour comes from the name's first
     * letter, so "c4#" takes the "c" colour.
     */
    private void applyTint(String keyName, boolean clean){

        Entity e = idManager.get(keyName);

        Tint tint = tintCm.get(e);

        Color color;

        if(clean)
            color = keyColorMap.get("NO_TINT");
        else
            color = keyColorMap.get(keyName.substring(0,1));


        tint.setTint(color);
    }
}
