/*
 * Tests the learn screen's Melody parsing, and its key, drop, menu and particle systems on a
 * SceneWorld built around a mocked LearnScreen whose world is 67.5 by 7.2. LESSON is stored in
 * AppSettings.currentMelody before scene.start(), so the lesson's title, zoom, scroll and drops
 * are in place when each test begins. The mocked Graphics gives a raw delta of 0.1 s every frame,
 * and fallen() turns frames and tempo into the expected fall. Drops are found as VisSprite
 * entities without a VisID, in note order, and resetSettings clears the static lesson and particle
 * settings afterwards.
 */
package com.fenranor.piano.screens.learn;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.artemis.Aspect;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.GridPoint2;
import com.fenranor.piano.screens.SceneWorld;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.learn.lessons.Melody;
import com.fenranor.piano.screens.learn.lessons.Note;
import com.fenranor.piano.screens.learn.systems.ColorKeySystem;
import com.fenranor.piano.screens.learn.systems.DropSystem;
import com.fenranor.piano.screens.learn.systems.MenuSystem;
import com.fenranor.piano.screens.learn.systems.ParticleSystem;
import com.fenranor.piano.screens.learn.systems.SpriteSystem;
import com.fenranor.piano.services.AppSettings;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisID;
import com.kotcrab.vis.runtime.component.VisParticle;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.component.VisText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.InOrder;

/**
 * The learn screen (J5): the lesson's parsing, its drops, their fall at the lesson tempo, the
 * tempo and restart buttons, and particles on held keys, through the screen's own systems.
 */
public class LearnTest {
    /**
     * Tempo 90, zoom 1.2 and scroll 0.45, with notes written as key, then beats.
     */
    private static final String LESSON = "{\"title\":\"Scale\",\"desc\":\"\",\"url\":\"\",\"video\":\"\",\"isFree\":true,"
            + "\"tempo\":90,\"zoom\":1.2,\"scroll\":0.45,\"notes\":[\"c4-1\",\"d4#-0.5\",\"c4-2\"]}";
    /** A beat is half the fall from the world's top (7.2) to the keys' top (4.6). */
    private static final float BEAT = (7.2f - 4.6f) / 2, DELTA = 0.1f;
    private LearnScreen screen;
    private SpriteSystem keys;
    private MenuSystem menu;
    private SceneWorld scene;

    @Before
    public void buildScene() {
        Graphics graphics = SceneWorld.startGdx();
        // Every frame sees 0.1 s, so falls are exact multiples.
        doReturn(DELTA).when(graphics).getRawDeltaTime();
        // Set before the scene starts, so the lesson is applied during start().
        AppSettings.currentMelody = LESSON;
        screen = mock(LearnScreen.class);
        when(screen.getWorldWidth()).thenReturn(67.5f);
        when(screen.getWorldHeight()).thenReturn(7.2f);
        keys = new SpriteSystem(screen);
        menu = new MenuSystem(screen);
        scene = new SceneWorld(new ColorKeySystem(), new ParticleSystem(), new SoundSystem(), keys,
                new DropSystem(screen), menu).keyboard("", 0, 4.6f)
                .buttons("idScrollHead", "idRecordButton", "recordingOn", "blackPressed", "whitePressed",
                        "whiteNoShadowPressed", "idRecordList", "idRestart",
                        "idTempoPlus", "idTempoMin", "c-drop", "d-drop", "e-drop", "f-drop", "g-drop", "a-drop",
                        "b-drop", "c#-drop", "d#-drop", "e#-drop", "f#-drop", "g#-drop", "a#-drop", "b#-drop");
        // An empty text entity that receives the lesson title.
        scene.entity("idTitle", new VisText());
        // The particle source at the keys' top, y 4.6; held keys clone it.
        scene.entity("idParticle", new Transform(0, 4.6f), new VisParticle(new ParticleEffect()));
        scene.start();
    }

    @After
    public void resetSettings() {
        // Both settings are static and would otherwise carry into later tests.
        AppSettings.currentMelody = null;
        AppSettings.showParticleEffect = false;
    }

    private IntBag entities(Aspect.Builder aspect) {
        // All entities that currently match the aspect.
        return scene.world.getAspectSubscriptionManager().get(aspect).getEntities();
    }

    /** The drops' transforms in note order: sprites that the lesson cloned, so without a VisID. */
    private Transform drop(int note) {
        return scene.world.getMapper(Transform.class).get(entities(Aspect.all(VisSprite.class).exclude(VisID.class)).get(note));
    }

