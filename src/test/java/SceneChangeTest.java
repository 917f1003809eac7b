import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J20: the stage-10 script changes the scene (script command -2): after it the game reloads in
 * scene 1, where the next stage's script plays, and the story goes on to the map.
 */
public class SceneChangeTest {
    @Test
    public void theStage10ScriptMovesTheStoryToTheNextScene() {
        GameDriver.payBilling();
        GameDriver.toMainMenu(false);
        GameDriver.chooseMenu(5);
        assertTrue(StoryTest.advanceTo(900, 30000));
        // Set-up: the opening match is played as stage 9's, the stages before it cleared and the
        // match and pre-match tutorials done.
        StreetSoccerScreen.stageIndex = 9;
        for (int i = 0; i < 9; i++) {
            StreetSoccerScreen.stageCleared[i] = true;
        }
        GameCanvas.rewardFlags[0] = true;
        GameCanvas.rewardFlags[2] = true;
        StoryTest.playHalf(1);
        assertTrue(GameDriver.waitForState(900, 15000));
        StoryTest.playHalf(2);
        assertTrue(GameDriver.waitForState(103, 15000));

        boolean sceneOneSeen = false;
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.gameState != 81 && System.currentTimeMillis() < end) {
            if (GameCanvas.gameState == 8 && Camera.scene == 1 && StreetSoccerScreen.stageIndex == 11) {
                sceneOneSeen = true;
            }
            if (GameCanvas.gameState == 104 && !StreetSoccerScreen.dialogActive && GameCanvas.prizeBoxTick >= 40) {
                // The free draws first, then back to the story.
                GameDriver.press(StreetSoccerScreen.boxesLeft > 0 ? GameDriver.FIRE : GameDriver.SOFT_RIGHT);
                GameDriver.press(GameDriver.RIGHT);
            } else if (GameCanvas.gameState == 104 && GameCanvas.prizeBoxTick >= 20 && !StreetSoccerScreen.dialogActive) {
                GameDriver.sleep(50);
            } else if (GameCanvas.gameState == 103 && GameCanvas.phaseIndex < 2) {
                GameDriver.sleep(50);
            } else {
                GameDriver.press(GameDriver.FIRE);
            }
        }
        assertTrue(sceneOneSeen);
        assertEquals(81, GameCanvas.gameState);
        assertEquals(12, StreetSoccerScreen.stageIndex);
    }
}
