/*
 * Runs the two-keyboard piano screen: it builds the scene's system list, loads the dual scene
 * through a loader, wires input and the UI canvas when shown, and draws the scene plus the UI each
 * frame. The sound, metronome, sprite and menu systems are created once in the constructor and
 * handed to the scene through providers, so the screen keeps the same instances that it later
 * registers for input and drives for button state. Calls must come in order: init starts loading,
 * isFinishedLoading polls it, show needs the loaded scene, and render needs show to have set the
 * scene. Recording, metronome, advert and settings requests are passed on to the app controller.
 */
package com.fenranor.piano.screens.dual;

import com.artemis.BaseSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Logger;
import com.fenranor.piano.AppController;
import com.fenranor.piano.screens.common.CSScreen;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.CullingSystem;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.piano.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.piano.screens.dual.systems.ColorKeySystem;
import com.fenranor.piano.screens.dual.systems.LowerSpriteSystem;
import com.fenranor.piano.screens.dual.systems.MenuSystem;
import com.fenranor.piano.screens.dual.systems.UpperSpriteSystem;
import com.fenranor.piano.screens.dual.ui.UICanvas;
import com.fenranor.piano.screens.dual.ui.UIInterface;
import com.fenranor.piano.services.InputEventPublisher;
import com.kotcrab.vis.runtime.RuntimeContext;
import com.kotcrab.vis.runtime.data.SceneData;
import com.kotcrab.vis.runtime.font.FreeTypeFontProvider;
import com.kotcrab.vis.runtime.scene.Scene;
import com.kotcrab.vis.runtime.scene.SceneLoader;
import com.kotcrab.vis.runtime.scene.SystemProvider;
import com.kotcrab.vis.runtime.util.EntityEngineConfiguration;

import dormeren.CSSceneLoader;

import static dormeren.CS.debug;

/**
 * Holds the scene for piano
 *
 */
public class DualScreen implements CSScreen, UIInterface {

    /**
     * Receives the recording, permission, advert, settings and metronome dialog requests forwarded
     * from this screen.
     */
    private AppController appController;

    /**
     * Scene related
     */
    private Scene scene;
    /**
     * Null until init runs, and isFinishedLoading reports false while it is null.
     */
    private CSSceneLoader sceneLoader;
    private final float worldWidth = 67.5f;
    public final float worldHeight = 7.2f;
    private String SCENE_PATH = "scene/dual.scene";
    private int config  = 0;

    /**
     * Screen related
     */
    private int width = 0;
    /**
     * Together with width, holds the size from resize calls that arrive before the scene exists;
     * setupScene applies them in show.
     */
    private int height = 0;

    private SpriteBatch appCanvas;
    /**
     * The single input processor given to libGDX; the sprite and menu systems are added to it in
     * registerInputProcessors.
     */
    private InputEventPublisher inputEventPublisher;

    /**
     * Systems
     */
    private SoundSystem soundSystem;
    private MetronomeSystem metronomeSystem;
    private UpperSpriteSystem upperSpriteSystem;
    private LowerSpriteSystem lowerSpriteSystem;
    private MenuSystem menuSystem;
    private UICanvas uiCanvas;

    /**
     * Only creates objects: the scene is not loaded until init, and input is not hooked up until
     * show.
     */
    public DualScreen(SpriteBatch appCanvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = appCanvas;
        inputEventPublisher = new InputEventPublisher();
        soundSystem = new SoundSystem();
        metronomeSystem = new MetronomeSystem(this);
        upperSpriteSystem = new UpperSpriteSystem(this);
        lowerSpriteSystem = new LowerSpriteSystem(this);
        menuSystem = new MenuSystem(this);
        uiCanvas = new UICanvas(this, this);
    }

    @Override
    public void init() {
        initSceneLoader(initSceneParameters());
    }

