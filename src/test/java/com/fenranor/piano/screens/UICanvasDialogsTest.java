/*
 * Runs each test once for each of the four screens' UICanvas classes, each built on a Mockito mock
 * of its screen. Before each test, headless libGDX is started and its log messages are captured.
 * Gdx.input, Gdx.net and CS's audio objects are swapped for mocks, with the recorder offering two
 * files. The canvas's private stage is then read by reflection. Tests open a dialog, tap buttons
 * by name or text, and check four things: the audio and network calls, the log lines, whether a
 * VisWindow is left on the stage, and how often registerInputProcessors reached the screen mock.
 */
package com.fenranor.piano.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.fenranor.piano.HeadlessGdx;
import com.fenranor.piano.screens.dual.DualScreen;
import com.fenranor.piano.screens.full.FullScreen;
import com.fenranor.piano.screens.learn.LearnScreen;
import com.fenranor.piano.screens.twin.TwinScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import dormeren.CS;

/**
 * The practice and recordings dialogs and the toasts of the four screens' canvases, tapped as a
 * player would; the screen is a mock so that the input give-back shows on it.
 */
@RunWith(Parameterized.class)
public class UICanvasDialogsTest {
    /**
     * Prefix of the lesson address; the test appends the video id it expects.
     */
    private static final String YOUTUBE = "https://www.youtube.com/watch?v=";

    /** One screen's canvas as the tests drive it. */
    private static final class Canvas {
        /**
         * Held as Object because the four UICanvas classes are built separately; start() finds its
         * "stage" field by reflection.
         */
        Object canvas;
        /**
         * The screen mock; givenBack() counts calls made on it.
         */
        Object screen;
        Runnable settingsDialog;
        Runnable listDialog;
        /**
         * Wraps showToast, so the test can call any of the four canvases through one type.
         */
        Toast toast;

        Canvas(Object canvas, Object screen, Runnable settingsDialog, Runnable listDialog, Toast toast) {
            this.canvas = canvas;
            this.screen = screen;
            this.settingsDialog = settingsDialog;
            this.listDialog = listDialog;
            this.toast = toast;
        }
    }

    /**
     * Its single method matches showToast's parameters, so each canvas's method reference fits it.
     */
    private interface Toast {
        void show(String message, int align, int seconds);
    }

    /** Builds a canvas on a mock screen; what reaches its UIInterface is added to the list. */
    private interface Maker {
        /**
         * The list receives one "tab id" string per call on the canvas's UIInterface.
         */
        Canvas make(List<String> uiEvents);
    }

    /**
     * "{0}" puts the screen name into each test's name, so a failure shows which canvas broke.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> canvases() {
        // The four entries differ only in their screen and canvas types; load() runs before the
        // canvas is handed to a test.
        return Arrays.asList(new Object[][]{
                {"full", (Maker) events -> {
                    FullScreen screen = mock(FullScreen.class);
                    com.fenranor.piano.screens.full.ui.UICanvas c = new com.fenranor.piano.screens.full.ui.UICanvas(
                            screen, (tab, id) -> events.add(tab + " " + id));
                    c.load();
                    return new Canvas(c, screen, c::showSettingsDialog, c::showListDialog, c::showToast);
                }},
                {"dual", (Maker) events -> {
                    DualScreen screen = mock(DualScreen.class);
                    com.fenranor.piano.screens.dual.ui.UICanvas c = new com.fenranor.piano.screens.dual.ui.UICanvas(
                            screen, (tab, id) -> events.add(tab + " " + id));
                    c.load();
                    return new Canvas(c, screen, c::showSettingsDialog, c::showListDialog, c::showToast);
                }},
                {"twin", (Maker) events -> {
                    TwinScreen screen = mock(TwinScreen.class);
                    com.fenranor.piano.screens.twin.ui.UICanvas c = new com.fenranor.piano.screens.twin.ui.UICanvas(
                            screen, (tab, id) -> events.add(tab + " " + id));
                    c.load();
                    return new Canvas(c, screen, c::showSettingsDialog, c::showListDialog, c::showToast);
                }},
                {"learn", (Maker) events -> {
                    LearnScreen screen = mock(LearnScreen.class);
                    com.fenranor.piano.screens.learn.ui.UICanvas c = new com.fenranor.piano.screens.learn.ui.UICanvas(
                            screen, (tab, id) -> events.add(tab + " " + id));
                    c.load();
                    return new Canvas(c, screen, c::showSettingsDialog, c::showListDialog, c::showToast);
                }},
        });
    }

    @Parameter(0)
    public String name;
    @Parameter(1)
    public Maker maker;

    private final CS.CSAudio audio = CS.csAudio;
    private final CS.CSAudioRecorder recorder = CS.csAudioRecorder;
    private final List<String> uiEvents = new ArrayList<>();
    /**
     * Only two-argument log(tag, message) calls are captured, and only the message is kept; the
     * other logger methods keep their headless behaviour.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Kept so runTimers() can run the runnables posted to the application.
     */
    private HeadlessApplication app;
    private Canvas canvas;
    private Stage stage;

