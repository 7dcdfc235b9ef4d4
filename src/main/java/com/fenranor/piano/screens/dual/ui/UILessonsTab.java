/*
 * Builds a tab listing six lessons, each a label followed by a play image button, laid out two
 * lessons per row. Each button gets the id LESSON#n with n counting from zero, and clicks go to
 * the owning UITabbedDialog's onTabEvent tagged TAB_ID_LESSONS with the actor's name.
 */
package com.fenranor.piano.screens.dual.ui;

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
    private String title;
    private Table content;
    private UITabbedDialog uiTabbedDialog;
    /**
     * Order fixes each lesson's index: the title at position i, counting from zero, gets button id
     * LESSON#i.
     */
    private Array<String> lessonsArray = new Array<String>(new String[] { "Lesson 1", "Lesson 2", "Lesson 3", "Lesson 4", "Lesson 5", "Lesson 6"});

    UILessonsTab(String title, UITabbedDialog uiTabbedDialog) {
        super(false, false);
        this.uiTabbedDialog = uiTabbedDialog;
        this.title = title;
        this.content = createLessonPanel();
    }

    private Table createLessonPanel() {
        Table mainTable = new Table();
        mainTable.left();

        VisTable lessonsTable = new VisTable(true);
        for (int i = 1; i <= lessonsArray.size; i++) {
            VisTable lessonTable = new VisTable();
            VisLabel lessonLabel = new VisLabel(lessonsArray.get(i-1));
            // Left padding alternates by parity, e.g. i=1 gives 0 and i=2 gives 40, which sets
            // apart the second lesson in each row.
            lessonTable.add(lessonLabel).pad(10, 40 * ((i - 1) % 2), 10, 40);
            lessonsTable.add(lessonTable);

            ImageButton lessonButton = UIUtils.newImageButton("spriter/play.png", "spriter/play_pressed.png", "LESSON#" + (i - 1), this);
            VisTable lessonButtonTable = new VisTable(true);
            lessonButtonTable.add(lessonButton).size(56, 56);
            lessonsTable.add(lessonButtonTable);

            // Each lesson fills two cells, so breaking after every even i gives four cells per
            // row; six lessons make three rows.
            if (i%2 == 0) {
                lessonsTable.row().grow();
            }
        }

        mainTable.pad(20, 20, 0, 20);
        mainTable.add(lessonsTable);
        return mainTable;
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        uiTabbedDialog.onTabEvent(TAB_ID_LESSONS, actor.getName());
    }

    @Override
    public String getTabTitle() {
        return this.title;
    }

    @Override
    public Table getContentTable() {
        return this.content;
    }
}
