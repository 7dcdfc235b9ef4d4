/*
 * Callback through which the canvas reports dialog events to its owner.
 */
package com.fenranor.piano.screens.learn.ui;

public interface UIInterface {
    void uiEvent(String class_name, String id);
}
