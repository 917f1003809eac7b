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
 * without a full anger bar is refused.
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
        assertTrue(GameDriver.waitFor(() -> BattleManager.rightSide.timer > 0 || BattleManager.leftSide.timer > 0, 30000));
        int away = BattleManager.rightSide.timer;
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
        hold(GameDriver.DOWN, 600);
        assertNotEquals(y, BattleManager.activeUnit.posY);
        assertTrue(GameCanvas.matchClock < clock);
    }

    @Test
    public void c_aSkillWithoutAFullAngerBarIsRefused() {
        assertTrue(GameDriver.waitFor(() -> ScreenLayout.state == 2 && BattleManager.activeUnit.hasBall, 20000));
        Player unit = BattleManager.activeUnit;
        int anger = unit.anger;
        assertTrue(anger < 100);
        GameDriver.press('7');
        GameDriver.sleep(300);
        assertFalse(Player.skillActive);
        assertEquals(anger, unit.anger);
        assertTrue(unit.hasBall);
    }

    private static void hold(int key, long millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        GameDriver.sleep(millis);
        display.keyReleased(key);
        GameDriver.sleep(100);
    }
}
