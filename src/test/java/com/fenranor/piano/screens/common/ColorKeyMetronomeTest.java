/*
 * Checks colour-key tinting and the metronome on the full keyboard's systems, which run on a
 * SceneWorld around a mocked FullScreen. buildScene swaps Gdx.audio for a mock whose one Sound
 * records the System.nanoTime of every play() into ticks. It also routes the screen's
 * setMetronomeButtonState back into the real MenuSystem and feeds touches through an
 * InputEventPublisher that offers them to the sprite system before the menu. Frames run either
 * straight through scene.frame() or through HeadlessGdx.runFrame on an ApplicationAdapter whose
 * render does the same. resetSettings clears the static colour-key flag and the stored BPM, so
 * neither carries into the next test.
 */
package com.fenranor.piano.screens.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.GridPoint2;
import com.fenranor.piano.HeadlessGdx;
import com.fenranor.piano.screens.SceneWorld;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.full.FullScreen;
import com.fenranor.piano.screens.full.systems.ColorKeySystem;
import com.fenranor.piano.screens.full.systems.MenuSystem;
import com.fenranor.piano.screens.full.systems.SpriteSystem;
import com.fenranor.piano.services.AppSettings;
import com.fenranor.piano.services.InputEventPublisher;
import com.kotcrab.vis.runtime.component.Tint;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import dormeren.CS;

/**
 * Colour keys (J6) and the metronome (J7) on the full keyboard's systems, on a scene the test
 * builds; the dual and twin colour keys, which read the letter after the keyboard prefix, are in
 * DualTwinKeyboardTest.
 */
public class ColorKeyMetronomeTest {
    /**
     * Preferences key for the metronome's beats per minute: the metronome test stores 600, which
     * is one beat each 0.1 s, and resetSettings removes it again.
     */
    private static final String BPM = "pref_key_metronome_bpm";

    private final FullScreen screen = mock(FullScreen.class);
    private final Sound tick = mock(Sound.class);
    /**
     * Filled by the answer on tick.play() in call order, so its size is the number of ticks played
     * so far and its gaps are the tick intervals.
     */
    private final List<Long> ticks = new ArrayList<>();
    private final InputEventPublisher input = new InputEventPublisher();
    private SceneWorld scene;
    /**
     * Lets HeadlessGdx.runFrame drive the scene as an application loop would; the tests only run
     * it after buildScene has assigned scene.
     */
    private final ApplicationAdapter game = new ApplicationAdapter() {
        @Override
        public void render() {
            scene.frame();
        }
    };

    @BeforeClass
    public static void startGdx() {
        // Gdx is started once per class, while Gdx.audio is replaced before each test in
        // buildScene.
        SceneWorld.startGdx();
    }

    @Before
    public void buildScene() {
        // The metronome's tick is the sound it gets from Gdx.audio; each play is timed.
        Gdx.audio = mock(Audio.class);
        // Any sound asked of the mocked Gdx.audio is the one mocked tick, so every play of it is
        // recorded.
        when(Gdx.audio.newSound(any())).thenReturn(tick);
        // Stamps the time of the play and returns 1 as the sound id.
        doAnswer(invocation -> {
            ticks.add(System.nanoTime());
            return 1L;
        }).when(tick).play();
        when(screen.getWorldWidth()).thenReturn(67.5f);
        SpriteSystem sprites = new SpriteSystem(screen);
        MenuSystem menu = new MenuSystem(screen);
        // As FullScreen.setMetronomeButtonState() does.
        doAnswer(invocation -> {
            // Without this the mocked screen would swallow the call, and the idMetronome sprite
            // would not change to the idMetronomeOn look.
            menu.setMetronomeState(invocation.getArgument(0));
            return null;
        }).when(screen).setMetronomeButtonState(anyBoolean());
        // The keyboard has no id prefix, so keys are looked up as "d4" or "e4"; buttons adds the
        // sprites the systems find by id.
        scene = new SceneWorld(new ColorKeySystem(), new MetronomeSystem(screen), new SoundSystem(), sprites, menu)
                .keyboard("", 1, 3).buttons("idScrollHead", "idRecordButton", "idRecordList", "idZoomIn",
                        "idZoomOut", "idMetronome", "idMetronomeOn", "recordingOn");
        // The pressed looks sit at x -10, outside the keyboard, so touches aimed at keys do not
        // land on them, but their regions can still be compared with a key's look.
        for (String id : new String[]{"blackPressed", "whitePressed", "whiteNoShadowPressed"}) {
            scene.sprite(id, -10, 0, 1, 1);
        }
        // Runs once all entities exist, so the systems see the whole scene.
        scene.start();
        // As FullScreen's registerInputProcessors() adds them.
        input.addProcessor(sprites);
        // Added after the sprites, so a touch is offered to the keys first.
        input.addProcessor(menu);
    }

