/*
 * Adapts scene2d's ChangeListener to UIEventListener: each change event on an actor it is attached
 * to goes to the owner's clicked, so one instance serves all of a tab's widgets.
 */
package com.fenranor.piano.screens.full.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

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
