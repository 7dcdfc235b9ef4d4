// Small stand-in for the maker's CS library, which is not served; written from its callers.
package cs.sound;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer that native Android screens share.
 */
public class CSSoundPlayer {
    private static MediaPlayer mediaPlayer;

    public static synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }
}
