/*
 * Checks the exit entry (main-menu code 10): it opens state 50, back returns to the main menu, and
 * OK ends the MIDlet, so the emulator's current MIDlet is no longer the game's instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J6: the exit question returns with back and closes the program with OK. */
public class ExitTest {
    @Test
    public void exitAsksThenClosesTheProgram() {
        GameDriver.toMainMenu(false);
        GameDriver.chooseMenu(10);
        assertTrue(GameDriver.waitForState(50, 3000));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(2, 3000));

        GameDriver.chooseMenu(10);
        assertTrue(GameDriver.waitForState(50, 3000));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameDoMidlet.instance, 5000));
        // The game is left in state 11 after it closes.
        assertEquals(11, GameCanvas.gameState);
        assertNotSame(GameDoMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
