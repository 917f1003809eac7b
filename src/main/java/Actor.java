import javax.microedition.lcdui.Graphics;

/**
 * Base of every object on the court: players, the ball, the baskets, effects and script actors.
 * Positions are world pixels; posY is the depth on the ground plane and height is vertical, 0 on
 * the ground and negative in the air. Velocities are 8.8 fixed point (256 = 1 px per tick).
 */
public class Actor {
    /** Sheet holding this actor's animations; null draws nothing. */
    Bitmap sprite;
    /** Index into Constants.spriteIds. */
    int typeIndex;
    /** Id matched by BattleManager.findObjectById; -1 matches nothing. */
    int objectId = -1;
    int posX;
    int posY;
    int height;
    /** Paint sort keys: depth (= posY) first, then order (higher on top). */
    int depth;
    int order;
    int velocityX;
    int velocityY;
    int velocityZ;
    /** Gravity added to velocityZ each tick while airborne (8.8). */
    int gravity = 256;
    /** Current animation and its current frame. */
    int animation;
    int animFrame;
    /** Animation rate, 8.8: 256 is one frame tick per update. */
    int frameSpeed = 256;
    /** Countdown owned by the subclasses (flight or travel ticks). */
    int frameTimer;
    /** 2 = facing right, 3 = facing left (drawn mirrored). */
    int facing = 2;
    /** 1 = effect follows its owner, 128 = hidden, 256 = skill highlight. */
    int flags;
    /** The shared effect actor started by playEffect. */
    static Actor sharedEffect;
    static int counter;

    /** finishAnim links as {from, to} pairs; any other animation returns to idle 0. */
    static final int[] followUps = {12, 13, 15, 16, 35, 36, 19, 20};

    /** Time spent in the current frame (8.8 ticks). */
    private int clock;
    /** A one-shot animation has shown its last frame. */
    private boolean done;
    /** The animation has already stepped in this update. */
    boolean stepped;
    /** Sub-pixel remainders of the three moves. */
    private int fracX;
    private int fracY;
    private int fracZ;
    /** The actor an effect follows while flag 1 is set, and its height offset. */
    private Actor owner;
    private int lift;

    public Actor() {
    }

    public Actor(Bitmap sprite, int x, int y) {
        this.sprite = sprite;
        this.posX = x;
        this.posY = y;
        this.depth = y;
    }

    /** One tick of a plain actor. */
    void update() {
        this.stepped = false;
        this.updateState();
    }

    /** Animation, then physics, then the sort depth. */
    void updateState() {
        this.advanceAnimation();
        this.moveGround();
        // Airborne or rising: fall under gravity. Landing clamps height and keeps the impact
        // velocityZ (no gravity added on that tick, so bounces lose height).
        if (this.height < 0 || this.velocityZ < 0) {
            this.fracZ += this.velocityZ;
            this.height += this.fracZ >> 8;
            this.fracZ &= 255;
            if (this.height >= 0) {
                this.height = 0;
                this.fracZ = 0;
            } else {
                this.velocityZ += this.gravity;
            }
        }
        if (this == sharedEffect && (this.flags & 1) != 0) {
            this.posX = this.owner.posX;
            this.posY = this.owner.posY;
            this.height = this.owner.height + this.lift;
        }
        // Effects hide when done. The skill runs as a chain: the pose effect (flag 256) brings on
        // the skill object, and the skill object's end sends the ball to the basket.
        if (this.done && (this.flags & 128) == 0 && (this == sharedEffect || this == BattleManager.focusObject)) {
            this.flags |= 128;
            if (this == sharedEffect && (this.flags & 256) != 0) {
                ScreenTransition.setPhase(0);
                ((Player) this.owner).spawnSkillEffect();
            } else if (this == BattleManager.focusObject) {
                BattleManager.focusObject = null;
                BattleManager.ballSprite.holder.shootAt(this.posX, this.posY);
            }
        }
        this.depth = this.posY;
    }

    /** Tick used while a cutscene runs: animation and ground drift only. */
    void updateScripted() {
        this.stepped = false;
        this.advanceAnimation();
        this.moveGround();
        this.depth = this.posY;
    }

    private void moveGround() {
        this.fracX += this.velocityX;
        this.posX += this.fracX >> 8;
        this.fracX &= 255;
        this.fracY += this.velocityY;
        this.posY += this.fracY >> 8;
        this.fracY &= 255;
    }

    private int frameCount() {
        return this.sprite == null ? 0 : this.sprite.getFrameCount(this.animation);
    }

    /** Player idle and run animations (0..3) loop; all others play once. */
    private boolean loops() {
        return this.animation <= 3 && this instanceof Player;
    }

    /** Steps the animation clock, at most once per update. */
    void advanceAnimation() {
        if (this.stepped) {
            return;
        }
        this.stepped = true;
        int count = this.frameCount();
        if (count == 0) {
            this.done = !this.loops();
            return;
        }
        if (this.done) {
            return;
        }
        this.clock += this.frameSpeed;
        int ticks;
        while (this.clock >= (ticks = this.sprite.getFrameTicks(this.animation, this.animFrame) << 8)) {
            this.clock -= ticks;
            if (this.animFrame + 1 < count) {
                ++this.animFrame;
            } else if (this.loops()) {
                this.animFrame = 0;
            } else {
                this.done = true;
                this.clock = 0;
                return;
            }
        }
    }

    boolean paint(Graphics g) {
        if ((this.flags & 128) != 0) {
            return false;
        }
        return this.draw(g);
    }

    boolean draw(Graphics g) {
        return this.paint(g, Camera.viewX, Camera.viewY);
    }

