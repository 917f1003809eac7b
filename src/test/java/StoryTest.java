import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J7 new game and its purchase gate, J9 a story match from the pre-match screen to the next
 * stage, J20 the stage scripts (title cards, commentary, key prompts, stages cleared one after
 * another).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    /** Game states in the order they were seen, filled by a watcher while a test plays. */
    private static final Vector seen = new Vector();
    private static boolean titleCardSeen;

    @Test
    public void a_newGameWithBillingPaidPlaysTheOpeningScriptsAndStartsTheFirstMatch() {
        GameDriver.payBilling();
        GameDriver.toMainMenu(false);
        watch();
        GameDriver.chooseMenu(5);
        assertTrue(GameDriver.waitForState(8, 10000));
        assertTrue(seen.contains(new Integer(9)));
        // Scripts 1, 16 and 17 (stages 0, 1, 2): a title card, then commentary lines.
        assertTrue(GameDriver.waitFor(() -> GameCanvas.gameState == 21, 10000));
        assertTrue(titleCardSeen);
        assertTrue(TextRenderer.getString(3).length() > 1);
        while (GameDriver.waitFor(() -> GameCanvas.gameState == 21 || GameCanvas.gameState == 900, 10000) && GameCanvas.gameState == 21) {
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals(900, GameCanvas.gameState);
        assertEquals(3, StreetSoccerScreen.stageIndex);
        assertTrue(StreetSoccerScreen.stageCleared[0] && StreetSoccerScreen.stageCleared[1] && StreetSoccerScreen.stageCleared[2]);
        assertEquals(null, BattleManager.leftSide);

        GameDriver.settle();
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.matchHalf == 1, 10000));
        assertNotNull(BattleManager.leftSide);
        assertEquals(BattleManager.leftSide.units[0], BattleManager.activeUnit);
        assertEquals(0, BattleManager.leftSide.score);
        assertEquals(0, BattleManager.rightSide.score);
    }

    @Test
    public void aa_theStage3KeyPromptWaitsForItsKeyAndClearsTheStage() {
        // Continues the first match: the first home score starts stage 3's event script.
        MatchPlayTest.winJumpBall();
        MatchPlayTest.playUntilHomeScores(false, 40000);
        assertTrue(GameDriver.waitFor(() -> {
            if (GameCanvas.gameState == 21) {
                GameDriver.press(GameDriver.FIRE);
            }
            return GameCanvas.scriptTutorialStep != -1;
        }, 15000));
        assertEquals(4, GameCanvas.scriptTutorialStep);
        GameDriver.settle();
        GameDriver.press('1');
        GameDriver.press(GameDriver.LEFT);
        assertTrue(ScriptPlayer.isRunning() && GameCanvas.scriptTutorialStep == 4 && !GameCanvas.unlockedFlags[4]);
        assertEquals(3, StreetSoccerScreen.stageIndex);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(() -> !ScriptPlayer.isRunning(), 5000));
        assertEquals(-1, GameCanvas.scriptTutorialStep);
        assertTrue(GameCanvas.unlockedFlags[4] && StreetSoccerScreen.stageCleared[3]);
        assertEquals(4, StreetSoccerScreen.stageIndex);
    }

    @Test
    public void b_storyMatchRunsBothHalvesToTheResultThePrizesAndTheNextStage() {
        backToMainMenu();
        careerAt(12, 0);
        seen.removeAllElements();
        titleCardSeen = false;
        // Map graph: from entry 2, up to 1, right to 0 (the league match).
        GameDriver.settle();
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(advanceTo(900, 20000));
        // Stage 12's script (scene 3: title card and commentary) was cleared on the way.
        assertEquals(3, Camera.scene);
        assertEquals(13, StreetSoccerScreen.stageIndex);
        assertTrue(titleCardSeen);

        playHalf(1);
        assertTrue(GameDriver.waitForState(900, 10000));
        playHalf(2);
        assertTrue(GameDriver.waitForState(103, 10000));
        assertTrue(BattleManager.leftSide.score >= BattleManager.rightSide.score);

        // Result: money and experience dialogs, then the prize boxes.
        int money = Player.money;
        while (!GameDriver.waitForState(104, 1000)) {
            answerOrPress(GameDriver.FIRE);
        }
        assertTrue(Player.money > money);
        GameDriver.settle();
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        for (int i = 0; i < 12 && StreetSoccerScreen.boxesLeft > 0; i++) {
            GameDriver.press(GameDriver.RIGHT);
            answerOrPress(GameDriver.FIRE);
            GameDriver.answerDialog(true);
        }
        assertEquals(0, StreetSoccerScreen.boxesLeft);
        GameDriver.press(GameDriver.SOFT_RIGHT);

        // Stage 13's script follows the match; clearing it unlocks team 3 and opens the map.
        assertTrue(advanceTo(81, 20000));
        assertTrue(seen.contains(new Integer(21)));
        assertEquals(14, StreetSoccerScreen.stageIndex);
        assertTrue(GameCanvas.unlockedTeams[3]);
        assertTrue(seen.indexOf(new Integer(103)) < seen.indexOf(new Integer(104)));
    }

    // Runs last (name order): the refusal takes over the display and the game stops there. The
    // career left by the test before is at stage 14, so the new game is confirmed first.
    @Test
    public void z_newGameStopsAtThePurchaseGateWhenBillingIsUnpaid() {
        Flags.paid = false;
        backToMainMenu();
        seen.removeAllElements();
        Object canvas = Display.getDisplay(GameDoMidlet.instance).getCurrent();
        GameDriver.chooseMenu(5);
        // From stage 11 a new game is confirmed first (707).
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitFor(() -> {
            if (GameCanvas.gameState == 21) {
                GameDriver.press(GameDriver.FIRE);
            }
            return Display.getDisplay(GameDoMidlet.instance).getCurrent() != canvas;
        }, 30000));
        assertNotSame(canvas, Display.getDisplay(GameDoMidlet.instance).getCurrent());
        GameDriver.sleep(1000);
        assertEquals(8, GameCanvas.gameState);
        assertEquals(3, StreetSoccerScreen.stageIndex);
        assertEquals(-1, ScreenLayout.state);
        assertEquals(0, GameCanvas.matchHalf);
        assertFalse(seen.contains(new Integer(900)));
    }

    /**
     * Starts the half from the pre-match screen and ends it early once the home side is level or
     * ahead: the match clock is lowered (test set-up), as if the time had run.
     */
    static void playHalf(int half) {
        GameDriver.settle();
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.matchHalf == half, 10000));
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.gameState == 8 && System.currentTimeMillis() < end) {
            if (ScreenLayout.state == 2 && BattleManager.leftSide.score >= BattleManager.rightSide.score) {
                GameCanvas.matchClock = half == 1 ? Camera.timeOffset() + 1 : 1;
            } else if (ScreenLayout.state == 1 && !ScriptPlayer.isRunning() && !ScreenTransition.isRunning()) {
                GameDriver.press('1');
            } else if (GameCanvas.popupActive) {
                GameDriver.press(GameDriver.FIRE);
            }
            GameDriver.sleep(20);
        }
    }

    /**
     * A career at this stage as the story leaves it: the stages before it cleared and the guided
     * tutorials of the match, the map and the pre-match screen done (reward flags 0, 1, 2; set by
     * the stage 11 clear and the first pre-match visit), stored through the game's save.
     */
    static void careerAt(int stage, int money) {
        GameDriver.toMainMenu(false);
        for (int i = 0; i < stage; i++) {
            StreetSoccerScreen.stageCleared[i] = true;
        }
        GameCanvas.rewardFlags[0] = true;
        GameCanvas.rewardFlags[1] = true;
        GameCanvas.rewardFlags[2] = true;
        GameDriver.continueCareer(stage, money);
    }

    /** Waits for a state, reading commentary lines (21) and messages with OK on the way. */
    static boolean advanceTo(int state, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (GameCanvas.gameState != state && System.currentTimeMillis() < end) {
            if (GameCanvas.gameState == 21 || GameCanvas.popupActive) {
                GameDriver.press(GameDriver.FIRE);
            } else {
                GameDriver.sleep(50);
            }
        }
        return GameCanvas.gameState == state;
    }

    private static void answerOrPress(int key) {
        if (!GameDriver.answerDialog(true)) {
            GameDriver.press(key);
        }
    }

    /** From a match (in-match menu) or the map (city menu): "return to title", confirmed. */
    static void backToMainMenu() {
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.gameState != 2 && System.currentTimeMillis() < end) {
            if (StreetSoccerScreen.dialogActive) {
                GameDriver.answerDialog(true);
            } else if (GameCanvas.guideActive || GameCanvas.popupActive) {
                GameDriver.press(GameDriver.FIRE);
            } else if (GameCanvas.gameState == 8 || GameCanvas.gameState == 81) {
                GameDriver.settle();
                GameDriver.press(GameCanvas.gameState == 8 ? GameDriver.SOFT_LEFT : GameDriver.SOFT_RIGHT);
            } else if (GameCanvas.gameState == 60 || GameCanvas.gameState == 62) {
                GameDriver.press(GameDriver.DOWN, 5);
                GameDriver.press(GameDriver.FIRE);
            } else {
                GameDriver.press(GameDriver.FIRE);
            }
        }
        assertEquals(2, GameCanvas.gameState);
    }

    private static void watch() {
        Thread t = new Thread() {
            public void run() {
                int last = -1;
                while (true) {
                    if (GameCanvas.gameState != last) {
                        last = GameCanvas.gameState;
                        seen.addElement(new Integer(last));
                    }
                    if (ScreenTransition.transitionState == 50 || ScreenTransition.transitionState == 51) {
                        titleCardSeen = true;
                    }
                    GameDriver.sleep(10);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
