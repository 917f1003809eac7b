/**
 * Loads and plays frame-timed scripts, where each script is a set of tracks that drive the camera,
 * an existing object or a spawned sprite actor. load splits a packed little-endian byte stream
 * into per-track byte copies and records where each track's records begin. start arms a script by
 * setting its frame counter to 0. Each call to run then advances every running script by one
 * frame, reading at most one record per track. When every track of a script is exhausted, run
 * unfreezes the camera and applies the stage-progression and screen-change logic. The shared state
 * is the static arrays, with the states array holding each script's frame counter.
 */
final class ScriptPlayer implements LayoutConstants, Constants {
    
    /**
     * Track bytes indexed [script][track]; each copy holds the track header, its records and two
     * trailing bytes for the record start offset.
     */
    private static byte[][][] scripts;
    /**
     * Script ids read from the header; run and reset use only the array's length to bound their
     * loops.
     */
    private static short[] ids;
    /**
     * Per-script frame counter: -1 idle after reset, -2 finished, and 0 or more means running,
     * with the value being the next frame to play.
     */
    private static short[] states;
    /**
     * Per-track read position inside the track copy, pointing at the next record that run has to
     * process.
     */
    private static int[][] offsets;

    /**
     * While true, run does nothing and isRunning reports a script as playing.
     */
    public static boolean blocked;
    /**
     * Script index to start when a non-zero script finishes; -1 means none.
     */
    public static int pendingScript = -1;
    /**
     * When set, the end of a non-zero script closes the stage instead of returning to the usual
     * flow.
     */
    public static boolean waitingEnd = false;
    public static boolean ended;
    public static boolean ready = false;
    public static boolean loaded = false;

    /**
     * Operand byte counts for opcodes 100 to 104, looked up through operandSize.
     */
    private static int[] operandSizes = {6, 2, 2, 0, 2};

    public static void load(byte[] data) {
        int pos = 0;

        // The count is a signed byte, so at most 127 scripts fit, and a count of zero or less
        // leaves the previous arrays untouched.
        int count = data[pos++];
        if (count <= 0) {
            return;
        }

        scripts = new byte[count][][];
        ids = new short[count];
        offsets = new int[count][];

        for (int scriptIndex = 0; scriptIndex < count; scriptIndex++) {
            if (scriptIndex >= scripts.length) {
                pos = -1;
                continue;
            }

            // Every 16-bit value in the stream is little endian: the low byte comes first, and
            // each byte is masked to stay unsigned.
            ids[scriptIndex] = (short)((data[pos] & 255) + ((data[pos+1] & 255) << 8));
            pos += 2;

            byte trackCount = data[pos++];
            // The two bytes after the track count are skipped.
            pos += 2;

            scripts[scriptIndex] = new byte[trackCount][];
            offsets[scriptIndex] = new int[trackCount];

            // Records are parsed only to find where the track ends, so that the track can be
            // copied out as one block; operands are skipped, not interpreted.
            for (int track = 0; track < trackCount; track++) {
                int trackStart = pos;
                // The track type is read again by run at data[0]: 1 moves the camera, 2 drives an
                // existing object and 3 spawns a sprite actor.
                byte trackType = data[pos++];
                pos++;

                // Types 2 and 3 carry a two-byte object or sprite id, which run reads at data[2]
                // and data[3].
                switch (trackType) {
                    case 2:
                        pos += 2;
                        break;
                    case 3:
                        pos += 2;
                        break;
                }

                short recordCount = (short)((data[pos] & 255) + ((data[pos+1] & 255) << 8));
                pos += 2;

                // The header length sets this offset: a type-1 track has records starting 4 bytes
                // in (type, pad and count), and types 2 and 3 start 6 bytes in.
                int recordsStart = pos;

                for (int record = 0; record < recordCount; record++) {
                    /**
                     * Skips the record's frame number, which run compares with the script's frame
                     * counter.
                     */
                    pos += 2;  

                    byte opCount = data[pos++];
                    for (int op = 0; op < opCount; op++) {
                        byte opcode;
                        if ((opcode = data[pos++]) >= 100) {
                            // Opcodes of 100 and above take their size from the table, for example
                            // 6 bytes for 100 and none for 103.
                            pos += operandSize(opcode);
                        } else {
                            switch (opcode) {
                                case 21:
                                case 11:
                                case 12:
                                case 41:
                                    pos += 2;
                                    pos += 2;
                                    break;
                                case 22:
                                case 42:
                                    pos++;
                                    break;
                                case 23:
                                case 24:
                                case 43:
                                case 44:
                                    pos += 4;
                                    break;
                                case 31:
                                    pos += 4;
                                    break;
                                case 32:
                                    pos += 2;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    pos += 2;
                                    // Bytes consumed: 34 uses 2+2, 35 uses 2+4 and 36 uses 2+6, so
                                    // the id field is followed by one, two or three 16-bit
                                    // arguments.
                                    pos += (((opcode - 34) % 3 + 1) << 1);
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    // 37, 38 and 39 have no id field and carry 2, 4 or 6 bytes of
                                    // arguments.
                                    pos += (((opcode - 34) % 3 + 1) << 1);
                                    break;
                            }
                        }
                    }
                }

                // Because the copy starts at the track header, run can read the type and id from
                // fixed positions at the start of the array.
                int length = pos - trackStart;
                scripts[scriptIndex][track] = new byte[length+2];
                // This offset is relative to the copy, so it starts at the first record and not at
                // the first header byte.
                offsets[scriptIndex][track] = recordsStart - trackStart;
                System.arraycopy(data, trackStart, scripts[scriptIndex][track], 0, length);

                // The two trailing bytes keep the start offset of the records, low byte first.
                scripts[scriptIndex][track][length] = (byte)offsets[scriptIndex][track];
                scripts[scriptIndex][track][length+1] = (byte)(offsets[scriptIndex][track] >> 8);
            }
        }

        // The states array is created last because reset both clears it and rewinds the offsets.
        states = new short[count];
        reset();
    }

