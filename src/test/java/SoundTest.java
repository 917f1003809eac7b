/*
 * Checks the music through the MenuCursor kept in StreetSoccerScreen.music, reading its volume,
 * track and MMAPI Player. The player's state is polled with waitFor, because playback does not
 * start at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J2: the sound question and the sound setting switch the music on and off. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    @Test
    public void soundQuestionStartsTheMenuMusicAndTheSettingTogglesIt() {
        // Answering the sound question with yes gives volume 3 and menu track 0.
        GameDriver.toMainMenu(true);
        MenuCursor music = StreetSoccerScreen.music;
        assertEquals(3, music.volume);
        assertEquals(0, music.currentTrack);
        assertTrue(GameDriver.waitFor(() -> music.player != null && music.player.getState() == Player.STARTED, 3000));

        GameDriver.chooseMenu(7);
        assertTrue(GameDriver.waitForState(3, 3000));
        GameDriver.press(GameDriver.RIGHT);
        // In settings (state 3), RIGHT takes the volume from 3 to 0.
        assertEquals(0, music.volume);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(2, 3000));
        assertNotEquals(Player.STARTED, music.player.getState());
    }

    // Runs last (name order): it ends at the purchase gate.
    @Test
    public void theMatchPlaysItsSceneTrackAndLoadingStopsTheMusic() {
        GameDriver.toMainMenu(true);
        MenuCursor music = StreetSoccerScreen.music;
        // Game state persists between tests in this JVM, so a volume left at 0 by the first test
        // is switched back on.
        if (music.volume == 0) {
            GameDriver.chooseMenu(7);
            GameDriver.waitForState(3, 3000);
            GameDriver.press(GameDriver.RIGHT);
            GameDriver.press(GameDriver.SOFT_RIGHT);
        }
        assertTrue(GameDriver.waitFor(() -> music.player != null && music.player.getState() == Player.STARTED, 3000));
        // RIGHT steps the menu until the cursor is on item 5, New game.
        while (Constants.mainMenuItems[StreetSoccerScreen.mainMenuIndex] != 5) {
            GameDriver.press(GameDriver.RIGHT);
        }
        // New game: loading (9) lasts a few frames, so it is watched while the key is held.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(() -> GameCanvas.gameState == 9 && music.player.getState() != Player.STARTED, 3000));
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(GameDriver.FIRE);
        assertTrue(GameDriver.waitForState(8, 10000));
        // Once the match screen (8) shows, the music must switch to the track for the current
        // scene and play it.
        assertTrue(GameDriver.waitFor(() -> music.currentTrack == Constants.sceneTracks[Camera.scene] && music.player.getState() == Player.STARTED, 3000));
    }
}
