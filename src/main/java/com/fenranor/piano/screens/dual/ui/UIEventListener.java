/*
 * Callback the tabs implement to receive change events from their buttons and select boxes.
 */
package com.fenranor.piano.screens.dual.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Listener interface for ui events
 */

public interface UIEventListener {
    void clicked(ChangeListener.ChangeEvent event, Actor actor) ;
}
