/*
 * Callback that every tab implements to receive change events from its buttons and select boxes.
 */
package com.fenranor.piano.screens.twin.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public interface UIEventListener {
    void clicked(ChangeListener.ChangeEvent event, Actor actor);
}
