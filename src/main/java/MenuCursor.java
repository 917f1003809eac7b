import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * The music player. Track n is the resource "/n.mid" (audio/midi). A track that is missing or
 * cannot be played leaves the game silent; no call here throws.
 */
final class MenuCursor {
   int currentTrack = -1;
   javax.microedition.media.Player player = null;
   // 0 = sound off, 3 = sound on.
   int volume;
   // Loop count handed to the player at the next play(); -1 loops for ever.
   static int loopCount;

   MenuCursor() {
   }

   /**
    * Closes the current player and prepares track. On any failure player stays null.
    */
   void load(int track) {
      if(player != null) {
         try {
            player.close();
         } catch (Exception e) {
         }

         player = null;
      }

      try {
         InputStream in = getClass().getResourceAsStream("/" + track + ".mid");
         if(in != null) {
            javax.microedition.media.Player p = Manager.createPlayer(in, "audio/midi");
            p.realize();
            p.prefetch();
            player = p;
         }
      } catch (Throwable e) {
         player = null;
      }
   }

   /**
    * Starts the loaded track unless it is already playing. With the sound off it stops any music
    * instead.
    */
   void play() {
      try {
         if(volume == 0) {
            stop();
         } else if(player != null && player.getState() != javax.microedition.media.Player.STARTED) {
            player.setLoopCount(loopCount);
            player.start();
         }
      } catch (Throwable e) {
      }
   }

   void stop() {
      try {
         if(player != null && player.getState() == javax.microedition.media.Player.STARTED) {
            player.stop();
         }
      } catch (Throwable e) {
      }
   }
}
