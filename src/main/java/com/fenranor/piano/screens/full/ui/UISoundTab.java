/*
 * Builds the sound tab: two stacked panes, one for the left drum and one for the right, each with
 * a select box of stroke names. Both boxes share one UIChangeListener, so a selection change
 * reaches clicked. clicked sends the selected text, not the box's name, to the dialog under
 * TAB_ID_SOUND. The DRUMS values serve only as the boxes' names.
 */
package com.fenranor.piano.screens.full.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

public class UISoundTab extends Tab implements UIEventListener {
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    public static final String TAB_ID_SOUND = "TAB_ID_SOUND";
    private UITabbedDialog uiTabbedDialog;
    private UIChangeListener uiChangeListener;
    private String title;
    private Table content;

    UISoundTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);
        this.uiTabbedDialog = uiTabbedDialog;
        this.uiChangeListener = new UIChangeListener(this);
        this.title = title;
        this.content = createSoundPanel();
    }

    private VisTable createSoundPanel() {

        VisTable left = UIUtils.newTable(true, UIUtils.DIR.CENTER);
        left.add(UIUtils.newLabel("Left (Bahina)"));

        left.row().colspan(2);
        left.add(UIUtils.newLabel("Syahi")).left();
        VisSelectBox<String> leftBox = new VisSelectBox<String>();
        leftBox.setName(DRUMS.ID_LEFT_DRUM.toString());
        leftBox.setItems("-----", "Ghe", "Ke");
        // Added after setItems, so any change event raised while the items are filled is not
        // heard.
        leftBox.addListener(uiChangeListener);
        left.add(leftBox).left();
        left.row().left().grow().expand();

        VisTable right = UIUtils.newTable(true, UIUtils.DIR.CENTER);
        right.add(UIUtils.newLabel("Right (Dahina)"));

        right.row().colspan(2);
        right.add(UIUtils.newLabel("Syahi")).left();
        VisSelectBox<String> rightBox = new VisSelectBox<String>();
        rightBox.setItems("-----", "Tun", "Te");
        rightBox.setName(DRUMS.ID_RIGHT_DRUM.toString());
        rightBox.addListener(uiChangeListener);
        right.add(rightBox).left();
        right.row().grow().expand();

        // The third argument makes the split vertical, placing the left drum's table above the
        // right drum's.
        VisSplitPane splitPane = new VisSplitPane(left, right, true);

        VisTable mainTable = UIUtils.newTable(true, UIUtils.DIR.LEFT);
        mainTable.add(splitPane).fill().expand();

        return mainTable;
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        // The cast holds because this listener is attached only to the two select boxes.
        VisSelectBox<String> vsb = (VisSelectBox<String>) actor;
        String str = vsb.getSelected();
        // the placeholder entry selects no sound
        if (str.equals("-----")) return;
        // Both boxes report under the same tab id, so the receiver can tell the drums apart only
        // by the stroke text, e.g. Ghe from the left box or Tun from the right.
        uiTabbedDialog.onTabEvent(TAB_ID_SOUND, str);
    }

    @Override
    public String getTabTitle() {
        return this.title;
    }

    @Override
    public Table getContentTable() {
        return this.content;
    }

    /**
     * Given to the select boxes as names via toString.
     */
    public enum DRUMS {
        ID_RIGHT_DRUM, ID_LEFT_DRUM
    }
}
