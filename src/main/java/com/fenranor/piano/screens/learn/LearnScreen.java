/*
 * Runs the learn-mode screen: it builds an entity scene from scene/learn.scene with a fixed set of
 * systems, sends input to two of those systems, and draws the scene with a UI layer on top. The
 * host must call init to start loading, poll isFinishedLoading until it returns true, and only
 * then call show. show fetches the scene, registers input processors, loads the UI and shows a
 * toast and a home-screen ad. The sound, sprite, drop and menu systems are created up front and
 * handed to the loader through SystemProviders, so the screen holds the same instances the scene
 * runs. Most UIInterface callbacks are empty, while showSettings and the lifecycle methods
 * delegate to AppController.
 */
package com.fenranor.piano.screens.learn;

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
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.piano.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.piano.screens.learn.systems.ColorKeySystem;
import com.fenranor.piano.screens.learn.systems.DropSystem;
import com.fenranor.piano.screens.learn.systems.MenuSystem;
import com.fenranor.piano.screens.learn.systems.ParticleSystem;
import com.fenranor.piano.screens.learn.systems.SpriteSystem;
import com.fenranor.piano.screens.learn.ui.UICanvas;
import com.fenranor.piano.screens.learn.ui.UIInterface;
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

public class LearnScreen implements CSScreen, UIInterface {

    /**
     * World size in world units, fixed in the constructor and exposed through getWorldWidth and
     * getWorldHeight.
     */
    public final float worldHeight;
    private final float worldWidth;
    private SoundSystem soundSystem;
    private MenuSystem menuSystem;
    private DropSystem dropSystem;
    private AppController appController;
    private SpriteBatch appCanvas;
    private String SCENE_PATH = "scene/learn.scene";
    private InputEventPublisher inputEventPublisher;
    private UICanvas uiCanvas;
    /**
     * Size from the last resize that came before the scene existed, applied by setupScene; it
     * stays 0 if no resize came.
     */
    private int width = 0;
    private int height = 0;
    private Scene scene;
    /**
     * Set once init has run; nothing in this class reads it.
     */
    private boolean init = false;
    private CSSceneLoader sceneLoader;
    private SpriteSystem spriteSystem;

    public LearnScreen(SpriteBatch appCanvas, AppController appController) {

        worldWidth = 67.5f;
        worldHeight = 7.2f;
        this.appController = appController;
        this.appCanvas = appCanvas;
        inputEventPublisher = new InputEventPublisher();
        soundSystem = new SoundSystem();
        // These systems take this screen and exist before init, so the providers in
        // initSceneParameters can return these exact instances.
        spriteSystem = new SpriteSystem(this);
        menuSystem = new MenuSystem(this);
        dropSystem = new DropSystem(this);
        uiCanvas = new UICanvas(this, this);

    }

    /**
     * Builds the scene parameters and starts loading the scene.
     */
    @Override
    public void init() {
        SceneLoader.SceneParameter sceneLoadParameters = initSceneParameters();
        initSceneLoader(sceneLoadParameters);
        init = true;
    }

    private SceneLoader.SceneParameter initSceneParameters() {

        SceneLoader.SceneParameter sceneLoadParameters = new SceneLoader.SceneParameter();
        // Systems added by class are instantiated by the scene runtime, while the four providers
        // below return the prebuilt fields instead.
        sceneLoadParameters.config.addSystem(SpriteBoundsCreator.class);
        sceneLoadParameters.config.addSystem(SpriteBoundsUpdater.class);
        sceneLoadParameters.config.addSystem(CameraSystem.class);
        sceneLoadParameters.config.addSystem(CullingSystem.class);
        sceneLoadParameters.config.addSystem(ColorKeySystem.class);
        sceneLoadParameters.config.addSystem(ParticleSystem.class);
        sceneLoadParameters.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData data) {
                return soundSystem;
            }
        });
        sceneLoadParameters.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData data) {
                return spriteSystem;
            }
        });
        sceneLoadParameters.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData data) {
                return dropSystem;
            }
        });
        sceneLoadParameters.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData data) {
                return menuSystem;
            }
        });
        return sceneLoadParameters;
    }


    private void initSceneLoader(SceneLoader.SceneParameter parameter) {
        sceneLoader = new CSSceneLoader(appCanvas);
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        // The scene is loaded with the parameters built in initSceneParameters, so its world holds
        // both the class-added and the provided systems.
        sceneLoader.loadSceneNow(SCENE_PATH, parameter);
        sceneLoader.getLogger().setLevel(Logger.DEBUG);
    }


    /**
     * Returns true once the scene has finished loading.
     */
    @Override
    public boolean isFinishedLoading() {
        if (sceneLoader == null) return false;
        // Progress becomes a percentage with two decimals. For example, 0.5 gives round(5000)/100
        // = 50.0, a multiple of 10, so it is logged, while 0.123456 gives 1235/100 = 12.35, which
        // is not logged.
        float p = Math.round(sceneLoader.getProgress() *
                10000f) / 100f;
        if (p % 10 == 0) CS.debug("Loading : " + p);
        // The result of update, not the rounded progress, decides whether loading is finished.
        return sceneLoader.update();
    }


    @Override
    public void show() {
        // setupScene must run first; it reads sceneLoader, so init must have run and loading must
        // have finished.
        setupScene();
        registerInputProcessors();
        uiCanvas.load();
        showToast("Push Key to start!", 2);
        showHomeScreenAdvert();
    }

    private void setupScene() {
        // Applies the size stored by earlier resize calls, or 0 by 0 if none came.
        scene = sceneLoader.getScene();
        scene.resize(width, height);
    }

    public void registerInputProcessors() {
        // The publisher passes input events to these two processors, and dispose removes the same
        // two.
        inputEventPublisher.addProcessor(spriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    /**
     * Invoked each render loop.
     */
    @Override
    public void render(float delta) {
        // The clear colour is set after the clear, so it takes effect on the next frame's glClear
        // rather than this one.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        scene.render();
        uiCanvas.render();
    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    @Override
    public void dispose() {
        // uiCanvas is disposed here and also in hide.
        inputEventPublisher.removeProcessor(spriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();

    }

    @Override
    public void resize(int width, int height) {

        // Before show the size is only remembered for setupScene; afterwards it goes straight to
        // the scene.
        if (scene == null) {
            this.width = width;
            this.height = height;
        } else {
            scene.resize(width, height);
        }
    }

    /**
     * Nothing is paused here; resume only refreshes settings.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Settings are reloaded from AppController each time the app resumes.
        appController.updateSettings();
        CS.debug("Resume");
    }

    @Override
    public void hide() {
        uiCanvas.dispose();
    }

    public float getWorldHeight() {
        return worldHeight;
    }

    public float getWorldWidth() {
        return worldWidth;
    }


    /**
     * Toasts always appear at the bottom right, and duration is passed on unchanged.
     */
    public void showToast(String message, int duration) {
        uiCanvas.showToast(message, Align.bottomRight, duration);
    }

    /**
     * The UIInterface callbacks from here down are empty on this screen, except showSettings,
     * which hands off to a native activity.
     */
    @Override
    public void uiEvent(String eventId, String data) {

    }

    @Override
    public void onPermissionGranted(String permission, boolean firstRequest) {

    }

    @Override
    public void setRecordingButtonState(boolean enabled) {

    }

    @Override
    public void setMetronomeButtonState(boolean enabled) {

    }

    @Override
    public void showMetronomeDialog() {

    }

    @Override
    public void toggleRecordingState() {

    }

    @Override
    public void showSettings() {
        appController.openNativeActivity();
    }


}
