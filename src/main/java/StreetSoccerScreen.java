/*
 * Runs the screen flow of a football game: tick handles loading and timed states, and handleInput
 * reads keys once per frame and acts on GameCanvas.gameState. Input is checked in a fixed
 * priority: a finished screen transition first, then an open dialog, the pause state, a popup, and
 * last the per-state switch. Sub-screens push the current state on returnStack before entering and
 * pop it on back, and starting a stage or street match empties the stack. showDialog opens a
 * dialog and handleDialogInput runs its confirm action, chosen by dialogType and dialogTextId.
 * After a match, state 103 pays money and then experience one player at a time through
 * awardPlayerExp, and state 104 runs the prize boxes.
 */
import platform.sdk.api.Platform;

final class StreetSoccerScreen implements Constants {

   /**
    * Set when state 8 pauses the game and cleared when the pause is lifted with key 131072.
    */
   static boolean busy = false;
   static boolean tutorialWaiting = false;
   /**
    * Holds up to 10 states to return to. Each push before a sub-screen is matched by a pop on
    * back, and setting top to -1 discards the whole history before a stage or street match starts.
    */
   private static IntStack returnStack = new IntStack(10);
   /**
    * While true, handleInput sends input only to handleDialogInput, ahead of pause, popup and
    * state handling.
    */
   static boolean dialogActive = false;
   /**
    * handleDialogInput acts only while this is true. showDialog clears it.
    */
   static boolean awaitingChoice = false;
   /**
    * Kept so a type 3 confirm can tell which question was asked: 622, 623, 707, 588, 589, 609, 608
    * or 586.
    */
   private static int dialogTextId;
   /**
    * Text of the open dialog. Many callers call showDialog and then overwrite or extend this
    * string to build a custom message.
    */
   static String message;
   /**
    * Picks the confirm action: 2 and 4 pop the return stack, 5 continues the experience chain, 7
    * pays to open a prize box, 3 acts on dialogTextId. Type 1 has no confirm action.
    */
   static int dialogType = 0;
   static int dialogAnim;
   /**
    * Track player used by updateMusic and switchTrack. A volume of 0 stops switchTrack from
    * loading any track.
    */
   static MenuCursor music;
   /**
    * First visible row of a scrolled list, kept so the cursor stays inside a window of visibleRows
    * rows.
    */
   public static int scrollTop = 0;
   /**
    * Scroll position the court list slides to. scrollTop keeps the old value until the slide ends.
    */
   static int slideTarget;
   static int listIndex;
   /**
    * -1 means nothing pending. Finishing guide 3 sets 3 and finishing guide 1 sets 0.
    */
   static int pendingSlot = -1;
   /**
    * Cursor shared by many states: the hub's five entries, list rows, prize boxes and the
    * pre-match menu. A state change does not reset it.
    */
   static int menuCursor;
   static int mainMenuIndex;
   static int shopCursor;
   static int previousMenu;
   static int columnIndex;
   static int pageIndex;
   static int gridPage;
   static int itemIndex;
   static int oldItem;
   static int newItem;
   /**
    * Identity list 0 to 24, used as the grid content in states 82 and 102.
    */
   static int[] itemIds = new int[25];
   /**
    * Upgrade level per item. -1 means not owned, and state 92 refuses items below 0.
    */
   static int[] itemLevels = new int[25];
   /**
    * Item equipped in each of the six slots, -1 when empty. containsValue never matches -1, so
    * empty slots never block a choice.
    */
   static int[] equipped = new int[6];
   static int[] slotItems;
   /**
    * Value shown in each of the six prize boxes. Values above 25 are money and the rest are item
    * indices.
    */
   static int[] prizeValues = new int[6];
   static boolean[] boxOpened = new boolean[6];
   /**
    * Rows of [playerId, appearance count], with -1 in column 0 for a free row. awardPlayerExp
    * walks rows 0 to 3.
    */
   static int[][] appearances = new int[4][];
   /**
    * The two home player ids on the field. case 94 replaces entry lineupSlot.
    */
   static int[] homeLineup = new int[2];
   static int[] awayLineup = new int[2];
   /**
    * Row 0 holds owned player ids by slot, -1 when free. Rows 1 and 2 hold level and experience,
    * and awardPlayerExp indexes those rows by player id.
    */
   static int[][] playerStats = new int[3][22];
   static int[] visiblePlayers;
   static int lineupCount;
   static int[] playerOrder = new int[22];
   /**
    * The 18 ids offered in the trade screen: every id 0 to 21 except 0, 1, 20 and 21 (see
    * initLineups).
    */
   static int[] tradePlayers = new int[18];
   /**
    * Equipment slot 0 to 5 chosen in states 91 and 101. buildSlotItems lists the items whose
    * itemDefs column 8 equals it.
    */
   static int equipSlot;
   /**
    * Boxes opened since the last rollPrizes. Once it reaches 5, openPrizeBox stops moving the
    * displaced value into another box.
    */
   private static int boxesOpened;
   /**
    * Free box openings left: 1 after a win or draw, 0 after a loss. A paid opening also decrements
    * it.
    */
   static int boxesLeft = 0;
   /**
    * Opponent team id. It picks the CPU lineup and, for street matches, the court scene.
    */
   static int opponentId = 3;
   static int courtIndex = 0;
   static int courtGroup;
   static int teamRating;
   /**
    * Row of Constants.streetMatches used by getOpponentStat during free play.
    */
   static int matchNumber;
   /**
    * Row of stageMatches used outside free play. It advances by one for each finished stage match
    * that was not lost.
    */
   static int progress = 0;
   // Career counter: saved and loaded right after progress, zeroed by resetAll.
   static int extraCounter;
   /**
    * Set when a match result arrives (transition 13) and cleared once progress advances or a stage
    * is prepared.
    */
   private static boolean matchInProgress = false;
   /**
    * Appearance count a player needs for full experience. With fewer, awardPlayerExp halves the
    * base amount.
    */
   private static int minAppearances = 2;
   /**
    * True for street matches. getOpponentStat then reads streetMatches, and isEventAvailable
    * returns false for every trigger.
    */
   static boolean freePlay = false;
   /**
    * Reused across states: in 89, 91 and 100 to 102 it tells whether keys drive the inner list
    * (true) or the tab switch (false). Returning from a sub-screen sets it to true.
    */
   static boolean matchStarted;
   /**
    * 0 or 1: which homeLineup entry case 94 overwrites.
    */
   static int lineupSlot;
   /**
    * Recorded only for non-free matches. With ScriptPlayer.ended it sends the hub to stage 13.
    */
   static boolean lostLastMatch = false;
   static int scrollCount;
   /**
    * Next appearances row awardPlayerExp handles. It is reset to 0 when a result arrives and after
    * money is paid.
    */
   private static int playStep = 0;
   static int stageIndex;
   static int savedStage = 0;
   /**
    * Per-stage flag that stops isEventAvailable from firing that stage's event.
    */
   static boolean[] stageCleared = new boolean[ItemTable.stageData.length];


