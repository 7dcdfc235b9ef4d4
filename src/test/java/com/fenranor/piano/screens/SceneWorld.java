package com.fenranor.piano.screens;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.InvocationStrategy;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.piano.HeadlessGdx;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.CullingSystem;
import com.fenranor.piano.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.piano.screens.common.systems.SpriteBoundsUpdater;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisID;
import com.kotcrab.vis.runtime.component.VisSound;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.scene.SceneViewport;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;
import com.kotcrab.vis.runtime.util.BootstrapInvocationStrategy;
import com.kotcrab.vis.runtime.util.EntityEngine;
import com.kotcrab.vis.runtime.util.EntityEngineConfiguration;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The world a keyboard screen's VisEditor scene would give its systems (the scenes are not part of
 * the sources): VisRuntime's managers, the systems every screen registers, the screen's own
 * systems, and sprite entities for keys, pressed-state templates and menu buttons.
 */
public final class SceneWorld {
    /** The camera's view in world units, shown on a 1280x720 screen (100 pixels a unit). */
    public static final float VIEW_WIDTH = 12.8f, VIEW_HEIGHT = 7.2f;
    /** 52 white keys span the screens' world width of 67.5. */
    public static final float KEY_WIDTH = 67.5f / 52;
    public static final String[] WHITE = {"a0", "b0", "c1", "d1", "e1", "f1", "g1", "a1", "b1", "c2", "d2", "e2",
            "f2", "g2", "a2", "b2", "c3", "d3", "e3", "f3", "g3", "a3", "b3", "c4", "d4", "e4", "f4", "g4", "a4",
            "b4", "c5", "d5", "e5", "f5", "g5", "a5", "b5", "c6", "d6", "e6", "f6", "g6", "a6", "b6", "c7", "d7",
            "e7", "f7", "g7", "a7", "b7", "c8"};
    public static final String[] BLACK = {"a0#", "c1#", "d1#", "f1#", "g1#", "a1#", "c2#", "d2#", "f2#", "g2#",
            "a2#", "c3#", "d3#", "f3#", "g3#", "a3#", "c4#", "d4#", "f4#", "g4#", "a4#", "c5#", "d5#", "f5#", "g5#",
            "a5#", "c6#", "d6#", "f6#", "g6#", "a6#", "c7#", "d7#", "f7#", "g7#", "a7#"};
    private static final int WHITE_LOOK = 1, NO_SHADOW_LOOK = 2, BLACK_LOOK = 3;

    public final CameraManager cameraManager = new CameraManager(SceneViewport.FIT, VIEW_WIDTH, VIEW_HEIGHT, 100);
    public final EntityEngine world;
    /** The Mockito sound behind each "sound" + key id. */
    public final Map<String, Sound> sounds = new HashMap<>();
    private final Texture texture = new Texture(new Pixmap(256, 1, Pixmap.Format.RGBA8888));
    private int looks = BLACK_LOOK, buttons;

    /** Starts headless libGDX on a 1280x720 screen, which the camera projects to and from. */
    public static Graphics startGdx() {
        HeadlessGdx.start();
        Graphics graphics = spy(Gdx.graphics);
        doReturn(1280).when(graphics).getWidth();
        doReturn(720).when(graphics).getHeight();
        Gdx.graphics = graphics;
        return graphics;
    }

    /** Builds the world with VisRuntime's managers, the common systems, then the screen's systems in order. */
    public SceneWorld(BaseSystem... screenSystems) {
        EntityEngineConfiguration config = new EntityEngineConfiguration();
        config.setSystem(new VisIDManager());
        config.setSystem(cameraManager);
        config.setSystem(new SpriteBoundsCreator());
        config.setSystem(new SpriteBoundsUpdater());
        config.setSystem(new CameraSystem());
        config.setSystem(new CullingSystem());
        for (BaseSystem system : screenSystems) config.setSystem(system);
        world = new EntityEngine(config);
    }

