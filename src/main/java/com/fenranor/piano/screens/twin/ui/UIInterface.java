/*
 * Receives UI events from UICanvas as a pair of id and message.
 */
package com.fenranor.piano.screens.twin.ui;

public interface UIInterface {
    void uiEvent(String eventId, String eventMessage);
}
