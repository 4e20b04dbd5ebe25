/*
 * Drives the player sprite: keyboard movement, jump charging, timed power-up states, losing lives
 * and choosing animations, mostly through static fields that other code can read. Each tick reads
 * GameScreen key bits, moves the sprite, adds to chargeTime while the jump key is held and calls
 * launchJump once it is released. The same tick counts down cooldown, stateTimer and lockTimer.
 * onCollide reacts to other GameSprites by their type: it awards score, grants power-ups or costs
 * a life through tryLoseLife. updatePosition respawns the player on a platform after a fall and
 * keeps it between the level's horizontal bounds, and render picks a frame array from powerUp and
 * state before drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class Player2 extends GameSprite {
    /**
     * Each array lists sprite ids that Sprite.render cycles through. All have four entries except
     * deadFrames, which has two, so frameIndex wraps modulo the array length.
     */
    public static final int[] idleFrames = {6, 7, 6, 7};
    private static final int[] boostFrames = {12, 13, 12, 13};
    private static final int[] coastFrames = {10, 11, 10, 11};
    private static final int[] hardBoostFrames = {94, 95, 94, 95};
    private static final int[] hardCoastFrames = {92, 93, 92, 93};
    private static final int[] crashFrames = {60, 61, 60, 61};
    private static final int[] slideFrames = {46, 47, 48, 49};
    private static final int[] stunFrames = {62, 63, 62, 63};
    private static final int[] pounceFrames = {8, 9, 8, 9};
    private static final int[] spinFrames = {74, 75, 74, 75};
    public static final int[] deadFrames = {69, 70};
    /**
     * Charge builds while the jump key is held on the ground, is capped at 600 in accumulateCharge
     * and is turned into vertical speed by launchJump.
     */
    public static int chargeTime;
    /**
     * While this is positive, tick only counts it down and keeps the sprite inactive, and render
     * leaves the frames set by the collision in place.
     */
    public static int lockTimer;
    /**
     * Invulnerability time after losing a life: tryLoseLife refuses while it is positive, and tick
     * blinks the sprite until it runs out.
     */
    public static int cooldown;
    /**
     * Time left on powerUp. The state counts as active only while this is above 0 and powerUp is
     * not -1.
     */
    public static int stateTimer;
    /**
     * Type of the last pickup collected (2, 3, 4 or 6, since type 5 smashes enemies instead), or
     * -1 for none. The queries below map 2 to sliding, 3 to spinning, 4 to crashing and 6 to
     * boosting.
     */
    public static int powerUp;
    /**
     * True only during a tick in which a forward key is held; render then uses the faster 100
     * frame delay.
     */
    public static boolean charging;
    public boolean jumpPending = false;
    public static GameSprite grabbedTarget = null;
    /**
     * Time of the last tick in which the jump key was held. While spinning, launchJump waits until
     * 300 units after it.
     */
    private static long lastTapTime;
    public static long noValue = -1L;


    /**
     * Sizes use the same scaled units as updatePosition, which multiplies image widths by 10000.
     * Type -1 is what Sprite.moveByVelocity and Sprite.render test to recognise the player.
     */
    public Player2() {
        this.setDepth(1);
        this.setHeight(320000);
        this.setWidth(100000);
        // launchJump adds this to both pos[1] and lastPos[1], so the jump starts from a raised
        // point without changing the difference that updateSpeed measures.
        this.offset = 165000; //Offset of the player
        this.gravity = 0;
        this.type = -1;
        this.frames = idleFrames;
    }

    /**
     * Sets every static timer to -1 and chargeTime to 0, so every is* query reports false until a
     * new hit or pickup.
     */
    public final void reset() {
        super.reset();
        this.setX(500000);
        this.setSpeedX(0);
        this.setSpeedY(0);
        chargeTime = 0;
        cooldown = -1;
        lockTimer = -1;
        stateTimer = -1;
        powerUp = -1;
        this.pending = true;
        this.enabled = true;
        // tickCount is shared with the cooldown blink in tick, so clearing it restarts the blink
        // interval.
        GameSprite.tickCount = 0L; // Reset the tick counter
    }

    public static boolean isLocked() {
        if (lockTimer > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * tick relies on this returning false once stateTimer runs out, which is when it clears
     * powerUp back to -1.
     */
    public static boolean isStateActive() {
        if (powerUp == -1) {
            return false;
        } else if (stateTimer > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCrashing() {
        if (powerUp == 4 && stateTimer > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSliding() {
        if (powerUp == 2 && stateTimer > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBoosting() {
        if (powerUp == 6 && stateTimer > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSpinning() {
        if (powerUp == 3 && stateTimer > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Ends the level once lives are gone and the player has dropped below origin[1] minus its
     * height. Otherwise it handles falls and then clamps x between the edges.
     */
    public final void updatePosition(long time) {
        if (Level.outOfLives && this.getY() < Level.origin[1] - this.size[1]) {
            Level.levelEnded = true;
        } else {
            // A y under twice screenSize[1] counts as a fall: a life is taken and the player is
            // placed back on a platform.
            if (this.getY() < Level.screenSize[1] << 1) {
                tryLoseLife();
                if (Level.outOfLives) {
                    Level.levelEnded = true;
                    return;
                }

                // Cooldown is set here even when tryLoseLife refused, so a respawn always grants
                // the full 3000.
                cooldown = 3000;
                int spawnX = this.getX();

                // Steps right by spawnStep*10000 until findAt(1) yields a parent, wrapping to
                // spawnStart once past boundAt(0). For example, a spawnStep of 5 moves 50000 per
                // try.
                this.parent = null;
                while (this.parent == null) {
                    this.setX(spawnX);
                    this.setParent(this.findAt(1));
                    spawnX += Level.spawnStep * 10000;

                    if (spawnX > Level.boundAt(0)) {
                        spawnX = Level.spawnStart;
                    }
                }

                // Stands the player at the height the parent reports for this x, at rest, in state
                // 0.
                this.setPosition(this.parent.locate(this.getX()), 1);
                this.setSpeedY(0);
                this.state = 0;
            }

            // Ids above 127 are lowered by 132 before indexing the cache, the same mapping
            // Sprite.render uses. The image is loaded first so widthOf can measure it.
            int spriteId = this.frames[this.frameIndex];
            if (spriteId > 127) {
                spriteId -= 132;
            }

            if (ImageCache.images[spriteId] == null) {
                SpriteSheet.load(spriteId);
            }

            // Half the image width in world units: a 40-pixel image gives 200000, so x is kept at
            // least 200000 past origin[0].
            int halfWidth = SpriteSheet.widthOf(spriteId) * 10000 / 2;
            int leftBound = Level.origin[0] + halfWidth;
            int rightBound;
            if (this.getX() < leftBound) {
                // Hitting the left edge while grounded costs a life and freezes the player with
                // the pounce frames, unless it is crashing or in cooldown. Either way it is pushed
                // back to leftBound.
                if (this.state == 0 && tryLoseLife()) {
                    this.stopAndLock();
                    this.frames = pounceFrames;
                }

                this.setX(leftBound);
            } else {
                rightBound = Level.origin[0] + Level.length[0] - halfWidth;
                // With lockedScroll, passing rightBound sets hitSuppressed, and passing a further
                // image width plus half the player's width sets exitReached. Without lockedScroll
                // the player is clamped to rightBound plus half its width. Every branch here
                // applies only while maxBound(0) is below endPos[0].
                if (Level.lockedScroll) {
                    if (this.getX() > rightBound && this.maxBound(0) < Level.endPos[0]) {
                        Level.hitSuppressed = true;
                    }

                    if (this.getX() > rightBound + halfWidth * 2 + this.getWidth() / 2 && this.maxBound(0) < Level.endPos[0]) {
                        Level.exitReached = true;
                    }

                } else {
                    if (this.getX() > rightBound + getWidth() / 2 && this.maxBound(0) < Level.endPos[0]) {
                        this.setX(rightBound + getWidth() / 2);
                    }

                }
            }
        }
    }

    /**
     * Takes a life only when not crashing and once cooldown is at or below 0, then starts a 3000
     * cooldown. The true result tells callers to apply the hit reaction.
     */
    private static boolean tryLoseLife() {
        if (!isCrashing() && cooldown <= 0) {
            Level.loseLife();
            cooldown = 3000;
            return true;
        } else {
            return false;
        }
    }

    public final boolean isTangible() {
        return true;
    }

    public final void onCollide(Sprite otherSprite) {
        // Finished sprites and collisions after the last life are ignored.
        if (!otherSprite.finished && !Level.outOfLives) {
            if (otherSprite instanceof GameSprite) {
                GameSprite otherGameSprite = (GameSprite) otherSprite;// Cast other to GameSprite

                // Pickups of types 2 to 6 are marked finished, so Sprite.render removes them after
                // their dead frames have played. Type 24 scores 100 and is removed at once.
                if (otherGameSprite.type >= 2 && otherGameSprite.type <= 6 || otherGameSprite.type == 24) {
                    if (otherGameSprite.type == 24) {
                        Level.addScore(100);
                    }

                    if (otherGameSprite.type >= 2 && otherGameSprite.type <= 6) {
                        otherSprite.finished = true;
                    } else {
                        Level.removeSprite(otherGameSprite);
                    }
                }

                // Passable sprites are skipped once locked. While crashing, the player knocks them
                // loose and locks them so they cannot hit again, detaching them unless they are
                // type 23. Otherwise a successful tryLoseLife freezes the player with pounce
                // frames for type 0 and stun frames for any other type.
                if (otherGameSprite.isPassable()) {
                    if (otherGameSprite.locked) {
                        return;
                    }

                    if (isCrashing()) {
                        otherGameSprite.fillWithLast();
                        if (otherGameSprite.type != 23) {
                            otherGameSprite.setParent(null);
                        }

                        otherGameSprite.locked = true;
                    } else if (tryLoseLife()) {
                        if (otherGameSprite.type != 23) {
                            grabbedTarget = otherGameSprite;
                        }

                        this.stopAndLock();
                        if (otherGameSprite.type == 0) {
                            this.frames = pounceFrames;
                        } else {
                            this.frames = stunFrames;
                        }
                    }
                }

                // Type 5 triggers smashEnemies. Types 2, 3, 4 and 6 become powerUp for 10000
                // units.
                if (otherGameSprite.type >= 2 && otherGameSprite.type <= 6) {
                    otherSprite.frames = deadFrames;// Kill animation
                    otherSprite.frameIndex = 0;//reset frame index
                    if (otherGameSprite.type != 5) {
                        powerUp = otherGameSprite.type;
                        stateTimer = 10000;
                    } else {
                        Level.smashEnemies();
                    }
                }

            }
        }
    }

    /**
     * Keys are read only during play outside demo mode, while cooldown and stateTimer keep
     * counting in both cases.
     */
    public final void tick(long now, long timeSinceLastTick) {
        if (isLocked()) {
            lockTimer = (int) (lockTimer - timeSinceLastTick);
            this.active = false;

        } else {
            if (!Level.demoMode && Level.playing) {
                charging = false;

                // Key bits 4 or 8192 make the player retreat, and bits 8 or 32768 make it advance
                // and set charging.
                if ((GameScreen.keysHeld & 4) != 0 || (GameScreen.keysHeld & 8192) != 0) {
                    if (!Level.outOfLives && !Level.hitSuppressed) {
                        retreat(timeSinceLastTick);
                    }
                }

                if ((GameScreen.keysHeld & 8) != 0 || (GameScreen.keysHeld & 32768) != 0) {
                    if (!Level.outOfLives) {
                        charging = true;
                        advance(timeSinceLastTick);
                    }
                }

                // With jump bits 1 and 2048 both clear, or while airborne or out of lives, any
                // stored charge is released through launchJump. Otherwise the charge grows.
                if ((GameScreen.keysHeld & 1) == 0 && (GameScreen.keysHeld & 2048) == 0 || this.state != 0 || Level.outOfLives) {
                    this.launchJump(now);
                } else {
                    lastTapTime = now;
                    this.accumulateCharge(now, timeSinceLastTick);
                }

                // dropDown works only while grounded and is triggered by a press of bit 2 or by
                // holding bit 131072.
                if ((GameScreen.keysPressed & 2) != 0 || (GameScreen.keysHeld & 131072) != 0) {
                    if (this.state == 0 && !Level.outOfLives && !Level.hitSuppressed) {
                        this.dropDown();
                    }
                }
            }

            // Visibility flips each time tickCount passes 150, so a 3000 cooldown gives about 20
            // flips. Crashing or running out of lives keeps the sprite visible.
            if (cooldown > 0) {//when cooldown keeps blinking the character
                if (!isCrashing() && !Level.outOfLives) {
                    if (GameSprite.tickCount > 150L) { // Blink rate
                        GameSprite.tickCount = 0;
                        this.enabled = !this.enabled; // Toggle visibility
                    }

                    GameSprite.tickCount = GameSprite.tickCount + timeSinceLastTick;
                } else {
                    GameSprite.tickCount = 0L;
                    this.enabled = true;// Make sure it's visible
                }

                cooldown = (int) (cooldown - timeSinceLastTick);
            } else {// Visible again when the timer expires
                this.enabled = true;
            }

            if (isStateActive()) {
                stateTimer = (int) (stateTimer - timeSinceLastTick);
            } else {
                powerUp = -1;
            }

            // A boost whose timer falls below zero while airborne is held at 1, so it ends only
            // after landing.
            if (powerUp == 6 && stateTimer < 0 && this.state == 1) {
                stateTimer = 1;
            }

            this.active = true;
        }

    }

    /**
     * Charge grows only while grounded, and reaching the 600 cap launches the jump without waiting
     * for release.
     */
    public final void accumulateCharge(long now, long timeSinceLastTick) {
        if (this.state == 0) {
            chargeTime = (int) (chargeTime + timeSinceLastTick);
        }

        if (chargeTime >= 600) {
            chargeTime = 600;
            this.launchJump(now);
        }

    }

    /**
     * Runs when not spinning, or when spinning and more than 300 has passed since the last tap.
     */
    public final void launchJump(long now) {
        if (isSpinning() && now - lastTapTime > 300L || !isSpinning()) {
            // This first clears the previous jump's charge and grab, so a charge is never launched
            // twice.
            if (this.jumpPending) {
                grabbedTarget = null;
                chargeTime = 0;
                GameSprite.firstHitTime = -1L;
                this.jumpPending = false;
                if (Level.outOfLives) {
                    this.setParent(null);
                }
            }

            if (chargeTime > 0) {
                this.pos[1] += this.offset;
                this.lastPos[1] += this.offset;
                this.state = 1;
                int jumpAmount = chargeTime;
                int heightBoost = 10;
                if (isBoosting()) {
                    heightBoost = 30;
                }

                // The vertical speed is 6*(2050² − a²)/3700, where a = 200 + charge*boost/10 −
                // 2050. For charge 600 without a boost, a = −1250 and the speed is 4281. With a
                // boost (30), a = −50 and the speed is 6810.
                jumpAmount = 200 + jumpAmount * heightBoost / 10 - 2050;
                int speedY = (4202500 - jumpAmount * jumpAmount) * 6 / 3700;
                this.setSpeedY(speedY);
                // Demo mode drops the charge at once. Otherwise jumpPending makes the next
                // launchJump call clear it.
                if (Level.demoMode) {
                    chargeTime = 0;
                } else {
                    this.jumpPending = true;
                }

                if (Level.outOfLives) {
                    lockTimer = 0;
                }
            }

        }
    }

    /**
     * Freezes horizontal motion for 1000, and vertical motion too once lives are gone.
     */
    private void stopAndLock() {
        lockTimer = 1000;
        this.setSpeedX(0);
        if (Level.outOfLives) {
            this.setSpeedY(0);
        }

    }

    /**
     * The frame delay is 300 by default, 100 while charging or crashing, and 66 while sliding on
     * the ground. The animation is chosen in this order: crash, spin, slide, then ground or air
     * state.
     */
    public final void render(Graphics g, long timeSinceLastTick) {
        super.frameDelay = 300L;
        if (charging || isCrashing()) {
            super.frameDelay = 100L;
        } else if (this.state == 0 && isSliding()) {
            super.frameDelay = 66L;
        }

        if (!isLocked() && !Level.outOfLives) {
            int[] currentFrames;
            if (isCrashing()) {
                currentFrames = crashFrames;
            } else if (isSpinning()) {
                currentFrames = spinFrames;
            } else if (isSliding()) {
                currentFrames = slideFrames;
            } else if (this.state == 0) {
                currentFrames = idleFrames;
            } else if (this.state == 1) {
                // A positive speedY picks the rising frames and anything else the falling frames,
                // each with a boosted variant.
                if (this.getSpeedY() > 0) {
                    if (isBoosting()) {
                        currentFrames = hardBoostFrames;
                    } else {
                        currentFrames = boostFrames;
                    }
                } else if (isBoosting()) {
                    currentFrames = hardCoastFrames;
                } else {
                    currentFrames = coastFrames;
                }
            } else {
                currentFrames = super.frames;
            }

            // frameIndex is kept across the switch. That stays in range because every array chosen
            // here has four entries.
            if (currentFrames != super.frames) {
                super.frames = currentFrames;
            }
        }

        super.render(g, timeSinceLastTick);
    }

    public final boolean hasValidSize() {
        return true;
    }

    public final boolean isAttackable() {
        return true;
    }

    public final boolean checkBounds() {
        // Clears droppedPlatform before the check runs.
        super.droppedPlatform = null;//resets the dropped platform
        if (this.hasNodeBeyond(this.getX(), this.getY())) {
            return true;
        }
        return false;
    }
}
