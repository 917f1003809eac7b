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

    /** Switches the billing stand-in to paid: test code only, to reach what lies behind the gate. */
    static void payBilling() {
        Flags.paid = true;
    }

    /**
     * From the main menu, stores a career at the given story stage and money through the game's own
     * save, then chooses "continue", which loads it and opens the world map (from stage 11).
     */
    static void continueCareer(int stage, int money) {
        toMainMenu(false);
        StreetSoccerScreen.stageIndex = stage;
        Player.money = money;
        GameCanvas.saveGame(0);
        chooseMenu(6);
        waitForState(81, 5000);
        waitFor(() -> ScreenTransition.transitionState == 0 || ScreenTransition.transitionState == 100, 5000);
    }

    /** Waits until no screen transition runs (keys are ignored during one). */
    static void settle() {
        waitFor(() -> ScreenTransition.transitionState == 0 || ScreenTransition.transitionState == 100, 10000);
        sleep(300);
    }

    /** Waits for a dialog to open its panel and answers it with OK (true) or back (false). */
    static boolean answerDialog(boolean ok) {
        if (!waitFor(() -> StreetSoccerScreen.dialogActive && StreetSoccerScreen.awaitingChoice, 5000)) {
            return false;
        }
        press(ok ? FIRE : SOFT_RIGHT);
        return true;
    }

    /** Moves the main-menu cursor to the entry with this code and chooses it. */
    static void chooseMenu(int code) {
        while (Constants.mainMenuItems[StreetSoccerScreen.mainMenuIndex] != code) {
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

    /**
     * Like continueCareer, but from a fresh career (the reset a new game does, so no earlier save
     * leaks in) whose stages before the given one are cleared, as they are for a player who got there.
     */
    static void freshCareer(int stage, int money) {
        toMainMenu(false);
        GameCanvas.resetAll();
        for (int i = 0; i < stage; i++) {
            StreetSoccerScreen.stageCleared[i] = true;
        }
        continueCareer(stage, money);
    }
}
