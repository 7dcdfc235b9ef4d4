/*
 * Builds the loops tab as a two-column grid of text buttons, one per loop title, with a stop
 * button below it. Each button's change event goes through a shared UIChangeListener to clicked,
 * which reports the button name to the owning dialog. Loop buttons are named as sound files, and
 * the stop button is named ID_BTN_STOP.
 */
package com.fenranor.piano.screens.learn.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

class UILoopsTab extends Tab implements UIEventListener {
    public static final String TAB_ID_LOOPS = "TAB_LOOPS";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    public static final String ID_BTN_STOP = "ID_BTN_STOP_PLAYBACK";

    /**
     * Position sets the file number: the first title is named LOOP#1.ogg and the eighth
     * LOOP#8.ogg.
     */
    private Array<String> loopsArray = new Array<>(new String[]{
            "Flute with Tanpura",
            "Meditation (Sitar)",
            "Eagle Feather",
            "Native Spirit",
            "Mountain Joy(Sitar)",
            "Cimbalom",
            "Dhol Sarangi",
            "Hilly Area",
    });

    private UITabbedDialog uiTabbedDialog;
    private String title;
    private Table content;
    private UIChangeListener uiChangeListener;

    UILoopsTab(String title, UITabbedDialog instance) {
        super(false, false);
        this.uiTabbedDialog = instance;
        this.title = title;

        // The listener must exist before createLoopsPanel, since every button is constructed with
        // it.
        uiChangeListener = new UIChangeListener(this);
        content = createLoopsPanel();
    }

    private VisTable createLoopsPanel() {
        VisTable root = new VisTable(true);
        root.left();

        VisTable play_grid = new VisTable(true);

        for (int i = 1; i <= loopsArray.size; i++) {
            String listElement = loopsArray.get(i - 1);

            VisTextButton visTextButton = new VisTextButton(listElement, uiChangeListener);
            // Unlike lessons, the number here is one-based: i = 2, Meditation (Sitar), is named
            // LOOP#2.ogg.
            visTextButton.setName("LOOP#" + i + ".ogg");
            visTextButton.pad(10, 20, 10, 10);

            play_grid.add(visTextButton).grow();

            // Rows break after every second button, giving two loops per row.
            if (i % 2 == 0) {
                play_grid.row().grow();
            }
        }

        VisTable stop_bar = new VisTable(true);
        stop_bar.right();
        VisTextButton visTextButton = new VisTextButton("Stop Playback", uiChangeListener);
        visTextButton.setName(ID_BTN_STOP);

        stop_bar.add(visTextButton).expand().grow().pad(10, 0, 0, 10);

        root.pad(10, 20, 10, 20);
        root.add(play_grid).grow().expand().row();
        root.add(stop_bar);

        return root;
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        // The name alone identifies the button to the dialog.
        uiTabbedDialog.onTabEvent(TAB_ID_LOOPS, actor.getName());
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public Table getContentTable() {
        return content;
    }
}
