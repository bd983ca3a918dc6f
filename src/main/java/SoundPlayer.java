/*
 * Plays a sound resource through a MIDP media Player. One static current player means that
 * starting a sound stops the previous one, and a static enabled switch silences everything. create
 * only records the path and the MIDI type, and the Player is built on the first play. For MIDI it
 * is closed and dropped when stopped, so each later play builds it again from the resource stream.
 * Media errors are caught and ignored throughout.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
    
    private static boolean enabled = true;
    private static SoundPlayer current;
    public String source;
    public String mimeType;
    public int loopCount;
    private Player player;

    private SoundPlayer() {
        loopCount = 1;
    }

    public static SoundPlayer create(String path) throws IOException, MediaException {
        SoundPlayer player = new SoundPlayer();
        player.source = path;
        player.mimeType = "audio/midi";
        return player;
    }

    public static void stopCurrent() {
        if (current != null) {
            try {
                current.stopPlayback();
            } catch (Exception e) {
            }
        }
    }

    public static void setEnabled(boolean value) {
        // The current sound is stopped while enabled is still true, because stopPlayback does
        // nothing once it is false.
        if (!value && current != null) {
            try {
                current.stopPlayback();
            } catch (Exception e) {
            }
            current = null;
        }
        enabled = value;
    }

    private void startPlayback() {
        try {
            if (current != null) {
                current.stopPlayback();
            }
            
            if (current == this) {
                if (player.getState() == Player.UNREALIZED) {
                    player.realize();
                }
                player.prefetch();
            } else {
                // == matches only when the field holds the same interned literal, as create
                // assigns it.
                if (mimeType == "audio/midi") {
                    player = Manager.createPlayer(ResourceLoader.openStream(source), "audio/midi");
                    player.realize();
                    player.prefetch();
                } else if (mimeType == "audio/amr") {
                    player.prefetch();
                }
                current = this;
                // loopCount is applied when the player becomes current, so later changes take
                // effect only then.
                player.setLoopCount(loopCount);
            }
            
            player.start();
        } catch (Exception e) {
        }
    }

    public final void play() {
        if (!enabled) return;
        startPlayback();
    }

    private void stopPlayback() throws MediaException {
        if (!enabled) return;
        // With no player yet, current is left untouched.
        if (player == null) return;
        
        try {
            if (mimeType == "audio/midi") {
                player.stop();
                player.realize();
                player.close();
                player = null;
            } else if (mimeType == "audio/amr") {
                player.stop();
            }
            current = null;
        } catch (Exception e) {
        }
    }
}