    /** Adds an entity with a VisID and the given components. */
    public Entity entity(String id, Component... components) {
        Entity e = world.createEntity();
        e.edit().add(new VisID(id));
        for (Component component : components) e.edit().add(component);
        return e;
    }

    /** Adds a white-tinted sprite of w by h at (x, y) showing a picture of its own. */
    public Entity sprite(String id, float x, float y, float w, float h) {
        return sprite(id, ++looks, x, y, w, h);
    }

    private Entity sprite(String id, int look, float x, float y, float w, float h) {
        VisSprite sprite = new VisSprite(new TextureRegion(texture, look, 0, 1, 1));
        sprite.setSize(w, h);
        return entity(id, new Transform(x, y), sprite, new Tint());
    }

    /** Adds keys a0..c8 side by side from x 0 at height y, black keys over their upper half, ids prefixed, and a sound per key. */
    public SceneWorld keyboard(String prefix, float y, float height) {
        for (int i = 0; i < WHITE.length; i++) {
            String key = WHITE[i];
            boolean noShadow = key.startsWith("b") || key.startsWith("e") || key.equals("c8");
            sprite(prefix + key, noShadow ? NO_SHADOW_LOOK : WHITE_LOOK, i * KEY_WIDTH, y, KEY_WIDTH, height);
        }
        float blackWidth = KEY_WIDTH * 0.6f;
        for (String key : BLACK) {
            float right = (Arrays.asList(WHITE).indexOf(key.substring(0, 2)) + 1) * KEY_WIDTH;
            sprite(prefix + key, BLACK_LOOK, right - blackWidth / 2, y + height / 2, blackWidth, height / 2);
        }
        for (String key : WHITE) sound("sound" + key);
        for (String key : BLACK) sound("sound" + key);
        return this;
    }

    private void sound(String id) {
        if (sounds.containsKey(id)) return;
        sounds.put(id, mock(Sound.class));
        entity(id, new VisSound(sounds.get(id)));
    }

    /** Adds a 0.8 square sprite per id, twelve to a row down from the top of the view. */
    public SceneWorld buttons(String... ids) {
        for (String id : ids) {
            int row = buttons / 12, column = buttons++ % 12;
            sprite(id, 0.2f + column, VIEW_HEIGHT - 1 - row, 0.8f, 0.8f);
        }
        return this;
    }

    /** Does what Scene.init() does (one bootstrap pass, then afterSceneInit on each system), then one frame. */
    public SceneWorld start() {
        world.setInvocationStrategy(new BootstrapInvocationStrategy());
        world.process();
        world.setInvocationStrategy(new InvocationStrategy());
        for (BaseSystem system : world.getSystems()) {
            if (system instanceof AfterSceneInit) ((AfterSceneInit) system).afterSceneInit();
        }
        frame();
        return this;
    }

    /** Runs one frame of the systems, as Scene.render() does. */
    public void frame() {
        world.process();
    }

    public Transform transform(String id) {
        return world.getMapper(Transform.class).get(get(id));
    }

    public Entity get(String id) {
        return world.getManager(VisIDManager.class).get(id);
    }

    /** Which picture the sprite shows: equal for sprites showing the same one. */
    public int look(String id) {
        return world.getMapper(VisSprite.class).get(get(id)).getRegion().getRegionX();
    }

    /** The screen point (origin top left, as touches come) at fractions fx, fy of where the Transform puts the sprite. */
    public GridPoint2 at(String id, float fx, float fy) {
        Transform t = transform(id);
        VisSprite sprite = world.getMapper(VisSprite.class).get(get(id));
        return screen(t.getX() + fx * sprite.getWidth() * t.getScaleX(), t.getY() + fy * sprite.getHeight() * t.getScaleY());
    }

    /** The screen point (origin top left) of a world point, through the scene camera. */
    public GridPoint2 screen(float x, float y) {
        Vector3 point = cameraManager.getCamera().project(new Vector3(x, y, 0));
        return new GridPoint2(Math.round(point.x), Math.round(Gdx.graphics.getHeight() - point.y));
    }

    /** Reads a private field, e.g. a screen's systems. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
