/**
 * One run of the program for SaveContinueTest, in its own JVM: starts GameDoMidlet in MicroEmulator
 * with the file record store (under user.home/.microemulator), answers the sound question and then
 * either plays ("play": a career at stage 12 with 5000 money, one item bought in the item shop, back
 * to the map, which saves) or continues ("continue": "continue" from the main menu). Prints one line
 * "RESULT ..." with what it sees, then ends the JVM.
 */
public class SaveContinueChild {
    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        // Headless puts "--rms memory" first; the later "--rms file" replaces it.
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system", "GameDoMidlet"});
        GameDriver.waitForState(23, 20000);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(4, 5000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(2, 5000);
        int cursorCode = Constants.mainMenuItems[StreetSoccerScreen.mainMenuIndex];
        if (args[0].equals("play")) {
            StreetSoccerScreen.stageIndex = 12;
            Player.money = 5000;
            GameCanvas.saveGame(0);
            GameDriver.chooseMenu(6);
            GameDriver.waitForState(81, 5000);
            GameDriver.settle();
            GameDriver.press(GameDriver.DOWN);
            GameDriver.waitFor(() -> !GameCanvas.slideActive, 5000);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitForState(82, 5000);
            GameDriver.settle();
            GameDriver.press(GameDriver.FIRE);
            GameDriver.answerDialog(true);
            GameDriver.settle();
            GameDriver.press(GameDriver.SOFT_RIGHT);
        } else {
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.waitForState(81, 5000);
        GameDriver.sleep(300);
        System.out.println("RESULT cursor=" + cursorCode + " state=" + GameCanvas.gameState + " stage=" + StreetSoccerScreen.stageIndex
                + " money=" + Player.money + " item0=" + StreetSoccerScreen.itemLevels[0]);
        System.exit(0);
    }
}
