import javax.microedition.lcdui.Graphics;

/**
 * A sprite sheet: modules (rectangles), frames (module compositions) and anims (timed frame
 * lists), read from a little-endian sheet file:
 * u16 nModules, nModules x {u16 w, u16 h, u8 colour};
 * u16 nFrames, nFrames x {u8 n, n x {u8 module, s16 dx, s16 dy, u8 flags}};
 * u16 nAnims, nAnims x {u8 n, n x {u16 frame, u8 ticks, s16 dx, s16 dy, u8 flags}};
 * u8 nPalettes, nPalettes x 4 x u32 RGB.
 * The art is a placeholder: a module is a flat rectangle in colour (colour & 3) of the current
 * palette, only its outline when bit 0x80 is set, and not drawn at all when bit 0x40 is set (a
 * spacer, e.g. a glyph's advance). Flags bit 0 mirrors horizontally.
 */
final class Bitmap {
   /** Per frame: index of its first frame-module record; one more entry closes the last frame. */
   short[] frameStart = new short[1];
   /** Frame-module records, 4 entries each: module, dx, dy, flags. */
   short[] frameModules = new short[0];
   /** Per module: width. */
   short[] moduleWidths = new short[0];
   private short[] moduleHeights = new short[0];
   private byte[] moduleColors = new byte[0];
   /** Per anim: index of its first aframe record; one more entry closes the last anim. */
   private short[] animIndex = new short[1];
   /** Aframe records, 5 entries each: frame, ticks, dx, dy, flags. */
   private short[] animData = new short[0];
   private int[] palettes = new int[4];
   private int palette;
   private int[] animFrame = new int[0];
   private int[] animTick = new int[0];
   private byte[] buf;
   private int pos;

   /**
    * Parses a sheet starting at data[offset]. Null data leaves an empty sheet (no anims).
    */
   void load(byte[] data, int offset) {
      if (data == null) {
         return;
      }

      buf = data;
      pos = offset;
      int count = readShort();
      moduleWidths = new short[count];
      moduleHeights = new short[count];
      moduleColors = new byte[count];
      for (int i = 0; i < count; ++i) {
         moduleWidths[i] = (short)readShort();
         moduleHeights[i] = (short)readShort();
         moduleColors[i] = buf[pos++];
      }

      count = readShort();
      frameStart = new short[count + 1];
      short[] records = new short[count * 16];
      int rec = 0;
      for (int i = 0; i < count; ++i) {
         frameStart[i] = (short)rec;
         for (int n = buf[pos++] & 255; n > 0; --n, ++rec) {
            if (rec * 4 + 4 > records.length) {
               short[] grown = new short[records.length * 2 + 16];
               System.arraycopy(records, 0, grown, 0, records.length);
               records = grown;
            }

            records[rec * 4] = (short)(buf[pos++] & 255);
            records[rec * 4 + 1] = (short)readShort();
            records[rec * 4 + 2] = (short)readShort();
            records[rec * 4 + 3] = (short)(buf[pos++] & 255);
         }
      }

      frameStart[count] = (short)rec;
      frameModules = new short[rec * 4];
      System.arraycopy(records, 0, frameModules, 0, rec * 4);

      count = readShort();
      animIndex = new short[count + 1];
      records = new short[count * 20];
      rec = 0;
      for (int i = 0; i < count; ++i) {
         animIndex[i] = (short)rec;
         for (int n = buf[pos++] & 255; n > 0; --n, ++rec) {
            if (rec * 5 + 5 > records.length) {
               short[] grown = new short[records.length * 2 + 20];
               System.arraycopy(records, 0, grown, 0, records.length);
               records = grown;
            }

            records[rec * 5] = (short)readShort();
            records[rec * 5 + 1] = (short)(buf[pos++] & 255);
            records[rec * 5 + 2] = (short)readShort();
            records[rec * 5 + 3] = (short)readShort();
            records[rec * 5 + 4] = (short)(buf[pos++] & 255);
         }
      }

      animIndex[count] = (short)rec;
      animData = new short[rec * 5];
      System.arraycopy(records, 0, animData, 0, rec * 5);
      animFrame = new int[count];
      animTick = new int[count];

      count = buf[pos++] & 255;
      palettes = new int[count * 4];
      for (int i = 0; i < palettes.length; ++i) {
         palettes[i] = readShort() | readShort() << 16;
      }

      buf = null;
   }

