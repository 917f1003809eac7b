import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Stand-in for the billing service's purchase prompts, which cannot be had here. No purchase is
 * ever made: open grants nothing and says so on the console. For the game activation (0 and 5)
 * the refusal takes over the display as the billing screen would, so the game stops there; its
 * only command closes the program.
 */
final class Dialog {
   /**
    * Starts purchase k (1 match boost, 2 triple experience, 3 money pack, 4 purchase 4, 0 and 5
    * game activation).
    */
   static void open(int k) {
      System.out.println("Purchase " + k + " was not made: no billing service here.");
      if (k == 0 || k == 5) {
         Form refusal = new Form("购买未完成");
         refusal.append("未能激活完整游戏。");
         refusal.addCommand(new Command("退出", Command.EXIT, 1));
         refusal.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
               GameDoMidlet.instance.destroyApp(true);
            }
         });
         Display.getDisplay(GameDoMidlet.instance).setCurrent(refusal);
      }
   }

   // Per-frame pump of the billing service.
   static void update() {
   }
}
