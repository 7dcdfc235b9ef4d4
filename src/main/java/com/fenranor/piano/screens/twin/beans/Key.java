/*
 * Holds one key's name and pressed flag, as returned in the sprite systems' pressed-key arrays.
 */
package com.fenranor.piano.screens.twin.beans;

public class Key
{
    public String keyName;
    public boolean isPressed;

    public Key(String key, boolean state){
        keyName = key;
        isPressed = state;
    }
}
