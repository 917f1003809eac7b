import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The save game as one record of a record store. A save is built in memory (begin, write...,
 * commit); a load reads the whole record at once and closes the store (open, read..., close).
 * Array lengths are not stored: the reader passes the lengths it expects.
 */
final class SaveStore {
   private static ByteArrayOutputStream bytes;
   private static DataOutputStream output;
   private static DataInputStream input;

   static void begin() {
      bytes = new ByteArrayOutputStream();
      output = new DataOutputStream(bytes);
   }

   static void writeInt(int value) throws IOException {
      output.writeInt(value);
   }

   // Elements only, no length.
   static void writeInts(int[] values) throws IOException {
      for(int i = 0; i < values.length; ++i) {
         output.writeInt(values[i]);
      }
   }

   static void writeBoolean(boolean value) throws IOException {
      output.writeBoolean(value);
   }

   static void writeBooleans(boolean[] values) throws IOException {
      for(int i = 0; i < values.length; ++i) {
         output.writeBoolean(values[i]);
      }
   }

   /**
    * Writes the buffer as record 1 of store name, creating store and record when missing. Slot -1
    * (right after a new game) and slot 0 both leave record 1 holding this save.
    */
   static void commit(String name, int slot) throws IOException, RecordStoreException {
      output.flush();
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(name, true);
      try {
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } finally {
         store.closeRecordStore();
      }
   }

   /**
    * Reads record slot+1 of store name into memory and closes the store at once. Returns false,
    * creating nothing and throwing nothing, when there is no such store or record or the store
    * cannot be read.
    */
   static boolean open(String name, int slot) {
      input = null;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(name, false);
         input = new DataInputStream(new ByteArrayInputStream(store.getRecord(slot + 1)));
         return true;
      } catch (Exception e) {
         return false;
      } finally {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
         }
      }
   }

   // The reads throw once the record runs out.
   static int readInt() throws IOException {
      return input.readInt();
   }

   static int[] readInts(int count) throws IOException {
      int[] values = new int[count];
      for(int i = 0; i < count; ++i) {
         values[i] = input.readInt();
      }

      return values;
   }

   static boolean readBoolean() throws IOException {
      return input.readBoolean();
   }

   static boolean[] readBooleans(int count) throws IOException {
      boolean[] values = new boolean[count];
      for(int i = 0; i < count; ++i) {
         values[i] = input.readBoolean();
      }

      return values;
   }

   static void close() {
      input = null;
   }
}
