/*
 * Shows a "Practice Lessons" window with a strip of four tabs (Loops, Lessons, Sounds, Settings)
 * above a content area, and a Close button in a row below. Each tab is built with a reference to
 * this dialog and reports back through onTabEvent with a tab name and an event string. onTabEvent
 * routes the event to the matching UICanvas handler. The Close button's change listener leads to
 * clicked, which closes the window and notifies the canvas. The constructor adds the panel rows
 * before the button row, then packs and centers, so the window is sized to all of them.
 */
package com.fenranor.piano.screens.learn.ui;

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

    /**
     * Name given to the Close button; clicked does not look at the actor's name, so any change
     * routed through uiChangeListener closes the dialog.
     */
    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    private UICanvas uiCanvas;

    private UIChangeListener uiChangeListener;

    UITabbedDialog(UICanvas uiCanvas) {
        super("Practice Lessons");
        this.uiCanvas = uiCanvas;
        uiChangeListener = new UIChangeListener(this);

        getTitleLabel().setAlignment(Align.center);
        // Cells in column 0 default to centered; the button row overrides this with a right
        // alignment.
        columnDefaults(0).center();

        createPanel();
        row();
        addActionButton();

        // pack must run after every row is added, and centerWindow after pack, because centering
        // uses the packed size.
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
        // Skin.get hands back the skin's shared style object, so turning off dragging here also
        // affects other tabbed panes that use the "default" style.
        TabbedPane.TabbedPaneStyle tabbedPaneStyle = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        tabbedPaneStyle.draggable = false;

        TabbedPane tabbedPane = new TabbedPane(tabbedPaneStyle);

        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab (Tab tab) {
                // Clearing first keeps only the selected tab's content table in the container.
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        //Add tabs to frame, the table in tab will be expanded and filled to available space
        tabbedPane.add(new UILoopsTab(" Loops ", this));
        tabbedPane.add(new UILessonsTab(" Lessons ", this));
        tabbedPane.add(new UISoundTab(" Sounds ", this));
        tabbedPane.add(new UISettingsTab(" Settings ", this));

        // Selects the first tab added (Loops); the listener registered above puts its content
        // table into the container.
        tabbedPane.switchTab(0);
        add(tabbedPane.getTable()).expandX().fillX();

        //Add table with tab content
        row();
        // The container sits in its own row below the tab strip and takes the remaining space.
        add(container).expand().grow();

        centerWindow();
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        close();
        uiCanvas.onDialogClosed();
    }

    /**
     * Tab names without a case are ignored. Loops events leave the dialog open, while Lessons and
     * Settings events close it first. Unlike clicked, these paths do not call
     * uiCanvas.onDialogClosed.
     */
    void onTabEvent(String tabName, String event) {
        switch (tabName) {
            case "TAB_LOOPS":
                uiCanvas.onLoopEvent(event);
                break;
            case "TAB_ID_LESSONS":
                close();
                CS.debug(event);
                uiCanvas.onLessonEvent(event);
                break;
            case "TAB_SETTINGS":
                close();
                uiCanvas.onSettingsEvent(event);
                break;
            case "TAB_ID_SOUND":
                // An event made only of dashes, such as "--", becomes "" after the replace, so it
                // is only logged and not sent on.
                if (event.replace("-","").length() ==0) {
                    CS.debug(event);
                    return;
                }

                // Only "Ghe" and "Ke" go to the left drum; any other sound name goes to the right
                // drum.
                if ((event.equals("Ghe") || event.equals("Ke"))) {
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_LEFT_DRUM, event);
                }
                else {
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_RIGHT_DRUM, event);
                }
                break;
        }
    }
}
