import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J16 street challenge: map entry 3, difficulty, then the team cards: the own team and a locked
 * team are refused, an unlocked team leads to the VS screen and a match on its court.
 */
public class StreetChallengeTest {
    @Test
    public void unlockedTeamIsPlayedOnItsCourtAndOwnOrLockedTeamsAreRefused() {
        GameDriver.payBilling();
        GameDriver.toMainMenu(false);
        // Stage 13's clear unlocks team 3; the street guide was seen on the first visit.
        GameCanvas.unlockedTeams[3] = true;
        GameCanvas.rewardFlags[4] = true;
        StoryTest.careerAt(14, 500);
        GameDriver.settle();
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitForState(89, 5000));
        GameDriver.settle();
        GameDriver.press(GameDriver.FIRE);

        // Team card 0 is the own team (599), card 1 is still locked (600).
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(() -> StreetSoccerScreen.dialogActive, 3000));
        assertEquals(TextRenderer.getString(599), StreetSoccerScreen.message);
        GameDriver.answerDialog(true);
        GameDriver.waitFor(() -> !StreetSoccerScreen.dialogActive, 3000);
        pressOnCards(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(() -> StreetSoccerScreen.dialogActive, 3000));
        assertEquals(TextRenderer.getString(600), StreetSoccerScreen.message);
        assertEquals(89, GameCanvas.gameState);
        GameDriver.answerDialog(true);
        GameDriver.waitFor(() -> !StreetSoccerScreen.dialogActive, 3000);

        pressOnCards(GameDriver.RIGHT);
        pressOnCards(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitForState(890, 3000));
        assertEquals(3, StreetSoccerScreen.opponentId);
        GameDriver.settle();
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(() -> GameCanvas.gameState == 8, 20000));
        assertEquals(Constants.courtScenes[3], Camera.scene);
        assertTrue(StreetSoccerScreen.freePlay);
        assertTrue(StoryTest.advanceTo(900, 20000));
        GameDriver.settle();
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.matchHalf == 1, 10000));
    }

    /** Moves along the team cards and waits for their slide to end. */
    private static void pressOnCards(int key) {
        GameDriver.press(key);
        GameDriver.waitFor(() -> GameCanvas.slideSpeed == 0, 3000);
        GameDriver.sleep(100);
    }
}
