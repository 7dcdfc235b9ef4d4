/*
 * Builds a fixed, centered practice window with a four-tab pane (loops, lessons, sounds, settings)
 * above a right-aligned Close button. A switch listener swaps the selected tab's content table
 * into one shared container, so only that tab's content is in the layout. Each tab gets this
 * dialog and reports through onTabEvent, which routes by source to the matching UICanvas handler.
 * The Close button reaches clicked through UIChangeListener.
 */
package com.fenranor.piano.screens.dual.ui;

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

public class UITabbedDialog extends VisWindow implements UIEventListener {
    private UICanvas uiCanvas;
    private UIChangeListener uiChangeListener;

    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    UITabbedDialog(UICanvas uiCanvas) {
        super("Practice Lessons");
        this.uiCanvas = uiCanvas;

        uiChangeListener = new UIChangeListener(this);

        getTitleLabel().setAlignment(Align.center);
        columnDefaults(0).center();
        createPanel();
        row();
        addActionButton();
        // Packing after both rows are added sizes the window to all its content, and centering
        // afterwards uses that final size.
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
        style.draggable = false;
        TabbedPane tabbedPane = new TabbedPane(style);
        // This listener is registered before any tab is added or selected, so the switchTab(0)
        // below already fills the container with the Loops tab's content.
        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab(Tab tab) {
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        tabbedPane.add(new UILoopsTab(" Loops ", this));
        tabbedPane.add(new UILessonsTab(" Lessons ", this));
        tabbedPane.add(new UISoundTab(" Sounds ", this));
        tabbedPane.add(new UISettingsTab(" Settings ", this));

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

    void onTabEvent(String source, String eventName) {
        // Sources that match no case fall through and are ignored. Loop events leave the dialog
        // open, while lesson and settings events close it before forwarding.
        switch (source) {
            case "TAB_LOOPS":
                uiCanvas.onLoopEvent(eventName);
                break;

            case "TAB_ID_LESSONS":
                close();
                CS.debug(eventName);
                uiCanvas.onLessonEvent(eventName);
                break;

            case "TAB_SETTINGS":
                close();
                uiCanvas.onSettingsEvent(eventName);
                break;

            case "TAB_ID_SOUND":
                // An empty name, or one made only of dashes such as "---", reduces to length 0 and
                // is only logged.
                if (eventName.replace("-", "").length() == 0) {
                    CS.debug(eventName);
                    return;
                }
                // "Ghe" and "Ke" go to the left drum; any other name, for example "Ta", goes to
                // the right drum.
                if (eventName.equals("Ghe") || eventName.equals("Ke"))
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_LEFT_DRUM, eventName);
                else
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_RIGHT_DRUM, eventName);
                break;
        }
    }
}
