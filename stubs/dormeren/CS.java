// Small stand-in for the maker's CS library, which is not served; written from its callers.
package dormeren;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ShortArray;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The game's entry to the maker's library: logging, preferences, screen size, music, the recorder,
 * links and the advert, each done through libGDX.
 */
public class CS {
    /** Preferences name; on Android these are the SharedPreferences of that name. */
    public static final String PREFS_NAME = "piano";

    private static final String TAG = "CS";
    private static final String APP_ID = "com.fenranor.piano";
    private static final String RATE_URL = "market://details?id=" + APP_ID;
    private static final String SHARE_LINK = "https://play.google.com/store/apps/details?id=" + APP_ID;
    // Placeholder site: the stand-in knows no real privacy page or feedback address.
    private static final String SITE = "example.com";
    private static final String PRIVACY_POLICY_URL = "https://" + SITE + "/privacy";
    private static final String FEEDBACK_EMAIL = "feedback@" + SITE;

    public static CSPrefs csPrefs = new CSPrefs();
    public static CSUtils csUtils = new CSUtils();
    public static CSDevice device = new CSDevice();
    public static CSAudio csAudio = new CSAudio();
    public static CSAudioRecorder csAudioRecorder = new CSAudioRecorder();

    /**
     * Logs through Gdx.app.debug, so it shows when the application's log level is
     * Application.LOG_DEBUG; before an application exists it prints to standard output.
     */
    public static void debug(String message) {
        if (Gdx.app != null) Gdx.app.debug(TAG, message);
        else System.out.println(TAG + ": " + message);
    }

    /** Opens the address after the given delay in seconds. */
    public static void openURL(final String url, float delay) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.net.openURI(url);
            }
        }, delay);
    }

    public static void rateApp() {
        openURL(RATE_URL, 0);
    }

    public static void sendEmail() {
        Gdx.net.openURI("mailto:" + FEEDBACK_EMAIL);
    }

    public static void openPrivacyPolicy() {
        openURL(PRIVACY_POLICY_URL, 0);
    }

    /** Sharing is not available here: the link is handed to the log. */
    public static void shareApp(float delay) {
        Gdx.app.log(TAG, "Share app: " + SHARE_LINK);
    }

    /** Sharing is not available here: the path is handed to the log. */
    public static void shareFile(String path) {
        Gdx.app.log(TAG, "Share file: " + path);
    }

    public static void showInterstitialAd(float delay) {
        Gdx.app.log(TAG, "Interstitial advert: stand-in, nothing shown");
    }

    public static void showHomeScreenAdvert() {
        Gdx.app.log(TAG, "Home screen advert: stand-in, nothing shown");
    }

    /**
     * Reads the shared preferences named {@link #PREFS_NAME}.
     */
    public static class CSPrefs {
        public int getIntValue(String key, int defaultValue) {
            return preferences().getInteger(key, defaultValue);
        }

        public boolean getBooleanValue(String key, boolean defaultValue) {
            return preferences().getBoolean(key, defaultValue);
        }

        public String getStringValue(String key, String defaultValue) {
            return preferences().getString(key, defaultValue);
        }

        private Preferences preferences() {
            return Gdx.app.getPreferences(PREFS_NAME);
        }
    }

    /**
     * Size of the screen in pixels.
     */
    public static class CSDevice {
        public int getScreenWidth() {
            return Gdx.graphics.getWidth();
        }

        public int getScreenHeight() {
            return Gdx.graphics.getHeight();
        }
    }

    /**
     * Plays one music file at a time; a new one stops the one before.
     */
    public static class CSAudio {
        private Music music;

        /** Plays an internal file such as "sound/loops/LOOP#1.ogg". */
        public void playSoundFile(String path, boolean loop) {
            play(Gdx.files.internal(path), loop);
        }

        public void stopMusic() {
            if (music != null) {
                music.stop();
                music.dispose();
                music = null;
            }
        }

        private void play(FileHandle file, boolean loop) {
            stopMusic();
            music = Gdx.audio.newMusic(file);
            music.setLooping(loop);
            music.play();
        }
    }

    /**
     * Records the microphone into 16-bit mono WAV files in the local folder "recordings".
     */
    public static class CSAudioRecorder {
        private static final int SAMPLE_RATE = 44100;
        private static final String FOLDER = "recordings";

        private volatile boolean recording;
        private AudioRecorder recorder;
        private ShortArray samples;
        private Thread thread;

        /** Starts reading the microphone on a background thread. */
        public void startRecording() {
            recorder = Gdx.audio.newAudioRecorder(SAMPLE_RATE, true);
            samples = new ShortArray();
            recording = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    short[] buffer = new short[1024];
                    long start = System.nanoTime();
                    while (recording) {
                        recorder.read(buffer, 0, buffer.length);
                        samples.addAll(buffer);
                        // A device's read waits for its samples; the headless mock returns at once,
                        // so reading is held to real time.
                        long due = (System.nanoTime() - start) * SAMPLE_RATE / 1000000000L;
                        if (samples.size > due) sleep((samples.size - due) * 1000 / SAMPLE_RATE);
                    }
                }
            }, "CSAudioRecorder");
            thread.start();
        }

        /** Stops reading and writes what was read to "recordings/<time>.wav". */
        public void stopRecording() {
            recording = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new GdxRuntimeException(e);
            }
            thread = null;
            recorder.dispose();
            recorder = null;
            FileHandle file = folder().child(TimeUtils.millis() + ".wav");
            file.writeBytes(toWav(samples), false);
            samples = null;
            debug("Recording saved: " + file.path());
        }

        public boolean isRecording() {
            return recording;
        }

        /** Names of the recorded files, sorted. */
        public String[] getRecordingFiles() {
            FileHandle[] files = folder().list();
            String[] names = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                names[i] = files[i].name();
            }
            Arrays.sort(names);
            return names;
        }

        public String getExternalFilepath(String name) {
            return folder().child(name).file().getAbsolutePath();
        }

        /** Plays the recording through {@link CS#csAudio}, so stopMusic() stops it. */
        public void playRecording(String name) {
            csAudio.play(folder().child(name), false);
        }

        private FileHandle folder() {
            return Gdx.files.local(FOLDER);
        }

        private static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private static byte[] toWav(ShortArray samples) {
            int dataSize = samples.size * 2;
            ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize);
            wav.put("WAVE".getBytes(StandardCharsets.US_ASCII));
            // Format chunk: PCM, mono, 16 bits per sample.
            wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
            wav.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
            wav.putShort((short) 2).putShort((short) 16);
            wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
            for (int i = 0; i < samples.size; i++) {
                wav.putShort(samples.items[i]);
            }
            return wav.array();
        }
    }
}
