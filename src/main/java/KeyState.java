/**
 * Keys are tracked as bitmasks. Presses gathered during a frame become visible to isPressed and
 * isHeld only after endFrame.
 */
public final class KeyState implements Constants {
   /**
    * The three current masks gather events during a frame. The two prev fields hold the snapshot
    * that the read methods use.
    */
   private static int keysDown = 0;
   private static int keysPressed = 0;
   private static int keysReleased = 0;
   private static int prevKeysDown = 0;
   private static int prevKeysPressed = 0;
   public static boolean enabled = true;
   /**
    * endFrame resets it to 0 when the last snapshot held a press, then adds one, so it counts
    * frames since a latched press.
    */
   private static int frameCounter;

   /**
    * Digit codes 48 to 57 map in order to bits 1 through 512, code 35 maps to 1024 and code 42 to
    * 2048. Several codes share each bit; for example, 53 and 103 both give 32. Unknown codes give
    * 0 and so change nothing.
    */
   private static int keyCodeToMask(int keyCode) {
      switch(keyCode) {
      case -22:
      case -7:
      case 22:
         return 131072;
      case -21:
      case -6:
      case 21:
         return 65536;
      case -20:
      case -5:
      case 20:
         return 262144;
      case -4:
      case 5:
         return 32768;
      case -3:
      case 2:
         return 16384;
      case -2:
      case 6:
         return 8192;
      case -1:
      case 1:
         return 4096;
      case 35:
      case 106:
         return 1024;
      case 42:
      case 117:
         return 2048;
      case 48:
      case 109:
         return 1;
      case 49:
      case 114:
         return 2;
      case 50:
      case 116:
         return 4;
      case 51:
      case 121:
         return 8;
      case 52:
      case 102:
         return 16;
      case 53:
      case 103:
         return 32;
      case 54:
      case 104:
         return 64;
      case 55:
      case 118:
         return 128;
      case 56:
      case 98:
         return 256;
      case 57:
      case 110:
         return 512;
      default:
         return 0;
      }
   }

   /**
    * When disabled, the presses gathered so far are dropped, but the prev snapshot is kept, so
    * reads still see the last latched frame.
    */
   public static final void endFrame() {
      if (enabled) {
         if (prevKeysPressed != 0) {
            frameCounter = 0;
         }

         ++frameCounter;
         prevKeysPressed = keysPressed;
         prevKeysDown = keysDown;
         keysReleased = 0;
         keysPressed = 0;
      } else {
         clearKeys();
      }

   }

   private static void clearKeys() {
      keysPressed = keysDown = keysReleased = 0;
   }

   /**
    * Unlike clearKeys, this also empties the snapshot, so isPressed and isHeld return false until
    * new input arrives.
    */
   public static final void resetKeys() {
      clearKeys();
      prevKeysDown = prevKeysPressed = 0;
   }

   /**
    * The argument is a mask bit as from keyCodeToMask. The result is true only for a press latched
    * at the last endFrame, while isHeld reports keys still held.
    */
   public static final boolean isPressed(int mask) {
      if (GameCanvas.canAct(mask)) {
         return (prevKeysPressed & mask) != 0;
      } else {
         return false;
      }
   }

   /**
    * A key pressed and released within one frame is seen by isPressed after endFrame but not by
    * isHeld, because release has already cleared it from keysDown.
    */
   public static final boolean isHeld(int mask) {
      if (GameCanvas.canAct(mask)) {
         return (prevKeysDown & mask) != 0;
      } else {
         return false;
      }
   }

   /**
    * While disabled, every gathered mask is cleared instead of this key being recorded.
    */
   public static final void pressKey(int keyCode) {
      if (!enabled) {
         clearKeys();
      } else {
         int mask = keyCodeToMask(keyCode);
         keysDown |= mask;
         keysPressed |= mask;
      }
   }

   /**
    * The bit leaves keysDown, but a press already gathered in keysPressed stays until endFrame.
    */
   public static final void releaseKey(int keyCode) {
      if (!enabled) {
         clearKeys();
      } else {
         int mask = keyCodeToMask(keyCode);
         keysReleased |= mask;
         keysDown &= ~mask;
      }
   }

   /**
    * Marks every bit released and clears the held keys, leaving keysPressed and the snapshot
    * untouched.
    */
   public static void resetState(int keyCode) {
      keysReleased = -1;
      keysDown = 0;
   }
}
