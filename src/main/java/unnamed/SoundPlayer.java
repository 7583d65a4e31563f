package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Sound playback with a fixed pool of 8 player slots.
 *  isSupported checks that a player can be created for a test sound before use. */
public class SoundPlayer {
	/**
	 * A slot handle is EMPTY when free and NO_PLAYER when allocated without a sound; after a
	 * successful load it holds the resource ID.
	 */
	private static int EMPTY = 0;
	private static int NO_PLAYER = -1;
	private static int[] playerHandles = new int[8];
	private static Player[] playerPool = new Player[8];
	private static boolean[] loopFlags = new boolean[8];
	private static int[] volumes = new int[8];
	private static boolean[] playingFlags = new boolean[8];
	private static int[] mimeCodes;
	private static int supported;

	static {
		// Volumes are fixed point with 65536 as full level; applyVolume scales this to 0..100.
		ArrayUtil.fillArray(volumes, 65536);
	}

	public static boolean isSupported() {
		// The result is cached as 0 untested, 1 supported or -1 unsupported, so sound resource 1
		// is probed only once.
		if (supported == 0) {
			InputStream stream = ResourceLoader.openStream(3, 1);
			if (stream == null) {
				supported = -1;
			} else {
				String mimeType = SoundPlayer.mimeType(1);
				try {
					Player p = Manager.createPlayer(stream, mimeType);
					supported = p == null ? -1 : 1;
					p.close();
				} catch (IOException e) {
					supported = -1;
				} catch (MediaException e) {
					supported = -1;
				}
			}
		}
		return supported > 0;
	}

	/** Finds a free slot (playerHandles[i] == EMPTY) and marks it as allocated (NO_PLAYER). Returns slot index, or -1 if all 8 slots are in use. */
	public static int allocPlayer() {
		for (int i = 0; i < 8; i++) {
			if (playerHandles[i] != EMPTY)
				continue;
			playerHandles[i] = NO_PLAYER;
			loopFlags[i] = false;
			return i;
		}
		return -1;
	}

	/** Releases slot `slot`: stops and closes its player and marks the slot free. */
	public static void release(int slot) {
		releaseSlot(slot);
	}

	private static void releaseSlot(int slot) {
		SoundPlayer.stopSlot(slot);
		if (playerHandles[slot] != EMPTY && playerPool[slot] != null)
			playerPool[slot].close();
		playerHandles[slot] = EMPTY;
		playerPool[slot] = null;
		playingFlags[slot] = false;
	}

	public static void load(int slot, int resId) {
		SoundPlayer.stopSlot(slot);
		// The handle is set before loading, so a failed load leaves the slot allocated with a
		// handle that applyVolume skips.
		playerHandles[slot] = NO_PLAYER;
		InputStream stream = ResourceLoader.openStream(3, resId);
		if (stream == null) return;
		try {
			String mimeType;
			if (playerPool[slot] != null) {
				playerPool[slot].close();
				playerPool[slot] = null;
			}
			mimeType = SoundPlayer.mimeType(resId);
			playerPool[slot] = Manager.createPlayer(stream, mimeType);
			playerPool[slot].prefetch();
			playingFlags[slot] = false;
			playerHandles[slot] = resId;
		} catch (IOException e) {
		} catch (MediaException me) {}
		return;
	}

	private static String mimeType(int resId) {
		if (mimeCodes == null) mimeCodes = ResourceLoader.getAltIntTable(1);
		// The low four bits of this resource's entry in "/x1" pick the MIME type; codes outside
		// 1..5 give null.
		switch (mimeCodes[resId] & 0xF) {
			case 0x01: return "audio/midi";
			case 0x02: return "audio/x-wav";
			case 0x03: return "audio/mpeg";
			case 0x04: return "audio/mp4";
			case 0x05: return "audio/ogg";
		}
		return null;
	}

	public static void play(int slot) {
		SoundPlayer.stopSlot(slot);
		if (playerPool[slot] != null) {
			try {
				// A loop count of -1 repeats until stopped; 1 plays once.
				playerPool[slot].setLoopCount(loopFlags[slot] ? -1 : 1);
				SoundPlayer.applyVolume(slot);
				playerPool[slot].start();
				playingFlags[slot] = true;
			} catch (MediaException e) {
				playerPool[slot].close();
				playerPool[slot] = null;
			}
		}
	}

	public static void stopSlot(int slot) {
		// Only a started player is stopped; a player in any other state is left alone.
		if (playerPool[slot] != null && playerPool[slot].getState() == Player.STARTED) {
			try {
				playerPool[slot].stop();
			} catch (MediaException e) {
				playerPool[slot].close();
				playerPool[slot] = null;
			}
		}
	}

	public static void setLoop(int slot, boolean loop) {
		// Out-of-range slots are ignored here, whereas the other methods index the arrays
		// directly.
		if (slot < 0 || slot >= 8) return;
		loopFlags[slot] = loop;
	}

	private static void applyVolume(int slot) {
		if (playerHandles[slot] <= 0 || playerPool[slot] == null) return;
		// An unrealized player offers no controls.
		if (playerPool[slot].getState() == Player.UNREALIZED) return;
		VolumeControl vc = (VolumeControl)playerPool[slot].getControl("VolumeControl");
		// Example: a volume of 32768 sets level 50.
		if (vc != null) vc.setLevel(volumes[slot] * 100 / 65536);
	}

	protected static void onSlotReset(int slot) {}

	protected static void onSlotRelease(int slot) {}
}
