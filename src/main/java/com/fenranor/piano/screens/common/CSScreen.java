/*
 * Extends the libGDX Screen with the callbacks that systems use for metronome and recording
 * buttons, dialogs, settings, permission results and loading state.
 */
package com.fenranor.piano.screens.common;

import com.badlogic.gdx.Screen;

public interface CSScreen extends Screen {

    void init();

    void showMetronomeDialog();

    void setMetronomeButtonState(boolean pressed);

    void setRecordingButtonState(boolean pressed);

    void showSettings();

    void toggleRecordingState();

    void onPermissionGranted(String permission, boolean firstRequest);

    boolean isFinishedLoading();

}
