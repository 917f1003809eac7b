/*
 * Runs a two-against-two match from static state: the ball sprite, a left side and a right side
 * with two units each, and a Vector of every actor that gets updated and painted. initBattle must
 * run first, because startRound, startTurn, resetFlags and updateObjects all use leftSide,
 * rightSide and ballSprite. Each frame updateObjects decrements ScreenLayout.countdown, acts on
 * the current layout state, updates the actors and then partly sorts the list by depth and order.
 * drawObjects paints in that list order. Later state changes go through ScreenLayout.setState, and
 * some of them lead back into startTurn.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleManager implements LayoutConstants, Constants {
   /**
    * The controlled unit. It is set to leftSide.units[0] by initBattle and at kickoff, and its
    * ball, anger and distance drive the popups in updateObjects.
    */
   public static Player activeUnit;
   /**
    * Used only as the offset ballItem + 1 in applyBallTint, so ballItem 0 gives tint 1.
    */
   public static int ballItem;
   public static ScreenLayout leftSide;
   public static ScreenLayout rightSide;
   public static HeroSprite ballSprite;
   public static MonsterSprite leftBasket;
   public static MonsterSprite rightBasket;
   public static MonsterSprite hudLeft;
   public static MonsterSprite hudRight;
   static Actor focusObject;
   /**
    * In startRound, true makes the left side wide and the right side narrow, and false does the
    * reverse, so exactly one side is wide afterwards.
    */
   public static boolean leftActive;
   /**
    * Set by startTurn. It decides which side gets placeForPossession(true) and which popups
    * updateObjects shows.
    */
   public static boolean defending;
   /**
    * Read only in the non-kickoff branch of startRound.
    */
   public static boolean showingRight;
   /**
    * Passed to startTurn when state 6 runs out its countdown.
    */
   static boolean nextTurnDefending;
   static Actor pendingObject;
   /**
    * Every live actor. After updateObjects has sorted it, its order is the paint order.
    */
   static Vector objects = new Vector();

   /**
    * The previous ball and units are removed first so that objects never keeps actors from an
    * earlier battle.
    */
   static void initBattle(int[] leftIds, int[] rightIds) {
      if (ballSprite != null) {
         removeObject(ballSprite);
      }

      ballSprite = new HeroSprite();
      objects.addElement(ballSprite);
      if (leftSide != null) {
         removeObject(leftSide.units[0]);
         removeObject(leftSide.units[1]);
      }

      leftSide = new ScreenLayout();
      leftSide.setupUnits(leftIds, 2);
      leftSide.teamId = 0;
      leftSide.cpuControlled = false;
      // Column 0 of all 4 rows starts at -1 before countAppearance records the two left players.
      StreetSoccerScreen.appearances = new int[4][2];

      int i;
      for(i = 0; i < 4; ++i) {
         StreetSoccerScreen.appearances[i][0] = -1;
      }

      StreetSoccerScreen.countAppearance(leftSide.units[0].playerId, StreetSoccerScreen.appearances);
      StreetSoccerScreen.countAppearance(leftSide.units[1].playerId, StreetSoccerScreen.appearances);
      // Fixed ids 1000 to 1003 let findObjectById find each of the four units.
      leftSide.units[0].objectId = 1000;
      leftSide.units[1].objectId = 1001;
      // Each left unit takes its own rating from row 1 of playerStats. Both right units share the
      // single value from getOpponentStat(0), which is also kept in teamRating.
      leftSide.units[0].rating = StreetSoccerScreen.playerStats[1][leftSide.units[0].playerId];
      leftSide.units[1].rating = StreetSoccerScreen.playerStats[1][leftSide.units[1].playerId];

      activeUnit = leftSide.units[0];
      if (rightSide != null) {
         removeObject(rightSide.units[0]);
         removeObject(rightSide.units[1]);
      }

      rightSide = new ScreenLayout();
      rightSide.setupUnits(rightIds, -1);
      rightSide.cpuControlled = true;
      rightSide.units[0].objectId = 1002;
      rightSide.units[1].objectId = 1003;

      StreetSoccerScreen.teamRating = StreetSoccerScreen.getOpponentStat(0);
      rightSide.units[0].rating = StreetSoccerScreen.teamRating;
      rightSide.units[1].rating = StreetSoccerScreen.teamRating;

      // The left team id is fixed at 0, while the right team id is stat 10 of the first right
      // player.
      rightSide.teamId = GameCanvas.getPlayerStat(rightIds[0], 10);
   }

   /**
    * Tints cached sprites 1, 3, 5 and 40, and also the live ball when one exists, so this can run
    * before initBattle.
    */
   static void applyBallTint() {
      Camera.spriteCache[1].setTint(ballItem + 1);
      Camera.spriteCache[3].setTint(ballItem + 1);
      Camera.spriteCache[5].setTint(ballItem + 1);
      Camera.spriteCache[40].setTint(ballItem + 1);
      if (ballSprite != null) {
         ballSprite.sprite.setTint(ballItem + 1);
      }

   }

   /**
    * kickoff places everyone and launches the ball. Otherwise showingRight decides which side
    * gets placeForPossession(true) and which unit the camera follows.
    */
   static void startRound(boolean kickoff) {
      // Clears the skill, busy, repaint and tutorial flags and puts the ball in state 0 before
      // anyone is placed.
      resetFlags();
      leftSide.setWide(leftActive);
      rightSide.setWide(!leftActive);
      if (kickoff) {
         leftSide.placeForTipOff();
         activeUnit = leftSide.units[0];
         Camera.track(activeUnit);
         rightSide.placeForTipOff();
         ScreenLayout.setState(3);
         // The ball is spawned and its flag 128 cleared, then it gets a negative velocityZ, state
         // 5 and depth 300.
         ballSprite.spawnAt(320, 0, 256);
         ballSprite.clearFlags(128);
         ballSprite.velocityZ = -3072;
         ballSprite.setState(5);
         ballSprite.depth = 300;
      } else {
         if (showingRight) {
            leftSide.placeForPossession(true);
            rightSide.placeForPossession(false);
            Camera.track(rightSide.units[0]);
         } else {
            leftSide.placeForPossession(false);
            rightSide.placeForPossession(true);
            Camera.track(activeUnit);
         }

         ScreenLayout.setState(1);
      }

   }

   /**
    * Puts all four units in state 0 with argument 10.
    */
   public static void resetSprites() {
      for(int i = 0; i < 2; ++i) {
         leftSide.units[i].setState(0, 10);
         rightSide.units[i].setState(0, 10);
      }

   }

   /**
    * The left side is placed with isDefending and the right side with its opposite. The camera
    * then follows whoever holds the ball.
    */
   static void startTurn(boolean isDefending, boolean runEvents) {
      resetFlags();
      defending = isDefending;
      leftSide.placeForPossession(defending);
      rightSide.placeForPossession(!defending);
      Player.skillActive = false;
      ScreenLayout.setState(1);
      ballSprite.setState(1);
      Camera.track(ballSprite.holder);
      // The three event checks run in order, and the first one that matches starts the stage's
      // script from column 2 of stageData. The early returns make sure at most one script starts
      // per turn.
      if (runEvents) {
         if (Camera.homeScoredInEvent && StreetSoccerScreen.isEventAvailable(3, 3)) {
            ScriptPlayer.start(ItemTable.stageData[StreetSoccerScreen.stageIndex][2], true);
            return;
         }

         if (!defending && StreetSoccerScreen.isEventAvailable(6, 0)) {
            ScriptPlayer.start(ItemTable.stageData[StreetSoccerScreen.stageIndex][2], true);
            return;
         }

         if (defending && StreetSoccerScreen.isEventAvailable(7, 0)) {
            ScriptPlayer.start(ItemTable.stageData[StreetSoccerScreen.stageIndex][2], true);
         }
      }

   }

   /**
    * Both baskets are set to animation 22.
    */
   static void clearSprites() {
      leftBasket.setAnimation(22);
      rightBasket.setAnimation(22);
   }

   static void endTurn() {
      // Actors in states 14, 8 or 17, or in a shot animation, keep their action. The holder's other
      // unit gets 12 unless it is mid-shot, and both opponents get 13.
      if (ballSprite.holder.state != 14 && ballSprite.holder.state != 8 && ballSprite.holder.state != 17 && !ballSprite.holder.isInShotAnimation()) {
         ballSprite.holder.setAction((byte)12);
      }

      if (!ballSprite.holder.getPartner().isInShotAnimation()) {
         ballSprite.holder.getPartner().setAction((byte)12);
      }

      ballSprite.holder.getOpponentTeam().units[0].setAction((byte)13);
      ballSprite.holder.getOpponentTeam().units[1].setAction((byte)13);
      // Runs after the actions are chosen, so every unit halts with its new action set.
      stopAllUnits();
   }

   static void stopAllUnits() {
      leftSide.units[0].stopMotion();
      leftSide.units[1].stopMotion();
      rightSide.units[0].stopMotion();
      rightSide.units[1].stopMotion();
   }

   /**
    * Relies on startRound having made exactly one side wide. wantWide returns that side, and
    * otherwise the other side is returned.
    */
   static ScreenLayout pickSide(boolean wantWide) {
      if (wantWide) {
         return leftSide.wide ? leftSide : rightSide;
      } else {
         return !leftSide.wide ? leftSide : rightSide;
      }
   }

   /**
    * Shared first step of startRound and startTurn. It sets the ball's state, so ballSprite must
    * already exist.
    */
   private static void resetFlags() {
      Player.skillActive = false;
      StreetSoccerScreen.busy = false;
      GameCanvas.needsRepaint = false;
      StreetSoccerScreen.tutorialWaiting = false;
      ballSprite.setState(0);
   }

   /**
    * The id -1 means no object and returns null at once. Otherwise a linear scan returns the first
    * match, so with duplicate ids the earliest in the list wins, and null comes back when nothing
    * matches.
    */
   public static Actor findObjectById(int id) {
      if (id == -1) {
         return null;
      } else {
         int size = objects.size();

         for(int i = 0; i < size; ++i) {
            Actor obj;
            if ((obj = (Actor)objects.elementAt(i)).objectId == id) {
               return obj;
            }
         }

         return null;
      }
   }

   static void addObject(Actor target) {
      objects.addElement(target);
   }

   /**
    * Vector.removeElement drops only the first occurrence and does nothing when the actor is
    * absent.
    */
   static void removeObject(Actor target) {
      objects.removeElement(target);
   }

   /**
    * Later elements paint over earlier ones. Because the sort puts lower depth first, higher depth
    * ends up on top.
    */
   static void drawObjects(Graphics g) {
      for(int i = 0; i < objects.size(); ++i) {
         ((Actor)objects.elementAt(i)).paint(g);
      }

   }

   static void updateObjects() {
      // The countdown drops by one on every call before the switch, so states 16 and 6 wait until
      // it reaches zero or below. State 16 then goes to state 6, and state 6 calls startTurn.
      --ScreenLayout.countdown;
      boolean leftHasBall;
      boolean angerAllowed;
      switch (ScreenLayout.state) {
         case 1:
            // Popup 726 appears while either left unit holds the ball and the left side is
            // attacking.
            leftHasBall = leftSide.units[0].hasBall || leftSide.units[1].hasBall;
            if (leftHasBall && !defending) {
               GameCanvas.showPopup(726, "");
            }
            break;
         case 2:
            // Anger rises by one every third stateTick, but only below stage 11, with no skill
            // active and with unlock flag 6 set. flagE jumps straight to 100.
            angerAllowed = StreetSoccerScreen.stageIndex < 11 && !Player.skillActive && GameCanvas.unlockedFlags[6];
            if (angerAllowed && GameCanvas.stateTick % 3 == 0) {
               ++leftSide.units[0].anger;
               ++leftSide.units[1].anger;
            }

            if (GameCanvas.flagE) {
               leftSide.units[0].anger = 100;
               leftSide.units[1].anger = 100;
            }

            // With the ball, popup 727 takes priority once anger is at least 100 and flag 6 is
            // set. Otherwise 724 appears in the frontcourt when the ball is in state 1. When
            // defending, a squared distance under 900 (closer than 30) shows 725 against a jump
            // shot or 723 against a carrier.
            if (activeUnit.hasBall) {
               if (activeUnit.anger >= 100 && GameCanvas.unlockedFlags[6]) {
                  GameCanvas.showPopup(727, "");
               } else if (activeUnit.isInFrontcourt() && ballSprite.stateId == 1) {
                  GameCanvas.showPopup(724, "");
               }
            } else if (defending) {
               if (ballSprite.holder.isInJumpShot()) {
                  if (activeUnit.squaredDistanceTo(ballSprite.holder) < 900) {
                     GameCanvas.showPopup(725, "");
                  }
               } else if (ballSprite.holder.isCarryingBall() && activeUnit.squaredDistanceTo(ballSprite.holder) < 900) {
                  GameCanvas.showPopup(723, "");
               }
            }
            break;
         case 4:
            // Only the active unit and the first right unit compete. If both can grab, the higher
            // rating wins and a tie goes to the right unit; for example, ratings of 70 and 70 give
            // the ball to rightSide.units[0]. If neither can grab, the state stays 4 and the check
            // runs again next frame.
            boolean activeCanGrab = activeUnit.canDunk();
            boolean rightCanGrab = rightSide.units[0].canDunk();
            if (activeCanGrab && rightCanGrab) {
               if (activeUnit.rating > rightSide.units[0].rating) {
                  activeUnit.takeBall();
               } else {
                  rightSide.units[0].takeBall();
               }
            } else if (activeCanGrab && !rightCanGrab) {
               activeUnit.takeBall();
            } else if (!activeCanGrab && rightCanGrab) {
               rightSide.units[0].takeBall();
            }

            if (activeCanGrab || rightCanGrab) {
               ScreenLayout.setState(2);
            }

            System.out.println("zhengqiu");
            break;
         case 6:
            if (ScreenLayout.countdown <= 0) {
               startTurn(nextTurnDefending, true);
            }
            break;
         case 8:
            ScreenLayout.setState(0);
            break;
         case 16:
            if (ScreenLayout.countdown <= 0) {
               ScreenLayout.setState(6);
            }
      }

      int n;
      // A running script overrides normal updates. With tutorialSoloUpdate set, and while a tutorial
      // step waits for its key (tutorialWaiting), only the active unit updates.
      if (ScriptPlayer.isRunning()) {
         for(n = 0; n < objects.size(); ++n) {
            ((Actor)objects.elementAt(n)).updateScripted();
         }
      } else if (GameCanvas.tutorialSoloUpdate || StreetSoccerScreen.tutorialWaiting) {
         activeUnit.update();
      } else {
         for(n = 0; n < objects.size(); ++n) {
            ((Actor)objects.elementAt(n)).update();
         }
      }

      int orderA = 0;
      int orderB = 0;
      int depthA = 0;
      int depthB = 0;
      // The pass count is size >> 3, so 20 objects get 2 passes per call and fewer than 8 get
      // none. Depth order therefore settles over several frames.
      int size = objects.size();

      // partial bubble sort by depth, then by order
      for(int pass = 0; pass < size >> 3; ++pass) {
         for(int idx = 0; idx < size - pass - 1; ++idx) {
            Object first = objects.elementAt(idx);
            Object second = objects.elementAt(idx + 1);
            if (first instanceof Actor) {
               Actor actor = (Actor)objects.elementAt(idx);
               orderA = actor.order;
               depthA = actor.depth;
            }

            if (second instanceof Actor) {
               Actor actor = (Actor)objects.elementAt(idx + 1);
               orderB = actor.order;
               depthB = actor.depth;
            }

            // A pair swaps when the second has a smaller depth, or the same depth and a smaller
            // order. Equal keys never swap, so ties keep their relative order.
            if (depthB < depthA) {
               objects.setElementAt(first, idx + 1);
               objects.setElementAt(second, idx);
            } else if (depthB == depthA && orderB < orderA) {
               objects.setElementAt(first, idx + 1);
               objects.setElementAt(second, idx);
            }
         }
      }
   }
}
