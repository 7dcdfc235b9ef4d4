/*
 * Holds one melody note: its key and drop template ids, its beat distance from the previous note,
 * its drop's transform and start height, its played state and an optional scroll level (0 when
 * absent).
 */
package com.fenranor.piano.screens.learn.lessons;

import com.kotcrab.vis.runtime.component.Transform;

public class Note {

    public float originalY;
    public String dropId;
    public String keyId;
    public float beatDistance;
    public Transform transformComp;
    private final int index;
    public boolean isPlayed;
    public float scroll;

    public Note(int i, String drop, String name, float distance){
        index = i;
        dropId = drop;
        keyId = name;
        beatDistance = distance;
        isPlayed = false;
    }
}
