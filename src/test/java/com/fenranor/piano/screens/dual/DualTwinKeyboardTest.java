/*
 * Runs every test twice, once for the dual screen and once for the twin screen. Each run builds a
 * SceneWorld from that screen's colour-key, upper and lower sprite, and menu systems, plus the
 * common metronome and sound systems, around a mocked screen whose world is 67.5 by 7.2. Two
 * keyboards, with ids prefixed "lower-" and "upper-", each get their own scroll track and head.
 * One InputEventPublisher offers every touch to the lower system, then the upper, then the menu.
 * The only screen difference the tests encode is the upper keyboard's pressed white look, held in
 * upperWhitePressed.
 */
package com.fenranor.piano.screens.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.artemis.BaseSystem;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.GridPoint2;
import com.fenranor.piano.screens.SceneWorld;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.twin.TwinScreen;
import com.fenranor.piano.services.AppSettings;
import com.fenranor.piano.services.InputEventPublisher;
import com.kotcrab.vis.runtime.component.Tint;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dual and twin keyboards (J3, J4) through their systems on a scene the test builds: each half
 * of the screen plays its own keyboard, which zooms and scrolls on its own, and colour keys tint
 * both; plus the two mended slips, a key lifted over the midline and the lower scroll head's track.
 */
@RunWith(Parameterized.class)
public class DualTwinKeyboardTest {
    /** The tracks differ, so a head limited by the other one shows. */
    private static final float UPPER_TRACK_X = 0.5f, UPPER_TRACK_W = 5.5f, LOWER_TRACK_X = 6.5f, LOWER_TRACK_W = 6f;
    /**
     * Width of both heads; expected positions subtract half of it to turn a head's centre into its
     * left edge.
     */
    private static final float HEAD_W = 0.8f;

    /**
     * "{0}" names each run after its screen.
     */
    @Parameterized.Parameters(name = "{0}")
    public static Object[] screens() {
        return new Object[]{"dual", "twin"};
    }

    /**
     * JUnit fills this from screens() before buildScene runs, so the branch there picks the
     * screen.
     */
    @Parameterized.Parameter
    public String screenName;

    /**
     * Held as Object because the dual and twin mocks share no type used here; toasts() reads its
     * calls through mockingDetails.
     */
    private Object screen;
    private SceneWorld scene;
    private final InputEventPublisher input = new InputEventPublisher();
    private String upperWhitePressed;

    @BeforeClass
    public static void startGdx() {
        SceneWorld.startGdx();
    }

    @Before
    public void buildScene() {
        // Typed as BaseSystem so either branch can fill them; they are cast to InputProcessor when
        // added to the publisher.
        BaseSystem upper, lower, menu;
        if (screenName.equals("dual")) {
            DualScreen dual = mock(DualScreen.class);
            when(dual.getWorldHeight()).thenReturn(7.2f);
            when(dual.getWorldWidth()).thenReturn(67.5f);
            upper = new com.fenranor.piano.screens.dual.systems.UpperSpriteSystem(dual);
            lower = new com.fenranor.piano.screens.dual.systems.LowerSpriteSystem(dual);
            menu = new com.fenranor.piano.screens.dual.systems.MenuSystem(dual);
            scene = new SceneWorld(new com.fenranor.piano.screens.dual.systems.ColorKeySystem(),
                    new MetronomeSystem(dual), new SoundSystem(), upper, lower, menu);
            screen = dual;
            upperWhitePressed = "whitePressed";
        } else {
            TwinScreen twin = mock(TwinScreen.class);
            when(twin.getWorldHeight()).thenReturn(7.2f);
            when(twin.getWorldWidth()).thenReturn(67.5f);
            upper = new com.fenranor.piano.screens.twin.systems.UpperSpriteSystem(twin);
            lower = new com.fenranor.piano.screens.twin.systems.LowerSpriteSystem(twin);
            menu = new com.fenranor.piano.screens.twin.systems.MenuSystem(twin);
            scene = new SceneWorld(new com.fenranor.piano.screens.twin.systems.ColorKeySystem(),
                    new SoundSystem(), new MetronomeSystem(twin), upper, lower, menu);
            screen = twin;
            upperWhitePressed = "flippedWhitePressed";
        }
        // Both keyboards carry the same note names and differ only by prefix, so "upper-c4" and
        // "lower-c4" are separate entities.
        scene.keyboard("lower-", 1.2f, 2.2f).keyboard("upper-", 3.8f, 2.2f)
                .buttons("idRecordButton", "idRecordList", "idUpperZoomIn", "idUpperZoomOut", "idLowerZoomIn",
                        "idLowerZoomOut", "idMetronome", "idMetronomeOn", "recordingOn");
        // Both plain and flipped pressed looks are placed at x -10, outside the keyboards, so
        // their regions can be compared without touches landing on them.
        for (String id : new String[]{"blackPressed", "whitePressed", "whiteNoShadowPressed", "flippedBlackPressed",
                "flippedWhitePressed", "flippedWhiteNoShadowPressed"}) {
            scene.sprite(id, -10, 0, 1, 1);
        }
        // The upper track spans x 0.5 to 6.0 and the lower one 6.5 to 12.5; the head sprites start
        // at 1 and 7, inside their own tracks.
        scene.sprite("idUpperScrollBG", UPPER_TRACK_X, 0.2f, UPPER_TRACK_W, 0.4f);
        scene.sprite("idLowerScrollBG", LOWER_TRACK_X, 0.2f, LOWER_TRACK_W, 0.4f);
        scene.sprite("idUpperScrollHead", 1, 0.1f, HEAD_W, 0.6f);
        scene.sprite("idLowerScrollHead", 7, 0.1f, HEAD_W, 0.6f);
        scene.start();
        // As the screen's registerInputProcessors() adds them.
        input.addProcessor((InputProcessor) lower);
        input.addProcessor((InputProcessor) upper);
        input.addProcessor((InputProcessor) menu);
    }

