/*
 * Drives a screen whose scene runs upper and lower key sprite systems together with sound,
 * metronome and menu systems, and draws a UI canvas over that scene each frame. The constructor
 * builds those systems once, and the scene parameters hand the same instances to the entity
 * engine, so the screen can also register them for input and call the menu system directly. Calls
 * must come in order: init starts loading, isFinishedLoading is polled until the loader's update
 * reports true, and show then fetches the scene, applies any stored size and wires input.
 * Recording, metronome, settings and advert requests are passed on to the app controller.
 */
package com.fenranor.piano.screens.twin;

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
import com.fenranor.piano.screens.twin.systems.ColorKeySystem;
import com.fenranor.piano.screens.twin.systems.LowerSpriteSystem;
import com.fenranor.piano.screens.twin.systems.MenuSystem;
import com.fenranor.piano.screens.twin.systems.UpperSpriteSystem;
import com.fenranor.piano.screens.twin.ui.UICanvas;
import com.fenranor.piano.screens.twin.ui.UIInterface;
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

public class TwinScreen implements CSScreen, UIInterface
{
    /**
     * Null until show runs setupScene; resize checks it to decide whether to apply a size now or
     * keep it for later.
     */
    private Scene scene;
    @Override
    public void uiEvent(String key, String value)
    {

    }
    /**
     * Created in init; until then isFinishedLoading returns false.
     */
    private CSSceneLoader sceneLoader;
    /**
     * Fixed world size, read by the systems that receive this screen through getWorldWidth and
     * getWorldHeight; worldHeight is also public.
     */
    private final float worldWidth = 67.5f;
    public final float worldHeight = 7.2f;
    private String SCENE_PATH = "scene/twin.scene";
    /**
     * Hold the size passed to resize before the scene exists, so setupScene can apply it later;
     * both stay 0 if no resize came first.
     */
    private int width = 0, height = 0;

    private AppController appController;

    private SpriteBatch appCanvas;

    /**
     * Becomes the single libGDX input processor, with the sprite and menu systems added to it as
     * processors.
     */
    private InputEventPublisher inputEventPublisher;

    private SoundSystem soundSystem;
    private MetronomeSystem metronomeSystem;
    private UpperSpriteSystem upperSpriteSystem;
    private LowerSpriteSystem lowerSpriteSystem;
    private MenuSystem menuSystem;

    private UICanvas uiCanvas;

    /**
     * The systems are built here, before any scene exists, because each takes this screen and the
     * same objects are later given both to the engine and to the input publisher.
     */
    public TwinScreen(SpriteBatch canvas, AppController appController)
    {
        this.appController = appController;
        this.appCanvas = canvas;

        inputEventPublisher = new InputEventPublisher();

        soundSystem = new SoundSystem();
        metronomeSystem = new MetronomeSystem(this);
        upperSpriteSystem = new UpperSpriteSystem(this);
        lowerSpriteSystem  = new LowerSpriteSystem(this);
        menuSystem = new MenuSystem(this);
        uiCanvas = new UICanvas(this, this);

    }

    @Override
    public void init()
    {
        // Only builds the parameters and starts loading; the scene itself is read later in show.
        initSceneLoader(initSceneParameters());
    }

    private SceneLoader.SceneParameter initSceneParameters()
    {
        SceneLoader.SceneParameter sceneParameters = new SceneLoader.SceneParameter();

        // These systems are given by class only, so the screen keeps no reference to them.
        sceneParameters.config.addSystem(SpriteBoundsCreator.class);
        sceneParameters.config.addSystem(SpriteBoundsUpdater.class);
        sceneParameters.config.addSystem(CameraSystem.class);
        sceneParameters.config.addSystem(CullingSystem.class);
        sceneParameters.config.addSystem(ColorKeySystem.class);

        // Each provider ignores its arguments and returns an instance built in the constructor, so
        // the engine runs the very objects that the screen registers for input and calls for menu
        // and button state.
        sceneParameters.config.addSystem(new SystemProvider()
        {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData)
            {
                return soundSystem;
            }
        });