    private void touch(InputProcessor input, String id, int pointer) {
        GridPoint2 p = scene.at(id, 0.5f, 0.25f);
        input.touchDown(p.x, p.y, pointer, 0);
    }

    /**
     * BEAT × (tempo / 60 beats per second) × 0.1 s × frames; two frames at 90 give 1.3 × 1.5 × 0.1
     * × 2 = 0.39.
     */
    private float fallen(int frames, float tempo) {
        return BEAT * tempo / 60 * DELTA * frames;
    }

    @Test
    public void melodyFallsBackToBuiltInLessonAndReadsSharpsAndScrollFragment() {
        // Both null and "" fall back to the built-in lesson.
        for (String json : new String[]{null, ""}) {
            Melody melody = Melody.loadFromString(json);
            assertEquals("Ode to Joy", melody.title);
            assertEquals(120, melody.tempo);
            assertEquals(62, melody.notes.size());
            assertEquals("e4", melody.notes.get(0).keyId);
        }
        // Swaps the notes for a sharp of half a beat and an e4 of two beats whose third part is a
        // scroll of 0.25.
        Melody melody = Melody.loadFromString(LESSON.replace("\"c4-1\",\"d4#-0.5\",\"c4-2\"", "\"c4#-0.5\",\"e4-2-0.25\""));
        Note sharp = melody.notes.get(0), scrolling = melody.notes.get(1);
        assertEquals("c4#", sharp.keyId);
        // The drop id keeps the letter and the sharp but drops the octave.
        assertEquals("c#-drop", sharp.dropId);
        assertEquals(0.5f, sharp.beatDistance, 0);
        // Without a third part the scroll is 0.
        assertEquals(0, sharp.scroll, 0);
        assertEquals("e-drop", scrolling.dropId);
        assertEquals(2, scrolling.beatDistance, 0);
        assertEquals(0.25f, scrolling.scroll, 0);
    }

    @Test
    public void lessonSetsTitleZoomScrollAndStacksOneDropPerNoteBySummedBeats() {
        assertEquals("Scale", scene.world.getMapper(VisText.class).get(scene.get("idTitle")).getText());
        assertEquals(1.2f, scene.transform("c4").getScaleX(), 0);
        // The lesson's scroll of 0.45 is a fraction of the overflow at zoom 1.2: a0 sits at -(81 -
        // VIEW_WIDTH) × 0.45.
        assertEquals(-(67.5f * 1.2f - SceneWorld.VIEW_WIDTH) * 0.45f, scene.transform("a0").getX(), 1e-3);
        assertEquals(3, entities(Aspect.all(VisSprite.class).exclude(VisID.class)).size());
        // One drop per note, each in the look of its letter's drop sprite.
        String[][] drops = {{"c4", "c-drop"}, {"d4#", "d#-drop"}, {"c4", "c-drop"}};
        // Running sums of the notes' beats: 1, 1 + 0.5, 1.5 + 2.
        float[] beats = {1, 1.5f, 3.5f};
        for (int note = 0; note < drops.length; note++) {
            assertEquals(scene.transform(drops[note][0]).getX(), drop(note).getX(), 0);
            // Each drop starts above the world's top by its summed beats: the third at 7.2 + 1.3 ×
            // 3.5 = 11.75.
            assertEquals(7.2f + BEAT * beats[note], drop(note).getY(), 1e-4);
            assertEquals(1.2f, drop(note).getScaleX(), 0);
            // The look is compared by the region's x, as scene.look does for named sprites.
            int look = scene.world.getMapper(VisSprite.class).get(entities(Aspect.all(VisSprite.class).exclude(VisID.class)).get(note)).getRegion().getRegionX();
            assertEquals(scene.look(drops[note][1]), look);
        }
    }

    @Test
    public void firstKeyPressStartsTheFallAtTheLessonTempo() {
        float top = drop(0).getY();
        scene.frame();
        scene.frame();
        // Frames alone do not move the drops before a key is pressed.
        assertEquals(top, drop(0).getY(), 0);
        touch(keys, "c4", 0);
        verify(scene.sounds.get("soundc4")).play();
        scene.frame();
        scene.frame();
        // Two frames at tempo 90 drop it by 0.39.
        assertEquals(top - fallen(2, 90), drop(0).getY(), 1e-4);
    }