    @After
    public void colourKeysOff() {
        // The colour-key flag is static and would otherwise stay on for later tests.
        AppSettings.colorKeyMode = false;
    }

    @Test
    public void eachHalfPlaysItsOwnKeyboard() {
        // The idle look of an unpressed white key, the same on both keyboards.
        int idle = scene.look("upper-c4");
        GridPoint2 upperC4 = scene.at("upper-c4", 0.5f, 0.2f);
        input.touchDown(upperC4.x, upperC4.y, 0, 0);
        // The sound id has no keyboard prefix, so both keyboards' c4 play the same "soundc4".
        verify(scene.sounds.get("soundc4")).play();
        assertEquals(scene.look(upperWhitePressed), scene.look("upper-c4"));
        assertEquals(idle, scene.look("lower-c4"));

        GridPoint2 lowerD4 = scene.at("lower-d4", 0.5f, 0.2f);
        // A second pointer, so the upper c4 held by pointer 0 stays pressed.
        input.touchDown(lowerD4.x, lowerD4.y, 1, 0);
        verify(scene.sounds.get("soundd4")).play();
        // The lower keyboard uses "whitePressed" on both screens.
        assertEquals(scene.look("whitePressed"), scene.look("lower-d4"));
        assertEquals(idle, scene.look("upper-d4"));

        input.touchUp(upperC4.x, upperC4.y, 0, 0);
        input.touchUp(lowerD4.x, lowerD4.y, 1, 0);
        // Releasing each pointer puts its key back to idle.
        assertEquals(idle, scene.look("upper-c4"));
        assertEquals(idle, scene.look("lower-d4"));
    }

    @Test
    public void eachKeyboardZoomsAndScrollsOnItsOwn() {
        // Each tap moves zoom by 0.05 from 1: upper to 1.05, lower to 0.95.
        tap("idUpperZoomIn");
        tap("idLowerZoomOut");
        // The toasts are read in the order showToast was called; the text holds two spaces after
        // "Zoom".
        assertEquals(Arrays.asList("Zoom  1.05X", "Zoom  0.95X"), toasts());
        assertEquals(1.05f, scene.transform("upper-c4").getScaleX(), 0.001f);
        assertEquals(0.95f, scene.transform("lower-c4").getScaleX(), 0.001f);

        float lowerX = scene.transform("lower-c4").getX();
        float upperX = scene.transform("upper-c4").getX();
        drag("idUpperScrollHead", 3);
        // Moving the upper head to world x 3 shifts the upper keys, while the lower keys keep
        // their exact x.
        assertNotEquals(upperX, scene.transform("upper-c4").getX(), 0.1f);
        assertEquals(lowerX, scene.transform("lower-c4").getX(), 0);

        // The keys are hit where zoom and scroll have put them.
        scene.frame();
        // The point is recomputed after the frame, from the zoomed and scrolled key.
        GridPoint2 upperC4 = scene.at("upper-c4", 0.5f, 0.2f);
        input.touchDown(upperC4.x, upperC4.y, 0, 0);
        verify(scene.sounds.get("soundc4")).play();
        assertEquals(scene.look(upperWhitePressed), scene.look("upper-c4"));
    }

