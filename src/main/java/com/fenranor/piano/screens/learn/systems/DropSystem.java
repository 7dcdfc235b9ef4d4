/*
 * Runs a falling-note lesson: each melody note becomes a cloned drop sprite above its piano key,
 * and once started, the drops fall at the melody's tempo down to the key line. afterSceneInit
 * caches key and drop template entities by id, loads the melody, and then places the drops, so the
 * caches and the Y limits must exist before initDrops runs. processSystem advances time only after
 * startLesson. resetLesson, restart and the tempo controls send every drop back to its start
 * height. A note may carry a scroll level that shifts the keyboard and realigns all drops to their
 * keys' new X.
 */
package com.fenranor.piano.screens.learn.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.Gdx;
import com.fenranor.piano.components.Bounds;
import com.fenranor.piano.screens.common.beans.Key;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.learn.LearnScreen;
import com.fenranor.piano.screens.learn.lessons.Melody;
import com.fenranor.piano.screens.learn.lessons.Note;
import com.fenranor.piano.services.AppSettings;
import com.fenranor.piano.services.EntityCloner;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisParticle;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.component.VisText;
import com.kotcrab.vis.runtime.component.proto.ProtoVisSprite;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import dormeren.CS;

import java.util.HashMap;

public class DropSystem extends BaseSystem implements AfterSceneInit {
    private final LearnScreen learnScreen;
    private float DROP_MAX_Y;
    private float DROP_MIN_Y;

    /**
     * This is half the span between the world top and the key line, so a drop falls from the top
     * to the key line in two beats.
     */
    private float worldUnitsPerOneBeat;
    private Key[] pressedKeys = new Key[10];


    private String[] whiteKeys = {"a0","b0","c1","d1","e1","f1","g1","a1","b1",
                                  "c2","d2","e2","f2","g2","a2" ,"b2","c3","d3",
                                  "e3","f3","g3","a3","b3","c4","d4","e4","f4",
                                  "g4","a4","b4","c5","d5","e5","f5","g5","a5",
                                  "b5","c6","d6","e6","f6","g6","a6","b6","c7",
                                  "d7","e7","f7","g7","a7","b7","c8"};

    /**
     * Black keys use the letter and octave followed by '#', the same form Melody gives as a note's
     * key id.
     */
    private String[] blackKeys = {"a0#","c1#","d1#","f1#","g1#","a1#","c2#","d2#",
                                  "f2#","g2#","a2#","c3#","d3#","f3#","g3#","a3#",
                                  "c4#","d4#","f4#","g4#","a4#","c5#","d5#","f5#",
                                  "g5#","a5#","c6#","d6#","f6#","g6#","a6#","c7#","d7#",
                                  "f7#","g7#","a7#"};

    /**
     * These are the template drop entities that createDrop clones, and a note's dropId must be one
     * of them.
     */
    private String[] drops = {"c-drop","d-drop","e-drop","f-drop","g-drop","a-drop","b-drop","c#-drop","d#-drop","e#-drop","f#-drop","g#-drop","a#-drop","b#-drop"};


    private String ID_TITLE = "idTitle";

    private HashMap<String,Entity> whiteKeyEntityMap = null;
    private HashMap<String,Entity> blackKeyEntityMap = null;
    private HashMap<String,Bounds> whiteKeyBoundsMap = null;
    private HashMap<String,Bounds> blackKeyBoundsMap = null;
    private HashMap<String,Bounds> dropBoundsMap = null;
    private HashMap<String,Entity> dropEntityMap = null;



    public boolean isLessonStarted;

    private float elapsedTime;
    private Melody melody;

    public DropSystem(LearnScreen learnScreen) {
        elapsedTime = 0;
        isLessonStarted = false;
        this.learnScreen = learnScreen;
    }

    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<VisText> visTextCm;
    ComponentMapper<Transform> transformCm;

