/*
 * Base sprite keeping position, size and speed as three-axis int arrays, with bounds centred on
 * pos. update moves the sprite by speed times elapsed time, then calls updatePosition, which here
 * removes non-persistent sprites that leave the level area. render advances the animation by
 * elapsed time, loads a missing image and draws it centred at the screen position Level computes.
 * overlaps measures overlap on the x and y axes and writes the sizes and directions into both
 * sprites.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
    /**
     * A GameSprite still waiting on wakeDelay stays frozen while it is more than this far right of
     * the player. A sprite to the player's left always wakes.
     */
    public static int cullDistance = 400000;
    public static final int[] hurtFrames = {89, 90, 91, 90};
    protected int type;
    public boolean finished = false;
    public boolean persistent = true;
    /**
     * Time gathered toward the next frame change. It starts at baseTime, a random 0 to 100, so
     * different sprites change frames at different moments.
     */
    protected long frameTimer;
    /**
     * Time gathered toward the next bob step of GameSprite pickups.
     */
    protected long blinkTimer;
    protected long baseTime;
    static int instanceCount = 0;
    /**
     * pos holds centres. lastPos is the sample point used by updateSpeed, and the overlap and
     * separation arrays are outputs of overlaps.
     */
    protected int[] pos;
    protected int[] lastPos;
    protected int[] size;
    public int[] speed;
    protected int[] overlapStart;
    protected int[] overlapSize;
    protected int[] separation;
    protected int[] frames;
    protected long frameDelay;
    protected int frameIndex;

    public void reset() {
        this.frameIndex = 0;
        this.finished = false;
        this.frameTimer = this.baseTime;
    }

    /**
     * Moves first so that updatePosition checks bounds against the new position.
     */
    public void update(long now, long deltaTime) {
        this.moveByVelocity(now, deltaTime);
        this.updatePosition(now);
    }

    public void onCollide(Sprite otherSprite) {
    }

    public boolean isTangible() {
        return false;
    }

    public boolean isAttackable() {
        return false;
    }

    protected Sprite() {
        ++instanceCount;
        this.pos = new int[3];
        this.lastPos = new int[3];
        this.size = new int[3];
        this.speed = new int[3];
        this.overlapStart = new int[3];
        this.overlapSize = new int[3];
        this.separation = new int[3];
        this.baseTime = Level.randomRange(0L, 100L);
    }



    public final void setAll(int x, int y, int z, int width, int height, int depth, int speedX, int speedY, int speedZ) {
        this.setPosition(x, 0);
        this.setPosition(y, 1);
        this.setPosition(z, 2);
        this.setWidth(width);
        this.setHeight(height);
        this.setDepth(depth);
        this.setSpeedX(speedX);
        this.setSpeedY(speedY);
        this.setSpeedZ(speedZ);
    }

    /**
     * Sets lastPos too, so updateSpeed sees no movement from a placement.
     */
    public final void setPosition(int position, int axis) {
        this.pos[axis] = position;
        this.lastPos[axis] = position;
    }

    public final int getX() {
        return this.pos[0];
    }

    public final int getY() {
        return this.pos[1];
    }

    public final int getZ() {
        return this.pos[2];
    }

    public final int getWidth() {
        return this.size[0];
    }

    public final int getSpeedY() {
        return this.speed[1];
    }

    public final void setX(int x) {
        this.pos[0] = x;
    }

    public final void setY(int y) {
        this.pos[1] = y;
    }

    public final void setZ(int z) {
        this.pos[2] = z;
    }

    public final void setWidth(int width) {
        this.size[0] = width;
    }

    public final void setHeight(int height) {
        this.size[1] = height;
    }

    public final void setDepth(int depth) {
        this.size[2] = depth;
    }

    public final void setSpeedX(int speedX) {
        this.speed[0] = speedX;
    }

    public final void setSpeedY(int speedY) {
        this.speed[1] = speedY;
    }

    public final void setSpeedZ(int speedZ) {
        this.speed[2] = speedZ;
    }

    /**
     * Speed is the displacement since the last sample divided by deltaTime, truncated: moving 25
     * in 10 gives 2. A deltaTime of zero or less is skipped, which avoids dividing by zero.
     */
    public final void updateSpeed(int axis, long deltaTime) {
        if (deltaTime > 0L) {
            this.speed[axis] = (this.pos[axis] - this.lastPos[axis]) / (int) deltaTime;
            this.lastPos[axis] = this.pos[axis];
        }

    }

    public final void moveByVelocity(long now, long deltaTime) {
        int distanceFromPlayer = this.getX() - Level.player.getX();
        GameSprite gameSprite;
        // A waiting sprite stays still until it comes within the cull distance
        if (this instanceof GameSprite && (gameSprite = (GameSprite) this).wakeDelay > 0) {
            if (distanceFromPlayer > cullDistance) {
                return;
            }
            gameSprite.wakeDelay = 0;
            gameSprite.enabled = true;
        }

        for (int axis = 0; axis < 3; ++axis) {
            // The player does not move vertically while Level.hitSuppressed is set
            if (this.type == -1 && axis == 1 && Level.hitSuppressed) {
                continue;
            }
            this.advance(deltaTime, axis);
        }
    }

    public final void shift(int distance, int axis) {
        this.pos[axis] += distance;
    }

    /**
     * Truncates speed times elapsed time: a speed of 5 over 16 moves 80.
     */
    public final void advance(long timeSinceLastTick, int axis) {
        this.shift((int) (this.speed[axis] * timeSinceLastTick), axis);
    }

    /**
     * Non-persistent sprites are removed when they drop below minBounds[1] or move more than
     * 300000 past origin[0] on the left or past boundAt(0) on the right.
     */
    protected void updatePosition(long now) {
        if (!this.persistent && (this.minBound(1) < Level.minBounds[1]
                || this.maxBound(0) < Level.origin[0] - 300000
                || this.minBound(0) > Level.boundAt(0) + 300000)) {
            this.recycle();
        }

    }

    public final void recycle() {
        Level.removeSprite(this);
    }

    /**
     * A finished sprite is removed when a call starts on its last frame, so its whole animation
     * plays first.
     */
    public void render(Graphics g, long lastTickTime) {
        if (this.finished && this.frameIndex == this.frames.length - 1) {
            Level.removeSprite(this);
            return;
        }

        if (this.frames != null && this.frames.length > 0) {
            this.frameTimer += lastTickTime;
            // At most one frame step happens per call, and the remainder is carried: with a delay
            // of 300, a timer of 350 advances one frame and keeps 50.
            if (this.frameTimer > this.frameDelay) {
                this.frameIndex = (this.frameIndex + 1) % this.frames.length;
                this.frameTimer -= this.frameDelay;
            }
        }

        int spriteId = this.frames[this.frameIndex];
        if (spriteId > 127) {
            spriteId -= 132;
        }

        // Only mapped ids from 1 to 126 are loaded on demand.
        if (ImageCache.images[spriteId] == null && spriteId > 0 && spriteId < 127) {
            SpriteSheet.load(spriteId);
        }

        int drawX = this.screenX(this.frames[this.frameIndex]);
        int drawY = this.screenY(this.frames[this.frameIndex]);
        // The player is drawn a little higher while sliding or crashing, and not at all while the
        // cooldown blink has disabled it.
        if (this.type == -1) {//the player
            GameSprite player = (Player2) this;
            if (Player2.isSliding()) {
                drawY -= 7;
            } else if (Player2.isCrashing()) {
                drawY -= 5;
            }

            if (!player.enabled) {
                return;
            }
        } else if (this instanceof GameSprite) {
            GameSprite gameSprite = (GameSprite) this;
            // Types 2 to 6 bob up and down unless they show the dead frames
            if (gameSprite.type >= 2 && gameSprite.type <= 6 && this.frames != Player2.deadFrames) {
                if (this.blinkTimer > 200L) {
                    this.blinkTimer = 0L;
                    gameSprite.index = (gameSprite.index + 1) % 3;
                }

                this.blinkTimer += lastTickTime;
            } else {
                gameSprite.index = 0;
            }

            // Disabled GameSprites are not drawn. Only the player and non-GameSprite sprites reach
            // the final draw.
            if (gameSprite.enabled) {
                SpriteSheet.draw(g, this.frames[this.frameIndex], drawX, drawY + gameSprite.index);
                return;
            }
            return;
        }

        SpriteSheet.draw(g, this.frames[this.frameIndex], drawX, drawY);
    }

    public final int getFloorZ() {
        return this.getZ();
    }

    protected final int screenX(int spriteId) {
        return Level.screenXFor(this.getX()) - SpriteSheet.widthOf(spriteId) / 2;
    }

    protected final int screenY(int spriteId) {
        return Level.screenYFor(this.getY(), this.getZ()) - SpriteSheet.heightOf(spriteId) / 2;
    }

    /**
     * Checks x, then y, and ignores z. For this [0,10] against other [5,20], thisMax falls inside
     * the other, so the overlap starts at 5, ends at 10 and has size 6. It returns false at the
     * first axis with no overlap, possibly after x results were already written.
     */
    public final boolean overlaps(Sprite otherSprite) {
        for (int axis = 0; axis < 2; ++axis) {
            int thisMin = this.minBound(axis);
            int thisMax = this.maxBound(axis);
            int otherMin = otherSprite.minBound(axis);
            int otherMax = otherSprite.maxBound(axis);
            this.overlapStart[axis] = 0;
            int overlapEnd = -1;
            if (inRange(thisMin, otherMin, otherMax)) {
                this.overlapStart[axis] = thisMin;
                overlapEnd = inRange(thisMax, otherMin, otherMax) ? thisMax : otherMax;
            } else if (inRange(thisMax, otherMin, otherMax)) {
                this.overlapStart[axis] = otherMin;
                overlapEnd = thisMax;
            } else if (inRange(otherMin, thisMin, thisMax)) {
                this.overlapStart[axis] = otherMin;
                overlapEnd = otherMax;
            }

            // When no case matched, the start is 0 and the end -1, giving size 0 and a false
            // result.
            this.overlapSize[axis] = overlapEnd - this.overlapStart[axis] + 1;
            if (this.overlapSize[axis] <= 0) {
                return false;
            }

            otherSprite.overlapSize[axis] = this.overlapSize[axis];
            this.separation[axis] = this.centerDirection(otherSprite, axis);
            otherSprite.separation[axis] = -this.separation[axis];
        }
        return true;
    }

    public boolean hasValidSize() {
        for (int axis = 0; axis < 2; ++axis) {
            if (this.size[axis] <= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max ? true : false;
    }

    /**
     * Compares sums of the bounds, which are twice the centres, and returns only the sign: 1 if
     * the other is greater, -1 if it is less, 0 if they are equal.
     */
    public final int centerDirection(Sprite otherSprite, int axis) {
        int thisCenter = this.minBound(axis) + this.maxBound(axis);
        int otherCenter = otherSprite.minBound(axis) + otherSprite.maxBound(axis);
        int diff = otherCenter - thisCenter;
        if (diff > 0) {
            return 1;
        } else {
            return diff < 0 ? -1 : diff;
        }
    }
    /**
     * Bounds use truncated half sizes: size 5 at 10 spans 8 to 12.
     */
    protected final int minBound(int axis) {
        return this.pos[axis] - this.size[axis] / 2;
    }
    protected final int maxBound(int axis) {
        return this.pos[axis] + this.size[axis] / 2;
    }
}