   /**
    * Per-frame work that does not depend on keys, chosen by the current game state.
    */
   static void tick() {
      switch(GameCanvas.gameState) {
      case 1:
         // Loads tables, strings, sprites and camera, then the save in slot 0. Any exception is
         // printed and the state stays 1.
         try {
            ResourceUtil.loadTables();
            TextRenderer.loadStrings();
            GameCanvas.loadSprites();
            Camera.init();
            GameCanvas.loadGame(0);
            GameCanvas.setState(22);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 8:
         Camera.update();
         break;
      case 9:
    	 System.currentTimeMillis();
         // Waits until Camera reports the scene ready, then enters state 8 with keys cleared. The
         // stage script plays when trigger 0 or 5 matches, otherwise script 0.
         if(Camera.isReady()) {
            Camera.finishLoading();
            GameCanvas.setState(8);
            KeyState.resetKeys();
            if(isEventAvailable(0, 0)) {
               ScriptPlayer.start(ItemTable.stageData[stageIndex][2], true);
            } else if(isEventAvailable(5, 0)) {
               ScriptPlayer.start(ItemTable.stageData[stageIndex][2], true);
            } else {
               ScriptPlayer.start(0, true);
            }

            ScreenTransition.reset();
            // Stage 0 always starts effect 12. A later stage continues the running effect only
            // when the transition that led here had argument 15.
            if(stageIndex > 0) {
               if(ScreenTransition.transitionArg == 15) {
                  ScreenTransition.startEffect(ScreenTransition.currentEffect + 1, 5, 0);
               }
            } else {
               ScreenTransition.startEffect(12, 0, 0);
            }
         }
      case 22:
         break;
      case 24:
         // A timed state: after 27 ticks it returns to state 8.
         if(GameCanvas.stateTick >= 27) {
            GameCanvas.setState(8);
         }
      }

   }

   /**
    * Opens a dialog with string textId and resets text scroll and sprite animation 33. Callers
    * that need dynamic text overwrite message after this call.
    */
   public static void showDialog(int textId, int type, int arg, int unused) {
      dialogActive = true;
      awaitingChoice = false;
      dialogTextId = textId;
      message = TextRenderer.getString(textId);
      dialogType = type;
      dialogAnim = arg;
      TextRenderer.resetScroll();
      GameCanvas.spriteGame.resetAnimation(33);
   }

   private static void handleDialogInput() {
      if(awaitingChoice) {
         if(KeyState.isPressed(327712)) {
            dialogActive = false;
            if(dialogType == 2) {
               GameCanvas.setState(returnStack.pop());
               matchStarted = true;
            } else if(dialogType == 4) {
               GameCanvas.setState(returnStack.pop());
               matchStarted = true;
            } else if(dialogType == 5) {
               // Type 5 dialogs show one player's experience. Each confirm awards the next row,
               // and once awardPlayerExp returns false the prize box screen starts.
               if(!awardPlayerExp()) {
                  GameCanvas.setState(104);
                  GameCanvas.prizeBoxTick = 0;
                  rollPrizes();
               }
            } else if(dialogType == 7) {
               // Box cost is column 5 + 3 * box of the opponent row. For box 2 that is column 11,
               // charged only if money covers it.
               if(Player.money >= getOpponentStat(5 + menuCursor * 3)) {
                  Player.money -= getOpponentStat(5 + menuCursor * 3);
                  openPrizeBox(menuCursor);
               } else if(!Flags.isSet(5) && !Flags.isSet(0)) {
                  showDialog(586, 1, 33, 0);
               } else {
                  showDialog(586, 3, 33, 0);
                  message = message + "[n]是否去商店购买？";
               }
            } else if(dialogType == 3) {
               if(dialogTextId == 622) {
                  Camera.clear();
                  Camera.reset();
                  GameCanvas.setState(2);
                  // On a return to the main menu from stage 11 on, the menu cursor starts on entry
                  // 1.
                  if(stageIndex >= 11) {
                     mainMenuIndex = 1;
                  }
               } else if(dialogTextId == 623) {
                  GameCanvas.setState(11);
               } else if(dialogTextId == 707) {
                  // Confirming 707 wipes progress, saves the empty state and goes to loading state
                  // 9 in stage mode.
                  GameCanvas.resetAll();
                  GameCanvas.saveGame(-1);
                  freePlay = false;
                  GameCanvas.setState(9);
               } else if(dialogTextId == 588) {
                  ScreenTransition.startRandomEffect(10);
               } else if(dialogTextId == 589) {
                  ScreenTransition.startRandomEffect(11);
               } else if(dialogTextId == 609) {
                  // Starts the next stage match: saves the stage, prepares opponent and lineups,
                  // empties the return stack and runs effect 15, which ends in state 9.
                  ScriptPlayer.ended = false;
                  savedStage = stageIndex;
                  prepareStage();
                  returnStack.top = -1;
                  ScreenTransition.startRandomEffect(15);
               } else if(dialogTextId == 608) {
                  // Retries after a loss. stageIndex is restored to savedStage unless the script
                  // has ended, and ready later lets state 104 advance the stage.
                  ScriptPlayer.ready = true;
                  if(!ScriptPlayer.ended) {
                     stageIndex = savedStage;
                  }

                  ScriptPlayer.ended = false;
                  prepareStage();
                  returnStack.top = -1;
                  ScreenTransition.startRandomEffect(15);
               } else if(dialogTextId == 586 && (Flags.isSet(5) || Flags.isSet(0))) {
                  Dialog.open(3);
               }
            }
         } else if(KeyState.isPressed(131072)) {
            dialogActive = false;
         }
      }

   }

   /**
    * Picks the track for the current state: 0 for the menu states, the scene's track in state 8,
    * and a stop in loading state 9.
    */
   static void updateMusic() {
      switch(GameCanvas.gameState) {
      case 2:
      case 4:
      case 81:
         switchTrack(0, -1);
         music.play();
         break;
      case 8:
         switchTrack(Constants.sceneTracks[Camera.scene], -1);
         music.play();
         break;
      case 9:
         music.stop();
         break;
      case 23:
         break;
      case 89:
         switchTrack(0, -1);
         music.play();
      }

   }

   /**
    * Reloads only when the track differs or no player exists, and only while volume is above 0. A
    * muted game never loads a track. loopCount -1 is set on each load.
    */
   private static void switchTrack(int track, int unused) {
      if((track != music.currentTrack || music.player == null) && music.volume > 0) {
         music.load(track);
         music.currentTrack = track;
         MenuCursor.loopCount = -1;
      }

   }

   /**
    * endFrame runs first so every isPressed call in this frame sees the same key state.
    */
   public static void handleInput() {
      KeyState.endFrame();
      if(ScreenTransition.isRunning()) {
         // Runs once when the transition reaches 100, and the reset to 0 keeps it from running
         // again. transitionArg says which step to take.
         if(ScreenTransition.transitionState == 100) {
            ScreenTransition.transitionState = 0;
            if(ScreenTransition.transitionArg == 10) {
               // First half: sets up the battle with both lineups and enters state 8. The stage
               // script plays if trigger 0 matches.
               if(GameCanvas.matchHalf == 0) {
                  GameCanvas.matchHalf = 1;
                  BattleManager.initBattle(homeLineup, awayLineup);
                  BattleManager.startRound(true);
                  GameCanvas.setState(8);
                  if(isEventAvailable(0, 0)) {
                     ScriptPlayer.start(ItemTable.stageData[stageIndex][2], true);
                  }
               } else if(GameCanvas.matchHalf == 1) {
                  // Second half: resets the clock, flips leftActive and replaces all four units
                  // with fresh ones, home lineup on the left.
                  GameCanvas.matchHalf = 2;
                  GameCanvas.matchClock = Camera.matchDuration();
                  ScreenLayout.setState(8);
                  BattleManager.leftActive = !BattleManager.leftActive;
                  BattleManager.removeObject(BattleManager.rightSide.units[0]);
                  BattleManager.removeObject(BattleManager.rightSide.units[1]);
                  BattleManager.removeObject(BattleManager.leftSide.units[0]);
                  BattleManager.removeObject(BattleManager.leftSide.units[1]);
                  BattleManager.rightSide.setupUnits(awayLineup, -1);
                  BattleManager.leftSide.setupUnits(homeLineup, 2);
                  // Both home units are counted in appearances, so each starter needs an
                  // appearances row for awardPlayerExp.
                  countAppearance(BattleManager.leftSide.units[0].playerId, appearances);
                  countAppearance(BattleManager.leftSide.units[1].playerId, appearances);
                  BattleManager.activeUnit = BattleManager.leftSide.units[0];
                  // Before stage 11 the second home unit gets a fixed rating of 20.
                  if(stageIndex < 11) {
                     BattleManager.leftSide.units[1].rating = 20;
                  }

                  BattleManager.startRound(false);
                  if(isEventAvailable(3, 8)) {
                     ScriptPlayer.start(ItemTable.stageData[stageIndex][2], true);
                  }

                  GameCanvas.setState(8);
               }

               ScreenTransition.startEffect(ScreenTransition.currentEffect + 1, 5, 0);
            } else if(ScreenTransition.transitionArg == 11) {
               // Only a stage match that was not lost (home >= away, so a draw counts) advances
               // progress. Scores are zeroed so the next transition 11 cannot count it again.
               if(matchInProgress && !freePlay && GameCanvas.lastHomeScore >= GameCanvas.lastAwayScore) {
                  ++progress;
                  matchInProgress = false;
                  GameCanvas.lastHomeScore = 0;
                  GameCanvas.lastAwayScore = 0;
                  System.out.println(new StringBuffer("game index1:").append(progress).toString());
               }

               Camera.reset();
               GameCanvas.setState(81);
               GameCanvas.saveTime();
               ScreenTransition.startEffect(ScreenTransition.currentEffect + 1, 5, 0);
            } else if(ScreenTransition.transitionArg == 16) {
               Camera.reset();
               GameCanvas.setState(6);
               GameCanvas.saveTime();
            } else if(ScreenTransition.transitionArg == 12) {
               // State 900 is the pre-match menu. From stage 7 on, guide 2 starts if not yet
               // rewarded, and before stage 11 both lineups are fixed.
               GameCanvas.setState(900);
               if(stageIndex >= 7) {
                  if(!GameCanvas.rewardFlags[2]) {
                     equipSlot = 0;
                     GameCanvas.setCommentary(2, -1, 288, 288);
                     GameCanvas.startGuide(2);
                  }

                  if(stageIndex < 11) {
                     awayLineup[0] = 20;
                     awayLineup[1] = 19;
                     homeLineup[0] = 0;
                     homeLineup[1] = 18;
                     Camera.setLineup(homeLineup, 2);
                  }
               }

               ScreenTransition.startEffect(ScreenTransition.currentEffect + 1, 5, 0);
            } else if(ScreenTransition.transitionArg == 13) {
               GameCanvas.flagE = false;
               // Result of a finished match: rewards are computed here and shown in state 103.
               matchInProgress = true;
               // From here on, lastHomeScore holds the home score and lastAwayScore the away score. Later
               // code compares them to decide win or loss.
               GameCanvas.lastHomeScore = BattleManager.leftSide.score;
               GameCanvas.lastAwayScore = BattleManager.rightSide.score;
               // Base experience is column 23 of the opponent row. It is tripled when flag 2 is
               // set.
               GameCanvas.expReward = getOpponentStat(23);
               if(Flags.isSet(2)) {
                   GameCanvas.expReward *= 3;
                  System.out.println(new StringBuffer("3倍经验：").append(GameCanvas.expReward).toString());
               }

               if(GameCanvas.isEquipped(1)) {
                   // Item 1 equipped raises experience by (level + 1) percent: 200 at level 4
                   // gives 200 * 105 / 100 = 210.
                   GameCanvas.expReward = GameCanvas.expReward * (itemLevels[1] + 101) / 100;
               }

               // Base money is column 22. Item 22 raises it the same way as item 1 does
               // experience.
               GameCanvas.moneyReward = getOpponentStat(22);
               if(GameCanvas.isEquipped(22)) {
                  GameCanvas.moneyReward = GameCanvas.moneyReward * (itemLevels[22] + 101) / 100;
               }

               // A win or draw adds 50 win points and, if ready is set, marks the script loaded. A
               // loss cuts both rewards to 20 percent, so 210 becomes 42.
               if(GameCanvas.lastHomeScore >= GameCanvas.lastAwayScore) {
            	   GameCanvas.resultBannerAnim = 47;
                  if(ScriptPlayer.ready) {
                     ScriptPlayer.loaded = true;
                  }

                  GameCanvas.winPoints += 50;
               } else if(GameCanvas.lastHomeScore < GameCanvas.lastAwayScore) {
            	  GameCanvas.resultBannerAnim = 52;
                  GameCanvas.expReward = GameCanvas.expReward * 20 / 100;
                  GameCanvas.moneyReward = GameCanvas.moneyReward * 20 / 100;
               } else {
            	   GameCanvas.expReward = 50;
               }

               // playStep restarts at 0 so awardPlayerExp begins with the first appearances row.
               playStep = 0;
               System.out.println("wanchengbisai");
               GameCanvas.setState(103);
               if(!freePlay) {
                  // Before any stage progress the home lineup returns to players 0 and 1.
                  lostLastMatch = GameCanvas.lastHomeScore < GameCanvas.lastAwayScore;
                  if(progress == 0) {
                     homeLineup[0] = 0;
                     homeLineup[1] = 1;
                  }
               }

               GameCanvas.spriteMenu.resetAnimation(2);
            } else if(ScreenTransition.transitionArg == 14) {
               // Opens court selection (state 89) and starts guide 4 the first time.
               GameCanvas.setState(89);
               ScreenTransition.startEffect(ScreenTransition.currentEffect + 1, 5, 0);
               if(!GameCanvas.rewardFlags[4]) {
                  GameCanvas.startGuide(4);
                  GameCanvas.setCommentary(2, -1, 381, 383);
               }
            } else if(ScreenTransition.transitionArg == 15) {
               GameCanvas.setState(9);
            } else if(ScreenTransition.transitionArg == 17) {
               GameCanvas.setState(8);
            }
         }

      } else if(dialogActive) {
         handleDialogInput();
      } else if(GameCanvas.paused) {
         if(KeyState.isPressed(131072)) {
            KeyState.resetState(-1);
            KeyState.resetKeys();
            GameCanvas.paused = false;
            music.play();
            busy = false;
         }

      } else if(GameCanvas.popupActive) {
         // Each confirm moves the popup to its next page, and the popup closes once scanNext
         // returns true.
         if(KeyState.isPressed(327712)) {
            if(TextRenderer.scanNext(GameCanvas.popupText, 200, 2)) {
               GameCanvas.popupActive = false;
            }
         }

      } else {
         int previous;
         int next;
         switch(GameCanvas.gameState) {
         case 2:
            // Main menu uses the 16400/32832 keys with wrap. The sprite shows the new entry's
            // animation, and animations 4 or 3 follow depending on which key moved it.
            if((next = navigateIndex(Constants.mainMenuItems.length, mainMenuIndex, 1, true)) != mainMenuIndex) {
               GameCanvas.spriteIntro.resetAnimation(Constants.mainMenuItems[mainMenuIndex = next]);
               if(KeyState.isPressed(16400)) {
                  GameCanvas.spriteIntro.resetAnimation(4);
               }

               if(KeyState.isPressed(32832)) {
                  GameCanvas.spriteIntro.resetAnimation(3);
               }
            }

            if(KeyState.isPressed(327712)) {
               // Entry value 5 starts a new game. From stage 11 on it first asks dialog 707,
               // otherwise it resets and saves at once.
               if(Constants.mainMenuItems[mainMenuIndex] == 5) {
                  if(stageIndex >= 11) {
                     showDialog(707, 3, 33, 0);
                  } else {
                     GameCanvas.resetAll();
                     GameCanvas.saveGame(-1);
                     GameCanvas.setState(9);
                     freePlay = false;
                  }
               } else if(Constants.mainMenuItems[mainMenuIndex] == 6) {
                  // Entry value 6 loads slot 0 and opens the hub from stage 11 on. Before that it
                  // starts over like entry 5.
                  if(stageIndex >= 11) {
                     ScriptPlayer.ended = false;
                     GameCanvas.loadGame(0);
                     GameCanvas.setState(81);
                  } else {
                     GameCanvas.resetAll();
                     GameCanvas.saveGame(-1);
                     GameCanvas.setState(9);
                  }
               } else if(Constants.mainMenuItems[mainMenuIndex] != 12 && Constants.mainMenuItems[mainMenuIndex] != 13) {
                  if(Constants.mainMenuItems[mainMenuIndex] == 11) {
                     GameCanvas.setState(42);
                     KeyState.resetKeys();
                  } else if(Constants.mainMenuItems[mainMenuIndex] == 14) {
                     Flags.prepare();
                     GameCanvas.platformUrl = Platform.getInfo();
                  } else if(Constants.mainMenuItems[mainMenuIndex] == 7) {
                     returnStack.push(GameCanvas.gameState);
                     GameCanvas.setState(3);
                  } else if(Constants.mainMenuItems[mainMenuIndex] == 8) {
                     returnStack.push(GameCanvas.gameState);
                     GameCanvas.setState(5);
                  } else if(Constants.mainMenuItems[mainMenuIndex] == 9) {
                     GameCanvas.setState(6);
                  } else if(Constants.mainMenuItems[mainMenuIndex] == 10) {
                     returnStack.push(GameCanvas.gameState);
                     GameCanvas.setState(50);
                     KeyState.resetKeys();
                  }
               }
            }
            break;
         case 3:
            // Key 49232 toggles volume between 0 and 3. switchTrack loads nothing at 0.
            if(KeyState.isPressed(49232)) {
               if(music.volume == 0) {
                  music.volume = 3;
               } else {
                  music.volume = 0;
               }
            }

            if(KeyState.isPressed(131072)) {
               GameCanvas.setState(returnStack.pop());
            }
            break;
         case 4:
            // Mask -1 accepts any key and returns to the main menu.
            if(KeyState.isPressed(-1)) {
               GameCanvas.setState(2);
               if(stageIndex >= 11) {
                  mainMenuIndex = 1;
               }
            }
            break;
         case 5:
            menuCursor = navigateIndex(GameCanvas.helpPageCount, menuCursor, 1, true);
            if(KeyState.isPressed(131072)) {
               GameCanvas.setState(returnStack.pop());
            }
            break;
         case 6:
            if(KeyState.isPressed(131072)) {
               GameCanvas.setState(2);
            }
            break;
         case 8:
            // While a script runs, normal field input is blocked. A waiting tutorial step is
            // released only by the key in column 0 of its tutorialSteps row.
            if(ScriptPlayer.isRunning()) {
               if(GameCanvas.scriptTutorialStep != -1) {
                  if(KeyState.isPressed(Constants.tutorialSteps[GameCanvas.scriptTutorialStep][0])) {
                     GameCanvas.unlockedFlags[GameCanvas.scriptTutorialStep] = true;
                     ScriptPlayer.unblock();
                     GameCanvas.needsRepaint = false;
                     GameCanvas.scriptTutorialStep = -1;
                  }
               }
               break;
            }

            // Key 65536 opens the pause list (state 60) over the field.
            if(KeyState.isPressed(65536)) {
               returnStack.push(GameCanvas.gameState);
               GameCanvas.setState(60);
            } else if(KeyState.isPressed(131072)) {
               // Without flag 5 or 0, key 131072 pauses, but only when no transition is mid-way.
               // With either flag it opens the shop (state 61) instead.
               if(!Flags.isSet(5) && !Flags.isSet(0)) {
                  if(ScreenTransition.transitionState == 0 || ScreenTransition.transitionState == 100) {
                     GameCanvas.pauseGame();
                     busy = true;
                  }
               } else {
                  GameCanvas.shopOverField = false;
                  returnStack.push(GameCanvas.gameState);
                  GameCanvas.setState(61);
                  shopCursor = 0;
               }
            } else if(!KeyState.isPressed(1) && !KeyState.isPressed(2048)) {
               KeyState.isPressed(1024);
            }

            // The active unit reads input every frame in state 8, even on the frame a menu was
            // opened.
            BattleManager.activeUnit.handleInput();
            break;
         case 21:
            if(pollSelect() == 2) {
               GameCanvas.setState(8);
            }
            break;
         case 23:
            if(KeyState.isPressed(327712)) {
               music.volume = 3;
               GameCanvas.setState(4);
            }

            if(KeyState.isPressed(131072)) {
               music.volume = 0;
               GameCanvas.setState(4);
            }
            break;
         case 51:
            // Two entries on the 4100/8448 keys. Confirm opens state 52 and back returns to the
            // field.
            scrollCount = navigateIndex(2, scrollCount, 2, true);
            if(KeyState.isPressed(327712)) {
               GameCanvas.setState(52);
            } else if(KeyState.isPressed(131072)) {
               GameCanvas.setState(8);
            }
            break;
         case 52:
            if(KeyState.isPressed(65536)) {
               ;
            } else if(KeyState.isPressed(131072)) {
               GameCanvas.setState(51);
            }
            break;
         case 60:
            handleListInput(Constants.pauseMenuItems);
            break;
         case 61:
            // Four shop entries on the 4100/8448 keys. Entries 0, 1 and 3 show a refusal dialog
            // when flagE, flag 2 or flag 4 is set, and entry 2 always opens Dialog 3.
            shopCursor = navigateIndex(4, shopCursor, 2, true);
            if(KeyState.isPressed(327712)) {
               if(shopCursor == 0) {
                  if(GameCanvas.flagE) {
                     showDialog(597, 1, 0, 0);
                  } else {
                     Dialog.open(1);
                  }
               } else if(shopCursor == 1) {
                  if(Flags.isSet(2)) {
                     showDialog(598, 1, 0, 0);
                  } else {
                     Dialog.open(2);
                  }
               } else if(shopCursor == 2) {
                  Dialog.open(3);
               } else if(shopCursor == 3) {
                  if(Flags.isSet(4)) {
                     showDialog(598, 1, 0, 0);
                  } else {
                     Dialog.open(4);
                  }
               }
            } else if(KeyState.isPressed(131072)) {
               GameCanvas.setState(returnStack.pop());
            }
            break;
         case 62:
            handleListInput(Constants.cityMenuItems);
            break;
         case 81:
            // After the script has ended with a lost match, the career jumps to stage 13 with
            // progress 1 and saves.
            if(ScriptPlayer.ended && lostLastMatch) {
               savedStage = 13;
               stageIndex = 13;
               progress = 1;
               GameCanvas.saveTime();
            }

            // During guides 1 and 3, each new commentary line moves the hub cursor to that line's
            // target unless the target is -1. When the guide ends it is marked rewarded and
            // pendingSlot is set.
            if(GameCanvas.guideActive) {
               if((next = pollSelect()) == 1) {
                  if(GameCanvas.guideKind == 1) {
                     if(GameCanvas.commentaryIndex < Constants.tutorial1Targets.length && Constants.tutorial1Targets[GameCanvas.commentaryIndex] != -1) {
                        changeMenu(menuCursor, Constants.tutorial1Targets[GameCanvas.commentaryIndex]);
                     }
                  }

                  if(GameCanvas.guideKind == 3) {
                     if(GameCanvas.commentaryIndex < Constants.tutorial3Targets.length && Constants.tutorial3Targets[GameCanvas.commentaryIndex] != -1) {
                        changeMenu(menuCursor, Constants.tutorial3Targets[GameCanvas.commentaryIndex]);
                     }
                  }
               } else if(next == 2) {
                  GameCanvas.clearGuide();
                  GameCanvas.rewardFlags[GameCanvas.guideKind] = true;
                  if(GameCanvas.guideKind == 3) {
                     GameCanvas.showMessage(0, TextRenderer.getString(380));
                     pendingSlot = 3;
                  } else if(GameCanvas.guideKind == 1) {
                     pendingSlot = 0;
                  }
               }
               break;
            }

            // Hub cursor moves over a fixed graph of five entries, and only while no slide is
            // running. From 0, 16400 goes to 1 and 8448 to 2. From 1, 32832 goes to 0 and 8448 to
            // 2.
            if(!GameCanvas.slideActive) {
               previous = menuCursor;
               if(menuCursor == 4) {
                  if(KeyState.isPressed(20500)) {
                     menuCursor = 3;
                  } else if(KeyState.isPressed(32832)) {
                     menuCursor = 2;
                  }
               } else if(menuCursor == 3) {
                  if(KeyState.isPressed(4100)) {
                     menuCursor = 1;
                  } else if(KeyState.isPressed(32832)) {
                     menuCursor = 2;
                  } else if(KeyState.isPressed(8448)) {
                     menuCursor = 4;
                  }
               } else if(menuCursor == 2) {
                  if(KeyState.isPressed(4100)) {
                     menuCursor = 1;
                  } else if(KeyState.isPressed(16400)) {
                     menuCursor = 3;
                  } else if(KeyState.isPressed(8448)) {
                     menuCursor = 4;
                  }
               } else if(menuCursor == 1) {
                  if(KeyState.isPressed(32832)) {
                     menuCursor = 0;
                  } else if(KeyState.isPressed(8448)) {
                     menuCursor = 2;
                  }
               } else if(menuCursor == 0) {
                  if(KeyState.isPressed(16400)) {
                     menuCursor = 1;
                  } else if(KeyState.isPressed(8448)) {
                     menuCursor = 2;
                  }
               }

               // On a move the slide restarts and field animation 1 + 2 * cursor plays, so entry 3
               // shows animation 7.
               if(previous != menuCursor) {
                  TextRenderer.resetScroll();
                  changeMenu(previous, menuCursor);
                  GameCanvas.slideActive = true;
                  GameCanvas.slideStep = 0;
                  GameCanvas.spriteField.resetAnimation(1 + (menuCursor << 1));
               }
            }

            if(KeyState.isPressed(327712)) {
               if(menuCursor == 4) {
                  returnStack.push(GameCanvas.gameState);
                  GameCanvas.setState(82);
               } else if(menuCursor == 1) {
                  returnStack.push(GameCanvas.gameState);
                  GameCanvas.setState(83);
                  Camera.clear();
                  // The trade screen opens with a preview of the first tradeable player, matching
                  // menuCursor only if it is 0.
                  Camera.showPlayer(GameCanvas.getPlayerStat(tradePlayers[0], 8), GameCanvas.getPlayerStat(tradePlayers[0], 12));
               } else if(menuCursor == 3) {
                  // Street matches open only from stage 13.
                  if(stageIndex < 13) {
                     showDialog(604, 1, 0, 0);
                  } else {
                     ScreenTransition.startRandomEffect(14);
                     freePlay = true;
                  }
               } else if(menuCursor == 0) {
                  if(stageIndex < ItemTable.stageData.length) {
                     // A stage match asks for confirmation. replaceMarker fills the first marker
                     // with the opponent team name (column 1) and the next with column 0 of the
                     // stageMatches row. A retry after a loss beyond stage 11 uses dialog 608 with
                     // 609 appended.
                     if(ScriptPlayer.ended && lostLastMatch) {
                        showDialog(609, 3, 0, 0);
                        message = TextRenderer.replaceMarker(message = TextRenderer.replaceMarker(message, TextRenderer.getString(Constants.teamNameIds[stageMatches[1][1]])), new StringBuffer().append(stageMatches[1][0]).toString());
                     } else if(lostLastMatch && stageIndex > 11) {
                        showDialog(608, 3, 0, 0);
                        message = TextRenderer.replaceMarker(message = TextRenderer.replaceMarker(message = new StringBuffer().append(message).append("[n]").append(TextRenderer.getString(609)).toString(), TextRenderer.getString(Constants.teamNameIds[stageMatches[progress][1]])), new StringBuffer().append(stageMatches[progress][0]).toString());
                     } else {
                        showDialog(609, 3, 0, 0);
                        message = TextRenderer.replaceMarker(message = TextRenderer.replaceMarker(message, TextRenderer.getString(Constants.teamNameIds[stageMatches[progress][1]])), new StringBuffer().append(stageMatches[progress][0]).toString());
                     }
                  }
               } else if(menuCursor == 2) {
                  returnStack.push(GameCanvas.gameState);
                  GameCanvas.setState(100);
                  matchStarted = true;
                  buildVisiblePlayers();
                  Camera.clear();
                  Camera.showPlayer(GameCanvas.getPlayerStat(visiblePlayers[0], 8), 2);
               }
            } else if(KeyState.isPressed(131072)) {
               // Back from the hub opens the city list (state 62) starting at its first entry.
               returnStack.push(GameCanvas.gameState);
               GameCanvas.setState(62);
               listIndex = 0;
            }
            break;
         case 82:
            navigateGrid(itemIds);
            if(KeyState.isPressed(327712) && itemIndex < itemIds.length) {
               // A purchase needs progress above bonus column 9, money of at least column 10, and
               // a level below the item's max - 1. Column 10 is charged and rollUpgradeLevel adds
               // 1 to 3 levels, clamped by addItemLevel.
               if(progress <= GameCanvas.getBonus(itemIndex, 9)) {
                  showDialog(605, 1, 33, 0);
               } else if(Player.money < GameCanvas.getBonus(itemIndex, 10)) {
                  showDialog(0, 1, 33, 0);
                  message = new StringBuffer("金钱不足，需要金钱").append(GameCanvas.getBonus(itemIndex, 10)).toString();
               } else if(itemLevels[itemIndex] >= GameCanvas.getMaxLevel(itemIndex) - 1) {
                  showDialog(0, 1, 33, 0);
                  message = new StringBuffer("该道具已经满").append(GameCanvas.getMaxLevel(itemIndex)).append("级！").toString();
               } else {
                  Player.money -= GameCanvas.getBonus(itemIndex, 10);
                  int levels = rollUpgradeLevel();
                  addItemLevel(itemIndex, levels);
                  showDialog(0, 1, 33, 0);
                  message = new StringBuffer("购买成功，消耗金钱").append(GameCanvas.getBonus(itemIndex, 10)).toString();
                  message = new StringBuffer().append(message).append("。升了").append(levels).append("级。").toString();
               }
            } else if(KeyState.isPressed(131072)) {
               GameCanvas.saveTime();
               GameCanvas.setState(returnStack.pop());
            }
            break;
         case 83:
            previous = menuCursor;
            // The trade list scrolls with three visible rows, and the preview is redrawn only when
            // the cursor moves.
            next = scrollIndex(menuCursor, tradePlayers.length, 3);
            menuCursor = next;
            if(next != previous) {
               Camera.clear();
               Camera.showPlayer(GameCanvas.getPlayerStat(tradePlayers[next], 8), GameCanvas.getPlayerStat(tradePlayers[next], 12));
            }

            if(KeyState.isPressed(327712)) {
               // An owned player shows 584. Too little money for column 14 shows a shop offer.
               // Otherwise addPlayer takes the first free roster slot and the price is charged.
               if(containsValue(playerStats[0], tradePlayers[menuCursor])) {
                  showDialog(584, 1, 33, 0);
               } else if(Player.money < GameCanvas.getPlayerStat(tradePlayers[menuCursor], 14)) {
                  showDialog(586, 3, 33, 0);
                  message = message + "[n]是否去商店购买？";
               } else {
                  addPlayer(tradePlayers[menuCursor], playerStats);
                  Player.money -= GameCanvas.getPlayerStat(tradePlayers[menuCursor], 14);
                  showDialog(0, 1, 33, 0);
                  message = new StringBuffer("成功引进球员：").append(TextRenderer.getString(453 + tradePlayers[menuCursor])).toString();
                  message = new StringBuffer().append(message).append("[n]花费金钱：").append(GameCanvas.getPlayerStat(tradePlayers[menuCursor], 14)).toString();
               }
            } else if(KeyState.isPressed(131072)) {
               GameCanvas.saveTime();
               GameCanvas.setState(returnStack.pop());
            }
            break;
         case 89:
            if(GameCanvas.guideActive) {
               if(pollSelect() == 2) {
                  GameCanvas.rewardFlags[GameCanvas.guideKind] = true;
                  GameCanvas.clearGuide();
               }
            } else if(GameCanvas.slideSpeed == 0) {
               if(!matchStarted) {
                  courtGroup = navigateIndex(6, courtGroup, 1, false);
                  if(KeyState.isPressed(327712)) {
                     matchStarted = true;
                  } else if(KeyState.isPressed(131072)) {
                     GameCanvas.setState(81);
                  }
               } else {
                  // menuCursor is not bounded here. wrapIndex maps it into opponentTeams, so -1 on
                  // a list of 5 shows entry 4.
                  int oldTop = scrollTop;
                  if(KeyState.isPressed(16400)) {
                     --menuCursor;
                     if(menuCursor < scrollTop) {
                        scrollTop = menuCursor;
                     }
                  } else if(KeyState.isPressed(32832)) {
                     ++menuCursor;
                     if(menuCursor >= scrollTop + 3) {
                        ++scrollTop;
                     }
                  }

                  courtIndex = wrapIndex(menuCursor, Constants.opponentTeams.length);
                  // start a slide animation towards the new scroll position and keep the old one until it ends
                  if(oldTop != scrollTop) {
                     // A one-row move gives 5 * (oldTop - scrollTop), so going from 2 to 3 gives
                     // -5. Larger jumps give 5 with the sign of scrollTop - oldTop.
                     if(Math.abs(oldTop - scrollTop) == 1) {
                        GameCanvas.slideSpeed = 5 * (oldTop - scrollTop);
                     } else {
                        GameCanvas.slideSpeed = -5 * (oldTop - scrollTop) / Math.abs(oldTop - scrollTop);
                     }

                     GameCanvas.slideOffset = 0;
                     slideTarget = scrollTop;
                     scrollTop = oldTop;
                  }

                  if(KeyState.isPressed(327712)) {
                     // Court entry 0 always shows dialog 599. Any other court needs its
                     // unlockedTeams entry before a match can start.
                     if(Constants.opponentTeams[courtIndex] == 0) {
                        showDialog(599, 1, 33, 0);
                     } else if(!GameCanvas.unlockedTeams[Constants.opponentTeams[courtIndex]]) {
                        showDialog(600, 1, 33, 0);
                     } else {
                        returnStack.push(GameCanvas.gameState);
                        // The opponent id and its match row are fixed here, before confirming in
                        // state 890.
                        opponentId = Constants.opponentTeams[courtIndex];
                        matchNumber = computeMatchNumber();
                        GameCanvas.setState(890);
                     }
                  } else if(KeyState.isPressed(131072)) {
                     matchStarted = false;
                  }
               }
            }
            break;
         case 90:
            // While lineupHintPending is set, this state takes no input.
            if(!GameCanvas.lineupHintPending) {
               matchStarted = true;
               // lineupSlot picks which of the two homeLineup slots case 94 replaces.
               lineupSlot = navigateIndex(2, lineupSlot, 2, true);
               if(KeyState.isPressed(327712)) {
                  returnStack.push(GameCanvas.gameState);
                  buildVisiblePlayers();
                  Camera.clear();
                  Camera.showPlayer(GameCanvas.getPlayerStat(visiblePlayers[menuCursor], 8), 2);
                  GameCanvas.setState(94);
               } else if(KeyState.isPressed(131072)) {
                  GameCanvas.setState(returnStack.pop());
               }
            }
            break;
         case 91:
            // Guide 2 advances when equipSlot matches its next target, and its reward flag is set
            // once advanceGuide returns true.
            if(GameCanvas.guideActive && GameCanvas.guideKind == 2 && GameCanvas.advanceGuide(Constants.tutorial2Targets, equipSlot)) {
               GameCanvas.rewardFlags[2] = true;
            }

            if(!matchStarted) {
               // Outside the slot list every key here pops back to the previous state except
               // confirm, which enters the list.
               if(KeyState.isPressed(16400)) {
                  GameCanvas.setState(returnStack.pop());
               } else if(KeyState.isPressed(32832)) {
                  GameCanvas.setState(returnStack.pop());
               } else if(KeyState.isPressed(327712)) {
                  matchStarted = true;
               } else if(KeyState.isPressed(131072)) {
                  GameCanvas.setState(returnStack.pop());
               }
            } else {
               // Slots move by 2 on 4100/8448 and by 1 on 16400/32832, wrapping over 6. Confirm
               // lists the items for that slot in state 92.
               equipSlot = moveSlot(equipSlot, 6, 2);
               if(KeyState.isPressed(327712)) {
                  returnStack.push(GameCanvas.gameState);
                  buildSlotItems();
                  GameCanvas.setState(92);
                  matchStarted = true;
               } else if(KeyState.isPressed(131072)) {
                  matchStarted = false;
                  GameCanvas.setState(returnStack.pop());
               }
            }
            break;
         case 92:
            if(GameCanvas.guideActive && GameCanvas.guideKind == 2 && GameCanvas.advanceGuide(Constants.tutorial2Targets, itemIndex)) {
               GameCanvas.rewardFlags[2] = true;
            }

            navigateGrid(slotItems);
            if(KeyState.isPressed(327712)) {
               // itemIndex can point past the grid's last item, and such confirms are ignored. An
               // unowned item (level below 0) shows 577, and an item already worn in any slot
               // shows 578.
               if(itemIndex < slotItems.length) {
                  if(itemLevels[slotItems[itemIndex]] < 0) {
                     showDialog(577, 1, 33, 0);
                     if(GameCanvas.guideActive && GameCanvas.guideKind == 2) {
                        GameCanvas.rewardFlags[2] = true;
                        GameCanvas.clearGuide();
                     }
                  } else if(!containsValue(equipped, slotItems[itemIndex])) {
                     showDialog(579, 4, 34, 0);
                     // The old item is kept for describeStats. An item whose itemDefs column 8 is
                     // 1 also becomes the ball and retints it.
                     oldItem = equipped[equipSlot];
                     newItem = slotItems[itemIndex];
                     equipped[equipSlot] = newItem;
                     if(Constants.itemDefs[newItem][8] == 1) {
                        BattleManager.ballItem = newItem;
                        BattleManager.applyBallTint();
                     }

                     message = new StringBuffer().append(message).append("[n]").toString();
                     message = new StringBuffer().append(message).append(GameCanvas.describeStats(oldItem, newItem)).toString();
                  } else {
                     showDialog(578, 1, 33, 0);
                     if(GameCanvas.guideActive && GameCanvas.guideKind == 2) {
                        GameCanvas.rewardFlags[2] = true;
                        GameCanvas.clearGuide();
                     }
                  }
               }
            } else if(KeyState.isPressed(131072)) {
               GameCanvas.setState(returnStack.pop());
               matchStarted = true;
            }
            break;
         case 94:
            previous = menuCursor;
            // Picks the player for lineupSlot. A player already in the lineup shows 585, and
            // negative ids are ignored. Camera.setLineup runs on both confirm and back so the
            // preview matches homeLineup.
            next = scrollIndex(menuCursor, visiblePlayers.length, 3);
            menuCursor = next;
            refreshSelection(next, previous);
            if(KeyState.isPressed(327712)) {
               if(containsValue(homeLineup, visiblePlayers[menuCursor])) {
                  showDialog(585, 1, 33, 0);
               } else if(visiblePlayers[menuCursor] >= 0) {
                  homeLineup[lineupSlot] = visiblePlayers[menuCursor];
                  Camera.setLineup(homeLineup, 2);
                  GameCanvas.setState(returnStack.pop());
                  matchStarted = true;
               }
            } else if(KeyState.isPressed(131072)) {
               Camera.setLineup(homeLineup, 2);
               GameCanvas.setState(returnStack.pop());
               matchStarted = true;
            }
            break;
         case 100:
            // States 100, 101 and 102 form tabs: 32832 goes 100 to 101 to 102 to 100, and 16400
            // goes the other way. Confirm enters the tab's inner list.
            if(!matchStarted) {
               if(KeyState.isPressed(16400)) {
                  GameCanvas.setState(102);
               } else if(KeyState.isPressed(32832)) {
                  GameCanvas.setState(101);
               } else if(KeyState.isPressed(327712)) {
                  matchStarted = true;
               } else if(KeyState.isPressed(131072)) {
                  GameCanvas.setState(returnStack.pop());
               }
            } else {
               // Inner roster list: three visible rows, and the preview is redrawn on each cursor
               // move.
               previous = menuCursor;
               next = scrollIndex(menuCursor, visiblePlayers.length, 3);
               menuCursor = next;
               refreshSelection(next, previous);
               if(KeyState.isPressed(131072)) {
                  matchStarted = false;
               }
            }
            break;
         case 101:
            if(!matchStarted) {
               if(KeyState.isPressed(16400)) {
                  GameCanvas.setState(100);
               } else if(KeyState.isPressed(32832)) {
                  GameCanvas.setState(102);
               } else if(KeyState.isPressed(327712)) {
                  matchStarted = true;
               } else if(KeyState.isPressed(131072)) {
                  GameCanvas.setState(returnStack.pop());
               }
            } else {
               // Same slot picker as state 91, but back stays on this tab and saves the time.
               equipSlot = moveSlot(equipSlot, 6, 2);
               if(KeyState.isPressed(327712)) {
                  returnStack.push(GameCanvas.gameState);
                  buildSlotItems();
                  GameCanvas.setState(92);
                  matchStarted = true;
               } else if(KeyState.isPressed(131072)) {
                  matchStarted = false;
                  GameCanvas.saveTime();
               }
            }
            break;
         case 102:
            if(!matchStarted) {
               if(KeyState.isPressed(16400)) {
                  GameCanvas.setState(101);
               } else if(KeyState.isPressed(32832)) {
                  GameCanvas.setState(100);
               } else if(KeyState.isPressed(327712)) {
                  matchStarted = true;
               } else if(KeyState.isPressed(131072)) {
                  GameCanvas.setState(returnStack.pop());
               }
            } else {
               // Inner item grid. Confirm does nothing, and back calls handleTick(4, 1).
               navigateGrid(itemIds);
               if(KeyState.isPressed(327712)) {
                   ;
               } else if(KeyState.isPressed(131072)) {
                  matchStarted = false;
                  GameCanvas.handleTick(4, 1);
               }
            }
            break;
         case 103:
            if(KeyState.isPressed(327712)) {
               // Confirms count only once phaseIndex reaches 2. The first pays the money reward,
               // and the following ones award experience per player until prize boxes open.
               if(GameCanvas.phaseIndex >= 2) {
                  if(GameCanvas.moneyReward > 0) {
                     Player.money += GameCanvas.moneyReward;
                     showDialog(0, 1, 33, 0);
                     message = new StringBuffer("获得金钱：").append(GameCanvas.moneyReward).toString();
                     GameCanvas.moneyReward = 0;
                     playStep = 0;
                  } else if(!awardPlayerExp()) {
                     GameCanvas.setState(104);
                     GameCanvas.prizeBoxTick = 0;
                     rollPrizes();
                  }
               }
            } else {
               KeyState.isPressed(131072);
            }
            break;
         case 104:
            // Boxes 0 to 5 sit on two rows of three: 16400/32832 move by 1 and 4100/8448 by 3,
            // wrapping mod 6, so box 4 plus 3 gives 1. Confirm sets prizeBoxTick to 20, and from
            // 20 to 39 input is ignored.
            if(GameCanvas.prizeBoxTick < 20) {
               if(KeyState.isPressed(16400)) {
                  --menuCursor;
                  TextRenderer.resetScroll();
               } else if(KeyState.isPressed(32832)) {
                  ++menuCursor;
                  TextRenderer.resetScroll();
               }

               if(KeyState.isPressed(4100)) {
                  menuCursor -= 3;
                  TextRenderer.resetScroll();
               } else if(KeyState.isPressed(8448)) {
                  menuCursor += 3;
                  TextRenderer.resetScroll();
               }

               menuCursor = (menuCursor + 6) % 6;
               if(KeyState.isPressed(327712)) {
                  GameCanvas.prizeBoxTick = 20;
               }
            } else if(GameCanvas.prizeBoxTick >= 40) {
               if(KeyState.isPressed(16400)) {
                  --menuCursor;
                  TextRenderer.resetScroll();
               } else if(KeyState.isPressed(32832)) {
                  ++menuCursor;
                  TextRenderer.resetScroll();
               }

               if(KeyState.isPressed(4100)) {
                  menuCursor -= 3;
                  TextRenderer.resetScroll();
               } else if(KeyState.isPressed(8448)) {
                  menuCursor += 3;
                  TextRenderer.resetScroll();
               }

               menuCursor = (menuCursor + 6) % 6;
               if(KeyState.isPressed(327712)) {
                  // An opened box shows 580. Without free openings, dialog 581 of type 7 offers to
                  // buy the box at column 5 + 3 * box, and its confirm pays and opens it.
                  if(boxOpened[menuCursor]) {
                     showDialog(580, 1, 33, 0);
                  } else if(boxesLeft <= 0) {
                     showDialog(581, 7, 33, 0);
                     message = message + "[n]是否花费金钱" + getOpponentStat(5 + menuCursor * 3) + "来开宝箱？";
                  } else if(!boxOpened[menuCursor]) {
                     openPrizeBox(menuCursor);
                  }
               } else if(KeyState.isPressed(131072)) {
                  // Back is refused while a free opening remains. Free play asks dialog 589, and a
                  // loss from stage 11 on starts effect 11 directly.
                  if(boxesLeft > 0) {
                     showDialog(603, 1, 33, 0);
                  } else if(freePlay) {
                     showDialog(589, 3, 33, 0);
                  } else if(lostLastMatch && stageIndex >= 11) {
                     ScreenTransition.startRandomEffect(11);
                  } else {
                     // The stage advances only when both loaded and ready are set, and both are
                     // then cleared. The next script plays if trigger 4 matches or the stage is 9,
                     // otherwise dialog 589 leads back through effect 11.
                     if(ScriptPlayer.loaded && ScriptPlayer.ready) {
                        ++stageIndex;
                        ScriptPlayer.loaded = false;
                        ScriptPlayer.ready = false;
                     }

                     if(isEventAvailable(4, 0) || stageIndex == 9) {
                        ScriptPlayer.start(ItemTable.stageData[stageIndex][2], true);
                        ScreenTransition.startRandomEffect(17);
                     } else {
                        showDialog(589, 3, 33, 0);
                     }
                  }
               }

               menuCursor = (menuCursor + 6) % 6;
            }
            break;
         case 105:
            // Confirm opens the pre-match menu with the lineup hint pending, which blocks input in
            // state 90.
            if(KeyState.isPressed(327712)) {
               returnStack.push(GameCanvas.gameState);
               GameCanvas.setState(900);
               GameCanvas.lineupHintPending = true;
            } else {
               KeyState.isPressed(131072);
            }
            break;
         case 890:
            if(GameCanvas.slideSpeed == 0) {
               if(KeyState.isPressed(327712)) {
                  // Loads the court scene for the opponent, picks its CPU team, empties the return
                  // stack and starts effect 15, which ends in loading state 9 in free play.
                  Camera.loadScene(Constants.courtScenes[opponentId]);
                  System.out.println(new StringBuffer("街球第：").append(matchNumber).append("场比赛！！").toString());
                  awayLineup = GameCanvas.pickCpuTeam(opponentId);
                  returnStack.top = -1;
                  ScreenTransition.startRandomEffect(15);
                  freePlay = true;
               } else if(KeyState.isPressed(131072)) {
                  GameCanvas.setState(returnStack.pop());
               }
            }
            break;
         case 900:
            if(GameCanvas.guideActive && GameCanvas.guideKind == 2) {
               // In guide 2, step 0 waits for the commentary to finish, and later steps advance
               // when menuCursor matches the next target.
               if(GameCanvas.guideStep == 0) {
                  if(pollSelect() == 2) {
                     ++GameCanvas.guideStep;
                  }
                  break;
               }

               if(GameCanvas.advanceGuide(Constants.tutorial2Targets, menuCursor)) {
                  GameCanvas.rewardFlags[2] = true;
               }
            }

            menuCursor = navigateIndex(3, menuCursor, 2, true);
            if(KeyState.isPressed(327712)) {
               if(menuCursor == 0) {
                  // Entry 0 asks before kicking off. The text names the half from matchHalf: 0 or
                  // less first half, 1 second, 2 and 3 the extra-time halves.
                  showDialog(588, 3, 33, 0);
                  message = "准备好开始";
                  if(GameCanvas.matchHalf <= 0) {
                     message = new StringBuffer().append(message).append("上半场").toString();
                  } else if(GameCanvas.matchHalf < 2) {
                     message = new StringBuffer().append(message).append("下半场").toString();
                  } else if(GameCanvas.matchHalf < 3) {
                     message = new StringBuffer().append(message).append("加时上半场").toString();
                  } else if(GameCanvas.matchHalf < 4) {
                     message = new StringBuffer().append(message).append("加时下半场").toString();
                  }

                  message = new StringBuffer().append(message).append("的比赛了？").toString();
               } else if(menuCursor == 1) {
                  // Entry 1 (equipment) opens from stage 7 and entry 2 (lineup) from stage 11.
                  // Before that they show a fixed text.
                  if(stageIndex < 7) {
                     showDialog(0, 1, 33, 0);
                     message = "暂时还未开启！";
                  } else {
                     returnStack.push(GameCanvas.gameState);
                     GameCanvas.setState(91);
                  }
               } else if(menuCursor == 2) {
                  if(stageIndex < 11) {
                     showDialog(0, 1, 33, 0);
                     message = "暂时还未开启！";
                  } else {
                     returnStack.push(GameCanvas.gameState);
                     GameCanvas.setState(90);
                  }
               }
            }
         }

      }
   }

   // Moves a list cursor by one row and keeps scrollTop inside the visible window.
   private static int scrollIndex(int index, int count, int visibleRows) {
      // With count 0 or less the index is returned as is. Moving up from 0 wraps to the last row
      // and shows the last visibleRows rows: count 10 and 3 rows give index 9 and scrollTop 7.
      if(count <= 0) {
         return index;
      } else {
         if(KeyState.isPressed(4100)) {
            TextRenderer.resetScroll();
            TextRenderer.resetSlide();
            --index;
            if(index < 0) {
               index = count - 1;
               scrollTop = index - visibleRows + 1;
               if(scrollTop < 0) {
                  scrollTop = 0;
               }
            } else if(index < scrollTop) {
               scrollTop = index;
            }
         } else if(KeyState.isPressed(8448)) {
            TextRenderer.resetScroll();
            TextRenderer.resetSlide();
            ++index;
            if(index >= count) {
               index = 0;
               scrollTop = 0;
            } else if(index >= scrollTop + visibleRows) {
               ++scrollTop;
            }
         }

         return index;
      }
   }

   /**
    * Acts on the entry value, not its position. 0 pops back, 8 opens the shop over the field, 2
    * asks dialog 622, and 4 and 6 push and open states 3 and 5.
    */
   private static void handleListInput(int[] items) {
      listIndex = navigateIndex(items.length, listIndex, 2, false);
      if(KeyState.isPressed(327712)) {
         if(items[listIndex] == 0) {
            GameCanvas.setState(returnStack.pop());
            KeyState.resetKeys();
         } else if(items[listIndex] == 8) {
            returnStack.push(GameCanvas.gameState);
            GameCanvas.shopOverField = true;
            GameCanvas.setState(61);
            shopCursor = 0;
         } else if(items[listIndex] == 2) {
            showDialog(622, 3, 33, 0);
         } else if(items[listIndex] == 4) {
            returnStack.push(GameCanvas.gameState);
            GameCanvas.setState(3);
         } else if(items[listIndex] == 6) {
            returnStack.push(GameCanvas.gameState);
            GameCanvas.setState(5);
         }
      } else if(KeyState.isPressed(131072)) {
         GameCanvas.setState(returnStack.pop());
      }

   }

   /**
    * Redraws the player preview only when the cursor moved.
    */
   private static void refreshSelection(int current, int previous) {
      if(current != previous) {
         Camera.clear();
         Camera.showPlayer(GameCanvas.getPlayerStat(visiblePlayers[current], 8), 2);
      }

   }

   /**
    * Two passes, one to size the array and one to fill it, keeping roster order. This needs
    * Constants.playerData.length to be no larger than playerStats[0].length.
    */
   private static void buildVisiblePlayers() {
      int count = 0;

      for(int i = 0; i < Constants.playerData.length; ++i) {
         if(playerStats[0][i] != -1) {
            ++count;
         }
      }

      visiblePlayers = new int[count];
      int n = 0;

      for(int i = 0; i < Constants.playerData.length; ++i) {
         if(playerStats[0][i] != -1) {
            visiblePlayers[n++] = playerStats[0][i];
         }
      }

   }

   /**
    * Two passes over itemDefs, one to size and one to fill, listing every item whose column 8
    * equals equipSlot in table order.
    */
   private static void buildSlotItems() {
      int count = 0;

      int i;
      for(i = 0; i < Constants.itemDefs.length; ++i) {
         if(Constants.itemDefs[i][8] == equipSlot) {
            ++count;
         }
      }

      slotItems = new int[count];
      i = 0;

      for(int item = 0; item < Constants.itemDefs.length; ++item) {
         if(Constants.itemDefs[item][8] == equipSlot) {
            slotItems[i++] = item;
         }
      }

   }

   /**
    * Negative values never match, so -1 markers for empty slots never count as present.
    */
   private static boolean containsValue(int[] values, int value) {
      if(value < 0) {
         return false;
      } else {
         for(int i = 0; i < values.length; ++i) {
            if(values[i] == value) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Remembers the old hub entry and restarts the slide to the new one.
    */
   private static void changeMenu(int from, int to) {
      previousMenu = from;
      menuCursor = to;
      GameCanvas.slideActive = true;
      GameCanvas.slideStep = 0;
      GameCanvas.spriteField.resetAnimation(1 + (menuCursor << 1));
   }

   /**
    * Loads the current scene and the stage's opponent (column 1), leaves free play and clears the
    * last score and match flag. Stage 11 forces home lineup 0 and 20.
    */
   private static void prepareStage() {
      Camera.loadScene(Camera.currentScene());
      opponentId = ItemTable.stageData[stageIndex][1];
      freePlay = false;
      if(stageIndex == 11) {
         homeLineup[0] = 0;
         homeLineup[1] = 20;
      }

      awayLineup = GameCanvas.pickCpuTeam(opponentId);
      matchInProgress = false;
      GameCanvas.lastHomeScore = 0;
      GameCanvas.lastAwayScore = 0;
   }

   /**
    * Fills the first free slot (-1) in row 0 and zeroes its level and experience there. On a full
    * roster nothing changes, including lineupCount.
    */
   static void addPlayer(int playerId, int[][] stats) {
      for(int i = 0; i < stats[0].length; ++i) {
         if(stats[0][i] == -1) {
            stats[0][i] = playerId;
            stats[1][i] = 0;
            stats[2][i] = 0;
            ++lineupCount;
            break;
         }
      }

   }

   /**
    * Works on six slots whatever count and axes say. 4100/8448 step by 2 mod 6 (1 - 2 gives 5),
    * then 16400/32832 step by 1, and both can apply in one frame.
    */
   private static int moveSlot(int slot, int count, int axes) {
      if(KeyState.isPressed(4100)) {
         slot -= 2;
         slot = (slot + 6) % 6;
         TextRenderer.resetScroll();
      } else if(KeyState.isPressed(8448)) {
         slot += 2;
         slot = (slot + 6) % 6;
         TextRenderer.resetScroll();
      }

      if(KeyState.isPressed(16400)) {
         --slot;
         if(slot < 0) {
            slot = 5;
         }

         TextRenderer.resetScroll();
      } else if(KeyState.isPressed(32832)) {
         ++slot;
         if(slot >= 6) {
            slot = 0;
         }

         TextRenderer.resetScroll();
      }

      return slot;
   }

   /**
    * count must be positive. Negative indices are raised by count first: -4 with count 3 becomes
    * -1, then 2.
    */
   static int wrapIndex(int index, int count) {
      while(index < 0) {
         index += count;
      }

      index %= count;
      return index;
   }

   // Bit 2 of axes enables the 4100/8448 keys, bit 1 the 16400/32832 keys.
   private static int navigateIndex(int count, int index, int axes, boolean wrap) {
      // Without wrap the index stops at 0 and count - 1. Both axes can move it in the same frame
      // when both bits are set.
      if((axes & 2) != 0 && KeyState.isPressed(4100)) {
         if(wrap) {
            --index;
            if(index < 0) {
               index = count - 1;
            }

            TextRenderer.resetScroll();
         } else if(index > 0) {
            --index;
            TextRenderer.resetScroll();
         }
      } else if((axes & 2) != 0 && KeyState.isPressed(8448)) {
         if(!wrap) {
            if(index < count - 1) {
               ++index;
               TextRenderer.resetScroll();
            }
         } else {
            ++index;
            if(index >= count) {
               index = 0;
            }

            TextRenderer.resetScroll();
         }
      }

      if((axes & 1) != 0 && KeyState.isPressed(16400)) {
         if(wrap) {
            --index;
            if(index < 0) {
               index = count - 1;
            }

            TextRenderer.resetScroll();
         } else {
            if(index <= 0) {
               return index;
            }

            --index;
            TextRenderer.resetScroll();
         }
      } else if((axes & 1) != 0 && KeyState.isPressed(32832)) {
         if(!wrap) {
            if(index >= count - 1) {
               return index;
            }

            ++index;
         } else {
            ++index;
            if(index >= count) {
               index = 0;
            }
         }

         TextRenderer.resetScroll();
      }

      return index;
   }

   /**
    * Starts a new roster: players 0 and 1 owned and at home, 20 and 21 as away lineup, every other
    * slot free, and all appearances rows empty.
    */
   static void initLineups() {
      homeLineup = new int[2];

      for(int i = 0; i < homeLineup.length; ++i) {
         homeLineup[i] = i;
      }

      homeLineup[0] = 0;
      homeLineup[1] = 1;
      appearances = new int[4][2];

      for(int i = 0; i < 4; ++i) {
         appearances[i][0] = -1;
      }

      awayLineup = new int[2];
      awayLineup[0] = 20;
      awayLineup[1] = 21;
      playerStats = new int[3][22];
      lineupCount = 2;

      for(int i = 0; i < playerStats[0].length; ++i) {
         playerStats[0][i] = -1;
         playerStats[1][i] = 0;
         playerStats[2][i] = 0;
      }

      playerStats[0][0] = 0;
      playerStats[1][0] = 0;
      playerStats[0][1] = 1;
      playerStats[1][1] = 0;
      playerOrder = new int[22];

      for(int i = 0; i < playerOrder.length; ++i) {
         playerOrder[i] = i;
      }

      tradePlayers = new int[18];
      int n = 0;

      // Tradeable ids are all of 0 to 21 except the starting and away players, which fills exactly
      // 18 entries.
      for(int i = 0; i < playerOrder.length; ++i) {
         if(i != 0 && i != 1 && i != 20 && i != 21) {
            tradePlayers[n++] = i;
         }
      }

   }

   static void resetStages() {
      stageIndex = 0;
      savedStage = 0;
      // A fresh array sized to the stage table, so no stage is marked cleared.
      stageCleared = new boolean[ItemTable.stageData.length];

      for(int i = 0; i < ItemTable.stageData.length; ++i) {
         stageCleared[i] = false;
      }

   }

   /**
    * Clears the half counter, last scores and loss flag before a new match.
    */
   static void resetMatch() {
      ScreenLayout.state = -1;
      GameCanvas.matchHalf = 0;
      GameCanvas.lastHomeScore = 0;
      GameCanvas.lastAwayScore = 0;
      lostLastMatch = false;
      BattleManager.leftActive = false;
   }

   /**
    * Every item starts unowned (-1), and every slot empty. equipped is refilled in place, not
    * reallocated.
    */
   static void initItems() {
      itemIds = new int[25];

      for(int i = 0; i < itemIds.length; ++i) {
         itemIds[i] = i;
      }

      itemLevels = new int[25];

      int i;
      for(i = 0; i < 25; ++i) {
         itemLevels[i] = -1;
      }

      for(i = 0; i < equipped.length; ++i) {
         equipped[i] = -1;
      }

      prizeValues = new int[6];
   }

   /**
    * Each box starts showing the prize in column 3 + 3 * box, and opened flags are cleared. A win
    * or draw grants one free opening, a loss none.
    */
   private static void rollPrizes() {
      boxesOpened = 0;
      prizeValues = new int[6];
      boxOpened = new boolean[6];

      int i;
      for(i = 0; i < 6; ++i) {
         prizeValues[i] = -1;
      }

      for(i = 0; i < 6; ++i) {
         int prize = getOpponentStat(3 + i * 3);
         prizeValues[i] = prize;
         System.out.println(prizeValues[i]);
      }

      if(GameCanvas.lastHomeScore >= GameCanvas.lastAwayScore) {
         boxesLeft = 1;
      } else {
         boxesLeft = 0;
      }

   }

   /**
    * Four columns on 16400/32832 and items.length / 4 + 1 rows on 4100/8448, both wrapping. With
    * 25 items that is 7 rows, and row 6 column 3 gives itemIndex 27, past the end, which callers
    * check.
    */
   private static void navigateGrid(int[] items) {
      columnIndex = navigateIndex(4, columnIndex, 1, true);
      pageIndex = navigateIndex(items.length / 4 + 1, pageIndex, 2, true);
      gridPage = pageIndex / 2;
      itemIndex = (pageIndex << 2) + columnIndex;
   }

   /**
    * Free play reads the street match row, and stage play reads the row at progress.
    */
   static int getOpponentStat(int column) {
      return freePlay?Constants.streetMatches[matchNumber][column]:stageMatches[progress][column];
   }

   /**
    * Flattens group and court into one row: groups 0 and 1 holding 3 and 4 matches, with group 2
    * and court 1, give 3 + 4 + 1 = 8.
    */
   private static int computeMatchNumber() {
      int total = 0;

      for(int i = 0; i < courtGroup; ++i) {
         total += Constants.courtMatchCounts[i];
      }

      total += courtIndex;
      return total;
   }

   /**
    * Counts a player in the first row holding that id, or claims the first free row with count 1.
    * With every row taken by other players nothing is recorded.
    */
   static void countAppearance(int playerId, int[][] slots) {
      for(int i = 0; i < slots.length; ++i) {
         if(slots[i][0] == playerId) {
            ++slots[i][1];
            break;
         }

         if(slots[i][0] == -1) {
            slots[i][0] = playerId;
            slots[i][1] = 1;
            break;
         }
      }

   }

   /**
    * Awards experience to one appearances row per call; playStep walks rows 0 to 3. It returns
    * true only when a dialog was shown. Callers keep calling on each confirm until it returns
    * false, then move on to the prize boxes.
    */
   private static boolean awardPlayerExp() {
      if(playStep >= 4) {
         return false;
      } else {
         int playerId = appearances[playStep][0];
         ++playStep;
         if(playerId == -1) {
            return false;
         } else if(stageIndex < 11 && playerId == 18) {
            return false;
         } else {
            int baseExp;
            // players with too few appearances get half of the experience
            if(appearances[playStep - 1][1] >= minAppearances) {
               baseExp = GameCanvas.expReward;
            } else {
               baseExp = GameCanvas.expReward / 2;
            }

            int percent = 100;
            int level;
            // Level far from teamRating lowers the share. Level 12 against rating 5 is 7 apart,
            // giving 100 - 20 * 2 = 60 percent. Rating 20 against level 8 gives 100 - 70, raised
            // to the 50 percent floor.
            if((level = playerStats[1][playerId]) - teamRating > 5) {
               percent = 100 - 20 * (level - teamRating - 5);
               if(percent < 0) {
                  percent = 0;
               }
            } else if(teamRating - level > 5) {
               percent = 100 - 10 * (teamRating - level - 5);
               if(percent < 50) {
                  percent = 50;
               }
            }

            int gained = baseExp * percent / 100;
            if(gained > 0) {
               playerStats[2][playerId] += gained;
               int remaining = playerStats[2][playerId];
               int levelsUp = 0;

               // Counts how many thresholds the new total covers, starting at the current level
               // and stopping before level 49. The second loop then pays each threshold from
               // stored experience.
               for(int lvl = playerStats[1][playerId]; lvl < 49 && remaining >= levelExp[lvl]; ++lvl) {
                  remaining -= levelExp[lvl];
                  ++levelsUp;
               }

               if(levelsUp > 0) {
                  for(int i = 0; i < levelsUp; ++i) {
                     playerStats[2][playerId] -= levelExp[playerStats[1][playerId]];
                     ++playerStats[1][playerId];
                  }

                  // The level is capped at 50, and the message shows it plus one.
                  if(playerStats[1][playerId] > 50) {
                     playerStats[1][playerId] = 50;
                  }

                  showDialog(0, 5, 33, 0);
                  message = new StringBuffer().append(TextRenderer.getString(playerId + 453)).append("获得经验：").append(gained).toString();
                  message = new StringBuffer().append(message).append("[n]球员升级！现在级别为：").append(playerStats[1][playerId] + 1).toString();
               } else {
                  showDialog(0, 5, 33, 0);
                  message = new StringBuffer().append(TextRenderer.getString(playerId + 453)).append("获得经验：").append(gained).toString();
               }

               return true;
            } else {
               return false;
            }
         }
      }
   }

   /**
    * A randomPercent roll of 10 or less gives 3 levels, up to 40 gives 2, and anything higher
    * gives 1.
    */
   private static int rollUpgradeLevel() {
      int levels = 1;
      int roll;
      if((roll = ResourceUtil.randomPercent()) <= 10) {
         levels = 3;
      } else if(roll <= 40) {
         levels = 2;
      }

      return levels;
   }

   // Draws random prizes until one is found that no opened box already shows.
   private static void openPrizeBox(int box) {
      showDialog(0, 1, 33, 0);
      boolean picked = false;

      search:
      while(!picked) {
         // Each pass tries all six columns. Slot s wins when randomPercent is at or below column 4
         // + 3 * s, and its prize is column 3 + 3 * s. Passes repeat until a winning prize is not
         // shown by an opened box.
         for(int slot = 0; slot < 6; ++slot) {
            if(ResourceUtil.randomPercent() <= getOpponentStat(4 + slot * 3)) {
               int prize = getOpponentStat(3 + slot * 3);
               int other = 0;
               boolean duplicate;

               while(true) {
                  if(other < 6) {
                     if(!boxOpened[other] || prizeValues[other] != prize) {
                        ++other;
                        continue;
                     }

                     duplicate = true;
                  } else {
                     duplicate = false;
                  }

                  if(!duplicate) {
                     // The box takes the drawn prize. While fewer than five boxes are open, the
                     // value it showed before moves to the position of the winning slot.
                     int shown = prizeValues[box];
                     if(shown != getOpponentStat(3 + slot * 3)) {
                        prizeValues[box] = getOpponentStat(3 + slot * 3);
                        if(boxesOpened < 5) {
                           prizeValues[slot] = shown;
                        }
                     }

                     picked = true;
                     continue search;
                  }
                  break;
               }
            }
         }
      }

      --boxesLeft;
      // Values above 25 are paid as money. Lower values name an item, which gains 1 to 3 levels
      // unless already at max - 1, and its description is appended.
      if(prizeValues[box] > 25) {
         message = new StringBuffer("获得金钱：").append(prizeValues[box]).toString();
         Player.money += prizeValues[box];
      } else {
         message = new StringBuffer().append(TextRenderer.getString(582)).append(TextRenderer.getString(390 + prizeValues[box])).toString();
         if(itemLevels[prizeValues[box]] < GameCanvas.getMaxLevel(prizeValues[box]) - 1) {
            int levels = rollUpgradeLevel();
            addItemLevel(prizeValues[box], levels);
         }

         message = new StringBuffer().append(message).append("[n]").append(GameCanvas.describeItem(prizeValues[box], false, true)).toString();
      }

      boxOpened[box] = true;
      ++boxesOpened;
   }

   static void addItemLevel(int item, int levels) {
      // An unowned item at -1 that gains 1 level ends at 0 and counts as owned.
      itemLevels[item] += levels;
      // Clamped so a prize or a purchase never pushes an item past its top level.
      if(itemLevels[item] > GameCanvas.getMaxLevel(item) - 1) {
         itemLevels[item] = GameCanvas.getMaxLevel(item) - 1;
      }

   }

   /**
    * Returns -1 without a confirm, 0 when the current line has another page, 1 when the next
    * commentary line is shown, and 2 after the last line, when the commentary is reset.
    */
   private static int pollSelect() {
      if(KeyState.isPressed(327712)) {
         if(TextRenderer.nextPageStart >= 0) {
            TextRenderer.scanNext(GameCanvas.commentaryLines[GameCanvas.commentaryIndex], GameCanvas.commentaryWidth, 2);
            return 0;
         }

         ++GameCanvas.commentaryIndex;
         if(GameCanvas.commentaryIndex < GameCanvas.commentaryCount) {
            GameCanvas.showCommentary();
            return 1;
         }

         GameCanvas.resetCommentary();
         return 2;
      }

      return -1;
   }

   /**
    * Columns of an ItemTable.stageData row, as used here: 0 is the scene, 1 the opponent, 2 the
    * script, 3 the trigger, 4 a trigger parameter. Nothing fires in free play, after the last
    * stage, or once the stage is marked cleared.
    */
   static boolean isEventAvailable(int trigger, int arg) {
      if(freePlay) {
         return false;
      } else if(trigger == 2 && !BattleManager.ballSprite.canControl()) {
         return false;
      } else if(stageIndex >= ItemTable.stageData.length) {
         return false;
      } else if(!stageCleared[stageIndex] && Camera.scene == ItemTable.stageData[stageIndex][0] && trigger == ItemTable.stageData[stageIndex][3]) {
         // Trigger 2 also needs a controllable ball (checked above) and the match clock at or below
         // column 4. Trigger 3 fires only when arg equals the stage. Triggers 4, 6 and 7 need
         // column 4 to equal the stage index. Any other trigger fires on a scene and trigger match
         // alone.
         if(trigger == 2) {
            return GameCanvas.matchClock <= ItemTable.stageData[stageIndex][4];
         } else if(trigger == 3) {
            return arg == stageIndex;
         } else if(trigger == 4) {
            return ItemTable.stageData[stageIndex][4] == stageIndex;
         } else if(trigger != 6 && trigger != 7) {
            return true;
         } else {
            return ItemTable.stageData[stageIndex][4] == stageIndex;
         }
      } else {
         return false;
      }
   }
}
