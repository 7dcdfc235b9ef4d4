/*
 * Builds a lessons tab that shows six lesson labels in a two-column grid. Each label is followed
 * by a play image button named "LESSON#" plus the lesson's zero-based index. clicked forwards the
 * clicked actor's name to the owning UITabbedDialog under TAB_ID_LESSONS, so the button name
 * serves as the event id.
 */
package com.fenranor.piano.screens.twin.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

class UILessonsTab extends Tab implements UIEventListener {
    public static final String TAB_ID_LESSONS = "TAB_ID_LESSONS";
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    private Array<String> lessonsArray = new Array<String>(new String[]{"Lesson 1", "Lesson 2", "Lesson 3", "Lesson 4", "Lesson 5", "Lesson 6"});

    private UITabbedDialog uiTabbedDialog;
    private String title;
    private Table content;

    UILessonsTab(String title, UITabbedDialog uiTabbedDialog) {
        // The tab is neither savable nor closeable by the user.
        super(false, false);

        this.uiTabbedDialog = uiTabbedDialog;
        this.title = title;
        this.content = createLessonPanel();
    }


    private Table createLessonPanel() {
        Table rootTable = new Table();
        rootTable.left();
        VisTable gridTable = new VisTable(true);

        // The loop counts from 1 so that i % 2 == 0 ends a row after every second lesson. The left
        // pad 40 * ((i - 1) % 2) is 0 in the first column and 40 in the second; lesson 2 (i = 2)
        // gets 40.
        for (int i = 1; i <= lessonsArray.size; i++) {
            String lessonName = lessonsArray.get(i - 1);

            VisTable labelTable = new VisTable();
            labelTable.add(new VisLabel(lessonName)).pad(10, 40 * ((i - 1) % 2), 10, 40);
            gridTable.add(labelTable);

            // Names are zero-based, so "Lesson 1" becomes "LESSON#0", which is the index
            // UICanvas.onLessonEvent reads into its videoIds array.
            ImageButton button = UIUtils.newImageButton("spriter/play.png", "spriter/play_pressed.png", "LESSON#" + (i - 1), this);
            VisTable buttonTable = new VisTable(true);
            buttonTable.add(button).size(56, 56);
            gridTable.add(buttonTable);

            // With six lessons, rows end after i = 2, 4 and 6, which gives three rows of two
            // lesson pairs.
            if (i % 2 == 0) gridTable.row().grow();
        }

        rootTable.pad(20, 20, 0, 20);
        rootTable.add(gridTable);

        return rootTable;
    }


    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        uiTabbedDialog.onTabEvent(TAB_ID_LESSONS, actor.getName());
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
