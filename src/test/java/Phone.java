import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator, headless, and presses keys through GameScreen's key handlers.
public class Phone {
    /**
     * Negative codes are the soft and direction keys. Keypad digits arrive as their characters,
     * such as '4'.
     */
    static final int LEFT_SOFT = -21;
    static final int RIGHT_SOFT = -22;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    // a new start on a phone whose microedition.locale is locale; the title shows
    static GameScreen start(String locale) {
        stop();
        System.setProperty("microedition.locale", locale);
        // The MIDlet is loaded with the system class loader, so its static fields are the ones the
        // tests read.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/filao.xml", "FilaoFriedChicken"});
        waitFor(() -> GameScreen.instance != null && !GameScreen.instance.firstFrame);
        return GameScreen.instance;
    }

    // the game thread ends, and with it the MIDlet
    static void stop() {
        GameScreen screen = GameScreen.instance;
        if (screen != null && screen.gameThread != null) {
            Thread thread = screen.gameThread;
            // The join makes sure no frame of the old game runs into the next test.
            screen.stopGame();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        GameScreen.instance = null;
        TextPanel.dispose();   // as a new VM would have it
    }

    // through the title to the sound question, answered yes or no, to the menu
    static GameScreen toMenu(String locale, boolean sound) {
        GameScreen screen = start(locale);
        // Three FIRE presses, each waited for, lead through the title to the sound question.
        for (int step = 1; step <= 3; ++step) {
            press(FIRE);
            final int n = step;
            waitFor(() -> screen.menuStep == n);
        }
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitFor(() -> screen.screenId == 2 && TextPanel.visible && settled());
        return screen;
    }

    // the menu's Start: the first level plays
    static GameScreen toGame() {
        GameScreen screen = toMenu("en-US", false);
        press(FIRE);
        waitFor(() -> screen.screenId == 3 && Level.playing && settled());
        return screen;
    }

    // the soft keys of the screen state that the last frame asked for
    static boolean settled() {
        // 0 means no screen state has been asked for yet.
        return GameScreen.nextScreenId != 0 && GameScreen.currentScreenId == GameScreen.nextScreenId;
    }

    static void press(int key) {
        down(key);
        up(key);
    }

    static void down(int key) {
        // Key events take the screen's lock, so they fall between frames.
        synchronized (GameScreen.instance) {
            GameScreen.instance.keyPressed(key);
        }
        // The pause gives the game thread time to act on the key.
        sleep(80);
    }

    static void up(int key) {
        synchronized (GameScreen.instance) {
            GameScreen.instance.keyReleased(key);
        }
        sleep(80);
    }

    // what the screen shows now
    static Image paint() {
        Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        synchronized (GameScreen.instance) {
            GameScreen.instance.paint(image.getGraphics());
        }
        return image;
    }

    // whether anything but black is drawn in the rectangle
    static boolean drawn(Image image, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; ++i) {
            // Alpha is masked off, so only the colour counts.
            if ((rgb[i] & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // After 10 seconds the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }
}
