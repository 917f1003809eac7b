import javax.microedition.lcdui.Graphics;

public final class HeroSprite extends Actor implements Constants {

    public HeroSprite() {
        this.typeIndex = 0xb;
        this.sprite = GameCanvas.getSprite(Constants.spriteIds[this.typeIndex]);
        this.animation = 5;
        this.setState(1);
        this.reset();
        this.order = 100;
        this.setFlags(128);
    }

    // Mode 1 aims at the basket's fixed spot along an arc; any other mode is a low, flat move toward the target.
    final void setJumpVector(Actor object, int mode) {
        int targetX = object.posX;
        int targetY = object.posY;
        if (mode == 1) {
            targetX = MonsterSprite.targetCoord((MonsterSprite)object, 0);
            MonsterSprite.targetCoord((MonsterSprite)object, 1);
            targetY = MonsterSprite.targetCoord((MonsterSprite)object, 2);
        }
        int dx = targetX - this.posX;
        int dy = targetY - this.posY;
        if (mode == 1) {
            // Steep or short shots fix the y speed and scale x by dx/dy. Velocities are 8.8 fixed
            // point, so 1536 is 6 units per tick; dy=120, dx=60 gives frameTimer 20 and velocityX
            // 768.
            if (dy != 0 && (Math.abs(dy) > Math.abs(dx) || Math.abs(dx) < 30)) {
                this.velocityY = 1536;
                this.velocityX = Math.abs(this.velocityY * dx / dy);
                this.frameTimer = Math.abs((dy << 8) / this.velocityY);
            } else {
                // Flight time grows with distance. dx=283 gives 10 ticks plus 10, so 20. The
                // smallest result is 6, at dx=0, so it is never zero.
                this.frameTimer = 10 + 10 * (Math.abs(dx) - 83) / 200;
                this.velocityX = (Math.abs(dx) << 8) / this.frameTimer;
                this.velocityY = (Math.abs(dy) << 8) / this.frameTimer;
            }
            // The arc peak grows with distance. dx=283 gives 7680, twice the 3840 base.
            int jumpHeight = 3840 + 3840 * (Math.abs(dx) - 63) / 220;
            // The steep branch yields 0 when |dy| is under 6, which would divide by zero below.
            if (this.frameTimer == 0) {
                this.frameTimer = 1;
            }
            // jumpSpeed times frameTimer squared over 8 gives back jumpHeight. With T=20 and
            // h=7680, jumpSpeed is 153 and velocityZ is -1530.
            this.jumpSpeed = jumpHeight * 8 / (this.frameTimer * this.frameTimer);
            this.velocityZ = -this.jumpSpeed * this.frameTimer / 2;
        } else {
            // Very short moves on both axes use a fixed y speed of 10 units per tick.
            if (dy != 0 && Math.abs(dx) < 50 && Math.abs(dy) < 50) {
                this.velocityY = 2560;
                this.velocityX = Math.abs(this.velocityY * dx / dy);
                this.frameTimer = Math.abs((dy << 8) / this.velocityY);
            } else {
                if (Math.abs(dx) < Math.abs(dy)) {
                    // Time follows the longer axis. 200 units gives 10 ticks, and the minimum is
                    // 2, so the divisions below are safe.
                    this.frameTimer = 5 + 5 * (Math.abs(dy) - 80) / 120;
                } else {
                    this.frameTimer = 5 + 5 * (Math.abs(dx) - 80) / 120;
                }
                this.velocityY = (Math.abs(dy) << 8) / this.frameTimer;
                this.velocityX = (Math.abs(dx) << 8) / this.frameTimer;
            }
            this.height = -25;
            this.velocityZ = 0;
            this.jumpSpeed = 0;
        }
        // The branches above work with magnitudes, and the sign is restored here.
        if (dx < 0) {
            this.velocityX = -this.velocityX;
        }
        if (dy < 0) {
            this.velocityY = -this.velocityY;
        }
    }

