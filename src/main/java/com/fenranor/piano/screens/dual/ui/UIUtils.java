/*
 * Static factories for the dialogs' widgets. Text and image buttons carry an id as their actor
 * name and send change events to a given listener, labels wrap VisLabel, and tables take an
 * optional alignment from the local DIR enum.
 */
package com.fenranor.piano.screens.dual.ui;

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

public class UIUtils {
    public static VisTextButton newTextButton(String label, String id, UIChangeListener uiChangeListener) {
        VisTextButton btn = new VisTextButton(label, uiChangeListener);
        // The actor name is the id, which lets one shared listener tell the buttons apart.
        btn.setName(id);
        return btn;
    }

    public static VisLabel newLabel(String label) {
        return new VisLabel(label);
    }

    public static VisTable newTable(boolean autoSpacingEnabled, Enum align) {
        VisTable table = new VisTable(autoSpacingEnabled);
        // Comparison is by identity, so null or a value of any other enum leaves the table's
        // default alignment.
        if (align == DIR.CENTER) table.center();
        if (align == DIR.LEFT) table.left();
        if (align == DIR.RIGHT) table.right();
        return table;
    }

    public static ImageButton newImageButton(String upImagePath, String downImagePath, String id, final UIEventListener listener) {
        // Each call loads two new textures from internal assets, one for the up state and one for
        // the pressed state.
        ImageButton btn = new ImageButton(
                new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal(upImagePath)))),
                new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal(downImagePath)))));
        btn.setName(id);
        // Every change event on the button, such as a click, is passed to listener.clicked with
        // the event and the button.
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                listener.clicked(event, actor);
            }
        });
        return btn;
    }

    enum DIR {
        RIGHT, LEFT, CENTER;
    }
}
