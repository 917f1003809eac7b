/*
 * Runs one court player each frame. update first steps an AI state machine for every unit other
 * than BattleManager.activeUnit, and that machine turns its state into a requested action through
 * setAction. The pending action is then mapped to an animation, tile probes push the body out of
 * blocked tiles, and a switch on the animation resolves passes, shots, dunks, steals, blocks and
 * rebounds at set frames. handleInput reads keys and requests actions through the same setAction,
 * so whichever request comes first in a frame is the one update applies. The static skill and
 * cooldown fields, together with BattleManager.ballSprite, are shared by all players, and every
 * shot or dunk writes HeroSprite.shotScored before the ball is released.
 */
import javax.microedition.lcdui.Graphics;

public final class Player extends Actor implements Constants {

    /**  是否持有球 */
    boolean hasBall;

    /**  在队伍中的下标 */
    int slot;
    /**  所属队伍 */
    ScreenLayout team;

    /**  怒气值，满 100 可释放技能 */
    int anger;

    /**  当前 AI 状态编号 */
    int state;

    /**  状态内部计时器 */
    int stateTimer;

    /**  封盖时机猜测值 */
    int blockGuessFrame;

    /**  通用计数器 */
    private FrameCounter counter;

    /**  盯防目标 */
    Player markTarget;

    /**  倒地等待计时 */
    private int waitTimer;
    /** 本次抢断是否已判定 */
    private boolean stealTried;
    /**  扣篮是否已判定 */
    private boolean dunkJudged;
    /** 本次投篮是否已释放 */
    private boolean shotReleased;
    /** 是否受到封盖干扰 */
    private boolean contested;
    /** 封盖球员的干扰数值 */
    private int blockerStat;
    /** 技能是否正在释放 */
    static boolean skillActive;

    /** 当前技能编号 */
    private static int skillId;

    /** 输入冷却帧数 */
    private static int cooldown;

    public static int money;

    /** Roster id (player names are strings 453 + playerId). */
    int playerId;
    /** Level used by getStat. */
    int rating;
    /** Kit palette. */
    int side;
    /** Action requested for the next action step, -1 for none. */
    int pendingAction = -1;
    /** Set after the AI step. */
    boolean updated;
    int energy;
    boolean hintShown;
    /** Last tile probes around the bounds (0 = blocked). */
    int tileUp;
    /**
     * tileDown, tileLeft and tileRight go with tileUp. All four are reset to -1 and probed again
     * only on frames outside a jump shot, so during a jump shot they keep the values from the last
     * probe.
     */
    int tileDown;
    int tileLeft;
    int tileRight;
    /** Body box {left, top, right, bottom} on the ground plane, in world px. */
    short[] bounds = new short[4];
    /** Attack box of the current frame, or null. */
    short[] hitBox;
    /**
     * Fixed storage for the steal box. syncAnim fills it and points hitBox at it only while
     * animation 18 plays; in every other animation hitBox is null.
     */
    private short[] reachBox = new short[4];
    /** Added to the dunk success rate. */
    static int skillBonus;
    /** Reference heights above the feet: knock-down, marker, block reach, shot release. */
    private static final int[] reach = {40, 70, 70, 90};


    /** 重置状态机 */
    final void resetState() {
        // With state 0 and a timer of 0, the state 0 branch in update makes a fresh decision on
        // the next AI frame without waiting.
        this.state = 0;
        this.stateTimer = 0;
    }

    /**
     * 设置状态机状态
     *
     * @param newState 新状态 ID
     * @param newTimer 延迟计时器（帧数）
     */
    final void setState(int newState, int newTimer) {
        this.state = newState;
        this.stateTimer = newTimer;
        // Entering idle state 7 also asks for action 0 (stand). Because setAction keeps only the
        // first request, this is dropped when another action was already requested this frame. For
        // example, state 6 requests a shot and then calls setState(7, 6), and the shot still goes
        // ahead.
        if (this.state == 7) {
            this.setAction((byte) 0);
        }
    }

    /**
     * id indexes the static spriteIds table. An entry of -1 leaves sprite null, and draw and
     * drawPose check for that before tinting.
     */
    public Player(int id) {
        this.typeIndex = id;
        if (spriteIds[this.typeIndex] != -1) {
            this.sprite = GameCanvas.getSprite(spriteIds[this.typeIndex]);
        }
        this.animation = 0;
        this.updateBounds();
        this.energy = 100;
        // The counter's aiRoll slot holds the random roll that picks the dunk type in AI state 5.
        this.counter = new FrameCounter();
        this.counter.limit = 0;
    }

    /** Requests an action; the first request since the last action step is the one taken. */
    final void setAction(byte action) {
        // Example: in one frame an AI state requests 0 and a later call requests 3. Action 0 is
        // applied because pendingAction is no longer -1. update puts it back to -1 after the
        // action switch, which opens the slot for the next frame.
        if (this.pendingAction == -1) {
            this.pendingAction = action;
        }
    }

    /** Body box: 20 px wide and 12 px deep around the feet. */
    final void updateBounds() {
        // Example: posX 100 and posY 200 give {90, 188, 110, 200}. The feet sit on the bottom
        // edge, and the box reaches 12 px up the screen from them.
        this.bounds[0] = (short) (this.posX - 10);
        this.bounds[1] = (short) (this.posY - 12);
        this.bounds[2] = (short) (this.posX + 10);
        this.bounds[3] = (short) this.posY;
    }

    /** Refreshes the attack box for the current animation: the steal (18) reaches 35 px ahead. */
    final void syncAnim() {
        this.hitBox = null;
        if (this.animation == 18) {
            // Facing 3 is the negative-x direction, as handleInput shows by negating velocityX
            // when it sets facing 3. Example: posX 100 facing 3 gives a box from x 65 to 100, and
            // any other facing gives 100 to 135, both matching the body box's depth.
            int x = this.facing == 3 ? this.posX - 35 : this.posX;
            this.reachBox[0] = (short) x;
            this.reachBox[1] = (short) (this.posY - 12);
            this.reachBox[2] = (short) (x + 35);
            this.reachBox[3] = (short) this.posY;
            this.hitBox = this.reachBox;
        }
    }

    /**
     * Delegates to GameCanvas using this player's roster id and rating. Callers here pass 1
     * against 2 for steal against dribble, 6 for block, and 3 or 4 for the two shooting stats.
     */
    final int getStat(int stat) {
        return GameCanvas.getEffectiveStat(this.playerId, stat, this.rating);
    }

    final int getReach(int index) {
        // index must be 0 to 3. The values are constants, so block reach 70 and shot release 90
        // are the same for every player. Height differences between players come only from each
        // one's current jump height.
        return reach[index];
    }

    /** Extra head height of the current frame. */
    final int getHeight() {
        // Because this is always 0, the head marker in draw and the rim placement at -50 during
        // dunks get no extra offset.
        return 0;
    }

    /** Draws pose at screen (x, y) without the camera, then steps it. */
    final void drawPose(Graphics graphics, int pose, int x, int y) {
        // playAnimation selects the pose first, and the team tint is applied before painting, just
        // as in draw. The world position minus (x, y), with height added to posY, gives the screen
        // point.
        this.playAnimation(pose);
        if (this.sprite != null) {
            this.sprite.setTint(this.side);
        }
        this.paint(graphics, this.posX - x, this.posY + this.height - y);
        this.stepped = false;
        this.advanceAnimation();
    }

