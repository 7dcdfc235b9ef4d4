/*
 * Builds the recordings tab for UITabbedListDialog from the recorder's file list. Each recording
 * gets one row with a play button named by the file and a share image button named "SHARE#" plus
 * the file; a "Stop Playback" button comes last. clicked forwards the button name to the dialog
 * under TAB_ID_RECORDING. The list is read once, during construction, so recordings made later
 * appear only in a newly created tab.
 */
package com.fenranor.piano.screens.twin.ui;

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
     * These initial entries are replaced in createRecordingsPanel by the recorder's actual file list.
     */
    private Array<String> recordingFiles = new Array<String>(new String[]{"Flute with Tanpura", "Meditation (Sitar)", "Eagle Feather", "Native Spirit",
            "Mountain Joy(Sitar)", "Cimbalom", "Dhol Sarangi", "Hilly Area"});

    private UITabbedListDialog uiTabbedListDialog;
    private String title;
    private UIChangeListener uiChangeListener;
    private Table content;

    /**
     * The tab is neither savable nor closeable by the user.
     */
    UIRecordingsTab(String title, UITabbedListDialog uiTabbedListDialog) {
        super(false, false);

        this.uiTabbedListDialog = uiTabbedListDialog;
        this.title = title;
        // The listener must be set before createRecordingsPanel runs, because the panel attaches
        // it to every play button and the stop button.
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createRecordingsPanel();
    }

    private VisTable createRecordingsPanel() {
        VisTable starterTable = new VisTable(true);
        starterTable.left();
        // Replaces the initial entries with a fresh copy of the recorder's list. If the recorder
        // returns no files, the grid stays empty and only the stop button is shown.
        recordingFiles = new Array<String>(CS.csAudioRecorder.getRecordingFiles());
        CS.debug("Total Recordings: " + recordingFiles.size);
        VisTable gridTable = new VisTable(true);

        for (int i = 1; i <= recordingFiles.size; i++) {
            String filename = recordingFiles.get(i - 1);
            VisTextButton button = new VisTextButton(filename, uiChangeListener);
            // The file name itself is the event id, which UICanvas.onRecordingsEvent passes to
            // playRecording in its default case.
            button.setName(filename);
            button.pad(10, 20, 10, 10);
            gridTable.add(button).grow();

            VisTable buttonCell = new VisTable(true);
            // The "SHARE#" prefix keeps this id distinct from the play button's id; a file "take1"
            // gives "SHARE#take1".
            ImageButton shareButton = UIUtils.newImageButton("spriter/share.png", "spriter/share_pressed.png", "SHARE#" + filename, this);
            buttonCell.add(shareButton).size(52, 52).pad(0, 10, 0, 10);
            gridTable.add(buttonCell).grow();

            // Each recording ends its own row, so every row holds exactly two cells: play and
            // share.
            gridTable.row().grow();
        }

        VisTable buttonCell = new VisTable(true);
        buttonCell.right();

        VisTextButton button = new VisTextButton("Stop Playback", uiChangeListener);
        button.setName(ID_BTN_STOP_PLAYBACK);
        buttonCell.add(button).expand().grow().pad(10, 0, 0, 10);

        starterTable.pad(10, 20, 10, 20);
        starterTable.add(gridTable).grow().expand().row();
        starterTable.add(buttonCell);

        return starterTable;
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