   private int readShort() {
      pos += 2;
      return buf[pos - 2] & 255 | (buf[pos - 1] & 255) << 8;
   }

   /**
    * Chooses what load() builds. The placeholder art has one image for the whole sheet, so the
    * palette, module range and option are not read.
    */
   void setup(int palette, int firstModule, int lastModule, int extra) {
   }

   /**
    * As setup, with a second sheet giving the alpha of this one; the flat placeholder art has no
    * alpha, so the mask (which may be null) is not read.
    */
   void setupWithMask(int palette, int firstModule, int lastModule, Bitmap mask) {
   }

   /**
    * Builds the drawable images; the placeholder rectangles need none.
    */
   void load() {
   }

   /**
    * Uses palette n for the next draws; a palette the sheet does not have falls back to 0.
    */
   void setTint(int n) {
      palette = n >= 0 && n < palettes.length >> 2 ? n : 0;
   }

   int getFrameCount(int anim) {
      return anim >= 0 && anim < animFrame.length ? animIndex[anim + 1] - animIndex[anim] : 0;
   }

   int getFrameTicks(int anim, int aframe) {
      int count = getFrameCount(anim);
      if (count == 0) {
         return 1;
      }

      int ticks = animData[(animIndex[anim] + aframe % count) * 5 + 1];
      return ticks < 1 ? 1 : ticks;
   }

   void resetAnimation(int anim) {
      if (anim >= 0 && anim < animFrame.length) {
         animFrame[anim] = 0;
         animTick[anim] = 0;
      }
   }

   /**
    * Draws the current aframe of anim at (x - offX, y - offY) and advances its timer one tick.
    * Without loop the anim stops on its last aframe and returns true on every call until reset.
    * A missing or empty anim draws nothing and returns true.
    */
   boolean drawFrame(Graphics g, int anim, int x, int y, int flags, int offX, int offY, boolean loop) {
      int count = getFrameCount(anim);
      if (count == 0) {
         return true;
      }

      int aframe = animFrame[anim];
      drawPart(g, anim, aframe, x, y, flags, offX, offY);
      int ticks = getFrameTicks(anim, aframe);
      int tick = animTick[anim] + 1;
      boolean done = false;
      if (tick >= ticks) {
         if (aframe + 1 < count) {
            animFrame[anim] = aframe + 1;
            tick = 0;
         } else if (loop) {
            animFrame[anim] = 0;
            tick = 0;
            done = true;
         } else {
            tick = ticks;
            done = true;
         }
      }

      animTick[anim] = tick;
      return done;
   }

   /**
    * Draws aframe (taken modulo the anim's length) of anim without touching its timer.
    */
   void drawPart(Graphics g, int anim, int aframe, int x, int y, int flags, int offX, int offY) {
      int count = getFrameCount(anim);
      if (count > 0) {
         int rec = (animIndex[anim] + aframe % count) * 5;
         flags ^= animData[rec + 4];
         int dx = animData[rec + 2];
         drawGlyph(g, animData[rec], x + ((flags & 1) != 0 ? -dx : dx), y + animData[rec + 3], flags, offX, offY);
      }
   }

   /**
    * Draws frame number frame (a module composition, no anim) at (x - offX, y - offY).
    */
   void drawGlyph(Graphics g, int frame, int x, int y, int flags, int offX, int offY) {
      if (frame < 0 || frame >= frameStart.length - 1) {
         return;
      }

      int color = g.getColor();
      x -= offX;
      y -= offY;
      for (int rec = frameStart[frame] << 2; rec < frameStart[frame + 1] << 2; rec += 4) {
         int module = frameModules[rec] & 255;
         int kind = moduleColors[module];
         if ((kind & 64) == 0) {
            int w = moduleWidths[module];
            int dx = frameModules[rec + 1];
            g.setColor(palettes.length == 0 ? 0 : palettes[(palette << 2) + (kind & 3)]);
            if ((flags & 1) != 0) {
               dx = -dx - w;
            }

            if ((kind & 128) != 0) {
               g.drawRect(x + dx, y + frameModules[rec + 2], w - 1, moduleHeights[module] - 1);
            } else {
               g.fillRect(x + dx, y + frameModules[rec + 2], w, moduleHeights[module]);
            }
         }
      }

      g.setColor(color);
   }
}
