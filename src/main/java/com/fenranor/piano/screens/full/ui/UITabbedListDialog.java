/*
 * Shows a non-movable, centred window holding a single Recordings tab above a Close button. It
 * turns the tab's string events either into file actions or into UICanvas calls. Data beginning
 * with DELETE or SHARE names a recording whose path comes from
 * CS.csAudioRecorder.getExternalFilepath, and any other data passes to onRecordingsEvent. The
 * Close button reports through UIChangeListener to clicked, which closes the window and notifies
 * the canvas.
 */
package com.fenranor.piano.screens.full.ui;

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
    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    private UIChangeListener uiChangeListener;
    private UICanvas uiCanvas;

    UITabbedListDialog(UICanvas uiCanvas) {
        super("Audio Recordings");
        this.uiCanvas = uiCanvas;

        // Created before addActionButton runs, because the Close button is wired to this listener.
        uiChangeListener = new UIChangeListener(this);
        getTitleLabel().setAlignment(Align.center);
        columnDefaults(0).center();
        createPanel();
        row();
        addActionButton();
        // pack runs after both rows exist so the window fits its content, and centerWindow then
        // uses the packed size.
        pack();
        centerWindow();
        setMovable(false);
    }

    private void addActionButton() {
        VisTable table = new VisTable();
        VisTextButton btnClose = UIUtils.newTextButton("Close", ID_BTN_CLOSE, uiChangeListener);

        btnClose.pad(10, 20, 10, 20);

        table.add(btnClose).grow();
        add(table).pad(0, 10, 20, 20).align(Align.right);
    }

    private void createPanel() {
        TableUtils.setSpacingDefaults(this);
        final VisTable container = new VisTable(true);

        // The style object is taken from the skin, so disabling dragging here also applies to
        // other panes that use the skin's "default" tabbed-pane style.
        final TabbedPane.TabbedPaneStyle style = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        style.draggable = false;
        final TabbedPane tabbedPane = new TabbedPane(style);
        // Each switch replaces the container's children with the selected tab's content table.
        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab(Tab tab) {
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        tabbedPane.add(new UIRecordingsTab(" Recordings ", this));

        // switchTab(0) runs after the listener is attached, so the container shows the recordings
        // content when the window opens.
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

    void onTabEvent(String tabId, String data) {
        // Both DELETE and SHARE data are split on "#"; a delete removes the recording's file and a
        // share hands it to shareFile.
        if (data.startsWith("DELETE") || data.startsWith("SHARE")) {
            // The window closes and the canvas is notified before the file is touched, so both
            // happen whatever the file step does. Data must hold a "#" after the command:
            // "SHARE#take1.wav" gives command "SHARE" and filename "take1.wav", while "SHARE"
            // alone throws on index 1. The prefix test also matches longer words such as
            // "SHAREALL#x".
            close();
            uiCanvas.onDialogClosed();
            String command = data.split("#")[0];
            String filename = data.split("#")[1];
            CS.debug(command + " # " + filename);
            if (data.startsWith("DELETE")) {
                // FileHandle.delete returns whether anything was removed; that result is not
                // checked here, so a missing file passes without notice.
                Gdx.files.absolute(CS.csAudioRecorder.getExternalFilepath(filename)).delete();
            } else {
                CS.shareFile(CS.csAudioRecorder.getExternalFilepath(filename));
            }
        } else {
            // All other data, including an empty string, goes to the canvas unchanged.
            uiCanvas.onRecordingsEvent(data);
        }
    }
}