    /**
     * Class-registered systems are instantiated by the scene loader, while each anonymous
     * SystemProvider hands back an instance already built in the constructor, so the screen's
     * fields and the scene share the same system objects.
     */
    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter sceneParameter = new SceneLoader.SceneParameter();
        sceneParameter.config.addSystem(SpriteBoundsCreator.class);
        sceneParameter.config.addSystem(SpriteBoundsUpdater.class);
        sceneParameter.config.addSystem(CameraSystem.class);
        sceneParameter.config.addSystem(CullingSystem.class);
        sceneParameter.config.addSystem(ColorKeySystem.class);

        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext runtime,
                                     SceneData data) {
                return metronomeSystem;
            }
        });

        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create (EntityEngineConfiguration config,
                                      RuntimeContext runtime,
                                      SceneData data) {
                return soundSystem;
            }
        });

        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext runtime,
                                     SceneData data) {
                return upperSpriteSystem;
            }
        });

        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext runtime,
                                     SceneData data) {
                return lowerSpriteSystem;
            }
        });

        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext runtime,
                                     SceneData data) {
                return menuSystem;
            }
        });

        return sceneParameter;
    }

    /**
     * FreeType support is enabled before the scene load is requested, and the logger is raised to
     * debug level only after that request.
     */
    private void initSceneLoader(SceneLoader.SceneParameter sceneParameter) {
        sceneLoader = new CSSceneLoader(appCanvas);
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        sceneLoader.loadSceneNow(SCENE_PATH, sceneParameter);

        sceneLoader.getLogger().setLevel(Logger.DEBUG);
    }

    /**
     * Advances the scene loading, logs the progress at every 10 percent
     * and returns whether loading is complete
     */
    @Override
    public boolean isFinishedLoading() {
        if(sceneLoader==null) {
            return false;
        }
        // Progress becomes a percentage with two decimals: 0.5 gives round(5000)/100 = 50.0 and is
        // logged, while 0.123456 gives 12.35 and is not. Only exact multiples of ten are logged,
        // and the same value is logged again on each poll while progress stays there.
        float currentProgress = Math.round(sceneLoader.getProgress() * 10000)/100F;
        if(currentProgress % 10 == 0) {
            debug("Loading : " + currentProgress);
        }
        // Completion is decided by the loader's update result, so each poll also advances loading.
        return sceneLoader.update();
    }

    @Override
    public void onPermissionGranted(String permission, boolean firstRequest) {
        debug("Permission: " + permission + ": " + firstRequest);
    }

    @Override
    public void showMetronomeDialog() {
        appController.showMetronomeDialog();
    }

    @Override
    public void show() {
        // setupScene must run first because it fetches the finished scene from the loader and
        // applies any size stored by resize.
        setupScene();
        registerInputProcessors();
        uiCanvas.load();
        showHomeScreenAdvert();
    }

    private void setupScene() {
        scene = sceneLoader.getScene();
        scene.resize(width, height);
    }

    public void registerInputProcessors() {
        inputEventPublisher.addProcessor(lowerSpriteSystem);
        inputEventPublisher.addProcessor(upperSpriteSystem);
        inputEventPublisher.addProcessor(menuSystem);

        // Replaces libGDX's current input processor with the publisher, which holds the lower
        // sprite, upper sprite and menu systems in that order of addition.
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    @Override
    public void render(float delta) {
        // Clears the color buffer, then draws the scene before the UI canvas, so the UI is painted
        // over it.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0,0,0,1);
        scene.render();
        uiCanvas.render();
    }

    private void showHomeScreenAdvert() {
        debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    @Override
    public void toggleRecordingState() {
        // Without recording permission the controller is asked for it and nothing changes.
        // Otherwise the controller toggles recording, and the state it returns drives the toast
        // and the menu button.
        if(appController.isRecordingAllowed()) {
            setRecordingButtonState(appController.toggleRecordingState());
        } else {
            appController.askForPermission();
        }
    }

    @Override
    public void setRecordingButtonState(boolean isRecording) {
        // true shows "Recording..." and false shows "Completed...", and then the menu button is
        // set to match.
        showToast(isRecording ? "Recording..." : "Completed...");
        menuSystem.setRecordingButtonState(isRecording);
    }

    @Override
    public void setMetronomeButtonState(boolean isEnabled) {
        menuSystem.setMetronomeState(isEnabled);
    }

    @Override
    public void pause() {

    }

    @Override
    public void dispose() {
        inputEventPublisher.removeProcessor(upperSpriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Before show the scene is null, so the size is only stored for setupScene. After that the
        // size goes straight to the scene, and the stored fields are not updated.
        if(scene == null) {
            this.width = width;
            this.height = height;
        } else {
            scene.resize(width, height);
        }
    }

    @Override
    public void resume() {
        appController.updateSettings();
        debug("Resuming app controller");
    }

    @Override
    public void hide() {
        // Hiding releases the UI canvas, and show calls uiCanvas.load again when the screen
        // returns.
        uiCanvas.dispose();

    }

    @Override
    public void showSettings() {
        appController.openNativeActivity();
    }

    public void showToast(String message) {
        // Toasts are placed at the bottom right of the UI canvas.
        uiCanvas.showToast(message, Align.bottomRight, 1);
    }

    @Override
    public void uiEvent(String eventName, String data) {

    }

    public float getWorldHeight() {
        return worldHeight;
    }

    public float getWorldWidth() {
        return worldWidth;
    }
}
