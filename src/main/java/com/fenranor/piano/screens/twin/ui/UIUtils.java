/*
 * Static helpers build the labels, tables and buttons for the twin screen's dialogs. Each button
 * carries its action id as the actor name, so one listener can serve several buttons. Text buttons
 * report through a UIChangeListener. Image buttons pass their change events straight to a
 * UIEventListener.
 */
package com.fenranor.piano.screens.twin.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * Static factories for the scene2d and VisUI widgets used by the twin screen's dialogs and tabs.
 */
public class UIUtils {
    public static VisTextButton newTextButton(String name, String actionId, UIChangeListener uiChangeListener) {
        VisTextButton button = new VisTextButton(name, uiChangeListener);
        // The id is stored as the actor name, where a shared listener can read it.
        button.setName(actionId);
        return button;
    }

    public static VisLabel newLabel(String labelText) {
        return new VisLabel(labelText);
    }

    enum DIR {
        RIGHT, LEFT, CENTER
    }

    /**
     * dir is compared by identity with the DIR constants, so null or a value of another enum
     * leaves the table's default alignment.
     */
    public static VisTable newTable(boolean pad, Enum dir) {
        VisTable table = new VisTable(pad);

        if (dir == DIR.CENTER)
            table.center();
        if (dir == DIR.LEFT)
            table.left();
        if (dir == DIR.RIGHT)
            table.right();

        return table;
    }

    public static ImageButton newImageButton(String upImagePath, String downImagePath, String imageButtonId, final UIEventListener uiEventListener) {
        // Each call loads both images as new textures: the first is the normal look, the second
        // the pressed one.
        ImageButton imageButton = new ImageButton(
                new TextureRegionDrawable(
                        new TextureRegion(new Texture(Gdx.files.internal(upImagePath)))),
                new TextureRegionDrawable(
                        new TextureRegion(new Texture(Gdx.files.internal(downImagePath)))));
        imageButton.setName(imageButtonId);
        imageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Forwards every change event to the listener; the actor name is the event id.
                uiEventListener.clicked(event, actor);
            }
        });

        return imageButton;
    }
}
