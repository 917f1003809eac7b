import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** J2: the sound question and the sound setting switch the music on and off. */
public class SoundTest {
    @Test
    public void soundQuestionStartsTheMenuMusicAndTheSettingTogglesIt() {
        GameDriver.toMainMenu(true);
        MenuCursor music = StreetSoccerScreen.cursor;
        assertEquals(3, music.volume);
        assertEquals(0, music.currentTrack);
        assertTrue(GameDriver.waitFor(() -> music.player != null && music.player.getState() == Player.STARTED, 3000));

        GameDriver.chooseMenu(7);
        assertTrue(GameDriver.waitForState(3, 3000));
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, music.volume);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(2, 3000));
        assertNotEquals(Player.STARTED, music.player.getState());
    }
}
