/*
 * Checks the world-map screens of a career through key presses: the item shop's sale rules, the
 * player trade, and the team screens with equipping. Each test starts from a fresh stage-11 career
 * on the map with billing paid, so what an earlier test in the same JVM left behind is reset.
 * Dialog text is read once the dialog waits for a choice. It is compared with fixed strings or
 * with entries fetched from TextRenderer by id, so prices and names come from the game's own
 * tables.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The world map's screens: item shop (J13), player trade (J14) and team screens (J15). */
public class CareerScreensTest {
    private static final int D = GameDriver.DOWN, U = GameDriver.UP, L = GameDriver.LEFT, R = GameDriver.RIGHT;
    private static final int OK = GameDriver.FIRE, BACK = GameDriver.SOFT_RIGHT;

    /** Each test starts on the map (cursor on the team entry 2) of a fresh stage-11 career. */
    @Before
    public void freshCareerOnTheMap() {
        GameDriver.payBilling();
        GameDriver.start();
        // An earlier test that ended on the map (81) is first walked back to the title, because
        // freshCareer waits for the sound question or the main menu.
        if (GameCanvas.gameState == 81) {
            // Back to the title through the city menu (entry 2 "return to title" is the last one).
            GameDriver.press(BACK);
            assertTrue(GameDriver.waitForState(62, 3000));
            GameDriver.press(D, Constants.cityMenuItems.length);
            GameDriver.press(OK);
            assertTrue(GameDriver.answerDialog(true));
        }
        GameDriver.freshCareer(11, 0);
        // Waits out the transition, since keys pressed during one are ignored.
        GameDriver.settle();
    }

    private static void choose(int key) {
        GameDriver.press(key);
        GameDriver.settle();
    }

    private static String dialogText() {
        // Fails the test unless a dialog is ready for a choice within 5 s.
        assertTrue(GameDriver.waitFor(() -> StreetSoccerScreen.dialogActive && StreetSoccerScreen.awaitingChoice, 5000));
        return StreetSoccerScreen.message;
    }

    @Test
    public void shopSellsLevelsForMoneyAndRefusesLockedPoorAndMaxed() {
        // Items 0..2 are on sale from the start (column 9 is -1), item 3 is not yet; item 1 is maxed.
        int price0 = Constants.itemDefs[0][10], price2 = Constants.itemDefs[2][10];
        // Money is one short of both prices together: with price0 100 and price2 200 it is 299,
        // leaving 199 after item 0, so item 2 is later refused.
        Player.money = price0 + price2 - 1;
        // Item 1 set to its top level (max - 1), so that buying it is refused.
        StreetSoccerScreen.itemLevels[1] = GameCanvas.getMaxLevel(1) - 1;
        GameDriver.press(D);
        choose(OK);
        assertEquals(82, GameCanvas.gameState);

        GameDriver.press(OK);
        assertTrue(dialogText().startsWith("购买成功，消耗金钱" + price0));
        assertEquals(price2 - 1, Player.money);
        // A first purchase from -1 (not owned) lands on a level from 0 to 2, depending on the
        // roll.
        assertTrue(StreetSoccerScreen.itemLevels[0] >= 0 && StreetSoccerScreen.itemLevels[0] <= 2);
        GameDriver.answerDialog(true);

        // Two levels below the top, a roll of three levels stops at the top level.
        java.util.Random random = GameCanvas.random;
        // Restored right after the dialog, so later rolls are random again.
        GameCanvas.random = new java.util.Random() {
            public int nextInt() {
                return 0;
            }
        };
        StreetSoccerScreen.itemLevels[0] = GameCanvas.getMaxLevel(0) - 2;
        // Money for a second purchase of item 0, which again leaves price2 - 1.
        Player.money += price0;
        GameDriver.press(OK);
        assertTrue(dialogText().endsWith("。升了3级。"));
        GameCanvas.random = random;
        // Three levels from max - 2 would pass the top; the level stops at max - 1.
        assertEquals(GameCanvas.getMaxLevel(0) - 1, StreetSoccerScreen.itemLevels[0]);
        GameDriver.answerDialog(true);

        GameDriver.press(R);
        GameDriver.press(OK);
        assertTrue(dialogText().startsWith("该道具已经满"));
        GameDriver.answerDialog(true);

        GameDriver.press(R);
        GameDriver.press(OK);
        assertEquals("金钱不足，需要金钱" + price2, dialogText());
        GameDriver.answerDialog(true);

        GameDriver.press(R);
        GameDriver.press(OK);
        assertEquals(TextRenderer.getString(605), dialogText());
        GameDriver.answerDialog(true);
        // None of the refusals spends money, and item 2 stays unowned at -1.
        assertEquals(price2 - 1, Player.money);
        assertEquals(-1, StreetSoccerScreen.itemLevels[2]);

        GameDriver.press(BACK);
        assertTrue(GameDriver.waitForState(81, 3000));
    }

