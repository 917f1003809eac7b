import javax.microedition.lcdui.Graphics;

/**
 * The match scene: the sprite cache, loading of a scene (court picture, Screen map, script set),
 * the state-8 match tick and the scene drawing, and the 240x320 view over the court.
 * Scene data is the pack "/7": entries 3s, 3s+1 and 3s+2 are the court picture, the map and the
 * script set of scene s.
 */
final class Camera {
   /** Index n holds the sprite file "/s" + n. Allocated here: loadSprites reads it before init. */
   static Bitmap[] spriteCache = new Bitmap[46];
   static int scene;
   static int viewX;
   static int viewY;
   static boolean frozen;
   /** Frames of screen shake left; GameCanvas.setState zeroes it. */
   static int shakeFrames;
   static int mode;
   static boolean active;
   /** The home side has scored in the stage-3 event. */
   static boolean homeScoredInEvent;
   static boolean leftScored;
   static boolean rightScored;
   static int frameCount;
   private static Actor target;
   private static int shakeSize;
   private static int loadStep;
   private static Bitmap court;

   /** Loads the sheets that stay resident: the kits 1, 3, 5, the panels 32, 33 and the ball 40. */
   static void init() {
      getSprite(1);
      getSprite(3);
      getSprite(5);
      getSprite(32);
      getSprite(33);
      getSprite(40);
   }

   static Bitmap getSprite(int id) {
      if (id == -1) {
         return null;
      }
      if (spriteCache[id] == null) {
         spriteCache[id] = GameCanvas.loadSprite(1, id);
         spriteCache[id].setup(0, 0, -1, -1);
         spriteCache[id].load();
      }
      return spriteCache[id];
   }

   /** Body sheet 2k and kit sheet 2k+1 of player kind k, the kit tinted. */
   static void showPlayer(int kind, int tint) {
      getSprite(kind << 1);
      getSprite((kind << 1) + 1).setTint(tint);
   }

   static void setLineup(int[] ids, int tint) {
      for (int i = 0; i < ids.length; ++i) {
         if (ids[i] >= 0) {
            showPlayer(GameCanvas.getPlayerStat(ids[i], 8), tint);
         }
      }
   }

   /** Drops the body sheets of the three kinds; the kits and the UI sheets stay. */
   static void clear() {
      for (int k = 0; k < 3; ++k) {
         spriteCache[k << 1] = null;
      }
   }

   /** Only records the scene: it is also called in the middle of a running script. */
   static void loadScene(int id) {
      scene = id;
      loadStep = 0;
   }

   static int currentScene() {
      return ItemTable.stageData[StreetSoccerScreen.stageIndex][0];
   }

