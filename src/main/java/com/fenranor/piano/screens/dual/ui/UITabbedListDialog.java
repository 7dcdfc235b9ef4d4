/*
 * Builds a fixed, centered "Audio Recordings" window with a single recordings tab above a
 * right-aligned Close button, swapping the selected tab's content into a shared container. The tab
 * reports through onTabEvent. Delete and share commands close the dialog and act on the recording
 * file at the path the audio recorder gives for its name. Any other event goes to
 * UICanvas.onRecordingsEvent with the dialog left open, and Close reaches clicked through
 * UIChangeListener.
 */
package com.fenranor.piano.screens.dual.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.TableUtils;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPane;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPaneAdapter;

import dormeren.CS;

public class UITabbedListDialog extends VisWindow implements UIEventListener {
    private UICanvas uiCanvas;
    private UIChangeListener uiChangeListener;

    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    UITabbedListDialog(UICanvas uiCanvas) {
        super("Audio Recordings");
        this.uiCanvas = uiCanvas;

        uiChangeListener = new UIChangeListener(this);

        getTitleLabel().setAlignment(Align.center);
        columnDefaults(0).center();

        createPanel();
        row();
        addActionButton();

        pack();
        centerWindow();
        setMovable(false);
    }

    private void addActionButton() {
        VisTable closeTable = new VisTable();
        VisTextButton closeButton = UIUtils.newTextButton("Close", ID_BTN_CLOSE, uiChangeListener);
        closeButton.pad(10f, 20f, 10f, 20f);

        closeTable.add(closeButton).grow();

        add(closeTable).pad(0, 10f, 20f, 20f).align(Align.right);
    }

    private void createPanel() {
        TableUtils.setSpacingDefaults(this);

        final VisTable container = new VisTable(true);
        TabbedPane.TabbedPaneStyle style = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        // The style object is taken from the skin, so turning off dragging here also applies
        // wherever else the skin's default tabbed-pane style is used.
        style.draggable = false;
        TabbedPane tabbedPane = new TabbedPane(style);
        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab(Tab tab) {
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        tabbedPane.add(new UIRecordingsTab(" Recordings ", this));

        tabbedPane.switchTab(0);

        add(tabbedPane.getTable()).expandX().fillX();
        row();
        add(container).expand().grow();

        centerWindow();
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        close();
        uiCanvas.onDialogClosed();
    }

    /**
     * The source argument is not consulted; routing depends on the event name alone.
     */
    void onTabEvent(String source, String eventName) {
        // Share and delete events carry "COMMAND#filename"; both are split at '#', and a missing
        // '#' makes index 1 throw. A delete removes the file, a share goes to shareFile.
        if (eventName.startsWith("DELETE") || eventName.startsWith("SHARE")) {
            // The dialog is closed and the canvas notified before the file is touched, so the
            // dialog is already gone if the delete or share then fails.
            close();
            uiCanvas.onDialogClosed();
            // Only the first two '#' pieces are read: "DELETE#a#b.wav" gives command "DELETE" and
            // filename "a".
            String command = eventName.split("#")[0];
            String filename = eventName.split("#")[1];
            CS.debug(command + " # " + filename);
            if (eventName.startsWith("DELETE")) {
                // Deletion uses the same recorder path for the name that the share branch passes
                // to shareFile.
                Gdx.files.absolute(CS.csAudioRecorder.getExternalFilepath(filename)).delete();
            } else {
                CS.shareFile(CS.csAudioRecorder.getExternalFilepath(filename));
            }
        } else {
            // Events without a DELETE or SHARE prefix reach the canvas unchanged and keep the
            // dialog open.
            uiCanvas.onRecordingsEvent(eventName);
        }
    }
}
