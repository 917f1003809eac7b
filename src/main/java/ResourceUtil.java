/*
 * Reads entries from packed resource files. A header holds the entry count, the block count and
 * the first entry index of each block, and each block starts with an offset table. Entries of
 * block 0 sit in the named file and block N sits in name.N. open must come before seekEntry,
 * readEntry or loadEntry, and all reading state is static, so only one resource is open at a time.
 * bytesRead follows the stream position, so seekEntry can skip forward or reopen to go back. Also
 * provides a trig table, random helpers, clipped fills and rectangle tests.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

final class ResourceUtil implements Constants {
   private static int[] trigTable;
   private static String resourceName;
   private static InputStream stream;
   private static int bytesRead;
   private static short dataLength;
   private static int[] blockOffsets;
   private static short blockCount;
   private static short[] blockStarts;
   private static int currentBlock;
   private static byte[] skipBuffer;
   private static String[] stringCache = new String[0];
   static final int[] shadeColors = new int[]{-16777216, -285212672, -553648128, -822083584, -1090519040, -1358954496, -1627389952, -1895825408, 2130706432, 1862270976, 1593835520, 1325400064, 1056964608, 788529152, 520093696, 251658240};
   private static int[] rowBuffer;
   private static int rowWidth;

   /**
    * Must run before sin or cos. It fills the 256-slot table from entry 0 of resource "/8".
    */
   static void loadTables() throws IOException {
      open("/8");
      seekEntry(0);
      trigTable = new int[256];

      for(int i = 0; i < 256; ++i) {
         trigTable[i] = readInt();
      }

      close();
   }

   /**
    * Needs at least one value, because values[0] is read first. For example, {3, 9, 1} gives 9 for
    * max and 1 for min.
    */
   static int findExtremum(int[] values, boolean wantMax) {
      int extremum = values[0];

      for(int i = 1; i < values.length; ++i) {
         if (wantMax && extremum < values[i]) {
            extremum = values[i];
         } else if (!wantMax && extremum > values[i]) {
            extremum = values[i];
         }
      }

      return extremum;
   }

   /**
    * A full circle is spread over 256 slots. For example, 90 maps to 90 * 256 / 360 = 64, and 359
    * maps to 255. Negative angles are raised by adding 360 until they are non-negative.
    */
   public static int sin(int angle) {
      while(angle < 0) {
         angle += 360;
      }

      return trigTable[(angle % 360 << 8) / 360];
   }

   public static int cos(int angle) {
      // Any angle works, because sin normalizes a negative 90 - angle.
      return sin(90 - angle);
   }

   public static int randomZeroOrOne() {
      return randomRange(0, 2);
   }

   public static int randomPercent() {
      return randomRange(1, 101);
   }

   /**
    * When max is greater than min, the result lies from min up to max - 1; for example,
    * randomRange(1, 101) gives 1 to 100. When min equals max, max is returned.
    */
   public static int randomRange(int min, int max) {
      if (max != min) {
         int rand;
         if ((rand = GameCanvas.random.nextInt()) < 0) {
            rand = -rand;
         }

         return min + rand % (max - min);
      } else {
         return max;
      }
   }

   /**
    * Reopening the name that is already open does nothing. A new name closes the old stream and
    * reads the header, then loads the offset table of block 0.
    */
   static void open(String name) throws IOException {
      if (resourceName == null || name.compareTo(resourceName) != 0) {
         if (stream != null) {
            close();
         }

         resourceName = name;
         stream = ResourceUtil.class.getResourceAsStream(resourceName);
         dataLength = (short)readShort();
         blockCount = (short)readShort();
         blockStarts = new short[blockCount];

         for(int i = 0; i < blockCount; ++i) {
            blockStarts[i] = (short)readShort();
         }

         currentBlock = 0;
         loadBlock();
      }
   }

   /**
    * The entry count of a block is the next block's start minus its own start; for the last block
    * it is dataLength minus its start. One offset more than that is read, so the last entry has an
    * end. For example, dataLength 10 with starts {0, 6} gives block 0 six entries and seven
    * offsets.
    */
   private static void loadBlock() throws IOException {
      int blockSize;
      if (currentBlock == blockCount - 1) {
         blockSize = dataLength - blockStarts[currentBlock];
      } else {
         blockSize = blockStarts[currentBlock + 1] - blockStarts[currentBlock];
      }

      blockOffsets = new int[blockSize + 1];

      for(int i = 0; i < blockSize + 1; ++i) {
         blockOffsets[i] = readInt();
      }

   }

   static void close() throws IOException {
      if (stream != null) {
         stream.close();
         stream = null;
      }

      bytesRead = 0;
   }

   /**
    * Picks the last block whose start is not above entryIndex. Returning to block 0 means skipping
    * the header again, and close resets bytesRead so the count matches the new stream. An offset
    * behind the current position forces a reopen from the start; otherwise only the gap is
    * skipped. The first byte of each entry is consumed here and excluded from the length, so
    * offsets 100 and 120 give length 19, read from byte 101.
    */
   static int seekEntry(int entryIndex) throws IOException {
      int block;
      for(block = blockCount - 1; block >= 0 && blockStarts[block] > entryIndex; --block) {
      }

      if (currentBlock != block) {
         currentBlock = block;
         close();
         if (currentBlock == 0) {
            stream = ResourceUtil.class.getResourceAsStream(resourceName);
            readShort();
            readShort();

            for(int i = 0; i < blockCount; ++i) {
               readShort();
            }
         } else {
            stream = ResourceUtil.class.getResourceAsStream(new StringBuffer().append(resourceName).append(".").append(currentBlock).toString());
         }

         loadBlock();
      } else if (stream == null) {
         if (currentBlock == 0) {
            stream = ResourceUtil.class.getResourceAsStream(resourceName);
         } else {
            stream = ResourceUtil.class.getResourceAsStream(new StringBuffer().append(resourceName).append(".").append(currentBlock).toString());
         }
      }

      int localIndex = entryIndex - blockStarts[currentBlock];
      int offset = blockOffsets[localIndex];
      int length = blockOffsets[localIndex + 1] - blockOffsets[localIndex] - 1;
      if (bytesRead != offset) {
         if (bytesRead > offset) {
            close();
            if (currentBlock == 0) {
               stream = ResourceUtil.class.getResourceAsStream(resourceName);
            } else {
               stream = ResourceUtil.class.getResourceAsStream(new StringBuffer().append(resourceName).append(".").append(currentBlock).toString());
            }
         } else {
            offset -= bytesRead;
         }

         skipBytes(offset);
      }

      readByte();
      return length;
   }

   /**
    * Equal neighbouring offsets make seekEntry return -1, and that case gives null.
    */
   static byte[] readEntry(int index) throws IOException {
      int size;
      if ((size = seekEntry(index)) < 0) {
         return null;
      } else {
         byte[] data;
         readFully(data = new byte[size], 0, data.length);
         return data;
      }
   }

   private static void skipBytes(int count) throws IOException {
      if (count != 0) {
         if (skipBuffer == null) {
            skipBuffer = new byte[256];
         }

         while(count > 256) {
            readFully(skipBuffer, 0, 256);
            count -= 256;
         }

         if (count > 0) {
            readFully(skipBuffer, 0, count);
         }

      }
   }

   /**
    * bytesRead grows only for real bytes; at end of stream the result is -1 and the count stays
    * the same.
    */
   private static int readByte() throws IOException {
      int ret;
      if ((ret = stream.read()) >= 0) {
         ++bytesRead;
      }

      return ret;
   }

   /**
    * Little-endian: the first byte is the low byte.
    */
   static int readShort() throws IOException {
      return readByte() & 255 | (readByte() & 255) << 8;
   }

   private static int readInt() throws IOException {
      return readByte() & 255 | (readByte() & 255) << 8 | ((readByte() & 255) << 16 | (readByte() & 255) << 24);
   }

   // always fills the buffer from its start
   private static int readFully(byte[] buf, int offset, int len) throws IOException {
      // Loops because InputStream.read can return fewer bytes than asked for.
      int remaining = len;
      int off = 0;

      for(int read = 0; remaining > 0; off += read) {
         read = stream.read(buf, off, remaining);
         remaining -= read;
      }

      bytesRead += len;
      return len;
   }

   /**
    * After the fill the clip is set to the full 240 by 320 screen, not back to any clip the caller
    * had before.
    */
   public static void fillRect(Graphics g, int color, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
      g.setColor(color);
      g.fillRect(x, y, width, height);
      g.setClip(0, 0, 240, 320);
   }

   public static void fillColorRect(Graphics g, int color, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
      // The cached row is rebuilt when the width or the color changes, or when it is empty.
      // drawRGB with alpha processing blends translucent colors one row at a time.
      if (rowBuffer == null || rowWidth != width || width == 0 || rowBuffer[0] != color) {
         rowBuffer = new int[width];
         rowWidth = width;

         for(int i = 0; i < rowBuffer.length; ++i) {
            rowBuffer[i] = color;
         }
      }

      for(int row = 0; row < height; ++row) {
         // A scan length of rowWidth with height 1 draws one row per call, with alpha processing
         // on.
         g.drawRGB(rowBuffer, 0, rowWidth, x, y + row, rowWidth, 1, true);
      }

      g.setClip(0, 0, 240, 320);
   }

   /**
    * Covers the whole 240 by 320 screen with one fill color.
    */
   public static void dimScreen(Graphics g, int x, int y, int width, int height) {
      fillColorRect(g, 2130706432, 0, 0, 240, 320);
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Reads as many bytes as available() reports, in a single read. Any exception prints its stack
    * trace and returns null.
    */
   private static byte[] readResourceBytes(String resPath) {
      try {
         DataInputStream is = new DataInputStream(ResourceUtil.class.getResourceAsStream(resPath));
         byte[] buf = new byte[is.available()];
         is.read(buf);
         is.close();
         return buf;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   static final Bitmap loadBitmap(String resPath) {
      Bitmap bmp;
      (bmp = new Bitmap()).load(readResourceBytes(resPath), 0);
      return bmp;
   }

   /**
    * An index of -1 returns null. Any other index is read from whichever resource open last
    * selected.
    */
   public static Bitmap loadEntry(int index) throws IOException {
      if (index == -1) {
         return null;
      } else {
         Bitmap bmp = new Bitmap();
         bmp.load(readEntry(index), 0);
         return bmp;
      }
   }

   /**
    * Rectangles are {left, top, right, bottom}. Edges that only touch do not count, so {0,0,10,10}
    * and {10,0,20,10} give false. A rectangle whose corners are equal never intersects anything.
    * Null arrays and any exception also give false.
    */
   static boolean rectsIntersect(short[] rectA, short[] rectB) {
      if (rectA != null && rectB != null) {
         try {
            if (rectA[0] >= rectB[2]) {
               return false;
            } else if (rectA[2] <= rectB[0]) {
               return false;
            } else if (rectA[1] >= rectB[3]) {
               return false;
            } else if (rectA[3] <= rectB[1]) {
               return false;
            } else if (rectA[0] == rectA[2] && rectA[1] == rectA[3]) {
               return false;
            } else {
               return rectB[0] != rectB[2] || rectB[1] != rectB[3];
            }
         } catch (Exception e) {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Edges are inclusive, so (10, 10) lies inside {0, 0, 10, 10}.
    */
   static boolean pointInRect(int x, int y, short[] rect) {
      if (x < rect[0]) {
         return false;
      } else if (x > rect[2]) {
         return false;
      } else if (y < rect[1]) {
         return false;
      } else if (y > rect[3]) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Only x, y and spanX are read. The point must be within spanX to spanX + 30 horizontally and
    * within 290 to 320 vertically, all inclusive.
    */
   static boolean isInSpan(int x, int y, int spanX, int spanY, int spanWidth, int spanHeight) {
      if (x < spanX) {
         return false;
      } else if (x > spanX + 30) {
         return false;
      } else if (y < 290) {
         return false;
      } else if (y > 320) {
         return false;
      } else {
         return true;
      }
   }
}
