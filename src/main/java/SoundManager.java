/*
 * Manages eight MIDP media Player slots, each with a player, a sound id and a loop flag. allocate
 * claims a free slot, and load builds and prefetches a player for an archive sound of type 3;
 * play, stop and setLooping then act on it. Content types come from an int table read once from
 * the archive on the first load. A media or read error closes that slot's player and leaves it
 * null instead of throwing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
    /**
     * Set once to -1 and written into a slot id to mark it claimed but without a loaded sound.
     */
    private static int currentId;

    private static int[] soundIds;

    private static Player[] players;

    private static boolean[] loopFlags;

    private static int[] mimeTypes;

    static {
        SoundManager.currentId = -1;
        SoundManager.soundIds = new int[8];
        SoundManager.players = new Player[8];
        SoundManager.loopFlags = new boolean[8];
    }

    public static int allocate() {
        int slot;
        for(slot = 0; slot < 8; ++slot) {
            // The first slot with id 0 counts as free; it is returned with looping cleared. If all
            // eight are in use, the result is -1.
            if(SoundManager.soundIds[slot] == 0) {
                SoundManager.soundIds[slot] = SoundManager.currentId;
                SoundManager.loopFlags[slot] = false;
                return slot;
            }
        }

        return -1;
    }

    public static void load(int slot, int soundId) {
        String contentType;
        // Any previous player is stopped and closed first. The id is then reset to -1, so a failed
        // load leaves the slot claimed but empty.
        SoundManager.stop(slot);
        if(SoundManager.players[slot] != null) {
            SoundManager.players[slot].close();
            SoundManager.players[slot] = null;
        }

        SoundManager.soundIds[slot] = SoundManager.currentId;
        InputStream stream = ResourceArchive.openStream(3, soundId);
        if(stream == null) {
            return;
        }

        try {
            if(SoundManager.mimeTypes == null) {
                // Format codes per sound id, read from table 1 of type 5 on the first load and
                // cached.
                SoundManager.mimeTypes = ResourceArchive.readIntsFromTable(1);
            }

            int[] formats = SoundManager.mimeTypes;
            // Codes 0 to 4 select a MIME type; any other code passes null, which leaves the type
            // to the media platform.
            switch(formats[soundId]) {
                case 0:
                    contentType = "audio/midi";
                    break;
                case 1:
                    contentType = "audio/x-wav";
                    break;
                case 2:
                    contentType = "audio/mpeg";
                    break;
                case 3:
                    contentType = "audio/mp4";
                    break;
                case 4:
                    contentType = "audio/ogg";
                    break;
                default:
                    contentType = null;
            }

            SoundManager.players[slot] = Manager.createPlayer(stream, contentType);
            // A loop flag set before loading takes effect here; -1 repeats without end.
            if(SoundManager.loopFlags[slot]) {
                SoundManager.players[slot].setLoopCount(-1);
            }

            SoundManager.players[slot].prefetch();
            // The real id is recorded only after prefetch succeeds.
            SoundManager.soundIds[slot] = soundId;
        }
        catch(IOException e) {
            // On failure the stream is closed along with the player, and the slot keeps the -1 id.
            SoundManager.release(slot, stream);
            return;
        }
        catch(MediaException e) {
            SoundManager.release(slot, stream);
            return;
        }
    }

    private static void release(int slot, InputStream stream) {
        if(SoundManager.players[slot] != null) {
            SoundManager.players[slot].close();
            SoundManager.players[slot] = null;
        }

        try {
            stream.close();
        }
        catch(IOException e) {
        }
    }

    public static void play(int slot) {
        // Calls stop before start; a slot with no player is skipped.
        SoundManager.stop(slot);
        if(SoundManager.players[slot] == null) {
            return;
        }

        try {
            SoundManager.players[slot].start();
        }
        catch(MediaException e) {
            // A failed start discards the player, so the sound must be loaded again.
            SoundManager.players[slot].close();
            SoundManager.players[slot] = null;
        }
    }

    public static void stop(int slot) {
        if(SoundManager.players[slot] == null) {
            return;
        }

        try {
            SoundManager.players[slot].stop();
        }
        catch(MediaException e) {
            SoundManager.players[slot].close();
            SoundManager.players[slot] = null;
        }
    }

    /**
     * Out-of-range slots are ignored. In any state other than PREFETCHED only the flag
     * changes, and the next load applies it. A count of -1 loops forever and 1 plays once.
     */
    public static void setLooping(int slot, boolean loop) {
        if((slot >= 0) && (slot < 8)) {
            SoundManager.loopFlags[slot] = loop;
            if(SoundManager.players[slot] != null && SoundManager.players[slot].getState() == Player.PREFETCHED) {
                int loopCount = loop ? -1 : 1;
                SoundManager.players[slot].setLoopCount(loopCount);
            }

            return;
        }
    }
}