        sceneParameters.config.addSystem(new SystemProvider()
        {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData)
            {
                return metronomeSystem;
            }
        });

        sceneParameters.config.addSystem(new SystemProvider()
        {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData)
            {
                return upperSpriteSystem;
            }
        });

        sceneParameters.config.addSystem(new SystemProvider()
        {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData)
            {
                return lowerSpriteSystem;
            }
        });

        sceneParameters.config.addSystem(new SystemProvider()
        {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData)
            {
                return menuSystem;
            }
        });

        return sceneParameters;
    }

    private void initSceneLoader(SceneLoader.SceneParameter sceneParameters)
    {
        // The loader draws with the sprite batch passed to the constructor.
        sceneLoader = new CSSceneLoader(appCanvas);
        // FreeType support is enabled before loadSceneNow so the font provider is already set when
        // the scene is requested.
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        sceneLoader.loadSceneNow(SCENE_PATH, sceneParameters);
        // The DEBUG level is set after loadSceneNow, so it applies to later loader calls such as
        // update.
        sceneLoader.getLogger().setLevel(Logger.DEBUG);
    }

    @Override
    public boolean isFinishedLoading()
    {
        if(sceneLoader == null)
            return false;
        // Progress becomes a percentage with two decimals: getProgress 0.5 gives round(5000)/100 =
        // 50.0, while 0.1234 gives round(1234)/100 = 12.34.
        float progress = (float) (Math.round(sceneLoader.getProgress() * 10000)) / 100;
        // Only multiples of ten are logged, so 50.0 is printed and 12.34 is not.
        if(progress%10 == 0)
            CS.debug("Loading : "+progress);
        // The loader's update result is returned as the finished flag that the caller polls.
        return sceneLoader.update();
    }

    @Override
    public void onPermissionGranted(String permission, boolean firstRequest)
    {
        CS.debug("Permission: "+permission+": "+firstRequest);
    }

    @Override
    public void show()
    {
        // Order matters: setupScene reads the scene from the loader, so init must have run and
        // loading finished, and input is wired only once the scene is in place.
        setupScene();
        registerInputProcessors();
        uiCanvas.load();
        showHomeScreenAdvert();
    }

    private void setupScene(){
        scene = sceneLoader.getScene();
        scene.resize(this.width, this.height);
    }

    public void registerInputProcessors(){
        inputEventPublisher.addProcessor(lowerSpriteSystem);
        inputEventPublisher.addProcessor(upperSpriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        // libGDX keeps one input processor, so this replaces whatever was set before and the
        // publisher receives all input from here on.
        Gdx.input.setInputProcessor(this.inputEventPublisher);
    }

    @Override
    public void render(float delta)
    {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        Gdx.gl.glClearColor(0, 0, 0, 1);

        scene.render();

        // Drawn after the scene, so the UI appears on top of it.
        uiCanvas.render();
    }

    private void showHomeScreenAdvert()
    {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    @Override
    public void toggleRecordingState()
    {
        // When recording is not allowed, permission is requested and neither the button nor a
        // toast changes; otherwise the controller's toggle result drives both.
        if(appController.isRecordingAllowed())
            setRecordingButtonState(appController.toggleRecordingState());
        else
            appController.askForPermission();
    }

    @Override
    public void setRecordingButtonState(boolean isRecording)
    {
        // Toast and menu button follow the same flag: true shows Recording..., false shows
        // Completed....
        showToast(isRecording ? "Recording..." : "Completed...");
        menuSystem.setRecordingButtonState(isRecording);
    }

    @Override
    public void setMetronomeButtonState(boolean state)
    {
        menuSystem.setMetronomeState(state);
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void dispose()
    {
        inputEventPublisher.removeProcessor(upperSpriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void resize(int width, int height)
    {
        // Before show the size is only stored; once the scene exists it goes straight to the
        // scene.
        if(scene == null){
            this.width = width;
            this.height = height;
        }else
            scene.resize(width, height);
    }

    @Override
    public void showMetronomeDialog() {
        appController.showMetronomeDialog();
    }

    @Override
    public void resume()
    {
        // Settings are reloaded through the controller on every resume.
        appController.updateSettings();
        CS.debug("Resuming app controller");
    }

    @Override
    public void hide()
    {
        // The UI canvas is disposed here and show calls uiCanvas.load again the next time the
        // screen is displayed.
        uiCanvas.dispose();
    }

    @Override
    public void showSettings() {
        appController.openNativeActivity();
    }

    public void showToast(String text){
        // Toasts are anchored bottom right using the libGDX Align flags.
        uiCanvas.showToast(text, Align.bottomRight, 1);
    }

    public float getWorldHeight(){return worldHeight;}

    public float getWorldWidth()
    {
        return worldWidth;
    }

}
