/**
 * Starts the game in MicroEmulator's window with the billing stand-in switched to paid, to try by
 * hand what lies behind the purchase gate. Test code only: the game itself never answers paid.
 */
public class PaidWindow {
    public static void main(String[] args) {
        Flags.paid = true;
        org.microemu.app.Main.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameDoMidlet"});
    }
}
