import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J21: the map tutorial 1 (strings 359-364) after the stage-11 script, its marker moving per
 * Constants.tutorial1Targets while the arrows are held back. (The pre-match guided tutorial 2 is
 * in PreMatchTest, the street tutorial 3 at the end of PrizeTest.)
 */
public class TutorialTest {
    private static final int OK = GameDriver.FIRE;

    @Test
    public void firstMapVisitAfterStageElevenShowsTutorialOneAndMovesTheMarker() {
        GameDriver.payBilling();
        GameDriver.freshCareer(11, 0);
        GameDriver.settle();
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(OK);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitFor(() -> ScriptPlayer.isRunning(), 20000));
        for (int i = 0; i < 40 && GameCanvas.gameState != 81; i++) {
            GameDriver.press(OK);
        }
        assertEquals(81, GameCanvas.gameState);
        assertEquals(12, StreetSoccerScreen.stageIndex);
        GameDriver.settle();

        assertTrue(GameCanvas.guideActive);
        assertEquals(1, GameCanvas.guideKind);
        assertTrue(TextRenderer.getString(359).endsWith(GameCanvas.commentaryLines[0]));
        assertEquals(2, StreetSoccerScreen.menuCursor);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(2, StreetSoccerScreen.menuCursor);

        int seen = 0;
        for (int i = 0; i < 30 && GameCanvas.guideActive; i++) {
            GameDriver.press(OK);
            int line = GameCanvas.commentaryIndex;
            if (GameCanvas.guideActive && line > 0 && Constants.tutorial1Targets[line] != -1) {
                assertEquals(Constants.tutorial1Targets[line], StreetSoccerScreen.menuCursor);
                seen |= 1 << line;
            }
        }
        int expected = 0;
        for (int line = 1; line < Constants.tutorial1Targets.length; line++) {
            expected |= Constants.tutorial1Targets[line] != -1 ? 1 << line : 0;
        }
        assertEquals(expected, seen);
        assertFalse(GameCanvas.guideActive);
        assertTrue(GameCanvas.rewardFlags[1]);
        assertEquals(0, StreetSoccerScreen.pendingSlot);

        // The tutorial is over: the arrows move the marker again (4: left -> 3).
        GameDriver.settle();
        GameDriver.press(GameDriver.LEFT);
        assertEquals(3, StreetSoccerScreen.menuCursor);
    }
}