    @Before
    public void start() throws ReflectiveOperationException {
        app = HeadlessGdx.start();
        Gdx.app.setApplicationLogger(new HeadlessApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                log.add(message);
            }
        });
        // A mock input, so open() can verify that the stage was made the input processor.
        Gdx.input = mock(Input.class);
        // Its invocation list stays empty until the canvas calls it, which runTimers() uses as its
        // stop signal.
        Gdx.net = mock(Net.class);
        CS.csAudio = mock(CS.CSAudio.class);
        CS.csAudioRecorder = mock(CS.CSAudioRecorder.class);
        // Only one.wav has a stubbed path; an unstubbed file name gets Mockito's default of null.
        when(CS.csAudioRecorder.getRecordingFiles()).thenReturn(new String[]{"one.wav", "two.wav"});
        when(CS.csAudioRecorder.getExternalFilepath("one.wav")).thenReturn("/recordings/one.wav");
        canvas = maker.make(uiEvents);
        // getDeclaredField looks only at the class itself, so each UICanvas must declare its own
        // field named "stage".
        Field field = canvas.canvas.getClass().getDeclaredField("stage");
        field.setAccessible(true);
        stage = (Stage) field.get(canvas.canvas);
    }

    @After
    public void stop() {
        CS.csAudio = audio;
        CS.csAudioRecorder = recorder;
        // VisUI is global, so disposing it lets the next canvas load it again.
        if (VisUI.isLoaded()) VisUI.dispose();
    }

    /** Opens a dialog and checks that the stage took the input. */
    private void open(Runnable dialog) {
        // The verify counts calls over the whole test, so it also passes when the stage was set
        // earlier.
        dialog.run();
        verify(Gdx.input, atLeastOnce()).setInputProcessor(stage);
        assertTrue(dialogShown());
    }

    /**
     * Does what the click listener does on a tap: toggles the button with that name or text and
     * fires its change event (the tab buttons turn programmatic change events off).
     */
    private void tap(String nameOrText) {
        // Matches a button's name first, then a TextButton's text; the first match in depth-first
        // order wins. Tab texts carry their spaces, as in " Lessons ".
        Actor button = find(stage.getRoot(), a -> a instanceof Button && (nameOrText.equals(a.getName())
                || a instanceof TextButton && nameOrText.equals(((TextButton) a).getText().toString())));
        // The searched name is the failure message. Programmatic change events are turned on so
        // that toggle() fires the change listener a real tap would.
        assertNotNull(nameOrText, button);
        ((Button) button).setProgrammaticChangeEvents(true);
        ((Button) button).toggle();
    }

    /**
     * Pre-order depth-first search that returns the first actor passing the test, or null when
     * none does.
     */
    private static Actor find(Actor actor, Predicate<Actor> wanted) {
        if (wanted.test(actor)) return actor;
        if (!(actor instanceof Group)) return null;
        for (Actor child : ((Group) actor).getChildren()) {
            Actor found = find(child, wanted);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Lists TextButtons by text and other buttons by name, in stage order. It does not descend
     * into a button, so a TextButton's own label is not listed.
     */
    private static void collectButtons(Actor actor, List<String> buttons) {
        if (actor instanceof TextButton) buttons.add(((TextButton) actor).getText().toString());
        else if (actor instanceof Button) buttons.add(actor.getName());
        else if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collectButtons(child, buttons);
        }
    }

    /** Lets a closing window fade out, then tells whether a dialog is still on the stage. */
    private boolean dialogShown() {
        // Two one-second steps; a window is counted as shown when it is still somewhere in the
        // stage tree afterwards.
        stage.act(1);
        stage.act(1);
        return find(stage.getRoot(), a -> a instanceof VisWindow) != null;
    }

    /**
     * The screen mock is never reset, so the count covers the whole test; the settings test
     * expects i + 1 after round i.
     */
    private long givenBack() {
        return mockingDetails(canvas.screen).getInvocations().stream()
                .filter(i -> i.getMethod().getName().equals("registerInputProcessors")).count();
    }

    /** Runs the runnables CS's timer posts, until the address is opened or two seconds pass. */
    private void runTimers() throws InterruptedException {
        // Polls at most 100 times, 20 ms apart. Each pass runs the posted runnables and stops at
        // the first call on Gdx.net. On timeout it returns quietly, and the verify that follows
        // fails.
        for (int i = 0; i < 100 && mockingDetails(Gdx.net).getInvocations().isEmpty(); i++) {
            Thread.sleep(20);
            app.executeRunnables();
        }
    }

    /**
     * Matches by prefix against any captured message.
     */
    private boolean logged(String start) {
        return log.stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    public void loopPlaysLoopedUntilStopAndCloseShowsAdvert() {
        open(canvas.settingsDialog);
        // A loop's button name becomes a path under "sound/loops/", played with looping on.
        tap("LOOP#3.ogg");
        verify(CS.csAudio).playSoundFile("sound/loops/LOOP#3.ogg", true);
        tap("Stop Playback");
        verify(CS.csAudio).stopMusic();
        assertTrue(dialogShown());
        // Neither playing nor stopping closes the dialog or returns input to the screen.
        assertEquals(0, givenBack());

        tap("Close");
        assertFalse(dialogShown());
        assertEquals(1, givenBack());
        assertTrue(logged("Interstitial advert"));
    }

    @Test
    public void lessonPlayOpensItsVideoAndClosesTheDialog() throws InterruptedException {
        open(canvas.settingsDialog);
        tap(" Lessons ");
        tap("LESSON#1");
        // Playing a lesson closes the dialog at once; the video address is opened later through
        // the timer.
        assertFalse(dialogShown());
        assertEquals(1, givenBack());
        runTimers();
        verify(Gdx.net).openURI(YOUTUBE + "qSC1Od-hegQ");
    }

    @Test
    public void strokeFromEitherBoxReachesUiInterfaceWithItsDrum() {
        open(canvas.settingsDialog);
        tap(" Sounds ");
        // The drum boxes are found by name; their items are plain strings.
        SelectBox<String> left = (SelectBox<String>) find(stage.getRoot(), a -> "ID_LEFT_DRUM".equals(a.getName()));
        SelectBox<String> right = (SelectBox<String>) find(stage.getRoot(), a -> "ID_RIGHT_DRUM".equals(a.getName()));
        left.setSelected("Ke");
        right.setSelected("Tun");
        // The "-----" choice is not reported, so only the two real drums reach the list.
        right.setSelected("-----");
        assertEquals(Arrays.asList("ID_LEFT_DRUM Ke", "ID_RIGHT_DRUM Tun"), uiEvents);
        assertTrue(dialogShown());
    }

    @Test
    public void settingsButtonsReachTheirCallsAndGiveInputBack() throws InterruptedException {
        // Each button is paired with the prefix its address must start with. Share has null,
        // because it opens nothing and only logs.
        String[][] buttons = {
                {"ID_BTN_RATE_APP", "market://"},
                {"ID_BTN_SEND_EMAIL", "mailto:"},
                {"ID_BTN_PRIVACY", "https://example.com/privacy"},
                {"ID_BTN_SHARE", null}};
        for (int i = 0; i < buttons.length; i++) {
            // A new Net mock each round keeps runTimers() from stopping on an earlier round's
            // call. It also lets verifyNoInteractions see only this round.
            Gdx.net = mock(Net.class);
            open(canvas.settingsDialog);
            tap(" Settings ");
            tap(buttons[i][0]);
            assertFalse(buttons[i][0], dialogShown());
            assertEquals(buttons[i][0], i + 1, givenBack());
            if (buttons[i][1] == null) {
                verifyNoInteractions(Gdx.net);
                assertTrue(logged("Share app: "));
            } else {
                runTimers();
                verify(Gdx.net).openURI(startsWith(buttons[i][1]));
            }
        }
        // None of these four buttons logs an advert, unlike closing the dialog.
        assertFalse(logged("Interstitial advert"));
    }

    @Test
    public void recordingsListPlaysStopsAndShares() {
        open(canvas.listDialog);
        tap("two.wav");
        verify(CS.csAudioRecorder).playRecording("two.wav");
        tap("Stop Playback");
        verify(CS.csAudio).stopMusic();
        // By this point the list dialog has logged an advert, while the dialog is still open.
        assertTrue(logged("Interstitial advert"));
        assertTrue(dialogShown());
        assertEquals(0, givenBack());

        // Sharing looks up the file's external path through the recorder and logs it, then closes
        // the dialog.
        tap("SHARE#one.wav");
        assertTrue(log.contains("Share file: /recordings/one.wav"));
        assertFalse(dialogShown());
        assertEquals(1, givenBack());
    }

    @Test
    public void deleteRemovesTheRecordingAndSharesNothing() throws IOException {
        // A real file on disk lets the test check that the delete removed it.
        File recording = File.createTempFile("two", ".wav");
        when(CS.csAudioRecorder.getExternalFilepath("two.wav")).thenReturn(recording.getAbsolutePath());
        open(canvas.listDialog);
        // The list has no delete button of its own: its share button sends the delete here.
        find(stage.getRoot(), a -> "SHARE#two.wav".equals(a.getName())).setName("DELETE#two.wav");
        // Tapped by its new name, so the click goes out under the DELETE# prefix.
        tap("DELETE#two.wav");
        assertFalse(recording.exists());
        assertFalse(logged("Share file: "));
        assertFalse(dialogShown());
    }

    @Test
    public void emptyRecordingsListShowsOnlyStopAndCloseGivesInputBack() {
        // With no recordings the list shows no file rows.
        when(CS.csAudioRecorder.getRecordingFiles()).thenReturn(new String[0]);
        open(canvas.listDialog);
        List<String> buttons = new ArrayList<>();
        collectButtons(stage.getRoot(), buttons);
        // Exact order: the tab's text, then Stop Playback and Close, with no per-file buttons.
        assertEquals(Arrays.asList(" Recordings ", "Stop Playback", "Close"), buttons);

        tap("Close");
        assertFalse(dialogShown());
        assertEquals(1, givenBack());
        assertTrue(logged("Interstitial advert"));
    }

    @Test
    public void toastShowsItsMessage() {
        // Asks for the toast at the top, shown for two seconds.
        canvas.toast.show("Zoom: 1.05", Align.top, 2);
        // One act and one draw against the mock GL, so the label is laid out and drawn once.
        stage.act();
        stage.draw();
        Actor label = find(stage.getRoot(), a -> a instanceof Label
                && ((Label) a).getText().toString().equals("Zoom: 1.05"));
        assertNotNull(label);
        // The label must be both visible and attached to this canvas's stage.
        assertTrue(label.isVisible() && label.getStage() == stage);
    }
}

