/*
 * Adapts scene2d's ChangeListener so every change event on an attached actor is passed, with that
 * actor, to the UIEventListener given at construction.
 */
package com.fenranor.piano.screens.learn.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class UIChangeListener extends ChangeListener {
    UIEventListener uiDialog;

    public UIChangeListener(UIEventListener instance) {
        uiDialog = instance;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        uiDialog.clicked(event, actor);
    }
}
