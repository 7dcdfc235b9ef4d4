/*
 * Receiver for key/value UI events that UICanvas passes on from its dialogs.
 */
package com.fenranor.piano.screens.dual.ui;

public interface UIInterface {
    void uiEvent(String key, String value);
}
