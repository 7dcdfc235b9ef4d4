/*
 * Runs the full piano screen: a vis-runtime scene with a fixed set of systems, drawn each frame
 * beneath a UI overlay, with recording, metronome, settings and adverts handed to AppController.
 * The sound, metronome, sprite and menu systems are built in the constructor and given to the
 * scene engine through SystemProvider callbacks, so this class holds the same instances the scene
 * runs. Calls must come in order: init starts the load, isFinishedLoading is polled until true,
 * and only then can show fetch the scene. Sizes that arrive through resize before that are cached
 * and applied in setupScene.
 */
package com.fenranor.piano.screens.full;

import com.artemis.BaseSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.fenranor.piano.AppController;
import com.fenranor.piano.screens.common.CSScreen;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.CullingSystem;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.piano.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.piano.screens.full.systems.ColorKeySystem;
import com.fenranor.piano.screens.full.systems.MenuSystem;
import com.fenranor.piano.screens.full.systems.SpriteSystem;
import com.fenranor.piano.screens.full.ui.UICanvas;
import com.fenranor.piano.screens.full.ui.UIInterface;
import com.fenranor.piano.services.InputEventPublisher;
import com.kotcrab.vis.runtime.RuntimeContext;
import com.kotcrab.vis.runtime.data.SceneData;
import com.kotcrab.vis.runtime.font.FreeTypeFontProvider;
import com.kotcrab.vis.runtime.scene.Scene;
import com.kotcrab.vis.runtime.scene.SceneLoader;
import com.kotcrab.vis.runtime.scene.SystemProvider;
import com.kotcrab.vis.runtime.util.EntityEngineConfiguration;

import dormeren.CS;
import dormeren.CSSceneLoader;

public class FullScreen implements CSScreen, UIInterface {
    /**
     * Fixed world size in world units, returned by getWorldWidth and getWorldHeight.
     */
    private final float worldWidth = 67.5f;
    public final float worldHeight = 7.2f;
    private String SCENE_PATH = "scene/main.scene";
    private Scene scene;
    private CSSceneLoader sceneLoader;
    /**
     * Last size reported while no scene exists; zero until resize is first called.
     */
    private int width = 0, height = 0;
    private AppController appController;
    private SpriteBatch appCanvas;
    private InputEventPublisher inputEventPublisher;
    private SoundSystem soundSystem;
    private MetronomeSystem metronomeSystem;
    private SpriteSystem spriteSystem;
    private MenuSystem menuSystem;
    private UICanvas uiCanvas;

    public FullScreen(SpriteBatch appCanvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = appCanvas;
        this.inputEventPublisher = new InputEventPublisher();
        this.soundSystem = new SoundSystem();
        this.metronomeSystem = new MetronomeSystem(this);
        this.spriteSystem = new SpriteSystem(this);
        this.menuSystem = new MenuSystem(this);
        this.uiCanvas = new UICanvas(this, this);
    }

    @Override
    public void init() {
        initSceneLoader(initSceneParameters());
    }

    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter sceneParameter = new SceneLoader.SceneParameter();
        // These class-registered systems are created by the scene loader itself, unlike the four
        // provided below.
        sceneParameter.config.addSystem(SpriteBoundsCreator.class);
        sceneParameter.config.addSystem(SpriteBoundsUpdater.class);
        sceneParameter.config.addSystem(CameraSystem.class);
        sceneParameter.config.addSystem(CullingSystem.class);
        sceneParameter.config.addSystem(ColorKeySystem.class);
        // Each provider returns the instance built in the constructor rather than a new one, so
        // calls such as setRecordingButtonState reach the system that is actually running.
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration pooledEngineConfig, RuntimeContext context, SceneData sceneData) {
                return metronomeSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration pooledEngineConfig, RuntimeContext context, SceneData sceneData) {
                return soundSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration pooledEngineConfig, RuntimeContext context, SceneData sceneData) {
                return spriteSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration pooledEngineConfig, RuntimeContext context, SceneData sceneData) {
                return menuSystem;
            }
        });
        return sceneParameter;
    }

    // Scene Loader Code
    private void initSceneLoader(SceneLoader.SceneParameter sceneParameter) {
        sceneLoader = new CSSceneLoader(this.appCanvas);
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        // The parameters carry the system list, so they must be complete before this load call.
        sceneLoader.loadSceneNow(SCENE_PATH, sceneParameter);
        sceneLoader.getLogger().setLevel(com.badlogic.gdx.utils.Logger.DEBUG);
    }

    public boolean isFinishedLoading() {
        // Before init the loader is null, and loading reports unfinished.
        if (sceneLoader == null) return false;
        else {
            float progress = sceneLoader.getProgress();
            // Progress becomes a percentage with two decimals: 0.4567 gives round(4567)/100 =
            // 45.67. Only whole multiples of ten, such as 0.5 giving 50.0, are logged.
            float percentLoaded = Math.round(progress * 10000) / 100f;
            if (percentLoaded % 10 == 0)
                CS.debug("Loading : " + percentLoaded);
        }
        // Completion is decided by the loader's update result.
        return sceneLoader.update();
    }

    public void onPermissionGranted(String permission, boolean firstRequest) {
        CS.debug("Permission: " + permission + ": " + firstRequest);
    }

    @Override
    public void show() {
        // setupScene needs the loaded scene and applies the size cached by resize; UI loading and
        // the advert come after it.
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
        // Both systems receive input through this one publisher, which becomes the global input
        // processor.
        inputEventPublisher.addProcessor(spriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // The scene is drawn first so the UI canvas renders on top of it.
        scene.render();
        uiCanvas.render();
    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    public void toggleRecordingState() {
        // Without permission the recording state is left alone and the controller is asked for
        // permission; otherwise the state returned by the toggle drives the toast and the menu
        // button.
        if (appController.isRecordingAllowed()) {
            boolean isRecording = appController.toggleRecordingState();
            setRecordingButtonState(isRecording);
        } else {
            appController.askForPermission();
        }
    }

    public void setRecordingButtonState(boolean state) {
        showToast(state ? "Recording..." : "Completed...");
        menuSystem.setRecordingButtonState(state);
    }

    public void setMetronomeButtonState(boolean state) {
        menuSystem.setMetronomeState(state);
    }

    @Override
    public void dispose() {
        // Removes the two processors added in registerInputProcessors before the UI and scene
        // loader are released.
        inputEventPublisher.removeProcessor(spriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
        // Before show stores the scene, the size is only remembered; setupScene applies it later.
        if (scene == null) {
            this.width = width;
            this.height = height;
            return;
        }
        scene.resize(width, height);
    }

    public void showMetronomeDialog() {
        appController.showMetronomeDialog();
    }

    @Override
    public void resume() {
        // Settings are reloaded from the controller each time the app resumes.
        appController.updateSettings();
        CS.debug("Resuming app controller");
    }

    @Override
    public void hide() {
        // Hiding releases the UI canvas, while the scene and input processors stay until dispose.
        uiCanvas.dispose();
    }

    @Override
    public void uiEvent(String source, String eventName) {
    }

    public void showSettings() {
        appController.openNativeActivity();
    }

    public void showToast(String msg) {
        uiCanvas.showToast(msg, Align.bottomRight, 1);
    }

    public float getWorldHeight() {
        return worldHeight;
    }

    public float getWorldWidth() {
        return worldWidth;
    }
}
