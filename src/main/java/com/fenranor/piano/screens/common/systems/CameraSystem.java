/*
 * Takes the scene camera from the CameraManager once the scene is initialised, and does no work
 * each frame.
 */
package com.fenranor.piano.screens.common.systems;

import com.artemis.BaseSystem;
import com.badlogic.gdx.graphics.Camera;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

/**
 * System responsible for managing the camera.
 */
public class CameraSystem extends BaseSystem implements AfterSceneInit {

    /**
     * Filled in by the Artemis world's field injection before afterSceneInit runs.
     */
    private CameraManager cameraManager = null;

    private Camera camera = null;

    @Override
    public void afterSceneInit() {
        camera = cameraManager.getCamera();
    }

    @Override
    protected void processSystem() {}
}
