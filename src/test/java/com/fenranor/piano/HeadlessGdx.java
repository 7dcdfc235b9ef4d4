package com.fenranor.piano;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;

/**
 * The GL device stand-in of the tests: libGDX's headless backend with a Mockito GL20 whose shaders
 * compile and link. The test thread calls the frames; posted runnables run on runFrame().
 */
public final class HeadlessGdx {

    private HeadlessGdx() {
    }

    public static HeadlessApplication start() {
        return start(null);
    }

    /**
     * With a context, the game's preferences are that context's SharedPreferences, as on a device.
     */
    public static HeadlessApplication start(final Context context) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.renderInterval = -1;
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
        }, config) {
            @Override
            public Preferences getPreferences(String name) {
                if (context == null) return super.getPreferences(name);
                return new AndroidPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            }
        };
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(invocation -> status(invocation.getArgument(1), GL20.GL_COMPILE_STATUS, invocation.getArgument(2)))
                .when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(invocation -> status(invocation.getArgument(1), GL20.GL_LINK_STATUS, invocation.getArgument(2)))
                .when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        return app;
    }

    private static Object status(int asked, int success, IntBuffer result) {
        result.put(0, asked == success ? 1 : 0);
        return null;
    }

    /**
     * Runs what was posted to the GL thread (timer tasks among them), then one frame.
     */
    public static void runFrame(com.badlogic.gdx.ApplicationListener listener) {
        ((HeadlessApplication) Gdx.app).executeRunnables();
        listener.render();
    }
}
