import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * J10 match play in a story match (career at stage 12, tutorials done): the CPU pair plays,
 * the home side gets the ball after a score, the human moves, the clock runs, and a skill
 * without a full anger bar is refused. Then the opening match of a paid new game, played by the
 * human through the tutorial steps: jump ball, pass, scores of 2 and 3 points.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchPlayTest {
    @Test
    public void a_theCpuPairScoresAndTheScoredUponSideInbounds() {
        GameDriver.payBilling();
        StoryTest.careerAt(12, 0);
        GameDriver.settle();
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(StoryTest.advanceTo(900, 20000));
        GameDriver.settle();
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.matchHalf == 1, 10000));

        // The CPU wins the jump ball and plays; any score is 2 or 3 points on the board.
        assertTrue(GameDriver.waitFor(() -> BattleManager.rightSide.score > 0 || BattleManager.leftSide.score > 0, 60000));
        int away = BattleManager.rightSide.score;
        assertTrue(away == 0 || away == 2 || away == 3);
        if (away > 0) {
            // After an away score the home side inbounds: layout 1 with a home player on the ball.
            assertTrue(GameDriver.waitFor(() -> ScreenLayout.state == 1, 10000));
            assertTrue(BattleManager.leftSide.units[0].hasBall || BattleManager.leftSide.units[1].hasBall);
            assertFalse(BattleManager.defending);
        }
    }

    @Test
    public void b_theHumanInboundsMovesWithTheArrowsAndTheClockRuns() {
        assertTrue(GameDriver.waitFor(() -> ScreenLayout.state == 1 && !ScriptPlayer.isRunning() && !ScreenTransition.isRunning()
                && (BattleManager.leftSide.units[0].hasBall || BattleManager.leftSide.units[1].hasBall), 30000));
        GameDriver.press('1');
        assertTrue(GameDriver.waitFor(() -> ScreenLayout.state == 2, 3000));
        long clock = GameCanvas.matchClock;
        Player unit = BattleManager.activeUnit;
        int x = unit.posX;
        int y = unit.posY;
        hold(GameDriver.DOWN, 2000);
        assertNotEquals(y, BattleManager.activeUnit.posY);
        assertTrue(GameCanvas.matchClock < clock);
    }

    @Test
    public void c_aSkillWithoutAFullAngerBarIsRefused() {
        // The CPU may have taken the ball meanwhile: inbound again after its score.
        long end = System.currentTimeMillis() + 30000;
        while (!(ScreenLayout.state == 2 && BattleManager.activeUnit.hasBall) && System.currentTimeMillis() < end) {
            if (ScreenLayout.state == 1 && !ScriptPlayer.isRunning() && !ScreenTransition.isRunning()
                    && (BattleManager.leftSide.units[0].hasBall || BattleManager.leftSide.units[1].hasBall)) {
                GameDriver.press('1');
            } else {
                GameDriver.sleep(20);
            }
        }
        assertTrue(ScreenLayout.state == 2 && BattleManager.activeUnit.hasBall);
        Player unit = BattleManager.activeUnit;
        int anger = unit.anger;
        assertTrue(anger < 100);
        GameDriver.press('7');
        GameDriver.sleep(300);
        assertFalse(Player.skillActive);
        assertEquals(anger, unit.anger);
    }

    @Test
    public void d_inTheFirstMatchTheHumanWinsTheJumpBallPassesAndScores() {
        StoryTest.backToMainMenu();
        GameDriver.chooseMenu(5);
        // From stage 11 a new game is confirmed first (707).
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(StoryTest.advanceTo(900, 20000));
        GameDriver.settle();
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        winJumpBall();

        // Step 2, raised once the holder is in the half of the basket it attacks: the pass
        // prompt refuses a shot and takes '1'.
        long end = System.currentTimeMillis() + 10000;
        while (!(GameCanvas.unlockPending && GameCanvas.unlockIndex == 2) && System.currentTimeMillis() < end) {
            hold(BattleManager.activeUnit.team.targetBasket.facingRight ? GameDriver.LEFT : GameDriver.RIGHT, 120);
        }
        assertTrue(GameCanvas.unlockPending && GameCanvas.unlockIndex == 2);
        Player holder = BattleManager.activeUnit;
        assertTrue(holder.hasBall);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.sleep(300);
        assertTrue(holder.hasBall && GameCanvas.unlockPending && holder.isOnFoot());
        GameDriver.press('1');
        assertTrue(GameDriver.waitFor(() -> holder.getPartner().hasBall, 3000));
        assertTrue(GameCanvas.unlockedFlags[2]);

        // A shot near the basket (or a dunk) scores 2; then the away side inbounds.
        assertEquals(2, playUntilHomeScores(false, 40000));
        assertTrue(GameDriver.waitFor(() -> ScreenLayout.state == 1
                && (BattleManager.rightSide.units[0].hasBall || BattleManager.rightSide.units[1].hasBall), 10000));
        assertTrue(BattleManager.defending);
    }

    @Test
    public void e_aShotFromBeyondTheArcScoresThree() {
        // Shot success is a roll, and a missed shot may be put back from close: shoot from beyond
        // the arc until a shot from there goes in. The clock runs in real time, so between short
        // spells of play it is kept in the first half: on a slow machine half time would come first.
        long end = System.currentTimeMillis() + 300000;
        int points = 0;
        while (points != 3 && System.currentTimeMillis() < end) {
            GameCanvas.matchClock = Math.max(GameCanvas.matchClock, Camera.timeOffset() + 20000);
            points = playUntilHomeScores(true, 15000);
        }
        assertEquals(3, points);
    }

    /**
     * At the kickoff of a match with the tutorial on, the ball hangs at its top with the
     * jump-ball prompt (step 0) until fire is pressed; the home side then takes the ball, and the
     * step-1 message is answered with OK.
     */
    static void winJumpBall() {
        assertTrue(GameDriver.waitFor(() -> GameCanvas.gameState == 8 && ScreenLayout.state == 4
                && BattleManager.ballSprite.stateId == 6 && BattleManager.ballSprite.velocityZ >= 0, 20000));
        GameDriver.sleep(1000);
        assertTrue(ScreenLayout.state == 4 && GameCanvas.unlockPending && GameCanvas.unlockIndex == 0);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(() -> BattleManager.leftSide.units[0].hasBall || BattleManager.leftSide.units[1].hasBall, 3000));
        assertTrue(GameCanvas.unlockedFlags[0]);
        assertTrue(GameDriver.waitFor(() -> GameCanvas.popupActive, 5000));
        GameDriver.press(GameDriver.FIRE);
    }

    /**
     * Plays the home side as a player would until it scores, answering tutorial prompts with
     * their keys and commentary with OK: inbound with '1', carry the ball to a spot beyond the
     * three-point arc (three) or near the basket, and shoot with fire. Returns the points added.
     */
    static int playUntilHomeScores(boolean three, long millis) {
        int score = BattleManager.leftSide.score;
        long end = System.currentTimeMillis() + millis;
        while (BattleManager.leftSide.score == score && System.currentTimeMillis() < end) {
            Player unit = BattleManager.activeUnit;
            if (GameCanvas.gameState == 21 || GameCanvas.popupActive) {
                GameDriver.press(GameDriver.FIRE);
            } else if (GameCanvas.scriptTutorialStep != -1 && ScriptPlayer.isRunning()) {
                GameDriver.press(keyOf(GameCanvas.scriptTutorialStep));
            } else if (GameCanvas.unlockPending && GameCanvas.unlockIndex >= 2) {
                GameDriver.press(keyOf(GameCanvas.unlockIndex));
            } else if (ScreenLayout.state == 1 && !ScriptPlayer.isRunning() && !ScreenTransition.isRunning()
                    && (BattleManager.leftSide.units[0].hasBall || BattleManager.leftSide.units[1].hasBall)) {
                GameDriver.press('1');
            } else if (ScreenLayout.state == 2 && unit.hasBall && unit.isOnFoot()) {
                boolean left = unit.team.targetBasket.facingRight;
                int x = three ? (left ? 270 : 370) : (left ? 100 : 540);
                if (Math.abs(unit.posX - x) > 15) {
                    hold(unit.posX > x ? GameDriver.LEFT : GameDriver.RIGHT, 120);
                } else {
                    GameDriver.press(GameDriver.FIRE);
                }
            } else {
                GameDriver.sleep(20);
            }
        }
        return BattleManager.leftSide.score - score;
    }

    /** The key that answers a tutorial step: fire, '1' (pass) or '7' (steal, skill). */
    private static int keyOf(int step) {
        int mask = Constants.tutorialSteps[step][0];
        return (mask & 262144) != 0 ? GameDriver.FIRE : (mask & 2) != 0 ? '1' : '7';
    }

    static void hold(int key, long millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        GameDriver.sleep(millis);
        display.keyReleased(key);
        GameDriver.sleep(100);
    }
}
