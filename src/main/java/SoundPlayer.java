import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps one MIDI player; as its listener it restarts the background track to loop it.
 */
final class SoundPlayer implements PlayerListener {
    /**
     * Indexed by track number. Index 1 is the only one playerUpdate restarts.
     */
    static final String[] trackPaths = {
        "/sound/fp.mid",
        "/sound/bg.mid",
        "/sound/win.mid",
        "/sound/gameover.mid"
    };

    Player player = null;
    /**
     * Shared by all players, and kept while no player exists so loadTrack can apply it.
     */
    static int volume = 50;
    /**
     * -1 until a loadTrack reaches its last step. A failed load keeps the previous value.
     */
    private static int currentTrack = -1;
    /**
     * Every track gets this listener; playerUpdate decides which of them loops.
     */
    static final boolean[] loopFlags = {true, true, true, true};
    /**
     * Holds only the latest error, since each handler clears it first.
     */
    private static StringBuffer errorBuffer = new StringBuffer();
    /**
     * Set by pausePlayback when music was running and cleared by resumePlayback; while set,
     * END_OF_MEDIA does not restart.
     */
    boolean resumeFlag = false;

    public final void playerUpdate(Player source, String eventType, Object eventData) {
        // Only track 1 loops, and not while resumeFlag marks a pause.
        if (eventType.equals(PlayerListener.END_OF_MEDIA) && currentTrack == 1) {
            try {
                if (!resumeFlag) {
                    source.start();
                }
            } catch (Exception eRestart) {
                errorBuffer.delete(0, errorBuffer.length());
                errorBuffer.append("sound restart error\n");
            }
        }
    }

    /**
     * Replaces the player with the given track. loadState records the last step reached, so the
     * error text shows where loading stopped; after a failure the player may be null.
     */
    public final void loadTrack(int track) {
        int loadState = 0;
        try {
            // A closed player is not stopped again.
            if (player != null && player.getState() != Player.CLOSED) {
                player.stop();
                player.deallocate();
                player.close();
            }
            loadState = 1;
            player = null;
            // Frees the old player before the next one is created.
            System.gc();
            loadState = 2;

            // A track outside trackPaths throws here and is reported with loadState 2.
            InputStream inputStream = getClass().getResourceAsStream(trackPaths[track]);
            loadState = 3;
            player = Manager.createPlayer(inputStream, "audio/midi");

            loadState = 4;
            // Left realized and not started; playTrack or resumePlayback starts it.
            player.realize();

            loadState = 5;
            if (loopFlags[track]) {
                player.addPlayerListener(this);
            }
            loadState = 7;
            // Controls exist only after realize, so this must follow it.
            VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
            loadState = 8;
            // A new player starts at the stored level rather than the device default.
            volumeControl.setLevel(volume);

            loadState = 9;
            currentTrack = track;
        } catch (Exception eLoad) {
            errorBuffer.delete(0, errorBuffer.length());
            errorBuffer.append(loadState + "ls_exp: " + eLoad);
        }
    }

    public final void playTrack(int track) {
        int playState = 0;
        try {
            if (player != null) {
                playState = 1;
                // Reloads only for a different track, so the same track continues from the
                // existing player.
                if (currentTrack != track) {
                    loadTrack(track);
                }
            } else {
                playState = 2;
                loadTrack(track);
            }
            // After a failed load player is null, and the exception is reported with playState 1
            // or 2.
            player.start();
            playState = 3;
        } catch (Exception ePlay) {
            errorBuffer.delete(0, errorBuffer.length());
            errorBuffer.append(playState + "play music exception " + ePlay);
        }
    }

    public final void stopPlayback() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (MediaException eStop) {
            errorBuffer.delete(0, errorBuffer.length());
            errorBuffer.append(" stop sound exp: " + eStop);
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            stopPlayback();
            player.deallocate();
            player.close();
            player = null;
        }
    }

    public final void setVolume(int level) {
        // Raising from 0 rebuilds and restarts the current track; other levels are clamped to
        // 0..100.
        if (volume == 0 && level > 0) {
            releasePlayer();
            volume = level;
            // loadTrack sets player, so playTrack then finds the same track and only starts it.
            loadTrack(currentTrack);
            playTrack(currentTrack);
        } else {
            volume = level;
            if (volume > 100) {
                volume = 100;
            } else if (volume < 0) {
                volume = 0;
            }

            // The level is kept and applied by the next loadTrack.
            if (player == null) {
                return;
            }

            try {
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
            } catch (Exception eVol) {
                errorBuffer.delete(0, errorBuffer.length());
                errorBuffer.append("error changeVolume :" + eVol);
            }
        }
    }


    public final void adjustVolume(boolean scrollUp) {
        int newVolume = volume;
        if (scrollUp) {
            newVolume = volume + 10;
        } else {
            newVolume = volume - 10;
        }
        // Clamped here so setVolume gets 0 to 100. For example, 95 up gives 100, and 0 up gives 10
        // through the rebuild branch.
        if (newVolume > 100) {
            newVolume = 100;
        }
        if (newVolume < 0) {
            newVolume = 0;
        }
        setVolume(newVolume);
    }

    /**
     * Remembers whether music was running, mutes it, and reloads the track unstarted so
     * resumePlayback can start it.
     */
    public final void pausePlayback() {
        if (player != null && player.getState() == Player.STARTED) {
            // Taken before muting, while the player's state still shows whether music ran.
            resumeFlag = true;
        } else {
            resumeFlag = false;
        }

        // The volume stays 0 after resumePlayback; raising it later goes through the rebuild in
        // setVolume.
        setVolume(0);

        releasePlayer();

        loadTrack(currentTrack);
    }

    public final void resumePlayback() {
        if (resumeFlag) {
            // Replaces the paused player with a fresh one at the stored level.
            loadTrack(currentTrack);
            try {
                player.start();
            } catch (Exception eResume) {
                errorBuffer.delete(0, errorBuffer.length());
                errorBuffer.append("show exception \n");
            }
            // Cleared only after the start, so track 1 loops again from here on.
            resumeFlag = false;
        }
    }
}
