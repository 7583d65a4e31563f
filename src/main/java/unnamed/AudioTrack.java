/*
 * Keeps one looping music player slot: setEnabled allocates or releases it, and playMusic records
 * the wanted track and restarts playback only when it changes. A track chosen while disabled is
 * stored and then started on enabling, because refresh does nothing without a slot.
 */
package unnamed;

public class AudioTrack {
    private static int trackId = -1;
    private static int musicId;

    public static void setEnabled(boolean enabled) {
        if (enabled) {
            if (trackId < 0) {
                trackId = SoundPlayer.allocPlayer();
            }
            if (musicId > 0) {
                AudioTrack.refresh();
            }
        } else if (trackId >= 0) {
            SoundPlayer.release(trackId);
            trackId = -1;
        }
    }

    public static void playMusic(int musicId) {
        // Only a changed music id restarts playback.
        if (AudioTrack.musicId != musicId) {
            AudioTrack.musicId = musicId;
            AudioTrack.refresh();
        }
    }

    private static void refresh() {
        if (trackId >= 0) {
            SoundPlayer.stopSlot(trackId);
            // A music id of 0 leaves the track stopped after the stop above.
            if (musicId > 0) {
                SoundPlayer.load(trackId, musicId);
                SoundPlayer.setLoop(trackId, true);
                SoundPlayer.play(trackId);
            }
        }
    }
}
