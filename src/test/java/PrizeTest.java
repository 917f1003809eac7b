/*
 * Drives one league match from the pre-match screen through the result (103) and prize-box (104)
 * screens by pressing keys through GameDriver and polling the game's static fields. Each step
 * presses a key, reads the dialog it opened with dialogText and closes that dialog with
 * answerDialog before the next press. Money is checked against the stage table (columns 22 and 8
 * of row 0), and the final part follows the script back to the map and through the guide there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J17: the end of a league match (103: money, experience and level-up dialogs; 104: prize boxes),
 * then the next stage's script and, back on the map, the street tutorial 3 of J21.
 */
public class PrizeTest {
    private static final int OK = GameDriver.FIRE;

    /**
     * Fails the test unless within 5 seconds a dialog is open and waiting for an answer; the
     * dialog is left open, so the caller must answer it.
     */
    private static String dialogText() {
        assertTrue(GameDriver.waitFor(() -> StreetSoccerScreen.dialogActive && StreetSoccerScreen.awaitingChoice, 5000));
        return StreetSoccerScreen.message;
    }

    @Test
    public void drawnMatchPaysRewardsAndOpensBoxesFreeAndForMoneyThenTheStreetTutorialShows() {
        MatchMenuTest.toPreMatch(13, 1000, false);
        // Both halves end on the clock before anyone scores: a 0:0 draw counts as a win.
        MatchMenuTest.startHalf();
        // A clock of 1 ends the half almost at once, so neither side has time to score.
        GameCanvas.matchClock = 1;
        assertTrue(GameDriver.waitForState(900, 15000));
        GameDriver.settle();
        MatchMenuTest.startHalf();
        GameCanvas.matchClock = 1;
        // The second half does not go back to 900; the test waits for layout state 1 and presses
        // '1' to go on to 103.
        assertTrue(GameDriver.waitFor(() -> ScreenLayout.state == 1, 5000));
        GameDriver.press('1');
        assertTrue(GameDriver.waitForState(103, 15000));
        assertEquals(0, BattleManager.leftSide.score);
        assertEquals(0, BattleManager.rightSide.score);

        int reward = Constants.stageMatches[0][22];
        // The first OK is only pressed once the result screen has reached phase 2.
        assertTrue(GameDriver.waitFor(() -> GameCanvas.phaseIndex >= 2, 10000));
        GameDriver.press(OK);
        assertEquals("获得金钱：" + reward, dialogText());
        // The 1000 passed to toPreMatch is the starting money, so a reward of 200 would give 1200.
        assertEquals(1000 + reward, Player.money);
        GameDriver.answerDialog(true);
        GameDriver.press(OK);
        assertTrue(dialogText().startsWith(TextRenderer.getString(453) + "获得经验："));
        assertTrue(StreetSoccerScreen.playerStats[1][0] > 0);
        // The dialog shows the stored level plus one: a stored value of 1 must read as level 2.
        assertTrue(StreetSoccerScreen.message.endsWith("[n]球员升级！现在级别为：" + (StreetSoccerScreen.playerStats[1][0] + 1)));
        GameDriver.answerDialog(true);
        assertTrue(dialogText().startsWith(TextRenderer.getString(454) + "获得经验："));
        GameDriver.answerDialog(true);
        assertTrue(GameDriver.waitForState(104, 3000));

        GameDriver.press(OK);
        assertEquals("您获得了1次抽奖机会！", dialogText());
        GameDriver.answerDialog(true);
        GameDriver.press(OK);
        dialogText();
        // The free box uses up the single draw, so no draws are left.
        assertTrue(StreetSoccerScreen.boxOpened[0]);
        assertEquals(0, StreetSoccerScreen.boxesLeft);
        GameDriver.answerDialog(true);
        GameDriver.press(OK);
        // With no draws left, OK brings up string 580 instead of opening another box.
        assertEquals(TextRenderer.getString(580), dialogText());
        GameDriver.answerDialog(true);

        GameDriver.press(GameDriver.RIGHT);
        int money = Player.money;
        int price = Constants.stageMatches[0][8];
        GameDriver.press(OK);
        assertTrue(dialogText().endsWith("是否花费金钱" + price + "来开宝箱？"));
        GameDriver.answerDialog(true);
        dialogText();
        assertTrue(StreetSoccerScreen.boxOpened[1]);
        int prize = StreetSoccerScreen.prizeValues[1];
        // Only a prize above 25 is added to the money: with 1500 money, price 100 and prize 30 the
        // result is 1430; with prize 20 it is 1400.
        assertEquals(money - price + (prize > 25 ? prize : 0), Player.money);
        GameDriver.answerDialog(true);

        // Back plays the next stage's script, which ends on the map with tutorial 3 (373-379).
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitFor(() -> ScriptPlayer.isRunning(), 5000));
        // Every OK moves the script on; 60 presses are the limit before the map (81) must show.
        for (int i = 0; i < 60 && GameCanvas.gameState != 81; i++) {
            GameDriver.press(OK);
        }
        assertEquals(81, GameCanvas.gameState);
        assertEquals(14, StreetSoccerScreen.stageIndex);
        assertTrue(GameCanvas.unlockedTeams[3]);
        GameDriver.settle();
        assertTrue(GameCanvas.guideActive);
        assertEquals(3, GameCanvas.guideKind);
        assertTrue(TextRenderer.getString(373).endsWith(GameCanvas.commentaryLines[0]));
        for (int i = 0; i < 30 && GameCanvas.guideActive; i++) {
            GameDriver.press(OK);
            if (GameCanvas.commentaryIndex == 1) {
                assertEquals(Constants.tutorial3Targets[1], StreetSoccerScreen.menuCursor);
            }
        }
        assertFalse(GameCanvas.guideActive);
        // Finishing the guide sets reward flag 3 and opens the popup with string 380.
        assertTrue(GameCanvas.rewardFlags[3]);
        assertTrue(GameCanvas.popupActive);
        assertEquals(TextRenderer.getString(380), GameCanvas.popupText);
        assertEquals(3, StreetSoccerScreen.pendingSlot);
    }
}
