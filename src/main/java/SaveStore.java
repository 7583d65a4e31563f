/*
 * Stores one byte blob in record 1 of a MIDP RecordStore, copying it into or out of a ByteStream2.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {
   public static boolean load(int slot, ByteStream2 stream) {
      // The stream is cleared first; on failure it is left empty and not flipped.
      stream.clear();

      RecordStore store = null;
      try {
         byte[] record;
         // A missing record 1 throws and makes load return false; a record with no data comes back
         // null, giving an empty stream and true.
         if ((record = (store = RecordStore.openRecordStore("asema", true)).getRecord(1)) != null) {
            stream.writeBytes(record, record.length);
         }

         store.closeRecordStore();
      } catch (RecordStoreException e) {
         closeStore(store);
         return false;
      }

      stream.flip();
      return true;
   }

   public static boolean save(int slot, ByteStream2 stream) {
      int length;
      // Takes the stream's remaining bytes and advances its position past them.
      byte[] bytes = new byte[length = stream.remaining()];
      System.arraycopy(stream.data, stream.position, bytes, 0, length);
      stream.position += length;

      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("asema", true);

         // Make sure record 1 exists before overwriting it
         while(store.getNextRecordID() <= 1) {
            // A new store starts at record ID 1, so empty records are added until ID 1 exists.
            store.addRecord((byte[])null, 0, 0);
         }

         store.setRecord(1, bytes, 0, length);
         store.closeRecordStore();
         return true;
      } catch (RecordStoreException e) {
         closeStore(store);
         return false;
      }
   }

   private static void closeStore(RecordStore store) {
      if (store != null) {
         try {
            store.closeRecordStore();
         } catch (RecordStoreException e) {
         }
      }
   }
}
