/*
 * Runs the game's frame loop and draws every screen. run() repaints, pads each frame to at least
 * 83 ms, counts down the match clock and serves platform requests until gameState becomes 11.
 * paint() draws the screen chosen by gameState, then the dialog panel, guide hint, full-screen
 * message and transition, and afterwards hands input and the per-frame update to
 * StreetSoccerScreen. setState changes screens and resets the cursors, slide animations and frame
 * counter shared with StreetSoccerScreen. Static helpers also raise tutorial steps, filter keys
 * during guided sequences, draw in-match overlays, parse commentary and script commands, and save
 * and load progress in one field order.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas implements CanvasConstants, Constants, Runnable {

    /**
     * Shared generator, created in the constructor with the current time as seed, so each run
     * gives different results.
     */
    public static Random random;
    /**
     * Set at the start of every paint call. All static draw helpers below write through it, so
     * they only work inside paint or code that paint calls.
     */
    private static Graphics screenGraphics; // 屏幕图形对象引用
    private GameDoMidlet midlet;
    /**
     * Read once in the constructor after full-screen mode is on. drawSoftKeys anchors its labels
     * to this corner, and the loading screen derives its percent line from the height.
     */
    private static int screenWidth; // 屏幕宽
    private static int screenHeight; // 屏幕高
    /**
     * A non-null value is handed to platformRequest by run() after the next frame and then
     * cleared, whether or not the request throws.
     */
    static String platformUrl;
    /**
     * Selects the branch of paint. The value 11 ends the loop in run() and destroys the
     * application; state 50 writes 11 directly without going through setState.
     */
    public static int gameState;
    /**
     * setState and showNotify zero it, and paint adds one after each frame's state drawing.
     * Blinking text, the loading percentage and the logo sequence all read it.
     */
    public static int stateTick;
    /**
     * Wall-clock time at the start of the current run() iteration; frameElapsed is measured from
     * it both after repaint and while padding the frame.
     */
    private static long frameStartTime;
    private static long frameElapsed;
    /**
     * Set by pauseGame; while true, paint draws only the pause screen.
     */
    public static boolean paused;
    /**
     * Indexed by drawSoftKeys: the yes/no prompts in states 23, 42 and 50 pass 3 and 4, and
     * screens with only a back key pass -1 and 1.
     */
    private static String[] softKeyLabels = { "确定", "返回", "取消", "是", "否" };
    static int lastLevel;
    public static boolean skipSplash;
    public static int frameIndex;
    public static boolean optionFlag;
    static int pendingIndex;
    static boolean unlockActive;
    /**
     * True while a tutorial step has been detected but not yet acted on. It blocks further
     * detection in updateUnlocks and makes isUnlocked refuse every other step.
     */
    static boolean unlockPending;
    static boolean tutorialSoloUpdate;
    /**
     * One entry per row of tutorialSteps, marking steps already handled. It is saved and loaded
     * with the game and replaced by resetAll.
     */
    static boolean[] unlockedFlags = new boolean[tutorialSteps.length];
    /**
     * Frames updateUnlocks waits before checking again; isUnlocked and step 1 set it to 12.
     */
    static int unlockDelay;
    /**
     * Step currently pending or last handled, -1 until a step begins. updateUnlocks only scans for
     * steps 2 and later once this has reached 2.
     */
    static int unlockIndex = -1;
    static boolean tutorialForcedDefense;
    /**
     * Guided-sequence state. guideKind picks how paint draws the hint, and guideStep indexes both
     * the table row used by advanceGuide and tutorial2Targets in canAct; guideStep is -1 when
     * idle.
     */
    static boolean guideActive;
    static int guideStep = -1;
    static int guideKind = -1;
    /**
     * Entry 0 is set when every tutorial step is done; the array is saved with the game and
     * replaced by resetAll.
     */
    static boolean[] rewardFlags = new boolean[5];
    /**
     * Bottom strip message drawn by drawScoreBoard. popupShowing blocks new ones, popupCode picks
     * the early-close rule there, and popupFrames counts its frames up to 60.
     */
    private static String popupMessage;
    private static int popupCode;
    private static boolean popupShowing;
    private static int popupFrames;
    private static String[] sideNames;
    /**
     * Chooses the background of state 61: the field map when true, the match scene when false.
     */
    static boolean shopOverField;
    /**
     * Frame of the three-frame field map slide; drawFieldScreen clears slideActive when this
     * reaches 3.
     */
    static int slideStep;
    static boolean slideActive;
    /**
     * Indexed by team id as stored in opponentTeams. A false entry puts a marker on that card in
     * the opponent picker. Saved with the game.
     */
    static boolean[] unlockedTeams;
    /**
     * Starts at 1, is saved and restored, and resetAll sets it back to 1.
     */
    static int difficulty;
    /**
     * Horizontal card animation shared by the opponent picker (state 89) and the versus slide-in
     * (state 890); setState zeroes both values.
     */
    static int slideSpeed;
    static int slideOffset;
    /**
     * The three entries listed by drawHalftime, highlighted by menuCursor.
     */
    private static String[] menuItems;
    /**
     * When true, state 90 plays hint frame 45 once no transition is running, then clears this
     * flag.
     */
    static boolean lineupHintPending;
    static int expReward;
    static int moneyReward;
    /**
     * Frame played as the banner on the result screen (state 103).
     */
    static int resultBannerAnim;
    /**
     * Phase of the result screen: 0 plays the banner, 1 plays the win or loss pose, and 2 chains
     * poses through nextPose.
     */
    static int phaseIndex;
    /**
     * Current pose of each home unit during phase 2 of the result screen.
     */
    private static int poseA;
    private static int poseB;
    /**
     * Pool that nextPose draws from for poses that map to themselves in nextPoses.
     */
    private static int[] randomPoses;
    /**
     * Timeline of the prize box screen (state 104). paint itself advances it only from 20 to 29,
     * and jumps it to 50 after the reveal animation.
     */
    static int prizeBoxTick;
    public static boolean soundOn;
    public static int soundLevel;
    public static int soundCount;
    /**
     * String id of the tip on the loading screen; a new id is drawn from 709 to 720 each time
     * state 9 is entered.
     */
    private static int loadingTip;
    /**
     * Remaining match time in milliseconds. run() subtracts real frame time only during open play,
     * and drawScoreBoard shows it in seconds.
     */
    static long matchClock;
    /**
     * Index into halfNames for the score board. In half 1, Camera.timeOffset() is also subtracted
     * from the displayed time. Saved with the game.
     */
    static int matchHalf;
    /**
     * Scores kept after a match. The result screen and nextPose compare them to choose win or loss
     * poses. Saved with the game.
     */
    static int lastHomeScore;
    static int lastAwayScore;
    static boolean flagE;
    private static String[] halfNames;
    /**
     * Total shown in the help page counter of state 5, whose pages are strings 709 + menuCursor.
     */
    static int helpPageCount;
    /**
     * Top y of the first credit line. drawCredits moves it up 2 per frame, and setState(6)
     * restarts it at 296.
     */
    private static int creditsY;
    /**
     * Credit string ids and their count, filled by setState(6) with the 12 ids from 693 to 704.
     */
    private static int[] scrollItems;
    private static int scrollCount;
    public static int letterboxHeight;
    public static Actor cacheEntries;
    /**
     * Non-zero while the alert clip of kind popupKind plays in showAlert. It is cleared when that
     * clip's drawFrame returns true, and by updateMenu when a layout clip ends.
     */
    private static int popupDelay;
    private static int popupKind;
    /**
     * Animation of sprite cache 33 being played by drawTarget, or -1. setDialog ignores requests
     * while one plays.
     */
    private static int pendingDialog;
    public static boolean extraFlag;
    /**
     * Speech line over a unit: targetTextId is the string id or -1, targetUnit is the unit it
     * follows, and targetTimer holds the frames left.
     */
    private static int targetTextId;
    private static Player targetUnit;
    private static int targetTimer;
    /**
     * Bit masks per icon for showTarget; entry 0 also serves as a general fallback mask there.
     */
    private static int[] keyMask;
    public static boolean hintFlag;
    private static long sessionStart;
    /**
     * Full-screen message opened by showMessage. While popupActive is set, paint dims the screen
     * and scans popupText. popupTimer counts its frames, and initSession sets it to -1.
     */
    private static int popupTimer;
    static boolean popupActive;
    static String popupText;
    /**
     * Sprite sets loaded lazily and then kept: spriteGame, spriteAlert and spriteMenu in
     * loadSprites, spriteField with its masked clip in drawFieldScreen, and spriteIntro in
     * drawIntroBackground.
     */
    static Bitmap spriteGame;
    static Bitmap spriteAlert;
    static Bitmap spriteField;
    private static Bitmap fieldClip;
    static Bitmap spriteIntro;
    static Bitmap spriteSpare;
    /**
     * Logo shown in the first 18 frames of state 22; released together with introClip when that
     * state ends.
     */
    private static Image logoImage;
    private static Bitmap introClip;
    private static Bitmap alertClip;
    static Bitmap spriteMenu;
    /**
     * Commentary being shown. setCommentary fills the line arrays, commentaryIndex selects the
     * line, commentaryCount says how many are valid, and commentaryWidth is the scan width.
     */
    public static int commentaryIndex;
    public static int commentaryWidth;
    public static int commentaryCount;
    /**
     * Scratch string reused by paint cases, loadSprite and setCommentary; its value does not carry
     * meaning between calls.
     */
    private static String textBuffer;
    /**
     * One entry per commentary line: -1 for no speaker, 0 to 9 from a leading digit, and 10 to 35
     * from a leading lowercase letter.
     */
    private static int[] speakerCodes;
    public static String[] commentaryLines;
    public static int skillCount;
    public static int skillIndex;
    /**
     * Raised by startGuide, markInput and script command -9. It is cleared by setState unless
     * Camera.mode is 4, and by the result screen on each frame.
     */
    public static boolean needsRepaint;
    /**
     * Seconds accumulated by saveTime across sessions.
     */
    private static int totalPlayTime;
    /**
     * Set by script command -9 from the ones and tens digits of its value; both stay -1 until
     * then.
     */
    static int scriptTutorialStep;
    static int matchDigitTen;
    /** +50 on each win or draw (transition 13); nothing reads it. */
    static int winPoints;
    /** Set by ScriptPlayer when a finished script hands over to transition 12; nothing reads it. */
    static boolean pendingReturn;

    static {
        // sideNames labels the two entries of state 51, and unlockedTeams has one entry per team
        // id, 7 in all.
        sideNames = new String[] { "我方", "对方" };
        unlockedTeams = new boolean[7];
        difficulty = 1;
        menuItems = new String[] { "开始比赛", "更换装备", "更换上场球员" };
        randomPoses = new int[] { 1, 2, 3, 9, 11, 18, 3, 24, 31, 32, 33, 33, 33 };
        // Index 0 is empty, so matchHalf 0 shows no label on the score board.
        halfNames = new String[] { "", "上半场", "下半场", "加时上", "加时下" };
        helpPageCount = 12;
        // -1 means no dialog animation and no speech line is pending.
        pendingDialog = -1;
        targetTextId = -1;
        // 22 masks, so showTarget needs an icon below 22.
        keyMask = new int[] { 30, 542, 256, 64, 1054, 128, 32, 256, 542, 64, 1054, 32, 128, 30, 256, 64, 128, 32, 542, 30, 0, 0 };
        // Both commentary arrays have 30 slots, the most lines setCommentary can fill.
        speakerCodes = new int[30];
        commentaryLines = new String[30];
        scriptTutorialStep = -1;
        matchDigitTen = -1;
    }

    /**
     * Puts the canvas in full-screen mode before reading its size, so screenWidth and screenHeight
     * hold the full-screen values, and starts on the loading screen (state 1). Fonts, the menu
     * music holder and Flags are set up here, before run() paints anything.
     */
    GameCanvas(GameDoMidlet midlet) {
        this.midlet = midlet;
        paused = false;
        random = new Random(System.currentTimeMillis());
        gameState = 1;   // 初始为 1（加载页）
        stateTick = 0;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        TextRenderer.initFonts();
        StreetSoccerScreen.music = new MenuCursor();
        Flags.init(this.midlet);
    }

    /**
     * When the canvas is hidden, the game pauses, which also stops playing music, and
     * StreetSoccerScreen.busy is raised.
     */
    protected final void hideNotify() {
        pauseGame();
        StreetSoccerScreen.busy = true;
    }

    /**
     * On return, the frame counter restarts except in states 1, 9, 15, 18 and 40. All keys are
     * released so a key held while hidden does not stay down.
     */
    protected final void showNotify() {
        if (gameState != 1 && gameState != 9 && gameState != 15 && gameState != 18 && gameState != 40) {
            stateTick = 0;
        }
        KeyState.resetKeys();
    }

    /**
     * Draws the modal dialog over the current screen while StreetSoccerScreen.dialogActive is set.
     * The panel animation plays first; text and controls appear, and awaitingChoice is raised,
     * only on frames where drawFrame returns true.
     */
    private static void drawPanel() {
        if (StreetSoccerScreen.dialogActive) {
            ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
            boolean done;
            // Types 1, 3 and 7 always use frame 33; other types use dialogAnim.
            if (StreetSoccerScreen.dialogType == 1 || StreetSoccerScreen.dialogType == 7 || StreetSoccerScreen.dialogType == 3) {
                done = spriteGame.drawFrame(screenGraphics, 33, 120, 160, 0, 0, 0, false);
            } else {
                done = spriteGame.drawFrame(screenGraphics, StreetSoccerScreen.dialogAnim, 120, 160, 0, 0, 0, false);
            }
            if (done) {
                StreetSoccerScreen.awaitingChoice = true;
                if (StreetSoccerScreen.dialogType == 4) {
                    // Type 4 lists six stat changes in two columns of three rows. Row r sits at x
                    // 65 + 58 * ((r - 1) % 2), y 138 + 18 * ((r - 1) / 2), so row 4 lands at (123,
                    // 156).
                    for (int row = 1; row <= 6; row++) {
                    	TextRenderer.drawMarkupLine(screenGraphics, describeDelta(row, StreetSoccerScreen.oldItem, StreetSoccerScreen.newItem, false), 65 + 58 * ((row - 1) % 2), 138 + 18 * ((row - 1) / 2), 20);
                    }
                } else {
                	TextRenderer.setColorAndOutline(screenGraphics, 8421496, 0);
                	TextRenderer.drawScrolling(screenGraphics, StreetSoccerScreen.message, 60, 120, 130, 60, 20);
                }
                // The controls depend on the screen beneath: states 89 and 81 use the bottom bar,
                // other states the button pair, and the main menu (state 2) shows soft keys only
                // from stage 11 on.
                if (gameState == 89 || gameState == 81) {
                    drawBottomBar(3, 1);
                    return;
                }
                if (gameState != 2) {
                    drawButtons(3, 1);
                    return;
                }
                if (gameState == 2 && StreetSoccerScreen.stageIndex >= 11) {
                    drawSoftKeys(0, 1);
                }
            }
        }
    }

    /**
     * Draws one frame: either the pause screen, or the screen for gameState followed by overlays.
     * It then runs input handling and the per-frame update. An exception is printed and the rest
     * of that frame is dropped instead of ending the loop.
     */
    public final void paint(Graphics graphics) {
        try {
            screenGraphics = graphics; // 将屏幕图形对象引用赋给成员变量
            // paintIdle and Camera.prepare run every frame, paused or not, before anything else is
            // drawn.
            ScreenTransition.paintIdle(graphics);
            Camera.prepare(screenGraphics);

            // While paused, the state switch, stateTick and overlays are all skipped, but input
            // handling and tick at the end still run.
            if (paused) {
                if (paused) {
                    screenGraphics.setColor( 0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setColor( 16777215);
                    TextRenderer.drawAligned(screenGraphics, "暂  停", 120, 160, 33);
                    TextRenderer.drawAligned(screenGraphics, "返回", 240, 320, 40);
                }
            } else {
            	TextRenderer.setDefaultStyle(screenGraphics, 0);
                // Each case draws a full screen. Cases that play a sprite animation move on when
                // drawFrame returns true.
                switch (gameState) {
                    case 1: {
                        ResourceUtil.fillRect(screenGraphics, 0, 0, 0, 240, 320);
                        TextRenderer.drawOutlined(screenGraphics, "加载中...", 120, 310, 16777215, 16742957, 33);
                        break;
                    }
                    case 2: {
                        drawIntroBackground(0);
                        ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 260, 240, 40);
                        // The highlighted entry comes from mainMenuItems. The bar frame beneath is
                        // 4 or 3 while one of those key masks is held, and 2 otherwise.
                        spriteIntro.drawFrame(screenGraphics, mainMenuItems[StreetSoccerScreen.mainMenuIndex], 120, 270, 0, 0, 0, false);
                        if (KeyState.isPressed(16400)) {
                            spriteIntro.drawFrame(screenGraphics, 4, 120, 270, 0, 0, 0, false);
                            break;
                        }
                        if (KeyState.isPressed(32832)) {
                            spriteIntro.drawFrame(screenGraphics, 3, 120, 270, 0, 0, 0, false);
                            break;
                        }
                        spriteIntro.drawFrame(screenGraphics, 2, 120, 270, 0, 0, 0, false);
                        break;
                    }
                    case 3: {
                        screenGraphics.setColor( 0);
                        screenGraphics.fillRect(0, 0, 240, 320);
                        drawBackdrop();
                        if (spriteIntro != null) {
                            spriteIntro.drawFrame(screenGraphics, 0, 0, 320, 0, 0, 0, true);
                        }
                        ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
                        textBuffer = "<<   声音：";
                        // Any music volume above 0 counts as sound on.
                        if (StreetSoccerScreen.music.volume > 0) {
                            textBuffer += "开";
                        } else {
                            textBuffer += "关";
                        }
                        textBuffer += "   >>";
                        TextRenderer.setColorAndOutline(screenGraphics, 16742957, 0);
                        TextRenderer.drawTextBlock(screenGraphics, textBuffer, 120, 160, 3, 240);
                        drawSoftKeys(-1, 1);
                        break;
                    }
                    case 4: {
                        drawIntroBackground(0);
                        // Blink: the prompt is visible when stateTick % 5 is 2, 3 or 4, so three
                        // frames in five.
                        if (stateTick % 5 >= 2) {
                        	TextRenderer.drawOutlined(screenGraphics, "按任意键继续", 120, 270, 16742957, 0, 33);
                        }
                        break;
                    }
                    case 5: {
                        screenGraphics.setColor( 0);
                        screenGraphics.fillRect(0, 0, 240, 320);
                        drawBackdrop();
                        if (spriteIntro != null) {
                            spriteIntro.drawFrame(screenGraphics, 0, 0, 320, 0, 0, 0, true);
                        }
                        ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
                        // Help pages are strings 709 + menuCursor, the same range loadingTip draws
                        // from.
                        textBuffer = TextRenderer.getString(709 + StreetSoccerScreen.menuCursor);
                        screenGraphics.setColor(16777215);
                        TextRenderer.setColorAndOutline(screenGraphics, 16742957, 0);
                        TextRenderer.drawWrappedLines(screenGraphics, textBuffer, 120, 160, 17, 180, 100);
                        // The counter is 1-based: menuCursor 0 with helpPageCount 12 shows "1/12".
                        textBuffer = "<   " + (StreetSoccerScreen.menuCursor + 1) + "/" + helpPageCount + "   >";
                        TextRenderer.drawOutlined(screenGraphics, textBuffer, 120, 270, 16777215, 0, 33);
                        drawSoftKeys(-1, 1);
                        break;
                    }
                    case 6: {
                        drawCredits();
                        break;
                    }
                    case 8: {
                        Camera.drawScene(screenGraphics);
                        break;
                    }
                    case 9: {
                        screenGraphics.setClip(0, 0, 240, 320);
                        ResourceUtil.fillRect(screenGraphics, 16777215, 0, 0, 240, 320);
                        // The percentage is stateTick * 100 / 23 and is drawn only up to stateTick
                        // 14, so it climbs to 60 before disappearing. With a height of 320 it sits
                        // at y 276.
                        if (stateTick <= 14) {
                            int total = 23;
                            int y = (screenHeight << 2) / 5 + 20;
                            int percent = stateTick * 100 / total;
                            TextRenderer.drawOutlined(screenGraphics, new StringBuffer().append(percent).append("%").toString(), 120, y, 3750201, 12961221, 3);
                        }
                        TextRenderer.setColorAndOutline(screenGraphics, 3750201, 12961221);
                        // loadingTip was picked in setState(9).
                        TextRenderer.drawWrappedLines(screenGraphics, TextRenderer.getString(loadingTip), 120, 50, 1, 220, -1);
                        break;
                    }
                    case 21: {
                        Camera.drawScene(screenGraphics);
                        drawCommentary();
                        break;
                    }
                    case 22: {
                        // Logo sequence: the clip is loaded on first entry, the logo image shows
                        // for 18 frames, and then the clip plays until it returns true, which
                        // jumps stateTick to 37.
                        if (introClip == null) {
                            introClip = loadSprite(0, 4);
                            introClip.setup(0, 0, -1, -1);
                            introClip.load();
                        }
                        if (stateTick < 18) {
                            ResourceUtil.fillRect(screenGraphics, 16777215, 0, 0, 240, 320);
                            if (logoImage == null) {
                                try {
                                    // A missing or unreadable logo is ignored, and the white fill
                                    // above stays instead.
                                    logoImage = Image.createImage("/logo1.png");
                                } catch (Exception e) {
                                }
                            }
                            if (logoImage != null) {
                                screenGraphics.setColor( 16552964);
                                screenGraphics.fillRect(0, 0, 240, 320);
                                // Anchor 3 combines Graphics.HCENTER and Graphics.VCENTER, which
                                // centres the logo on (120, 160).
                                screenGraphics.drawImage(logoImage, 120, 160, 3);
                            }
                        } else {
                            ResourceUtil.fillRect(screenGraphics, 16777215, 0, 0, 240, 320);
                            if (introClip.drawFrame(screenGraphics, 0, 120, 160, 0, 0, 0, false)) {
                                stateTick = 37;
                            }
                        }
                        // Reaching 37, either from the clip or by counting, drops both images,
                        // moves to the sound prompt and asks for a garbage collection.
                        if (stateTick >= 37) {
                            introClip = null;
                            logoImage = null;
                            setState(23);
                            System.gc();
                        }
                        break;
                    }
                    case 23: {
                        screenGraphics.setColor( 0);
                        screenGraphics.fillRect(0, 0, 240, 320);
                        TextRenderer.drawOutlined(screenGraphics, "是否开启声音？", 120, 160, 16742957, 0, 33);
                        drawSoftKeys(3, 4);
                        break;
                    }
                    case 24: {
                        ScreenTransition.paintRipple(screenGraphics);
                        break;
                    }
                    case 42: {
                        clearScreen();
                        drawSoftKeys(3, 4);
                        screenGraphics.setColor( 16777215);
                        TextRenderer.drawAligned(screenGraphics, TextRenderer.getString(734), 120, 140, 33);
                        TextRenderer.drawAligned(screenGraphics, TextRenderer.getString(735), 120, 160, 33);
                        TextRenderer.drawAligned(screenGraphics, TextRenderer.getString(736), 120, 180, 33);
                        // The confirm key alone (131072 with no bit of 327712) returns to the main
                        // menu and clears keys so the press is not seen again there.
                        if (!KeyState.isPressed(327712) && KeyState.isPressed(131072)) {
                            setState(2);
                            KeyState.resetKeys();
                        }
                        break;
                    }
                    case 50: {
                        clearScreen();
                        drawSoftKeys(3, 4);
                        screenGraphics.setColor( 16777215);
                        TextRenderer.drawAligned(screenGraphics, "确定退出吗？", 120, 160, 33);
                        // Confirming exit writes 11 straight into gameState, without setState, so
                        // run() leaves its loop after this frame and destroys the application.
                        if (KeyState.isPressed(327712)) {
                            gameState = 11;
                            break;
                        }
                        if (KeyState.isPressed(131072)) {
                            setState(2);
                            KeyState.resetKeys();
                        }
                        break;
                    }
                    case 51: {
                        drawSideNames();
                        break;
                    }
                    case 52: {
                        Camera.drawScene(screenGraphics);
                        ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
                        spriteGame.drawFrame(screenGraphics, 30, 120, 160, 0, 0, 0, true);
                        TextRenderer.drawOutlined(screenGraphics, "场上球员", 120, 58, 16777215, 0, 3);
                        // A scrollCount of 0 shows the home pair; any other value shows the away
                        // pair.
                        if (StreetSoccerScreen.scrollCount == 0) {
                            drawLineup();
                        } else {
                            drawAwayLineup();
                        }
                        drawButtons(-1, 1);
                        break;
                    }
                    case 60: {
                        drawMenuList(pauseMenuItems, 40); // 主菜单图标序号
                        break;
                    }
                    case 61: {
                        // The shop over the map (state 61) uses the field map as background when
                        // shopOverField is set.
                        if (shopOverField) {
                            drawFieldScreen();
                        } else {
                            Camera.drawScene(screenGraphics);
                        }
                        ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
                        spriteGame.drawFrame(screenGraphics, 89, 120, 160, 0, 0, 0, false);
                        spriteGame.drawFrame(screenGraphics, modeFrames[StreetSoccerScreen.shopCursor], 120, 160, 0, 0, 0, true);
                        drawButtons(3, 1);
                        break;
                    }
                    case 62: {
                        drawMenuList(cityMenuItems, 30);
                        break;
                    }
                    case 81: {
                        drawFieldScreen();
                        break;
                    }
                    case 82: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 22, 120, 160, 0, 0, 0, true);
                        TextRenderer.drawOutlined(screenGraphics, "道具购买", 120, 58, 16777215, 0, 3);
                        drawItemGrid(StreetSoccerScreen.itemIds, true);
                        // The cursor follows columnIndex and the row pageIndex % 2, 34 pixels
                        // apart, so column 2 on an odd page sits at (129, 126).
                        drawCursor(61 + 34 * StreetSoccerScreen.columnIndex, 92 + 34 * (StreetSoccerScreen.pageIndex % 2));
                        if (StreetSoccerScreen.itemIndex < StreetSoccerScreen.itemIds.length) {
                            drawItemIfSelected(StreetSoccerScreen.itemIds[StreetSoccerScreen.itemIndex], true, true);
                        }
                        drawCentered(TextRenderer.getString(440), 52, 0, 136);
                        drawButtons(2, 1);
                        drawMoneyFooter();
                        break;
                    }
                    case 83: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 14, 120, 160, 0, 0, 0, true);
                        TextRenderer.drawOutlined(screenGraphics, "球员交易", 120, 58, 16777215, 0, 3);
                        drawPlayerCard(StreetSoccerScreen.tradePlayers[StreetSoccerScreen.menuCursor], 80, 135, true, false, 0);
                        drawBenchList(StreetSoccerScreen.tradePlayers);
                        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
                        // Entries below 0 are empty. Only filled entries get stat lines, while
                        // getPlayerStat gives 0 as the price of an empty one.
                        if (StreetSoccerScreen.tradePlayers[StreetSoccerScreen.menuCursor] >= 0) {
                            drawSlotsDown(StreetSoccerScreen.tradePlayers[StreetSoccerScreen.menuCursor], -1, 45, 177);
                        }
                        TextRenderer.drawOutlined(screenGraphics,  "身价：" + getPlayerStat(StreetSoccerScreen.tradePlayers[StreetSoccerScreen.menuCursor], 14), 90, 163, 16742957, 0, 3);
                        drawMoneyFooter();
                        drawButtons(2, 1);
                        break;
                    }
                    case 89: {
                        drawOpponentSelect();
                        break;
                    }
                    case 90: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 30, 120, 160, 0, 0, 0, true);
                        TextRenderer.drawOutlined(screenGraphics, "更换上场球员", 120, 58, 16777215, 0, 3);
                        drawLineup();
                        // The selection bar, moving 69 pixels per lineup slot, appears only once
                        // matchStarted is set.
                        if (StreetSoccerScreen.matchStarted) {
                            spriteGame.drawFrame(screenGraphics, 31, 120, 160 + 69 * StreetSoccerScreen.lineupSlot, 0, 0, 0, true);
                        }
                        drawButtons(3, 1);
                        // The hint plays only when no transition runs. When frame 45 returns true,
                        // the flag is cleared and the animation rewound so the next hint starts
                        // from the beginning.
                        if (!ScreenTransition.isRunning() && lineupHintPending && spriteGame.drawFrame(screenGraphics, 45, 120, 160 + 102 * StreetSoccerScreen.lineupSlot, 0, 0, 0, false)) {
                            lineupHintPending = false;
                            spriteGame.resetAnimation(45);
                        }
                        drawMoneyFooter();
                        break;
                    }
                    case 91: {
                        drawBackdrop();
                        // This screen sets matchStarted on every frame, so drawEquipment always
                        // shows its cursor here.
                        StreetSoccerScreen.matchStarted = true;
                        spriteGame.drawFrame(screenGraphics, 15, 120, 160, 0, 0, 0, true);
                        TextRenderer.drawOutlined(screenGraphics, "道具更换", 120, 58, 16777215, 0, 3);
                        drawEquipment(StreetSoccerScreen.equipSlot);
                        drawButtons(4, 1);
                        drawMoneyFooter();
                        break;
                    }
                    case 92: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 22, 120, 160, 0, 0, 0, true);
                        TextRenderer.drawOutlined(screenGraphics, "道具更换", 120, 58, 16777215, 0, 3);
                        drawItemGrid(StreetSoccerScreen.slotItems, false);
                        drawCursor(61 + 34 * StreetSoccerScreen.columnIndex, 92 + 34 * (StreetSoccerScreen.pageIndex % 2));
                        if (StreetSoccerScreen.itemIndex < StreetSoccerScreen.slotItems.length) {
                            drawItemIfSelected(StreetSoccerScreen.slotItems[StreetSoccerScreen.itemIndex], false, false);
                            drawButtons(7, 1);
                        } else {
                            drawButtons(-1, 1);
                        }
                        drawMoneyFooter();
                        break;
                    }
                    case 94: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 14, 120, 160, 0, 0, 0, true);
                        TextRenderer.drawOutlined(screenGraphics, "更换上场球员", 120, 58, 16777215, 0, 3);
                        int playerId;
                        drawPlayerCard(playerId = StreetSoccerScreen.visiblePlayers[StreetSoccerScreen.menuCursor], 80, 135, true, true, StreetSoccerScreen.playerStats[1][playerId]);
                        drawBenchList(StreetSoccerScreen.visiblePlayers);
                        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
                        if (playerId >= 0) {
                            drawSlotsDown(playerId, StreetSoccerScreen.playerStats[1][playerId], 45, 177);
                        }
                        // Experience is shown as current / levelExp at the player's level, taken
                        // from playerStats rows 2 and 1.
                        textBuffer = "经验：" + StreetSoccerScreen.playerStats[2][playerId] + "/";
                        textBuffer += levelExp[StreetSoccerScreen.playerStats[1][playerId]];
                        TextRenderer.drawOutlined(screenGraphics, textBuffer, 90, 163, 16742957, 0, 3);
                        drawButtons(3, 1);
                        drawMoneyFooter();
                        break;
                    }
                    case 100: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 14, 120, 160, 0, 0, 0, true);
                        spriteGame.drawFrame(screenGraphics, 11, 120, 160, 0, 0, 0, true);
                        // States 100 to 102 act as tabs. Before matchStarted is set, only the tab
                        // arrows and a button appear; after it, the tab's content is drawn.
                        if (StreetSoccerScreen.matchStarted) {
                            int playerId;
                            drawPlayerCard(playerId = StreetSoccerScreen.visiblePlayers[StreetSoccerScreen.menuCursor], 80, 135, true, true, StreetSoccerScreen.playerStats[1][playerId]);
                            drawBenchList(StreetSoccerScreen.visiblePlayers);
                            TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
                            if (playerId >= 0) {
                                drawSlotsDown(playerId, StreetSoccerScreen.playerStats[1][playerId], 45, 177);
                            }
                            textBuffer =  "经验：" + StreetSoccerScreen.playerStats[2][playerId] + "/";
                            textBuffer += levelExp[StreetSoccerScreen.playerStats[1][playerId]];
                            TextRenderer.drawOutlined(screenGraphics, textBuffer, 90, 163, 16742957, 0, 3);
                            drawButtons(-1, 1);
                        } else {
                            drawArrows(176, 56);
                            drawButtons(4, 1);
                        }
                        drawMoneyFooter();
                        break;
                    }
                    case 101: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 15, 120, 160, 0, 0, 0, true);
                        spriteGame.drawFrame(screenGraphics, 12, 120, 160, 0, 0, 0, true);
                        if (StreetSoccerScreen.matchStarted) {
                            drawEquipment(StreetSoccerScreen.equipSlot);
                            drawButtons(3, 1);
                        } else {
                            drawArrows(176, 56);
                            drawButtons(4, 1);
                        }
                        drawMoneyFooter();
                        break;
                    }
                    case 102: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 22, 120, 160, 0, 0, 0, true);
                        spriteGame.drawFrame(screenGraphics, 13, 120, 160, 0, 0, 0, true);
                        if (StreetSoccerScreen.matchStarted) {
                            drawItemGrid(StreetSoccerScreen.itemIds, false);
                            drawCursor(61 + 34 * StreetSoccerScreen.columnIndex, 92 + 34 * (StreetSoccerScreen.pageIndex % 2));
                            if (StreetSoccerScreen.itemIndex < StreetSoccerScreen.itemIds.length) {
                                drawItemIfSelected(StreetSoccerScreen.itemIds[StreetSoccerScreen.itemIndex], false, false);
                            }
                            drawButtons(3, 1);
                        } else {
                            drawArrows(176, 56);
                            drawButtons(4, 1);
                        }
                        drawMoneyFooter();
                        break;
                    }
                    case 103: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 46, 120, 160, 0, 0, 0, false);
                        drawMoneyFooter();
                        needsRepaint = false;
                        // Phase 0 waits for the banner. Phase 1 plays the win pose 24 or loss pose
                        // 25 on both home units until unit 0's animation ends, and then phase 2
                        // chains poses starting from pose 1.
                        if (phaseIndex == 0) {
                            if (spriteGame.drawFrame(screenGraphics, resultBannerAnim, 120, 160, 0, 0, 0, false)) {
                                phaseIndex = 1;
                            }
                        } else if (phaseIndex == 1) {
                            spriteGame.drawFrame(screenGraphics, resultBannerAnim, 120, 160, 0, 0, 0, false);
                            // Pose 24 is used once lastHomeScore has reached lastAwayScore, 25 before;
                            // nextPose() uses the same test.
                            if (lastHomeScore >= lastAwayScore) {
                                BattleManager.leftSide.units[0].drawPose(screenGraphics, 24, 90, 180);
                                BattleManager.leftSide.units[1].drawPose(screenGraphics, 24, 150, 180);
                            } else {
                                BattleManager.leftSide.units[0].drawPose(screenGraphics, 25, 90, 180);
                                BattleManager.leftSide.units[1].drawPose(screenGraphics, 25, 150, 180);
                            }
                            if (BattleManager.leftSide.units[0].isAnimationDone()) {
                                phaseIndex = 2;
                                poseA = 1;
                                poseB = 1;
                            }
                        } else if (phaseIndex == 2) {
                            spriteGame.drawFrame(screenGraphics, resultBannerAnim, 120, 160, 0, 0, 0, false);
                            // Each unit picks its next pose only when its own animation ends, so
                            // the two can drift apart.
                            if (BattleManager.leftSide.units[0].isAnimationDone()) {
                                poseA = nextPose(poseA);
                            }
                            BattleManager.leftSide.units[0].drawPose(screenGraphics, poseA, 90, 180);
                            if (BattleManager.leftSide.units[1].isAnimationDone()) {
                                poseB = nextPose(poseB);
                            }
                            BattleManager.leftSide.units[1].drawPose(screenGraphics, poseB, 150, 180);
                        }
                        drawButtons(3, -1);
                        break;
                    }
                    case 104: {
                        drawBackdrop();
                        spriteGame.drawFrame(screenGraphics, 49, 120, 160, 0, 0, 0, false);
                        // prizeBoxTick acts as a timeline:
                        if (prizeBoxTick < 20) {
                            // Below 20, every box shows its prize at the level it would reach, and
                            // the cursor's prize is described with its price.
                            drawBoxes(0);
                            drawCursor(73 + 46 * (StreetSoccerScreen.menuCursor % 3), 128 + 45 * (StreetSoccerScreen.menuCursor / 3));
                            drawItemInfo(StreetSoccerScreen.prizeValues[StreetSoccerScreen.menuCursor], true, true);
                            drawCentered(TextRenderer.getString(596), 0, 0, 240);
                        } else if (prizeBoxTick < 30) {
                            drawBoxes(3);
                            prizeBoxTick = prizeBoxTick + 1;
                        } else if (prizeBoxTick < 40) {
                            if (spriteGame.drawFrame(screenGraphics, 50, 120, 160, 0, 0, 0, false)) {
                                spriteGame.resetAnimation(50);
                                StreetSoccerScreen.showDialog(0, 1, 33, 0);
                                StreetSoccerScreen.message =  "您获得了" + StreetSoccerScreen.boxesLeft + "次抽奖机会！";
                                prizeBoxTick = 50;
                            }
                        } else {
                            drawCursor(73 + 46 * (StreetSoccerScreen.menuCursor % 3), 128 + 45 * (StreetSoccerScreen.menuCursor / 3));
                            drawBoxes(1);
                            if (StreetSoccerScreen.boxOpened[StreetSoccerScreen.menuCursor]) {
                                drawItemInfo(StreetSoccerScreen.prizeValues[StreetSoccerScreen.menuCursor], false, true);
                            } else {
                                drawCentered(TextRenderer.getString(592), 52, 200, 136);
                            }
                        }
                        drawMoneyFooter();
                        drawButtons(3, 1);
                        break;
                    }
                    case 105: {
                        Camera.drawScene(screenGraphics);
                        TextRenderer.drawOutlined(screenGraphics, TextRenderer.getString(591), 120, 160, 16777215, 16711680, 17);
                        break;
                    }
                    case 890: {
                        drawBackdrop();
                        ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
                        // Versus slide-in: the offset grows by 20 per frame through 0, 20, 40, 60,
                        // 80 and 100. The frame drawn at 100 is the first to add the centre sprite
                        // and slider, and the offset is then held at 85.
                        Camera.spriteCache[45].drawFrame(screenGraphics, 0, slideOffset - 70, 50, 0, 0, 0, false);
                        Camera.spriteCache[45].drawFrame(screenGraphics, StreetSoccerScreen.opponentId, 240 - slideOffset, 142, 0, 0, 0, false);
                        if (slideOffset < 85) {
                            slideOffset = slideOffset + 20;
                            break;
                        }
                        Camera.spriteCache[45].drawFrame(screenGraphics, 7, 92, 144, 0, 0, 0, false);
                        drawSliderRow(65, 90);
                        slideOffset = 85;
                        slideSpeed = 0;
                        drawBottomBar(4, 1);
                        break;
                    }
                    case 900: {
                        drawHalftime();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Counted after the state's drawing, so a state entered by setState inside the
                // switch starts its next frame at 1, not 0.
                stateTick = stateTick + 1;
                // Overlays follow in a fixed order: dialog panel, guide hint, full-screen message,
                // then transition, so each later one covers the earlier ones.
                drawPanel();
                // During a guided sequence the hint is drawn over every state except 8. Kind 1
                // when not sliding, kind 2 at step 0, and kinds 3 and 4 show the commentary box.
                // Kind 2 at later steps shows only a top strip with string 365 + guideStep.
                if (gameState != 8 && guideActive) {
                    if (guideKind != 0) {
                        if (guideKind == 1 && !slideActive || guideKind == 2 && guideStep == 0 || guideKind == 3 || guideKind == 4) {
                            drawCommentary();
                        } else if (guideKind == 2) {
                            ResourceUtil.fillRect(screenGraphics, 0, 0, 0, 240, 20);
                            drawCentered(TextRenderer.getString(365 + guideStep), 0, 0, 240);
                        }
                    }
                }
                if (popupActive) {
                    // The message box advances popupTimer once per frame and draws popupText in
                    // the colour carried by TextRenderer.
                    ResourceUtil.dimScreen(screenGraphics, 0, 0, 240, 320);
                    popupTimer = popupTimer + 1;
                    Camera.spriteCache[32].drawFrame(screenGraphics, 1, 0, 160, 0, 0, 0, false);
                    TextRenderer.setDefaultStyle(screenGraphics, TextRenderer.carriedColor);
                    TextRenderer.drawScannedMarkup(screenGraphics, popupText, 10, 120, 16777215, 0, 20, 200, 2);
                }
                ScreenTransition.paintTransition(screenGraphics);
                // In state 21 the commentary is drawn again over the transition while its state is
                // 53, so it stays visible through that effect.
                if (gameState == 21 && ScreenTransition.transitionState == 53) {
                    drawCommentary();
                }
            }
            // Input and the game update run after drawing on every frame, paused ones included,
            // inside the same try block.
            StreetSoccerScreen.handleInput();
            StreetSoccerScreen.tick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen. Entering the current state again returns at once and keeps the cursors.
     * Otherwise the frame counter, shared list, grid and page cursors, camera shake and both slide
     * animations are reset, the transition is cleared and the music is updated for the new state.
     */
    public static void setState(int state) {
        if (gameState == state) {
            return;
        }
        if (Camera.mode != 4) {
            needsRepaint = false;
        }
        gameState = state;
        if (state == 6) {
            // Credits take the 12 strings from 693 to 704 and start at y 296, the bottom of their
            // clip band.
            scrollCount = 12;
            scrollItems = new int[12];
            for (int idx = 0; idx < 12; idx++) {
                scrollItems[idx] = idx + 693;
            }
            creditsY = 296;
        }
        stateTick = 0;
        StreetSoccerScreen.matchStarted = false;
        StreetSoccerScreen.itemIndex = 0;
        StreetSoccerScreen.pageIndex = 0;
        StreetSoccerScreen.columnIndex = 0;
        StreetSoccerScreen.gridPage = 0;
        StreetSoccerScreen.scrollTop = 0;
        Camera.shakeFrames = 0;
        slideOffset = 0;
        slideSpeed = 0;
        phaseIndex = 0;
        StreetSoccerScreen.menuCursor = 0;
        // State 81 overrides the cursor reset above and starts on entry 2. On stage 13 pendingSlot
        // starts at 3 instead of 0.
        if (state == 81) {
            StreetSoccerScreen.menuCursor = 2;
            StreetSoccerScreen.pendingSlot = 0;
            if (StreetSoccerScreen.stageIndex == 13) {
                StreetSoccerScreen.pendingSlot = 3;
            }
        }
        ScreenTransition.reset();
        StreetSoccerScreen.updateMusic();
        if (state == 9) {
            // A new loading tip is chosen on every entry to state 9, after the music update.
            loadingTip = ResourceUtil.randomRange(709, 720);
        }
    }

    /**
     * Frame loop of the Runnable: it repaints, pads each frame to at least 83 ms, counts down the
     * match clock, updates dialogs and serves a pending platform request, stopping once gameState
     * is 11.
     */
    public final void run() {
        while (gameState != 11) {
            frameStartTime = System.currentTimeMillis();
            repaint();
            frameElapsed = System.currentTimeMillis() - frameStartTime;
            // 每帧至少 83 毫秒
            while (frameElapsed >= 0L && frameElapsed < 83L) {
                Thread.yield();
                frameElapsed = System.currentTimeMillis() - frameStartTime;
            }
            // The clock drops by real elapsed time only in state 8 with no script, freeze, pause,
            // skill or tutorial wait, with ScreenLayout.state 2 and time left. It can end below
            // zero by less than one frame's time.
            if (gameState == 8 && !ScriptPlayer.isRunning() && !Camera.frozen && !paused && !Player.skillActive && !StreetSoccerScreen.tutorialWaiting && ScreenLayout.state == 2 && matchClock > 0L && frameElapsed > 0L) {
                matchClock = matchClock - frameElapsed;
            }
            Dialog.update();
            if (platformUrl != null) {
                try {
                    GameDoMidlet.instance.platformRequest(platformUrl);
                } catch (Exception e) {
                }
                platformUrl = null;
            }
        }
        // Reached only once gameState is 11, after the final frame.
        GameDoMidlet.instance.destroyApp(true);
    }

    /**
     * Marks the game paused unless loading (state 9) or a transition is mid-effect (phase other
     * than 0 or 100), then stops the music player if it is in state 400. Exceptions from the
     * player are swallowed.
     */
    public static void pauseGame() {
        if (gameState != 9 && (ScreenTransition.phase == 0 || ScreenTransition.phase == 100)) {
            paused = true;
        }
        try {
            // 400 为播放中状态
            if (StreetSoccerScreen.music.player != null && StreetSoccerScreen.music.player.getState() == 400) {
                StreetSoccerScreen.music.player.stop();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void reset()
    {
    }

    /**
     * Draws entries of softKeyLabels in the two bottom corners; -1 leaves a corner blank. Nothing
     * is drawn while KeyState.enabled is false.
     */
    private static void drawSoftKeys(int left, int right) {
        if (!KeyState.enabled) {
            return;
        }
        screenGraphics.setClip(0, 0, 240, 320);
        if (left != -1) {
            TextRenderer.drawOutlined(screenGraphics, softKeyLabels[left], 0, screenHeight, 16777215, 0, 36);
        }
        if (right != -1) {
            TextRenderer.drawOutlined(screenGraphics, softKeyLabels[right], screenWidth, screenHeight, 16777215, 0, 40);
        }
    }

    /**
     * Resets the clip before clearing, so a narrow clip left by an earlier helper does not keep
     * old pixels.
     */
    private static void clearScreen() {
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor( 0);
        screenGraphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Raises tutorial steps. It does nothing while a script runs, while steps are inactive or one
     * is pending, or while unlockDelay counts down. Step 1 shows at once as a full-screen message;
     * steps 2 to 5 wait for matching play and are left pending for isUnlocked.
     */
    static void updateUnlocks() {
        if (ScriptPlayer.isRunning()) {
            return;
        }
        if (!unlockActive || unlockPending) {
            return;
        }
        if (unlockDelay > 0) {
            unlockDelay = unlockDelay - 1;
            return;
        }
        // Step 1 needs no play situation: it opens message 335, marks itself done, starts the
        // 12-frame pause and moves unlockIndex on to 2.
        if (unlockIndex == 1 && !unlockedFlags[1]) {
            showMessage(335, TextRenderer.getString(335));
            unlockedFlags[1] = true;
            unlockDelay = 12;
            unlockPending = false;
            unlockIndex = unlockIndex + 1;
            return;
        }
        // Later steps need the active unit in its front court plus a situation matching the step. A
        // match marks the step pending and sets StreetSoccerScreen.tutorialWaiting, which also holds the
        // match clock in run(). Both stay set until isUnlocked() is called for that step, and only
        // the first matching step is raised in a frame.
        if (unlockIndex < 2) {
            return;
        }
        for (int idx = 0; idx < tutorialSteps.length; idx = idx + 1) {
            // Steps are tried in order, each needing the active unit in its front court, and steps
            // already done are skipped.
            if (!unlockedFlags[idx] && BattleManager.activeUnit.isInFrontcourt()) {
                if (idx == 2) {
                    if (BattleManager.activeUnit.hasBall) {
                        unlockIndex = idx;
                        unlockPending = true;
                        StreetSoccerScreen.tutorialWaiting = true;
                        return;
                    }
                } else if (idx == 3) {
                    // Step 3: the CPU side holds the ball and the active unit's bounds overlap the
                    // holder's.
                    if (BattleManager.ballSprite.holder.isCpuControlled() && ResourceUtil.rectsIntersect(BattleManager.activeUnit.bounds, BattleManager.ballSprite.holder.bounds)) {
                        unlockIndex = idx;
                        unlockPending = true;
                        StreetSoccerScreen.tutorialWaiting = true;
                        return;
                    }
                } else if (idx == 4) {
                    if (BattleManager.ballSprite.holder.isCpuControlled() && BattleManager.ballSprite.holder.isInJumpShot()) {
                        // Step 4: the CPU holder is in a jump shot at state 7 or later and within
                        // 45 pixels of the active unit, since 45 * 45 is 2025.
                        if (BattleManager.ballSprite.holder.state >= 7 && BattleManager.ballSprite.holder.squaredDistanceTo(BattleManager.activeUnit) < 2025) {
                            unlockIndex = idx;
                            unlockPending = true;
                            StreetSoccerScreen.tutorialWaiting = true;
                            return;
                        }
                    }
                } else if (idx == 5 && BattleManager.activeUnit.hasBall && BattleManager.activeUnit.isCarryingBall()) {
                    // Step 5 is raised when the active unit has the ball and isCarryingBall is
                    // true.
                    unlockIndex = idx;
                    unlockPending = true;
                    StreetSoccerScreen.tutorialWaiting = true;
                    return;
                }
            }
        }
        // With no step raised this frame, steps end once every flag is set, not only 2 to 5. That
        // turns the feature off and grants rewardFlags[0].
        boolean all = true;
        for (int idx = 0; idx < tutorialSteps.length; idx = idx + 1) {
            if (!unlockedFlags[idx]) {
                all = false;
                break;
            }
        }
        if (all) {
            unlockActive = false;
            rewardFlags[0] = true;
        }
    }

    /**
     * Tells whether the action for step idx may proceed. While a step is pending, every other step
     * reports false. For the pending step this is not a plain query: it marks the step done,
     * clears tutorialWaiting, sets hintShown on the active unit and starts the 12-frame pause. Call it only
     * when that action is really taken.
     */
    static boolean isUnlocked(int idx) {
        if (idx != unlockIndex) {
            if (unlockPending) {
                return false;
            }
            if (unlockedFlags[idx]) {
                return true;
            }
        } else {
            if (unlockPending) {
                unlockedFlags[idx] = true;
                StreetSoccerScreen.tutorialWaiting = false;
                BattleManager.activeUnit.hintShown = true;
                unlockPending = false;
                unlockDelay = 12;
                // Steps 3 and 4 also raise tutorialSoloUpdate and tutorialForcedDefense.
                if (idx == 3 || idx == 4) {
                    tutorialSoloUpdate = true;
                    tutorialForcedDefense = true;
                }
                return true;
            }
            if (unlockedFlags[idx]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a guided sequence; guideKind keeps its last value.
     */
    static void clearGuide() {
        guideActive = false;
        guideStep = -1;
    }

    /**
     * Starts a guided sequence at step 0 and requests a repaint. It is ignored while one runs, so
     * a running sequence is never restarted.
     */
    static void startGuide(int kind) {
        if (guideActive) {
            return;
        }
        guideKind = kind;
        guideActive = true;
        guideStep = 0;
        needsRepaint = true;
    }

    /**
     * Input filter for guided sequences. Paused screens and states 81, 89 and 8 are never
     * filtered. Otherwise a key passes only if its mask shares a bit with
     * tutorial2Targets[guideStep][0], so guideStep must be a valid row while guideActive is true.
     */
    static boolean canAct(int mask) {
        if (paused) {
            return true;
        }
        if (gameState == 81 || gameState == 89 || gameState == 8) {
            return true;
        }
        if (!guideActive) {
            return true;
        }
        if ((tutorial2Targets[guideStep][0] & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Moves the guide on when the current row of table matches: column 1 must equal gameState, and
     * column 2 is the expected value, where -1 accepts any value and -2 never advances. It returns
     * true only on the call that passes the last row, which also ends the guide; with a 3-row
     * table, a match at step 2 makes guideStep 3 and returns true.
     */
    static boolean advanceGuide(int[][] table, int value) {
        if (!guideActive) {
            return false;
        }
        int expected = table[guideStep][2];
        if (expected != -2 && table[guideStep][1] == gameState && (expected == -1 || value == expected)) {
            guideStep++;
            if (guideStep == table.length) {
                clearGuide();
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the bottom strip message unless one is already showing. A code other than -1 puts
     * string code before message. popupFrames restarts, so drawScoreBoard shows it for up to 60
     * frames.
     */
    static void showPopup(int code, String message) {
        if (popupShowing) {
            return;
        }
        popupCode = code;
        popupShowing = true;
        if (code != -1) {
            popupMessage = TextRenderer.getString(code) + message;
        } else {
            popupMessage = message;
        }
        popupFrames = 0;
    }

    /**
     * Draws a vertical frame menu over the match scene (state 60) or the field map. Entry idx sits
     * at y 86 + idx * spacing, and the selected entry uses its frame + 1 with cursor frame 10 on
     * it, so with spacing 40 entry 2 is at y 166.
     */
    private static void drawMenuList(int[] items, int spacing) {
        if (gameState == 60) {
            Camera.drawScene(screenGraphics);
        } else {
            drawFieldScreen();
        }
        ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
        spriteGame.drawFrame(screenGraphics, 82, 120, 160, 0, 0, 0, true);
        for (int idx = 0; idx < items.length; idx++) {
            if (StreetSoccerScreen.listIndex == idx) {
                spriteGame.drawFrame(screenGraphics, items[idx] + 1, 120, 86 + idx * spacing, 0, 0, 0, true);
            } else {
                spriteGame.drawFrame(screenGraphics, items[idx], 120, 86 + idx * spacing, 0, 0, 0, true);
            }
        }
        spriteGame.drawFrame(screenGraphics, 10, 120, 86 + StreetSoccerScreen.listIndex * spacing, 0, 0, 0, true);
        drawButtons(3, 1);
    }

    /**
     * Lists the two side names; the entry equal to scrollCount gets a different outline colour,
     * matching the lineup shown in state 52.
     */
    private static void drawSideNames() {
        ResourceUtil.fillRect(screenGraphics, 0, 0, 0, 240, 320);
        for (int idx = 0; idx < 2; idx++) {
            if (idx == StreetSoccerScreen.scrollCount) {
                TextRenderer.drawOutlined(screenGraphics, sideNames[idx], 120, 160 + idx * 20, 16777215, 16711680, 0);
            } else {
                TextRenderer.drawOutlined(screenGraphics, sideNames[idx], 120, 160 + idx * 20, 16777215, 0, 0);
            }
        }
    }

    /**
     * Right arrow frame 25 and left arrow frame 26 sit spread / 2 on either side of x 120, so a
     * spread of 216 puts them at x 228 and 12.
     */
    private static void drawArrows(int spread, int y) {
        spriteGame.drawFrame(screenGraphics, 25, 120 + spread / 2, y, 0, 0, 0, true);
        spriteGame.drawFrame(screenGraphics, 26, 120 - spread / 2, y, 0, 0, 0, true);
    }

    /**
     * Field map for states 61, 62 and 81, loading its sprites on first use. sliderOffsets holds an x,y
     * pair per cursor, so cursor c uses entries 2c and 2c + 1.
     */
    private static void drawFieldScreen() {
        ResourceUtil.fillRect(screenGraphics, 3327284, 0, 0, 240, 320);
        if (spriteField == null) {
            spriteField = loadSprite(0, 5);
            spriteField.setup(0, 0, -1, -1);
            spriteField.load();
            fieldClip = loadSprite(0, 15);
            Bitmap clipMask = loadSprite(0, 16);
            fieldClip.setupWithMask(0, 0, -1, clipMask);
            fieldClip.load();
        }
        if (slideActive) {
            // While sliding, the previous cursor's frame moves toward the new offset in thirds:
            // with slideStep 1 and a dx of 90, it is shifted 30 pixels.
            int dx = sliderOffsets[StreetSoccerScreen.menuCursor << 1] - sliderOffsets[StreetSoccerScreen.previousMenu << 1];
            int dy = sliderOffsets[(StreetSoccerScreen.menuCursor << 1) + 1] - sliderOffsets[(StreetSoccerScreen.previousMenu << 1) + 1];
            spriteField.drawFrame(screenGraphics, 1 + (StreetSoccerScreen.previousMenu << 1), 120 - sliderOffsets[StreetSoccerScreen.previousMenu << 1] - dx * slideStep / 3, 320 - sliderOffsets[(StreetSoccerScreen.previousMenu << 1) + 1] - dy * slideStep / 3, 0, 0, 0, false);
            if (++slideStep >= 3) {
                slideActive = false;
            }
        } else if (spriteField.drawFrame(screenGraphics, 1 + (StreetSoccerScreen.menuCursor << 1), 120 - sliderOffsets[StreetSoccerScreen.menuCursor << 1], 320 - sliderOffsets[(StreetSoccerScreen.menuCursor << 1) + 1], 0, 0, 0, false)) {
            if (guideActive) {
                // During a guided sequence the marker shows only for kind 1, or for kind 3 on
                // cursor 3. Otherwise the cursor's name (string 341 + cursor) is shown, with the
                // marker offset taken from pendingSlot.
                if (guideKind == 1 || guideKind == 3 && StreetSoccerScreen.menuCursor == 3) {
                    fieldClip.drawFrame(screenGraphics, 0, 120 - sliderOffsets[StreetSoccerScreen.menuCursor << 1] + labelOffsets[StreetSoccerScreen.menuCursor << 1], 320 - sliderOffsets[(StreetSoccerScreen.menuCursor << 1) + 1] + labelOffsets[(StreetSoccerScreen.menuCursor << 1) + 1], 0, 0, 0, true);
                }
            } else {
                ResourceUtil.fillRect(screenGraphics, 0, 0, 300, 240, 20);
                drawCentered(TextRenderer.getString(341 + StreetSoccerScreen.menuCursor), 45, 302, 150);
                fieldClip.drawFrame(screenGraphics, 0, 120 - sliderOffsets[StreetSoccerScreen.menuCursor << 1] + labelOffsets[StreetSoccerScreen.pendingSlot << 1], 320 - sliderOffsets[(StreetSoccerScreen.menuCursor << 1) + 1] + labelOffsets[(StreetSoccerScreen.pendingSlot << 1) + 1], 0, 0, 0, true);
            }
        }
        drawBottomBar(4, 1);
    }

    private static void drawBackdrop() {
        spriteGame.drawFrame(screenGraphics, 84, 120, 160, 0, 0, 0, true);
    }

    /**
     * The amount is wrapped in the same "[5...]" markup used for stat values and drawn at y 224.
     */
    private static void drawMoneyFooter() {
        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
        textBuffer = "金钱：";
        textBuffer = textBuffer + "[5" + Player.money + "]";
        TextRenderer.drawMarkupLine(screenGraphics, textBuffer, 120, 224, 17);
    }

    /**
     * Draws one page of up to 8 items in a 4-by-2 grid, starting at gridPage * 8. Item i sits in
     * column i % 4 and row (i % 8) / 4, so item 5 is drawn at (79, 110).
     */
    private static void drawItemGrid(int[] items, boolean shop) {
        int i;
        int start;
        for (i = start = StreetSoccerScreen.gridPage << 3; i < items.length && i < start + 8; i++) {
            int item = items[i];
            // An item shows its normal icon when owned (level 0 or more), or in the shop when
            // progress exceeds its column 9. Otherwise it uses the icon 25 frames later.
            if (shop && StreetSoccerScreen.progress > getBonus(item, 9) || StreetSoccerScreen.itemLevels[item] >= 0) {
                Camera.spriteCache[44].drawFrame(screenGraphics, item, 45 + i % 4 * 34, 76 + i % 8 / 4 * 34, 0, 0, 0, true);
            } else {
                Camera.spriteCache[44].drawFrame(screenGraphics, item + 25, 45 + i % 4 * 34, 76 + i % 8 / 4 * 34, 0, 0, 0, true);
            }
            // The number is the stored level + 1, plus one more in the shop for the level being
            // bought, so an unowned item (-1) shows 1 in the shop.
            int level = StreetSoccerScreen.itemLevels[item] + 1;
            if (shop) {
                level++;
            }
            TextRenderer.drawNumber(screenGraphics, level, 77 + i % 4 * 34, 108 + i % 8 / 4 * 34, 40, 1, -1);
        }
        // The pager's count is items.length / 4.
        drawPager(188, 88, StreetSoccerScreen.pageIndex, items.length / 4);
    }

    /**
     * Places the pager knob over 32 pixels of travel: offset = index * 32 / (count - 1), so index
     * 3 of 5 gives 24. With a count of 1 or less the division is skipped.
     */
    private static void drawPager(int x, int y, int index, int count) {
        int offset;
        offset = index << 5;
        if (count > 1) {
            offset /= count - 1;
        }
        spriteGame.drawFrame(screenGraphics, 80, x, y + offset, 0, 0, 0, true);
    }

    /**
     * Draws the six prize boxes in three columns 46 apart and two rows 45 apart, so box 4 is at
     * (102, 158). Mode 0 shows every prize, mode 1 shows opened prizes and animated closed boxes,
     * and mode 3 animates all of them. Values above 25 are money and use frame 53.
     */
    private static void drawBoxes(int mode) {
        for (int idx = 0; idx < 6; idx++) {
            if (mode == 1) {
                if (StreetSoccerScreen.boxOpened[idx]) {
                    if (StreetSoccerScreen.prizeValues[idx] > 25) {
                        Camera.spriteCache[44].drawFrame(screenGraphics, 53, 56 + idx % 3 * 46, 113 + idx / 3 * 45, 0, 0, 0, true);
                    } else {
                        Camera.spriteCache[44].drawFrame(screenGraphics, StreetSoccerScreen.prizeValues[idx], 56 + idx % 3 * 46, 113 + idx / 3 * 45, 0, 0, 0, true);
                        TextRenderer.drawNumber(screenGraphics, StreetSoccerScreen.itemLevels[StreetSoccerScreen.prizeValues[idx]] + 1, 56 + idx % 3 * 46 + 32, 113 + idx / 3 * 45 + 32, 40, 1, -1);
                    }
                } else {
                    Camera.spriteCache[44].drawPart(screenGraphics, 51, stateTick % 6, 56 + idx % 3 * 46, 113 + idx / 3 * 45, 0, 0, 0);
                }
            } else if (mode == 0) {
                if (StreetSoccerScreen.prizeValues[idx] > 25) {
                    Camera.spriteCache[44].drawFrame(screenGraphics, 53, 56 + idx % 3 * 46, 113 + idx / 3 * 45, 0, 0, 0, true);
                } else {
                    Camera.spriteCache[44].drawFrame(screenGraphics, StreetSoccerScreen.prizeValues[idx], 56 + idx % 3 * 46, 113 + idx / 3 * 45, 0, 0, 0, true);
                    int level;
                    // Before a box is opened, the preview shows one level above the number shown
                    // once it is opened.
                    if (StreetSoccerScreen.boxOpened[idx]) {
                        level = StreetSoccerScreen.itemLevels[StreetSoccerScreen.prizeValues[idx]] + 1;
                    } else {
                        level = StreetSoccerScreen.itemLevels[StreetSoccerScreen.prizeValues[idx]] + 2;
                    }
                    TextRenderer.drawNumber(screenGraphics, level, 56 + idx % 3 * 46 + 32, 113 + idx / 3 * 45 + 32, 40, 1, -1);
                }
            } else if (mode == 3) {
                Camera.spriteCache[44].drawPart(screenGraphics, 51, stateTick % 6, 56 + idx % 3 * 46, 113 + idx / 3 * 45, 0, 0, 0);
            }
        }
    }

    private static void drawCursor(int x, int y) {
        spriteGame.drawFrame(screenGraphics, 23, x, y, 0, 0, 0, true);
    }

    /**
     * Separator between describeItem parts: "[n]" when selected and a space otherwise;
     * describeStats uses the same "[n]" between its lines.
     */
    private static String selectionMark(boolean selected) {
        if (selected) {
            return "[n]";
        }
        return " ";
    }

    /**
     * Builds the markup for an item: its name, optional price, each stat it raises and its
     * description with "x" replaced. Values above 25 are money and return just the amount.
     */
    static String describeItem(int item, boolean withPrice, boolean selected) {
        String text = "";
        if (item > 25) {
            return "金钱：" + item;
        }
        text = text + TextRenderer.getString(item + 390) + selectionMark(selected);
        int level = StreetSoccerScreen.itemLevels[item];
        if (withPrice) {
            text = text + "购买价格：[7" + getBonus(item, 10) + "]" + selectionMark(selected);
        }
        // Each raised stat shows bonus + level, where level is one higher with withPrice, and 0
        // for an unowned item otherwise. An owned level 2 item with bonus 3 and withPrice shows
        // +6.
        for (int stat = 1; stat <= 6; stat++) {
            if (getBonus(item, stat) > 0) {
                String line = text + TextRenderer.getString(stat + 531) + "[5" + "+";
                level = StreetSoccerScreen.itemLevels[item];
                if (withPrice) {
                    level++;
                } else if (level < 0) {
                    level = 0;
                }
                text = line + (getBonus(item, stat) + level) + "]" + selectionMark(selected);
            }
        }
        // The description uses level as last set in the loop, or the raw stored level when no stat
        // is raised, plus 1; after the example above, x becomes 4.
        return text + TextRenderer.replaceFirst(TextRenderer.getString(item + 415), "x", "" + (level + 1));
    }

    /**
     * Six lines comparing item with other through describeDelta, with unchanged stats hidden; an
     * other of -1 gives an empty string.
     */
    static String describeStats(int item, int other) {
        if (other == -1) {
            return "";
        }
        String text = "";
        for (int stat = 1; stat <= 6; stat++) {
            text = text + describeDelta(stat, item, other, true) + "[n]";
        }
        return text;
    }

    /**
     * Compares one stat. Each item's value is its bonus plus its level, or 0 if it is unowned or
     * does not raise the stat; item -1 also counts as 0. The change other - item is tagged 5 with
     * a plus when positive, 6 with +0 when equal, and 1 when negative, with the minus coming from
     * the number: 5 against 7 gives "1-2".
     */
    private static String describeDelta(int stat, int item, int other, boolean hideZero) {
        String text = "";
        int otherValue = 0;
        int itemValue = 0;
        if (StreetSoccerScreen.itemLevels[other] >= 0 && getBonus(other, stat) > 0) {
            otherValue = getBonus(other, stat) + StreetSoccerScreen.itemLevels[other];
        }
        if (item != -1 && StreetSoccerScreen.itemLevels[item] >= 0 && getBonus(item, stat) > 0) {
            itemValue = getBonus(item, stat) + StreetSoccerScreen.itemLevels[item];
        }
        if (otherValue - itemValue != 0 || !hideZero) {
            String label = "[6" + TextRenderer.getString(stat + 531) + "]" + "[";
            if (otherValue - itemValue > 0) {
                text = label + "5+" + (otherValue - itemValue);
            } else if (otherValue - itemValue == 0) {
                text = label + "6+" + (otherValue - itemValue);
            } else {
                text = label + "1" + (otherValue - itemValue);
            }
            text = text + "]";
        }
        return text;
    }

    /**
     * Wide mode draws one sliding line at y 200. Otherwise the text fills a 136 by 54 scrolling
     * box with "[n]" separators.
     */
    private static void drawItemInfo(int item, boolean withPrice, boolean wide) {
        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
        if (wide) {
            drawCentered(describeItem(item, withPrice, false), 52, 200, 136);
            return;
        }
        TextRenderer.drawScrolling(screenGraphics, describeItem(item, withPrice, true), 45, 150, 136, 54, 0);
    }

    /**
     * Sliding text in a 20-pixel band starting 2 pixels below y.
     */
    private static void drawCentered(String text, int x, int y, int width) {
        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
        TextRenderer.drawSlidingText(screenGraphics, text, x, y + 2, width, 20, 1, 17, true);
    }

    /**
     * Opponent picker. Four teams are shown 76 pixels apart from scrollTop, wrapping around
     * opponentTeams. Teams without a unlockedTeams entry get a marker.
     */
    private static void drawOpponentSelect() {
        drawBackdrop();
        spriteGame.drawFrame(screenGraphics, 85, 120, 160, 0, 0, 0, true);
        TextRenderer.drawOutlined(screenGraphics, "选择对手", 120, 40, 16777215, 0, 3);
        // Cards are clipped to the strip from x 5 to 238 and y 85 to 187.
        screenGraphics.setClip(5, 85, 233, 102);
        int base = StreetSoccerScreen.scrollTop;
        // Card idx - base sits at x 10 + 76 * (idx - base) + slideOffset, and wrapIndex keeps idx
        // inside opponentTeams.
        for (int idx = base; idx < base + 4; idx = idx + 1) {
            int teamIndex = StreetSoccerScreen.wrapIndex(idx, opponentTeams.length);
            Camera.spriteCache[45].drawFrame(screenGraphics, opponentTeams[teamIndex], 10 + (idx - base) * 76 + slideOffset, 88, 0, 0, 0, false);
            if (!unlockedTeams[opponentTeams[teamIndex]]) {
                Camera.spriteCache[45].drawFrame(screenGraphics, 16, 10 + (idx - base) * 76 + slideOffset + 35, 134, 0, 0, 0, true);
            }
        }
        // Each frame of a slide moves every card by slideSpeed. After 80 pixels either way the
        // offset resets and scrollTop takes slideTarget. Sliding right also draws the card
        // entering from the left at -66 + offset.
        if (slideSpeed != 0) {
            slideOffset = slideOffset + slideSpeed;
            if (slideSpeed > 0) {
                int teamIndex = StreetSoccerScreen.wrapIndex(StreetSoccerScreen.scrollTop - 1, opponentTeams.length);
                Camera.spriteCache[45].drawFrame(screenGraphics, opponentTeams[teamIndex], -66 + slideOffset, 88, 0, 0, 0, false);
                if (!unlockedTeams[opponentTeams[teamIndex]]) {
                    Camera.spriteCache[45].drawFrame(screenGraphics, 16, -66 + slideOffset + 35, 134, 0, 0, 0, true);
                }
            }
            if (Math.abs(slideOffset) >= 80) {
                slideSpeed = 0;
                slideOffset = 0;
                StreetSoccerScreen.scrollTop = StreetSoccerScreen.slideTarget;
            }
        } else if (StreetSoccerScreen.matchStarted) {
            screenGraphics.setClip(0, 0, 240, 320);
            Camera.spriteCache[45].drawFrame(screenGraphics, 15, 10 + (StreetSoccerScreen.menuCursor - base) * 76, 88, 0, 0, 0, true);
        }
        screenGraphics.setClip(0, 0, 240, 320);
        // Without matchStarted, the difficulty overlay covers the picker with the slider and the
        // courtGroup text. With it, the slider moves up 90 pixels and the chosen team's text,
        // string 547 + team id, is shown.
        if (!StreetSoccerScreen.matchStarted) {
            ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
            spriteGame.drawFrame(screenGraphics, 86, 120, 160, 0, 0, 0, true);
            TextRenderer.drawOutlined(screenGraphics, "选择难度", 120, 130, 16777215, 0, 3);
            TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
            TextRenderer.drawScrolling(screenGraphics, TextRenderer.getString(750 + StreetSoccerScreen.courtGroup), 20, 225, 200, 50, 0);
            drawSliderRow(0, 0);
            screenGraphics.setClip(0, 0, 240, 320);
            drawArrows(216, 130);
            drawBottomBar(4, 1);
            return;
        }
        drawSliderRow(0, -90);
        drawArrows(216, 38);
        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
        TextRenderer.drawScrolling(screenGraphics, TextRenderer.getString(547 + opponentTeams[StreetSoccerScreen.courtIndex]), 20, 225, 200, 50, 0);
        drawBottomBar(4, 1);
    }

    private static void drawSliderRow(int x, int y) {
        spriteGame.drawFrame(screenGraphics, 87, x + 120, y + 148, 0, 0, 0, true);
        // The filled part is clipped to (courtGroup + 1) * 17 pixels: level 0 shows 17 and
        // level 2 shows 51.
        screenGraphics.setClip(x + 69, y + 148, (StreetSoccerScreen.courtGroup + 1) * 17, 17);
        spriteGame.drawFrame(screenGraphics, 88, x + 120, y + 148, 0, 0, 0, true);
        screenGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Pre-match and halftime screen: the title follows ScreenLayout.state, the two home players
     * face each other, and the three menuItems are 18 pixels apart from y 170, with the cursor
     * frame 2 pixels above the selected one.
     */
    private static void drawHalftime() {
        drawBackdrop();
        spriteGame.drawFrame(screenGraphics, 28, 120, 160, 0, 0, 0, true);
        if (ScreenLayout.state == 0) {
            TextRenderer.drawOutlined(screenGraphics, "赛前准备", 120, 58, 16777215, 0, 3);
        } else {
            TextRenderer.drawOutlined(screenGraphics, "中场休息", 120, 58, 16777215, 0, 3);
        }
        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
        for (int idx = 0; idx < 2; idx++) {
            if (StreetSoccerScreen.homeLineup[idx] >= 0) {
                drawPlayerCard(StreetSoccerScreen.homeLineup[idx], idx * 95 + 75, 132, idx == 0, true, StreetSoccerScreen.playerStats[1][StreetSoccerScreen.homeLineup[idx]]);
            }
        }
        for (int idx = 0; idx < 3; idx++) {
            if (idx == StreetSoccerScreen.menuCursor) {
                TextRenderer.drawOutlined(screenGraphics, menuItems[idx], 120, idx * 18 + 170, 16711680, 0, 3);
            } else {
                TextRenderer.drawOutlined(screenGraphics, menuItems[idx], 120, idx * 18 + 170, 16777215, 0, 3);
            }
        }
        spriteGame.drawFrame(screenGraphics, 32, 120, StreetSoccerScreen.menuCursor * 18 + 168, 0, 0, 0, true);
        drawButtons(3, -1);
        drawMoneyFooter();
    }

    static void handleTick(int a, int b) {
    }

    /**
     * Button labels are frames label + 69 in the two lower corners; -1 draws frame 67 on the left
     * or 68 on the right instead. Label 3 is frame 72.
     */
    private static void drawButtons(int left, int right) {
        if (left != -1) {
            spriteGame.drawFrame(screenGraphics, left + 69, 34, 244, 0, 0, 0, true);
        } else {
            spriteGame.drawFrame(screenGraphics, 67, 32, 244, 0, 0, 0, true);
        }
        if (right != -1) {
            spriteGame.drawFrame(screenGraphics, right + 69, 206, 244, 0, 0, 0, true);
            return;
        }
        spriteGame.drawFrame(screenGraphics, 68, 206, 244, 0, 0, 0, true);
    }

    /**
     * Bar variant anchored to the screen's bottom corners. The right corner always draws frame 70,
     * and a left of -1 leaves its corner empty.
     */
    private static void drawBottomBar(int left, int right) {
        if (left != -1) {
            spriteGame.drawFrame(screenGraphics, left + 69, 0, 320, 0, 0, 0, false);
        }
        spriteGame.drawFrame(screenGraphics, 70, 240, 320, 0, 0, 0, false);
    }

    /**
     * Draws the two home players diagonally: player 0 at (60, 125) with stats from (100, 93), and
     * player 1 flipped at (180, 193) with stats from (50, 161). Empty slots (-1) are skipped.
     */
    private static void drawLineup() {
        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
        for (int idx = 0; idx < 2; idx++) {
            if (StreetSoccerScreen.homeLineup[idx] >= 0) {
                drawPlayerCard(StreetSoccerScreen.homeLineup[idx], 60 + idx * 120, 125 + idx * 68, idx > 0, true, StreetSoccerScreen.playerStats[1][StreetSoccerScreen.homeLineup[idx]]);
                drawSlots(StreetSoccerScreen.homeLineup[idx], StreetSoccerScreen.playerStats[1][StreetSoccerScreen.homeLineup[idx]], 100 - idx * 50, 93 + idx * 68);
            }
        }
    }

    /**
     * Same layout for the away pair, except every away player uses the one level from
     * getOpponentStat(0).
     */
    private static void drawAwayLineup() {
        TextRenderer.setColorAndOutline(screenGraphics, 16777215, 0);
        int level = StreetSoccerScreen.getOpponentStat(0);
        for (int idx = 0; idx < 2; idx++) {
            if (StreetSoccerScreen.awayLineup[idx] >= 0) {
                drawPlayerCard(StreetSoccerScreen.awayLineup[idx], 60 + idx * 120, 125 + idx * 68, idx > 0, true, level);
                drawSlots(StreetSoccerScreen.awayLineup[idx], level, 100 - idx * 50, 93 + idx * 68);
            }
        }
    }

    /**
     * Reads column stat of the player's row; a negative id such as an empty slot's -1 gives 0.
     */
    static int getPlayerStat(int playerId, int stat) {
        if (playerId < 0) {
            return 0;
        }
        return playerData[playerId][stat];
    }

    /**
     * Item 24 can reach 99 levels and every other item 20. Script command -8 stops raising a level
     * at getMaxLevel - 1.
     */
    static int getMaxLevel(int item) {
        if (item == 24) {
            return 99;
        }
        return 20;
    }

    /**
     * Column stat of the item's row in itemDefs, or 0 for a negative id. Columns 1 to 6 are read
     * as stat bonuses, 9 is compared with progress in the shop, and 10 is shown as the price.
     */
    static int getBonus(int item, int stat) {
        if (item < 0) {
            return 0;
        }
        return itemDefs[item][stat];
    }

    /**
     * Linear search of the equipped slots; a search for -1 matches empty slots.
     */
    static boolean isEquipped(int item) {
        for (int idx = 0; idx < StreetSoccerScreen.equipped.length; idx++) {
            if (StreetSoccerScreen.equipped[idx] == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * For stats 1 to 6 the value is base + (level + 1) * growth / 12 + (level / 10) * column stat
     * + 14, plus equipment bonuses, with growth taken from the row given by column 8. Base 10,
     * growth 6 and level 4 give 10 + 30 / 12 = 12 before items. Other stats return the raw column.
     */
    static int getEffectiveStat(int playerId, int stat, int level) {
        int result;
        if (stat > 0 && stat <= 6) {
            short kind = playerData[playerId][8];
            int total = playerData[playerId][stat] + (level + 1) * growthTable[kind][stat] / 12
                    + level / 10 * playerData[playerId][stat - 1 + 15];
            int j = 0;
            // 加上已装备道具的加成
            while (j < 6) {
                int member;
                // The equipped list is shared, so every player shown gets the same item bonuses.
                // Empty slots hold -1. An item's level counts only on the stats it raises.
                if ((member = StreetSoccerScreen.equipped[j]) != -1 && getBonus(member, stat) > 0) {
                    total += getBonus(member, stat) + StreetSoccerScreen.itemLevels[member];
                }
                j++;
            }
            result = total;
        } else {
            result = playerData[playerId][stat];
        }
        return result;
    }

   /**
    * Picks two different random players whose column 10 equals teamId by drawing until one fits.
    * The roster needs at least two such rows, or the loops never end.
    */
   static int[] pickCpuTeam(int teamId) {
        int[] picks = new int[2];
        int first;
        for (first = ResourceUtil.randomRange(0, playerData.length); teamId != getPlayerStat(first, 10); first = ResourceUtil
                .randomRange(0, playerData.length)) {
        }
        picks[0] = first;
        int second;
        for (second = ResourceUtil.randomRange(0, playerData.length); teamId != getPlayerStat(second, 10)
                || second == picks[0]; second = ResourceUtil.randomRange(0, playerData.length)) {
        }
        picks[1] = second;
        System.out.println(
                "cpu new team id:" + teamId + "player1:" + picks[0] + "player2:" + picks[1]);
        return picks;
    }

    /**
     * Six stat lines in two columns 50 apart and three rows 17 apart: stat s + 1 is at (x + 50 *
     * (s / 3), y + 17 * (s % 3)).
     */
    private static void drawSlots(int playerId, int level, int x, int y) {
        for (int slot = 0; slot < 6; slot++) {
            drawPlayerSlot(playerId, level, slot + 1, x + 50 * (slot / 3), y + 17 * (slot % 3));
        }
    }

    /**
     * Six stat lines in three columns 53 apart and two rows 17 apart, always starting from (45,
     * 177), which is also what the callers pass.
     */
    private static void drawSlotsDown(int playerId, int level, int x, int y) {
        for (int slot = 0; slot < 6; slot++) {
            drawPlayerSlot(playerId, level, slot + 1, 45 + 53 * (slot % 3), 177 + 17 * (slot / 3));
        }
    }

    /**
     * A level of -1 is shown as level 0. The label is string 531 + stat, and the value is wrapped
     * in the "[5...]" markup.
     */
    private static void drawPlayerSlot(int playerId, int level, int stat, int x, int y) {
        if (level == -1) {
            level = 0;
        }
        int value = getEffectiveStat(playerId, stat, level);
        TextRenderer.drawMarkupLine(screenGraphics, TextRenderer.getString(stat + 531) + "[5" + value + "]", x, y, 0);
    }

    /**
     * slot is the selected slot index, not an item id. Slots are laid out in 2 columns 123 pixels
     * apart and rows 34 pixels apart.
     */
    private static void drawEquipment(int slot) {
        // Each filled slot shows its icon 16 pixels up and left of the slot centre, and its level
        // + 1 16 pixels down and right. Slots are 123 pixels apart across and 34 down.
        for (int idx = 0; idx < StreetSoccerScreen.equipped.length; idx++) {
            if (StreetSoccerScreen.equipped[idx] >= 0) {
                Camera.spriteCache[44].drawFrame(screenGraphics, StreetSoccerScreen.equipped[idx], 59 + 123 * (idx % 2) - 16, 92 + 34 * (idx / 2) - 16, 0, 0, 0, true);
                TextRenderer.drawNumber(screenGraphics, StreetSoccerScreen.itemLevels[StreetSoccerScreen.equipped[idx]] + 1, 59 + 123 * (idx % 2) + 16, 92 + 34 * (idx / 2) + 16, 40, 1, -1);
            }
        }
        // With matchStarted set, the cursor frame sits on the selected slot and frames 16 to 21
        // are laid over the panel.
        if (StreetSoccerScreen.matchStarted) {
            spriteGame.drawFrame(screenGraphics, 23, 59 + 123 * (slot % 2), 92 + 34 * (slot / 2), 0, 0, 0, true);
            for (int idx = 0; idx < 6; idx++) {
                spriteGame.drawFrame(screenGraphics, idx + 16, 120, 160, 0, 0, 0, true);
            }
        }
        // The selected slot describes its item, or shows string 384 + slot with the empty-slot
        // notice.
        if (StreetSoccerScreen.equipped[slot] >= 0) {
            drawItemInfo(StreetSoccerScreen.equipped[slot], false, true);
            return;
        }
        drawCentered(TextRenderer.getString(slot + 384) + "：无装备！", 52, 200, 136);
    }

    /**
     * Item details always appear in the shop; elsewhere they appear only once matchStarted is set.
     */
    private static void drawItemIfSelected(int item, boolean shop, boolean withPrice) {
        if (shop || StreetSoccerScreen.matchStarted) {
            drawItemInfo(item, withPrice, false);
        }
    }

    /**
     * Draws a player's portrait in two tinted layers from sprite caches 2k and 2k + 1, k being the
     * player's column 8, plus a name plate and level + 1; k of 3 uses caches 6 and 7. flip mirrors
     * the layers with transform 1 and moves the plate to the other side. The second layer's tint
     * is 2 when showLevel is set, and column 12 otherwise.
     */
    private static void drawPlayerCard(int playerId, int x, int y, boolean flip, boolean showLevel, int level) {
        if (playerId == -1) {
            return;
        }
        if (!flip) {
            Camera.spriteCache[getPlayerStat(playerId, 8) << 1].setTint(getPlayerStat(playerId, 9));
            Camera.spriteCache[getPlayerStat(playerId, 8) << 1].drawFrame(screenGraphics, 0, x + 10, y, 0, 0, 0, true);
            if (showLevel) {
                Camera.spriteCache[(getPlayerStat(playerId, 8) << 1) + 1].setTint(2);
            } else {
                int tint = getPlayerStat(playerId, 12);
                Camera.spriteCache[(getPlayerStat(playerId, 8) << 1) + 1].setTint(tint);
            }
            Camera.spriteCache[(getPlayerStat(playerId, 8) << 1) + 1].drawFrame(screenGraphics, 0, x + 10, y, 0, 0, 0, true);
            spriteGame.drawFrame(screenGraphics, 81, x - 45, y - 40, 0, 0, 0, true);
            TextRenderer.drawOutlined(screenGraphics, TextRenderer.getString(playerId + 453), x - 5, y - 40, 11598680, 1057371, 40);
            TextRenderer.drawNumber(screenGraphics, level + 1, x - 15, y, 24, 5, -1);
            TextRenderer.digits.drawGlyph(screenGraphics, 141, x - 15, y, 0, 0, 0);
            return;
        }
        Camera.spriteCache[getPlayerStat(playerId, 8) << 1].setTint(getPlayerStat(playerId, 9));
        Camera.spriteCache[getPlayerStat(playerId, 8) << 1].drawFrame(screenGraphics, 0, x - 10, y, 1, 0, 0, true);
        if (showLevel) {
            Camera.spriteCache[(getPlayerStat(playerId, 8) << 1) + 1].setTint(2);
        } else {
            int tint = getPlayerStat(playerId, 12);
            Camera.spriteCache[(getPlayerStat(playerId, 8) << 1) + 1].setTint(tint);
        }
        Camera.spriteCache[(getPlayerStat(playerId, 8) << 1) + 1].drawFrame(screenGraphics, 0, x - 10, y, 1, 0, 0, true);
        spriteGame.drawFrame(screenGraphics, 81, x + 45, y - 40, 1, 0, 0, true);
        TextRenderer.drawOutlined(screenGraphics, TextRenderer.getString(playerId + 453), x + 5, y - 40, 11598680, 1057371, 36);
        TextRenderer.drawNumber(screenGraphics, level + 1, x + 15, y, 24, 5, -1);
        TextRenderer.digits.drawGlyph(screenGraphics, 141, x + 15, y, 0, 0, 0);
    }

    /**
     * Shows up to three names from scrollTop, stopping at the end of the list or the first
     * negative id, 21 pixels apart from y 96. The entry at menuCursor uses the highlight colour
     * and gets cursor frame 24.
     */
    private static void drawBenchList(int[] list) {
        int start;
        for (int idx = start = StreetSoccerScreen.scrollTop; idx < start + 3 && idx < list.length && list[idx] >= 0; idx++) {
            if (idx == StreetSoccerScreen.menuCursor) {
                TextRenderer.drawOutlined(screenGraphics, TextRenderer.getString(453 + list[idx]), 164, 96 + (idx - start) * 21, 16711680, 0, 3);
            } else {
                TextRenderer.drawOutlined(screenGraphics, TextRenderer.getString(453 + list[idx]), 164, 96 + (idx - start) * 21, 16777215, 0, 3);
            }
        }
        // The pager follows menuCursor over the full list length, not the scroll position.
        drawPager(199, 96, StreetSoccerScreen.menuCursor, list.length);
        spriteGame.drawFrame(screenGraphics, 24, 164, 96 + 21 * (StreetSoccerScreen.menuCursor - start), 0, 0, 0, true);
    }

    /**
     * Chooses the next pose from the previous one. Until lastHomeScore reaches lastAwayScore it is always
     * 0. A pose that nextPoses maps elsewhere follows that entry. A pose that maps to itself is
     * replaced by a random entry of randomPoses, where repeated values come up more often.
     */
    private static int nextPose(int pose) {
        if (lastHomeScore < lastAwayScore) {
            return 0;
        }
        int result;
        if (nextPoses[pose] != pose) {
            result = nextPoses[pose];
        } else {
            result = randomPoses[ResourceUtil.randomRange(0, randomPoses.length)];
        }
        return result;
    }

    /**
     * Draws one player's anger gauge at x. At 100 or more the full gauge animates, and the alert
     * icon shows when step 6 is unlocked and this player is the active unit holding the ball.
     * Below 100 the fill is clipped to anger * 48 / 100 pixels, so 50 gives 24.
     */
    private static void drawAngerGauge(Graphics graphics, Player player, int x, int y) {
        graphics.setClip(0, 0, 240, 320);
        if (player.anger >= 100) {
            spriteGame.drawPart(graphics, 55, stateTick % 4, x, 20, 0, 0, 0);
            if (unlockedFlags[6] && BattleManager.activeUnit.hasBall
                    && BattleManager.activeUnit.equals(player)) {
                spriteAlert.drawFrame(screenGraphics, 6, x, 35, 0, 0, 0, true);
            }
        } else {
            spriteGame.drawFrame(graphics, 54, x, 20, 0, 0, 0, true);
            graphics.setClip(x, 20, player.anger * 48 / 100, 5);
            spriteGame.drawFrame(graphics, 56, x, 20, 0, 0, 0, true);
        }
        graphics.setClip(0, 0, 240, 320);
        TextRenderer.drawOutlined(graphics, TextRenderer.getString(453 + player.playerId), x + 30, 30, 16777215, 255, 17);
    }

    /**
     * Gauges for the two left-side units at x 20 and x 100.
     */
    static void drawTeams(Graphics graphics) {
        drawAngerGauge(graphics, BattleManager.leftSide.units[0], 20, 20);
        drawAngerGauge(graphics, BattleManager.leftSide.units[1], 100, 20);
    }

    /**
     * Draws the bottom score board over the match, after first updating the bottom strip message
     * from showPopup.
     */
    static void drawScoreBoard(Graphics graphics) {
        if (popupShowing) {
            // Layout states 5 and 6 close the message at once.
            if (ScreenLayout.state != 5 && ScreenLayout.state != 6) {
                // In open play (ScreenLayout.state 2) the message can close early, depending on
                // its code: 724, 726 and 727 close when the active unit loses the ball; 723 when
                // ballSprite.stateId is 3; and 725 when not defending or the holder is no longer
                // in a jump shot. Other codes never close early. Otherwise the message closes when
                // popupFrames reaches 60, counted only on frames that did not close early.
                if (ScreenLayout.state == 2 && (popupCode != 726 && popupCode != 724 && popupCode != 727 ? popupCode == 723 ? BattleManager.ballSprite.stateId == 3 : popupCode == 725 && (!BattleManager.defending || !BattleManager.ballSprite.holder.isInJumpShot()) : !BattleManager.activeUnit.hasBall) || ++popupFrames >= 60) {
                    popupShowing = false;
                } else {
                    ResourceUtil.fillRect(graphics, 0, 0, 260, 240, 20);
                	TextRenderer.setColorAndOutline(graphics, 16777215, 0);
                    // The text blinks, drawn only while popupFrames % 7 is below 4.
                    if (popupFrames % 7 < 4) {
                    	TextRenderer.drawSlidingText(graphics, popupMessage, 0, 264, 240, 20, 1, 17, true);
                    }
                }
            } else {
                popupShowing = false;
            }
        }
        spriteGame.drawFrame(graphics, 53, 120, 320, 0, 0, 0, true);
        // The clock is kept in milliseconds and shown in whole seconds; in half 1,
        // Camera.timeOffset() is subtracted first.
        int time = (int) matchClock;
        if (matchHalf == 1) {
            time -= Camera.timeOffset();
        }
        TextRenderer.drawOutlined(graphics, halfNames[matchHalf], 120, 295, 16777215, 16711680, 33);
        TextRenderer.drawTime(graphics, time / 1000, 120, 300);
        // When leftSide.wide is set, the two scores and team badges swap sides of the board.
        if (!BattleManager.leftSide.wide) {
            TextRenderer.drawNumber(graphics, BattleManager.leftSide.score, 73, 287, 3, 4, 3);
            TextRenderer.drawNumber(graphics, BattleManager.rightSide.score, 171, 287, 3, 4, 3);
            Camera.spriteCache[45].drawFrame(graphics, 8 + BattleManager.leftSide.teamId, 0, 282, 0, 0, 0, true);
            Camera.spriteCache[45].drawFrame(graphics, 8 + BattleManager.rightSide.teamId, 185, 282, 0, 0, 0, true);
        } else {
            TextRenderer.drawNumber(graphics, BattleManager.leftSide.score, 171, 287, 3, 4, 3);
            TextRenderer.drawNumber(graphics, BattleManager.rightSide.score, 73, 287, 3, 4, 3);
            Camera.spriteCache[45].drawFrame(graphics, 8 + BattleManager.leftSide.teamId, 185, 282, 0, 0, 0, true);
            Camera.spriteCache[45].drawFrame(graphics, 8 + BattleManager.rightSide.teamId, 0, 282, 0, 0, 0, true);
        }
        // Frame 94 appears near the top right while flag 5 or flag 0 is set.
        if (Flags.isSet(5) || Flags.isSet(0)) {
            spriteGame.drawFrame(graphics, 94, 235, 5, 0, 0, 0, true);
        }
    }

    /**
     * Draws the commentary box at the bottom, loading sprite cache 32 on first use. A speaker code
     * up to 4 adds portrait frame 2 + code, and any code other than -1 adds name string 346 +
     * code. The line is drawn through the text scan started by showCommentary.
     */
    private static void drawCommentary() {
        if (Camera.spriteCache[32] == null) {
            Camera.spriteCache[32] = loadSprite(1, 32);
            Camera.spriteCache[32].setup(0, 0, -1, -1);
            Camera.spriteCache[32].load();
        }
        Camera.spriteCache[32].drawFrame(screenGraphics, 0, 0, 320, 0, 0, 0, true);
        if (speakerCodes[commentaryIndex] != -1) {
            if (speakerCodes[commentaryIndex] <= 4) {
                Camera.spriteCache[32].drawFrame(screenGraphics, 2 + speakerCodes[commentaryIndex], 240, 268, 0, 0, 0, true);
            }
            TextRenderer.drawOutlined(screenGraphics, TextRenderer.getString(346 + speakerCodes[commentaryIndex]), 40, 258, 16777215, 0, 17);
        }
        screenGraphics.setColor( 12961221);
        screenGraphics.setColor( 0);
        TextRenderer.drawScannedMarkup(screenGraphics, commentaryLines[commentaryIndex], 20, 280, 16777215, 0, 20, commentaryWidth, 2);
    }

    /**
     * Title background, loading spriteIntro on first call; frame 15 is laid over frame 0.
     */
    private static void drawIntroBackground(int unused) {
        if (spriteIntro == null) {
            spriteIntro = loadSprite(0, 1);
            spriteIntro.setup(0, 0, -1, -1);
            spriteIntro.load();
        }
        spriteIntro.drawFrame(screenGraphics, 0, 0, 0, 0, 0, 0, true);
        spriteIntro.drawFrame(screenGraphics, 15, 0, 0, 0, 0, 0, false);
    }

    /**
     * Credits scroll up 2 pixels a frame inside the band from y 30 to 296. They restart at 296
     * once creditsY drops below 30 - scrollCount * lineHeight, which with 12 lines is 30 - 12 *
     * lineHeight.
     */
    private static void drawCredits() {
        screenGraphics.setColor( 0);
        screenGraphics.fillRect(0, 0, 240, 320);
        drawBackdrop();
        if (spriteIntro != null) {
            spriteIntro.drawFrame(screenGraphics, 0, 0, 320, 0, 0, 0, true);
        }
        ResourceUtil.fillColorRect(screenGraphics, 2130706432, 0, 0, 240, 320);
        // Lines are clipped to the band from y 30 to 296.
        screenGraphics.setClip(0, 30, 240, 266);
        TextRenderer.setDefaultStyle(screenGraphics, 16777215);
        for (int idx = 0; idx < scrollCount; idx++) {
            int rowY;
            if ((rowY = creditsY + TextRenderer.lineHeight * idx) > 30 - TextRenderer.lineHeight || rowY < 296) {
                TextRenderer.drawOutlined(screenGraphics, TextRenderer.getString(scrollItems[idx]), 120, rowY, 16777215, 0, 17);
            }
        }
        screenGraphics.setClip(0, 0, 240, 320);
        // With a line height of 20, creditsY wraps back to 296 once it drops below -210.
        if ((creditsY -= 2) < 30 - scrollCount * TextRenderer.lineHeight) {
            creditsY = 296;
        }
        drawSoftKeys(-1, 1);
    }

    /**
     * Creates an Actor, clears any queued alert and sets popupTimer to -1.
     */
    static void initSession() {
        new Actor();
        popupDelay = 0;
        popupTimer = -1;
    }

    /**
     * Queues alert clip kind for showAlert. The 20 matters only as a positive value: showAlert
     * plays while popupDelay is above 0 and clears it when the clip returns true.
     */
    public static void setPopupDelay(int kind) {
        popupDelay = 20;
        popupKind = kind;
    }

    /**
     * Plays the match layout clips by ScreenLayout.state, once any transition has ended. State 0
     * plays clip 0 and then moves to layout 3, state 7 plays clip 1, and state 9 plays clip 2
     * followed by random effect 13.
     */
    static void updateMenu(Graphics graphics) {
        if (ScreenTransition.isRunning()) {
            return;
        }
        if (ScreenLayout.state == 1) {
            return;
        }
        if (ScreenLayout.state == 0) {
            if (spriteMenu.drawFrame(graphics, 0, 120, 160, 0, 0, 0, false)) {
                ScreenLayout.setState(3);
                spriteMenu.resetAnimation(0);
            }
            return;
        }
        if (ScreenLayout.state == 7) {
            if (spriteMenu.drawFrame(graphics, 1, 120, 160, 0, 0, 0, false)) {
                // After clip 1, outside free play, the stage script runs with effect 6 if event
                // (3, 7) is available or, from stage 4 on, stage 7 is not yet cleared. Otherwise
                // random effect 12 follows.
                if (!StreetSoccerScreen.freePlay && (StreetSoccerScreen.isEventAvailable(3, 7) || !StreetSoccerScreen.stageCleared[7] && StreetSoccerScreen.stageIndex >= 4)) {
                    ScriptPlayer.start(stageData[StreetSoccerScreen.stageIndex][2], true);
                    ScreenTransition.startEffect(6, 0, 0);
                    popupDelay = 0;
                    spriteMenu.resetAnimation(1);
                    return;
                }
                ScreenTransition.startRandomEffect(12);
                popupDelay = 0;
                spriteMenu.resetAnimation(1);
            }
            return;
        }
        if (ScreenLayout.state == 9) {
            if (spriteMenu.drawFrame(graphics, 2, 120, 160, 0, 0, 0, false)) {
                ScreenTransition.startRandomEffect(13);
                popupDelay = 0;
            }
            return;
        }
    }

    /**
     * Draws the queued alert clip and the icon of a pending tutorial step. Kinds 0 and 1 move the
     * layout to state 16 and rewind their clip once it returns true.
     */
    static void showAlert(Graphics graphics) {
        if (popupDelay > 0 && alertClip.drawFrame(graphics, popupKind, 120, 160, 0, 0, 0, false)) {
            popupDelay = 0;
            if (popupKind == 1 || popupKind == 0) {
                ScreenLayout.setState(16);
                alertClip.resetAnimation(popupKind);
            }
        }
        // A pending step whose tutorialSteps column 1 is not -1 shows that icon 60 pixels above
        // the active unit's head in screen space. It also takes the bottom strip from any message
        // and blinks string 334 + step there.
        if (unlockPending && unlockIndex != -1 && tutorialSteps[unlockIndex][1] != -1) {
            spriteAlert.drawFrame(graphics, tutorialSteps[unlockIndex][1], BattleManager.activeUnit.posX - Camera.viewX,
                    BattleManager.activeUnit.posY - Camera.viewY - 60 - BattleManager.activeUnit.getHeight(), 0, 0, 0, true);
            popupShowing = false;
            ResourceUtil.fillRect(graphics, 0, 0, 260, 240, 20);
            if (stateTick % 7 < 4) {
            	TextRenderer.setColorAndOutline(graphics, 16777215, 0);
            	TextRenderer.drawSlidingText(graphics, TextRenderer.getString(334 + unlockIndex), 0, 264, 240, 20, 1, 17, true);
            }
        }
    }

    /**
     * Starts animation dialog of sprite cache 33 unless one is already playing; drawTarget then
     * plays it at (180, 80) until it returns true.
     */
    static void setDialog(int dialog) {
        if (pendingDialog != -1) {
            return;
        }
        pendingDialog = dialog;
        Camera.spriteCache[33].resetAnimation(dialog);
    }

    static void drawTarget(Graphics graphics) {
        if (pendingDialog == -1) {
            return;
        }
        if (Camera.spriteCache[33].drawFrame(graphics, pendingDialog, 180, 80, 0, 0, 0, false)) {
            pendingDialog = -1;
        }
    }

    /**
     * Attaches a speech line to a unit for 36 frames, only when none is showing and
     * randomPercent() gives 30 or less. A flag matching keyMask[icon] picks one of the pair 489 +
     * 2 * icon, so icon 3 gives 495 or 496. Otherwise the first matching general flag picks its
     * pair, and with no match nothing shows.
     */
    static void showTarget(int icon, int flags, Player unit, int timer) {
        if (targetTextId != -1) {
            return;
        }
        if (ResourceUtil.randomPercent() > 30) {
            return;
        }
        targetUnit = unit;
        targetTimer = 36;
        targetTextId = -1;
        if ((flags & keyMask[icon]) != 0) {
            targetTextId = 489 + (icon << 1) + ResourceUtil.randomZeroOrOne();
        }
        if (targetTextId == -1) {
            if ((flags & 0x80) != 0) {
                targetTextId = 475 + ResourceUtil.randomZeroOrOne();
                return;
            }
            if ((flags & 0x100) != 0) {
                targetTextId = 477 + ResourceUtil.randomZeroOrOne();
                return;
            }
            if ((flags & keyMask[0]) != 0) {
                targetTextId = 481 + ResourceUtil.randomZeroOrOne();
                return;
            }
            if ((flags & 0x40) != 0) {
                targetTextId = 483 + ResourceUtil.randomZeroOrOne();
                return;
            }
            if ((flags & 0x20) != 0) {
                targetTextId = 485 + ResourceUtil.randomZeroOrOne();
            }
        }
    }

    /**
     * Draws the speech line above the unit, raised by height and getReach(1), counting targetTimer
     * down. From 36 it is drawn 37 times, and the call after the timer drops below 0 clears it.
     */
    static void updateTarget() {
        if (targetTextId == -1) {
            return;
        }
        if (targetTimer < 0) {
            targetTextId = -1;
            return;
        }
        targetTimer--;
        int x = targetUnit.posX;
        int y = targetUnit.posY - targetUnit.height - targetUnit.getReach(1);
        spriteAlert.drawFrame(screenGraphics, 8, x, y, 0, Camera.viewX, Camera.viewY, true);
        TextRenderer.setColorAndOutline(screenGraphics, 8421496, 0);
        TextRenderer.drawMarkupLine(screenGraphics, TextRenderer.getString(targetTextId), x - Camera.viewX - 25, y - Camera.viewY - 30, 0);
    }

    /**
     * Opens the full-screen message drawn by paint, restarting its frame count and its text scan
     * at width 200, and resets the carried colour to 0.
     */
    static void showMessage(int index, String message) {
        popupTimer = 0;
        popupActive = true;
        popupText = message;
        TextRenderer.beginScan(message, 200, 2);
        TextRenderer.carriedColor = 0;
    }

    /**
     * Maps kind 0 to "/m" + id and kind 1 to "/s" + id, so (1, 45) loads "/s45". An id of -1 or
     * any other kind gives null.
     */
    static Bitmap loadSprite(int kind, int id) {
        if (id == -1) {
            return null;
        }
        textBuffer = "";
        if (kind == 0) {
            textBuffer = "m" + id;
        } else if (kind == 1) {
            textBuffer = "s" + id;
        }
        if (textBuffer == "") {
            return null;
        }
        return ResourceUtil.loadBitmap("/" + textBuffer);
    }

    /**
     * Loads each shared sprite set once, skipping any already present; alertClip and spriteMenu
     * each take a second resource as mask.
     */
    static void loadSprites() {
        if (spriteGame == null) {
            spriteGame = loadSprite(0, 14);
            spriteGame.setup(0, 0, -1, -1);
            spriteGame.load();
        }
        if (Camera.spriteCache[45] == null) {
            Camera.spriteCache[45] = loadSprite(1, 45);
            Camera.spriteCache[45].setup(0, 0, -1, -1);
            Camera.spriteCache[45].load();
        }
        if (Camera.spriteCache[44] == null) {
            Camera.spriteCache[44] = loadSprite(1, 44);
            Camera.spriteCache[44].setup(0, 0, -1, -1);
            Camera.spriteCache[44].load();
        }
        if (TextRenderer.digits == null) {
            TextRenderer.digits = loadSprite(0, 0);
            TextRenderer.digits.setup(0, 0, -1, -1);
            TextRenderer.digits.load();
        }
        if (spriteAlert == null) {
            spriteAlert = loadSprite(0, 6);
            spriteAlert.setup(0, 0, -1, -1);
            spriteAlert.load();
        }
        if (alertClip == null) {
            alertClip = loadSprite(0, 10);
            Bitmap clipMask = loadSprite(0, 11);
            alertClip.setupWithMask(0, 0, -1, clipMask);
            alertClip.load();
        }
        if (spriteMenu == null) {
            spriteMenu = loadSprite(0, 12);
            Bitmap clipMask = loadSprite(0, 13);
            spriteMenu.setupWithMask(0, 0, -1, clipMask);
            spriteMenu.load();
        }
    }

    public static Bitmap getSprite(int id) {
        return Camera.getSprite(id);
    }

    /**
     * Loads string ids from first to count, inclusive, into the commentary arrays and shows the
     * first line. A count below first yields one line, and (100, 103) gives 4 lines. It returns
     * false only for a first of -1. At most 30 lines fit the arrays.
     */
    public static boolean setCommentary(int index, int width, int first, int count) {
        if (first == -1) {
            return false;
        }
        if (count < first) {
            count = first;
        }
        commentaryCount = count - first + 1;
        int idx = 0;
        // 首字符为数字或小写字母时表示头像序号
        while (idx < commentaryCount) {
            char lead;
            // A leading digit d gives speaker d, and a leading lowercase letter gives 10 for 'a'
            // up to 35 for 'z'; both strip that character. A leading 'Z' keeps the whole line and
            // leaves the slot's old speaker code. Anything else means no speaker.
            if ((lead = (textBuffer = TextRenderer.getString(first + idx)).charAt(0)) >= '0' && lead <= '9') {
                speakerCodes[idx] = lead - 48;
                commentaryLines[idx] = textBuffer.substring(1);
            } else if (lead >= 'a' && lead <= 'z') {
                speakerCodes[idx] = lead - 97 + 10;
                commentaryLines[idx] = textBuffer.substring(1);
            } else if (lead == 'Z') {
                commentaryLines[idx] = textBuffer;
            } else {
                speakerCodes[idx] = -1;
                commentaryLines[idx] = textBuffer;
            }
            idx++;
        }
        commentaryIndex = 0;
        showCommentary();
        TextRenderer.resetScan(0);
        return true;
    }

    static void resetCommentary() {
        commentaryIndex = 0;
    }

    /**
     * Starts the text scan of the current line at width 200.
     */
    static void showCommentary() {
        commentaryWidth = 200;
        TextRenderer.beginScan(commentaryLines[commentaryIndex], commentaryWidth, 2);
    }

    /**
     * Only raises needsRepaint.
     */
    static void markInput(int mask) {
        needsRepaint = true;
    }

    static void resetOpponent() {
        Actor.counter = 0;
    }

    protected final void keyPressed(int keyCode) {
        KeyState.pressKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        KeyState.releaseKey(keyCode);
    }

    /**
     * New-game defaults: money, stages, lineups, items, progress and match data are reset, and the
     * team, reward and unlock arrays are replaced with fresh all-false ones.
     */
    static void resetAll() {
        Camera.frameCount = 0;
        Player.money = 0;
        StreetSoccerScreen.resetStages();
        StreetSoccerScreen.initLineups();
        StreetSoccerScreen.initItems();
        Camera.leftScored = false;
        Camera.rightScored = false;
        StreetSoccerScreen.progress = 0;
        StreetSoccerScreen.extraCounter = 0;
        StreetSoccerScreen.resetMatch();
        unlockedTeams = new boolean[7];
        difficulty = 1;
        rewardFlags = new boolean[5];
        unlockedFlags = new boolean[tutorialSteps.length];
        BattleManager.ballItem = -1;
    }

    /**
     * Reads the "AMAZING" record in exactly the order saveGame writes it. Each array's length
     * comes from the array already in place, so those arrays must be sized before loading. If the
     * record does not open, a new game is set up and written. Errors are printed and leave
     * whatever was read so far.
     */
    static void loadGame(int slot) {
        try {
            if (SaveStore.open("AMAZING", 0)) {
                Player.money = SaveStore.readInt();
                StreetSoccerScreen.itemLevels = SaveStore.readInts(StreetSoccerScreen.itemLevels.length);
                StreetSoccerScreen.itemIds = SaveStore.readInts(StreetSoccerScreen.itemIds.length);
                // ballItem is taken from equipped slot 1 as the equipped array is loaded.
                BattleManager.ballItem = (StreetSoccerScreen.equipped = SaveStore.readInts(StreetSoccerScreen.equipped.length))[1];
                StreetSoccerScreen.prizeValues = SaveStore.readInts(StreetSoccerScreen.prizeValues.length);
                StreetSoccerScreen.homeLineup = SaveStore.readInts(StreetSoccerScreen.homeLineup.length);
                StreetSoccerScreen.awayLineup = SaveStore.readInts(StreetSoccerScreen.awayLineup.length);
                int rows = StreetSoccerScreen.playerStats.length;
                int cols = StreetSoccerScreen.playerStats[0].length;
                // Player stats are read into a new matrix and swapped in only after every row is
                // read, so a failed read keeps the old matrix.
                int[][] stats = new int[rows][cols];
                for (int idx = 0; idx < rows; idx++) {
                    stats[idx] = SaveStore.readInts(cols);
                }
                StreetSoccerScreen.playerStats = stats;
                StreetSoccerScreen.lineupCount = SaveStore.readInt();
                StreetSoccerScreen.tradePlayers = SaveStore.readInts(StreetSoccerScreen.tradePlayers.length);
                StreetSoccerScreen.playerOrder = SaveStore.readInts(StreetSoccerScreen.playerOrder.length);
                unlockedTeams = SaveStore.readBooleans(unlockedTeams.length);
                difficulty = SaveStore.readInt();
                rewardFlags = SaveStore.readBooleans(rewardFlags.length);
                unlockedFlags = SaveStore.readBooleans(unlockedFlags.length);
                StreetSoccerScreen.stageIndex = SaveStore.readInt();
                StreetSoccerScreen.savedStage = SaveStore.readInt();
                StreetSoccerScreen.stageCleared = SaveStore.readBooleans(stageData.length);
                Camera.leftScored = SaveStore.readBoolean();
                Camera.rightScored = SaveStore.readBoolean();
                StreetSoccerScreen.progress = SaveStore.readInt();
                StreetSoccerScreen.extraCounter = SaveStore.readInt();
                matchHalf = SaveStore.readInt();
                lastHomeScore = SaveStore.readInt();
                lastAwayScore = SaveStore.readInt();
                StreetSoccerScreen.lostLastMatch = SaveStore.readBoolean();
                BattleManager.leftActive = SaveStore.readBoolean();
                SaveStore.close();
                System.out.println("读档！！");
                return;
            }
            resetAll();
            saveGame(-1);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Adds the seconds since sessionStart to totalPlayTime, restarts the session clock and writes
     * slot 0.
     */
    static void saveTime() {
        int elapsed = (int) (sessionStart = System.currentTimeMillis() - sessionStart) / 1000;
        totalPlayTime += elapsed;
        sessionStart = System.currentTimeMillis();
        saveGame(0);
        System.out.println("存档！！");
    }

    /**
     * Writes the whole progress record in a fixed order that loadGame reads back, so any change to
     * the order or the set of fields must be made in both. Errors are printed.
     */
    static void saveGame(int slot) {
        try {
            SaveStore.begin();
            SaveStore.writeInt(Player.money);
            SaveStore.writeInts(StreetSoccerScreen.itemLevels);
            SaveStore.writeInts(StreetSoccerScreen.itemIds);
            SaveStore.writeInts(StreetSoccerScreen.equipped);
            SaveStore.writeInts(StreetSoccerScreen.prizeValues);
            SaveStore.writeInts(StreetSoccerScreen.homeLineup);
            SaveStore.writeInts(StreetSoccerScreen.awayLineup);
            int[][] stats = StreetSoccerScreen.playerStats;
            for (int idx = 0; idx < stats.length; idx++) {
                SaveStore.writeInts(stats[idx]);
            }
            SaveStore.writeInt(StreetSoccerScreen.lineupCount);
            SaveStore.writeInts(StreetSoccerScreen.tradePlayers);
            SaveStore.writeInts(StreetSoccerScreen.playerOrder);
            SaveStore.writeBooleans(unlockedTeams);
            SaveStore.writeInt(difficulty);
            SaveStore.writeBooleans(rewardFlags);
            SaveStore.writeBooleans(unlockedFlags);
            SaveStore.writeInt(StreetSoccerScreen.stageIndex);
            SaveStore.writeInt(StreetSoccerScreen.savedStage);
            SaveStore.writeBooleans(StreetSoccerScreen.stageCleared);
            SaveStore.writeBoolean(Camera.leftScored);
            SaveStore.writeBoolean(Camera.rightScored);
            SaveStore.writeInt(StreetSoccerScreen.progress);
            SaveStore.writeInt(StreetSoccerScreen.extraCounter);
            SaveStore.writeInt(matchHalf);
            SaveStore.writeInt(lastHomeScore);
            SaveStore.writeInt(lastAwayScore);
            SaveStore.writeBoolean(StreetSoccerScreen.lostLastMatch);
            SaveStore.writeBoolean(BattleManager.leftActive);
            SaveStore.commit("AMAZING", slot);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void noop() {
    }

    /**
     * Runs one script command. Negative codes are actions, 998 queues a script, and any other code
     * is a commentary range with value as its last string id.
     */
    public static void applyCommand(int command, int value) {
        if (command == -1) {
            // -1 opens string value as a full-screen message; a value of -1 does nothing.
            if (value != -1) {
                showMessage(value, TextRenderer.getString(value));
                return;
            }
        } else {
            if (command == -2) {
                Camera.loadScene(value);
                ScriptPlayer.waitingEnd = true;
                return;
            }
            // -3 starts a transition: -1 and -2 pick fixed effects, and other values go to effect
            // 50 as its parameter. The frame count restarts in every case.
            if (command == -3) {
                if (value == -1) {
                    ScreenTransition.startEffect(51, 0, 0);
                } else if (value == -2) {
                    ScreenTransition.startEffect(100, 0, 0);
                } else {
                    ScreenTransition.startEffect(50, 0, value);
                }
                ScreenTransition.frameCount = 0;
                return;
            }
            if (command == -4) {
                ScreenTransition.pendingText = value;
                return;
            }
            if (command == -5) {
                BattleManager.leftSide.score += value;
                return;
            }
            if (command == -6) {
                BattleManager.rightSide.score += value;
                return;
            }
            if (command == -7) {
                BattleManager.startTurn(value == 1, false);
                return;
            }
            // -8 raises an item's level by one while it is below getMaxLevel - 1, so an item at 18
            // goes to 19 and one at 19 stays.
            if (command == -8) {
                if (value >= 0 && value < 25 && StreetSoccerScreen.itemLevels[value] < getMaxLevel(value) - 1) {
                    StreetSoccerScreen.itemLevels[value]++;
                    return;
                }
            } else {
                // -9 splits value by digits, so 37 sets step 7 and tens digit 3, then blocks the
                // script.
                if (command == -9) {
                    scriptTutorialStep = value % 10;
                    matchDigitTen = value / 10;
                    ScriptPlayer.block();
                    needsRepaint = true;
                    return;
                }
                if (command == -10) {
                    if (value >= 0 && value < playerTotal) {
                        StreetSoccerScreen.addPlayer(value, StreetSoccerScreen.playerStats);
                        return;
                    }
                } else {
                    // -11 sets a lineup slot: value / 100 picks the slot and value % 100 the
                    // player, on the home side below 200. 105 puts player 5 in home slot 1, and
                    // 214 and 314 put player 14 in away slots 0 and 1.
                    if (command == -11) {
                        if (value < 200) {
                            StreetSoccerScreen.homeLineup[value / 100] = value % 100;
                            return;
                        }
                        StreetSoccerScreen.awayLineup[value / 100 % 2] = value % 100;
                        return;
                    }
                    if (command == -12) {
                        if (value == 0) {
                            ScreenTransition.beginSnapshot();
                            ScreenTransition.captureSnapshot();
                            return;
                        }
                        ScreenTransition.endSnapshot();
                        return;
                    }
                    if (command == 998) {
                        ScriptPlayer.pendingScript = value;
                        return;
                    }
                    // Any other code is taken as the first commentary string and value as the
                    // last; the commentary screen (state 21) opens when loading succeeds.
                    if (setCommentary(2, -1, command, value)) {
                        setState(21);
                    }
                }
            }
        }
    }
}
