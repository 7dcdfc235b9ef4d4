// Small stand-in for the maker's CS library, which is not served; written from its callers.
package dormeren;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Logger;
import com.kotcrab.vis.runtime.font.FontProvider;
import com.kotcrab.vis.runtime.scene.Scene;
import com.kotcrab.vis.runtime.scene.SceneLoader;
import com.kotcrab.vis.runtime.scene.VisAssetManager;

/**
 * Loads one VisRuntime scene without blocking: loadSceneNow queues it, update() drives the
 * loading and getScene() returns the loaded scene.
 */
public class CSSceneLoader {
    private final VisAssetManager assetManager;
    private String scenePath;
    private Scene scene;

    public CSSceneLoader(SpriteBatch batch) {
        assetManager = new VisAssetManager(batch);
    }

    public void enableFreeType(FontProvider fontProvider) {
        assetManager.enableFreeType(fontProvider);
    }

    /** Queues the scene; it is loaded by the following calls to update(). */
    public void loadSceneNow(String path, SceneLoader.SceneParameter parameter) {
        scenePath = path;
        assetManager.load(path, Scene.class, parameter);
    }

    public Logger getLogger() {
        return assetManager.getLogger();
    }

    public float getProgress() {
        return assetManager.getProgress();
    }

    /** Loads a step; returns true once everything queued is loaded. */
    public boolean update() {
        return assetManager.update();
    }

    /** The loaded scene, initialised on the first call as VisAssetManager.loadSceneNow does. */
    public Scene getScene() {
        if (scene == null) {
            scene = assetManager.get(scenePath, Scene.class);
            scene.init();
        }
        return scene;
    }

    public void dispose() {
        assetManager.dispose();
    }
}
