/*
 * Draws a full-screen splash image each frame and then calls appController.renderLoop, which keeps
 * the controller's work going while the splash is showing. Unlike the loading screen, it draws
 * with the SpriteBatch handed in by the caller. For that reason, dispose frees only the splash
 * texture.
 */
package com.fenranor.piano.screens.splash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.fenranor.piano.AppController;

import dormeren.CS;

public class SplashScreen implements Screen {
    private String SPLASH_IMAGE_PATH = "spriter/splash.png";
    private SpriteBatch appCanvas;
    private AppController appController;

    private Camera camera;
    private FitViewport viewport;

    private Sprite splashSprite;
    private Texture texture;

    public SplashScreen(SpriteBatch appCanvas, AppController appController) {
        // The batch belongs to the caller and is shared, so this screen begins and ends it but
        // never disposes it.
        this.appCanvas = appCanvas;
        this.appController = appController;
        this.texture = new Texture(Gdx.files.internal(SPLASH_IMAGE_PATH));
        this.splashSprite = new Sprite(texture);
        // Sized once to the device's screen width and height; resize does not change it.
        this.splashSprite.setSize(CS.device.getScreenWidth(), CS.device.getScreenHeight());
        this.splashSprite.setPosition(0, 0);

        camera = new OrthographicCamera(); //for fullview
        viewport = new FitViewport(12.8f, 7.2f, camera);
        viewport.apply();
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
    }

    @Override
    public void render(float v) {
        // glClear runs before glClearColor, so each frame is cleared with the color set on the
        // previous frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        appCanvas.begin();
        splashSprite.draw(appCanvas);
        appCanvas.end();

        // Called after the batch has ended, so the controller's own drawing this frame can use the
        // same batch.
        appController.renderLoop();
    }

    @Override
    public void resize(int width, int height) {
        CS.debug("Resizing splash screen");
        viewport.update(width, height);
    }

    @Override
    public void show() {
        CS.debug("Showing splash screen");
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        CS.debug("Disposing splash");
        // Only the texture created here is released; the shared batch stays usable by the rest of
        // the app.
        texture.dispose();
    }
}
