/*
 * Builds the settings tab: one row per entry of labelButtonMap, pairing a caption with a button.
 * The button's text is looked up in buttonTextMap by its id. The two maps are linked by that id:
 * the first maps caption to id, the second maps id to button text. Clicks go through a shared
 * UIChangeListener to clicked, which passes the actor's name to the dialog under TAB_SETTINGS.
 */
package com.fenranor.piano.screens.full.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

import java.util.HashMap;
import java.util.Map;

class UISettingsTab extends Tab implements UIEventListener {
    public static final String ID_BTN_PRIVACY = "ID_BTN_PRIVACY";
    public static final String ID_BTN_RATE_APP = "ID_BTN_RATE_APP";
    public static final String ID_BTN_SEND_EMAIL = "ID_BTN_SEND_EMAIL";
    public static final String ID_BTN_SHARE = "ID_BTN_SHARE";
    public static final String TAB_ID_SETTINGS = "TAB_SETTINGS";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    /**
     * Maps caption to button id; each entry yields one row.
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
     * Maps button id to button text. ID_BTN_CLOSE has a text here but no caption entry, so the
     * loop below builds no close button.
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
        this.uiChangeListener = new UIChangeListener(this);
        this.content = createSettingsPanel();
    }

    private VisTable createSettingsPanel() {
        VisTable vtable = UIUtils.newTable(true, UIUtils.DIR.LEFT);
        VisTable gtable = new VisTable(true);

        // Rows follow HashMap iteration order, which is not tied to the order of the put calls
        // above.
        for (Map.Entry<String, String> item : labelButtonMap.entrySet()) {
            VisTable labelTable = new VisTable();
            labelTable.add(UIUtils.newLabel(item.getKey())).left().pad(0, 80, 0, 60).grow();
            gtable.add(labelTable).grow();
            // The id both selects the button text and is handed to newTextButton; for example,
            // Feedback gives id ID_BTN_SEND_EMAIL and text Send Email.
            VisTextButton textButton = UIUtils.newTextButton(buttonTextMap.get(item.getValue()), item.getValue(), uiChangeListener);
            textButton.pad(10, 40, 10, 40);
            gtable.add(textButton).grow();
            gtable.row().grow();
        }

        vtable.pad(20, 0, 0, 20);
        vtable.add(gtable);
        return vtable;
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
