package com.fenranor.piano.services;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

/**
 * Hands each input event to its processors in the order they were added, until one returns true.
 * A processor is registered once: screens register again each time a dialog closes.
 */
public class InputEventPublisher extends InputMultiplexer {

    @Override
    public void addProcessor(InputProcessor processor) {
        if (!getProcessors().contains(processor, true)) super.addProcessor(processor);
    }
}