    private static void reset() {
        blocked = false;
        
        // Marks every script as idle so that run and isRunning skip them all.
        for (int index = 0; index < states.length; index++) {
            states[index] = -1;
        }
        
        for (int index = 0; index < ids.length; index++) {
            byte[][] tracks = scripts[index];
            // Rewinds each track's read position using the trailing bytes that load appended to
            // its copy.
            for (int track = 0; track < tracks.length; track++) {
                byte[] data = tracks[track];
                offsets[index][track] = (data[data.length - 2] & 255) + (((data[data.length - 1] << 8) & 255));
            }
        }
    }

    public static void release() {
        scripts = null;
        ids = null;
        states = null;
        offsets = null;
    }

    /**
     * Freezes the camera, shows a 35-pixel letterbox and clears input before frame 0; the method
     * always returns true.
     */
    public static boolean start(int index, boolean skip) {
        pendingScript = -1;
        waitingEnd = false;
        Camera.frozen = true;
        states[index] = 0;
        GameCanvas.letterboxHeight = 35;
        KeyState.resetKeys();
        System.out.println("开始cin：" + index);
        GameCanvas.guideActive = false;
        // When skip is set, one pass runs with only the first operation of each record, and then
        // every script and offset is rewound. Because reset sets every state to -1, only this
        // script is restarted at frame 0 afterwards.
        if (skip) {
            run(true);
            reset();
            states[index] = 0;
        }
        return true;
    }

    public static void block() {
        blocked = true;
    }

    public static void unblock() {
        blocked = false;
    }