    @Test
    public void tempoStopsAtTenAndTwoHundredWithToastsAndRestartPutsDropsBack() {
        float top = drop(0).getY();
        InOrder toasts = inOrder(screen);
        // Seventeen presses from 90: sixteen steps of 5 reach 10, and the seventeenth only shows
        // the minimum toast.
        for (int press = 0; press < 17; press++) touch(menu, "idTempoMin", 0);
        toasts.verify(screen).showToast("Tempo: 85", 1);
        toasts.verify(screen).showToast("Tempo: 10", 1);
        toasts.verify(screen).showToast("Min tempo reached!", 1);
        scene.frame();
        // One frame at tempo 10 is 1.3 × 10 / 60 × 0.1 ≈ 0.0217.
        assertEquals(top - fallen(1, 10), drop(0).getY(), 1e-4);

        // Thirty-nine presses from 10: thirty-eight steps of 5 reach 200, and the last reports the
        // maximum.
        for (int press = 0; press < 39; press++) touch(menu, "idTempoPlus", 0);
        toasts.verify(screen).showToast("Tempo: 200", 1);
        toasts.verify(screen).showToast("Max tempo reached!", 1);
        verify(screen, never()).showToast("Tempo: 205", 1);
        scene.frame();
        scene.frame();
        // Two frames at 200 are 1.3 × 200 / 60 × 0.1 × 2 ≈ 0.867.
        assertEquals(top - fallen(2, 200), drop(0).getY(), 1e-4);

        touch(menu, "idRestart", 0);
        verify(screen).showToast("Start again!!, Push key to start!", 2);
        // Restart puts the drop back at its start, and a frame alone does not move it.
        assertEquals(top, drop(0).getY(), 0);
        scene.frame();
        assertEquals(top, drop(0).getY(), 0);
        touch(keys, "e4", 0);
        scene.frame();
        // After restart and a key press the fall resumes at the tempo of 200 set before.
        assertEquals(top - fallen(1, 200), drop(0).getY(), 1e-4);
    }

    @Test
    public void scrollHeadDragScrollsTheKeysAndRestartScrollsThemBackAtOnce() {
        float start = scene.transform("a0").getX();
        // The head's centre is dragged to world (6.8, 6.6).
        GridPoint2 from = scene.at("idScrollHead", 0.5f, 0.5f), to = scene.screen(6.8f, 6.6f);
        menu.touchDown(from.x, from.y, 0, 0);
        menu.touchDragged(to.x, to.y, 0);
        menu.touchUp(to.x, to.y, 0, 0);
        // The head's left edge 6.4 over the view width less the 0.8 head.
        assertEquals(-(67.5f * 1.2f - SceneWorld.VIEW_WIDTH) * 6.4f / 12, scene.transform("a0").getX(), 0.05f);
        touch(menu, "idRestart", 0);
        // Restart returns the keys to the lesson's scroll right away, without waiting for a frame.
        assertEquals(start, scene.transform("a0").getX(), 1e-4);
    }

    @Test
    public void recordButtonShowsTheRecordingImageWhileOn() {
        int off = scene.look("idRecordButton");
        // The record button shows the recordingOn look while on and its own look once off.
        menu.setRecordingButtonState(true);
        assertEquals(scene.look("recordingOn"), scene.look("idRecordButton"));
        menu.setRecordingButtonState(false);
        assertEquals(off, scene.look("idRecordButton"));
    }

    @Test
    public void heldKeysTriggerOneClonedParticleEachWhileTheSettingIsOn() {
        // The idParticle source matches too, so the count starts at 1 before any clone.
        Aspect.Builder particles = Aspect.all(VisParticle.class);
        touch(keys, "c4", 0);
        scene.frame();
        scene.frame();
        // With the setting off a held key adds no particle.
        assertEquals(1, entities(particles).size());
        AppSettings.showParticleEffect = true;
        scene.frame();
        scene.frame();
        // Once on, the held c4 gets one clone over two frames.
        assertEquals(2, entities(particles).size());
        touch(keys, "e4", 1);
        keys.touchUp(0, 0, 0, 0);
        // Pointer 1 holds e4 while c4 is released and pressed again on pointer 0.
        touch(keys, "c4", 0);
        scene.frame();
        scene.frame();
        scene.frame();
        // Three particles: the source, plus one each for the two held keys.
        assertEquals(3, entities(particles).size());
    }
}
