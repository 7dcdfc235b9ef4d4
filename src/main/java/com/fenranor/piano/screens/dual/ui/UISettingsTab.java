/*
 * Builds the settings tab with one row per entry in labelButtonMap, pairing a label with a button
 * whose text comes from buttonTextMap. The two maps are joined on the action id, and clicks reach
 * the owning UITabbedDialog's onTabEvent tagged TAB_SETTINGS with the button's name. The ids are
 * the ID_BTN constants that UICanvas.onSettingsEvent switches on.
 */
package com.fenranor.piano.screens.dual.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

import java.util.HashMap;
import java.util.Map;

class UISettingsTab extends Tab implements UIEventListener {
    public static final String TAB_ID_SETTINGS = "TAB_SETTINGS";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    public static final String ID_BTN_PRIVACY = "ID_BTN_PRIVACY";
    public static final String ID_BTN_RATE_APP = "ID_BTN_RATE_APP";
    public static final String ID_BTN_SHARE = "ID_BTN_SHARE";
    public static final String ID_BTN_SEND_EMAIL = "ID_BTN_SEND_EMAIL";

    private String title;
    private Table content;
    private UITabbedDialog uiTabbedDialog;

    private UIChangeListener uiChangeListener;
    /**
     * Maps row label to action id; as a HashMap its iteration order, and so the row order on
     * screen, follows hashing rather than the order of these put calls.
     */
    private final HashMap<String, String> labelButtonMap = new HashMap<String, String>() {
        {
            put("Privacy", ID_BTN_PRIVACY);
            put("Rate App", ID_BTN_RATE_APP);
            put("Feedback", ID_BTN_SEND_EMAIL);
            put("Social", ID_BTN_SHARE);
        }
    };

    /**
     * Maps action id to button text; every id in labelButtonMap needs an entry here, or the button
     * is given null text.
     */
    private final HashMap<String, String> buttonTextMap = new HashMap<String, String>() {
        {
            put(ID_BTN_PRIVACY, "Read Policy");
            put(ID_BTN_RATE_APP, "Give 5 Stars");
            put(ID_BTN_SEND_EMAIL, "Send Email");
            put(ID_BTN_SHARE, "Share Now");
            put(ID_BTN_CLOSE, "Close");
        }
    };

    UISettingsTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);
        this.uiTabbedDialog = uiTabbedDialog;
        this.title = title;
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createSettingsPanel();
    }

    private VisTable createSettingsPanel() {
        VisTable mainTable = UIUtils.newTable(true, UIUtils.DIR.LEFT);

        VisTable innerTable = new VisTable(true);
        for (Map.Entry<String, String> entry : labelButtonMap.entrySet()) {
            VisTable contentTable = new VisTable();
            // The label's 80 left and 60 right padding set it apart from its button.
            contentTable.add(UIUtils.newLabel(entry.getKey())).left().pad(0, 80, 0, 60).grow();
            innerTable.add(contentTable).grow();

            // The text is looked up by the entry's id, e.g. Rate App leads to ID_BTN_RATE_APP and
            // the text Give 5 Stars.
            VisTextButton button = UIUtils.newTextButton(buttonTextMap.get(entry.getValue()), entry.getValue(), this.uiChangeListener);
            button.pad(10, 40, 10, 40);
            innerTable.add(button).grow();

            innerTable.row().grow();
        }

        mainTable.pad(20, 0, 0, 20);
        mainTable.add(innerTable);
        return mainTable;
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        uiTabbedDialog.onTabEvent(TAB_ID_SETTINGS, actor.getName());
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public Table getContentTable() {
        return this.content;
    }
}
