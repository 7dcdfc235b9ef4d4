package com.fenranor.piano.screens.twin.ui;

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

/**
 * Modal-style window that hosts the twin screen's practice tabs and forwards each tab's event to
 * the canvas by tab id.
 */
public class UITabbedDialog extends VisWindow implements UIEventListener {
    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    private UIChangeListener uiChangeListener;
    private UICanvas uiCanvas;

    UITabbedDialog(UICanvas uiCanvas) {
        super("Practice Lessons");
        this.uiCanvas = uiCanvas;

        uiChangeListener = new UIChangeListener(this);
        getTitleLabel().setAlignment(Align.center);
        columnDefaults(0).center();
        // The tab panel is added before row() and the close button, so the button sits on its own
        // row below it.
        createPanel();
        row();
        addActionButton();
        // pack() runs after all content is added, so the window is sized to it before being
        // centred.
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

        final TabbedPane.TabbedPaneStyle style = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        // This changes the shared skin style object, so every TabbedPane built from the "default"
        // style also loses dragging.
        style.draggable = false;
        final TabbedPane tabbedPane = new TabbedPane(style);
        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab(Tab tab) {
                // Only the selected tab's content is kept in the container.
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        tabbedPane.add(new UILoopsTab(" Loops ", this));
        tabbedPane.add(new UILessonsTab(" Lessons ", this));
        tabbedPane.add(new UISoundTab(" Sounds ", this));
        tabbedPane.add(new UISettingsTab(" Settings ", this));

        // Selecting the first tab here fills the container before the window is packed.
        tabbedPane.switchTab(0);

        add(tabbedPane.getTable()).expandX().fillX();
        row();
        add(container).expand().grow();
        centerWindow();
    }


    /**
     * Only the close button uses this listener, so any change closes the dialog and the canvas
     * takes input back.
     */
    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        close();
        uiCanvas.onDialogClosed();
    }

    /**
     * Lessons and settings close the dialog first (the canvas then gives input back); sound and
     * loop events keep it open.
     */
    void onTabEvent(String tabId, String data) {
        switch (tabId) {
            case UISoundTab.TAB_ID_SOUND:
                // Data made only of dashes, or empty, is logged and not sent as a sound event.
                if (data.replace("-", "").length() == 0) CS.debug(data);
                else {
                    // "Ghe" and "Ke" are the left drum's items; every other value is the right drum.
                    if (data.equals("Ghe") || data.equals("Ke"))
                        uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_LEFT_DRUM, data);
                    else
                        uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_RIGHT_DRUM, data);
                }
                break;
            case UILessonsTab.TAB_ID_LESSONS:
                close();
                CS.debug(data);
                uiCanvas.onLessonEvent(data);
                break;
            case UISettingsTab.TAB_ID_SETTINGS:
                close();
                uiCanvas.onSettingsEvent(data);
                break;
            case UILoopsTab.TAB_ID_LOOPS:
                uiCanvas.onLoopEvent(data);
                break;
        }
    }
}
