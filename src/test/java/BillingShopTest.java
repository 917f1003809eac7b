/*
 * Drives the game with key presses in the emulator and checks what its billing shop prints to
 * standard output: each purchase reports that it was not made, and money, flags and roster stay as
 * they were. Output is captured once per JVM by a tee on System.out, so each test resets the
 * buffer before acting and then searches only the text printed since.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** J18: the billing shop and the "not enough money" offer go to the billing stand-in, which grants nothing. */
public class BillingShopTest {
    /**
     * Collects every byte written to System.out once the static block has run; both tests share
     * it, hence the reset at the start of each.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        // The earlier stream is kept so that output still reaches the console as well as the
        // buffer.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
    }

    /**
     * Matches against everything printed since the last reset, decoded with the platform default
     * charset.
     */
    private static boolean printed(String text) {
        return printed.toString().contains(text);
    }

    @Test
    public void cityMenuShopSendsTheFourPurchasesToBillingAndNothingIsGranted() {
        printed.reset();
        // Stage 12 with 1000 money: the right soft key opens state 62 from the map, and one step
        // down there leads to state 61.
        GameDriver.continueCareer(12, 1000);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(62, 3000));
        GameDriver.settle();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitForState(61, 3000));
        GameDriver.settle();
        // Buys the four entries in turn: fire buys the entry under the cursor, the matching line
        // is awaited for up to 3 s, then the cursor moves on.
        for (int k = 1; k <= 4; k++) {
            GameDriver.press(GameDriver.FIRE);
            final String line = "Purchase " + k + " was not made";
            assertTrue(line, GameDriver.waitFor(() -> printed(line), 3000));
            GameDriver.press(GameDriver.DOWN);
        }
        // After all four purchases the same screen is still open with no dialog, money is still
        // 1000, and the flags a purchase could set stay clear.
        assertEquals(61, GameCanvas.gameState);
        assertFalse(StreetSoccerScreen.dialogActive);
        assertEquals(1000, Player.money);
        assertFalse(GameCanvas.flagE);
        assertFalse(Flags.isSet(2) || Flags.isSet(4));

        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(62, 3000));
        backToTitle(3);
    }

    @Test
    public void notEnoughMoneyOffersTheMoneyPackOnlyWithBillingEnabled() {
        printed.reset();
        // With 0 money, fire on the trade screen (state 83) opens the dialog offering the shop.
        GameDriver.continueCareer(12, 0);
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFor(() -> !GameCanvas.slideActive, 3000);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitForState(83, 3000));
        GameDriver.settle();
        // A copy of the home roster, compared at the end to show that no player was granted.
        int[] roster = StreetSoccerScreen.playerStats[0].clone();

        // Unpaid: the offer's OK does nothing.
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(StreetSoccerScreen.message.endsWith("是否去商店购买？"));
        assertFalse(printed("Purchase 3 "));

        // With paid set, the same OK now sends purchase 3; the finally clears paid even when an
        // assertion fails.
        GameDriver.payBilling();
        try {
            GameDriver.press(GameDriver.FIRE);
            assertTrue(GameDriver.answerDialog(true));
            assertTrue(GameDriver.waitFor(() -> printed("Purchase 3 was not made"), 3000));
        } finally {
            Flags.paid = false;
        }
        assertEquals(0, Player.money);
        assertArrayEquals(roster, StreetSoccerScreen.playerStats[0]);

        GameDriver.settle();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // Back leaves trade for the map (81), and back again opens state 62.
        assertTrue(GameDriver.waitForState(81, 3000));
        GameDriver.settle();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitForState(62, 3000));
        backToTitle(4);
    }

    /** From the city menu, moves down to "return to the title" and confirms, ending on the main menu. */
    private static void backToTitle(int down) {
        GameDriver.settle();
        GameDriver.press(GameDriver.DOWN, down);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.answerDialog(true));
        assertTrue(GameDriver.waitForState(2, 3000));
    }
}
