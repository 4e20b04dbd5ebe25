/*
 * Moves one level object that rides on a Platform from Level.platforms. configure copies per-type
 * values from the static tables, indexed by type and filled before use, into the sprite and
 * attaches it to a platform. update then runs each frame: it moves the sprite through tick,
 * adjusts its vertical speed, and either snaps it onto its parent's surface (state 0) or marks it
 * detached (state 1) and reattaches it to the nearest platform that findNearest returns. mode
 * decides what leaving the surface does.
 */
import java.util.Enumeration;

public class GameSprite extends Sprite {

    // === 字段 ===

    public Platform parent;
    /**
     * Platform that searches skip after dropDown; setParent clears it.
     */
    protected Platform droppedPlatform;

    public int state;   // 0:在上方 跟随 1:脱离

    protected int offset;
    /**
     * Vertical speed grows by (gravity - 50) / 10 per tick unit, so 50 leaves it unchanged.
     */
    protected int gravity;

    protected byte mode;    // 0:超出则切换 1:不切换 3:忽略parent控制 4:强制跟随

    protected byte moveType;
    protected boolean active;
    protected boolean pending;

    public boolean locked = false;
    public boolean enabled = true;

    public static long tickCount;
    /**
     * -1 until a type -1 sprite first meets the capped condition in update; shared by all sprites.
     */
    public static long firstHitTime = -1;

    public int t_type;
    public int index;       // bob offset 0-2 of types 2-6 (Sprite.render)
    public int wakeDelay;   // > 0: hidden and still until the player comes near

    public static int[] zPositions;
    public static int[] widths;
    public static int[] heights;
    public static int[] steps;
    public static int[] ySpeeds;
    public static int[] gravities;
    public static byte[] modes;
    public static byte[] moveTypes;
    public static int[][] sequences;
    public static long[] frameDelays;
    public static int[] categories;

    protected int category;

    // 上下往复移动的方向与计时
    private int direction = 1;
    private long accumulatedDt = 0;

    /**
     * Detaches from any platform (setParent releases it) and clears mode and flags; configure
     * calls this after setting type.
     */
    public void reset() {
        super.reset();
        setParent(null);
        droppedPlatform = null;
        setZ(1);
        state = 0;
        mode = 0;
        pending = false;
        active = false;
        locked = false;
        enabled = true;
    }

    /**
     * Type 23 switches to the hurt animation at 200 ms a frame. Other types shake the level and,
     * for sequences longer than two, fill every frame with the table's last entry, the one
     * configure left out of the animation. Two-entry sequences are shared with the table, so
     * skipping them leaves the table unchanged.
     */
    public final void fillWithLast() {
        if (type == 23) {
            frames = Sprite.hurtFrames;
            frameDelay = 200;
            return;
        }

        Level.shake(200);
        if (sequences[type].length > 2) {
            for (int i = 0; i < frames.length; i++) {
                frames[i] = sequences[type][sequences[type].length - 1];
            }
        }
    }

    public final void update(long timeDelta, long tickDelta) {
        if (type == 22) {
            animate(timeDelta);
            return;
        }

        // True while scrolling or for type -1; a locked type 23 is not moved.
        if (Level.scrolling || !Level.scrolling && type == -1) {
            if (type != 23 || !locked) {
                tick(timeDelta, tickDelta);

                if (!Level.gameOver || !Player2.isLocked()) {
                    // Example: gravity 70 with tickDelta 20 adds 40 to the vertical speed.
                    int vy = getSpeedY() + (int)tickDelta * (gravity - 50) / 10;

                    // For type -1 during game over or power-up 3, a negative speed is held at 0
                    // for 100 time units after the first hit and then set to -4000 (at once in
                    // game over); other sprites are limited to -1000.
                    if (type == -1 && (Level.gameOver || (Player2.powerUp == 3 && Player2.stateTimer > 0))) {
                        if (vy < 0) {
                            if (firstHitTime == -1) firstHitTime = timeDelta;
                            vy = (!Level.gameOver && timeDelta - firstHitTime <= 100) ? 0 : -4000;
                        }
                    } else if (vy < -1000) {
                        vy = -1000;
                    }

                    setSpeedY(vy);
                }

                if (active && Level.scrolling && !Level.gameOver) {
                    setX(getX() + Level.scrollStep);
                }

                moveByVelocity(timeDelta, tickDelta);
            }

            if (parent == null || mode == 3) {
                state = 1;
            } else {
                int parentPos = parent.surfaceAt(getX());
                GameSprite grabbed = Player2.grabbedTarget;

                // Stays on the parent when within offset + 10000 of its surface and it is not the
                // dropped platform, when mode 4 forces it, or when the player holds it, and only
                // while speed is not positive.
                if ((getY() < parentPos + offset + 10000 && droppedPlatform != parent
                        || mode == 4 || (grabbed != null && grabbed.equals(this) && grabbed.category != 0 && !Player2.isCrashing()))
                        && getSpeedY() <= 0) {
                    if (parentPos >= 0) {
                        if (getSpeedY() < 0) setSpeedY(0);
                        state = 0;
                        if (pending) parent.land(this);
                        setPosition(parent.surfaceAt(getX()) + offset, 1);
                    }
                } else if ((mode == 0 || mode == 2) && !Level.gameOver) {
                    if (mode != 2 || parent == null) {
                        if (parent == null || parentPos < 0) state = 1;
                    } else if (type != 23) {
                        setParent(null);
                        locked = true;
                        fillWithLast();
                    } else if (parent.canHold(Level.activeObject, this) || locked) {
                        offset = -180000;
                        setPosition(parent.surfaceAt(getX()) + offset, 1);
                        locked = true;
                        fillWithLast();
                    } else if (type == 23) {
                        state = 1;
                    }
                }
            }
        }

        // A detached sprite in mode 0, or a type 23 in mode 2, reattaches to the nearest platform
        // with a lower surface value.
        if (state == 1 && (mode == 0 || mode == 2 && type == 23) && !Level.gameOver) {
            Platform next = findAt(-1);
            if (next == null || parent != next) setParent(next);
            if (parent != null) parent.release(this);
        }

        // A grounded type -1 keeps its y on the parent's surface.
        if (type == -1 && state == 0) {
            setY(parent.surfaceAt(getX()) + offset);
        }

        animate(timeDelta);
        updateSpeed(1, tickDelta);
    }

