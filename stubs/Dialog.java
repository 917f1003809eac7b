/**
 * Stand-in for the billing service's purchase prompts, which cannot be had here. No purchase is
 * ever made: open grants nothing and says so on the console.
 */
final class Dialog {
   /**
    * Starts purchase k (1 match boost, 2 triple experience, 3 money pack, 4 purchase 4, 0 and 5
    * game activation).
    */
   static void open(int k) {
      System.out.println("Purchase " + k + " was not made: no billing service here.");
   }

   // Per-frame pump of the billing service.
   static void update() {
   }
}