    @Test
    public void keyLiftedInTheOtherHalfIsReleased() {
        AppSettings.colorKeyMode = true;
        int idle = scene.look("upper-d4");
        // Pointer 0 holds the upper d4 and pointer 1 the lower a4.
        GridPoint2 upperD4 = scene.at("upper-d4", 0.5f, 0.2f), lowerA4 = scene.at("lower-a4", 0.5f, 0.2f);
        input.touchDown(upperD4.x, upperD4.y, 0, 0);
        input.touchDown(lowerA4.x, lowerA4.y, 1, 0);
        scene.frame();
        // Each finger slides over the midline and lifts in the other keyboard's half.
        input.touchDragged(lowerA4.x, lowerA4.y, 0);
        input.touchUp(lowerA4.x, lowerA4.y, 0, 0);
        input.touchDragged(upperD4.x, upperD4.y, 1);
        input.touchUp(upperD4.x, upperD4.y, 1, 0);
        scene.frame();
        // Both keys are idle and white again, although each pointer was lifted over the other
        // keyboard.
        assertEquals(idle, scene.look("upper-d4"));
        assertEquals(idle, scene.look("lower-a4"));
        assertEquals(Color.WHITE, tint("upper-d4"));
        assertEquals(Color.WHITE, tint("lower-a4"));
    }

    @Test
    public void lowerScrollHeadMovesAlongTheLowerTrack() {
        // Inside the lower track, right of the upper one.
        drag("idLowerScrollHead", 9);
        // Centred at 9, so its left edge is 9 - 0.4 = 8.6.
        assertEquals(9 - HEAD_W / 2, scene.transform("idLowerScrollHead").getX(), 0.02f);
        // The left edge's fraction of the lower track's free length: (8.6 - 6.5) / (6 - 0.8) = 2.1
        // / 5.2 ≈ 0.404.
        float percent = (9 - HEAD_W / 2 - LOWER_TRACK_X) / (LOWER_TRACK_W - HEAD_W);
        // The lower keys scroll by that fraction of the keyboard's overflow beyond the view, so a0
        // sits at about -0.404 × (67.5 - VIEW_WIDTH).
        assertEquals(-percent * (67.5f - SceneWorld.VIEW_WIDTH), scene.transform("lower-a0").getX(), 0.05f);
    }

    @Test
    public void colourKeysTintEachKeyboardByNoteLetter() {
        AppSettings.colorKeyMode = true;
        // The sharp is touched at mid-height, where black keys take touches, and the white g4 low
        // down.
        GridPoint2 upperG4 = scene.at("upper-g4", 0.5f, 0.2f), lowerA4s = scene.at("lower-a4#", 0.5f, 0.5f);
        input.touchDown(upperG4.x, upperG4.y, 0, 0);
        input.touchDown(lowerA4s.x, lowerA4s.y, 1, 0);
        scene.frame();
        assertEquals(Color.valueOf("da0004ff"), tint("upper-g4"));
        assertEquals(Color.valueOf("ff8800ff"), tint("lower-a4#"));

        // Lifting both pointers returns both tints to white after a frame.
        input.touchUp(upperG4.x, upperG4.y, 0, 0);
        input.touchUp(lowerA4s.x, lowerA4s.y, 1, 0);
        scene.frame();
        assertEquals(Color.WHITE, tint("upper-g4"));
        assertEquals(Color.WHITE, tint("lower-a4#"));
    }

    private void tap(String id) {
        GridPoint2 point = scene.at(id, 0.5f, 0.5f);
        input.touchDown(point.x, point.y, 0, 0);
        input.touchUp(point.x, point.y, 0, 0);
    }

    /** Drags the head from its middle to world x. */
    private void drag(String head, float x) {
        GridPoint2 from = scene.at(head, 0.5f, 0.5f), to = scene.screen(x, 0.4f);
        input.touchDown(from.x, from.y, 0, 0);
        input.touchDragged(to.x, to.y, 0);
        input.touchUp(to.x, to.y, 0, 0);
    }

    private Color tint(String id) {
        return scene.world.getMapper(Tint.class).get(scene.get(id)).getTint();
    }

    private List<Object> toasts() {
        // Collects the first argument of every showToast call on the mock in call order, for
        // either screen type without a cast.
        List<Object> toasts = new ArrayList<>();
        mockingDetails(screen).getInvocations().forEach(invocation -> {
            if (invocation.getMethod().getName().equals("showToast")) toasts.add(invocation.getArgument(0));
        });
        return toasts;
    }
}
