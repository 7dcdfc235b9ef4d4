/*
 * Callback through which UICanvas reports settings, recordings and sound events to its owner.
 */
package com.fenranor.piano.screens.full.ui;

public interface UIInterface {
    public void uiEvent(String tabId, String actorId);
}
