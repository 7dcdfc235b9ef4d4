/*
 * Pairs a key name with whether that key is currently held down.
 */
package com.fenranor.piano.screens.common.beans;

public class Key {

    public String keyName;

    public boolean isPressed;

    public Key(String aName, boolean aIsPressed) {
        keyName = aName;
        isPressed = aIsPressed;
    }
}