    final void updateState() {
        // Layout states 0 and -1 freeze the ball, including its animation.
        if (ScreenLayout.state == 0 || ScreenLayout.state == -1) {
            return;
        }
        this.advanceAnimation();
        super.updateState();
        switch (this.stateId) {
            case 1: {
                this.faceTarget(this.holder);
                break;
            }
            case 2: {
                this.playAnimation(5);
                --this.frameTimer;
                // Flag 128 hides the sprite, so the ball vanishes when the countdown ends.
                if (this.frameTimer > 0) break;
                this.frameTimer = -1;
                this.resetMotion();
                this.setState(1);
                this.setFlags(128);
                this.passReceiver.requestCatch();
                // Control passes to the other player when the holder's team is the player's. Otherwise
                // the partner is reset.
                if (!this.holder.team.cpuControlled) {
                    Player.switchControlledPlayer();
                    if (!Player.skillActive) {
                        Camera.track(BattleManager.activeUnit);
                    }
                    break;
                }
                this.passReceiver.getPartner().resetState();
                break;
            }
            case 3: {
                --this.frameTimer;
                this.playAnimation(5);
                this.gravity = this.jumpSpeed;
                this.order = 201;
                // On landing, the basket's reaction animation decides what case 4 does.
                if (this.frameTimer > 0) break;
                this.playAnimation(5);
                this.setFlags(128);
                this.faceTarget(this.targetBasket);
                this.setState(4);
                this.resetMotion();
                if (Player.skillActive) {
                    this.targetBasket.playAnimation(9);
                    this.setVelocity(26, 0, 60);
                    Camera.shake(10, -1, true);
                    break;
                }
                if (shotScored) {
                    if (ResourceUtil.randomPercent() < 70) {
                        this.targetBasket.playAnimation(9);
                        break;
                    }
                    this.targetBasket.playAnimation(ResourceUtil.randomRange(10, 13));
                    break;
                }
                this.targetBasket.playAnimation(ResourceUtil.randomRange(13, 18));
                break;
            }
            case 4: {
                // Nothing happens until the basket's reaction animation finishes.
                if (!this.targetBasket.isAnimationDone()) break;
                this.setState(6);
                if (Player.skillActive) {
                    Player.skillActive = false;
                } else if (shotScored) {
                    if (BattleManager.ballSprite.threePointer) {
                        BattleManager.activeUnit.addAnger(20);
                    } else {
                        BattleManager.activeUnit.addAnger(10);
                    }
                } else {
                    BattleManager.leftSide.units[0].awaitRebound();
                    BattleManager.leftSide.units[1].awaitRebound();
                    BattleManager.rightSide.units[1].awaitRebound();
                }
                this.clearFlags(128);
                // Reactions 9 to 12 add to the chosen side's score and put the layout in state 5.
                if (this.targetBasket.animation >= 9 && this.targetBasket.animation <= 12) {
                    ScreenLayout screenLayout = BattleManager.pickSide(this.targetBasket.facingRight);
                    if (this.threePointer) {
                        screenLayout.score += 3;
                        GameCanvas.setPopupDelay(1);
                    } else {
                        screenLayout.score += 2;
                        GameCanvas.setPopupDelay(0);
                    }
                    BattleManager.nextTurnDefending = screenLayout.equals(BattleManager.leftSide);
                    ScreenLayout.setState(5);
                    if (!screenLayout.cpuControlled && StreetSoccerScreen.isEventAvailable(3, 3)) {
                        Camera.homeScoredInEvent = true;
                    }
                    if (!this.holder.isCpuControlled()) {
                        GameCanvas.setDialog(2);
                    }
                    GameCanvas.showTarget(this.holder.playerId, 2, this.holder, 0);
                } else if (this.targetBasket.animation >= 13 && this.targetBasket.animation <= 17) {
                    // Reactions 13 to 17 push the ball by reactionPushes entries 0 to 4, in the
                    // basket's facing direction.
                    this.posX += this.targetBasket.facingRight ? Constants.reactionPushes[this.targetBasket.animation - 13] : -Constants.reactionPushes[this.targetBasket.animation - 13];
                    if (!this.holder.isCpuControlled()) {
                        GameCanvas.setDialog(3);
                    }
                    GameCanvas.showTarget(this.holder.playerId, 32, this.holder, 0);
                }
                // The basket's fixed height is -85, so this places the ball at -55.
                this.height = MonsterSprite.targetCoord(this.targetBasket, 1) + 30;
                this.targetBasket.playAnimation(22);
                break;
            }
            case 5: {
                this.gravity = 256;
                if (this.velocityZ <= 0 || ScreenLayout.state != 3) break;
                this.setState(6);
                ScreenLayout.setState(4);
                // The unlock is raised only while reward and unlock flag 0 are both clear.
                if (GameCanvas.rewardFlags[0] || GameCanvas.unlockedFlags[0]) break;
                GameCanvas.unlockActive = true;
                GameCanvas.unlockIndex = 0;
                GameCanvas.unlockPending = true;
                StreetSoccerScreen.tutorialWaiting = true;
                break;
            }
            case 6: {
                this.gravity = 256;
                // Normal speed returns once the ball is within 45 units of the ground.
                if (this.height >= -45) {
                    this.order = 100;
                }
                if (this.height < 0) break;
                Player.skillActive = false;
                // Below 512, which is 2 units per tick, the ball stops. Faster landings bounce
                // with half the speed reversed, for example 1024 becomes -512.
                if (Math.abs(this.velocityZ) <= 512) {
                    this.resetMotion();
                    this.playAnimation(4);
                    this.setState(0);
                    break;
                }
                this.addVelocity(0, (-this.velocityZ << 1) / 4, 0);
            }
        }
    }

