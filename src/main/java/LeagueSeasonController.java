/**
 * Runs a league and street-match game as a state machine keyed on Game.state, with all of its
 * state held in static fields. update covers the boot and loading states, updateMusic picks a
 * track for the current state, and updateSeason runs once per frame. In updateSeason a finished
 * fade is handled first by Fade.action, then an open dialog, the pause screen and message boxes
 * take input, and only after those does the per-state switch run. Sub-screens push the calling
 * state on stateStack and pop it to return. After a match, fade action 13 works out the rewards,
 * state 103 pays money and chains experience dialogs through tryGainExperience, and state 104
 * opens chests through rollRewards and rollItemReward, all priced from the row that getTeamStat
 * selects.
 */
public final class LeagueSeasonController implements GameData {
    /**
     * Set when play is paused from state 8 and cleared when the pause screen is left.
     */
    static boolean isSceneDirty;
    static boolean isReady;
    /**
     * Return path for nested screens: a caller pushes Game.state before switching to a sub-screen,
     * and the sub-screen pops it to go back. Setting top to -1 empties it before a match is
     * loaded, so no screen can return into the finished menus.
     */
    private static IntStack stateStack = new IntStack(10);
    /**
     * True while a dialog opened by openDialog is showing; updateSeason then sends all input to
     * handleDialogInput and skips the per-state switch.
     */
    static boolean hasPendingAction;
    /**
     * Cleared by openDialog; handleDialogInput ignores every key until some other code sets it
     * again, so a dialog cannot be dismissed on the same press that opened it.
     */
    static boolean isInputEnabled;
    /**
     * String id of the open dialog; mode-3 dialogs pick their confirm action by comparing against
     * this id.
     */
    private static int currentMenuId;
    /**
     * Dialog text. openDialog sets it from Util.getString, and many callers then overwrite it or
     * append to it, so the order of those assignments matters.
     */
    static String statusMessage;
    /**
     * Decides what confirming the dialog does: 2 and 4 pop the state stack, 5 continues the
     * experience chain, 7 pays for a chest, and 3 runs the action for currentMenuId. Any other
     * mode only closes the dialog.
     */
    static int menuMode;
    static int menuParam;
    static MusicPlayer menuRenderer;
    public static int scrollOffset;
    static int previousScrollOffset;
    static int subMenuIndex;
    /**
     * Stays -1 until a tutorial in state 81 ends; tutorial 3 leaves 3 and tutorial 1 leaves 0.
     */
    static int pendingSelection = -1;
    /**
     * Cursor shared by the league grid (0 to 4), the pre-match menu (0 to 2), player lists and the
     * chest grid (0 to 5). A state reads whatever value the previous one left, so code that enters
     * a list must keep it below that list's length.
     */
    static int cursorIndex;
    /**
     * Index into GameData.mainMenuItems for the main menu in state 2.
     */
    static int phase;
    static int subCursor;
    /**
     * Entry the league-menu slide starts from, recorded by moveCursorTo.
     */
    static int lastCursor;
    /**
     * Row 0 to 3 of a paged four-row list; updateListPaging combines it with pageStart into
     * selectedItem.
     */
    static int listTop;
    static int pageStart;
    static int pageCount;
    static int selectedItem;
    static int oldPlayer;
    static int newPlayer;
    /**
     * Identity list 0 to 24, paged by the item shop in state 82 and by state 102.
     */
    static int[] playerIndexList = new int[25];
    /**
     * Level for each of the 25 item ids. -1 means not owned, which state 92 rejects, and
     * addUpgrade caps the value at itemMaxLevel minus 1.
     */
    static int[] playerLevels = new int[25];
    /**
     * Item id equipped in each of six slots, -1 when empty; state 92 writes the slot chosen in
     * matchReward.
     */
    static int[] benchSlots = new int[6];
    /**
     * Ids of every item whose itemTable column 8 equals the chosen slot, rebuilt by
     * buildCandidateList each time the list is opened.
     */
    static int[] candidateList;
    /**
     * Chest contents for the six chests: a value above 25 is paid out as money, and anything else
     * is an item id.
     */
    static int[] rewardValues = new int[6];
    static boolean[] rewardOpened = new boolean[6];
    /**
     * Up to four rows of {player id, appearance count}. recordEntry fills them when a second half
     * starts, and tryGainExperience walks them in order after the match.
     */
    static int[][] lineupSlots = new int[4][];
    /**
     * Player pair given to the home team.
     */
    static int[] startingLineup = new int[2];
    /**
     * Player pair given to the away team, usually the opponent's Game.teamLineup.
     */
    static int[] substituteLineup = new int[2];
    /**
     * Row 0 lists owned player ids, with -1 for a free column. Rows 1 and 2 hold level and
     * experience, and tryGainExperience reads those two rows by player id.
     */
    static int[][] playerTable = new int[3][22];
    static int[] activeList;
    /**
     * Count of owned players; starts at 2 and is raised by registerEntry.
     */
    static int filledSlots;
    static int[] playerOrder = new int[22];
    /**
     * The 18 recruitable player ids shown in state 83.
     */
    static int[] benchCandidates = new int[18];
    /**
     * Holds the equipment slot 0 to 5 picked in states 91 and 101; buildCandidateList and state 92
     * use it as both category and slot. Action 12 resets it to 0 when tutorial 2 starts.
     */
    static int matchReward;
    /**
     * Number of chests opened since rollRewards; after five, rollItemReward stops swapping
     * contents between chests.
     */
    private static int rewardRollCount;
    /**
     * Free chest openings left; a win or draw grants 1 and a loss grants 0.
     */
    static int rewardsRemaining;
    /**
     * Opponent team id for the next match, from the stage table in league play or from streetTeams
     * in street play.
     */
    static int selectedTeam = 3;
    /**
     * Street team index, always wrapped into the range of GameData.streetTeams.
     */
    static int shopCursor = 0;
    /**
     * Street series 0 to 5 chosen in state 89; computeTotalPower uses it to offset into
     * streetMatches.
     */
    static int seasonIndex;
    static int teamStrength;
    /**
     * Row of GameData.streetMatches used while isCupMode is true.
     */
    static int matchNumber;
    /**
     * Row of GameData.leagueMatches used in league play; advanced once per league match that is
     * not lost.
     */
    static int gameIndex;
    /**
     * Set when match results are computed and cleared once gameIndex has advanced or setupMatch
     * starts a new match, so gameIndex moves at most once per match.
     */
    private static boolean matchInProgress;
    /**
     * Appearance count a lineup slot needs for full experience; slots below it get half.
     */
    private static int requiredPlayerLevel = 2;
    static boolean isCupMode = false;
    /**
     * Focus flag: in states 89, 91 and 100 to 102, false means the tab row has focus and true
     * means the inner list does. Other screens set it just before popping back.
     */
    static boolean isAwaitingResult;
    static int substitutionIndex;
    static boolean isLosingMatch = false;
    static int rosterCursor;
    /**
     * Next lineupSlots row for tryGainExperience; reset to 0 before each chain starts.
     */
    private static int experienceStep;
    static int currentStage;
    static int lastStage;
    /**
     * One flag per stage row; checkConditionMatch only fires for stages whose flag is false.
     */
    static boolean[] stageCleared = new boolean[StageData.stages.length];

