import javax.microedition.lcdui.Graphics;

/**
 * Text drawing with the Graphics' current font and colour.
 */
final class TextMetrics {
   /** Width of a full-width (CJK) character; TextRenderer's line height is one more. */
   static final int baseWidth = 12;

   /**
    * Graphics.drawString needs one vertical and one horizontal anchor bit (or 0), so TOP and
    * LEFT are added where the bit is missing.
    */
   void drawText(Graphics g, String s, int x, int y, int anchor) {
      if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE | Graphics.VCENTER)) == 0) {
         anchor |= Graphics.TOP;
      }

      if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
         anchor |= Graphics.LEFT;
      }

      g.drawString(s, x, y, anchor);
   }
}
