/*
 * Starts and steers the midlet through the Phone helper to check the title screen, the paused
 * state, and two ways the midlet ends: the Exit menu item and FIRE on the crash screen. Each test
 * reaches its state by key presses. It then waits on GameScreen fields, because the game updates
 * them outside the test thread.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

public class StartTest {
    @Test
    public void startsOnTheTitleWithTheDevicesSoftKeys() {
        GameScreen screen = Phone.start("en-US");
        assertSame(screen, Display.getDisplay(GameScreen.midlet).getCurrent());
        assertEquals(1, screen.screenId);
        // Only buttons whose name starts with SOFT are counted. The first must map to action 0x20
        // and the second to 0x40, and there must be exactly two.
        int found = 0;
        for (Object b : DeviceFactory.getDevice().getSoftButtons()) {
            int code = ((J2SEButton)b).getKeyCode();
            if (((J2SEButton)b).getName().startsWith("SOFT")) {
                assertEquals(++found == 1 ? 0x20 : 0x40, screen.mapKeyToAction(code));
            }
        }
        assertEquals(2, found);
    }

    @Test
    public void pausedWaitsForFireOrTheLeftSoftKey() {
        GameScreen screen = Phone.toMenu("en-US", false);
        // Calling pauseApp and then startApp plays the midlet being hidden and shown again.
        GameScreen.midlet.pauseApp();
        GameScreen.midlet.startApp();   // shown again: the same screen, still paused
        Phone.waitFor(() -> GameScreen.currentScreenId == 7);
        assertSame(screen, Display.getDisplay(GameScreen.midlet).getCurrent());
        assertTrue(screen.paused);
        // While paused, only the bottom-left soft key label is drawn. The right soft key and DOWN
        // are then ignored, so the selection stays at 0.
        Image still = Phone.paint();
        assertTrue(Phone.drawn(still, 0, GameScreen.screenHeight - 12, 30, 12));
        assertFalse(Phone.drawn(still, GameScreen.screenWidth - 30, GameScreen.screenHeight - 12, 30, 12));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        assertTrue(screen.paused);
        assertEquals(0, TextPanel.getSelected());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.currentScreenId == 6 && !screen.paused);

        // hideNotify pauses the screen as well. Here FIRE resumes it, and screenId reads 2.
        screen.hideNotify();
        assertTrue(screen.paused);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !screen.paused);
        assertEquals(2, screen.screenId);
    }

    @Test
    public void exitEndsTheMidlet() {
        GameScreen screen = Phone.toMenu("en-US", false);
        FilaoFriedChicken midlet = GameScreen.midlet;
        // Five DOWN presses from the first item reach the Exit entry. Choosing it must unload the
        // midlet and clear gameThread.
        for (int i = 0; i < 5; ++i) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(screen.gameThread);
    }

    @Test
    public void theCrashScreenEndsTheMidletOnFire() {
        GameScreen screen = Phone.toMenu("en-US", false);
        FilaoFriedChicken midlet = GameScreen.midlet;
        // With levelItems null, the second menu item fails, setting crashed and an errorMessage
        // that starts with the exception class. Its text is drawn in the top 20 pixels.
        GameScreen.levelItems = null;   // the level list then fails to open
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.crashed);
        assertTrue(GameScreen.errorMessage, GameScreen.errorMessage.startsWith("java.lang.NullPointerException"));
        assertTrue(Phone.drawn(Phone.paint(), 0, 0, GameScreen.screenWidth, 20));
        // DOWN leaves the midlet running on the crash screen. Only FIRE ends it.
        Phone.press(Phone.DOWN);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