    /**
     * A script counts as playing when blocked is set or any state is 0 or more; finished scripts
     * (-2) and idle ones (-1) do not count.
     */
    public static boolean isRunning() {
        if (blocked) {
            return true;
        }
        
        if (states != null) {
            for (int index = 0; index < states.length; index++) {
                if (states[index] >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When firstCommandOnly is set, only the first operation of each visited record is executed.
     */
    public static void run(boolean firstCommandOnly) {
        if (blocked) {
            return;
        }

        // Declared outside the loops, so an object found by opcodes 34 to 36 is held until the
        // shared tail of the 34 to 39 handler consumes it.
        Actor linkedActor = null;
        
        for (int scriptIndex = 0; scriptIndex < ids.length; scriptIndex++) {
            if (states[scriptIndex] < 0) {
                continue;
            }
            boolean finished = true;
            byte[][] tracks = scripts[scriptIndex];
            // The frame played is the value before the increment: a state of 0 plays frame 0 and
            // leaves 1 for the next call.
            short frame = states[scriptIndex]++;

            for (int track = 0; track < tracks.length; track++) {
                Actor actor = null;
                byte[] data = tracks[track];

                // Exhausted tracks are skipped and do not clear finished, so the script ends only
                // when every track has reached its trailing bytes.
                if (offsets[scriptIndex][track] >= data.length - 2) {
                    continue;
                }
                switch (data[0]) {
                    case 2:
                        actor = BattleManager.findObjectById((data[2] & 255) + ((data[3] & 255) << 8));
                        break;
                    case 3:
                        short spriteId = (short)((data[2] & 255) + ((data[3] & 255) << 8));
                        int uid;
                        // A spawned actor's id packs sprite id + 1, the script and the track, so
                        // each track reuses its own actor across frames. For example, sprite 4 on
                        // script 1, track 2 gives 5<<16 + 256 + 2 = 327938.
                        if ((actor = BattleManager.findObjectById(uid = ((spriteId + 1) << 16) + (scriptIndex << 8) + track)) == null) {
                            actor = new Actor(GameCanvas.getSprite(spriteId), 0, 0);
                            actor.objectId = uid;
                            BattleManager.addObject(actor);
                            System.out.println("add actor:" + spriteId + "uid:" + uid);
                        }
                        break;
                }

                // Only the record at the current read position is decoded. A record whose frame is
                // still ahead is decoded again on each call until its frame arrives.
                int pos = offsets[scriptIndex][track];
                int targetX = 0;
                int targetY = 0;
                short targetFrame = -1;
                short recordFrame = (short)((data[pos] & 255) + (((data[pos+1] & 255) << 8)));
                pos += 2;
                int opCount = data[pos++];

                for (int op = 0; op < opCount; op++) {
                    byte opcode = data[pos++];
                    if (opcode >= 100) {
                        int size = operandSize(opcode);
                        // Opcodes of 100 and above act only on the exact frame of their record,
                        // but their operands are always skipped. 100 places an object at x and y,
                        // and 104 shakes the camera by the given amount.
                        if (frame == recordFrame) {
                            int operandPos = pos;
                            switch (opcode) {
                                case 100: {
                                    short actorId = (short)((data[operandPos] & 255) + ((data[operandPos+1] & 255) << 8));
                                    operandPos += 2;
                                    short x = (short)((data[operandPos] & 255) + ((data[operandPos+1] & 255) << 8));
                                    operandPos += 2;
                                    short y = (short)((data[operandPos] & 255) + ((data[operandPos+1] & 255) << 8));
                                    BattleManager.findObjectById(actorId).setPosition(x, y);
                                    break;
                                }
                                case 104: {
                                    short amount = (short)((data[operandPos] & 255) + ((data[operandPos+1] & 255) << 8));
                                    Camera.shake(amount, -1, true);
                                    GameCanvas.noop();
                                    break;
                                }
                            }
                        }

                        pos += size;
                        continue;
                    }

                    switch (opcode) {
                        case 11:
                        case 12:
                        case 21:
                        case 41: {
                            short valueX = (short)((data[pos] & 255) + ((data[pos+1] & 255) << 8));
                            pos += 2;
                            short valueY = (short)((data[pos] & 255) + ((data[pos+1] & 255) << 8));
                            pos += 2;

                            // Opcode 21 with -1 or -2 as its first value sets the velocity to 256
                            // or 64 on the axis given by the second value (0 for x, 1 for y). It
                            // then breaks out before any target is set.
                            if (opcode == 21) {
                                if (valueX == -1) {
                                    if (frame == recordFrame) {
                                        if (valueY == 0) {
                                            actor.setVelocityX(256);
                                        } else if (valueY == 1) {
                                            actor.setVelocityY(256);
                                        }
                                    }
                                    break;
                                }
                                if (valueX == -2) {
                                    if (frame == recordFrame) {
                                        if (valueY == 0) {
                                            actor.setVelocityX(64);
                                        } else if (valueY == 1) {
                                            actor.setVelocityY(64);
                                        }
                                    }
                                    break;
                                }
                            }

                            // A move whose record frame has not passed becomes the target for this
                            // frame's interpolation step below.
                            if (frame <= recordFrame) {
                                targetX = valueX;
                                targetY = valueY;

                                // Opcode 12 gives a centre point, so it is shifted by 120 and 160
                                // to get a top-left corner. For example, (200, 300) becomes (80,
                                // 140) before clamping.
                                if (opcode == 12) {
                                    targetX -= 120;
                                    targetY -= 160;
                                }

                                // Camera targets are clamped to the range 0 to Screen.width-240
                                // horizontally and 0 to Screen.height-320 vertically.
                                if (opcode == 11 || opcode == 12) {
                                    if (targetX < 0) {
                                        targetX = 0;
                                    } else if (targetX > Screen.width - 240) {
                                        targetX = Screen.width - 240;
                                    }

                                    if (targetY < 0) {
                                        targetY = 0;
                                    } else if (targetY > Screen.height - 320) {
                                        targetY = Screen.height - 320;
                                    }
                                }
                                targetFrame = recordFrame;
                            }

                            // A spawned actor is placed directly at its first position when that
                            // record is for frame 0, so it does not slide in from (0, 0).
                            if (data[0] == 3 && frame == 0 && recordFrame == 0) {
                                actor.posX = valueX;
                                actor.posY = valueY;
                            }
                            break;
                        }
                        case 22:
                        case 42:
                            // Animation and velocity operations apply on their own frame and on
                            // any later frame on which this record is still being read.
                            if (recordFrame <= frame) {
                                int value;
                                // The animation index is read as an unsigned byte, so a raw value
                                // of -1 becomes 255.
                                if ((value = data[pos]) < 0) {
                                    value += 256;
                                }
                                actor.setAnimation(value);
                            }
                            pos++;
                            break;
                        case 23:
                        case 43:
                            if (recordFrame <= frame) {
                                // The step is a four-byte little-endian int.
                                actor.setVelocityX((data[pos] & 255) + ((data[pos+1] & 255) << 8) + ((data[pos+2] & 255)
                                        << 16) + ((data[pos+3] & 255) << 24));
                            }
                            pos += 4;
                            break;
                        case 24:
                        case 44:
                            if (recordFrame <= frame) {
                                actor.setVelocityY((data[pos] & 255) + ((data[pos+1] & 255) << 8) + ((data[pos+2] & 255)
                                        << 16) + ((data[pos+3] & 255) << 24));
                            }
                            pos += 4;
                            break;
                        case 31:
                            // Commands fire only on the exact frame. When that happens, the reads
                            // above have already advanced pos by 4, so the break skips the later
                            // skip.
                            if (recordFrame == frame) {
                                short command = (short)((data[pos] & 255) + ((data[pos+1] & 255) << 8));
                                pos += 2;

                                short value = (short)((data[pos] & 255) + ((data[pos+1] & 255) << 8));
                                pos += 2;

                                GameCanvas.applyCommand(command, value);
                                break;
                            }
                            pos += 4;
                            break;
                        case 32:
                            if (recordFrame == frame) {
                                short effect = (short)((data[pos] & 255) + ((data[pos+1] & 255) << 8));
                                // Effects 0 to 5 select a screen transition phase, a camera shake
                                // or a numbered transition effect; any other value does nothing.
                                if (effect == 0) {
                                    ScreenTransition.reset();
                                    ScreenTransition.phase = 0;
                                } else if (effect == 1) {
                                    ScreenTransition.setPhase(3);
                                    ScreenTransition.pendingText = -1;
                                } else if (effect == 2) {
                                    ScreenTransition.setPhase(4);
                                } else if (effect == 3) {
                                    Camera.shake(10, 10, true);
                                } else if (effect == 4) {
                                    ScreenTransition.startEffect(52, -1, -1);
                                } else if (effect == 5) {
                                    ScreenTransition.startEffect(54, -1, -1);
                                }
                            }
                            pos += 2;
                            break;
                        case 34:
                        case 35:
                        case 36: {
                            int actorId = (data[pos] & 255) + ((data[pos+1] & 255) << 8);
                            pos += 2;
                            linkedActor = BattleManager.findObjectById(actorId);
                        }
                        // falls through
                        case 37:
                        case 38:
                        case 39: {
                            // Gives 1 for 34 and 37, 2 for 35 and 38, and 3 for 36 and 39,
                            // matching the argument counts that load skips.
                            int argCount = (opcode - 34) % 3 + 1;
                            int mode = -1;
                            if (argCount > 0) {
                                mode = (data[pos] & 255) + ((data[pos+1] & 255) << 8);
                                pos += 2;
                            }
                            if (argCount >= 2) {
                                pos += 2;
                            }
                            if (argCount >= 3) {
                                pos += 2;
                            }

                            // If the id lookup in cases 34 to 36 found an object, the reference is
                            // dropped and the record does nothing more. Otherwise, on the exact
                            // frame, a two-argument form sets the letterbox height to 160, 35 or
                            // 0, or switches the game state.
                            if (linkedActor != null) {
                                linkedActor = null;
                            } else if (recordFrame == frame) {
                                if (argCount == 2) {
                                    switch (mode) {
                                        case 0:
                                            GameCanvas.letterboxHeight = 160;
                                            break;
                                        case 1:
                                            GameCanvas.letterboxHeight = 35;
                                            break;
                                        case 2:
                                            GameCanvas.letterboxHeight = 0;
                                            break;
                                        case 3:
                                            GameCanvas.setState(15);
                                            break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    if (firstCommandOnly) {
                        break;
                    }
                }

                // The read position moves past the record once its frame has been reached or
                // passed. While the record is still ahead, the position stays put and the same
                // target is read again on the next call.
                if (recordFrame == frame) {
                    offsets[scriptIndex][track] = pos;
                } else if (recordFrame < frame) {
                    offsets[scriptIndex][track] = pos;
                }

                if (offsets[scriptIndex][track] < data.length - 2) {
                    finished = false;
                } else if (data[0] == 3) {
                    // A spawned actor is removed as soon as its track runs out.
                    BattleManager.removeObject(actor);
                }

                // Each step covers the remaining distance divided by the frames left, including
                // this one. For example, a camera at x 0 with target 100 at frame 10, on frame 6,
                // moves (100-0)/5 = 20; on the target frame the divisor is 1, so it lands exactly
                // on the target.
                if (targetFrame >= 0) {
                    if (data[0] == 1) {
                        Camera.viewX += (targetX - Camera.viewX) / (targetFrame - frame + 1);
                        Camera.viewY += (targetY - Camera.viewY) / (targetFrame - frame + 1);
                    } else {
                        actor.posX += (targetX - actor.posX) / (targetFrame - frame + 1);
                        actor.posY += (targetY - actor.posY) / (targetFrame - frame + 1);
                        actor.update();
                    }
                }
            }

            // Marks the script as finished (-2), lifts the camera freeze and letterbox, and
            // restores the camera mode of the ball sprite.
            if (finished) {
                Camera.frozen = false;
                states[scriptIndex] = -2;

                GameCanvas.letterboxHeight = 0;
                Camera.setState(BattleManager.ballSprite.cameraMode);
                // Script 0 skips the stage progression below and goes straight to the
                // screen-layout handling at the end; the other scripts reach that handling only if
                // no branch continues.
                if (scriptIndex != 0) {
                    // The current stage is marked cleared only once, and stageIndex advances, so
                    // stageIndex - 1 afterwards names the stage just cleared.
                    if (!StreetSoccerScreen.stageCleared[StreetSoccerScreen.stageIndex]) {
                        System.out.println("cin index done:" + StreetSoccerScreen.stageIndex);
                        StreetSoccerScreen.stageCleared[StreetSoccerScreen.stageIndex++] = true;
                    }
                    // A queued script starts right away and takes precedence over every other
                    // ending branch.
                    if (pendingScript >= 0) {
                        start(pendingScript, false);
                        pendingScript = -1;
                        continue;
                    }
                    if (waitingEnd) {
                        // A stage whose column 2 is 12 opens dialog 0 while flag 5 is unset;
                        // otherwise a transition effect closes the stage and clears waitingEnd.
                        if (ItemTable.stageData[StreetSoccerScreen.stageIndex - 1][2] == 12 && !Flags.isSet(5)) {
                            Dialog.open(0);
                            ended = true;
                            continue;
                        }
                        ended = true;
                        ScreenTransition.startRandomEffect(15);
                        waitingEnd = false;
                        continue;
                    }
                    // Past the last stage row, transition effect 16 runs instead of the per-stage
                    // handling.
                    if (StreetSoccerScreen.stageIndex > ItemTable.stageData.length) {
                        ScreenTransition.startRandomEffect(16);
                        continue;
                    }
                    // Stages of type 4 or 5 in column 3 start effect 11. On a type 4 stage outside
                    // free play, the team in column 1 is unlocked the first time and difficulty
                    // goes up by one.
                    if (ItemTable.stageData[StreetSoccerScreen.stageIndex - 1][3] == 4 || ItemTable.stageData[StreetSoccerScreen.stageIndex - 1][3] == 5) {
                        ScreenTransition.startRandomEffect(11);
                        int teamId = ItemTable.stageData[StreetSoccerScreen.stageIndex - 1][1];
                        if ((!StreetSoccerScreen.freePlay) && ItemTable.stageData[StreetSoccerScreen.stageIndex - 1][3] == 4 && (!GameCanvas.unlockedTeams[teamId])) {
                            GameCanvas.unlockedTeams[teamId] = true;
                            GameCanvas.difficulty++;
                            System.out.println("解锁teamid" + teamId + "难度：" + GameCanvas.difficulty);
                        }
                        // Cleared stages 11 and 13, counted from zero, start a guide and a
                        // commentary range as well.
                        if (StreetSoccerScreen.stageIndex - 1 == 11) {
                            GameCanvas.rewardFlags[0] = true;
                            GameCanvas.startGuide(1);
                            GameCanvas.setCommentary(2, -1, 359, 364);
                        } else if (StreetSoccerScreen.stageIndex - 1 == 13) {
                            GameCanvas.startGuide(3);
                            GameCanvas.setCommentary(2, -1, 373, 379);
                        }
                        continue;
                    }
                }

                // With no layout state (-1), dialog 5 opens until flag 5 is set; after that the
                // game returns to layout 0. Layout 7 returns directly, and any other layout
                // switches the game to state 8.
                if (ScreenLayout.state == -1) {
                    if (!Flags.isSet(5)) {
                        Dialog.open(5);
                    } else {
                        GameCanvas.pendingReturn = true;
                        ScreenLayout.setState(0);
                        ScreenTransition.startRandomEffect(12);
                    }
                } else if (ScreenLayout.state == 7) {
                    GameCanvas.pendingReturn = true;
                    ScreenTransition.startRandomEffect(12);
                } else {
                    GameCanvas.setState(8);
                }
            }
        }
    }

    /**
     * The opcode must be between 100 and 104, because it indexes a five-entry table after
     * subtracting 100.
     */
    private static int operandSize(int opcode) {
        return operandSizes[opcode - 100];
    }
}
