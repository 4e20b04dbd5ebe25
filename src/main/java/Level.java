/*
 * Holds the whole state of a run in static fields and advances it one frame at a time. load builds
 * a level from a seed tied to its number: platforms left to right, each with sprites queued in
 * pending, then an exit platform. update scrolls the camera and moves pending sprites into play as
 * the camera nears them. It then updates the player and sprites, resolves collisions and loads the
 * next level when the exit is reached; paint draws the result. Positions are in 1/10000 px with y
 * counted up from the bottom, and screenXFor and screenYFor turn them into pixels.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class Level {
    public static final int LEVELS = 3;
    public static final int UNIT = 10000;          // 1/10000 px
    static final int SCROLL_SPEED = 300;           // camera: 1/10000 px per ms (30 px/s)
    public static int level;                       // chosen in the menu
    public static int score;
    public static int lives;
    public static Player2 player;
    public static Vector platforms = new Vector();
    public static Vector sprites = new Vector();
    static Vector pending = new Vector();          // spawned as the camera comes near
    public static Object activeObject;             // the platform the player stands on
    public static int[] origin = new int[2];       // camera's lower-left corner
    public static int[] length = new int[2];       // camera's size
    public static int[] screenSize = new int[2];   // pixels
    public static int[] minBounds = {0, -500000};
    public static int[] endPos = new int[2];       // the exit, beyond the stopped camera
    public static int levelEnd;                    // the camera's right edge stops here
    public static int scrollStep;
    public static int spawnStep = 8;               // pixels
    public static int spawnStart;
    public static boolean scrolling;
    public static boolean lockedScroll;
    public static boolean hitSuppressed;
    public static boolean exitReached;
    public static boolean levelEnded;
    public static boolean outOfLives;              // no more steering: the last life is lost
    public static boolean gameOver;
    public static boolean playing;
    public static boolean demoMode;
    static long now;
    static int shakeTime;
    static Random random = new Random();

    /**
     * Masking the sign bit keeps the remainder non-negative, so the result is in a..b inclusive;
     * for example, randomRange(16, 36) gives 16 to 36.
     */
    public static long randomRange(long a, long b) {
        return a + (random.nextInt() & 0x7fffffff) % (b - a + 1);
    }

    public static void newGame() {
        score = 0;
        lives = 3;
        player = new Player2();
        load(level);
    }

    // Level n: a start platform, ten or more platforms with an item or enemy and two coins each, and the exit platform.
    public static void load(int n) {
        // Seeding with the level number gives the same layout every time a level is loaded.
        random = new Random(n + 1);
        platforms.removeAllElements();
        sprites.removeAllElements();
        pending.removeAllElements();
        screenSize[0] = GameScreen.screenWidth;
        screenSize[1] = GameScreen.screenHeight;
        origin[0] = 0;
        length[0] = screenSize[0] * UNIT;
        length[1] = screenSize[1] * UNIT;
        scrolling = true;
        playing = true;
        // Score and lives are left alone here, so they carry over from one level to the next;
        // newGame resets them.
        lockedScroll = hitSuppressed = exitReached = levelEnded = outOfLives = gameOver = false;
        activeObject = null;
        Platform first = addPlatform(0, 200 * UNIT, 40 * UNIT);
        int x = first.right;
        int h = first.height;
        // At least ten platforms, then more until x passes 4 + 2n screen widths; with a 240 px
        // wide screen, level 0 runs past 960 px.
        for (int i = 1; i <= 10 || x < length[0] * (4 + 2 * n); ++i) {
            x += (int)randomRange(16, 36 + 4 * n) * UNIT;
            // The height moves by up to 50 px either way and is clamped to 30..130 px.
            h = Math.max(30 * UNIT, Math.min(130 * UNIT, h + (int)randomRange(-50, 50) * UNIT));
            Platform p = addPlatform(x, x + (int)randomRange(50, 90) * UNIT, h);
            // Odd i gives 2 + (i/2)%5 (i = 1, 3, 5, 7, 9 gives 2..6), even i alternates 1 and 0,
            // so types 0 to 6 all appear within the first ten platforms.
            int type = i % 2 == 1 ? 2 + i / 2 % 5 : i / 2 % 2;   // power-ups 2-6, enemies 0 and 1
            // Left coin, middle sprite, right coin: pending stays sorted by x, which update relies
            // on because it checks only the first pending sprite.
            spawn(24, p.left + 100000, 200000, p);
            spawn(type, (p.left + p.right) / 2, type < 2 ? 70000 : 150000, p);
            spawn(24, p.right - 100000, 200000, p);
            x = p.right;
        }
        x += 30 * UNIT;
        // The camera stops with its left edge at x, the exit platform's left end; endPos lies 40
        // px further on, and the platform runs 20 px past it.
        levelEnd = x + length[0];
        endPos[0] = levelEnd + 40 * UNIT;
        addPlatform(x, endPos[0] + 20 * UNIT, 60 * UNIT);
        player.reset();
        player.setParent(first);
        // The player is attached to the first platform before being placed at its surface height.
        player.setPosition(first.locate(player.getX()), 1);
    }

    static Platform addPlatform(int left, int right, int height) {
        Platform p = new Platform(left, right, height);
        platforms.addElement(p);
        return p;
    }

    static void spawn(int type, int x, int offset, Platform p) {
        GameSprite s = new GameSprite();
        s.configure(type, x, offset, p);
        s.persistent = false;
        if (s.moveType == 2) {
            s.wakeDelay = 1;
        }
        pending.addElement(s);
    }

    // One frame; true when the game is over or the last level is won.
    public static boolean update(int dt) {
        now += dt;
        shakeTime -= dt;
        scrollStep = 0;
        if (scrolling) {
            // The step is clamped so the camera's right edge lands exactly on levelEnd; at dt = 50
            // ms it is 15000 units, i.e. 1.5 px.
            scrollStep = Math.min(SCROLL_SPEED * dt, levelEnd - boundAt(0));
            origin[0] += scrollStep;
            // Once the camera stops, it stays stopped for the rest of the level, since only load
            // sets scrolling again.
            if (boundAt(0) >= levelEnd) {
                scrolling = false;
                lockedScroll = true;
            }
        }
        spawnStart = origin[0] + 20 * UNIT;
        // A sprite is released once its x is within 20 px past the camera's right edge.
        while (!pending.isEmpty() && ((Sprite)pending.firstElement()).getX() < boundAt(0) + 200000) {
            sprites.addElement(pending.firstElement());
            pending.removeElementAt(0);
        }
        player.update(now, dt);
        // Iterating downward means a sprite removing itself from the Vector does not shift the
        // elements still to be visited.
        for (int i = sprites.size() - 1; i >= 0; --i) {
            ((Sprite)sprites.elementAt(i)).update(now, dt);
        }
        for (int i = sprites.size() - 1; i >= 0; --i) {
            Sprite s = (Sprite)sprites.elementAt(i);
            if (s.hasValidSize() && player.overlaps(s)) {
                player.onCollide(s);
            }
        }
        // load clears exitReached, so the next level starts fresh; passing the last level ends the
        // run with true.
        if (exitReached) {
            if (++level >= LEVELS) {
                return true;
            }
            load(level);
        }
        return levelEnded;
    }

    public static int boundAt(int axis) {
        return origin[axis] + length[axis];
    }

    public static int screenXFor(int x) {
        // Integer division truncates toward zero, so sub-pixel positions round toward the camera.
        return (x - origin[0]) / UNIT;
    }

    public static int screenYFor(int y, int z) {
        // The y axis is flipped for the screen; while shakeTime is positive, the offset alternates
        // 0 and 3 px every 40 ms (shakeTime 60 gives 60/40 = 1, so 3 px).
        return screenSize[1] - (y + z - origin[1]) / UNIT + (shakeTime > 0 ? shakeTime / 40 % 2 * 3 : 0);
    }

    public static void removeSprite(Sprite s) {
        sprites.removeElement(s);
    }

    // the player is hurt: one life less, and on the last the player falls out
    public static void loseLife() {
        // When lives reach zero, the player is detached from its platform and can no longer stand
        // anywhere.
        if (--lives <= 0) {
            outOfLives = true;
            gameOver = true;
            player.setParent(null);
        }
    }

    public static void addScore(int n) {
        score += n;
    }

    public static void shake(int ms) {
        shakeTime = ms;
    }

    // power-up 5: smashes every enemy on the screen
    public static void smashEnemies() {
        for (int i = sprites.size() - 1; i >= 0; --i) {
            GameSprite s = (GameSprite)sprites.elementAt(i);
            // Only sprites not yet locked and left of the camera's right edge are affected; type
            // 23 keeps its platform.
            if (s.isPassable() && !s.locked && s.getX() < boundAt(0)) {
                s.fillWithLast();
                if (s.type != 23) {
                    s.setParent(null);
                }
                s.locked = true;
            }
        }
    }

    public static void paint(Graphics g) {
        g.setColor(0x203060);
        g.fillRect(0, 0, screenSize[0], screenSize[1]);
        // Platforms wholly off screen are skipped; each visible one is a 6 px strip topped by a
        // line at its height.
        for (int i = 0; i < platforms.size(); ++i) {
            Platform p = (Platform)platforms.elementAt(i);
            int left = screenXFor(p.left);
            int right = screenXFor(p.right);
            if (right >= 0 && left < screenSize[0]) {
                g.setColor(0x996633);
                g.fillRect(left, screenYFor(p.height, 0), right - left, 6);
                g.setColor(0x33cc33);
                g.drawLine(left, screenYFor(p.height, 0), right, screenYFor(p.height, 0));
            }
        }
        for (int i = sprites.size() - 1; i >= 0; --i) {
            ((Sprite)sprites.elementAt(i)).render(g, GameScreen.frameDelta);
        }
        // The player is drawn after the sprites so it stays on top; lives are 6 px squares placed
        // 8 px apart leftward from the right edge.
        player.render(g, GameScreen.frameDelta);
        g.setColor(0xffffff);
        g.setFont(GameScreen.font);
        g.drawString(String.valueOf(score), 2, 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xff3333);
        for (int i = 0; i < lives; ++i) {
            g.fillRect(screenSize[0] - 8 - 8 * i, 4, 6, 6);
        }
    }
}
