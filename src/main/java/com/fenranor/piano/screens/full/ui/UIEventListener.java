/*
 * Callback the tabs implement to receive their widgets' change events through UIChangeListener.
 */
package com.fenranor.piano.screens.full.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public interface UIEventListener {
    void clicked(ChangeListener.ChangeEvent changeEvent, Actor actor);
}