   /** One loading step per call; true once the scene is in. */
   static boolean isReady() {
      try {
         switch (loadStep) {
            case 0:
               ResourceUtil.open("/7");
               court = ResourceUtil.loadEntry(scene * 3);
               court.setup(0, 0, -1, -1);
               court.load();
               break;
            case 1:
               Screen.load(ResourceUtil.readEntry(scene * 3 + 1));
               break;
            case 2:
               ScriptPlayer.load(ResourceUtil.readEntry(scene * 3 + 2));
               ResourceUtil.close();
               break;
            case 3:
               setLineup(StreetSoccerScreen.homeLineup, 2);
               setLineup(StreetSoccerScreen.awayLineup, 2);
               getSprite(Constants.spriteIds[11]);
               getSprite(Constants.spriteIds[12]);
               for (int i = 0; i < Constants.skillIds.length; ++i) {
                  getSprite(Constants.spriteIds[Constants.skillIds[i]]);
               }
               break;
            default:
               return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      ++loadStep;
      return false;
   }

   /** Per-match set-up: the baskets, a hidden ball until initBattle, the clock and the view. */
   static void finishLoading() {
      StreetSoccerScreen.resetMatch();
      BattleManager.objects.removeAllElements();
      BattleManager.leftBasket = new MonsterSprite();
      BattleManager.leftBasket.facingRight = true;
      BattleManager.leftBasket.spawnAt(40, -85, 256);
      BattleManager.leftBasket.setAnimation(22);
      BattleManager.addObject(BattleManager.leftBasket);
      BattleManager.rightBasket = new MonsterSprite();
      BattleManager.rightBasket.facingRight = false;
      BattleManager.rightBasket.spawnAt(603, -85, 256);
      BattleManager.rightBasket.setFlipped(true);
      BattleManager.rightBasket.setAnimation(22);
      BattleManager.addObject(BattleManager.rightBasket);
      // Script 0 ends before initBattle and reads ballSprite.cameraMode.
      BattleManager.ballSprite = new HeroSprite();
      GameCanvas.matchClock = matchDuration() + timeOffset();
      target = null;
      viewX = 320 - 120;
      viewY = 0;
      frozen = false;
      shakeFrames = 0;
      homeScoredInEvent = false;
      GameCanvas.initSession();
      GameCanvas.resetOpponent();
      BattleManager.applyBallTint();
   }

   /**
    * Leaves a match. A new game from the title enters state 9 without loadScene, so the loader is
    * re-armed on scene 0, where the story starts.
    */
   static void reset() {
      BattleManager.objects.removeAllElements();
      court = null;
      Screen.tiles = null;
      spriteCache[Constants.spriteIds[12]] = null;
      for (int i = 0; i < Constants.skillIds.length; ++i) {
         spriteCache[Constants.spriteIds[Constants.skillIds[i]]] = null;
      }
      ScriptPlayer.release();
      loadScene(0);
   }

   /** The state-8 match tick. */
   static void update() {
      // The match holds still while paused and while a screen transition (which takes no input)
      // runs, so a kickoff is not played out before the player can press a key.
      if (GameCanvas.paused || ScreenTransition.isRunning()) {
         return;
      }
      if (ScriptPlayer.isRunning()) {
         ScriptPlayer.run(false);
      }
      BattleManager.updateObjects();
      // The tutorial steps read the ball's holder, which a new ball at kickoff does not have yet.
      if (BattleManager.ballSprite.holder != null) {
         GameCanvas.updateUnlocks();
      }
      // End of a half, once the ball is neither in flight nor waiting for the basket.
      if (ScreenLayout.state == 2 && !HeroSprite.isBusyState()) {
         if (GameCanvas.matchHalf == 1 && GameCanvas.matchClock <= timeOffset()) {
            ScreenLayout.setState(7);
         } else if (GameCanvas.matchHalf == 2 && GameCanvas.matchClock <= 0) {
            ScreenLayout.setState(9);
         }
      }
      if (!frozen && target != null) {
         int x = target.posX - 120;
         int y = target.posY - 160;
         if (x > Screen.width - 240) {
            x = Screen.width - 240;
         }
         if (x < 0) {
            x = 0;
         }
         if (y > Screen.height - 320) {
            y = Screen.height - 320;
         }
         if (y < 0) {
            y = 0;
         }
         viewX += (x - viewX) / 4;
         viewY += (y - viewY) / 4;
      }
      if (shakeFrames > 0) {
         --shakeFrames;
      }
   }

   /** First call of every paint: full clip and origin, shifted while a shake runs. */
   static void prepare(Graphics g) {
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, 240, 320);
      if (shakeFrames > 0) {
         g.translate(0, (shakeFrames & 1) == 0 ? shakeSize : -shakeSize);
      }
   }

   static void drawScene(Graphics g) {
      if (court != null) {
         court.drawPart(g, 0, 0, 0, 0, 0, viewX, viewY);
      } else {
         ResourceUtil.fillRect(g, 0, 0, 0, 240, 320);
      }
      BattleManager.drawObjects(g);
      GameCanvas.updateTarget();
      // Before initBattle (layout state -1, or no sides yet) there are no sides to show.
      if (ScreenLayout.state != -1 && BattleManager.leftSide != null) {
         GameCanvas.drawTeams(g);
         GameCanvas.drawScoreBoard(g);
         GameCanvas.drawTarget(g);
         // These two move the layout state on, so they run only in live play.
         if (GameCanvas.gameState == 8 && !ScriptPlayer.isRunning()) {
            GameCanvas.showAlert(g);
            GameCanvas.updateMenu(g);
         }
      }
      ScreenTransition.paintPhase(g);
      if (GameCanvas.letterboxHeight > 0) {
         ResourceUtil.fillRect(g, 0, 0, 0, 240, GameCanvas.letterboxHeight);
         ResourceUtil.fillRect(g, 0, 0, 320 - GameCanvas.letterboxHeight, 240, GameCanvas.letterboxHeight);
      }
      // The key tip of script command -9, waited for in StreetSoccerScreen state 8.
      if (GameCanvas.scriptTutorialStep != -1 && GameCanvas.needsRepaint) {
         ResourceUtil.fillRect(g, 0, 0, 260, 240, 20);
         TextRenderer.setColorAndOutline(g, 16777215, 0);
         TextRenderer.drawSlidingText(g, TextRenderer.getString(334 + GameCanvas.scriptTutorialStep), 0, 264, 240, 20, 1, 17, true);
      }
   }

   static void track(Actor a) {
      target = a;
   }

   /** Screen quake of amount pixels; frames -1 is the default length. */
   static void shake(int amount, int frames, boolean flag) {
      shakeSize = amount;
      shakeFrames = frames == -1 ? 10 : frames;
   }

   /** A script has ended: the view goes back to play. */
   static void setState(int cameraMode) {
      mode = cameraMode;
   }

   static void setVisible(boolean v) {
      active = v;
   }

   /** Length of one half in ms. */
   static int matchDuration() {
      return 60000;
   }

   /** Subtracted from matchClock during the first half, which starts at two halves. */
   static int timeOffset() {
      return matchDuration();
   }
}
