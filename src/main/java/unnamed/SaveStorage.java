package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** RMS (Record Management System) persistence for save/load data.
 *
 *  A single record store "asema" holds all record slots; slot `idx` is
 *  stored as record idx + 1. */
public class SaveStorage {
	public static boolean loadRecord(int idx, ByteBuffer buf) {
		buf.clear();
		try {
			RecordStore st = RecordStore.openRecordStore("asema", true);
			try {
				// RMS record IDs start at 1, so slot 0 is record 1. An empty record leaves the buffer
				// empty and still returns true.
				byte[] data = st.getRecord(1 + idx);
				if (data != null) buf.writeBytes(data, 0, data.length);
			} finally {
				st.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return false;
		}
		buf.flip();
		return true;
	}

	public static boolean saveRecord(int idx, ByteBuffer buf) {
		int len = buf.remaining();
		byte[] data = new byte[len];
		buf.readBytes(data, 0, len);
		try {
			RecordStore st = RecordStore.openRecordStore("asema", true);
			try {
				// setRecord needs an existing ID, so empty records are appended until it exists. A
				// first save to slot 2 on a new store adds records 1 to 3.
				for (idx++; st.getNextRecordID() <= idx; ) st.addRecord((byte[])null, 0, 0);
				st.setRecord(idx, data, 0, len);
			} finally {
				st.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return false;
		}
		return true;
	}
}