    final boolean paint(Graphics graphics) {
        // Flag 128 means hidden. Returning false tells the caller nothing was drawn.
        if ((this.flags & 128) != 0) {
            return false;
        }
        if (this.animation == 4 || this.animation == 5) {
            this.drawShadow(graphics);
        }
        this.sprite.setTint(BattleManager.ballItem + 1);
        super.paint(graphics);
        return true;
    }

    static boolean isBusyState() {
        // States 3 and 4 cover the flight and the wait for the basket's reaction.
        if (BattleManager.ballSprite.stateId == 3 || BattleManager.ballSprite.stateId == 4) {
            return true;
        }
        return false;
    }

    final void finishDunk() {
        // This skips the flight and goes straight to the reaction wait, using the first reaction
        // of the current mode.
        if (shotScored || Player.skillActive) {
            this.targetBasket.playAnimation(9);
        } else {
            this.targetBasket.playAnimation(13);
        }
        // The dunk has no flight, so the ball is put at the basket for the reaction (a miss
        // would otherwise rebound from where the dunker picked the ball up).
        this.spawnAt(MonsterSprite.targetCoord(this.targetBasket, 0), MonsterSprite.targetCoord(this.targetBasket, 1), MonsterSprite.targetCoord(this.targetBasket, 2));
        this.setState(4);
    }

    final void setState(int state) {
        // Re-entering the current state does nothing, so flag 128 is set only on a real change
        // into state 1.
        if (this.stateId == state) {
            return;
        }
        this.stateId = state;
        if (state == 1) {
            this.setFlags(128);
        }
    }

    final boolean canControl() {
        // Only states 0, 1 and 2 accept control, and only with a holder that is not in its shot
        // animation.
        if (this.stateId != 1 && this.stateId != 2 && this.stateId != 0) {
            return false;
        }
        if (this.holder == null) {
            return false;
        }
        if (this.holder.isInShotAnimation()) {
            return false;
        }
        return true;
    }

    /** Snaps the ball to the player and stops it (a one-time placement). */
    final void attachTo(Player player) {
        this.resetMotion();
        this.spawnAt(player.posX, player.height, player.posY);
    }

    final void setFlags(int f) {
        super.setFlags(f);
        this.visible = (this.flags & 128) == 0;
    }

    final void clearFlags(int f) {
        super.clearFlags(f);
        this.visible = (this.flags & 128) == 0;
    }

    /** 0 loose, 1 held, 2 pass, 3 shot, 4 basket reaction, 5 kickoff toss, 6 falling/bouncing. */
    int stateId;
    /** Camera state restored when a cutscene ends. */
    int cameraMode;
    /** The ball is not hidden (flag 128 clear). */
    boolean visible;
    Player holder;
    Player passReceiver;
    MonsterSprite targetBasket;
    boolean threePointer;
    private int jumpSpeed;
    static boolean shotScored;
}
