/*
 * Builds the lessons tab as a grid with two lessons per row, each a label and a play button. The
 * buttons are named LESSON#0 to LESSON#5 by their 0-based position. A click sends the button's
 * name to the dialog's onTabEvent under TAB_ID_LESSONS.
 */
package com.fenranor.piano.screens.full.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;

class UILessonsTab extends Tab implements UIEventListener {
    public static final String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    public static final String TAB_ID_LESSONS = "TAB_ID_LESSONS";
    private Array<String> lessonsArray = new Array<String>(new String[]{"Lesson 1", "Lesson 2", "Lesson 3",
            "Lesson 4", "Lesson 5", "Lesson 6"});
    private UITabbedDialog uiTabbedDialog;
    private String title;
    private Table content;

    UILessonsTab(String title, UITabbedDialog uiTabbedDialog) {
        // Neither savable nor closeable by the user.
        super(false, false);
        this.uiTabbedDialog = uiTabbedDialog;
        this.title = title;
        this.content = createLessonPanel();
    }

    private Table createLessonPanel() {
        Table root = new Table();
        root.left();

        VisTable gridTable = new VisTable(true);

        // i runs from 1, so i % 2 == 0 ends a row after every second lesson; each lesson fills two
        // cells, making four cells per row.
        for (int i = 1; i <= lessonsArray.size; i++) {
            VisTable textCell = new VisTable();
            String lessonName = lessonsArray.get(i - 1);
            VisLabel lessonLabel = new VisLabel(lessonName);
            // Left padding alternates between 0 and 40: for i = 2 it is 40 * (1 % 2) = 40, which
            // sets the second pair apart from the first.
            textCell.add(lessonLabel).pad(10, 40 * ((i - 1) % 2), 10, 40);

            gridTable.add(textCell);

            ImageButton imageButton = UIUtils.newImageButton("spriter/play.png", "spriter/play_pressed.png",
                    "LESSON#" + (i - 1), this);
            VisTable imageCell = new VisTable(true);
            imageCell.add(imageButton).size(56, 56);
            gridTable.add(imageCell);

            if (i % 2 == 0) {
                gridTable.row().grow();
            }
        }

        root.pad(20, 20, 0, 20);
        root.add(gridTable);
        return root;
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
        return this.content;
    }
}