    CameraManager cameraManager;
    VisIDManager idManager;
    CameraSystem cameraSystem;
    SoundSystem soundSystem;
    SpriteSystem spriteSystem;
    @Override
    public void afterSceneInit() {
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheDropsData();
        // setupLesson must come before the title, scroll, zoom and drop steps, which all read the
        // melody or the Y limits it sets.
        setupLesson();
        setupTitle();
        setupScrollLevel();
        setupZoomLevel();
        initDrops();
    }

    private void setupTitle() {
        Entity idTitle = idManager.get(ID_TITLE);
        VisText title = visTextCm.get(idTitle);
        title.setText(melody.title);
    }

    private void setupScrollLevel(){
        spriteSystem.setPianoScrollLevel(melody.scroll);
    }
    private void setupZoomLevel(){
        spriteSystem.setZoomLevel(melody.zoom);
    }
    private void setupLesson() {

        melody = Melody.loadFromString(AppSettings.currentMelody);

        worldUnitsPerOneBeat = getWorldUnitsPerOneBeat();
    }

    /**
     * Sets the fall range and returns half of it: with a world height of 20, (20 - 4.6) / 2 = 7.7
     * units per beat.
     */
    private float getWorldUnitsPerOneBeat() {
        DROP_MIN_Y = 4.6f;
        DROP_MAX_Y = learnScreen.getWorldHeight();
        return (DROP_MAX_Y - DROP_MIN_Y) / 2;
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<String, Entity>();
        whiteKeyBoundsMap = new HashMap<String, Bounds>();
        for (int i = 0; i < whiteKeys.length; i++) {
            String key =whiteKeys[i];
            Entity e = idManager.get(key);
            whiteKeyEntityMap.put(key, e);
            Bounds bounds = boundsCm.get(e);
            whiteKeyBoundsMap.put(key, bounds);
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<String, Entity>();
        blackKeyBoundsMap = new HashMap<String, Bounds>();
        for (int i = 0; i < blackKeys.length; i++) {
            String key = blackKeys[i];
            Entity e = idManager.get(key);
            blackKeyEntityMap.put(key, e);

            Bounds bounds = boundsCm.get(e);
            blackKeyBoundsMap.put(key, bounds);
        }
    }

    private void cacheDropsData() {
        dropEntityMap = new HashMap<String, Entity>();
        dropBoundsMap = new HashMap<String, Bounds>();
        for (int i = 0; i < drops.length; i++) {
            String key = drops[i];
            Entity e = idManager.get(key);
            dropEntityMap.put(key, e);

            Bounds bounds = boundsCm.get(e);
            dropBoundsMap.put(key, bounds);
        }
    }

    /**
     * Each drop starts above its key at a height that grows with the running sum of beat
     * distances. With 7.7 units per beat, distances 1, 1 and 0.5 start at MAX + 7.7, MAX + 15.4
     * and MAX + 19.25. The start height is stored for animate and resetLesson.
     */
    private void initDrops() {


        float distanceAcc = 0;

        CS.debug("Total Notes: " + melody.notes.size());
        for (int i = 0; i < melody.notes.size(); i++) {
            Note note = melody.notes.get(i);

            CS.debug(i+": "+note.dropId);

            Entity e = createDrop(note.dropId);
            CS.debug("Keyid: "+note.keyId);
            Entity keyEntity = getKeyEntity(note.keyId);

            Transform transform = transformCm.get(e);
            Transform keytrans = transformCm.get(keyEntity);
            distanceAcc+=note.beatDistance;
            CS.debug(note.dropId+": "+distanceAcc);
            transform.setScale(melody.zoom,1);
            transform.setPosition(keytrans.getX(), DROP_MAX_Y + (worldUnitsPerOneBeat * distanceAcc));

            note.originalY = transform.getY();
            note.transformComp = transform;
        }
    }

    /**
     * White keys are searched first, then black keys; an id found in neither gives null.
     */
    private Entity getKeyEntity(String keyid) {
        Entity ret = whiteKeyEntityMap.get(keyid);
        if(ret == null)
            ret = blackKeyEntityMap.get(keyid);
        return ret;

    }

    /**
     * Each call clones the template, so every note gets its own drop entity.
     */
    private Entity createDrop(String dropId) {
        return new EntityCloner(world).cloneEntity(dropEntityMap.get(dropId));
    }

    @Override
    protected void processSystem() {

        if(!isLessonStarted)
            return;


        // The raw delta is used, so time advances without smoothing.
        elapsedTime+=Gdx.graphics.getRawDeltaTime();

        animate(elapsedTime);

    }

    /**
     * Each unplayed drop is placed from its start height and the total elapsed time rather than
     * stepped per frame. At tempo 120 and 7.7 units per beat, a drop falls 15.4 units per second.
     * The first note, which starts one beat above the top, reaches the key line after three beats,
     * or 1.5 seconds.
     */
    private void animate(float time) {

        for(int i = 0; i<melody.notes.size(); i++) {
                Note note =  melody.notes.get(i);


                if(!note.isPlayed){

                    Transform t = note.transformComp;
                    float position = note.originalY                                //original drop position
                                -(worldUnitsPerOneBeat*(( melody.tempo)/60.0f) ) //move according to  tempo
                                *time;                                          //using elapsed time


                    // Clamping lands any overshoot exactly on DROP_MIN_Y, which the equality test
                    // below depends on.
                    position = Math.max(position, DROP_MIN_Y);


                    // A drop that reaches the key line is marked played and put back at its start
                    // height, out of view. A positive scroll level on its note then shifts the
                    // keyboard.
                    if(position == DROP_MIN_Y){
                        if(note.scroll>0)
                            scrollKeyboardAndDrops(note.scroll);
                        note.isPlayed=true;
                        note.transformComp.setY(note.originalY);
                    }else {
                        t.setPosition(t.getX(), position);
                    }
                }
        }
    }

    private void scrollKeyboardAndDrops(final float scroll) {
        // The scroll and X realignment run on the render thread, which also moves the drops.
        spriteSystem.setPianoScrollLevel(scroll);

        // The keys move when the keyboard scrolls, so every drop, played or not, takes its key's
        // new X.
        for(int i =0; i < melody.notes.size(); i++){
            Note note = melody.notes.get(i);
            Entity keyEntity = getKeyEntity(note.keyId);

            note.transformComp.setX(transformCm.get(keyEntity).getX());
        }
    }


    /**
     * Unlike the tempo controls, this leaves the lesson stopped until startLesson is called.
     */
    public void restart() {

        resetLesson();
        learnScreen.showToast("Start again!!, Push key to start!", 2);
    }

    /**
     * Stops the lesson and restores every drop and the melody's initial scroll; each caller
     * decides whether to start again.
     */
    private void resetLesson(){
        elapsedTime = 0;
        isLessonStarted = false;

        for(int i = 0; i < melody.notes.size(); i++){
            Note note = melody.notes.get(i);

            note.transformComp.setY(note.originalY);
            note.isPlayed = false;
        }
        scrollKeyboardAndDrops(melody.scroll);
    }
    /**
     * Lowers the tempo by 5 while it is above 10 (for example 120 to 115), then restarts from the
     * beginning at once.
     */
    public void tempoMin() {
        if(melody.tempo<=10)
            learnScreen.showToast("Min tempo reached!",1);
        else{
            melody.tempo-=5;
            learnScreen.showToast("Tempo: "+melody.tempo,1);
        }
        resetLesson();
        startLesson();
    }
    /**
     * Raises the tempo by 5 while it is below 200, then restarts in the same way as tempoMin.
     */
    public void tempoPlus() {
        if(melody.tempo>=200)
            learnScreen.showToast("Max tempo reached!",1);
        else{
            melody.tempo+=5;
            learnScreen.showToast("Tempo: "+melody.tempo,1);
        }
        resetLesson();
        startLesson();
    }

    public void startLesson(){
        isLessonStarted=true;
    }
}
