/*
 * Static factories for the VisUI and scene2d widgets used by the learn screens. Buttons get their
 * id set as the actor name, so a shared listener can tell them apart. Tables can be given a left,
 * right or center alignment. Image buttons are built from two internal image files and forward
 * their changes to a UIEventListener.
 */
package com.fenranor.piano.screens.learn.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class UIUtils {

    /**
     * Alignment choices read by newTable.
     */
    enum DIR {RIGHT, LEFT, CENTER}

    public static VisTextButton newTextButton(String text, String id, UIChangeListener uiChangeListener) {
        VisTextButton visTextButton = new VisTextButton(text, uiChangeListener);
        visTextButton.setName(id);
        return visTextButton;
    }

    public static VisLabel newLabel(String s) {
        return new VisLabel(s);
    }

    /**
     * dir is compared by identity against DIR values only, so null or a constant of any other enum
     * leaves the table's default alignment.
     */
    public static VisTable newTable(boolean spacing, Enum dir) {
        VisTable visTable = new VisTable(spacing);
        if (dir == DIR.CENTER) visTable.center();
        if (dir == DIR.LEFT) visTable.left();
        if (dir == DIR.RIGHT) visTable.right();
        return visTable;
    }

    /**
     * Each call loads two new Textures from internal files; they are referenced only through the
     * button's drawables.
     */
    public static ImageButton newImageButton(String releasedImagePath, String pressedImagePath, String btnId, final UIEventListener uiEventListener) {
        Texture texture = new Texture(Gdx.files.internal(releasedImagePath));
        TextureRegion textureRegion = new TextureRegion(texture);
        Drawable released = new TextureRegionDrawable(textureRegion);

        Texture texture2 = new Texture(Gdx.files.internal(pressedImagePath));
        TextureRegion textureRegion2 = new TextureRegion(texture2);
        Drawable pressed = new TextureRegionDrawable(textureRegion2);

        ImageButton imageButton = new ImageButton(released, pressed);
        imageButton.setName(btnId);
        // Forwards the change with the button as actor, so the receiver can read the name set from
        // btnId.
        imageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                uiEventListener.clicked(event, actor);
            }
        });

        return imageButton;
    }
}