    @After
    public void resetSettings() {
        // The flag is static, so a test that sets it would otherwise leave it on for the next.
        AppSettings.colorKeyMode = false;
        // Removed and flushed, so the next test's read of the preference does not see 600.
        Gdx.app.getPreferences(CS.PREFS_NAME).remove(BPM);
        Gdx.app.getPreferences(CS.PREFS_NAME).flush();
    }

    @Test
    public void heldKeyTakesItsLetterColourUntilReleased() {
        AppSettings.colorKeyMode = true;
        // Half across and a fifth up a white key, in the lower part where white keys take touches.
        GridPoint2 d4 = scene.at("d4", 0.5f, 0.2f), e4 = scene.at("e4", 0.5f, 0.2f);
        input.touchDown(d4.x, d4.y, 0, 0);
        // The tint is asserted only after a frame has run the systems over the pressed key.
        scene.frame();
        assertEquals(Color.valueOf("00cafaff"), tint("d4"));

        // The same pointer slides onto e4, which releases d4, whose tint returns to white, and
        // presses e4.
        input.touchDragged(e4.x, e4.y, 0);
        scene.frame();
        assertEquals(Color.WHITE, tint("d4"));
        assertEquals(Color.valueOf("8100ceff"), tint("e4"));

        input.touchUp(e4.x, e4.y, 0, 0);
        scene.frame();
        assertEquals(Color.WHITE, tint("e4"));
    }

    @Test
    public void colourKeysOffTintNothing() {
        GridPoint2 d4 = scene.at("d4", 0.5f, 0.2f);
        input.touchDown(d4.x, d4.y, 0, 0);
        scene.frame();
        // With colorKeyMode false the key only takes the whitePressed look, and its tint stays
        // white.
        assertEquals(scene.look("whitePressed"), scene.look("d4"));
        assertEquals(Color.WHITE, tint("d4"));
    }

    @Test
    public void metronomeAsksForBpmThenTicksAtItThenStops() throws InterruptedException {
        Gdx.app.getPreferences(CS.PREFS_NAME).putInteger(BPM, 600).flush();
        // The off look, kept to compare with once the metronome is switched off.
        int off = scene.look("idMetronome");

        tap("idMetronome");
        verify(screen).showMetronomeDialog();
        // The first tap only opens the dialog and leaves the button state as it was.
        verify(screen, never()).setMetronomeButtonState(anyBoolean());

        // Taken before the switch-on tap, so the first gap measures from switching on to the first
        // tick.
        long start = System.nanoTime();
        tap("idMetronome");
        assertEquals(scene.look("idMetronomeOn"), scene.look("idMetronome"));
        awaitTicks(2);
        // At 600 BPM a gap of 0.1 s is expected; the upper bound of 0.5 s allows for frame and
        // sleep timing.
        assertBetween(0.1f, 0.5f, ticks.get(0) - start);
        assertBetween(0.1f, 0.5f, ticks.get(1) - ticks.get(0));

        tap("idMetronome");
        // The third tap switches off and puts the off look back.
        assertEquals(off, scene.look("idMetronome"));
        // The tick already pending still plays; none follows it.
        awaitTicks(3);
        // Sleeps well past the next 0.1 s beat and runs one more frame, so any further tick would
        // have raised the count above 3.
        Thread.sleep(300);
        HeadlessGdx.runFrame(game);
        assertEquals(3, ticks.size());
    }

    /**
     * Sleeps 5 ms and runs a frame per round, for at most 400 rounds (about 2 s plus frame time),
     * and stops once count ticks exist; the exact assert also fails on an extra tick.
     */
    private void awaitTicks(int count) throws InterruptedException {
        for (int i = 0; i < 400 && ticks.size() < count; i++) {
            Thread.sleep(5);
            HeadlessGdx.runFrame(game);
        }
        assertEquals(count, ticks.size());
    }

    private static void assertBetween(float min, float max, long nanos) {
        // Nanoseconds to seconds. The lower bound is relaxed by 5 ms and the upper bound is
        // exclusive: 0.098 s passes a 0.1 minimum because 0.098 >= 0.095.
        float seconds = nanos / 1e9f;
        assertTrue(seconds + " s", seconds >= min - 0.005f && seconds < max);
    }

    /**
     * Down and up at the sprite's centre on pointer 0, with no frame between them.
     */
    private void tap(String id) {
        GridPoint2 point = scene.at(id, 0.5f, 0.5f);
        input.touchDown(point.x, point.y, 0, 0);
        input.touchUp(point.x, point.y, 0, 0);
    }

    /**
     * Reads the Tint component of the entity with that id.
     */
    private Color tint(String id) {
        return scene.world.getMapper(Tint.class).get(scene.get(id)).getTint();
    }
}