    /** Draws the current frame with the given view offset instead of the camera. */
    boolean paint(Graphics g, int offX, int offY) {
        if (this.sprite != null) {
            this.sprite.drawPart(g, this.animation, this.animFrame, this.posX, this.posY + this.height, this.facing == 3 ? 1 : 0, offX, offY);
        }
        return true;
    }

    void drawShadow(Graphics g) {
        g.setColor(0x202020);
        g.fillArc(this.posX - Camera.viewX - 6, this.posY - Camera.viewY - 2, 12, 5, 0, 360);
    }

    /** Starts animation a from its first frame. */
    void setAnimation(int a) {
        this.animation = a;
        this.animFrame = 0;
        this.clock = 0;
        this.done = false;
        this.frameSpeed = 256;
    }

    /** Starts animation a unless it is already playing. */
    void playAnimation(int a) {
        if (this.animation != a) {
            this.setAnimation(a);
        }
    }

    boolean isAnimationDone() {
        return this.done;
    }

    void finishAnim() {
        int next = 0;
        for (int i = 0; i < followUps.length; i += 2) {
            if (followUps[i] == this.animation) {
                next = followUps[i + 1];
            }
        }
        this.setAnimation(next);
    }

    void setFlags(int f) {
        this.flags |= f;
    }

    void clearFlags(int f) {
        this.flags &= ~f;
    }

    /** Places the actor at x, height h, depth y. */
    void spawnAt(int x, int h, int y) {
        this.posX = x;
        this.height = h;
        this.posY = y;
    }

    /**
     * Starts a move toward (x, h, y) at speed (8.8 per tick). frameTimer gets the ticks needed;
     * the vertical speed allows for gravity, so the arc ends at height h.
     */
    void launchTo(int x, int h, int y, int speed) {
        int dx = x - this.posX;
        int dz = h - this.height;
        int dy = y - this.posY;
        int ticks = ((int) Math.sqrt(dx * dx + dy * dy + dz * dz) << 8) / speed;
        if (ticks < 1) {
            ticks = 1;
        }
        this.frameTimer = ticks;
        this.velocityX = (dx << 8) / ticks;
        this.velocityY = (dy << 8) / ticks;
        this.velocityZ = (dz << 8) / ticks - this.gravity * (ticks - 1) / 2;
    }

    void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    void setVelocityX(int vx) {
        this.velocityX = vx;
    }

    void setVelocityY(int vy) {
        this.velocityY = vy;
    }

    void setVelocity(int vx, int vz, int vy) {
        this.velocityX = vx;
        this.velocityZ = vz;
        this.velocityY = vy;
    }

    /** Sets (not adds) the three velocities: a landing at 1024 given -512 bounces. */
    void addVelocity(int vx, int vz, int vy) {
        this.setVelocity(vx, vz, vy);
    }

    /** Stops all motion and gravity. */
    void resetMotion() {
        this.stopMotion();
        this.gravity = 0;
    }

    /** Clears motion, height, flags and the animation clock; the animation index is kept. */
    void reset() {
        this.stopMotion();
        this.gravity = 256;
        this.height = 0;
        this.clearFlags(-1);
        this.animFrame = 0;
        this.clock = 0;
        this.done = false;
        this.frameSpeed = 256;
    }

    /** Stops moving; gravity is kept. */
    void stopMotion() {
        this.velocityX = 0;
        this.velocityY = 0;
        this.velocityZ = 0;
    }

    void faceTarget(Actor target) {
        this.facing = target.posX < this.posX ? 3 : 2;
    }

    void setFlipped(boolean left) {
        this.facing = left ? 3 : 2;
    }

    boolean isFacingLeft() {
        return this.facing == 3;
    }

    /**
     * Starts the shared effect actor on animation effect of this actor's sheet, at this actor's
     * position raised by dy (negative is up). Variant 1 mirrors it. It follows this actor while
     * flag 1 is set and hides itself when the animation is done.
     */
    void playEffect(int effect, int variant, int dy) {
        if (sharedEffect == null) {
            sharedEffect = new Actor();
        } else if ((sharedEffect.flags & 384) == 256) {
            // A running skill effect is not taken over.
            return;
        }
        sharedEffect.sprite = this.sprite;
        sharedEffect.owner = this;
        sharedEffect.lift = dy;
        sharedEffect.resetMotion();
        sharedEffect.spawnAt(this.posX, this.height + dy, this.posY);
        sharedEffect.depth = this.posY;
        sharedEffect.order = 300;
        sharedEffect.facing = (this.facing == 3) != (variant == 1) ? 3 : 2;
        sharedEffect.flags = 1;
        sharedEffect.setAnimation(effect);
        if (!BattleManager.objects.contains(sharedEffect)) {
            BattleManager.addObject(sharedEffect);
        }
    }

    /** Stops and hides the shared effect actor. */
    static void hideSharedEffect() {
        if (sharedEffect != null) {
            sharedEffect.flags = 128;
        }
    }

    /** Hides the shared effect and removes every effect object (order 300) from the match. */
    static void clearAll() {
        hideSharedEffect();
        for (int i = BattleManager.objects.size() - 1; i >= 0; --i) {
            if (((Actor) BattleManager.objects.elementAt(i)).order == 300) {
                BattleManager.objects.removeElementAt(i);
            }
        }
    }

    /** Creates an effect object on the given sheet and animation and adds it to the match. */
    Actor spawnObject(int spriteId, int anim, int x, int y, int type, int order) {
        Actor object = new Actor(GameCanvas.getSprite(spriteId), x, y);
        object.typeIndex = type;
        object.order = order;
        object.gravity = 0;
        object.setAnimation(anim);
        BattleManager.addObject(object);
        return object;
    }
}
