/*
 * Builds the lessons tab as a two-column grid that pairs each lesson label with a play button.
 * Every button change is reported to the owning dialog with the button's name as the id. That name
 * carries the lesson's zero-based index in the LESSON#n form that UICanvas.onLessonEvent parses.
 */
package com.fenranor.piano.screens.learn.ui;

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

    /**
     * The order must match videoIds in UICanvas, because the button name carries the zero-based
     * index.
     */
    private Array<String> lessonsArray = new Array<>(new String[]{
            "Lesson 1",
            "Lesson 2",
            "Lesson 3",
            "Lesson 4",
            "Lesson 5",
            "Lesson 6",
    });

    private UITabbedDialog uiTabbedDialog;
    private String title;
    private Table content;

    UILessonsTab(String title, UITabbedDialog instance) {
        super(false, false);
        this.uiTabbedDialog = instance;
        this.title = title;

        content = createLessonPanel();
    }

    private Table createLessonPanel() {
        Table root = new Table();
        root.left();

        VisTable play_grid = new VisTable(true);

        // i runs from 1 so that i % 2 can end rows; the list index is i - 1.
        for (int i = 1; i <= lessonsArray.size; i++) {
            String listElement = lessonsArray.get(i - 1);

            VisTable name_cell = new VisTable();
            // Left padding alternates by column: i = 1 gives 0 and i = 2 gives 40, so
            // second-column labels sit apart from the first pair's button.
            name_cell.add(new VisLabel(listElement)).pad(10, (i - 1) % 2 * 40, 10, 40);
            play_grid.add(name_cell);

            ImageButton imageButton = UIUtils.newImageButton(
                    "spriter/play.png",
                    "spriter/play_pressed.png",
                    "LESSON#" + (i - 1),
                    this);

            VisTable button_cell = new VisTable(true);
            button_cell.add(imageButton).size(56, 56);
            play_grid.add(button_cell);

            // A new row starts after every second lesson, giving two lessons per row; an odd count
            // leaves the last row half full.
            if (i % 2 == 0) {
                play_grid.row().grow();
            }
        }

        root.pad(20, 20, 0, 20);
        root.add(play_grid);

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
        return content;
    }
}
