/*
 * Adapts scene2d's ChangeListener to UIEventListener, passing each change event and its actor to
 * the listener given at construction.
 */
package com.fenranor.piano.screens.dual.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class UIChangeListener extends ChangeListener {
    // This is Observer
    UIEventListener uiDialog;

    public UIChangeListener(UIEventListener dialog) {
        uiDialog = dialog;
    }

    @Override
    public void changed (ChangeEvent event, Actor actor) {
        uiDialog.clicked(event, actor);
    }
}
