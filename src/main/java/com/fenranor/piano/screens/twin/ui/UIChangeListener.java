/*
 * Adapts scene2d change events to UIEventListener, so each tab wraps itself once and receives
 * clicks and selections through clicked.
 */
package com.fenranor.piano.screens.twin.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * A wrapper to pass the events to uiDialog.
 */
public class UIChangeListener extends ChangeListener {
    UIEventListener uiDialog;

    public UIChangeListener(UIEventListener uiDialog) {
        this.uiDialog = uiDialog;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        uiDialog.clicked(event, actor);
    }
}
