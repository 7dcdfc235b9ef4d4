/*
 * Tests the full keyboard's SpriteSystem (playing, pressing and releasing keys) and MenuSystem
 * (zoom, scroll head, record list) on a SceneWorld built by scene() around a mocked FullScreen
 * whose world is 67.5 by 7.2. Most tests call the systems' InputProcessor methods directly. The
 * last test instead builds a real FullScreen, reads its private systems with SceneWorld.field, and
 * checks the publisher that registerInputProcessors hands to Gdx.input. After zoom or scroll the
 * tests run scene.frame() before touching keys again, and culling is checked through the Invisible
 * component after a frame.
 */
package com.fenranor.piano.screens.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.GridPoint2;
import com.fenranor.piano.AppController;
import com.fenranor.piano.screens.SceneWorld;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.full.systems.ColorKeySystem;
import com.fenranor.piano.screens.full.systems.MenuSystem;
import com.fenranor.piano.screens.full.systems.SpriteSystem;
import com.fenranor.piano.services.InputEventPublisher;
import com.kotcrab.vis.runtime.component.Invisible;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;

import java.util.Arrays;

/**
 * The full keyboard (J2) through its own systems on a world built as its scene would be, and the
 * screen's input publisher.
 */
public class FullKeyboardTest {
    /**
     * OVERFLOW is how far the 67.5-wide keyboard at zoom 1 exceeds the view. START_SCROLL is the
     * scroll fraction the keys start at, so a0 begins at -OVERFLOW × START_SCROLL.
     */
    private static final float OVERFLOW = 67.5f - SceneWorld.VIEW_WIDTH, START_SCROLL = 0.5180875f;
    private FullScreen screen;
    private SpriteSystem keys;
    private MenuSystem menu;
    private SceneWorld scene;

    @Before
    public void buildScene() {
        // Run before every test here, not once per class.
        SceneWorld.startGdx();
        screen = mock(FullScreen.class);
        when(screen.getWorldWidth()).thenReturn(67.5f);
        when(screen.getWorldHeight()).thenReturn(7.2f);
        keys = new SpriteSystem(screen);
        menu = new MenuSystem(screen);
        scene = scene(new SoundSystem(), new MetronomeSystem(screen), keys, menu);
    }

    /** The systems as FullScreen's initSceneParameters registers them, on the full scene's ids. */
    private static SceneWorld scene(SoundSystem sound, MetronomeSystem metronome, SpriteSystem keys, MenuSystem menu) {
        // No key prefix; the pressed looks are added as buttons here rather than as sprites placed
        // outside the keyboard.
        return new SceneWorld(new ColorKeySystem(), metronome, sound, keys, menu).keyboard("", 0, 4.6f)
                .buttons("blackPressed", "whitePressed", "whiteNoShadowPressed", "idScrollHead", "idRecordButton",
                        "recordingOn", "idRecordList", "idZoomIn", "idZoomOut", "idMetronome", "idMetronomeOn")
                .start();
    }

    /**
     * Returns whether the processor claimed the touch; fx and fy are fractions of the sprite's
     * width and height.
     */
    private boolean touch(InputProcessor input, String id, float fx, float fy, int pointer) {
        GridPoint2 p = scene.at(id, fx, fy);
        return input.touchDown(p.x, p.y, pointer, 0);
    }

    private void drag(InputProcessor input, String id, float fx, float fy, int pointer) {
        GridPoint2 p = scene.at(id, fx, fy);
        input.touchDragged(p.x, p.y, pointer);
    }

    /**
     * Verifies the play count on the key's sound, where "c4" maps to "soundc4".
     */
    private void played(String key, int times) {
        verify(scene.sounds.get("sound" + key), times(times)).play();
    }

