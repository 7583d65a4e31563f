package unnamed;

public class AudioTrack {
    /**
     * -1 means no player is allocated.
     */
    private static int trackId = -1;
    private static int volume;

    public static void setEnabled(boolean enabled) {
        if (enabled) {
            if (trackId < 0) {
                trackId = SoundPlayer.allocPlayer();
            }
            if (volume > 0) {
                AudioTrack.refresh();
            }
        } else if (trackId >= 0) {
            SoundPlayer.release(trackId);
            trackId = -1;
        }
    }

    public static void setVolume(int volume) {
        // Only a changed volume restarts playback.
        if (AudioTrack.volume != volume) {
            AudioTrack.volume = volume;
            AudioTrack.refresh();
        }
    }

    private static void refresh() {
        if (trackId >= 0) {
            SoundPlayer.stopSlot(trackId);
            // A volume of 0 leaves the track stopped after the stop above.
            if (volume > 0) {
                SoundPlayer.load(trackId, volume);
                SoundPlayer.setLoop(trackId, true);
                SoundPlayer.play(trackId);
            }
        }
    }
}
