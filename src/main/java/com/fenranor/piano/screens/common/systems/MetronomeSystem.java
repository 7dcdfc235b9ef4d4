/*
 * Drives a metronome through a three-step toggle shared with the screen. The first toggle opens
 * the metronome dialog, the second lights the button and starts ticking at the saved tempo, and
 * the third turns the button off and stops. Ticks are chained one-shot Timer tasks, and each task
 * reschedules the next only while the state is still ticking. The tick sound is loaded in
 * afterSceneInit, which must run before the metronome starts.
 */
package com.fenranor.piano.screens.common.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Timer;
import com.fenranor.piano.screens.common.CSScreen;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisID;
import com.kotcrab.vis.runtime.component.VisSound;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import dormeren.CS;

public class MetronomeSystem extends BaseSystem implements AfterSceneInit {
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<VisID> visIDCm;
    private ComponentMapper<VisSound> soundCm;

    private VisIDManager idManager;

    private Sound metronomeTick = null;

    // 0 - not started
    // 1 - settings set
    // 2 - ticking
    private int metronomeState = 0;

    private CSScreen appScreen;

    public MetronomeSystem(CSScreen aScreen) {
        super();
        appScreen = aScreen;
    }

    @Override
    public void afterSceneInit() {
        metronomeTick = Gdx.audio.newSound(Gdx.files.internal("sound/effects/metronome.wav"));
    }

    public void toggleMetronome() {
        if (metronomeState == 0) {
            metronomeState++;
            appScreen.showMetronomeDialog();
        } else if (metronomeState == 1) {
            appScreen.setMetronomeButtonState(true);
            // The gap between ticks is derived from the stored bpm, which defaults to 60; for
            // example, 120 bpm gives 60 / 120 = 0.5 seconds.
            final float delay = 60.0f / CS.csPrefs.getIntValue("pref_key_metronome_bpm", 60);
            playMetronome(delay);
            metronomeState++;
        } else {
            metronomeState = 0;
            appScreen.setMetronomeButtonState(false);
        }
    }

    public void playMetronome(final float seconds) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                CS.debug("Playing tick every: " + seconds);
                metronomeTick.play();
                // After a reset to 0, the task already scheduled still plays one more tick, but it
                // schedules no further ticks.
                if (metronomeState == 2) {
                    playMetronome(seconds);
                }
            }
        }, seconds);
    }

    @Override
    protected void processSystem() {}
}
