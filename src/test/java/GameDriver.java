import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts GameDoMidlet in MicroEmulator's headless host (240x320, system class loader) and drives it
 * with key presses, as a player does in the window. Each test class runs in its own JVM.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean started;

    static synchronized void start() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameDoMidlet"});
        }
    }

    /** Starts the game if needed and answers the sound question, ending on the main menu. */
    static void toMainMenu(boolean sound) {
        start();
        waitFor(() -> GameCanvas.gameState == 23 || GameCanvas.gameState == 2, 20000);
        if (GameCanvas.gameState == 23) {
            press(sound ? FIRE : SOFT_RIGHT);
            waitForState(4, 5000);
            press(FIRE);
        }
        waitForState(2, 5000);
    }

    /** Moves the main-menu cursor to the entry with this code and chooses it. */
    static void chooseMenu(int code) {
        while (Constants.mainMenuItems[StreetSoccerScreen.tabIndex] != code) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Presses and releases a key, holding it for a few frames. */
    static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        sleep(150);
        display.keyReleased(keyCode);
        sleep(150);
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    static boolean waitForState(int state, long millis) {
        return waitFor(() -> GameCanvas.gameState == state, millis);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