    /**
     * Handles the boot and loading states; updateSeason handles everything else.
     */
    static void update() {
        switch (Game.state) {
            case 1:
                // The init calls run in order, and the record load comes after the data and loader
                // setup. If any step throws, the trace is printed and the method returns before
                // state 22 is set.
                try {
                    Rng.init();
                    Util.init();
                    Game.loadData();
                    Loader.init();
                    Game.loadRecord(0);
                    Game.setState(22);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                break;
            case 8:
                Loader.update();
                break;
            case 9:
                System.currentTimeMillis();
                // State 9 waits here until the loader is done, then switches to the match state
                // and clears input so no key held during loading acts in play.
                if (Loader.isLoaded()) {
                    Loader.finish();
                    Game.setState(8);
                    Input.clear();
                    // Plays the stage's script (column 2) when a trigger of kind 0 or 5 matches
                    // the current stage, and otherwise plays script 0.
                    if (checkConditionMatch(0, 0))
                        Script.play(StageData.stages[currentStage][2], true);
                    else if (checkConditionMatch(5, 0))
                        Script.play(StageData.stages[currentStage][2], true);
                    else
                        Script.play(0, true);
                    Fade.reset();
                    // Past the first stage, the fade only continues when the load was reached
                    // through fade action 15.
                    if (currentStage > 0) {
                        if (Fade.action == 15)
                            Fade.start(Fade.step + 1, 5, 0);
                    } else {
                        Fade.start(12, 0, 0);
                    }
                }
                break;
            case 24:
                // Moves to the match state once 27 load frames have passed.
                if (Game.loadFrames >= 27)
                    Game.setState(8);
                break;
        }
    }

    /**
     * Opens a modal dialog whose text comes from Util.getString(menuId); mode decides what
     * confirming does. Because statusMessage is set here, callers that need custom text must
     * change it after this call.
     */
    public static void openDialog(int menuId, int mode, int param, int extra) {
        hasPendingAction = true;
        isInputEnabled = false;
        currentMenuId = menuId;
        statusMessage = Util.getString(menuId);
        menuMode = mode;
        menuParam = param;
        Util.playCursorSound();
        Game.dialogAnim.setAction(33);
    }

    /**
     * Resolves the open dialog. Mask 0x50020 confirms according to menuMode and, for mode 3,
     * currentMenuId; mask 0x20000 just closes it.
     */
    private static void handleDialogInput() {
        if (!isInputEnabled)
            return;
        if (Input.isPressed(0x50020)) {
            // Cleared before dispatch so that a branch can open a follow-up dialog, which sets the
            // flag again.
            hasPendingAction = false;
            if (menuMode == 2) {
                Game.setState(LeagueSeasonController.stateStack.pop());
                isAwaitingResult = true;
                return;
            }
            if (menuMode == 4) {
                Game.setState(LeagueSeasonController.stateStack.pop());
                isAwaitingResult = true;
                return;
            }
            // Each confirm shows the next experience dialog. When tryGainExperience returns false,
            // the chain ends and the chest screen opens with fresh rewards.
            if (menuMode == 5) {
                if (!tryGainExperience()) {
                    Game.setState(104);
                    Game.chestTimer = 0;
                    rollRewards();
                    return;
                }
                return;
            }
            // Pays the chest price from column 5 + 3 × cursorIndex. For chest 2 that is column 11:
            // with 300 money and a price of 200, 100 is left and the chest opens. Without enough
            // money, a store prompt opens if billing item 0 is enabled, and a plain notice
            // otherwise.
            if (menuMode == 7) {
                if (Profile.money >= getTeamStat(5 + cursorIndex * 3)) {
                    Profile.money -= getTeamStat(5 + cursorIndex * 3);
                    rollItemReward(cursorIndex);
                    return;
                }
                if (Billing.isEnabled(0)) {
                    openDialog(585, 3, 33, 0);
                    statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("[n]是否去商店购买？").toString();
                    return;
                } else {
                    openDialog(585, 1, 33, 0);
                    return;
                }
            }
            // Mode-3 dialogs act only on the ids below; any other id just closes.
            if (menuMode == 3) {
                if (currentMenuId == 621) {
                    // Dialog 621 unloads the match and returns to the main menu, putting the
                    // cursor on entry 1 once stage 11 is reached.
                    Loader.clearSprites();
                    Loader.unloadMatch();
                    Game.setState(2);
                    if (currentStage >= 11)
                        phase = 1;
                    return;
                }
                if (currentMenuId == 622) {
                    Game.setState(11);
                    return;
                }
                if (currentMenuId == 706) {
                    Game.newGame();
                    Game.selectSlot(-1);
                    isCupMode = false;
                    Game.setState(9);
                    return;
                }
                if (currentMenuId == 587) {
                    Fade.begin(10);
                    return;
                }
                if (currentMenuId == 588) {
                    Fade.begin(11);
                    return;
                }
                // Dialog 608 starts the next league match: it clears the retry flag, records the
                // stage, sets up teams, empties the stack and fades to the loading state.
                if (currentMenuId == 608) {
                    Script.retryUnlocked = false;
                    lastStage = currentStage;
                    setupMatch();
                    LeagueSeasonController.stateStack.top = -1;
                    Fade.begin(15);
                    return;
                }
                // Dialog 607 accepts the challenge and, unless a retry is unlocked, rolls
                // currentStage back to lastStage before setting up the match.
                if (currentMenuId == 607) {
                    Script.challengeAccepted = true;
                    if (!Script.retryUnlocked)
                        currentStage = lastStage;
                    Script.retryUnlocked = false;
                    setupMatch();
                    LeagueSeasonController.stateStack.top = -1;
                    Fade.begin(15);
                    return;
                }
                // The store prompt buys product 3 only when billing item 0 is enabled.
                if (currentMenuId == 585)
                    if (Billing.isEnabled(0)) {
                        Store.buy(3);
                        return;
                    }
            }
        } else if (Input.isPressed(0x20000))
            hasPendingAction = false;
    }

    /**
     * Chooses music by state: menu states 2, 4, 81 and 89 use track 0, the match uses its venue's
     * track, loading stops playback, and every other state leaves the music unchanged.
     */
    static void updateMusic() {
        switch (Game.state) {
            case 2:
            case 4:
            case 81:
                setMenuSelection(0, -1);
                menuRenderer.play();
                break;
            default:
                break;
            case 8:
                setMenuSelection(GameData.venueMusic[Loader.venue], -1);
                menuRenderer.play();
                break;
            case 9:
                menuRenderer.stop();
                break;
            case 23:
                break;
            case 89:
                setMenuSelection(0, -1);
                menuRenderer.play();
                break;
        }
    }

    /**
     * Loads a track only when it differs from the current one or no player exists, and only while
     * volume is above 0. With volume at 0 nothing loads and currentTrack is kept. The loop count
     * of -1 is set on each load.
     */
    private static void setMenuSelection(int index, int extra) {
        if (index != menuRenderer.currentTrack || menuRenderer.player == null)
            if (menuRenderer.volume > 0) {
                menuRenderer.load(index);
                menuRenderer.currentTrack = index;
                MusicPlayer.loopCount = -1;
                return;
            }
    }

    /**
     * Per-frame update. The order is fixed: a completed fade, then an open dialog, then the pause
     * screen, then a message box; only when none of these is active does the per-state switch run.
     */
    public static void updateSeason() {
        Input.poll();
        if (Fade.isActive()) {
            // A fade is dispatched once, at progress 100, and progress is reset so the same action
            // does not run again next frame.
            if (Fade.progress == 100) {
                Fade.progress = 0;
                // Action 10 starts the next half. From half 0, the teams are built from the two
                // lineups and the match is reset with true.
                if (Fade.action == 10) {
                    if (Game.half == 0) {
                        Game.half = 1;
                        MatchEngine.setupTeams(startingLineup, substituteLineup);
                        MatchEngine.reset(true);
                        Game.setState(8);
                        if (checkConditionMatch(0, 0))
                            Script.play(StageData.stages[currentStage][2], true);
                    } else if (Game.half == 1) {
                        // From half 1: the clock is refilled, ends are swapped, the four on-field
                        // players are reset and both teams are reassigned before play resumes.
                        Game.half = 2;
                        Game.timeLeft = Loader.matchTime();
                        Announcer.say(8);
                        MatchEngine.sidesSwapped = !MatchEngine.sidesSwapped;
                        MatchEngine.resetPlayer(MatchEngine.awayTeam.players[0]);
                        MatchEngine.resetPlayer(MatchEngine.awayTeam.players[1]);
                        MatchEngine.resetPlayer(MatchEngine.homeTeam.players[0]);
                        MatchEngine.resetPlayer(MatchEngine.homeTeam.players[1]);
                        MatchEngine.awayTeam.assign(substituteLineup, -1);
                        MatchEngine.homeTeam.assign(startingLineup, 2);
                        // Counts an appearance for each home player; these counts later decide
                        // full or half experience.
                        recordEntry(MatchEngine.homeTeam.players[0].id, lineupSlots);
                        recordEntry(MatchEngine.homeTeam.players[1].id, lineupSlots);
                        MatchEngine.controlled = MatchEngine.homeTeam.players[0];
                        // Before stage 11 the second home player is fixed at level 20.
                        if (currentStage < 11)
                            MatchEngine.homeTeam.players[1].level = 20;
                        MatchEngine.reset(false);
                        // A kind-3 trigger matches when its value equals currentStage, so passing
                        // 8 fires only on stage 8.
                        if (checkConditionMatch(3, 8))
                            Script.play(StageData.stages[currentStage][2], true);
                        Game.setState(8);
                    }
                    // Every half change continues the fade at the next step, including a half
                    // value of 2 or more that changes nothing else.
                    Fade.start(Fade.step + 1, 5, 0);
                } else if (Fade.action == 11) {
                    // A finished league match that was not lost advances gameIndex once;
                    // matchInProgress is cleared so a second action 11 cannot advance it again.
                    if (matchInProgress && !isCupMode && Game.homeScore >= Game.awayScore) {
                        gameIndex++;
                        matchInProgress = false;
                        Game.homeScore = 0;
                        Game.awayScore = 0;
                        System.out.println((new StringBuilder("game index1:")).append(gameIndex).toString());
                    }
                    Loader.unloadMatch();
                    Game.setState(81);
                    Game.saveRecord();
                    Fade.start(Fade.step + 1, 5, 0);
                } else if (Fade.action == 16) {
                    // Action 16 leaves the match for state 6 and saves.
                    Loader.unloadMatch();
                    Game.setState(6);
                    Game.saveRecord();
                } else if (Fade.action == 12) {
                    // Action 12 opens the pre-match menu. From stage 7 on, tutorial 2 starts if it
                    // has not been done, and before stage 11 both lineups are forced and the home
                    // team is reloaded.
                    Game.setState(900);
                    if (currentStage >= 7) {
                        if (!Game.tutorialDone[2]) {
                            matchReward = 0;
                            Game.showTutorial(2, -1, 288, 288);
                            Game.startTutorial(2);
                        }
                        if (currentStage < 11) {
                            substituteLineup[0] = 20;
                            substituteLineup[1] = 19;
                            startingLineup[0] = 0;
                            startingLineup[1] = 18;
                            Loader.loadTeam(startingLineup, 2);
                        }
                    }
                    Fade.start(Fade.step + 1, 5, 0);
                } else if (Fade.action == 13) {
                    // Action 13 ends the match: scores are copied from the engine and experience
                    // and money come from columns 23 and 22 of the current row.
                    Game.matchBoostBought = false;
                    matchInProgress = true;
                    Game.homeScore = MatchEngine.homeTeam.score;
                    Game.awayScore = MatchEngine.awayTeam.score;
                    Game.expReward = getTeamStat(23);
                    // Billing item 2 triples experience, for example 150 becomes 450.
                    if (Billing.isEnabled(2)) {
                        Game.expReward *= 3;
                        System.out.println((new StringBuilder("3倍经验：")).append(Game.expReward).toString());
                    }
                    // Item 1 adds its level plus 1 percent. At level 4, 200 experience becomes 200
                    // × 105 / 100 = 210. Item 22 does the same for money.
                    if (Game.hasItem(1))
                        Game.expReward = (Game.expReward * (playerLevels[1] + 101)) / 100;
                    Game.moneyReward = getTeamStat(22);
                    if (Game.hasItem(22))
                        Game.moneyReward = (Game.moneyReward * (playerLevels[22] + 101)) / 100;
                    // A draw counts as a win here: the result frame is 47, an accepted challenge
                    // is marked won, and 50 points are added.
                    if (Game.homeScore >= Game.awayScore) {
                        Game.resultFrame = 47;
                        if (Script.challengeAccepted)
                            Script.challengeWon = true;
                        Game.points += 50;
                    } else if (Game.homeScore < Game.awayScore) {
                        // A loss keeps 20 percent of both rewards, so 300 money becomes 60.
                        Game.resultFrame = 52;
                        Game.expReward = (Game.expReward * 20) / 100;
                        Game.moneyReward = (Game.moneyReward * 20) / 100;
                    } else {
                        Game.expReward = 50;
                    }
                    experienceStep = 0;
                    System.out.println("wanchengbisai");
                    Game.setState(103);
                    // Only league play records a loss. On the first league game the home lineup
                    // goes back to players 0 and 1.
                    if (!isCupMode) {
                        isLosingMatch = Game.homeScore < Game.awayScore;
                        if (gameIndex == 0) {
                            startingLineup[0] = 0;
                            startingLineup[1] = 1;
                        }
                    }
                    Game.resultAnim.setAction(2);
                } else if (Fade.action == 14) {
                    // Action 14 opens the street screen and starts tutorial 4 if it has not been
                    // done.
                    Game.setState(89);
                    Fade.start(Fade.step + 1, 5, 0);
                    if (!Game.tutorialDone[4]) {
                        Game.startTutorial(4);
                        Game.showTutorial(2, -1, 380, 382);
                    }
                } else if (Fade.action == 15) {
                    // Action 15 goes to the loading state, which then starts the match.
                    Game.setState(9);
                } else if (Fade.action == 17)
                    Game.setState(8);
            }
        } else if (hasPendingAction)
            handleDialogInput();
        else if (Game.paused) {
            // While paused only mask 0x20000 is read; it releases all keys and clears input before
            // resuming the music.
            if (Input.isPressed(0x20000)) {
                Input.release(-1);
                Input.clear();
                Game.paused = false;
                menuRenderer.play();
                isSceneDirty = false;
            }
        } else if (Game.messageShown) {
            // The message closes once Util.scrollText reports true; until then each press advances
            // the text.
            if (Input.isPressed(0x50020) && Util.scrollText(Game.messageId, 200, 2))
                Game.messageShown = false;
        } else
        switch (Game.state) {
            default:
                break;

            case 21:
                // Returns to play when the tutorial reports it has finished (2).
                if (pollSelection() == 2)
                    Game.setState(8);
                break;
            case 8:
                // While a script is showing, only the tip's own key from tipKeys dismisses it, and
                // the player takes no input.
                if (Script.isShowing()) {
                    if (Game.tipIndex != -1 && Input.isPressed(GameData.tipKeys[Game.tipIndex][0])) {
                        Game.tipsSeen[Game.tipIndex] = true;
                        Script.close();
                        Game.tipVisible = false;
                        Game.tipIndex = -1;
                    }
                    break;
                }
                // Mask 0x10000 opens the pause menu and mask 0x20000 opens the store. Without
                // billing item 0, that mask instead pauses, but only when no fade is in progress.
                if (Input.isPressed(0x10000)) {
                    LeagueSeasonController.stateStack.push(Game.state);
                    Game.setState(60);
                } else if (Input.isPressed(0x20000)) {
                    if (Billing.isEnabled(0)) {
                        Game.fromPause = false;
                        LeagueSeasonController.stateStack.push(Game.state);
                        Game.setState(61);
                        subCursor = 0;
                    } else if (Fade.progress == 0 || Fade.progress == 100) {
                        Game.pause();
                        isSceneDirty = true;
                    }
                } else if (!Input.isPressed(1) && !Input.isPressed(2048)) {
                    Input.isPressed(1024);
                }
                // The controlled player reads input on every frame in which no script is showing.
                MatchEngine.controlled.handleInput();
                break;

            case 2: {
                // Main menu: the up/down axis wraps over mainMenuItems, and menuAnim shows the
                // entry's value as its action, with actions 4 and 3 played on the two direction
                // masks.
                int[] items = GameData.mainMenuItems;
                int selection = adjustCursor(items.length, phase, 1, true);
                if (selection != phase) {
                    phase = selection;
                    Game.menuAnim.setAction(items[phase]);
                    if (Input.isPressed(0x4010))
                        Game.menuAnim.setAction(4);
                    if (Input.isPressed(0x8040))
                        Game.menuAnim.setAction(3);
                }
                if (Input.isPressed(0x50020)) {
                    // Entry 5 starts a new game, asking first with dialog 706 once stage 11 is
                    // reached. Entry 6 reloads record 0 in that case and otherwise also starts a
                    // new game.
                    if (items[phase] == 5) {
                        if (currentStage >= 11)
                            openDialog(706, 3, 33, 0);
                        else {
                            Game.newGame();
                            Game.selectSlot(-1);
                            Game.setState(9);
                            isCupMode = false;
                        }
                    } else if (items[phase] == 6) {
                        if (currentStage >= 11) {
                            Script.retryUnlocked = false;
                            Game.loadRecord(0);
                            Game.setState(81);
                        } else {
                            Game.newGame();
                            Game.selectSlot(-1);
                            Game.setState(9);
                        }
                    } else if (items[phase] != 12 && items[phase] != 13) {
                        if (items[phase] == 11) {
                            Game.setState(42);
                            Input.clear();
                        } else if (items[phase] == 14) {
                            Billing.prepare();
                            Game.nextScreen = platform.service.Portal.instance.createScreen();
                        } else if (items[phase] == 7) {
                            LeagueSeasonController.stateStack.push(Game.state);
                            Game.setState(3);
                        } else if (items[phase] == 8) {
                            LeagueSeasonController.stateStack.push(Game.state);
                            Game.setState(5);
                        } else if (items[phase] == 9) {
                            Game.setState(6);
                        } else if (items[phase] == 10) {
                            LeagueSeasonController.stateStack.push(Game.state);
                            Game.setState(50);
                            Input.clear();
                        }
                    }
                }
                break;
            }

            case 3:
                // Toggles music volume between 0 and 3.
                if (Input.isPressed(0xC050))
                    if (menuRenderer.volume == 0)
                        menuRenderer.volume = 3;
                    else
                        menuRenderer.volume = 0;
                if (Input.isPressed(0x20000))
                    Game.setState(LeagueSeasonController.stateStack.pop());
                break;

            case 4:
                // Any key (the all-bits mask) returns to the main menu.
                if (Input.isPressed(0xffffffff)) {
                    Game.setState(2);
                    if (currentStage >= 11)
                        phase = 1;
                }
                break;

            case 5:
                // Cursor over Game.optionCount entries with wrap; mask 0x20000 returns to the
                // pushed state.
                LeagueSeasonController.cursorIndex = adjustCursor(Game.optionCount, LeagueSeasonController.cursorIndex, 1, true);
                if (Input.isPressed(0x20000))
                    Game.setState(LeagueSeasonController.stateStack.pop());
                break;

            case 6:
                if (Input.isPressed(0x20000))
                    Game.setState(2);
                break;

            case 23:
                // Mask 0x50020 turns the volume on at 3 and mask 0x20000 turns it off; both
                // continue to state 4.
                if (Input.isPressed(0x50020)) {
                    menuRenderer.volume = 3;
                    Game.setState(4);
                }
                if (Input.isPressed(0x20000)) {
                    menuRenderer.volume = 0;
                    Game.setState(4);
                }
                break;

            case 61:
                // Store menu of four entries on the left/right axis. Entries 0, 1 and 3 show a
                // notice instead of buying again once already bought or enabled; entry 2 always
                // calls Store.buy(3).
                subCursor = adjustCursor(4, subCursor, 2, true);
                if (Input.isPressed(0x50020)) {
                    if (subCursor == 0) {
                        if (Game.matchBoostBought)
                            openDialog(596, 1, 0, 0);
                        else
                            Store.buy(1);
                    } else if (subCursor == 1) {
                        if (Billing.isEnabled(2))
                            openDialog(597, 1, 0, 0);
                        else
                            Store.buy(2);
                    } else if (subCursor == 2) {
                        Store.buy(3);
                    } else if (subCursor == 3) {
                        if (Billing.isEnabled(4))
                            openDialog(597, 1, 0, 0);
                        else
                            Store.buy(4);
                    }
                } else if (Input.isPressed(0x20000))
                    Game.setState(LeagueSeasonController.stateStack.pop());
                break;

            case 51:
                // Two-entry choice; mask 0x50020 opens state 52 and mask 0x20000 returns to play.
                rosterCursor = adjustCursor(2, rosterCursor, 2, true);
                if (Input.isPressed(0x50020))
                    Game.setState(52);
                else if (Input.isPressed(0x20000))
                    Game.setState(8);
                break;

            case 52:
                if (!Input.isPressed(0x10000) && Input.isPressed(0x20000))
                    Game.setState(51);
                break;

            case 60:
                handleSubMenu(GameData.pauseMenuItems);
                break;

            case 62:
                handleSubMenu(GameData.leagueMenuItems);
                break;

            case 81:
                // A lost match with a retry unlocked pins both stage fields to 13 and gameIndex to
                // 1, then saves.
                if (Script.retryUnlocked && isLosingMatch) {
                    lastStage = 13;
                    currentStage = 13;
                    gameIndex = 1;
                    Game.saveRecord();
                }
                // While a tutorial runs, each step may move the league cursor to the entry listed
                // for it; -1 in those tables means stay put.
                if (Game.tutorialActive) {
                    int result = pollSelection();
                    if (result == 1) {
                        if (Game.tutorialId == 1 && Game.tutorialStep < GameData.firstTutorialCursor.length && GameData.firstTutorialCursor[Game.tutorialStep] != -1)
                            moveCursorTo(LeagueSeasonController.cursorIndex, GameData.firstTutorialCursor[Game.tutorialStep]);
                        if (Game.tutorialId == 3 && Game.tutorialStep < GameData.thirdTutorialCursor.length && GameData.thirdTutorialCursor[Game.tutorialStep] != -1)
                            moveCursorTo(LeagueSeasonController.cursorIndex, GameData.thirdTutorialCursor[Game.tutorialStep]);
                    } else if (result == 2) {
                        // At the end of tutorial 3, message 379 is shown and pendingSelection is
                        // set to 3; tutorial 1 sets it to 0.
                        Game.closeTutorial();
                        Game.tutorialDone[Game.tutorialId] = true;
                        if (Game.tutorialId == 3) {
                            Game.showMessage(0, Util.getString(379));
                            pendingSelection = 3;
                        } else if (Game.tutorialId == 1) {
                            pendingSelection = 0;
                        }
                    }
                } else {
                    if (!Game.menuSliding) {
                        // The league menu is laid out as a grid; each direction jumps to a neighbouring entry
                        int previous = LeagueSeasonController.cursorIndex;
                        // Mask 0x5014 combines 0x4010 and 0x1004, so from entry 4 either one moves
                        // to entry 3.
                        if (LeagueSeasonController.cursorIndex == 4) {
                            if (Input.isPressed(0x5014))
                                LeagueSeasonController.cursorIndex = 3;
                            else if (Input.isPressed(0x8040))
                                LeagueSeasonController.cursorIndex = 2;
                        } else if (LeagueSeasonController.cursorIndex == 3) {
                            if (Input.isPressed(0x1004))
                                LeagueSeasonController.cursorIndex = 1;
                            else if (Input.isPressed(0x8040))
                                LeagueSeasonController.cursorIndex = 2;
                            else if (Input.isPressed(0x2100))
                                LeagueSeasonController.cursorIndex = 4;
                        } else if (LeagueSeasonController.cursorIndex == 2) {
                            if (Input.isPressed(0x1004))
                                LeagueSeasonController.cursorIndex = 1;
                            else if (Input.isPressed(0x4010))
                                LeagueSeasonController.cursorIndex = 3;
                            else if (Input.isPressed(0x2100))
                                LeagueSeasonController.cursorIndex = 4;
                        } else if (LeagueSeasonController.cursorIndex == 1) {
                            if (Input.isPressed(0x8040))
                                LeagueSeasonController.cursorIndex = 0;
                            else if (Input.isPressed(0x2100))
                                LeagueSeasonController.cursorIndex = 2;
                        } else if (LeagueSeasonController.cursorIndex == 0) {
                            if (Input.isPressed(0x4010))
                                LeagueSeasonController.cursorIndex = 1;
                            else if (Input.isPressed(0x2100))
                                LeagueSeasonController.cursorIndex = 2;
                        }
                        // The slide animation is started only when the entry changed; the action
                        // is 1 + 2 × entry, so entry 3 plays action 7.
                        if (previous != LeagueSeasonController.cursorIndex) {
                            Util.playCursorSound();
                            moveCursorTo(previous, LeagueSeasonController.cursorIndex);
                            Game.menuSliding = true;
                            Game.slideFrame = 0;
                            Game.leagueAnim.setAction(1 + (LeagueSeasonController.cursorIndex << 1));
                        }
                    }
                    if (Input.isPressed(0x50020)) {
                        // Entry 4 opens the item shop, entry 1 the recruit list (with the first
                        // candidate's sprite loaded), entry 3 the street screen, entry 0 the next
                        // league match and entry 2 the team screen.
                        if (LeagueSeasonController.cursorIndex == 4) {
                            LeagueSeasonController.stateStack.push(Game.state);
                            Game.setState(82);
                        } else if (LeagueSeasonController.cursorIndex == 1) {
                            LeagueSeasonController.stateStack.push(Game.state);
                            Game.setState(83);
                            Loader.clearSprites();
                            Loader.loadPlayer(Game.playerAttr(benchCandidates[0], 8), Game.playerAttr(benchCandidates[0], 12));
                        } else if (LeagueSeasonController.cursorIndex == 3) {
                            // Street play stays closed until stage 13; opening it switches on
                            // isCupMode.
                            if (currentStage < 13)
                                openDialog(603, 1, 0, 0);
                            else {
                                Fade.begin(14);
                                isCupMode = true;
                            }
                        } else if (LeagueSeasonController.cursorIndex == 0) {
                            // Once currentStage passes the last stage row, entry 0 does nothing.
                            if (currentStage < StageData.stages.length) {
                                // Util.format is applied twice: first with the opponent's name
                                // from teamNameIds, then with column 0 of the same match row. The
                                // retry case always reads row 1 instead of gameIndex.
                                if (Script.retryUnlocked && isLosingMatch) {
                                    openDialog(608, 3, 0, 0);
                                    statusMessage = Util.format(Util.format(statusMessage, Util.getString(GameData.teamNameIds[GameData.leagueMatches[1][1]])),
                                            String.valueOf(GameData.leagueMatches[1][0]));
                                } else if (isLosingMatch && currentStage > 11) {
                                    // A league loss after stage 11 offers the rematch dialog 607
                                    // and appends the text of dialog 608.
                                    openDialog(607, 3, 0, 0);
                                    statusMessage = Util.format(Util.format((new StringBuilder(String.valueOf(statusMessage))).append("[n]").append(Util.getString(608)).toString(),
                                            Util.getString(GameData.teamNameIds[GameData.leagueMatches[gameIndex][1]])),
                                            String.valueOf(GameData.leagueMatches[gameIndex][0]));
                                } else {
                                    openDialog(608, 3, 0, 0);
                                    statusMessage = Util.format(Util.format(statusMessage, Util.getString(GameData.teamNameIds[GameData.leagueMatches[gameIndex][1]])),
                                            String.valueOf(GameData.leagueMatches[gameIndex][0]));
                                }
                            }
                        } else if (LeagueSeasonController.cursorIndex == 2) {
                            LeagueSeasonController.stateStack.push(Game.state);
                            Game.setState(100);
                            isAwaitingResult = true;
                            // Sets the list focus and builds activeList, then loads the first
                            // owned player's sprite.
                            buildActiveList();
                            Loader.clearSprites();
                            Loader.loadPlayer(Game.playerAttr(activeList[0], 8), 2);
                        }
                    } else if (Input.isPressed(0x20000)) {
                        LeagueSeasonController.stateStack.push(Game.state);
                        Game.setState(62);
                        subMenuIndex = 0;
                    }
                }
                break;

            case 90:
                // Substitution is skipped while Game.substitutionLocked is set. Slot 0 or 1 is
                // picked on the left/right axis.
                if (!Game.substitutionLocked) {
                    isAwaitingResult = true;
                    substitutionIndex = adjustCursor(2, substitutionIndex, 2, true);
                    if (Input.isPressed(0x50020)) {
                        LeagueSeasonController.stateStack.push(Game.state);
                        buildActiveList();
                        Loader.clearSprites();
                        // Loads the sprite at the current cursorIndex, which must already be below
                        // activeList.length.
                        Loader.loadPlayer(Game.playerAttr(activeList[LeagueSeasonController.cursorIndex], 8), 2);
                        Game.setState(94);
                    } else if (Input.isPressed(0x20000))
                        Game.setState(LeagueSeasonController.stateStack.pop());
                }
                break;

            case 94: {
                int previous = LeagueSeasonController.cursorIndex;
                // Moves through owned players three rows at a time and reloads the sprite when the
                // entry changes.
                LeagueSeasonController.cursorIndex = moveCursorBounded(LeagueSeasonController.cursorIndex, activeList.length, 3);
                updateCursorSprite(LeagueSeasonController.cursorIndex, previous);
                if (Input.isPressed(0x50020)) {
                    // A player already in the home lineup is refused with dialog 584. Otherwise
                    // the chosen slot takes the player, the team is reloaded and the screen pops.
                    if (containsValue(startingLineup, activeList[LeagueSeasonController.cursorIndex]))
                        openDialog(584, 1, 33, 0);
                    else if (activeList[LeagueSeasonController.cursorIndex] >= 0) {
                        startingLineup[substitutionIndex] = activeList[LeagueSeasonController.cursorIndex];
                        Loader.loadTeam(startingLineup, 2);
                        Game.setState(LeagueSeasonController.stateStack.pop());
                        isAwaitingResult = true;
                    }
                } else if (Input.isPressed(0x20000)) {
                    Loader.loadTeam(startingLineup, 2);
                    Game.setState(LeagueSeasonController.stateStack.pop());
                    isAwaitingResult = true;
                }
                break;
            }

            case 92:
                // Tutorial 2 is marked done when the cursor reaches its target entry.
                if (Game.tutorialActive && Game.tutorialId == 2 && Game.isTutorialTarget(GameData.secondTutorialCursor, selectedItem))
                    Game.tutorialDone[2] = true;
                updateListPaging(candidateList);
                if (Input.isPressed(0x50020)) {
                    // selectedItem can pass the list end on the last page, so a press there does
                    // nothing.
                    if (selectedItem < candidateList.length)
                        if (playerLevels[candidateList[selectedItem]] < 0) {
                            openDialog(576, 1, 33, 0);
                            if (Game.tutorialActive && Game.tutorialId == 2) {
                                Game.tutorialDone[2] = true;
                                Game.closeTutorial();
                            }
                        } else if (containsValue(benchSlots, candidateList[selectedItem])) {
                            openDialog(577, 1, 33, 0);
                            if (Game.tutorialActive && Game.tutorialId == 2) {
                                Game.tutorialDone[2] = true;
                                Game.closeTutorial();
                            }
                        } else {
                            // Mode-4 dialog: confirming pops back to the slot screen. The slot's
                            // previous item is kept for the swap text.
                            openDialog(578, 4, 34, 0);
                            oldPlayer = benchSlots[matchReward];
                            newPlayer = candidateList[selectedItem];
                            benchSlots[matchReward] = newPlayer;
                            // Items whose category column 8 is 1 also become the match ball and
                            // are applied at once.
                            if (GameData.itemTable[newPlayer][8] == 1) {
                                MatchEngine.ballItem = newPlayer;
                                MatchEngine.applyBall();
                            }
                            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("[n]").toString();
                            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append(Game.describeSwap(oldPlayer, newPlayer)).toString();
                        }
                } else if (Input.isPressed(0x20000)) {
                    Game.setState(LeagueSeasonController.stateStack.pop());
                    isAwaitingResult = true;
                }
                break;

            case 89:
                if (Game.tutorialActive) {
                    if (pollSelection() == 2) {
                        Game.tutorialDone[Game.tutorialId] = true;
                        Game.closeTutorial();
                    }
                } else if (Game.scrollAnim == 0)
                    if (!isAwaitingResult) {
                        // Outer level: picks one of six series. Mask 0x50020 moves focus into the
                        // team list and mask 0x20000 returns to the league menu.
                        seasonIndex = adjustCursor(6, seasonIndex, 1, false);
                        if (Input.isPressed(0x50020))
                            isAwaitingResult = true;
                        else if (Input.isPressed(0x20000))
                            Game.setState(81);
                    } else {
                        // The team cursor is unbounded and wraps through wrapIndex. The visible
                        // window is three rows and scrollOffset follows the cursor.
                        int cursor = LeagueSeasonController.cursorIndex;
                        int oldScroll = LeagueSeasonController.scrollOffset;
                        if (Input.isPressed(0x4010)) {
                            cursor--;
                            if (cursor < LeagueSeasonController.scrollOffset)
                                LeagueSeasonController.scrollOffset = cursor;
                        } else if (Input.isPressed(0x8040)) {
                            cursor++;
                            if (cursor >= LeagueSeasonController.scrollOffset + 3)
                                LeagueSeasonController.scrollOffset++;
                        }
                        LeagueSeasonController.cursorIndex = cursor;
                        shopCursor = wrapIndex(cursor, GameData.streetTeams.length);
                        // Start the scroll animation and restore the offset until it has finished
                        if (oldScroll != LeagueSeasonController.scrollOffset) {
                            // A one-row scroll gives 5 × (old − new), so moving down by one gives
                            // −5. A larger jump gives −5 times the sign of the difference.
                            if (Math.abs(oldScroll - LeagueSeasonController.scrollOffset) == 1)
                                Game.scrollAnim = 5 * (oldScroll - LeagueSeasonController.scrollOffset);
                            else
                                Game.scrollAnim = (-5 * (oldScroll - LeagueSeasonController.scrollOffset)) / Math.abs(oldScroll - LeagueSeasonController.scrollOffset);
                            Game.scrollFrame = 0;
                            previousScrollOffset = LeagueSeasonController.scrollOffset;
                            LeagueSeasonController.scrollOffset = oldScroll;
                        }
                        if (Input.isPressed(0x50020)) {
                            // Team value 0 gives dialog 598 and a locked team gives 599. Otherwise
                            // the team is stored and its streetMatches row is computed.
                            if (GameData.streetTeams[shopCursor] == 0)
                                openDialog(598, 1, 33, 0);
                            else if (!Game.teamUnlocked[GameData.streetTeams[shopCursor]])
                                openDialog(599, 1, 33, 0);
                            else {
                                LeagueSeasonController.stateStack.push(Game.state);
                                selectedTeam = GameData.streetTeams[shopCursor];
                                matchNumber = computeTotalPower();
                                Game.setState(890);
                            }
                        } else if (Input.isPressed(0x20000))
                            isAwaitingResult = false;
                    }
                break;

            case 82:
                // Item shop. An item is locked while gameIndex is at or below its column 9, costs
                // its column 10 and stops at itemMaxLevel minus 1.
                updateListPaging(playerIndexList);
                if (Input.isPressed(0x50020) && selectedItem < playerIndexList.length) {
                    if (gameIndex <= Game.itemAttr(selectedItem, 9))
                        openDialog(604, 1, 33, 0);
                    else if (Profile.money < Game.itemAttr(selectedItem, 10)) {
                        openDialog(0, 1, 33, 0);
                        statusMessage = (new StringBuilder("金钱不足，需要金钱")).append(Game.itemAttr(selectedItem, 10)).toString();
                    } else if (playerLevels[selectedItem] >= Game.itemMaxLevel(selectedItem) - 1) {
                        openDialog(0, 1, 33, 0);
                        statusMessage = (new StringBuilder("该道具已经满")).append(Game.itemMaxLevel(selectedItem)).append("级！").toString();
                    } else {
                        Profile.money -= Game.itemAttr(selectedItem, 10);
                        // A purchase takes the price first and then adds 1 to 3 levels from
                        // rollUpgradeAmount; addUpgrade clips any overshoot.
                        int amount = rollUpgradeAmount();
                        addUpgrade(selectedItem, amount);
                        openDialog(0, 1, 33, 0);
                        statusMessage = (new StringBuilder("购买成功，消耗金钱")).append(Game.itemAttr(selectedItem, 10)).toString();
                        statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("。升了").append(amount).append("级。").toString();
                    }
                } else if (Input.isPressed(0x20000)) {
                    // Leaving saves the record before returning.
                    Game.saveRecord();
                    Game.setState(LeagueSeasonController.stateStack.pop());
                }
                break;

            case 83: {
                int previous = LeagueSeasonController.cursorIndex;
                // Recruit list over the 18 candidates; the sprite is reloaded only when the cursor
                // moved.
                int next = LeagueSeasonController.cursorIndex = moveCursorBounded(LeagueSeasonController.cursorIndex, benchCandidates.length, 3);
                if (next != previous) {
                    Loader.clearSprites();
                    Loader.loadPlayer(Game.playerAttr(benchCandidates[next], 8), Game.playerAttr(benchCandidates[next], 12));
                }
                if (Input.isPressed(0x50020)) {
                    // An owned player gives dialog 583. A price in column 14 above the current
                    // money gives the store prompt; otherwise the player takes the first free
                    // column and the price is paid.
                    if (containsValue(playerTable[0], benchCandidates[LeagueSeasonController.cursorIndex]))
                        openDialog(583, 1, 33, 0);
                    else
                    if (Profile.money < Game.playerAttr(benchCandidates[LeagueSeasonController.cursorIndex], 14)) {
                        openDialog(585, 3, 33, 0);
                        statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("[n]是否去商店购买？").toString();
                    } else {
                        registerEntry(benchCandidates[LeagueSeasonController.cursorIndex], playerTable);
                        Profile.money -= Game.playerAttr(benchCandidates[LeagueSeasonController.cursorIndex], 14);
                        openDialog(0, 1, 33, 0);
                        statusMessage = (new StringBuilder("成功引进球员：")).append(Util.getString(452 + benchCandidates[LeagueSeasonController.cursorIndex])).toString();
                        statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("[n]花费金钱：").append(Game.playerAttr(benchCandidates[LeagueSeasonController.cursorIndex], 14)).toString();
                    }
                } else if (Input.isPressed(0x20000)) {
                    Game.saveRecord();
                    Game.setState(LeagueSeasonController.stateStack.pop());
                }
                break;
            }

            case 100:
                // Team tabs 100, 101 and 102 form a ring: mask 0x8040 steps 100→101→102→100 and
                // mask 0x4010 goes the other way.
                if (!isAwaitingResult) {
                    if (Input.isPressed(0x4010))
                        Game.setState(102);
                    else if (Input.isPressed(0x8040))
                        Game.setState(101);
                    else if (Input.isPressed(0x50020))
                        isAwaitingResult = true;
                    else if (Input.isPressed(0x20000))
                        Game.setState(LeagueSeasonController.stateStack.pop());
                } else {
                    int previous = LeagueSeasonController.cursorIndex;
                    // Inner list of owned players with the sprite following the cursor.
                    LeagueSeasonController.cursorIndex = moveCursorBounded(LeagueSeasonController.cursorIndex, activeList.length, 3);
                    updateCursorSprite(LeagueSeasonController.cursorIndex, previous);
                    if (Input.isPressed(0x20000))
                        isAwaitingResult = false;
                }
                break;

            case 101:
                if (!isAwaitingResult) {
                    if (Input.isPressed(0x4010))
                        Game.setState(100);
                    else if (Input.isPressed(0x8040))
                        Game.setState(102);
                    else if (Input.isPressed(0x50020))
                        isAwaitingResult = true;
                    else if (Input.isPressed(0x20000))
                        Game.setState(LeagueSeasonController.stateStack.pop());
                } else {
                    // Picks an equipment slot in a 2×3 grid; confirm builds that slot's candidate
                    // list and opens state 92.
                    matchReward = adjustSelection(matchReward, 6, 2);
                    if (Input.isPressed(0x50020)) {
                        LeagueSeasonController.stateStack.push(Game.state);
                        buildCandidateList();
                        Game.setState(92);
                        isAwaitingResult = true;
                    } else if (Input.isPressed(0x20000)) {
                        isAwaitingResult = false;
                        Game.saveRecord();
                    }
                }
                break;

            case 102:
                if (!isAwaitingResult) {
                    if (Input.isPressed(0x4010))
                        Game.setState(101);
                    else if (Input.isPressed(0x8040))
                        Game.setState(100);
                    else if (Input.isPressed(0x50020))
                        isAwaitingResult = true;
                    else if (Input.isPressed(0x20000))
                        Game.setState(LeagueSeasonController.stateStack.pop());
                } else {
                    // Pages the full item list; mask 0x20000 returns focus to the tabs and shows
                    // hint 4.
                    updateListPaging(playerIndexList);
                    if (!Input.isPressed(0x50020) && Input.isPressed(0x20000)) {
                        isAwaitingResult = false;
                        Game.showHint(4, 1);
                    }
                }
                break;

            case 103:
                // Results screen after the result stage reaches 2. The first confirm pays money
                // and resets experienceStep; later confirms come through dialog mode 5, and this
                // branch only starts the chain when money is already 0.
                if (Input.isPressed(0x50020)) {
                    if (Game.resultStage >= 2)
                        if (Game.moneyReward > 0) {
                            Profile.money += Game.moneyReward;
                            openDialog(0, 1, 33, 0);
                            statusMessage = (new StringBuilder("获得金钱：")).append(Game.moneyReward).toString();
                            Game.moneyReward = 0;
                            experienceStep = 0;
                        } else if (!tryGainExperience()) {
                            Game.setState(104);
                            Game.chestTimer = 0;
                            rollRewards();
                        }
                } else {
                    Input.isPressed(0x20000);
                }
                break;

            case 104:
                // Before opening, a cursor moves over the six chests: ±1 on one axis and ±3 on the
                // other, wrapped modulo 6, so 1 − 3 gives 4. Confirming sets chestTimer to 20, and
                // no input is read until it reaches 40.
                if (Game.chestTimer < 20) {
                    if (Input.isPressed(0x4010)) {
                        LeagueSeasonController.cursorIndex--;
                        Util.playCursorSound();
                    } else if (Input.isPressed(0x8040)) {
                        LeagueSeasonController.cursorIndex++;
                        Util.playCursorSound();
                    }
                    if (Input.isPressed(0x1004)) {
                        LeagueSeasonController.cursorIndex -= 3;
                        Util.playCursorSound();
                    } else if (Input.isPressed(0x2100)) {
                        LeagueSeasonController.cursorIndex += 3;
                        Util.playCursorSound();
                    }
                    LeagueSeasonController.cursorIndex = (LeagueSeasonController.cursorIndex + 6) % 6;
                    if (Input.isPressed(0x50020))
                        Game.chestTimer = 20;
                } else if (Game.chestTimer >= 40) {
                    if (Input.isPressed(0x4010)) {
                        LeagueSeasonController.cursorIndex--;
                        Util.playCursorSound();
                    } else if (Input.isPressed(0x8040)) {
                        LeagueSeasonController.cursorIndex++;
                        Util.playCursorSound();
                    }
                    if (Input.isPressed(0x1004)) {
                        LeagueSeasonController.cursorIndex -= 3;
                        Util.playCursorSound();
                    } else if (Input.isPressed(0x2100)) {
                        LeagueSeasonController.cursorIndex += 3;
                        Util.playCursorSound();
                    }
                    LeagueSeasonController.cursorIndex = (LeagueSeasonController.cursorIndex + 6) % 6;
                    if (Input.isPressed(0x50020)) {
                        // An opened chest gives dialog 579. With no free openings left, mode-7
                        // dialog 580 offers to pay the chest's price; otherwise the chest is
                        // rolled.
                        if (rewardOpened[LeagueSeasonController.cursorIndex])
                            openDialog(579, 1, 33, 0);
                        else if (rewardsRemaining <= 0) {
                            openDialog(580, 7, 33, 0);
                            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("[n]是否花费金钱").append(getTeamStat(5 + LeagueSeasonController.cursorIndex * 3)).append("来开宝箱？").toString();
                        } else if (!rewardOpened[LeagueSeasonController.cursorIndex])
                            rollItemReward(LeagueSeasonController.cursorIndex);
                    } else if (Input.isPressed(0x20000)) {
                        // Leaving is refused while free openings remain. In street play it asks
                        // with dialog 588, and a league loss at stage 11 or later fades back to
                        // the menu.
                        if (rewardsRemaining > 0)
                            openDialog(602, 1, 33, 0);
                        else if (isCupMode)
                            openDialog(588, 3, 33, 0);
                        else
                        if (isLosingMatch && currentStage >= 11) {
                            Fade.begin(11);
                        } else {
                            // A won challenge advances currentStage once and clears both challenge
                            // flags.
                            if (Script.challengeWon && Script.challengeAccepted) {
                                currentStage++;
                                Script.challengeWon = false;
                                Script.challengeAccepted = false;
                            }
                            // A kind-4 trigger for the stage, or stage 9, plays the stage script
                            // and fades back into the match state; otherwise it asks before
                            // leaving.
                            if (checkConditionMatch(4, 0) || currentStage == 9) {
                                Script.play(StageData.stages[currentStage][2], true);
                                Fade.begin(17);
                            } else {
                                openDialog(588, 3, 33, 0);
                            }
                        }
                    }
                    LeagueSeasonController.cursorIndex = (LeagueSeasonController.cursorIndex + 6) % 6;
                }
                break;

            case 105:
                // Confirm opens the pre-match menu with substitution locked.
                if (Input.isPressed(0x50020)) {
                    LeagueSeasonController.stateStack.push(Game.state);
                    Game.setState(900);
                    Game.substitutionLocked = true;
                } else {
                    Input.isPressed(0x20000);
                }
                break;

            case 900:
                // During tutorial 2 the first phase only reads tutorial input. Tutorial 2 is then
                // marked done once the cursor reaches its target.
                if (Game.tutorialActive && Game.tutorialId == 2) {
                    if (Game.tutorialPhase == 0) {
                        if (pollSelection() == 2)
                            Game.tutorialPhase++;
                        break;
                    }
                    if (Game.isTutorialTarget(GameData.secondTutorialCursor, LeagueSeasonController.cursorIndex))
                        Game.tutorialDone[2] = true;
                }
                // Three entries on the left/right axis with wrap.
                LeagueSeasonController.cursorIndex = adjustCursor(3, LeagueSeasonController.cursorIndex, 2, true);
                if (Input.isPressed(0x50020)) {
                    if (LeagueSeasonController.cursorIndex == 0) {
                        openDialog(587, 3, 33, 0);
                        statusMessage = "准备好开始";
                        // The text names the half from Game.half: 0 or below, 1, 2 and 3 each get
                        // their own label, and values of 4 or more add no label.
                        if (Game.half <= 0)
                            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("上半场").toString();
                        else if (Game.half < 2)
                            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("下半场").toString();
                        else if (Game.half < 3)
                            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("加时上半场").toString();
                        else if (Game.half < 4)
                            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("加时下半场").toString();
                        statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("的比赛了？").toString();
                    } else if (LeagueSeasonController.cursorIndex == 1) {
                        // Entry 1 opens at stage 7 and entry 2 at stage 11; before that a notice
                        // is shown.
                        if (currentStage < 7) {
                            openDialog(0, 1, 33, 0);
                            statusMessage = "暂时还未开启！";
                        } else {
                            LeagueSeasonController.stateStack.push(Game.state);
                            Game.setState(91);
                        }
                    } else if (LeagueSeasonController.cursorIndex == 2)
                        if (currentStage < 11) {
                            openDialog(0, 1, 33, 0);
                            statusMessage = "暂时还未开启！";
                        } else {
                            LeagueSeasonController.stateStack.push(Game.state);
                            Game.setState(90);
                        }
                }
                break;

            case 890:
                // Input is read only after the scroll animation has finished. Confirm sets the
                // street venue and opponent, empties the stack and starts loading in street mode.
                if (Game.scrollAnim == 0)
                    if (Input.isPressed(0x50020)) {
                        Loader.setVenue(GameData.streetVenues[selectedTeam]);
                        System.out.println((new StringBuilder("街球第：")).append(matchNumber).append("场比赛！！").toString());
                        substituteLineup = Game.teamLineup(selectedTeam);
                        LeagueSeasonController.stateStack.top = -1;
                        Fade.begin(15);
                        isCupMode = true;
                    } else if (Input.isPressed(0x20000))
                        Game.setState(LeagueSeasonController.stateStack.pop());
                break;

            case 91:
                // Equipment slot picker reached from the pre-match menu. Both direction masks
                // simply pop back, because this screen has no sibling tabs.
                if (Game.tutorialActive && Game.tutorialId == 2 && Game.isTutorialTarget(GameData.secondTutorialCursor, matchReward))
                    Game.tutorialDone[2] = true;
                if (!isAwaitingResult) {
                    if (Input.isPressed(0x4010))
                        Game.setState(LeagueSeasonController.stateStack.pop());
                    else if (Input.isPressed(0x8040))
                        Game.setState(LeagueSeasonController.stateStack.pop());
                    else if (Input.isPressed(0x50020))
                        isAwaitingResult = true;
                    else if (Input.isPressed(0x20000))
                        Game.setState(LeagueSeasonController.stateStack.pop());
                } else {
                    matchReward = adjustSelection(matchReward, 6, 2);
                    if (Input.isPressed(0x50020)) {
                        LeagueSeasonController.stateStack.push(Game.state);
                        buildCandidateList();
                        Game.setState(92);
                        isAwaitingResult = true;
                    } else if (Input.isPressed(0x20000)) {
                        isAwaitingResult = false;
                        Game.setState(LeagueSeasonController.stateStack.pop());
                    }
                }
                break;
        }
    }

    /**
     * Moves index through count entries with a three-row window, wrapping at both ends. From 0
     * going up with count 7, index becomes 6 and scrollOffset becomes 4, so rows 4 to 6 show.
     * Returns index unchanged when count is 0 or less.
     */
    private static int moveCursorBounded(int index, int count, int visibleRows)
    {
    	if (count <= 0)
    		return index;
        if(Input.isPressed(4100))
        {
	    	Util.playCursorSound();
	    	Util.playScrollSound();
            index--;
            if(index < 0)
            {
                index = count - 1;
                // The window ends on the last row, but offset stays at 0 or above for lists
                // shorter than three.
                LeagueSeasonController.scrollOffset = index - 2;
                if(LeagueSeasonController.scrollOffset < 0)
                    LeagueSeasonController.scrollOffset = 0;
            } else
            if(index < LeagueSeasonController.scrollOffset)
                LeagueSeasonController.scrollOffset = index;
        } else
        if(Input.isPressed(8448))
        {
        	Util.playCursorSound();
        	Util.playScrollSound();
            index++;
            if(index >= count)
            {
                index = 0;
                LeagueSeasonController.scrollOffset = 0;
            } else
            if(index >= LeagueSeasonController.scrollOffset + 3)
                LeagueSeasonController.scrollOffset++;
        }
        return index;
    }

    /**
     * Shared by the pause menu and league menu: item 0 resumes, 8 opens the store from pause, 2
     * asks to quit with dialog 621, and 4 and 6 open the settings screens with the menu pushed.
     */
    private static void handleSubMenu(int[] items) {
        subMenuIndex = adjustCursor(items.length, subMenuIndex, 2, false);
        if (Input.isPressed(0x50020)) {
            if (items[subMenuIndex] == 0) {
                Game.setState(stateStack.pop());
                Input.clear();
            } else
            if (items[subMenuIndex] == 8) {
                stateStack.push(Game.state);
                Game.fromPause = true;
                Game.setState(61);
                subCursor = 0;
            } else
            if (items[subMenuIndex] == 2)
                openDialog(621, 3, 33, 0);
            else if (items[subMenuIndex] == 4) {
                stateStack.push(Game.state);
                Game.setState(3);
            } else
            if (items[subMenuIndex] == 6) {
                stateStack.push(Game.state);
                Game.setState(5);
            }
        } else
        if (Input.isPressed(0x20000))
            Game.setState(stateStack.pop());
    }

    /**
     * Reloads the player sprite only when the cursor moved, so sprites are not rebuilt on every
     * frame.
     */
    private static void updateCursorSprite(int current, int previous) {
        if (current != previous) {
            Loader.clearSprites();
            Loader.loadPlayer(Game.playerAttr(activeList[current], 8), 2);
        }
    }

    /**
     * Two passes over the first playerStats.length columns: one counts owned ids, the next copies
     * them in table order, so -1 columns are dropped. That length must not exceed playerTable's 22
     * columns.
     */
    private static void buildActiveList() {
        int count = 0;
        for (int j = 0; j < GameData.playerStats.length; j++)
            if (playerTable[0][j] != -1)
                count++;

        activeList = new int[count];
        for (int k = 0, l = 0; k < GameData.playerStats.length; k++)
            if (playerTable[0][k] != -1)
                activeList[l++] = playerTable[0][k];

    }

    /**
     * Same two-pass scheme, collecting every item id whose itemTable column 8 equals matchReward.
     */
    private static void buildCandidateList() {
    	int count = 0;
        for(int i = 0; i < GameData.itemTable.length; i++)
            if(GameData.itemTable[i][8] == matchReward)
            	count++;

        candidateList = new int[count];
        for(int j = 0, k = 0; j < GameData.itemTable.length; j++)
            if(GameData.itemTable[j][8] == matchReward)
            	candidateList[k++] = j;

    }

    /**
     * Negative values never match, so empty -1 slots are never reported as taken.
     */
    private static boolean containsValue(int[] values, int value) {
        if (value < 0)
            return false;
        for (int j = 0; j < values.length; j++)
            if (values[j] == value)
                return true;

        return false;
    }

    /**
     * Same slide setup as manual moves in state 81, but the origin is recorded in lastCursor.
     */
    private static void moveCursorTo(int from, int to) {
        lastCursor = from;
        LeagueSeasonController.cursorIndex = to;
        Game.menuSliding = true;
        Game.slideFrame = 0;
        Game.leagueAnim.setAction(1 + (LeagueSeasonController.cursorIndex << 1));
    }

    /**
     * Loads the venue and takes the opponent from column 1 of the stage row. At stage 11 the home
     * lineup is forced to players 0 and 20, and scores and matchInProgress are reset.
     */
    private static void setupMatch() {
        int venue = Loader.pickVenue();
        Loader.setVenue(venue);
        selectedTeam = StageData.stages[currentStage][1];
        isCupMode = false;
        if (currentStage == 11) {
            startingLineup[0] = 0;
            startingLineup[1] = 20;
        }
        substituteLineup = Game.teamLineup(selectedTeam);
        matchInProgress = false;
        Game.homeScore = 0;
        Game.awayScore = 0;
    }

    /**
     * Puts id in the first free column of row 0 with level and experience 0. When every column is
     * taken nothing changes, and filledSlots is not raised.
     */
    static void registerEntry(int id, int[][] table) {
        for (int j = 0; j < table[0].length; j++)
            if (table[0][j] == -1) {
                table[0][j] = id;
                table[1][j] = 0;
                table[2][j] = 0;
                filledSlots++;
                return;
            }

    }

    /**
     * Six slots in a two-column grid: masks 4100 and 8448 move by 2 modulo 6, and masks 16400 and
     * 32832 move by 1 with wrap. From 5, adding 2 gives 1; from 0, subtracting 2 gives 4.
     */
    private static int adjustSelection(int value, int count, int mode) {
        if (Input.isPressed(4100)) {
        	value -= 2;
        	value = (value + 6) % 6;
            Util.playCursorSound();
        } else if (Input.isPressed(8448)) {
        	value = (value + 2 + 6) % 6;
            Util.playCursorSound();
        }
        if (Input.isPressed(16400)) {
            value--;
            if (value < 0)
                value = 5;
            Util.playCursorSound();
        } else if (Input.isPressed(32832)) {
            value++;
            if (value >= 6)
                value = 0;
            Util.playCursorSound();
        }
        return value;
    }

    /**
     * Adds size until value is non-negative, then reduces modulo size; −1 with size 5 gives 4.
     * Requires a positive size.
     */
    static int wrapIndex(int value, int size) {
        for (; value < 0; value += size);
        return value % size;
    }

    // axes bit 2: left/right keys, bit 1: up/down keys
    private static int adjustCursor(int count, int value, int axes, boolean wrap) {
        // Masks 4100 and 8448 equal 0x1004 and 0x2100, and masks 16400 and 32832 equal 0x4010 and
        // 0x8040. With wrap, 3 plus one in a count of 4 becomes 0; without wrap it stays at 3 and
        // no sound plays.
        if ((axes & 2) != 0) {
            if (Input.isPressed(4100)) {
                if (wrap) {
                    value--;
                    if (value < 0)
                        value = count - 1;
                    Util.playCursorSound();
                } else if (value > 0) {
                    value--;
                    Util.playCursorSound();
                }
            } else if ((axes & 2) != 0 && Input.isPressed(8448)) {
                if (!wrap) {
                    if (value < count - 1) {
                        value++;
                        Util.playCursorSound();
                    }
                } else {
                    value++;
                    if (value >= count)
                        value = 0;
                    Util.playCursorSound();
                }
            }
        }
        if ((axes & 1) != 0)
            if (Input.isPressed(16400)) {
                if (wrap) {
                    value--;
                    if (value < 0)
                        value = count - 1;
                    Util.playCursorSound();
                } else if (value > 0) {
                    value--;
                    Util.playCursorSound();
                }
            } else if ((axes & 1) != 0 && Input.isPressed(32832))
                if (!wrap) {
                    if (value < count - 1) {
                        value++;
                        Util.playCursorSound();
                    }
                } else {
                    value++;
                    if (value >= count)
                        value = 0;
                    Util.playCursorSound();
                }
        return value;
    }

    /**
     * Default new-game setup: home lineup 0 and 1, away lineup 20 and 21, empty appearance rows,
     * and only players 0 and 1 owned at level 0.
     */
    static void initTables() {
        startingLineup = new int[2];
        for (int i = 0; i < startingLineup.length; i++)
            startingLineup[i] = i;

        startingLineup[0] = 0;
        startingLineup[1] = 1;
        lineupSlots = new int[4][2];
        for (int j = 0; j < 4; j++)
            lineupSlots[j][0] = -1;

        substituteLineup = new int[2];
        substituteLineup[0] = 20;
        substituteLineup[1] = 21;
        playerTable = new int[3][22];
        filledSlots = 2;
        for (int k = 0; k < playerTable[0].length; k++) {
            playerTable[0][k] = -1;
            playerTable[1][k] = 0;
            playerTable[2][k] = 0;
        }

        playerTable[0][0] = 0;
        playerTable[1][0] = 0;
        playerTable[0][1] = 1;
        playerTable[1][1] = 0;
        playerOrder = new int[22];
        for (int l = 0; l < playerOrder.length; l++)
            playerOrder[l] = l;

        // Every id from 0 to 21 except 0, 1, 20 and 21 is recruitable, which is exactly 18 ids for
        // the 18-entry array.
        benchCandidates = new int[18];
        int next = 0;
        for (int player = 0; player < playerOrder.length; player++)
            if (player != 0 && player != 1 && player != 20 && player != 21)
                benchCandidates[next++] = player;

    }

    /**
     * Puts the season back at stage 0 with no stage cleared.
     */
    static void resetSeason() {
        currentStage = 0;
        lastStage = 0;
        stageCleared = new boolean[StageData.stages.length];
        for (int i = 0; i < StageData.stages.length; i++)
            stageCleared[i] = false;

    }

    /**
     * Clears the half, scores, loss flag and side swap before a new match.
     */
    static void resetMatchState() {
        Announcer.lastLine = -1;
        Game.half = 0;
        Game.homeScore = 0;
        Game.awayScore = 0;
        isLosingMatch = false;
        MatchEngine.sidesSwapped = false;
    }

    /**
     * Fresh item data: an identity list, every level at -1 (not owned) and every equipment slot
     * empty.
     */
    static void initBuffers() {
        playerIndexList = new int[25];
        for (int i = 0; i < playerIndexList.length; i++)
            playerIndexList[i] = i;

        playerLevels = new int[25];
        for (int j = 0; j < 25; j++)
            playerLevels[j] = -1;

        for (int k = 0; k < benchSlots.length; k++)
            benchSlots[k] = -1;

        rewardValues = new int[6];
    }

    /**
     * Fills the six chests from columns 3, 6, 9, 12, 15 and 18 of the current row, with none
     * opened.
     */
    private static void rollRewards() {
        rewardRollCount = 0;
        rewardValues = new int[6];
        rewardOpened = new boolean[6];
        for (int i = 0; i < 6; i++)
            rewardValues[i] = -1;

        for (int j = 0; j < 6; j++) {
            int reward = getTeamStat(3 + j * 3);
            rewardValues[j] = reward;
            System.out.println(rewardValues[j]);
        }

        // A win or draw grants one free chest; a loss grants none, so any chest then has to be
        // paid for.
        if (Game.homeScore >= Game.awayScore)
            rewardsRemaining = 1;
        else
            rewardsRemaining = 0;
    }

    /**
     * Up/down picks row 0 to 3 and left/right picks a page out of length / 4 + 1. For 25 entries
     * there are 7 pages; page 6, row 1 gives item 25, past the end.
     */
    private static void updateListPaging(int[] list) {
        listTop = adjustCursor(4, listTop, 1, true);
        pageCount = (pageStart = adjustCursor(list.length / 4 + 1, pageStart, 2, true)) / 2;
        selectedItem = (pageStart << 2) + listTop;
    }

    /**
     * Street play reads streetMatches[matchNumber] and league play reads leagueMatches[gameIndex].
     * For chest k, columns 3 + 3k, 4 + 3k and 5 + 3k hold its content, chance and price.
     */
    static int getTeamStat(int column) {
        if (isCupMode)
            return GameData.streetMatches[matchNumber][column];
        else
            return GameData.leagueMatches[gameIndex][column];
    }

    /**
     * Sums the rounds of every series before seasonIndex and adds the team index. With counts 4
     * and 5, series 2 and team 1 give row 10.
     */
    private static int computeTotalPower() {
        int total = 0;
        for (int j = 0; j < seasonIndex; j++)
            total += GameData.streetRoundCounts[j];

        return total + shopCursor;
    }

    /**
     * Adds one appearance for id, or claims the first free row with a count of 1. When all four
     * rows hold other ids, nothing is recorded.
     */
    static void recordEntry(int id, int[][] slots) {
        for (int j = 0; j < slots.length; j++)
            if (slots[j][0] == id) {
                slots[j][1]++;
                return;
            }
            else
            if (slots[j][0] == -1) {
                slots[j][0] = id;
                slots[j][1] = 1;
                return;
            }

    }

    /**
     * Grants experience to the next lineupSlots row and shows it in a mode-5 dialog, so each
     * confirm calls this again. experienceStep advances before the checks, so each row is tried
     * once. Any false return (no more rows, an empty row, player 18 before stage 11, or no gain)
     * ends the chain in the caller.
     */
    private static boolean tryGainExperience() {
        if (experienceStep >= 4)
            return false;
        int player = lineupSlots[experienceStep][0];
        experienceStep++;
        if (player == -1)
            return false;
        if (currentStage < 11 && player == 18)
            return false;
        int baseExp;
        // Fewer appearances than requiredPlayerLevel halve the base, for example 200 becomes 100.
        if (lineupSlots[experienceStep - 1][1] >= requiredPlayerLevel)
            baseExp = Game.expReward;
        else
            baseExp = Game.expReward / 2;
        // The share shrinks when the player's level is far from the team strength
        int percent = 100;
        int strength = teamStrength;
        int level;
        // For level 12 against strength 5 the gap is 7, giving 100 − 20 × 2 = 60 percent. For
        // strength 15 against level 3 the gap is 12, giving 30, which is raised to the floor of
        // 50.
        if ((level = playerTable[1][player]) - strength > 5) {
            if ((percent = 100 - 20 * ((level - strength) - 5)) < 0)
                percent = 0;
        } else if (strength - level > 5 && (percent = 100 - 10 * ((strength - level) - 5)) < 50)
            percent = 50;
        // With base 100 and 60 percent, gained is 60; integer division can make small gains 0,
        // which ends the chain.
        int gained = (baseExp * percent) / 100;
        if (gained <= 0)
            return false;
        playerTable[2][player] += gained;
        int remaining = playerTable[2][player];
        int startLevel = playerTable[1][player];
        int levelsUp = 0;
        // Counts affordable levels without changing the table. The loop stops at level 49, so
        // levelExperience is read at index 48 at most.
        for (int lvl = startLevel; lvl < 49 && remaining >= GameData.levelExperience[lvl]; lvl++) {
            levelsUp++;
            remaining -= GameData.levelExperience[lvl];
        }

        // Spends the counted levels from the stored experience one at a time, then caps the level
        // at 50. The dialog shows level + 1.
        if (levelsUp > 0) {
            for (int step = 0; step < levelsUp; step++) {
                playerTable[2][player] -= GameData.levelExperience[playerTable[1][player]];
                playerTable[1][player]++;
            }

            if (playerTable[1][player] > 50)
                playerTable[1][player] = 50;
            openDialog(0, 5, 33, 0);
            statusMessage = (new StringBuilder(String.valueOf(Util.getString(player + 452)))).append("获得经验：").append(gained).toString();
            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("[n]球员升级！现在级别为：").append(playerTable[1][player] + 1).toString();
        } else {
            openDialog(0, 5, 33, 0);
            statusMessage = (new StringBuilder(String.valueOf(Util.getString(player + 452)))).append("获得经验：").append(gained).toString();
        }
        return true;
    }

    /**
     * Rolls of 10 or below give 3 levels, rolls of 40 or below give 2, and any other roll gives 1.
     */
    private static int rollUpgradeAmount() {
        int ret = 1;
        int roll = Rng.percent();
        if (roll <= 10) {
            ret = 3;
        } else if (roll <= 40)
            ret = 2;
        return ret;
    }

    /**
     * Repeats passes over the six chest entries until one passes its chance roll and holds content
     * not already opened; that content goes to the chosen slot.
     */
    private static void rollItemReward(int slot) {
        boolean done = false;
        openDialog(0, 1, 33, 0);
        while (!done) {
            for (int k = 0; k < 6; k++) {
                // A chest entry is skipped when the roll exceeds its chance column.
                if (Rng.percent() > getTeamStat(4 + k * 3))
                    continue;
                int reward = getTeamStat(3 + k * 3);
                boolean alreadyOpened = false;
                for (int i = 0; i < 6; i++) {
                    if (!rewardOpened[i] || rewardValues[i] != reward)
                        continue;
                    alreadyOpened = true;
                    break;
                }

                if (alreadyOpened)
                    continue;
                // The slot's old content moves to the drawn entry's position for the first five
                // openings, so the six chests still hold the same set of contents.
                int previous = rewardValues[slot];
                if (previous != getTeamStat(3 + k * 3)) {
                    rewardValues[slot] = getTeamStat(3 + k * 3);
                    if (rewardRollCount < 5)
                        rewardValues[k] = previous;
                }
                done = true;
                break;
            }

        }
        LeagueSeasonController.rewardsRemaining--;
        // Values above 25 are money. Smaller values are item ids: name string 389 + id is shown
        // and the item is upgraded unless it is already at the cap.
        if (rewardValues[slot] > 25) {
            statusMessage = (new StringBuilder("获得金钱：")).append(rewardValues[slot]).toString();
            Profile.money += rewardValues[slot];
        } else {
            statusMessage = (new StringBuilder(String.valueOf(Util.getString(581)))).append(Util.getString(389 + rewardValues[slot])).toString();
            if (playerLevels[rewardValues[slot]] < Game.itemMaxLevel(rewardValues[slot]) - 1) {
                int amount = rollUpgradeAmount();
                addUpgrade(rewardValues[slot], amount);
            }
            statusMessage = (new StringBuilder(String.valueOf(statusMessage))).append("[n]").append(Game.describeItem(rewardValues[slot], false, true)).toString();
        }
        rewardOpened[slot] = true;
        rewardRollCount++;
    }

    /**
     * Adds amount and clips to itemMaxLevel minus 1; from -1, adding 2 gives level 1.
     */
    static void addUpgrade(int item, int amount) {
        playerLevels[item] += amount;
        if (playerLevels[item] > Game.itemMaxLevel(item) - 1)
            playerLevels[item] = Game.itemMaxLevel(item) - 1;
    }

    /**
     * Returns −1 with no press, 0 while the step's text is still scrolling, 1 when the next step
     * is shown, and 2 when the tutorial has finished.
     */
    private static int pollSelection() {
        if (Input.isPressed(0x50020)) {
            if (Util.textCursor >= 0) {
                Util.scrollText(Game.tutorialTexts[Game.tutorialStep], Game.tutorialTextWidth, 2);
                return 0;
            }
            Game.tutorialStep++;
            if (Game.tutorialStep < Game.tutorialStepCount) {
                Game.showTutorialStep();
                return 1;
            } else {
                Game.finishTutorial();
                return 2;
            }
        } else {
            return -1;
        }
    }

    /**
     * Checks whether a stage's scripted trigger of the given kind fires now. Never in street play,
     * and never past the last stage.
     */
    static boolean checkConditionMatch(int kind, int value) {
        if (isCupMode)
            return false;
        if (kind == 2 && !MatchEngine.objective.isMet())
            return false;
        if (currentStage >= StageData.stages.length)
            return false;
        // The stage must not be cleared, its column-0 venue must be the loaded one, and column 3
        // must equal kind. Kind 2 then needs timeLeft at or below column 4, kind 3 needs value
        // equal to the stage, kinds 4, 6 and 7 need column 4 equal to the stage, and any other
        // kind fires at once.
        if (!stageCleared[currentStage] && Loader.venue == StageData.stages[currentStage][0] && kind == StageData.stages[currentStage][3]) {
            if (kind == 2) {
                if (Game.timeLeft <= StageData.stages[currentStage][4])
                    return true;
            } else if (kind == 3) {
                if (value == currentStage)
                    return true;
            } else if (kind == 4) {
                if (StageData.stages[currentStage][4] == currentStage)
                    return true;
            } else if (kind == 6 || kind == 7) {
                if (StageData.stages[currentStage][4] == currentStage)
                    return true;
            } else {
                return true;
            }
        }
        return false;
    }

}
