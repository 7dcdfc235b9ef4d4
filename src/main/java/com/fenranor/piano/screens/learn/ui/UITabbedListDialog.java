/*
 * Shows an "Audio Recordings" window in the same layout as the practice dialog: a tab strip above
 * a content area and a Close button below, here with a single Recordings tab. The tab reports back
 * through onTabEvent. Events starting with DELETE or SHARE carry a filename and are handled here
 * against the recorder's external file path. All other events go to UICanvas.onRecordingsEvent.
 * The Close button's change listener leads to clicked, which closes the window and notifies the
 * canvas.
 */
package com.fenranor.piano.screens.learn.ui;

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
    private UICanvas uiCanvas;

    private UIChangeListener uiChangeListener;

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
        VisTable visTable = new VisTable();
        VisTextButton closeBtn = UIUtils.newTextButton("Close", ID_BTN_CLOSE, uiChangeListener);
        closeBtn.pad(10, 20, 10, 20);

        visTable.add(closeBtn).grow();
        add(visTable).pad(0, 10, 20, 20).align(Align.right);
    }

    private void createPanel() {
        TableUtils.setSpacingDefaults(this);
        final VisTable container = new VisTable(true);
        // This is the skin's shared "default" style object, so the draggable change applies
        // wherever that style is used.
        TabbedPane.TabbedPaneStyle tabbedPaneStyle = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        tabbedPaneStyle.draggable = false;

        TabbedPane tabbedPane = new TabbedPane(tabbedPaneStyle);

        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab (Tab tab) {
                // Replacing the children keeps only the selected tab's content table in the
                // container.
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        //Add tabs to frame, the table in tab will be expanded and filled to available space
        tabbedPane.add(new UIRecordingsTab(" Recordings ", this));

        // There is only one tab, so index 0 is the Recordings tab; its content is placed by the
        // listener above.
        tabbedPane.switchTab(0);
        add(tabbedPane.getTable()).expandX().fillX();

        //Add table with tab content
        row();
        add(container).expand().grow();

        centerWindow();
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        close();
        uiCanvas.onDialogClosed();
    }

    void onTabEvent(String tabName, String event) {
        // A DELETE event removes the recording's file and a SHARE event shares it; the dialog is
        // closed before either happens.
        if (event.startsWith("DELETE") || event.startsWith("SHARE")) {
            close();
            uiCanvas.onDialogClosed();

            // The event must have the form COMMAND#filename. For example, "SHARE#take1.wav" splits
            // into "SHARE" and "take1.wav". Without a '#' there is no index 1, and anything after
            // a second '#' is dropped from the filename.
            String command = event.split("#")[0];
            String filename = event.split("#")[1];
            CS.debug(command + " # " + filename);

            if (event.startsWith("DELETE"))
                Gdx.files.absolute(CS.csAudioRecorder.getExternalFilepath(filename)).delete();
            else
                CS.shareFile(CS.csAudioRecorder.getExternalFilepath(filename));
        }
        else
            uiCanvas.onRecordingsEvent(event);
    }
}
