/*
 * Builds the settings tab with one row per entry in labelButtonMap, each row holding a label and a
 * text button. Button changes are reported to the owning dialog under TAB_SETTINGS with the
 * button's name as the id. The two maps join through the button id: a label names its id, and that
 * id picks the button text, so a new row needs entries in both.
 */
package com.fenranor.piano.screens.learn.ui;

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
    public static final String ID_BTN_RATE_APP = "ID_BTN_RATE_APP";
    public static final String ID_BTN_SEND_EMAIL = "ID_BTN_SEND_EMAIL";
    public static final String ID_BTN_SHARE = "ID_BTN_SHARE";
    public static final String ID_BTN_PRIVACY = "ID_BTN_PRIVACY";

    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    /**
     * Double-brace initialisation creates anonymous HashMap subclasses, filled when each tab
     * instance is built.
     */
    private final HashMap<String, String> labelButtonMap = new HashMap<String, String>() {{
        put("Privacy", ID_BTN_PRIVACY);
        put("Rate App", ID_BTN_RATE_APP);
        put("Feedback", ID_BTN_SEND_EMAIL);
        put("Social", ID_BTN_SHARE);
    }};

    private final HashMap<String, String> buttonTextMap = new HashMap<String, String>() {{
        put(ID_BTN_PRIVACY, "Read Policy");
        put(ID_BTN_RATE_APP, "Give 5 Stars");
        put(ID_BTN_SEND_EMAIL, "Send Email");
        put(ID_BTN_SHARE, "Share Now");
        put(ID_BTN_CLOSE, "Close");
    }};

    private UITabbedDialog uiTabbedDialog;
    private String title;
    private UIChangeListener uiChangeListener;
    private Table content;

    UISettingsTab(String title, UITabbedDialog instance) {
        super(false, false);
        this.uiTabbedDialog = instance;
        this.title = title;

        // Created before the panel, which passes it to every button.
        uiChangeListener = new UIChangeListener(this);
        content = createSettingsPanel();
    }

    private VisTable createSettingsPanel() {
        VisTable root = UIUtils.newTable(true, UIUtils.DIR.LEFT);

        VisTable table = new VisTable(true);

        // HashMap iteration order is unspecified, so rows may not appear in the order the entries
        // were put.
        for (Map.Entry<String, String> entry : labelButtonMap.entrySet()) {
            VisTable labelTable = new VisTable();
            // Left padding 80 and right padding 60 set the gap between the label and button
            // columns.
            labelTable.add(UIUtils.newLabel(entry.getKey())).left().pad(0, 80, 0, 60).grow();
            table.add(labelTable).grow();

            // For the Feedback row the id is ID_BTN_SEND_EMAIL, giving the text Send Email and the
            // name ID_BTN_SEND_EMAIL.
            VisTextButton textButton = UIUtils.newTextButton(
                    buttonTextMap.get(entry.getValue()),                          // Button Text
                    entry.getValue(),       // Button Name, later used to parse events
                    uiChangeListener);
            textButton.pad(10, 40, 10, 40);
            table.add(textButton).grow();
            // row() after each pair keeps one setting per row.
            table.row().grow();
        }

        root.pad(20, 0, 0, 20);
        root.add(table);

        return root;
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
