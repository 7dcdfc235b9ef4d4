/*
 * Builds the recordings tab from the recorder's current file list, with one row per recording
 * holding a play button named after the file and a share button. A stop button sits at the bottom.
 * The list is read once, when the tab is constructed, so recordings made later appear only in a
 * newly built tab. Every change event reaches clicked through a shared UIChangeListener and is
 * passed on to the list dialog with the actor's name as the id.
 */
package com.fenranor.piano.screens.learn.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

import dormeren.CS;

class UIRecordingsTab extends Tab implements UIEventListener {
    public static final String TAB_ID_RECORDING = "TAB_RECORDING";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    public static final String ID_BTN_STOP_PLAYBACK = "ID_BTN_STOP_PLAYBACK";

    /**
     * This placeholder list is replaced in createRecordingsPanel before it is shown.
     */
    private Array<String> recordingFiles = new Array<>(new String[]{
            "Flute with Tanpura",
            "Meditation (Sitar)",
            "Eagle Feather",
            "Native Spirit",
            "Mountain Joy(Sitar)",
            "Cimbalom",
            "Dhol Sarangi",
            "Hilly Area",
    });

    private UITabbedListDialog uiTabbedListDialog;
    private String title;
    private Table content;
    private UIChangeListener uiChangeListener;

    UIRecordingsTab(String title, UITabbedListDialog instance) {
        super(false, false);
        this.uiTabbedListDialog = instance;
        this.title = title;

        // Assigned before the panel is built because each text button is constructed with it.
        uiChangeListener = new UIChangeListener(this);
        content = createRecordingsPanel();
    }

    private VisTable createRecordingsPanel() {
        VisTable root = new VisTable(true);
        root.left();

        // Get actual recording files
        recordingFiles = new Array<>(CS.csAudioRecorder.getRecordingFiles());
        CS.debug("Total Recordings: " + recordingFiles.size);

        VisTable table = new VisTable(true);

        for (int i = 1; i <= recordingFiles.size; i++) {
            String listElement = recordingFiles.get(i - 1);

            VisTextButton visTextButton = new VisTextButton(listElement, uiChangeListener);
            // The button name is the file name itself, so clicking it reports that file name as
            // the id.
            visTextButton.setName(listElement);
            visTextButton.pad(10, 20, 10, 10);

            table.add(visTextButton).grow();

            VisTable button_cell = new VisTable(true);
            ImageButton imageButton = UIUtils.newImageButton(
                    "spriter/share.png",
                    "spriter/share_pressed.png",
                    "SHARE#" + listElement,
                    this);

            button_cell.add(imageButton).size(52, 52).pad(0, 10, 0, 10);
            table.add(button_cell).grow();

            // Each recording gets its own row of two cells.
            table.row().grow();
        }

        VisTable stop_bar = new VisTable(true);
        stop_bar.right();
        VisTextButton visTextButton = new VisTextButton("Stop Playback", uiChangeListener);
        // This name string matches UILoopsTab.ID_BTN_STOP, so both tabs send the same stop id.
        visTextButton.setName(ID_BTN_STOP_PLAYBACK);

        stop_bar.add(visTextButton).expand().grow().pad(10, 0, 0, 10);

        root.pad(10, 20, 10, 20);
        root.add(table).grow().expand().row();
        root.add(stop_bar);

        return root;
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        uiTabbedListDialog.onTabEvent(TAB_ID_RECORDING, actor.getName());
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
