/*
 * Builds a tab with two drum panels stacked in a split pane, each holding a select box of strokes
 * whose first entry is a placeholder. Both select boxes share one UIChangeListener, so every
 * change of selection calls clicked, which forwards the chosen stroke to the owning
 * UITabbedDialog's onTabEvent tagged TAB_ID_SOUND.
 */
package com.fenranor.piano.screens.dual.ui;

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

    private String title;
    private Table content;
    private UITabbedDialog uiTabbedDialog;
    private UIChangeListener uiChangeListener;

    UISoundTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);
        this.uiTabbedDialog = uiTabbedDialog;
        uiChangeListener = new UIChangeListener(this);
        this.title = title;
        this.content = createSoundPanel();
    }

    private VisTable createSoundPanel() {
        VisTable leftPanel = UIUtils.newTable(true, UIUtils.DIR.CENTER);
        leftPanel.add(UIUtils.newLabel("Left (Bahina)"));
        leftPanel.row().colspan(2);
        leftPanel.add(UIUtils.newLabel("Syahi")).left();
        VisSelectBox<String> leftComboBox = new VisSelectBox<String>();
        // Named after the DRUMS constant, though clicked forwards only the selected text, not this
        // name.
        leftComboBox.setName(DRUMS.ID_LEFT_DRUM.toString());
        // The left and right boxes hold different strokes, so the forwarded text alone shows which
        // drum changed, e.g. Ke can only come from the left box.
        String leftDrumItems[] = new String[] { "-----", "Ghe", "Ke" };
        leftComboBox.setItems(leftDrumItems);
        leftComboBox.addListener(uiChangeListener);
        leftPanel.add(leftComboBox).left();
        leftPanel.row().left().grow().expand();


        VisTable rightPanel = UIUtils.newTable(true, UIUtils.DIR.CENTER);
        rightPanel.add(UIUtils.newLabel("Right (Dahina)"));
        rightPanel.row().colspan(2);
        rightPanel.add(UIUtils.newLabel("Syahi")).left();
        VisSelectBox<String> rightComboBox = new VisSelectBox<String>();
        String rightDrumItems[] = new String[] { "-----", "Tun", "Te" };
        rightComboBox.setItems(rightDrumItems);
        rightComboBox.setName(DRUMS.ID_RIGHT_DRUM.toString());
        rightComboBox.addListener(uiChangeListener);
        rightPanel.add(rightComboBox).left();
        rightPanel.row().grow().expand();


        // true splits vertically, putting the left panel above the right one.
        VisSplitPane splitPane = new VisSplitPane(leftPanel, rightPanel, true);

        VisTable mainPanel = UIUtils.newTable(true, UIUtils.DIR.LEFT);
        mainPanel.add(splitPane).fill().expand();

        return mainPanel;
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        // The cast holds because only the two select boxes carry this listener.
        String selected = ((VisSelectBox<String>) actor).getSelected();
        // skip the placeholder entry
        if (selected.equals("-----")) {
            // Choosing the placeholder again after a stroke therefore sends no event.
            return;
        }
        uiTabbedDialog.onTabEvent(TAB_ID_SOUND, selected);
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
     * Their names are used as the select boxes' names.
     */
    public enum DRUMS {
        ID_RIGHT_DRUM, ID_LEFT_DRUM
    }
}
