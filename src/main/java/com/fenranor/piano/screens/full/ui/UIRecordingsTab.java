/*
 * Builds the recordings tab from the files CS.csAudioRecorder reports, with a Stop Playback button
 * below. Each recording gets one row: a button named by its file name and a share button named
 * SHARE# plus that name. All widgets report through clicked, which hands the actor's name to the
 * list dialog under TAB_RECORDING. The list is read once, when the tab is built, so recordings
 * made later appear only in a tab built afterwards.
 */
package com.fenranor.piano.screens.full.ui;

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
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    public static final String ID_BTN_STOP_PLAYBACK = "ID_BTN_STOP_PLAYBACK";
    public static final String TAB_ID_RECORDING = "TAB_RECORDING";
    /**
     * Only a starting value; createRecordingsPanel replaces it before any row is built.
     */
    private Array<String> recordingFiles = new Array<String>(new String[]{"Flute with Tanpura", "Meditation (Sitar)", "Eagle Feather",
            "Native Spirit", "Mountain Joy(Sitar)", "Cimbalom", "Dhol Sarangi", "Hilly Area"});
    private UITabbedListDialog uiTabbedListDialog;
    private String title;
    private UIChangeListener uiChangeListener;
    private Table content;

    UIRecordingsTab(String title, UITabbedListDialog uiTabbedListDialog) {
        super(false, false);
        this.uiTabbedListDialog = uiTabbedListDialog;
        this.title = title;
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createRecordingsPanel();
    }

    private VisTable createRecordingsPanel() {
        VisTable root = new VisTable(true);
        root.left();

        // The recorder's list replaces the initial titles. If it is empty, the grid has no rows
        // and only the stop button shows.
        recordingFiles = new Array<String>(CS.csAudioRecorder.getRecordingFiles());
        CS.debug("Total Recordings: " + recordingFiles.size);

        VisTable gridTable = new VisTable(true);

        for (int i = 1; i <= recordingFiles.size; i++) {
            String filename = recordingFiles.get(i - 1);
            VisTextButton recordingButton = new VisTextButton(filename, uiChangeListener);
            // The file name doubles as the actor name, so a click reports the file name itself.
            recordingButton.setName(filename);
            recordingButton.pad(10, 20, 10, 10);
            gridTable.add(recordingButton).grow();

            ImageButton shareImageButton = UIUtils.newImageButton("spriter/share.png", "spriter/share_pressed.png",
                    "SHARE#" + filename, this);
            VisTable imageCell = new VisTable(true);
            imageCell.add(shareImageButton).size(52, 52).pad(0, 10, 0, 10);
            gridTable.add(imageCell).grow();

            // Each recording ends its own row, unlike the two-column loops grid.
            gridTable.row().grow();
        }

        VisTable buttonGrid = new VisTable(true);
        buttonGrid.right();

        VisTextButton stopPlaybackButton = new VisTextButton("Stop Playback", uiChangeListener);
        stopPlaybackButton.setName(ID_BTN_STOP_PLAYBACK);
        buttonGrid.add(stopPlaybackButton).expand().grow().pad(10, 0, 0, 10);

        root.pad(10, 20, 10, 20);
        root.add(gridTable).grow().expand().row();
        root.add(buttonGrid);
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
        return this.content;
    }
}
