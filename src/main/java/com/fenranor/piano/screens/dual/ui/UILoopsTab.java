/*
 * Builds a tab of eight loop buttons in a two-column grid, with a Stop Playback button beneath.
 * One UIChangeListener is shared by all buttons and routes changes to clicked, which gives the
 * owning UITabbedDialog the button's name tagged TAB_LOOPS. Button names serve as ids: loop
 * buttons carry a loop file name, and the stop button carries ID_BTN_STOP.
 */
package com.fenranor.piano.screens.dual.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

class UILoopsTab extends Tab implements UIEventListener {
    /**
     * Same string as UIRecordingsTab.ID_BTN_STOP_PLAYBACK, so one id means stop in both tabs.
     */
    public static final String ID_BTN_STOP = "ID_BTN_STOP_PLAYBACK";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    public static final String TAB_ID_LOOPS = "TAB_LOOPS";
    private String title;
    private Table content;
    private UITabbedDialog uiTabbedDialog;
    private Array<String> loopsArray = new Array<String>(new String[] { "Flute with Tanpura", "Meditation (Sitar)", "Eagle Feather", "Native Spirit",
            "Mountain Joy(Sitar)", "Cimbalom", "Dhol Sarangi", "Hilly Area"});
    private UIChangeListener uiChangeListener;

    UILoopsTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);
        this.uiTabbedDialog = uiTabbedDialog;
        this.title = title;
        // Created before the panel is built, because every button receives it at construction.
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createLoopsPanel();
    }

    private VisTable createLoopsPanel() {
        VisTable mainTable = new VisTable(true);
        mainTable.left();

        VisTable loopsTable = new VisTable(true);
        for (int i = 1; i <= loopsArray.size; i++) {
            String loopName = loopsArray.get(i-1);
            VisTextButton loopButton = new VisTextButton(loopName, uiChangeListener);
            // Names are positional and count from one, e.g. the sixth title, Cimbalom, is named
            // LOOP#6.ogg, so reordering the list changes which file name each title sends.
            loopButton.setName("LOOP#" + i + ".ogg");
            loopButton.pad(10, 20, 10, 10);
            loopsTable.add(loopButton).grow();

            // Breaking the row after every even i gives two buttons per row: eight loops make four
            // rows.
            if (i%2 == 0) {
                loopsTable.row().grow();
            }
        }

        VisTable buttonsTable = new VisTable(true);
        buttonsTable.right();
        VisTextButton stopButton = new VisTextButton("Stop Playback", this.uiChangeListener);
        stopButton.setName(ID_BTN_STOP);
        buttonsTable.add(stopButton).expand().grow().pad(10, 0, 0, 10);

        mainTable.pad(10, 20, 10, 20);
        mainTable.add(loopsTable).grow().expand().row();
        mainTable.add(buttonsTable);

        return mainTable;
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