    @Test
    public void tradeBuysAPlayerOnceAndRefusesWithoutMoney() {
        // A player's price is stat 14; money is one short of both trade entries together, so the
        // first purchase succeeds and the second fails.
        int first = StreetSoccerScreen.tradePlayers[0];
        int price = GameCanvas.getPlayerStat(first, 14);
        int money = price + GameCanvas.getPlayerStat(StreetSoccerScreen.tradePlayers[1], 14) - 1;
        Player.money = money;
        GameDriver.press(U);
        choose(OK);
        assertEquals(83, GameCanvas.gameState);

        GameDriver.press(OK);
        assertTrue(dialogText().startsWith("成功引进球员：" + TextRenderer.getString(453 + first)));
        assertEquals(money - price, Player.money);
        // The bought player takes index 2 of the home roster.
        assertEquals(first, StreetSoccerScreen.playerStats[0][2]);
        GameDriver.answerDialog(true);

        GameDriver.press(OK);
        assertEquals(TextRenderer.getString(584), dialogText());
        GameDriver.answerDialog(true);

        GameDriver.press(D);
        GameDriver.press(OK);
        assertTrue(dialogText().startsWith(TextRenderer.getString(586)));
        // Back declines the offer shown for missing money, so money and the lineup count of 3 stay
        // unchanged.
        GameDriver.answerDialog(false);
        assertEquals(money - price, Player.money);
        assertEquals(3, StreetSoccerScreen.lineupCount);

        GameDriver.press(BACK);
        assertTrue(GameDriver.waitForState(81, 3000));
    }

    @Test
    public void teamScreensBrowsePlayersEquipAnOwnedItemAndListItems() {
        // Item 0 owned at level 3, so it can be equipped and its bonus checked.
        StreetSoccerScreen.itemLevels[0] = 3;
        choose(OK);
        assertEquals(100, GameCanvas.gameState);
        GameDriver.press(D);
        assertEquals(1, StreetSoccerScreen.menuCursor);
        GameDriver.press(BACK);
        GameDriver.press(R);
        assertEquals(101, GameCanvas.gameState);
        GameDriver.press(OK);
        choose(OK);
        assertEquals(92, GameCanvas.gameState);

        // Slot 0 lists the slot-0 items; the first (item 0) is owned, the second is not.
        GameDriver.press(R);
        GameDriver.press(OK);
        assertEquals(TextRenderer.getString(577), dialogText());
        GameDriver.answerDialog(true);
        GameDriver.press(L);
        GameDriver.press(OK);
        assertTrue(dialogText().startsWith(TextRenderer.getString(579)));
        assertEquals(0, StreetSoccerScreen.equipped[0]);
        GameDriver.answerDialog(true);
        // Item 0 at level 3 raises stats 1 and 4 by its bonus plus 3, and leaves stat 2 alone.
        int raised = GameCanvas.getEffectiveStat(0, 1, 0), untouched = GameCanvas.getEffectiveStat(0, 2, 0);
        // Clearing slot 0 to -1 makes the stats compute without the item; the slot is set back to
        // 0 right after, so the screen's state is unchanged.
        StreetSoccerScreen.equipped[0] = -1;
        assertEquals(Constants.itemDefs[0][1] + 3, raised - GameCanvas.getEffectiveStat(0, 1, 0));
        assertEquals(untouched, GameCanvas.getEffectiveStat(0, 2, 0));
        StreetSoccerScreen.equipped[0] = 0;
        assertTrue(GameDriver.waitForState(101, 3000));

        GameDriver.press(OK);
        GameDriver.settle();
        GameDriver.press(OK);
        assertEquals(TextRenderer.getString(578), dialogText());
        GameDriver.answerDialog(true);
        GameDriver.press(BACK);
        assertTrue(GameDriver.waitForState(101, 3000));

        GameDriver.press(BACK);
        GameDriver.press(R);
        assertEquals(102, GameCanvas.gameState);
        GameDriver.press(OK);
        // OK on state 102 sets matchStarted, and back clears it before the screen is left.
        assertTrue(StreetSoccerScreen.matchStarted);
        GameDriver.press(BACK);
        assertFalse(StreetSoccerScreen.matchStarted);
        GameDriver.press(BACK);
        assertTrue(GameDriver.waitForState(81, 3000));
    }
}
