/*
 * Builds a Melody from a lesson JSON string, or from a built-in default lesson when the input is
 * null or empty. Scalar fields are copied straight from the root object. Each entry of the notes
 * array, a token such as "e4-1", is split on '-' and turned into a Note by createNote, and the
 * notes keep the array's order. The resulting list is what the learn systems later read to place
 * and move drops.
 */
package com.fenranor.piano.screens.learn.lessons;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import dormeren.CS;

import java.io.Serializable;
import java.util.LinkedList;

public class Melody implements Serializable {

    public String title;
    public String desc;
    public String url;
    public String video;
    public boolean isFree;
    public int tempo;
    public float zoom;
    public LinkedList<Note> notes;
    public float scroll;

    public static Melody loadFromString(String json) {
        String determinedJson = json;
        if(json==null||json.equals(""))
            determinedJson = "{\"title\":\"Ode to Joy\",\"desc\":\"Bethoven's 9th Symphony\",\"url\":\"https:\\/\\/lessons.example\\/r\\/piano\\/lessons\\/free\\/odetojoy.json\",\"video\":\"\",\"isFree\":true,\"tempo\":120,\"zoom\":1,\"scroll\":0.5180875,\"notes\":[\"e4-1\",\"e4-1\",\"f4-1\",\"g4-1\",\"g4-1\",\"f4-1\",\"e4-1\",\"d4-1\",\"c4-1\",\"c4-1\",\"d4-1\",\"e4-1\",\"e4-1\",\"d4-1\",\"d4-0.5\",\"e4-1.5\",\"e4-1\",\"f4-1\",\"g4-1\",\"g4-1\",\"f4-1\",\"e4-1\",\"d4-1\",\"c4-1\",\"c4-1\",\"d4-1\",\"e4-1\",\"d4-1\",\"c4-1\",\"c4-0.5\",\"d4-1.5\",\"d4-1\",\"e4-1\",\"c4-1\",\"d4-1\",\"e4-0.5\",\"f4-0.5\",\"e4-1\",\"c4-1\",\"d4-1\",\"e4-0.5\",\"f4-0.5\",\"e4-1\",\"c4-1\",\"c4-1\",\"d4-1\",\"g3-1\",\"e3-1\",\"e4-1\",\"f4-1\",\"g4-1\",\"g4-1\",\"f4-1\",\"e4-1\",\"d4-1\",\"c4-1\",\"c4-1\",\"d4-1\",\"e4-1\",\"d4-1\",\"c4-1\",\"c4-0.5\"]}";


        JsonReader reader = new JsonReader();

        JsonValue root = reader.parse(determinedJson);

        Melody melody = new Melody();
        
        // These named getters throw when a key is absent, so every field, including video and
        // scroll, must appear in the JSON.
        melody.title = root.getString("title");
        melody.desc = root.getString("desc");
        melody.url = root.getString("url");
        melody.video = root.getString("video");
        melody.isFree = root.getBoolean("isFree");
        melody.tempo = root.getInt("tempo");
        melody.zoom = root.getFloat("zoom");
        melody.scroll = root.getFloat("scroll");

        JsonValue notes = root.get("notes");


        melody.notes = new LinkedList<Note>();
        CS.debug("original: "+notes.toString());
        for (int i = 0; i < notes.size; i++) {
            CS.debug(notes.get(i).toString());
            // For a plain string element, toString gives its text, so "d4-0.5" splits into ["d4",
            // "0.5"].
            String[] noteFragment = notes.get(i).toString().split("-");
            CS.debug(notes.get(i).toString());

            Note note = createNote(i, noteFragment);



            melody.notes.add(note);

        }
        return melody;
    }

    /**
     * The first part is the key id, the second the distance in beats from the previous note, and
     * an optional third a keyboard scroll level. The drop id keeps only the letter plus any '#',
     * so "c4#-1" gives key "c4#" and drop "c#-drop". A token without '-' has no second part and
     * throws.
     */
    private static Note createNote(int i, String[] noteFragment) {
        String name = noteFragment[0];
        float distance = Float.parseFloat(noteFragment[1]);

        String letter = name.substring(0, 1);

        if(name.contains("#"))
            letter = letter + "#";

        String drop = letter+"-drop";

        Note note = new Note(i, drop, name, distance);
        if (noteFragment.length == 3)
            note.scroll = Float.parseFloat(noteFragment[2]);
        return note;
    }


}
