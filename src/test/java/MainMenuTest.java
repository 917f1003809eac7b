/*
 * Opens main-menu entries by code (8, 9, 11 and 14) and checks the state each one reaches and how
 * back and OK behave there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The main menu's screens: help (J3), credits (J4), info (J5) and the portal (J19). */
public class MainMenuTest {
    @Test
    public void helpPagesWrapAndBackReturnsToTheMenu() {
        GameDriver.toMainMenu(false);
        GameDriver.chooseMenu(8);
        assertTrue(GameDriver.waitForState(5, 3000));
        // Twelve help pages, and the cursor wraps: right from 0 gives 1, and two lefts from 1 give
        // 0, then 11.
        assertEquals(12, GameCanvas.helpPageCount);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, StreetSoccerScreen.menuCursor);
        GameDriver.press(GameDriver.LEFT, 2);
        assertEquals(11, StreetSoccerScreen.menuCursor);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(2, 3000));
    }

    @Test
    public void creditsAndInfoScreenReturnWithBack() {
        GameDriver.toMainMenu(false);
        GameDriver.chooseMenu(9);
        assertTrue(GameDriver.waitForState(6, 3000));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(2, 3000));

        GameDriver.chooseMenu(11);
        assertTrue(GameDriver.waitForState(42, 3000));
        // OK does nothing on this screen; only back leaves it.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(42, GameCanvas.gameState);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(2, 3000));
    }

    @Test
    public void portalEntryHandsThePortalAddressToThePlatform() {
        Vector<String> requests = new Vector<>();
        // The listener is registered before the menu is opened, so the emulator message carrying
        // the request is not missed; its text is then checked to end with Platform.getInfo().
        Message.addListener((level, title, text, error) -> requests.add(text));
        GameDriver.toMainMenu(false);
        GameDriver.chooseMenu(14);
        assertTrue(GameDriver.waitFor(() -> !requests.isEmpty(), 3000));
        assertTrue(requests.get(0).endsWith(platform.sdk.api.Platform.getInfo()));
        // The game stays on the main menu after the request.
        assertEquals(2, GameCanvas.gameState);
    }
}
