import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J11: the in-match menu (left soft key) and the pause (back) during a league match. */
public class MatchMenuTest {
    private static final int OK = GameDriver.FIRE, BACK = GameDriver.SOFT_RIGHT;

    /**
     * Plays a paid career at this stage from the map's league entry (dialog 609) through the
     * loading screen and the stage's script to the pre-match screen 900. The in-match tutorial
     * is done (reward flag 0), and the pre-match tutorial too unless preMatchTutorial.
     */
    static void toPreMatch(int stage, int money, boolean preMatchTutorial) {
        GameDriver.payBilling();
        GameDriver.freshCareer(stage, money);
        GameCanvas.rewardFlags[0] = true;
        GameCanvas.rewardFlags[2] = !preMatchTutorial;
        GameDriver.settle();
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(OK);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitForState(8, 20000));
        for (int i = 0; i < 40 && GameCanvas.gameState != 900; i++) {
            GameDriver.press(OK);
        }
        assertEquals(900, GameCanvas.gameState);
        GameDriver.settle();
    }

    /** On the pre-match screen with the cursor on "start", answers 588 and waits for the match. */
    static void startHalf() {
        GameDriver.press(OK);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitForState(8, 10000));
        GameDriver.settle();
    }

    @Test
    public void menuOffersSoundHelpResumeAndTitleAndBackPausesTheMatch() {
        toPreMatch(13, 0, false);
        startHalf();

        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitForState(60, 3000));
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(OK);
        assertTrue(GameDriver.waitForState(3, 3000));
        GameDriver.press(BACK);
        assertTrue(GameDriver.waitForState(60, 3000));
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(OK);
        assertTrue(GameDriver.waitForState(5, 3000));
        GameDriver.press(BACK);
        assertTrue(GameDriver.waitForState(60, 3000));
        GameDriver.press(GameDriver.UP, 2);
        GameDriver.press(OK);
        assertTrue(GameDriver.waitForState(8, 3000));

        // Back pauses only while neither billing flag 5 nor 0 is set (with them it opens the shop).
        Flags.paid = false;
        GameDriver.press(BACK);
        assertTrue(GameCanvas.paused);
        long clock = GameCanvas.matchClock;
        GameDriver.sleep(500);
        assertEquals(clock, GameCanvas.matchClock);
        GameDriver.press(OK);
        assertTrue(GameCanvas.paused);
        GameDriver.press(BACK);
        assertFalse(GameCanvas.paused);
        assertEquals(8, GameCanvas.gameState);

        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitForState(60, 3000));
        GameDriver.press(GameDriver.DOWN, Constants.pauseMenuItems.length);
        GameDriver.press(OK);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitForState(2, 3000));
        assertEquals(6, Constants.mainMenuItems[StreetSoccerScreen.mainMenuIndex]);
    }
}