    @Test
    public void eachFingerPlaysItsKeyAndShowsItPressedUntilReleased() {
        // Each row gives a key, the look it shows while pressed, and a key whose look it must show
        // again once released.
        String[][] cases = {{"c4", "whitePressed", "a0"}, {"e4", "whiteNoShadowPressed", "b0"}, {"c4#", "blackPressed", "a0#"}};
        // The pointer is the row index, so all three keys are held at once before any is released.
        for (int pointer = 0; pointer < cases.length; pointer++) {
            assertTrue(touch(keys, cases[pointer][0], 0.5f, 0.25f, pointer));
            played(cases[pointer][0], 1);
            assertEquals(scene.look(cases[pointer][1]), scene.look(cases[pointer][0]));
        }
        for (int pointer = 0; pointer < cases.length; pointer++) {
            // The release is found by pointer, since it is sent at (0, 0); each returns true while
            // that pointer holds a key.
            assertTrue(keys.touchUp(0, 0, pointer, 0));
            assertEquals(scene.look(cases[pointer][2]), scene.look(cases[pointer][0]));
            // Releasing one pointer leaves the next key still pressed.
            if (pointer + 1 < cases.length) assertEquals(scene.look(cases[pointer + 1][1]), scene.look(cases[pointer + 1][0]));
        }
        // Pointer 0 is already released, so nothing claims the touch.
        assertFalse(keys.touchUp(0, 0, 0, 0));
    }

    @Test
    public void dragGlidesFromKeyToKeyAndOffTheKeyboard() {
        touch(keys, "c4", 0.5f, 0.25f, 3);
        // Two drags inside d4 release c4 and play d4 only once.
        drag(keys, "d4", 0.3f, 0.25f, 3);
        drag(keys, "d4", 0.7f, 0.25f, 3);
        assertEquals(scene.look("a0"), scene.look("c4"));
        assertEquals(scene.look("whitePressed"), scene.look("d4"));
        played("c4", 1);
        played("d4", 1);
        // A point above the keys (1.2 of d4's height) releases d4 without pressing another key, so
        // the later touchUp on pointer 3 finds nothing.
        drag(keys, "d4", 0.5f, 1.2f, 3);
        assertEquals(scene.look("a0"), scene.look("d4"));
        assertFalse(keys.touchUp(0, 0, 3, 0));
    }

    @Test
    public void whiteKeyTakesOnlyItsLowerHalfAndBlackWinsWhereTheyOverlap() {
        // The upper three quarters of e4 are not taken, so nothing plays.
        assertFalse(touch(keys, "e4", 0.5f, 0.75f, 0));
        assertTrue(touch(keys, "e4", 0.5f, 0.25f, 1));
        // The top right of c4 lies under c4#, which plays instead of c4.
        assertTrue(touch(keys, "c4", 0.95f, 0.75f, 2));
        played("e4", 1);
        played("c4#", 1);
        played("c4", 0);
    }

    @Test
    public void zoomStepsBetweenLimitsWithToastsAndHitsFollow() {
        InOrder toasts = inOrder(screen);
        // Eleven taps: ten raise zoom from 1 to 1.5 in steps of 0.05, and the eleventh only shows
        // "Max Zoom In".
        for (int step = 0; step < 11; step++) assertTrue(touch(menu, "idZoomIn", 0.5f, 0.5f, 0));
        for (String level : new String[]{"1.05", "1.1", "1.15", "1.2", "1.25", "1.3", "1.35", "1.4", "1.45", "1.5"}) {
            toasts.verify(screen).showToast("Zoom  " + level + "X");
        }
        toasts.verify(screen).showToast("Max Zoom In");
        assertEquals(1.5f, scene.transform("a4").getScaleX(), 0);
        // A frame runs before the hit test, so the touch lands on the zoomed a4.
        scene.frame();
        touch(keys, "a4", 0.5f, 0.25f, 0);
        played("a4", 1);
        keys.touchUp(0, 0, 0, 0);

        // Twenty-one taps: twenty lower zoom from 1.5 to 0.5, and the last shows "Min Zoom In".
        for (int step = 0; step < 21; step++) touch(menu, "idZoomOut", 0.5f, 0.5f, 0);
        toasts.verify(screen).showToast("Zoom  0.5X");
        toasts.verify(screen).showToast("Min Zoom In");
        assertEquals(0.5f, scene.transform("a4").getScaleX(), 0);
        // The scroll keeps its ratio at the new width.
        assertEquals(28 * SceneWorld.KEY_WIDTH * 0.5f - (67.5f * 0.5f - SceneWorld.VIEW_WIDTH) * START_SCROLL,
                scene.transform("a4").getX(), 1e-3);
        scene.frame();
        touch(keys, "a4", 0.5f, 0.25f, 0);
        played("a4", 2);
    }

