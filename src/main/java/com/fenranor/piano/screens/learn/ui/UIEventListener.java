/*
 * Callback that receives each widget change event together with the actor that fired it.
 */
package com.fenranor.piano.screens.learn.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public interface UIEventListener {
    void clicked(ChangeListener.ChangeEvent event, Actor actor);
}
