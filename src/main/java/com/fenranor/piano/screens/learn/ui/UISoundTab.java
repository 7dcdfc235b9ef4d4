/*
 * Builds the sound tab from two panels, one per drum, each with a title, a label and a select box
 * of stroke names, stacked in a split pane. Selecting an item fires a change event that reaches
 * clicked through a shared UIChangeListener. clicked passes the selected text to the owning dialog
 * under TAB_ID_SOUND.
 */
package com.fenranor.piano.screens.learn.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

public class UISoundTab extends Tab implements UIEventListener {
    public static final String TAB_ID_SOUND = "TAB_ID_SOUND";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    private UITabbedDialog uiTabbedDialog;
    private UIChangeListener uiChangeListener;
    private String title;
    private Table content;

    UISoundTab(String title, UITabbedDialog instance) {
        super(false, false);
        this.uiTabbedDialog = instance;
        // Set before createSoundPanel, which attaches it to both select boxes.
        this.uiChangeListener = new UIChangeListener(this);
        this.title = title;

        content = createSoundPanel();
    }

    private VisTable createSoundPanel() {
        // left drum
        VisTable leftPanel = UIUtils.newTable(true, UIUtils.DIR.CENTER);
        leftPanel.add(UIUtils.newLabel("Left (Bahina)"));
        leftPanel.row().colspan(2);
        leftPanel.add(UIUtils.newLabel("Syahi")).left();

        VisSelectBox leftSelectBox = new VisSelectBox();
        leftSelectBox.setName(DRUMS.ID_LEFT_DRUM.toString());
        leftSelectBox.setItems("-----", "Ghe", "Ke");
        // The listener is attached after setItems, so any change event fired while filling the box
        // is not received.
        leftSelectBox.addListener(uiChangeListener);
        leftPanel.add(leftSelectBox).left();
        leftPanel.row().left().grow().expand();

        // right drum
        VisTable rightPanel = UIUtils.newTable(true, UIUtils.DIR.CENTER);
        rightPanel.add(UIUtils.newLabel("Right (Dahina)"));
        rightPanel.row().colspan(2);
        rightPanel.add(UIUtils.newLabel("Syahi")).left();

        VisSelectBox rightSelectBox = new VisSelectBox();
        rightSelectBox.setItems("-----", "Tun", "Te");
        rightSelectBox.setName(DRUMS.ID_RIGHT_DRUM.toString());
        rightSelectBox.addListener(uiChangeListener);
        rightPanel.add(rightSelectBox).left();
        rightPanel.row().grow().expand();

        // final panel
        VisSplitPane pane = new VisSplitPane(leftPanel, rightPanel, true);
        VisTable root = UIUtils.newTable(true, UIUtils.DIR.LEFT);
        root.add(pane).fill().expand();

        return root;
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        // The cast holds because only the two select boxes register this listener; the reported
        // value is the item text, such as Ghe, not the box name.
        String selectedItem = ((VisSelectBox)actor).getSelected().toString();
        if(selectedItem.equals("-"))
            return;

        uiTabbedDialog.onTabEvent(TAB_ID_SOUND, selectedItem);
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public Table getContentTable() {
        return content;
    }

    /**
     * Names for the two drum select boxes; each constant's toString becomes the actor name.
     */
    public enum DRUMS {
        ID_RIGHT_DRUM,
        ID_LEFT_DRUM,
    }
}
