import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1: loading, logo and intro, the sound question, the title and the main menu. */
public class StartTest {
    @Test
    public void startSequenceReachesTheMainMenu() {
        GameDriver.start();
        assertTrue(GameDriver.waitForState(23, 20000));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitForState(4, 5000));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitForState(2, 5000));
    }
}
