/*
 * Builds a tab listing the recordings that CS.csAudioRecorder reports when the tab is constructed,
 * one row per recording with a play button and a share image button, and a Stop Playback button
 * below. Clicks go to the owning UITabbedListDialog's onTabEvent tagged TAB_RECORDING, with the
 * actor's name as the id.
 */
package com.fenranor.piano.screens.dual.ui;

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

    /**
     * Same string as UILoopsTab.ID_BTN_STOP, the constant UICanvas matches for recordings.
     */
    public static final String ID_BTN_STOP_PLAYBACK = "ID_BTN_STOP_PLAYBACK";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    public static final String TAB_ID_RECORDING = "TAB_RECORDING";
    private String title;
    private Table content;
    private UITabbedListDialog uiTabbedListDialog;
    private Array<String> recordingFiles = new Array<String>(new String[] { "Flute with Tanpura", "Meditation (Sitar)", "Eagle Feather", "Native Spirit",
            "Mountain Joy(Sitar)", "Cimbalom", "Dhol Sarangi", "Hilly Area"});
    private UIChangeListener uiChangeListener;

    UIRecordingsTab(String title, UITabbedListDialog uiTabbedDialog) {
        super(false, false);
        this.uiTabbedListDialog = uiTabbedDialog;
        this.title = title;
        // Must exist before createRecordingsPanel, which hands it to each text button.
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createRecordingsPanel();
    }

    private VisTable createRecordingsPanel() {
        VisTable mainTable = new VisTable(true);
        mainTable.left();

        // Get refreshed recordings array
        this.recordingFiles = new Array<String>(CS.csAudioRecorder.getRecordingFiles());
        CS.debug("Total Recordings: " + recordingFiles.size);

        VisTable recordingsTable = new VisTable(true);
        for (int i = 1; i <= recordingFiles.size; i++) {
            String filename = recordingFiles.get(i-1);
            VisTextButton recordingButton = new VisTextButton(filename, uiChangeListener);
            // The file name doubles as the button id, so a click reports the file name itself.
            recordingButton.setName(filename);
            recordingButton.pad(10, 20, 10, 10);
            recordingsTable.add(recordingButton).grow();

            // icons
            VisTable shareCell = new VisTable(true);
            // Share ids put SHARE# before the file name, e.g. SHARE#song1, which keeps them
            // distinct from the play button's bare name.
            ImageButton shareButton = UIUtils.newImageButton("spriter/share.png", "spriter/share_pressed.png", "SHARE#" + filename, this);
            shareCell.add(shareButton).size(52, 52).pad(0, 10, 0, 10);
            recordingsTable.add(shareCell).grow();

            // Each recording ends its own row, so a row holds just its play button and share cell;
            // with no recordings the table is empty and only the stop button shows.
            recordingsTable.row().grow();
        }

        // stop playback
        VisTable buttonsTable = new VisTable(true);
        buttonsTable.right();
        VisTextButton stopButton = new VisTextButton("Stop Playback", this.uiChangeListener);
        stopButton.setName(ID_BTN_STOP_PLAYBACK);
        buttonsTable.add(stopButton).expand().grow().pad(10, 0, 0, 10);

        mainTable.pad(10, 20, 10, 20);
        mainTable.add(recordingsTable).grow().expand().row();
        mainTable.add(buttonsTable);

        return mainTable;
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
        return this.content;
    }
}
