import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J12 and the guided tutorial 2 of J21: the first pre-match screen from stage 7 guides the player
 * (only the current step's keys pass) to the equipment screens; then players are changed.
 */
public class PreMatchTest {
    private static final int OK = GameDriver.FIRE, BACK = GameDriver.SOFT_RIGHT, DOWN = GameDriver.DOWN;

    @Test
    public void guidedTutorialLeadsToEquipmentAndPlayersCanBeChanged() {
        MatchMenuTest.toPreMatch(13, 0, true);
        StreetSoccerScreen.itemLevels[0] = 0;
        StreetSoccerScreen.playerStats[0][2] = 2;
        assertTrue(GameCanvas.guideActive);
        assertEquals(2, GameCanvas.guideKind);

        // Step 0 is the commentary (string 288): only OK passes, so the cursor does not move.
        assertTrue(TextRenderer.getString(288).endsWith(GameCanvas.commentaryLines[0]));
        GameDriver.press(DOWN);
        assertEquals(0, StreetSoccerScreen.menuCursor);
        for (int i = 0; i < 10 && GameCanvas.guideStep == 0; i++) {
            GameDriver.press(OK);
        }
        assertEquals(1, GameCanvas.guideStep);

        // Steps 1 to 3: cursor on "change equipment" (OK cannot start the match meanwhile), then
        // OK into slot 0 and OK into its items (the cursor cannot leave the entry meanwhile).
        GameDriver.press(OK);
        assertFalse(StreetSoccerScreen.dialogActive);
        GameDriver.press(DOWN);
        assertEquals(1, StreetSoccerScreen.menuCursor);
        GameDriver.press(DOWN);
        assertEquals(1, StreetSoccerScreen.menuCursor);
        go(OK, 91);
        go(OK, 92);
        assertTrue(GameCanvas.rewardFlags[2]);
        assertFalse(GameCanvas.guideActive);

        GameDriver.press(OK);
        assertTrue(GameDriver.answerDialog(true));
        assertEquals(0, StreetSoccerScreen.equipped[0]);
        assertTrue(GameDriver.waitForState(91, 3000));
        go(BACK, 900);

        // Leaving the equipment screen takes back its return entry: after ten round trips its item
        // list still returns to it.
        for (int i = 0; i < 10; i++) {
            GameDriver.press(DOWN);
            go(OK, 91);
            go(BACK, 900);
        }
        GameDriver.press(DOWN);
        go(OK, 91);
        go(OK, 92);
        go(BACK, 91);
        go(BACK, 900);

        // Change players: player 0 is already in the line-up (585); player 2 takes slot 0.
        GameDriver.press(DOWN, 2);
        go(OK, 90);
        go(OK, 94);
        GameDriver.press(OK);
        assertTrue(GameDriver.waitFor(() -> StreetSoccerScreen.dialogActive && StreetSoccerScreen.awaitingChoice, 3000));
        assertEquals(TextRenderer.getString(585), StreetSoccerScreen.message);
        GameDriver.answerDialog(true);
        GameDriver.press(DOWN, 2);
        GameDriver.press(OK);
        assertTrue(GameDriver.waitForState(90, 3000));
        assertArrayEquals(new int[] {2, 1}, StreetSoccerScreen.homeLineup);
        go(BACK, 900);

        MatchMenuTest.startHalf();
        assertEquals(2, BattleManager.leftSide.units[0].playerId);
    }

    /** Presses a key, waits for the screen it opens and for its transition to end. */
    private static void go(int key, int state) {
        GameDriver.press(key);
        assertTrue(GameDriver.waitForState(state, 3000));
        GameDriver.settle();
    }
}
