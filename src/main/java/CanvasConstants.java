/**
 * GameCanvas's own tables; the ones it shares with other classes are in Constants.
 */
public interface CanvasConstants {
   /** spriteGame anim of the highlight of billing-shop entry 0..3 (state 61). */
   int[] modeFrames = new int[]{90, 91, 92, 93};
   /** Result-screen pose that follows pose i; i itself means a random pose from randomPoses. */
   int[] nextPoses = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37};
   /**
    * Row = player kind (playerData column 8); columns 1..6: growth of stats 1..6 in twelfths per
    * level.
    */
   int[][] growthTable = new int[][]{{0, 6, 6, 6, 6, 6, 6}, {0, 7, 8, 5, 8, 6, 3}, {0, 4, 4, 8, 3, 6, 8}};
   /** Number of players (rows of playerData); script command -10 adds ids below it. */
   int playerTotal = Constants.playerData.length;
}