    @Test
    public void scrollHeadDragScrollsTheKeysAndCullingFollows() {
        // a0 starts scrolled left out of view, and so carries Invisible.
        assertEquals(-OVERFLOW * START_SCROLL, scene.transform("a0").getX(), 1e-3);
        assertNotNull(scene.get("a0").getComponent(Invisible.class));
        float half = 0.4f; // half the head's width
        assertTrue(touch(menu, "idScrollHead", 0.5f, 0.5f, 0));
        // Just right of half the head's width from the view's left edge, near its top; dragging
        // there puts the head at the start of its track, which moves a0 to x 0.
        GridPoint2 left = scene.screen(half + 0.02f, SceneWorld.VIEW_HEIGHT - 0.6f);
        menu.touchDragged(left.x, left.y, 0);
        assertEquals(0, scene.transform("a0").getX(), 0.1f);
        // Culling changes only after a frame: a0 shows and c8 is hidden.
        scene.frame();
        assertNull(scene.get("a0").getComponent(Invisible.class));
        assertNotNull(scene.get("c8").getComponent(Invisible.class));
        assertTrue(touch(keys, "a0", 0.5f, 0.25f, 1));
        played("a0", 1);

        // Releasing the head means the next drag, with no touchDown first, leaves the scroll as it
        // was.
        menu.touchUp(0, 0, 0, 0);
        GridPoint2 right = scene.screen(SceneWorld.VIEW_WIDTH - half - 0.02f, SceneWorld.VIEW_HEIGHT - 0.6f);
        menu.touchDragged(right.x, right.y, 0);
        assertEquals(0, scene.transform("a0").getX(), 0.1f);
        // The head is grabbed again at its new place, then dragged to the right end.
        touch(menu, "idScrollHead", 0.5f, 0.5f, 0);
        menu.touchDragged(right.x, right.y, 0);
        // At the right end the last key, c8, sits one key width from the view's right edge.
        assertEquals(SceneWorld.VIEW_WIDTH - SceneWorld.KEY_WIDTH, scene.transform("c8").getX(), 0.1f);
        scene.frame();
        assertNotNull(scene.get("a0").getComponent(Invisible.class));
        assertNull(scene.get("c8").getComponent(Invisible.class));
    }

    @Test
    public void publisherOffersKeysBeforeMenuOnceHoweverOftenRegistered() {
        AppController appController = mock(AppController.class);
        // A real FullScreen over a mocked batch and controller, so its own registration code runs.
        FullScreen fullScreen = new FullScreen(mock(SpriteBatch.class), appController);
        SpriteSystem spriteSystem = SceneWorld.field(fullScreen, "spriteSystem");
        MenuSystem menuSystem = SceneWorld.field(fullScreen, "menuSystem");
        // The world runs the screen's own systems, so touches on the publisher reach the same
        // entities the test looks up.
        scene = scene(SceneWorld.field(fullScreen, "soundSystem"), SceneWorld.field(fullScreen, "metronomeSystem"),
                spriteSystem, menuSystem);
        // A mocked Gdx.input captures what registerInputProcessors sets.
        Gdx.input = mock(Input.class);
        fullScreen.registerInputProcessors();
        // Closing a dialog registers again.
        fullScreen.registerInputProcessors();
        ArgumentCaptor<InputProcessor> registered = ArgumentCaptor.forClass(InputProcessor.class);
        // Both calls set a processor; getValue takes the last one, which must hold the sprite and
        // menu systems once each, in that order.
        verify(Gdx.input, times(2)).setInputProcessor(registered.capture());
        InputEventPublisher publisher = (InputEventPublisher) registered.getValue();
        assertEquals(Arrays.asList(spriteSystem, menuSystem), Arrays.asList(publisher.getProcessors().toArray(InputProcessor.class)));

        // A touch on c4 through the publisher is claimed by the sprite system and plays c4.
        assertTrue(touch(publisher, "c4", 0.5f, 0.25f, 0));
        publisher.touchUp(0, 0, 0, 0);
        played("c4", 1);
        // A touch on the record list passes through to the menu, which opens the native activity
        // once.
        touch(publisher, "idRecordList", 0.5f, 0.5f, 0);
        verify(appController, times(1)).openNativeActivity();
    }
}