    /**
     * Moves 500 per time unit, e.g. t 20 shifts x by -10000.
     */
    public final void retreat(long t) {
        shift(-500 * (int)t, 0);
    }

    public final void advance(long t) {
        shift(500 * (int)t, 0);
    }

    /**
     * setParent clears droppedPlatform, so the old platform is saved and restored afterwards to
     * keep later searches skipping it.
     */
    public final void dropDown() {
        state = 1;
        Platform saved = parent;
        droppedPlatform = parent;
        setParent(findAt(-1));
        droppedPlatform = saved;
    }

    public static int compareAt(int idx, int val, Platform node) {
        int diff = node.surfaceAt(idx) - val;
        if (diff > 0) return 1;
        if (diff < 0) return -1;
        return 0;
    }

    public final Platform findAt(int dir) {
        return findNearest(dir, getX(), minBound(1) + offset);
    }

    public final Platform findBehind(int dir) {
        return findNearest(dir, getX(), minBound(1) - offset / 2);
    }

    /**
     * Among platforms whose surface at idx compares to val as dir, is positive and is not the
     * dropped platform, keeps the one closest to val. Example with dir -1 and val 100: surfaces
     * 40, 90 and 120 leave 40 and 90, and 90 wins.
     */
    public final Platform findNearest(int dir, int idx, int val) {
        Platform best = null;
        Enumeration e = Level.platforms.elements();
        while (e.hasMoreElements()) {
            Platform node = (Platform)e.nextElement();
            if (compareAt(idx, val, node) == dir && node.surfaceAt(idx) > 0 && node != droppedPlatform) {
                if (best == null) {
                    best = node;
                } else if (compareAt(idx, node.surfaceAt(idx), best) == dir) {
                    best = node;
                }
            }
        }
        return best;
    }

    /**
     * True when any platform other than the dropped one has a surface below val at idx.
     */
    public final boolean hasNodeBeyond(int idx, int val) {
        Enumeration e = Level.platforms.elements();
        while (e.hasMoreElements()) {
            Platform node = (Platform)e.nextElement();
            if (node.surfaceAt(idx) < val && node != droppedPlatform) return true;
        }
        return false;
    }

    public final void setParent(Platform newParent) {
        if (parent != null) parent.release(this);
        droppedPlatform = null;
        parent = newParent;
    }

    /**
     * Sets type before reset so the tables are read for it; a two-entry sequence is shared as is,
     * a longer one is copied without its last entry. moveType 2 starts disabled.
     */
    public final void configure(int ftype, int x, int off, Platform newParent) {
        type = ftype;
        reset();
        setParent(newParent);
        setAll(x, newParent.surfaceAt(x) + off, zPositions[type], widths[type], heights[type], 2, steps[type], ySpeeds[type], 0);
        offset = off;
        if (sequences[type].length == 2) {
            frames = sequences[type];
        } else {
            int[] trimmed = new int[sequences[type].length - 1];
            for (int i = 0; i < trimmed.length; i++) trimmed[i] = sequences[type][i];
            frames = trimmed;
        }
        frameDelay = frameDelays[type];
        mode = modes[type];
        moveType = moveTypes[type];
        enabled = true;
        if (moveType == 2) enabled = false;
        gravity = gravities[type];
        category = categories[type];
    }

    public final void animate(long now) {
        updatePosition(now);
    }

    /**
     * moveType 1 bobs vertically, reversing once more than 500 time units have gathered; moveType
     * 0 or below moves horizontally by steps per unit; other move types do not move here.
     */
    public void tick(long currentTick, long delta) {
        if (moveType > 0) {
            if (moveType == 1) {
                setY(getY() + steps[type] * (int)delta * direction);
                if (accumulatedDt > 500) {
                    accumulatedDt = 0;
                    direction *= -1;
                }
                accumulatedDt += delta;
            }
        } else {
            setX(getX() + steps[type] * (int)delta);
        }
    }

    /**
     * True only for category 0 or 1.
     */
    public final boolean isPassable() {
        if (category != 0 && category != 1) return false;
        return true;
    }

    /**
     * True only for category 0, 1 or 2.
     */
    public boolean hasValidSize() {
        if (category != 2 && category != 0 && category != 1) return false;
        return true;
    }
}
