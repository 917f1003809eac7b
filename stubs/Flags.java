/**
 * Stand-in for the billing service (purchase flags), which cannot be had here. It answers unpaid:
 * no purchase or permission is ever in force, so the purchase gate (flag 5) stays closed.
 */
final class Flags {
   /** Answers every flag as set. Set only by tests (src/test); nothing else may set it. */
   static boolean paid;

   static void init(GameDoMidlet midlet) {
   }

   /**
    * Whether purchase or permission k is in force (0 shop enabled, 2 triple experience, 4
    * purchase 4, 5 full game activated).
    */
   static boolean isSet(int k) {
      return paid;
   }

   // Called before the platform portal opens.
   static void prepare() {
   }
}
