/*
 * Builds the sound tab, a split pane with one select box per drum side. The left box offers "Ghe"
 * and "Ke" and the right offers "Tun" and "Te", each after a "-----" placeholder. Both boxes share
 * one UIChangeListener, so clicked runs whenever a selection changes. clicked forwards the
 * selected item's text, not the box name, to UITabbedDialog under TAB_ID_SOUND and skips the
 * placeholder.
 */
package com.fenranor.piano.screens.twin.ui;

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


    UISoundTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);

        this.uiTabbedDialog = uiTabbedDialog;
        // The listener is created before createSoundPanel runs, because both select boxes register
        // it.
        this.uiChangeListener = new UIChangeListener(this);
        this.title = title;
        this.content = createSoundPanel();
    }

    private VisTable createSoundPanel() {
        VisTable leftTable = UIUtils.newTable(true, UIUtils.DIR.CENTER);
        leftTable.add(UIUtils.newLabel("Left (Bahina)"));
        leftTable.row().colspan(2);
        leftTable.add(UIUtils.newLabel("Syahi")).left();
        VisSelectBox<String> leftSelectBox = new VisSelectBox<String>();
        leftSelectBox.setName(DRUMS.ID_LEFT_DRUM.toString());
        // The placeholder is listed first, so it is the initial selection and picking a real sound
        // always fires a change.
        leftSelectBox.setItems("-----", "Ghe", "Ke");
        leftSelectBox.addListener(uiChangeListener);
        leftTable.add(leftSelectBox).left();
        leftTable.row().left().grow().expand();

        VisTable rightTable = UIUtils.newTable(true, UIUtils.DIR.CENTER);
        rightTable.add(UIUtils.newLabel("Right (Dahina)"));
        rightTable.row().colspan(2);
        rightTable.add(UIUtils.newLabel("Syahi")).left();
        VisSelectBox<String> rightSelectBox = new VisSelectBox<String>();
        rightSelectBox.setItems("-----", "Tun", "Te");
        rightSelectBox.setName(DRUMS.ID_RIGHT_DRUM.toString());
        rightSelectBox.addListener(uiChangeListener);
        rightTable.add(rightSelectBox).left();
        rightTable.row().grow().expand();

        // The third argument, true, makes the split vertical, so the left-drum table sits above
        // the right-drum table.
        VisSplitPane splitPane = new VisSplitPane(leftTable, rightTable, true);

        VisTable rootTable = UIUtils.newTable(true, UIUtils.DIR.LEFT);
        rootTable.add(splitPane).fill().expand();

        return rootTable;
    }


    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        // The cast holds because this listener is attached only to the two select boxes. Picking
        // "Tun" sends "Tun"; picking "-----" again sends nothing.
        String selectedDrum = ((VisSelectBox) actor).getSelected().toString();
        // The placeholder entry selects no sound
        if (selectedDrum.equals("-----"))
            return;

        uiTabbedDialog.onTabEvent(TAB_ID_SOUND, selectedDrum);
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
     * These names label the two select boxes; clicked reads only the selection, not the box names.
     */
    public enum DRUMS {
        ID_RIGHT_DRUM, ID_LEFT_DRUM
    }
}