    /**
     * 每帧更新主循环
     */
    final void update() {
        super.update();
        //AI处理部分
        if (!BattleManager.activeUnit.equals(this)) {    //如果不为活动单位
            // The AI runs only when all of these hold: the layout is running, the ball is not in
            // phase 2 (a pass in flight, set at animation 9 frame 2), the player is standing,
            // running or in pose 24 or 25, and no screen is busy and no skill is playing. A player
            // in the middle of a jump, shot or steal therefore keeps its state unchanged until it
            // lands back in one of those poses.
            if (ScreenLayout.isRunning()
                    && BattleManager.ballSprite.stateId != 2
                    && (this.animation == 0 || this.animation == 2 || this.animation == 1 || this.animation == 3 || this.animation == 24 || this.animation == 25)
                    && (!StreetSoccerScreen.busy && !skillActive)) {  //player可以移动判断
                // FrameCounter.aiTicks grows each AI frame by 1, 2 or 3, depending on team.cpuControlled
                // and whether this player holds the ball.
                if (!this.team.cpuControlled) {
                    FrameCounter.aiTicks++;
                } else {
                    if (this.team.cpuControlled) {
                        if (this.hasBall) {
                            FrameCounter.aiTicks += 2;
                        } else {
                            FrameCounter.aiTicks += 3;
                        }
                    }
                }
                // Most states count stateTimer down while requesting a holding action, then act or
                // fall back to state 0. Every new decision is made in state 0.
                switch (this.state) {
                    case 0:    //默认状态
                        // ScreenLayout states 3 and 4 send every AI player to state 15. State 1
                        // sends CPU-controlled players to 1 (with ball) or 7, and other players to 7.
                        if (ScreenLayout.state != 3 && ScreenLayout.state != 4) {
                            if (ScreenLayout.state == 1) {
                                if (this.team.cpuControlled) {
                                    this.stopMotion();
                                    if (!this.hasBall) {
                                        // Both new states idle for 10 frames. State 1 then passes
                                        // for a CPU holder, and state 7 simply returns to state 0.
                                        this.setState(7, 10);
                                    } else {
                                        this.setState(1, 10);
                                    }
                                    break;
                                } else {
                                    this.setState(7, 10);
                                    break;
                                }
                            }
                            // A positive timer in state 0 delays the decision. That is why other
                            // states leave with setState(0, 1): the player stands for one AI frame
                            // and then decides again.
                            if (this.stateTimer > 0) {
                                --this.stateTimer;
                                this.setAction((byte) 0);
                                break;
                            }
                            // This branch covers the case where neither this player nor its
                            // partner holds the ball, meaning the ball is loose, in the air or
                            // with the other side.
                            if (!this.hasBall && !this.getPartner().hasBall) {
                                // 900 is 30 squared: a nearby shooter early in the jump shot (frame
                                // under 8) is contested first.
                                if (BattleManager.ballSprite.holder != null && BattleManager.ballSprite.holder.isInJumpShot() && BattleManager.ballSprite.holder.animFrame < 8 && this.squaredDistanceTo(BattleManager.ballSprite.holder) < 900) {
                                    this.setState(21, 10);
                                    break;
                                } else if (BattleManager.ballSprite.stateId != 6 && BattleManager.ballSprite.stateId != 3 && BattleManager.ballSprite.stateId != 4 && BattleManager.ballSprite.stateId != 0) {
                                    // A defender standing in what counts as its own front court
                                    // first runs out of it through state 10.
                                    if (this.isInFrontcourt()) {
                                        this.setState(10, 10);
                                        break;
                                    } else {
                                        if (this.team.cpuControlled) {
                                            //离持球者较近的球员去盯持球者，另一名盯其队友
                                            if (this.squaredDistanceTo(BattleManager.activeUnit) > this.getPartner().squaredDistanceTo(BattleManager.activeUnit)) {
                                                // Example: this player is at squared distance 1600
                                                // from the holder and the partner at 900. The
                                                // partner guards the holder in state 2 and this
                                                // player takes state 22 on the holder's partner,
                                                // both for 20 frames.
                                                this.getPartner().setState(2, 20);
                                                this.getPartner().markTarget = BattleManager.activeUnit;
                                                this.setState(22, 20);
                                                GameCanvas.showTarget(playerId, 64, this, 0);
                                                this.markTarget = BattleManager.activeUnit.getPartner();
                                            } else {
                                                this.setState(2, 20);
                                                this.markTarget = BattleManager.activeUnit;
                                                this.getPartner().setState(22, 20);
                                                GameCanvas.showTarget(this.getPartner().playerId, 64, this.getPartner(), 0);
                                                this.getPartner().markTarget = BattleManager.activeUnit.getPartner();
                                            }
                                        } else {
                                            // A defender on a team that is not CPU-controlled does
                                            // not mark anyone and goes to the fixed spot of state
                                            // 12 instead.
                                            this.setState(12, 20);
                                        }
                                        break;
                                    }
                                } else {
                                    this.setState(23, 10);
                                    break;
                                }
                            } else {
                                // Only CPU-controlled holders decide here. Any other holder
                                // reaches the break below and simply stays in state 0.
                                if (this.hasBall) {
                                    if (this.team.cpuControlled) {
                                        // A full meter (100 is the cap in addAnger) empties the
                                        // meter and goes to state 9, which requests the skill
                                        // action after 5 frames.
                                        if (this.anger >= 100) {
                                            System.out.println("anger:" + this.anger);
                                            this.anger = 0;
                                            this.setState(9, 5);
                                            break;
                                        } else if (this.isInDunkRange()) {
                                            this.setState(5, 5);
                                            break;
                                        } else {
                                            // The holder is graded as 0 (within 39 px of the
                                            // basket, 1521), 1 (inside the arc) or 2 (beyond it).
                                            // Only 0 or 1 in the front court leads to a shot.
                                            if (this.isInFrontcourt() && (this.squaredDistanceToBasket() <= 1521 ? 0 : !this.isBeyondThreePoint() ? 1 : 2) < 2) {
                                                // Example: a holder in the front court, inside the
                                                // arc but 50 px from the basket (2500 > 1521), is
                                                // graded 1 and moves to state 6 to shoot after 5
                                                // frames.
                                                this.setState(6, 5);
                                                break;
                                            } else if (this.squaredDistanceToBasket() > this.getPartner().squaredDistanceToBasket() && this.squaredDistanceTo(this.getPartner()) > 2500) {
                                                this.setState(3, 50);
                                                this.setAction((byte) 3);
                                                break;
                                            } else {
                                                this.setState(8, ResourceUtil.randomRange(10, 20));
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Without the ball while the partner holds it, the player runs
                                    // straight across, with speedY zeroed. The direction comes
                                    // from team.targetBasket.facingRight.
                                    if (!this.isInFrontcourt()) {
                                        this.setAction((byte) 1);
                                        if (!this.isInFrontcourt()) {
                                            this.applyRoleSpeed();
                                            this.velocityY = 0;
                                            if (this.team.targetBasket.facingRight) {
                                                this.velocityX = -this.velocityX;
                                                this.facing = 3;
                                            } else {
                                                this.facing = 2;
                                            }
                                        }
                                        break;
                                    } else {
                                        // An off-ball teammate already in the front court moves
                                        // toward the basket through state 11 for up to 20 frames.
                                        this.setState(11, 20);
                                        break;
                                    }
                                }
                                break;
                            }
                        } else {
                            this.setState(15, 10);
                        }
                        break;
                    case 1:   //待命
                        // A CPU holder waits out the timer and then passes. It uses action 3, a
                        // 50-frame wait in state 3, and moves the layout to state 2 with sprites
                        // reset, the same steps handleInput takes for the pass key in layout state
                        // 1.
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            this.setAction((byte) 0);
                            break;
                        } else {
                            if (this.hasBall) {
                                this.setAction((byte) 3);
                                this.setState(3, 50);
                                ScreenLayout.setState(2);
                                BattleManager.resetSprites();
                            } else {
                                this.setAction((byte) 0);
                            }
                            break;
                        }
                    case 2:   //盯防持球者
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            // Within 30 px of the holder, the guard switches to close marking.
                            // blockGuessFrame is the frame at which state 24 will jump.
                            if (this.squaredDistanceTo(BattleManager.activeUnit) < 900) {
                                this.setState(24, 2);
                                this.blockGuessFrame = ResourceUtil.randomRange(0, 8);
                                break;
                            } else {
                                // moveToward returns false either near the guard spot or once past
                                // midcourt. In both cases the guard stops, reaches for a steal
                                // with action 11 and idles two frames in state 7.
                                if (!this.moveToward(BattleManager.activeUnit)) {
                                    this.stopMotion();
                                    this.setAction((byte) 11);
                                    this.setState(7, 2);
                                } else {
                                    this.setAction((byte) 1);
                                }
                                break;
                            }
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 3:  //待命
                        // A plain wait with no action requested, so a pass animation started
                        // earlier is not cut short by a stand request.
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 4:
                        // The player runs at the ball until the timer ends and tries a pickup each
                        // frame. tryPickUpBall only succeeds in animation 2 or 7, and action 1
                        // without the ball gives animation 2.
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            this.setAction((byte) 1);
                            this.chaseBall();
                            if (this.tryPickUpBall()) {
                                // After a pickup, a team that is not CPU-controlled calls
                                // switchControlledPlayer and points the camera at the resulting
                                // active unit. A CPU player instead dunks when in range or waits
                                // in state 3.
                                if (!this.team.cpuControlled) {
                                    switchControlledPlayer();
                                    Camera.track(BattleManager.activeUnit);
                                    this.setState(0, 10);
                                    break;
                                } else if (this.isInDunkRange()) {
                                    this.setState(5, 10);
                                    break;
                                } else {
                                    this.setState(3, 10);
                                    break;
                                }
                            }
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 5: //扣篮
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            break;
                        } else {
                            // This split matches the one in handleInput: a roll below 40 requests
                            // dunk action 20, a roll below 70 action 8, and anything else action
                            // 9. Example: a roll of 55 gives action 8.
                            this.counter.aiRoll = ResourceUtil.randomRange(1, 100);
                            if (this.counter.aiRoll < 40) {
                                this.setAction((byte) 20);
                            } else if (this.counter.aiRoll < 70) {
                                this.setAction((byte) 8);
                            } else {
                                this.setAction((byte) 9);
                            }
                            this.setState(0, 1);
                            break;
                        }
                    case 6: //投篮
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            break;
                        } else {
                            // After the shot request, the player idles 6 frames in state 7. The
                            // stand request made by setState is ignored this frame because action
                            // 5 came first.
                            this.setAction((byte) 5);
                            this.setState(7, 6);
                            break;
                        }
                    case 7:   //待命
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            this.setAction((byte) 0);
                            break;
                        } else {
                            this.setState(0, 0);
                            break;
                        }
                    case 8: //突破
                        // The drive heads for the basket until within 100 px, minus a small
                        // jitter, or until past midcourt. At that point it chooses between passing
                        // and shooting.
                        if (this.stateTimer > 0) {
                            this.setAction((byte) 1);
                            if (!this.approachTarget(this.team.targetBasket, 100)) {
                                int partnerDistance = this.squaredDistanceTo(this.getPartner());
                                // The partner counts as open when at least 50 px away (2500) and
                                // outside the front court. An open partner is passed to half the
                                // time.
                                int partnerOpen = partnerDistance < 2500 ? 0 : this.getPartner().isInFrontcourt() ? 0 : 1;
                                if (partnerOpen != 0 && ResourceUtil.randomPercent() < 50) {
                                    // Neither branch requests an action yet. The new state acts on
                                    // its next AI frame: state 6 shoots at once, and state 3 falls
                                    // back to state 0 to decide again.
                                    this.setState(3, 0);
                                } else {
                                    this.setState(6, 0);
                                }
                            }
                            // After setState(..., 0) above, this decrement leaves the timer at -1.
                            // The next state treats that like 0 because every state tests the
                            // timer with > 0.
                            --this.stateTimer;
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 9: //skill
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            break;
                        } else {
                            // Action 16 is the skill shot and shares the shooting path of action 5
                            // in the action switch. The player then waits 50 frames in state 0
                            // before deciding again.
                            this.setAction((byte) 16);
                            this.setState(0, 50);
                            break;
                        }
                    case 10:
                        // The timer is never decremented here, so the state ends only when the
                        // player has left the front court. The run direction is the reverse of the
                        // off-ball run in state 0.
                        if (this.stateTimer > 0) {
                            this.setAction((byte) 1);
                            boolean reached = false;
                            if (!this.isInFrontcourt()) {
                                reached = true;
                            } else {
                                this.applyRoleSpeed();
                                this.velocityY = 0;
                                if (this.team.targetBasket.facingRight) {
                                    this.facing = 2;
                                } else {
                                    this.velocityX = -this.velocityX;
                                    this.facing = 3;
                                }
                            }

                            // The player runs until leaving the front court, then moves to state 12
                            // and shows effect 64.
                            if (reached) {
                                this.setState(12, 1);
                                GameCanvas.showTarget(this.playerId, 64, this, 0);
                            }
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 11:
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            this.setAction((byte) 1);
                            if (!this.approachTarget(this.team.targetBasket, 35)) {
                                this.setState(13, 10);
                            }
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 12:
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            this.setAction((byte) 1);
                            int targetX;
                            // The target spot is (553, 256) or (90, 256). These are the same x
                            // limits that isPastMidcourt tests.
                            if (this.team.targetBasket.facingRight) {
                                targetX = 553;
                            } else {
                                targetX = 90;
                            }

                            int targetY = 256;
                            int range = 10;
                            int dx = targetX - this.posX;
                            int dy = targetY - this.posY;
                            int jitter = ResourceUtil.randomRange(-5, -1);
                            boolean moving;
                            // The arrival radius is 10 reduced by the jitter from randomRange(-5,
                            // -1). Example: a jitter of -3 gives a radius of 7, so the player
                            // stops once dx² + dy² ≤ 49.
                            if (dx * dx + dy * dy <= (jitter + range) * (jitter + range)) {
                                moving = false;
                            } else {
                                this.applyRoleSpeed();
                                if (dx < 0) {
                                    this.velocityX = -this.velocityX;
                                }

                                // velocityY >> 8 is one vertical step: 1536 >> 8 = 6 without the
                                // ball, or 768 >> 8 = 3 with it. A remaining vertical gap smaller
                                // than one step sets vertical speed to 0.
                                if (Math.abs(dy) < this.velocityY >> 8) {
                                    this.velocityY = 0;
                                } else if (dy < 0) {
                                    this.velocityY = -this.velocityY;
                                }

                                moving = true;
                            }

                            if (!moving) {
                                this.setState(13, 10);
                            }
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 13:
                        // The player keeps facing the ball for the timer's length and jumps with
                        // action 6 whenever the ball is in phase 6. Otherwise it stands.
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            this.faceTarget(BattleManager.ballSprite);
                            if (BattleManager.ballSprite.stateId == 6) {
                                this.setAction((byte) 6);
                            } else {
                                this.setAction((byte) 0);
                            }
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 15:
                        // Only the right side's unit 0 acts while the layout is in state 4. It
                        // requests action 10 and clears unlockPending, and any other layout state
                        // sends the player back to state 0.
                        if (ScreenLayout.state == 4) {
                            if (BattleManager.rightSide.units[0].equals(this)) {
                                this.setAction((byte) 10);
                                GameCanvas.unlockPending = false;
                            }
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 20:
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            this.setAction((byte) 0);
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 21: //封盖跳投
                        if (this.stateTimer <= 0) {
                            this.setState(0, 1);
                            break;
                        } else {
                            --this.stateTimer;
                            // The chase continues only while the shooter is still in the jump shot
                            // and on the other side by team.cpuControlled. Frame 8 or later ends it.
                            if (BattleManager.ballSprite.holder.isInJumpShot()) {
                                if (this.team.cpuControlled != BattleManager.ballSprite.holder.team.cpuControlled) {
                                    if (BattleManager.ballSprite.holder.animFrame < 8) {
                                        // When moveToward reports arrival at the shooter (or a
                                        // position past midcourt), the defender jumps with action
                                        // 6 and then idles 4 frames in state 7.
                                        if (!this.moveToward(BattleManager.ballSprite.holder)) {
                                            this.setAction((byte) 6);
                                            this.setState(7, 4);
                                        }
                                    } else {
                                        this.setState(0, 1);
                                    }
                                }
                            }
                            break;
                        }
                    case 22: //盯防持球者的队友
                        if (this.stateTimer > 0) {
                            --this.stateTimer;
                            // The player follows the holder's partner. Once at the guard spot, or
                            // past midcourt, it stops and idles one frame.
                            if (!this.moveToward(BattleManager.activeUnit.getPartner())) {
                                this.stopMotion();
                                this.setAction((byte) 0);
                                this.setState(7, 1);
                            } else {
                                this.setAction((byte) 1);
                            }
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                    case 23: //追抢散球
                        // This state has no timer. The player chases as long as the ball is loose
                        // (phase 0 or 6) and goes back to state 0 as soon as it is not.
                        if (BattleManager.ballSprite.stateId == 0 || BattleManager.ballSprite.stateId == 6) {
                            this.chaseBall();
                            this.setAction((byte) 1);
                            break;
                        } else {
                            this.setState(0, 1);
                            break;
                        }

                    case 24: //贴身防守，猜中出手时机则起跳
                        if (this.stateTimer > 0) {
                            // The timer is never decremented in this state, so it lasts until the
                            // guessed frame matches and setState(0, 1) runs, or until another
                            // caller sets a new state.
                            if (BattleManager.ballSprite.holder != null && BattleManager.ballSprite.holder.isInJumpShot() && this.squaredDistanceTo(BattleManager.ballSprite.holder) < 900) {
                                // The defender jumps only if its guessed frame matches the
                                // shooter's current frame. A wrong guess lets the shot go up.
                                if (this.blockGuessFrame == BattleManager.ballSprite.holder.animFrame) {
                                    this.setAction((byte) 6);
                                    this.setState(0, 1);
                                }
                                break;
                            } else {
                                // When no jump shot is close by, the player has a 20% chance each
                                // AI frame to reach for a steal and otherwise stands.
                                if (ResourceUtil.randomPercent() < 20) {
                                    this.setAction((byte) 11);
                                    break;
                                } else {
                                    this.setAction((byte) 0);
                                    break;
                                }
                            }
                        } else {
                            this.setState(0, 1);
                            break;
                        }
                }
            }
        }
        // requestCatch clears this flag, and every update sets it again.
        this.updated = true;

        //行动处理
        switch (this.pendingAction) {
            case 0:  //待命
                this.stopMotion();
                // Putting height back to 0 returns the player to the ground whenever a stand
                // request is applied.
                this.height = 0;
                if (this.hasBall) {  //consider whether has ball
                    if (this.animation != 1) {
                        this.setAnimation(1);  //带球走sprite
                    }
                } else {
                    if (this.animation != 0) {
                        this.setAnimation(0);
                    }
                }
                break;
            case 1:
                if (this.hasBall) {
                    if (this.animation != 3) {
                        this.setAnimation(3); //带球跑
                    }
                } else {
                    if (this.animation != 2) {
                        this.setAnimation(2); //无球跑
                    }
                }
                break;
            case 2:
                if (this.animation != 4) {
                    this.setAnimation(4);
                }
                break;
            case 3:
                // A pass request without the ball is dropped and leaves the current animation in
                // place.
                if (this.hasBall && this.animation != 9) {
                    this.setAnimation(9); //传球
                    this.stopMotion();
                }
                break;
            case 4:
                if (this.animation != 5) {
                    // The catch pose (animation 5) turns the receiver toward its partner and stops
                    // it. When animation 5 ends, the ball is attached to the receiver further
                    // below.
                    this.faceTarget(this.getPartner());
                    this.stopMotion();
                    this.setAnimation(5);
                }
                break;
            case 5:
            case 16:  //skill
                // Without the ball, both action 5 and action 16 are dropped. The release flags are
                // reset here, before the shot animation reaches frame 8, so each new shot starts
                // uncontested and not yet released.
                if (this.hasBall) {
                    this.shotReleased = false;
                    this.contested = false;
                    this.blockerStat = 0;
                    // Near the basket the player uses an up-shot: 31 when posY ≤ 213 and 32
                    // otherwise. Elsewhere it uses jump shot 11. Example: posY 200 near the basket
                    // gives animation 31.
                    if (this.isNearBasket()) {
                        if (this.posY <= 213) {
                            if (this.animation != 31) {
                                this.setAnimation(31);  //upshoot
                            }
                        } else if (this.animation != 32) {
                            this.setAnimation(32);  //upshoot
                        }
                    } else if (this.animation != 11) {
                        this.setAnimation(11);  //jumpshoot
                    }
                    this.stopMotion();
                    this.faceTarget(this.team.targetBasket);
                    BattleManager.ballSprite.setAnimation(5);
                    BattleManager.ballSprite.targetBasket = this.team.targetBasket;
                    // A skill request always uses jump shot 11, even near the basket. A random
                    // skillId is drawn only when no skill is active, so a second request during a
                    // skill keeps the first one.
                    if (this.pendingAction == 16) {
                        this.setAnimation(11);
                        if (!skillActive) {
                            int skill = skillIds[ResourceUtil.randomRange(0, skillIds.length)];   //随机选取技能
                            skillActive = true;
                            skillId = skill;
                            // This sets threePointer for the skill shot, and shootAt sets it again
                            // at release.
                            BattleManager.ballSprite.threePointer = this.isBeyondThreePoint();
                            Camera.track(this);
                        }
                    }
                }
                break;
            case 6:
                if (this.animation != 30) {
                    this.stopMotion();
                    // Negative velocityZ moves the player upward, since height is negative in the
                    // air. Animation 30 treats height ≥ 0 with velocityZ > 0 as landing.
                    this.velocityZ = -3072;
                    this.setAnimation(30);//jump
                }
                break;
            case 8: //扣篮
                // Each dunk action clears dunkJudged so attemptShot runs once for this dunk,
                // points the ball at this team's basket and faces it.
                if (this.animation != 12) {
                    this.dunkJudged = false;
                    BattleManager.ballSprite.targetBasket = this.team.targetBasket;
                    this.faceTarget(this.team.targetBasket);
                    this.setAnimation(12);
                }
                break;
            case 9: //扣篮
                if (this.animation != 15) {
                    this.dunkJudged = false;
                    BattleManager.ballSprite.targetBasket = this.team.targetBasket;
                    this.faceTarget(this.team.targetBasket);
                    this.setAnimation(15);
                }
                break;
            case 10:
                if (this.animation != 30) {
                    this.setAnimation(30);
                    // Action 10 plays the same jump animation as action 6 but starts it through
                    // setVelocity(0, -1280, 0), without calling stopMotion first.
                    this.setVelocity(0, -1280, 0);
                }
                break;
            case 11: //steal
                if (this.animation != 18) {
                    // stealTried is cleared so the steal in animation 18 can roll at most once for
                    // this reach.
                    this.stealTried = false;
                    this.stopMotion();
                    this.setAnimation(18);
                }
                break;
            case 12:
                if (this.animation != 24) {
                    this.faceTarget(this.getOpponentTeam().units[0]);
                    this.setAnimation(24);
                }
                break;
            case 13:
                if (this.animation != 25) {
                    this.setAnimation(25);
                }
                break;
            case 15:    //fall
                if (this.animation != 19) {
                    // waitTimer is counted down later in animation 21, after the player has fallen
                    // and landed.
                    this.waitTimer = 20;
                    this.stopMotion();
                    this.setAnimation(19);
                }
                break;
            case 20: //扣篮
                if (this.animation != 35) {
                    this.dunkJudged = false;
                    BattleManager.ballSprite.targetBasket = this.team.targetBasket;
                    this.faceTarget(this.team.targetBasket);
                    this.stopMotion();
                    this.setAnimation(35);
                }
                break;
        }
        // Clears the request after it is handled so each setAction/holdFor takes effect once.
        // A new request must come next frame.
        this.pendingAction = -1;
        // Refreshing hitBox after the new animation is chosen lets the steal check in animation 18
        // below use this frame's box.
        this.syncAnim();
        // Tile pushing is skipped during jump shots, so a shooter is not moved while in the air.
        if (!this.isInJumpShot()) {
            this.tileUp = -1;
            this.tileLeft = -1;
            this.tileRight = -1;
            this.tileDown = -1;
            this.updateBounds();
            // Each probe point lies one pixel outside the body box. Tiles are 16 px, so every
            // coordinate is divided by 16 to get a tile index, and a tile value of 0 means
            // blocked.
            int left = this.bounds[0] - 1;
            int right = this.bounds[2] + 1;
            int top = this.bounds[1] - 1;
            int bottom = this.bounds[3] + 1;
            int footY = this.bounds[1] + (this.bounds[3] - this.bounds[1]) * 3 / 4;
            Screen.tileAt(this.posX / 16, footY / 16);
            this.tileUp = Screen.tileAt(this.posX / 16, top / 16);
            Screen.tileAt(this.posX / 16, top / 16 + 1);
            Screen.tileAt(left / 16, top / 16);
            Screen.tileAt(right / 16, top / 16);
            this.tileDown = Screen.tileAt(this.posX / 16, bottom / 16);
            Screen.tileAt(this.posX / 16, bottom / 16 - 1);
            Screen.tileAt(left / 16, bottom / 16);
            Screen.tileAt(right / 16, bottom / 16);
            this.tileLeft = Screen.tileAt(left / 16, footY / 16);
            Screen.tileAt(left / 16 + 1, footY / 16);
            this.tileRight = Screen.tileAt(right / 16, footY / 16);
            Screen.tileAt(right / 16 - 1, footY / 16);
            boolean upBlocked = this.tileUp == 0;
            boolean downBlocked = this.tileDown == 0;
            // When both the tile above and the tile below are blocked, neither push is applied.
            if (!upBlocked || !downBlocked) {
                if (upBlocked) {
                    // Example: top probe 187 sits in row 11 and 187 % 16 = 11, so posY grows by 6.
                    // The new top probe is then 193, in row 12.
                    this.posY += 16 - top % 16 + 1;
                } else if (downBlocked) {
                    // Example: bottom probe 201 sits in row 12 and 201 % 16 = 9, so posY drops by
                    // 10. The new bottom probe is then 191, in row 11.
                    this.posY -= bottom % 16 + 1;
                }
            }

            // Bounds are refreshed after the vertical push, but tileLeft and tileRight were probed
            // before it.
            this.updateBounds();
            boolean leftBlocked = this.tileLeft == 0;
            boolean rightBlocked = this.tileRight == 0;
            if (!leftBlocked || !rightBlocked) {
                if (leftBlocked) {
                    this.posX += 16 - (left + 16) % 16 - 1;
                } else if (rightBlocked) {
                    // Example: right probe 111 gives 111 % 16 = 15, so posX drops by 16 and the
                    // probe moves to 95 in the column before.
                    this.posX -= right % 16 + 1;
                }
            }
        }

        this.updateBounds();
        // This switch runs the per-animation logic. Cases return right after a transition, so
        // nothing else runs for that player this frame.
        switch (this.animation) {
            case 2:
                // Running without the ball (animation 2) tries a pickup every frame.
                this.tryPickUpBall();//pick up ball
                if (this.isAnimationDone()) {
                    this.finishAnim();
                    return;
                }
                break;
            case 4:
                if (this.isAnimationDone()) {
                    this.finishAnim();
                    return;
                }
                break;
            case 5: //接球
                if (this.isAnimationDone()) {
                    // When the catch animation ends, the receiver switches to the dribble pose,
                    // becomes holder through takeBall, attaches the ball and waits one frame in
                    // state 0.
                    this.setAnimation(1);//run
                    this.takeBall();
                    BattleManager.ballSprite.attachTo(this);
                    this.setState(0, 1);
                    return;
                }
                break;
            case 6:
            case 7:
                // Landing, meaning height ≥ 0 while moving down, switches to animation 8.
                // Animation 8 then runs at frameSpeed 768 until the stand request.
                this.frameSpeed = 256;
                if (this.height >= 0 && this.velocityZ > 0) {
                    this.stopMotion();
                    this.height = 0;
                    this.setAnimation(8);
                    return;
                }

                if (this.isAnimationDone()) {
                    this.finishAnim();
                    return;
                }
                break;
            case 8:
                this.frameSpeed = 768;
                if (this.height >= 0) {
                    this.height = 0;
                    this.setAction((byte) 0);
                    return;
                }
                break;

            case 9: //传球
                // The pass fires at frame 2 and only while the ball is held, since hasBall is
                // cleared here. The animation then runs out through the else branch.
                if (this.animFrame == 2) {
                    if (this.hasBall) {
                        this.getPartner().setAction((byte) 0);
                        this.faceTarget(this.getPartner());
                        BattleManager.ballSprite.setState(2);
                        BattleManager.ballSprite.passReceiver = this.getPartner();
                        Camera.track(BattleManager.ballSprite);
                        BattleManager.ballSprite.clearFlags(128);
                        BattleManager.ballSprite.attachTo(this);
                        // The ball is aimed at the partner with phase 2 set. While phase 2 lasts,
                        // the AI check at the top of update stops every AI player from deciding.
                        BattleManager.ballSprite.setJumpVector(this.getPartner(), 0);
                        this.hasBall = false;
                    }
                } else {
                    if (this.isAnimationDone()) {
                        this.finishAnim();
                        return;
                    }
                }
                break;
            case 11: //jumpshoot
            case 31: //upjumpshot
            case 32: //upjumpshot
                // shotReleased limits the release to one time per shot once the animation reaches
                // frame 8. The case 5/16 action resets the flag for the next shot.
                if (this.animFrame >= 8 && !this.shotReleased) {
                    if (!this.shotReleased) {
                        this.shotReleased = true;
                        // The skill release does not call shootAt here. It starts transition phase
                        // 3, sets flag 256 on the player, the ball and the effect from
                        // playEffect(28, 0, -60), and drops the ball from the player.
                        if (skillActive) {
                            ScreenTransition.setPhase(3);
                            ScreenTransition.pendingText = -1;
                            this.setFlags(256);
                            BattleManager.ballSprite.setFlags(256);
                            Actor.hideSharedEffect();
                            this.hasBall = false;
                            this.playEffect(28, 0, -60);
                            Actor.sharedEffect.setFlags(256);
                            System.out.println("施放技能：" + TextRenderer.getString(453 + this.playerId));
                            // When the skill comes from a side that is not CPU-controlled, the
                            // partner and both right-side units are held in state 7 for 10 frames.
                            if (!this.team.cpuControlled) {
                                this.getPartner().setState(7, 10);
                                BattleManager.rightSide.units[0].setState(7, 10);
                                BattleManager.rightSide.units[1].setState(7, 10);
                                return;
                            }
                        } else {   //正常投篮
                            // A normal release calls shootAt, which decides the result from the
                            // player's own position. hasBall is then cleared.
                            this.shootAt(this.posX, this.posY);
                            this.hasBall = false;
                            System.out.println("投篮：" + TextRenderer.getString(453 + this.playerId));
                            return;
                        }
                    }
                } else {
                    // Before release, finishing the animation also blocks input or AI for 6 frames
                    // through holdFor.
                    if (this.isAnimationDone()) {
                        this.finishAnim();
                        this.holdFor(6);
                        return;
                    }
                }
                break;

            case 12: //扣篮
            case 13:
            case 14:
                // Dunk sequence 12 -> 13 -> 14 (likewise 15 -> 16 -> 17 and 35 -> 36 -> 37). The
                // first step places the ball at the basket on team.targetBasket's side, the second counts
                // delay down and places it again with the player's height, and the third tries the
                // score once at a set frame and ends the turn.
                if (this.animation == 12) {
                    if (this.isAnimationDone()) {
                        if (this.team.targetBasket.facingRight) {
                            // The launch points use x 40 and 603, the same basket x values as
                            // squaredDistanceToBasket and attemptShot's ball placement.
                            this.launchTo(40, -85, 256, 2048);
                        } else {
                            this.launchTo(603, -85, 256, 2048);
                        }
                        this.finishAnim();
                        // A dunk never counts as a three-pointer.
                        BattleManager.ballSprite.threePointer = false;
                        return;
                    }
                } else if (this.animation == 13) {
                    // Animation 13 places the player at the rim when frameTimer reaches 0 or
                    // below. Animations 16 and 36 wait until it drops below 0.
                    --this.frameTimer;
                    if (this.frameTimer <= 0) {
                        this.stopMotion();
                        if (this.team.targetBasket.facingRight) {
                            // The rim x values 55 and 588 lie 15 px inside the basket x values 40
                            // and 603.
                            this.spawnAt(55, -50 + this.getHeight(), 256);
                        } else {
                            this.spawnAt(588, -50 + this.getHeight(), 256);
                        }

                        this.setAnimation(14);
                        Actor.hideSharedEffect();
                        this.hasBall = false;
                        return;
                    }
                } else if (this.animation == 14) {
                    if (this.isAnimationDone()) {
                        // finishDunk runs when the final animation ends, after attemptShot has
                        // already decided the result at an earlier frame.
                        BattleManager.ballSprite.finishDunk();
                        this.finishAnim();
                        return;
                    }

                    // dunkJudged is cleared when the dunk action starts, so attemptShot runs once
                    // per dunk.
                    if (this.animFrame == 3 && !this.dunkJudged) {
                        Actor.hideSharedEffect();
                        this.attemptShot();
                        return;
                    }
                }
                break;
            case 15: //扣篮
            case 16:
            case 17:
                // This mirrors 12 to 14, with the result check at frame 1. Unlike animation 12,
                // the end of 15 does not return, so the checks below still run in the same frame.
                if (this.animation == 15) {
                    if (this.isAnimationDone()) {
                        if (this.team.targetBasket.facingRight) {
                            this.launchTo(40, -85, 256, 2048);
                        } else {
                            this.launchTo(603, -85, 256, 2048);
                        }
                        this.finishAnim();
                        BattleManager.ballSprite.threePointer = false;
                    }
                }

                if (this.animation == 16) {
                    --this.frameTimer;
                    if (this.frameTimer < 0) {
                        this.stopMotion();
                        if (this.team.targetBasket.facingRight) {
                            this.spawnAt(55, -50 + this.getHeight(), 256);
                        } else {
                            this.spawnAt(588, -50 + this.getHeight(), 256);
                        }

                        this.setAnimation(17);
                        Actor.hideSharedEffect();
                        this.hasBall = false;
                        return;
                    }
                } else if (this.animation == 17) {
                    if (this.isAnimationDone()) {
                        BattleManager.ballSprite.finishDunk();
                        this.finishAnim();
                        return;
                    }

                    if (this.animFrame == 1 && !this.dunkJudged) {
                        Actor.hideSharedEffect();
                        this.attemptShot();
                        return;
                    }
                }
                break;
            case 18: //steal
                // When the reach animation ends, the stealer gets a 2-frame hold through holdFor.
                if (this.isAnimationDone()) {
                    this.finishAnim();
                    this.holdFor(2);
                    return;
                }

                Player holder = BattleManager.ballSprite.holder;
                boolean stolen = false;
                // stealTried is set only once a roll actually happens. A reach whose box misses
                // the holder keeps checking on later frames of the same animation.
                if (!this.stealTried) {
                    boolean decided = false;
                    // While unlockActive, a player on a CPU-controlled team never rolls here, and the other
                    // side steals without a roll once tutorialForcedDefense is set. It and
                    // tutorialSoloUpdate are cleared so the forced steal happens once.
                    if (GameCanvas.unlockActive) {
                        if (this.team.cpuControlled) {
                            decided = true;
                        } else if (GameCanvas.tutorialForcedDefense) {
                            System.out.println("教学抢断：必定成功！");
                            GameCanvas.tutorialSoloUpdate = false;
                            GameCanvas.tutorialForcedDefense = false;
                            stolen = true;
                            decided = true;
                        }
                    }
                    // No roll happens while this player holds the ball or while the holder is in a
                    // dunk animation (isInShotAnimation). Jump shots are excluded just below.
                    if (!decided && !this.hasBall && !holder.isInShotAnimation()) {
                        if (!holder.isInJumpShot() && ResourceUtil.rectsIntersect(this.hitBox, holder.bounds)) {
                            this.stealTried = true;
                            int roll = ResourceUtil.randomPercent();
                            // The steal rate is the steal stat minus the holder's dribble stat,
                            // and rollChance clamps it to 10 to 90. Example: 70 - 50 = 20, so a
                            // roll of at most 20 wins the ball.
                            int rate = this.getStat(1) - holder.getStat(2);
                            System.out.println("抢断：" + this.getStat(1) + "||运球：" + holder.getStat(2) + "||roll：" + roll);
                            if (this.rollChance(roll, rate)) {
                                stolen = true;
                            } else {
                                holder.playEffect(27, 1, 0);
                                Actor.sharedEffect.clearFlags(1);
                                stolen = false;
                            }
                        }
                    }
                }

                if (stolen) {
                    // The stealer gains 30 anger, or 90 when GameCanvas.isEquipped(3), capped at
                    // 100. The victim is knocked down with action 15 and loses the ball before
                    // takeBall hands it over.
                    Player victim = BattleManager.ballSprite.holder;
                    if (victim.hasBall) {
                        this.addAnger(30);
                        victim.setAction((byte) 15);
                        victim.hasBall = false;
                        this.takeBall();
                        victim.playEffect(27, 0, 0);
                        Actor.sharedEffect.clearFlags(1);
                        Actor.sharedEffect.height -= 30;
                        // setState(0, 5) makes the new holder stand 5 AI frames before deciding.
                        this.setState(0, 5);
                        this.setAction((byte) 0);
                        this.stopMotion();
                        if (!this.team.cpuControlled) {
                            GameCanvas.setDialog(0);
                        }

                        GameCanvas.showTarget(this.playerId, 16, this, 0);
                        System.out.println("抢球成功！！！！");
                    }
                    return;
                }
                break;
            case 19: // fall
                this.frameSpeed = 768;
                if (this.isAnimationDone()) {
                    this.finishAnim();
                    return;
                }
                break;
            case 20:
                // The player is airborne while height < 0. On landing it switches to animation 21,
                // which counts down the waitTimer of 20 set by action 15 before moving to
                // animation 23.
                if (this.height < 0) {
                    this.frameSpeed = 768;
                    return;
                } else {
                    this.height = 0;
                    this.stopMotion();
                    this.setAnimation(21);
                    return;
                }
            case 21:
                --this.waitTimer;
                if (this.waitTimer < 0) {
                    this.setAnimation(23);
                    return;
                }
                break;
            case 30: //起跳
                this.frameSpeed = 768;
                // Landing from the jump makes the player stand with a 4-frame hold. If the layout
                // is in state 4, it moves the layout to state 2.
                if (this.height >= 0 && this.velocityZ > 0) {
                    this.height = 0;
                    this.setAction((byte) 0);
                    this.holdFor(4);
                    if (ScreenLayout.state == 4) {
                        ScreenLayout.setState(2);
                        return;
                    }
                    break;
                }

                // In layout state 4 only canDunk matters. Coming within 20 px of the ball takes it
                // for 30 anger and sets BattleManager.showingRight from the team's control, and no
                // rebound or block is tried.
                if (ScreenLayout.state == 4) {
                    if (this.canDunk()) {
                        this.addAnger(30);
                        this.setAnimation(34);
                        this.takeBall();
                        BattleManager.showingRight = !this.team.cpuControlled;
                        ScreenLayout.setState(2);
                        return;
                    }

                    if (this.isAnimationDone()) {
                        this.finishAnim();
                        return;
                    }
                    break;
                }

                // A rebound needs ball phase 6, no scored result in shotScored, and the ball within
                // 25 px (625).
                boolean rebounded = BattleManager.ballSprite.stateId == 6 && !HeroSprite.shotScored && this.squaredDistanceTo(BattleManager.ballSprite) < 625;
                if (rebounded) {
                    System.out.println("抢板成功！" + TextRenderer.getString(453 + this.playerId));
                }

                // A rebound takes the ball, switches to the landing pose 34 and adds 15 anger.
                if (rebounded) {
                    this.takeBall();
                    this.setAnimation(34);
                    this.addAnger(15);
                    if (!this.team.cpuControlled) {
                        GameCanvas.setDialog(0);
                    }

                    GameCanvas.showTarget(this.playerId, 8, this, 0);
                    return;
                } else {
                    holder = BattleManager.ballSprite.holder;
                    boolean blocked;
                    if (holder.isInJumpShot()) {
                        // Forced block for the scripted sequence: frame 7 or later with
                        // tutorialForcedDefense and unlockActive set. tutorialForcedDefense and
                        // tutorialSoloUpdate are cleared so it fires once.
                        if (holder.animFrame >= 7 && GameCanvas.tutorialForcedDefense && GameCanvas.unlockActive) {
                            System.out.println("教学盖帽：必定成功！");
                            this.faceTarget(holder);
                            GameCanvas.tutorialSoloUpdate = false;
                            GameCanvas.tutorialForcedDefense = false;
                            blocked = true;
                        } else if (!holder.contested && this.animation == 30) {
                            // A block can only be tried while the shooter's frame is between 3 and
                            // 7; earlier and later frames fall through as not blocked.
                            if (holder.animFrame < 3 || holder.animFrame > 7) {
                                blocked = false;
                            } else if (this.getReach(2) - this.height < holder.getReach(3)) {
                                System.out.println("--block--防守球员高度：" + (this.getReach(2) - this.height));
                                System.out.println("--block--投篮球员高度：" + holder.getReach(3));
                                blocked = false;
                            } else if (this.squaredDistanceTo(holder) < 2025) {
                                // Only the first defender whose roll is reached marks the shot as
                                // contested; the !holder.contested check above stops later defenders
                                // from rolling on the same shot. blockerStat keeps this defender's
                                // block stat, and shootAt subtracts it from the shooter's stat.
                                holder.contested = true;
                                holder.blockerStat = this.getStat(6);
                                int roll = ResourceUtil.randomPercent();
                                // The block rate is the block stat minus the shooting stat (stat 3
                                // beyond the arc, otherwise stat 4). Example: 60 - 55 = 5, which
                                // rollChance raises to 10.
                                int blockStat = this.getStat(6);
                                int shootStat = holder.getStat(4);
                                if (holder.isBeyondThreePoint()) {
                                    shootStat = holder.getStat(3);
                                }

                                System.out.println("判断是否被帽：data_block" + blockStat + "|data_shoot:" + shootStat);
                                int rate = blockStat - shootStat;
                                if (this.rollChance(roll, rate)) {
                                    System.out.println("被帽了：被帽概率：" + rate + "|roll:" + roll);
                                    blocked = true;
                                } else {
                                    blocked = false;
                                }
                            } else {
                                blocked = false;
                            }
                        } else {
                            blocked = false;
                        }
                    } else {
                        blocked = false;
                    }

                    if (blocked) {
                        Player shooter = BattleManager.ballSprite.holder;
                        shooter.setAction((byte) 15);
                        // The shooter is knocked down from height -40 (reach[0]) and loses the
                        // ball. The blocker takes it with 20 anger, and the ball is set to phase 1
                        // as held.
                        shooter.height = -this.getReach(0);
                        shooter.hasBall = false;
                        BattleManager.ballSprite.setState(1);
                        this.setAnimation(34);
                        this.addAnger(20);
                        this.takeBall();
                        if (!this.team.cpuControlled) {
                            GameCanvas.setDialog(0);
                        }

                        GameCanvas.showTarget(this.playerId, 4, this, 0);
                        return;
                    } else if (this.isAnimationDone()) {
                        this.finishAnim();
                        return;
                    }
                }

                break;
            case 34: //落地
                // Landing from pose 34 makes the player stand with a 4-frame hold. The layout
                // state is not touched here.
                this.frameSpeed = 768;
                if (this.height >= 0 && this.velocityZ > 0) {
                    this.height = 0;
                    this.setAction((byte) 0);
                    this.holdFor(4);
                    return;
                }
                break;
            case 35: //扣篮
                if (this.isAnimationDone()) {
                    if (this.team.targetBasket.facingRight) {
                        this.launchTo(40, -85, 256, 2048);
                    } else {
                        this.launchTo(603, -85, 256, 2048);
                    }
                    this.finishAnim();
                    BattleManager.ballSprite.threePointer = false;
                    return;
                }
                break;
            case 36:
                --this.frameTimer;
                if (this.frameTimer < 0) {
                    this.stopMotion();
                    if (this.team.targetBasket.facingRight) {
                        this.spawnAt(55, -50 + this.getHeight(), 256);
                    } else {
                        this.spawnAt(588, -50 + this.getHeight(), 256);
                    }
                    this.setAnimation(37);
                    Actor.hideSharedEffect();
                    this.hasBall = false;
                    return;
                }
                break;
            case 37:
                if (this.isAnimationDone()) {
                    BattleManager.ballSprite.finishDunk();
                    this.finishAnim();
                    return;
                }
                // The result of dunk 35 to 37 is decided at frame 2, once per dunk, guarded by
                // dunkJudged.
                if (this.animFrame == 2 && !this.dunkJudged) {
                    Actor.hideSharedEffect();
                    this.attemptShot();
                    return;
                }
                break;
            default:
                // Any other animation hands over to finishAnim when it ends.
                if (this.isAnimationDone()) {
                    this.finishAnim();
                }
                break;
        }
    }

    /**
     * Sets positive magnitudes only, and callers negate them for direction. Carrying the ball
     * slows the player from 2048/1536 to 1280/768.
     */
    private void applyRoleSpeed() {
        int speedX = 2048;
        int speedY = 1536;
        if (this.hasBall) {
            speedX = 1280;
            speedY = 768;
        }
        this.velocityX = speedX;
        this.velocityY = speedY;
    }

    /**
     * Returns false and leaves velocity as it is when the player is within 5 + jitter px of the
     * guard spot or past midcourt. Otherwise it steers toward the spot and returns true. Example:
     * a jitter of -3 gives a radius of 2, so arrival needs dx² + dy² ≤ 4.
     */
    final boolean moveToward(Player target) {
        int offset = 25;
        if (target.team.targetBasket.facingRight) {
            this.isNearBasket();
            // The guard spot is 25 px to one side of the target; the side flips with
            // target.team.targetBasket.facingRight.
            offset = -25;
        }
        int dx = target.posX + offset - this.posX;
        int dy = target.posY - this.posY;
        int jitter = ResourceUtil.randomRange(-5, -1);
        if ((dx * dx + dy * dy <= (jitter + 5) * (jitter + 5)) || this.isPastMidcourt()) {
            return false;
        } else {
            this.applyRoleSpeed();
            if (dx < 0) {
                this.velocityX = -this.velocityX;
            }
            if (Math.abs(dy) < this.velocityY >> 8) {
                this.velocityY = 0;
            } else if (dy < 0) {
                this.velocityY = -this.velocityY;
            }
            this.faceTarget(target);
            return true;
        }
    }

    /**
     * Steers toward the target's own position with a radius given by the caller. Example: range 35
     * with a jitter of -2 stops within 33 px (1089). faceTarget is called only when more than 5 px
     * away (25).
     */
    final boolean approachTarget(MonsterSprite target, int range) {
        int dx = target.posX - this.posX;
        int dy = target.posY - this.posY;
        int jitter = ResourceUtil.randomRange(-5, -1);
        if ((dx * dx + dy * dy <= (range + jitter) * (range + jitter)) || this.isPastMidcourt()) {
            return false;
        } else {
            this.applyRoleSpeed();
            if (dx < 0) {
                this.velocityX = -this.velocityX;
            }
            if (Math.abs(dy) < this.velocityY >> 8) {
                this.velocityY = 0;
            } else if (dy < 0) {
                this.velocityY = -this.velocityY;
            }
            if (dx * dx + dy * dy > 25) {
                this.faceTarget(target);
            }
            return true;
        }
    }

    /**
     * Always steers toward the ball and returns true. It has no arrival test, so states 4 and 23
     * stop only through a pickup, a ball phase change or their timer.
     */
    final boolean chaseBall() {
        int dx = BattleManager.ballSprite.posX - this.posX;
        int dy = BattleManager.ballSprite.posY - this.posY;
        this.applyRoleSpeed();
        if (dx < 0) {
            this.velocityX = -this.velocityX;
        }
        if (Math.abs(dy) < this.velocityY >> 8) {
            this.velocityY = 0;
        } else if (dy < 0) {
            this.velocityY = -this.velocityY;
        }
        if (dx * dx + dy * dy > 25) {
            this.faceTarget(BattleManager.ballSprite);
        }
        return true;
    }

    /**
     * Only for the active unit, and only while no script runs. When the unit's x is outside the
     * 240-wide view, frame 2 of spriteAlert is drawn at x 20 or 220. Otherwise a head marker and a
     * feet marker are drawn at the unit.
     */
    public final boolean draw(Graphics graphics) {
        if ((!ScriptPlayer.isRunning()) && BattleManager.activeUnit == this) {
            boolean onScreen = BattleManager.activeUnit.posX >= Camera.viewX && BattleManager.activeUnit.posX <= Camera.viewX + 240;
            if (!onScreen) {
                if (this.posX < Camera.viewX) {
                    GameCanvas.spriteAlert.drawFrame(graphics, 2, 20, this.posY - Camera.viewY - 50, 0, 0, 0, true);
                } else {
                    GameCanvas.spriteAlert.drawFrame(graphics, 2, 220, this.posY - Camera.viewY, 1, 0, 0, true);
                }
            } else {
                // While an unlock is pending, the head marker is hidden unless the current
                // tutorial step's second entry is -1.
                if (!GameCanvas.unlockPending || Constants.tutorialSteps[GameCanvas.unlockIndex][1] == -1) {
                    GameCanvas.spriteAlert.drawFrame(graphics, 1, this.posX - Camera.viewX, this.posY - Camera.viewY - 60 - this.getHeight(), 0, 0, 0, true);
                }
                GameCanvas.spriteAlert.drawFrame(graphics, 0, this.posX - Camera.viewX, this.posY - Camera.viewY, 0, 0, 0, true);
            }
        }

        if (this.sprite != null) {
            this.sprite.setTint(this.side);
        }
        super.draw(graphics);
        return true;
    }

    /**
     * A pickup needs all of these: a running layout, no ball already held, a loose ball (phase 0
     * or 6), animation 2 or 7, both axes within 10 px, and heights within 50. Example: offsets of
     * 8 and 9 with a height gap of 40 succeed.
     */
    private boolean tryPickUpBall() {
        if (!ScreenLayout.isRunning()) {
            return false;
        } else if (this.hasBall || BattleManager.ballSprite.stateId != 0 && BattleManager.ballSprite.stateId != 6) {
            return false;
        } else {
            if (this.animation == 2 || this.animation == 7) {    //跑步或跳跃时可以捡球
                boolean close = Math.abs(this.posX - BattleManager.ballSprite.posX) < 10 && Math.abs(this.posY - BattleManager.ballSprite.posY) < 10;
                if (close && Math.abs(this.height - BattleManager.ballSprite.height) < 50) {
                    BattleManager.ballSprite.setState(1);
                    BattleManager.ballSprite.setAnimation(5);
                    BattleManager.ballSprite.setFlags(128);
                    BattleManager.ballSprite.attachTo(this);
                    this.setAnimation(1);
                    this.takeBall();
                    this.stopMotion();
                    Camera.track(BattleManager.ballSprite.holder);
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Ball phase 1 and flag 128 mark the ball as held. The pass clears flag 128 when the ball
     * leaves the hand.
     */
    final void takeBall() {
        this.hasBall = true;
        BattleManager.ballSprite.holder = this;
        Camera.track(BattleManager.ballSprite.holder);
        if (!this.team.cpuControlled) {
            // Only a team that is not CPU-controlled moves direct control to the new ball holder.
            BattleManager.activeUnit = this;
        }
        BattleManager.ballSprite.setState(1);
        BattleManager.ballSprite.setFlags(128);
    }

    /**
     * For the active unit, frames is a count of frames during which handleInput ignores keys. For
     * any other unit it is the number of frames held in idle state 7.
     */
    private void holdFor(int frames) {
        if (BattleManager.activeUnit.equals(this)) {
            cooldown = frames;
        } else {
            this.setState(7, frames);
        }
    }

    /**
     * The first dunk by each side is a guaranteed make, tracked by Camera.leftScored and
     * Camera.rightScored. For the side that is not CPU-controlled, leftScored is set only when
     * event (3, 3) is available, so until then the guarantee stays on. Later dunks use 80 +
     * skillBonus, which rollChance caps at 90.
     */
    private void attemptShot() {
        dunkJudged = true;
        Camera.shake(10, -1, true);
        int roll = ResourceUtil.randomPercent();
        if (!Camera.leftScored && !this.team.cpuControlled) {
            // 保底命中
            HeroSprite.shotScored = true;
            if (StreetSoccerScreen.isEventAvailable(3, 3)) {
                Camera.leftScored = true;
            }
        } else if (!Camera.rightScored && this.team.cpuControlled) {
            HeroSprite.shotScored = true;
            Camera.rightScored = true;
        } else {
            int rate = skillBonus + 80;    //进球概率
            System.out.println("扣篮：进球概率：" + rate + "|roll:" + roll);
            HeroSprite.shotScored = this.rollChance(roll, rate);
        }

        // shotScored holds the result of this attempt; the rebound check in animation 30 reads it,
        // so it must be set before the ball is released.
        if (HeroSprite.shotScored) {
            //进球
            this.addAnger(15);
            GameCanvas.setPopupDelay(0);
            // On a make the ball is placed at the basket x of the ball's own targetBasket and an
            // effect plays. A miss changes nothing here.
            if (BattleManager.ballSprite.targetBasket.facingRight) {
                BattleManager.ballSprite.spawnAt(40, -85, 256);
            } else {
                BattleManager.ballSprite.spawnAt(603, -85, 256);
            }

            BattleManager.ballSprite.playEffect(26, 0, 60);
        }
    }

    /**
     * Example: 30 anger with GameCanvas.isEquipped(3) becomes 90, and from 50 that caps at 100.
     */
    final void addAnger(int amount) {
        if (GameCanvas.isEquipped(3)) {
            amount *= 3;
        }
        this.anger += amount;
        if (this.anger > 100) {
            this.anger = 100;
        }
    }

    /**
     * Unlike setAction, this writes action 4 directly and overrides any earlier request made this
     * frame.
     */
    final void requestCatch() {
        this.pendingAction = 4;
        this.updated = false;
    }

    /**
     * True only in jump pose 30 within 20 px of the ball (400).
     */
    final boolean canDunk() {
        return this.animation == 30 && this.squaredDistanceTo(BattleManager.ballSprite) <= 400;
    }

    final void awaitRebound() {
        // 1600 is a squared distance, so the radius is 40 px.
        if (BattleManager.ballSprite.holder != this && this.squaredDistanceTo(BattleManager.ballSprite) < 1600) {
            // The player goes to state 13 for 10 frames to face the ball and jump while it is in
            // phase 6.
            this.setState(13, 10);
            this.setAction((byte) 0);
        }
    }

    /**
     * Decides the result into HeroSprite.shotScored, picks the landing point, then launches the
     * ball in phase 3 toward the basket and points the camera at it.
     */
    final void shootAt(int targetX, int targetY) {
        BattleManager.ballSprite.threePointer = this.isBeyondThreePoint();
        System.out.println("投篮：" + (BattleManager.ballSprite.threePointer ? "三分！" : "二分"));
        // A skill shot always scores and lands exactly on the given point. A team that is not
        // CPU-controlled also gets dialog 1.
        if (skillActive) {
            BattleManager.ballSprite.spawnAt(targetX, -65, targetY);
            HeroSprite.shotScored = true;
            if (!this.team.cpuControlled) {
                GameCanvas.setDialog(1);
            }
        } else {
            System.out.println(new StringBuffer().append("score counter:").append(GameCanvas.stateTick).toString());
            int roll = ResourceUtil.randomPercent();
            int rate = 0;
            boolean openShot = false;
            boolean longRange = false;
            // Each side's first shot is guaranteed in the same way as in attemptShot, using the
            // same leftScored and rightScored flags.
            if (!Camera.leftScored && !this.team.cpuControlled) {
                rate = 100;
                openShot = true;
                if (StreetSoccerScreen.isEventAvailable(3, 3)) {
                    Camera.leftScored = true;
                }
            } else if (!Camera.rightScored && this.team.cpuControlled) {
                rate = 100;
                openShot = true;
                Camera.rightScored = true;
            } else if (this.contested) {
                int shootStat = this.getStat(4);
                if (BattleManager.ballSprite.threePointer) {
                    shootStat = this.getStat(3);
                }

                rate = shootStat - this.blockerStat;
                System.out.println("被干扰：进球概率：" + rate + "|roll:" + roll);
            } else if (!this.isInFrontcourt()) {
                longRange = true;
            } else {
                // An open shot in the front court uses stat 3 inside isInInnerZone and stat 4
                // elsewhere.
                if (this.isInInnerZone()) {
                    rate = this.getStat(3);
                } else {
                    rate = this.getStat(4);
                }
                openShot = true;
            }

            if (longRange) {
                System.out.println("超远三分：" + 2 + "|roll:" + roll);
                HeroSprite.shotScored = roll <= 2;
            } else {
                if (openShot) {
                    if (this.isBeyondThreePoint()) {
                        System.out.println("空档投篮：进球概率3p：" + rate + "|roll:" + roll);
                    } else {
                        System.out.println("空档投篮：进球概率2p：" + rate + "|roll:" + roll);
                    }
                }

                HeroSprite.shotScored = this.rollChance(roll, rate);
            }

            // Moves the landing point 25 px toward the facing side, but only if team.targetBasket's offset
            // is still on the far side of the shifted point. Otherwise the ball lands on the given
            // point.
            if (this.isFacingLeft() && MonsterSprite.targetCoord(this.team.targetBasket, 0) <= targetX - 25) {
                BattleManager.ballSprite.spawnAt(targetX - 25, -65, targetY);
            } else if (!this.isFacingLeft() && MonsterSprite.targetCoord(this.team.targetBasket, 0) >= targetX + 25) {
                BattleManager.ballSprite.spawnAt(targetX + 25, -65, targetY);
            } else {
                BattleManager.ballSprite.spawnAt(targetX, -65, targetY);
            }
        }

        BattleManager.ballSprite.setState(3);
        BattleManager.ballSprite.clearFlags(128);
        BattleManager.ballSprite.setJumpVector(this.team.targetBasket, 1);
        Camera.track(BattleManager.ballSprite);
    }

    /**
     * Every chance is clamped to 10 to 90 before the compare. Example: a rate of 120 becomes 90,
     * so a roll of 91 still fails, and a rate of -5 becomes 10.
     */
    private boolean rollChance(int roll, int rate) {
        boolean success = false;
        if (rate > 90) {
            rate = 90;
        }

        if (rate < 10) {
            rate = 10;
        }

        String prefix = TextRenderer.getString(453 + this.playerId) + "===========roll/rate：" + roll + "/" + rate;
        String message;
        if (roll <= rate) {
            message = prefix + "成功！";
            success = true;
        } else {
            message = prefix + "失败！";
        }

        System.out.println(message);
        return success;
    }

    final void spawnSkillEffect() {
        System.out.println(new StringBuffer().append(skillId).toString());

        // Spawns the object for the current skillId at this player's position with parameter 300
        // and stores it as BattleManager.focusObject. Skill 29 is moved 30 px toward the facing
        // side and raised to height -105.
        BattleManager.focusObject = this.spawnObject(spriteIds[skillId], 0, this.posX, this.posY, skillId, 300);
        if (skillId == 29) {
            BattleManager.focusObject.posX += this.isFacingLeft() ? -30 : 30;
            BattleManager.focusObject.height = -105;
        }

        // Past midcourt the object shifts 200 px, or 100 for skill 21. It moves toward negative x
        // unless team.wide, and toward positive x when wide.
        if (this.isPastMidcourt()) {
            int shift = 200;
            if (skillId == 21) {
                shift = 100;
            }

            if (!this.team.wide) {
                BattleManager.focusObject.posX -= shift;
            } else {
                BattleManager.focusObject.posX += shift;
            }
        }

        Camera.track(BattleManager.focusObject);
    }

    /**
     * True when posX ≤ 90 if team.targetBasket.facingRight, otherwise when posX ≥ 553. These are
     * the x values of the state 12 spot.
     */
    private boolean isPastMidcourt() {
        if (this.team.targetBasket.facingRight) {
            if (this.posX <= 90) {
                return true;
            } else {
                return false;
            }
        } else if (this.posX >= 553) {
            return true;
        } else {
            return false;
        }
    }

    final boolean isOnFoot() {
        return this.animation == 0 || this.animation == 1 || this.animation == 2 || this.animation == 3;
    }

    /**
     * Covers only the dunk animations 12 to 17 and 35 to 37. Jump shots are tested separately by
     * isInJumpShot.
     */
    final boolean isInShotAnimation() {
        return this.animation >= 35 && this.animation <= 37 || this.animation >= 12 && this.animation <= 17;
    }

    final boolean isInJumpShot() {
        return this.animation == 11 || this.animation == 31 || this.animation == 32;
    }

    final boolean isCarryingBall() {
        return this.animation == 1 || this.animation == 3;
    }

    /**
     * False inside the y band from 214 to 313. Outside it, true at x ≤ 140 when
     * team.targetBasket.facingRight, or x ≥ 503 otherwise. Example: (120, 200) facing right is
     * near.
     */
    private boolean isNearBasket() {
        if (this.posY > 213 && this.posY < 314) {
            return false;
        }
        if (this.team.targetBasket.facingRight) {
            if (this.posX <= 140) {
                return true;
            } else {
                return false;
            }
        } else if (this.posX >= 503) {
            return true;
        } else {
            return false;
        }
    }

    final boolean isInDunkRange() {
        // The rim point is 35 px from team.targetBasket.posX toward the court. Example: a basket
        // at (40, 256) gives (75, 256), so a player at (120, 256) is 45 px away (2025 < 6400) and
        // in range.
        int rimX;
        if (this.team.targetBasket.facingRight) {
            rimX = this.team.targetBasket.posX + 35;
        } else {
            rimX = this.team.targetBasket.posX - 35;
        }

        int rimY = this.team.targetBasket.posY;
        // True within 80 px (6400) of a point 35 px from team.targetBasket, and only inside the y band
        // 228..288.
        boolean near = this.posY >= 228 && this.posY <= 288 && (this.posX - rimX) * (this.posX - rimX) + (this.posY - rimY) * (this.posY - rimY) < 6400;
        return near;
    }

    /**
     * Outside the y band 213 to 314, true for x < 220 (or x > 420 on the other side). The second
     * test also keeps points beyond the arc but within 75 px (5625) of the arc centre. Example:
     * (240, 256) facing right is 62 px out, so it is true.
     */
    private boolean isInInnerZone() {
        if (this.posY < 213 || this.posY > 314) {
            if (this.team.targetBasket.facingRight && this.posX < 220) {
                return true;
            }

            if (!this.team.targetBasket.facingRight && this.posX > 420) {
                return true;
            }
        }

        if (this.isBeyondThreePoint()) {
            int dx;
            int dy;
            if (this.team.targetBasket.facingRight) {
                dx = this.posX - 178;
                dy = this.posY - 256;
                if (dx * dx + dy * dy < 5625 && this.posX > 178) {
                    return true;
                }
            } else {
                dx = this.posX - 460;
                dy = this.posY - 256;
                if (dx * dx + dy * dy < 5625 && this.posX < 460) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Outside the y band 213 to 314 this is always true. Inside it, the player must be more than
     * 50 px (2500) from (178, 256) and at x > 178, or the mirrored test at 460. Example: (200,
     * 256) is 22 px out and false, and (240, 256) is true.
     */
    private boolean isBeyondThreePoint() {
        int dx;
        int dy;
        if (this.posY >= 213 && this.posY <= 314) {
            if (this.team.targetBasket.facingRight) {
                dx = this.posX - 178;
                dy = this.posY - 256;
                if (dx * dx + dy * dy > 2500 && this.posX > 178) {
                    return true;
                }
            } else {
                dx = this.posX - 460;
                dy = this.posY - 256;
                if (dx * dx + dy * dy > 2500 && this.posX < 460) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the player is inside the arc, or in the inner zone beyond it.
     */
    final boolean isBeyondThreePointOrInner() {
        return !this.isBeyondThreePoint() || this.isInInnerZone();
    }

    final boolean isInFrontcourt() {
        if (this.team.targetBasket.facingRight) {
            // The court is split at x = 320; the side counted as front court flips with
            // team.targetBasket.facingRight.
            if (this.posX < 320) {
                return true;
            } else {
                return false;
            }
        } else if (this.posX > 320) {
            return true;
        } else {
            return false;
        }
    }

    final boolean isOnHomeTeam() {
        if (this.team == BattleManager.leftSide) {
            return true;
        } else {
            return false;
        }
    }

    final boolean isCpuControlled() {
        return this.team.cpuControlled;
    }

    /**
     * No square root is taken; callers compare against squared radii, such as 900 for 30 px.
     */
    final int squaredDistanceTo(Actor other) {
        return (this.posX - other.posX) * (this.posX - other.posX) + (this.posY - other.posY) * (this.posY - other.posY);
    }

    /**
     * Measures to (40, 256) or (603, 256). Example: (80, 256) facing right gives 1600, just over
     * the 1521 limit used for close shots.
     */
    final int squaredDistanceToBasket() {
        if (this.team.targetBasket.facingRight) {
            return (this.posX - 40) * (this.posX - 40) + (this.posY - 256) * (this.posY - 256);
        } else {
            return (this.posX - 603) * (this.posX - 603) + (this.posY - 256) * (this.posY - 256);
        }
    }

    /**
     * slot must be 0 or 1: slot 0 maps to units[1] and slot 1 to units[0].
     */
    final Player getPartner() {
        return this.team.units[1 - this.slot];
    }

    final ScreenLayout getOpponentTeam() {
        ScreenLayout opponent;
        if (this.team.cpuControlled) {
            // A CPU-controlled team's opponent is the left side, and any other team's is the right side.
            opponent = BattleManager.leftSide;
        } else {
            opponent = BattleManager.rightSide;
        }

        return opponent;
    }

    static void switchControlledPlayer() {
        // Moves control to the partner of the current active unit, whichever player calls this.
        BattleManager.activeUnit = BattleManager.activeUnit.getPartner();
    }

    /**
     * Does nothing while already in animation 2, even when holding the ball. Otherwise it picks
     * the dribble run 3 with the ball or the plain run 2 without.
     */
    private void toggleRunMode() {
        if (this.animation != 2) {
            if (this.hasBall) {
                if (this.animation != 3) {
                    this.setAnimation(3);//带球跑
                }
            } else if (this.animation != 2) {
                this.setAnimation(2); //无球跑
            }
        }
    }

    public final void handleInput() {
        // While cooldown is positive, each call only counts it down, so holdFor(n) ignores keys
        // for n calls.
        if (cooldown > 0) {
            --cooldown;
        } else if (ScreenLayout.state == 4) {
            // With the ball in phase 6 and not rising, the jump key mask starts the scripted step.
            // This player and right-side unit 0 jump with action 10, the unlock flags move to
            // index 1, and the other two players reset to state 0.
            if (KeyState.isPressed(262176) && BattleManager.ballSprite.stateId == 6 && BattleManager.ballSprite.velocityZ >= 0) {
                this.setAction((byte) 10);
                GameCanvas.unlockedFlags[0] = true;
                GameCanvas.unlockPending = false;
                GameCanvas.unlockDelay = 12;
                StreetSoccerScreen.tutorialWaiting = false;
                GameCanvas.unlockIndex = 1;
                BattleManager.rightSide.units[0].setAction((byte) 10);
                BattleManager.rightSide.units[1].setState(0, 0);
                BattleManager.leftSide.units[1].setState(0, 0);
            }

        } else if (ScreenLayout.state == 1) {
            // In layout state 1 only the pass key works, and only for the holder. It follows the
            // same steps as AI state 1.
            if (KeyState.isPressed(2) && this.hasBall) {
                this.setAction((byte) 3);
                ScreenLayout.setState(2);
                BattleManager.resetSprites();
            }

        } else if (ScreenLayout.isRunning()) {
            //movement
            if (this.isOnFoot()) {
                boolean waiting = ScreenLayout.state == 1;
                if (!waiting && !GameCanvas.unlockPending) {
                    this.applyRoleSpeed();
                    // Vertical keys set velocityY, negated for one direction and 0 when neither is
                    // held. Horizontal keys set facing 3 with negative velocityX, facing 2 with
                    // positive velocityX, or 0 when neither is held.
                    if (KeyState.isHeld(4100)) {
                        this.velocityY = -this.velocityY;
                        this.toggleRunMode();
                    } else if (KeyState.isHeld(8448)) {
                        this.toggleRunMode();
                    } else {
                        this.velocityY = 0;
                    }

                    if (KeyState.isHeld(16400)) {
                        this.facing = 3;
                        this.velocityX = -this.velocityX;
                        this.toggleRunMode();
                    } else if (KeyState.isHeld(32832)) {
                        this.facing = 2;
                        this.toggleRunMode();
                    } else {
                        this.velocityX = 0;
                    }
                }

                // The jump needs clock / 1000 > 1, so the clock must be at least 2000. In half 1,
                // Camera.timeOffset is subtracted first. Example: a clock of 1999 gives 1 and
                // blocks the jump.
                int clock = (int) GameCanvas.matchClock;

                if (GameCanvas.matchHalf == 1) {
                    clock -= Camera.timeOffset();
                }
                //jump
                if (KeyState.isPressed(262176) && clock / 1000 > 1) {
                    if (this.hasBall) {
                        // While unlockActive, each move has its own isUnlocked index: 5 shot, 4
                        // jump, 2 pass or switch, 6 skill, 3 steal. A locked move returns and
                        // skips the remaining key checks this frame.
                        if (GameCanvas.unlockActive && !GameCanvas.isUnlocked(5)) {
                            return;
                        }
                        if (!this.isInDunkRange()) {
                            this.setAction((byte) 5); //jumpshoot
                        } else if (this.isInDunkRange()) {
                            int roll;
                            // The dunk split uses the same 40 and 70 thresholds as AI state 5,
                            // with randomPercent as the roll.
                            if ((roll = ResourceUtil.randomPercent()) < 40) {
                                this.setAction((byte) 20);
                            } else if (roll < 70) {
                                this.setAction((byte) 8);
                            } else {
                                this.setAction((byte) 9);
                            }
                        }
                    } else {
                        if (GameCanvas.unlockActive && !GameCanvas.isUnlocked(4)) {
                            return;
                        }
                        this.setAction((byte) 6); //jump
                    }
                }
                //传球或切换控制球员
                if (KeyState.isPressed(2)) {
                    if (GameCanvas.unlockActive && !GameCanvas.isUnlocked(2)) {
                        return;
                    }
                    if (this.hasBall) {
                        // No new pass is requested while the ball is already in pass phase 2.
                        if (BattleManager.ballSprite.stateId != 2) {
                            this.setAction((byte) 3);
                            if (ScreenLayout.state == 1) {
                                ScreenLayout.setState(2);
                                BattleManager.resetSprites();
                            }
                        }
                    } else {
                        switchControlledPlayer();
                        Camera.track(BattleManager.activeUnit);  //跟踪活动单位
                    }
                }
                //特殊技
                if (KeyState.isPressed(640)) {
                    if (this.hasBall) {
                        if (!this.isInJumpShot() && !skillActive) {
                            if (GameCanvas.unlockActive && !GameCanvas.isUnlocked(6)) {
                                return;
                            }
                            // The skill costs the full meter and resets anger to 0. With less than
                            // 100, popup 576 is shown instead.
                            if (this.anger >= 100) {
                                this.anger = 0;
                                this.setAction((byte) 16);
                            } else {
                                GameCanvas.showPopup(576, "");
                            }
                        }
                    } else {  //普防
                        if (GameCanvas.unlockActive && !GameCanvas.isUnlocked(3)) {
                            return;
                        }
                        this.setAction((byte) 11);
                    }
                }
            }

            // This check sits outside the isOnFoot block. Releasing every key in mask 61780 during
            // a run requests a stand, but setAction keeps any request already made above this
            // frame.
            if ((this.animation == 2 || this.animation == 3) && !KeyState.isHeld(61780)) {
                this.setAction((byte) 0);  //not running
            }

        }
    }

}
