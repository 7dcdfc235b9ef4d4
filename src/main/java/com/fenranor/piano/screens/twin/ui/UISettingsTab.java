/*
 * Builds the settings tab with one row per entry of labelButtonMap. Each row is a label followed
 * by a text button whose text comes from buttonTextMap by button id. Clicks arrive at clicked
 * through one shared UIChangeListener and are forwarded by the actor's name to UITabbedDialog
 * under TAB_ID_SETTINGS. The ids are the same constants that UICanvas.onSettingsEvent switches on.
 */
package com.fenranor.piano.screens.twin.ui;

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

    public static final String ID_BTN_PRIVACY = "ID_BTN_PRIVACY";
    public static final String ID_BTN_RATE_APP = "ID_BTN_RATE_APP";
    public static final String ID_BTN_SEND_EMAIL = "ID_BTN_SEND_EMAIL";
    public static final String ID_BTN_SHARE = "ID_BTN_SHARE";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    /**
     * Maps each row label to a button id. As a HashMap, it yields rows in hash order, not in the
     * order they are written here.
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
     * Maps each button id to the text shown on its button.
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

    private UITabbedDialog uiTabbedDialog;
    private String title;
    private UIChangeListener uiChangeListener;
    private Table content;

    UISettingsTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);

        this.uiTabbedDialog = uiTabbedDialog;
        this.title = title;
        // The listener must be set before createSettingsPanel runs, because every button in the
        // panel is given it.
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createSettingsPanel();
    }

    private VisTable createSettingsPanel() {
        VisTable rootTable = UIUtils.newTable(true, UIUtils.DIR.LEFT);

        VisTable rowsTable = new VisTable(true);
        for (Map.Entry<String, String> entry : labelButtonMap.entrySet()) {
            VisTable labelCell = new VisTable();
            labelCell.add(UIUtils.newLabel(entry.getKey())).left().pad(0, 80, 0, 60).grow();
            rowsTable.add(labelCell).grow();

            // The button text is looked up by id. For example, the "Feedback" row gets the text
            // "Send Email", and ID_BTN_SEND_EMAIL is passed along as the button's id.
            VisTextButton button = UIUtils.newTextButton(buttonTextMap.get(entry.getValue()), entry.getValue(), uiChangeListener);
            button.pad(10, 40, 10, 40);

            rowsTable.add(button).grow();
            rowsTable.row().grow();
        }

        rootTable.pad(20, 0, 0, 20);
        rootTable.add(rowsTable);

        return rootTable;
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
        return content;
    }

}
