/**
 * Held by GameDoMidlet and never read; it carries no state.
 */
final class Engine {
   Engine() {
   }
}
