/*
 * Builds a loops tab: a two-column grid with one text button per loop title, then a "Stop
 * Playback" button below it. All buttons share one UIChangeListener, which calls clicked. clicked
 * passes the button's name, not its label, to UITabbedDialog.onTabEvent under TAB_ID_LOOPS. Loop
 * buttons are named by position as file names, and the stop button uses ID_BTN_STOP.
 */
package com.fenranor.piano.screens.twin.ui;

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
    /**
     * Its value matches UIRecordingsTab.ID_BTN_STOP_PLAYBACK, so the stop buttons of both tabs
     * send the same id.
     */
    public static final String ID_BTN_STOP = "ID_BTN_STOP_PLAYBACK";

    private Array<String> loopsArray = new Array<String>(new String[]{"Flute with Tanpura", "Meditation (Sitar)", "Eagle Feather", "Native Spirit",
            "Mountain Joy(Sitar)", "Cimbalom", "Dhol Sarangi", "Hilly Area"});

    private UITabbedDialog uiTabbedDialog;
    private String title;
    private UIChangeListener uiChangeListener;
    private Table content;

    UILoopsTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);

        this.uiTabbedDialog = uiTabbedDialog;
        this.title = title;
        // The listener must exist before createLoopsPanel runs, because the panel gives it to
        // every button it creates.
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createLoopsPanel();
    }

    private VisTable createLoopsPanel() {
        VisTable starterTable = new VisTable(true);
        starterTable.left();
        VisTable gridTable = new VisTable(true);

        for (int i = 1; i <= loopsArray.size; i++) {
            String loopName = loopsArray.get(i - 1);
            VisTextButton button = new VisTextButton(loopName, uiChangeListener);
            // Names are 1-based file names: the first title becomes "LOOP#1.ogg" and the eighth
            // becomes "LOOP#8.ogg". The order of loopsArray therefore decides which file each
            // title plays through UICanvas.onLoopEvent.
            button.setName("LOOP#" + i + ".ogg");
            button.pad(10, 20, 10, 10);
            gridTable.add(button).grow();
            // A row ends after every second button, so eight loops fill four rows.
            if (i % 2 == 0) gridTable.row().grow();
        }

        VisTable buttonCell = new VisTable(true);
        buttonCell.right();

        VisTextButton button = new VisTextButton("Stop Playback", uiChangeListener);
        button.setName(ID_BTN_STOP);
        buttonCell.add(button).expand().grow().pad(10, 0, 0, 10);

        starterTable.pad(10, 20, 10, 20);
        starterTable.add(gridTable).grow().expand().row();
        starterTable.add(buttonCell);

        return starterTable;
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
        return content;
    }

}
