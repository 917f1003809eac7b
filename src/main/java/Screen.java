/**
 * The court map of the loaded scene: its size in pixels and a grid of 16x16 cells, 0 = blocked.
 * Scene data layout: u16 width, u16 height (low byte first), then (width/16)*(height/16) cell
 * bytes row by row.
 */
final class Screen {
   static int width;
   static int height;
   static byte[] tiles;
   private static int columns;
   private static int rows;

   static void load(byte[] data) {
      width = data[0] & 255 | (data[1] & 255) << 8;
      height = data[2] & 255 | (data[3] & 255) << 8;
      columns = width >> 4;
      rows = height >> 4;
      tiles = data;
   }

   /** Cells outside the map are blocked. */
   static int tileAt(int col, int row) {
      if (col < 0 || row < 0 || col >= columns || row >= rows) {
         return 0;
      }
      return tiles[4 + row * columns + col];
   }
}
