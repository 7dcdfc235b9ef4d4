/*
 * Builds the loops tab: eight loop buttons in two columns, with a Stop Playback button beneath.
 * Every button shares one UIChangeListener, so any click reaches clicked, which passes the
 * button's name to the dialog under TAB_LOOPS. Loop buttons are named LOOP#1.ogg to LOOP#8.ogg,
 * and the stop button is named ID_BTN_STOP.
 */
package com.fenranor.piano.screens.full.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

class UILoopsTab extends Tab implements UIEventListener {
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    /**
     * Holds the same text as UIRecordingsTab.ID_BTN_STOP_PLAYBACK.
     */
    public static final String ID_BTN_STOP = "ID_BTN_STOP_PLAYBACK";
    public static final String TAB_ID_LOOPS = "TAB_LOOPS";
    private Array<String> loopsArray = new Array<String>(new String[]{"Flute with Tanpura", "Meditation (Sitar)", "Eagle Feather",
            "Native Spirit", "Mountain Joy(Sitar)", "Cimbalom", "Dhol Sarangi", "Hilly Area"});
    private UITabbedDialog uiTabbedDialog;
    private String title;
    private UIChangeListener uiChangeListener;
    private Table content;

    UILoopsTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);
        this.uiTabbedDialog = uiTabbedDialog;
        this.title = title;
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createLoopsPanel();
    }

    private VisTable createLoopsPanel() {
        VisTable root = new VisTable(true);
        root.left();

        VisTable gridTable = new VisTable(true);

        for (int i = 1; i <= loopsArray.size; i++) {
            String loopName = loopsArray.get(i - 1);
            VisTextButton loopButton = new VisTextButton(loopName, uiChangeListener);
            // Numbering starts at 1, unlike the 0-based lesson names, so the first loop is
            // LOOP#1.ogg.
            loopButton.setName("LOOP#" + i + ".ogg");
            loopButton.pad(10, 20, 10, 10);
            gridTable.add(loopButton).grow();

            // Ends a row after each even i, giving two buttons per row; eight loops make four
            // rows.
            if (i % 2 == 0) {
                gridTable.row().grow();
            }
        }

        VisTable buttonGrid = new VisTable(true);
        buttonGrid.right();

        VisTextButton stopPlaybackButton = new VisTextButton("Stop Playback", uiChangeListener);
        stopPlaybackButton.setName(ID_BTN_STOP);
        buttonGrid.add(stopPlaybackButton).expand().grow().pad(10, 0, 0, 10);

        root.pad(10, 20, 10, 20);
        // The grid takes the spare space, and the stop button sits on its own row below,
        // right-aligned inside buttonGrid.
        root.add(gridTable).grow().expand().row();
        root.add(buttonGrid);
        return root;
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        uiTabbedDialog.onTabEvent(TAB_ID_LOOPS, actor.getName());
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public Table getContentTable() {
        return this.content;
    }
}
