/*
 * Drives the real game through Phone in the emulator to check walking, jumping, dropping, lives,
 * collisions, power-ups, level changes and quitting. Each test starts fresh through toGame. Direct
 * changes to Level state are made while holding GameScreen.instance, the same lock Phone holds for
 * key events and painting. Outcomes are then awaited with Phone.waitFor, which fails after ten
 * seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameplayTest {
    static final int UNIT = Level.UNIT;

    // a sprite of the type at the player, on the player's platform
    static GameSprite put(int type, int dx, int offset) {
        synchronized (GameScreen.instance) {
            GameSprite s = new GameSprite();
            s.configure(type, Level.player.getX() + dx, offset, Level.player.parent);
            Level.sprites.addElement(s);
            return s;
        }
    }

    // the player falls below the bottom of the screen
    static void fall() {
        synchronized (GameScreen.instance) {
            // With no platform and y only 100 units, a hundredth of a pixel, above the bottom, the
            // player drops out of the screen.
            Level.player.setParent(null);
            Level.player.setPosition(100, 1);
        }
    }

    // the camera at the level's end, the player on the exit platform; right walks out
    static void walkOut() {
        synchronized (GameScreen.instance) {
            Platform last = (Platform)Level.platforms.lastElement();
            // Puts the camera at its stop position and the player 120 px into the screen on the
            // exit platform; the right key is left held.
            Level.origin[0] = Level.levelEnd - Level.length[0];
            Level.player.setParent(last);
            Level.player.setX(Level.origin[0] + 120 * UNIT);
            Level.player.setPosition(last.height, 1);
        }
        Phone.down(Phone.RIGHT);
    }

    @Test
    public void walksChargesJumpsAndLands() {
        Phone.toGame();
        Player2 p = Level.player;
        // Positions are measured against the camera, which keeps scrolling during the test.
        int onScreen = p.getX() - Level.origin[0];
        Phone.down(Phone.RIGHT);
        Phone.sleep(300);
        Phone.up(Phone.RIGHT);
        // Holding right for 300 ms must gain more than 5 px on the camera.
        assertTrue(p.getX() - Level.origin[0] > onScreen + 50000);
        onScreen = p.getX() - Level.origin[0];
        // The '4' key moves the player left as well.
        Phone.down('4');
        Phone.up('4');
        assertTrue(p.getX() - Level.origin[0] < onScreen);
        Phone.down(Phone.UP);
        Phone.sleep(200);
        // Holding UP charges while the player stays in state 0; releasing it jumps into state 1.
        assertTrue(Player2.chargeTime > 0);
        assertEquals(0, p.state);
        Phone.up(Phone.UP);
        assertEquals(1, p.state);
        assertTrue(p.getY() > p.parent.surfaceAt(p.getX()) + 165000);
        Phone.waitFor(() -> p.state == 0);
        assertSame(p.parent, Level.activeObject);
        // Standing puts the player 165000 units, 16.5 px, above the surface, and landing makes its
        // platform the active one.
        assertEquals(p.parent.surfaceAt(p.getX()) + 165000, p.getY());
    }

    @Test
    public void downDropsToThePlatformBelow() {
        Phone.toGame();
        Player2 p = Level.player;
        // This platform spans the camera's width at 10 px, so the drop lands on it wherever the
        // player is, without losing a life.
        Platform below = new Platform(Level.origin[0], Level.boundAt(0), 10 * UNIT);
        Level.platforms.addElement(below);
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> p.state == 0 && p.parent == below);
        assertEquals(10 * UNIT + 165000, p.getY());
        assertNull(p.droppedPlatform);
        assertEquals(3, Level.lives);
    }

    @Test
    public void fallingCostsALifeAndRespawnsBlinkingOnAPlatform() {
        Phone.toGame();
        Player2 p = Level.player;
        fall();
        // The respawn happens on a platform with a positive surface and starts a cooldown during
        // which the player blinks.
        Phone.waitFor(() -> Level.lives == 2 && p.state == 0);
        assertTrue(p.parent.surfaceAt(p.getX()) > 0);
        assertTrue(Player2.cooldown > 0);
        Phone.waitFor(() -> !p.enabled);
        Phone.waitFor(() -> p.enabled);
        // A fall during the cooldown returns the player to a platform without costing a life.
        fall();   // no second life lost while blinking
        Phone.waitFor(() -> p.state == 0 && p.getY() > 100);
        assertEquals(2, Level.lives);
    }

    @Test
    public void anEnemyHurtsACoinScoresAndCrashingSmashes() {
        Phone.toGame();
        // An enemy of type 0 placed on the player costs a life and locks the player; a type 24
        // coin then adds 100 and is removed.
        put(0, 0, 70000);
        Phone.waitFor(() -> Level.lives == 2);
        assertTrue(Player2.isLocked());
        GameSprite coin = put(24, 0, 200000);
        Phone.waitFor(() -> Level.score == 100);
        assertFalse(Level.sprites.contains(coin));

        // Type 4 makes the player crash, and an enemy met while crashing is locked and detached at
        // no cost in lives.
        put(4, 0, 150000);
        Phone.waitFor(Player2::isCrashing);
        GameSprite enemy = put(1, 0, 70000);
        Phone.waitFor(() -> enemy.locked);
        assertNull(enemy.parent);
        assertEquals(2, Level.lives);
    }

    @Test
    public void powerUpsLastTenSecondsAndFiveClearsTheScreen() {
        Phone.toGame();
        // Type 5 is left out of the loop and tested last, so it does not remain the active
        // power-up.
        for (int type = 2; type <= 6; ++type) {
            if (type == 5) {
                continue;
            }
            GameSprite item = put(type, 0, 150000);
            final int t = type;
            Phone.waitFor(() -> Player2.powerUp == t);
            assertTrue(Player2.stateTimer > 9000 && Player2.isStateActive());
            // A collected item switches to the player's dead frames before it disappears.
            assertSame(Player2.deadFrames, item.frames);
            Phone.waitFor(() -> !Level.sprites.contains(item));
        }
        assertTrue(Player2.isBoosting());
        GameSprite enemy = put(0, 60 * UNIT, 70000);
        // Type 5 locks the enemy without the player touching it, and powerUp stays 6, the last one
        // collected.
        put(5, 0, 150000);
        Phone.waitFor(() -> enemy.locked);
        assertEquals(6, Player2.powerUp);
        assertEquals(3, Level.lives);
    }

    @Test
    public void winningALevelLeadsToTheNextAndTheLastBackToTheMenu() {
        GameScreen screen = Phone.toGame();
        // The score survives the level change, and load resets lives-related flags such as
        // lockedScroll.
        Level.score = 500;
        walkOut();
        Phone.waitFor(() -> Level.level == 1);
        Phone.up(Phone.RIGHT);
        assertEquals(500, Level.score);
        assertEquals(3, Level.lives);
        assertFalse(Level.lockedScroll);
        synchronized (screen) {
            // Jumps straight to the last level; walking out of it returns to the menu.
            Level.level = 2;
            Level.load(2);
        }
        walkOut();
        Phone.waitFor(() -> screen.screenId == 2 && TextPanel.visible);
        Phone.up(Phone.RIGHT);
    }

    @Test
    public void losingTheLastLifeEndsTheGame() {
        GameScreen screen = Phone.toGame();
        // With one life left, a single hit ends the game and the level.
        Level.lives = 1;
        put(1, 0, 70000);
        Phone.waitFor(() -> Level.gameOver && Level.outOfLives);
        Phone.waitFor(() -> screen.screenId == 2 && TextPanel.visible);
        assertTrue(Level.levelEnded);
    }

    @Test
    public void theRightSoftKeyAsksToQuit() {
        GameScreen screen = Phone.toGame();
        // The first press opens the quit prompt and halts scrolling; the second resumes; the
        // third, confirmed with FIRE, returns to the menu.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, screen.menuIndex);
        int origin = Level.origin[0];
        Phone.sleep(100);
        assertEquals(origin, Level.origin[0]);
        Phone.press(Phone.RIGHT_SOFT);   // no: the game goes on
        Phone.waitFor(() -> Level.origin[0] > origin);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> screen.screenId == 2 && TextPanel.visible);
    }

    @Test
    public void everyLevelHasItsItemsAPlatformEachScreenAndAnExit() {
        GameScreen screen = Phone.toGame();
        synchronized (screen) {
            for (int n = 0; n < Level.LEVELS; ++n) {
                // Checks each level's generated layout: types 0 to 6 and coins are queued, and
                // gaps are under half a screen wide. It also checks that surfaceAt holds at a
                // platform's left end but not just past its right end, and that the exit platform
                // spans the camera's stop and endPos.
                Level.load(n);
                boolean[] seen = new boolean[25];
                for (int i = 0; i < Level.pending.size(); ++i) {
                    seen[((GameSprite)Level.pending.elementAt(i)).type] = true;
                }
                for (int type = 0; type <= 6; ++type) {
                    assertTrue("type " + type, seen[type]);
                }
                assertTrue(seen[24]);
                for (int i = 1; i < Level.platforms.size(); ++i) {
                    Platform p = (Platform)Level.platforms.elementAt(i);
                    assertTrue(p.left - ((Platform)Level.platforms.elementAt(i - 1)).right < Level.length[0] / 2);
                    assertEquals(p.height, p.surfaceAt(p.left));
                    assertEquals(Platform.OFF, p.surfaceAt(p.right + 1));
                }
                Platform last = (Platform)Level.platforms.lastElement();
                assertTrue(last.left <= Level.levelEnd - Level.length[0] && last.right > Level.endPos[0]);
                assertTrue(Level.endPos[0] > Level.levelEnd);
            }
        }
    }
}
