/*
 * Checks startup and the main menu in the emulator under an English locale: the title after
 * loading, the sound question, and the menu texts. It also covers the Levels, Options, Help and
 * About screens and TextPanel.wrap. Screens are told apart by screenId (2 menu, 3 game, 5 about in
 * these tests) and sub-lists by GameScreen.menuVariant.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import org.junit.Test;

public class MenuTest {
    @Test
    public void titleAfterTheLoadingBarThenTheSoundQuestion() {
        GameScreen screen = Phone.start("en-US");
        assertEquals(2, GameScreen.messageStep);   // a step a title image
        assertFalse(GameScreen.showingMessage);
        // Something other than black must be drawn in a 10 px square at the screen centre while
        // the title shows.
        assertTrue(Phone.drawn(Phone.paint(), GameScreen.centerX - 5, GameScreen.centerY - 5, 10, 10));
        Phone.waitFor(() -> screen.menuStep == 1);   // the title's steps time out
        // Two FIRE presses step from the title to the sound question, menuStep 3.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> screen.menuStep == 3 && Phone.settled());
        assertEquals("Enable sound?", TextPanel.lines[0]);
        assertTrue(GameScreen.softKeyLeft && GameScreen.softKeyRight);
        // Keys other than the soft keys leave the question open; the right soft key means no.
        Phone.press(Phone.UP);   // no answer
        assertEquals(3, screen.menuStep);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> screen.screenId == 2 && TextPanel.visible);
        assertFalse(ImageCache.soundEnabled);
        // Leaving the title releases image 125, and the menu lines are the first six lines of the
        // English text file.
        assertNull(ImageCache.images[125]);
        assertArrayEquals(new String[] {"Start", "Levels", "Options", "Help", "About", "Exit"}, TextPanel.lines);
    }

    @Test
    public void theSelectionMovesWithinTheMenu() {
        Phone.toMenu("en-US", false);
        // DOWN and '8' move down, UP and '2' move up; at the top, UP stays at 0, and LEFT has no
        // effect.
        int[] keys = {Phone.DOWN, '8', Phone.UP, '2', Phone.UP, Phone.LEFT};
        int[] selected = {1, 2, 1, 0, 0, 0};
        for (int i = 0; i < keys.length; ++i) {
            Phone.press(keys[i]);
            assertEquals(selected[i], TextPanel.getSelected());
        }
        assertEquals(0, GameScreen.menuVariant);
    }

    @Test
    public void levelsListsTheLevelsAndTheChosenOneStarts() {
        GameScreen screen = Phone.toMenu("en-US", false);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertArrayEquals(new String[] {"Level 1", "Level 2", "Level 3"}, TextPanel.lines);
        // The right soft key leaves the level list without starting a game, while the game thread
        // keeps running.
        Phone.press(Phone.RIGHT_SOFT);   // back to the main menu
        assertEquals(0, GameScreen.menuVariant);
        assertNotNull(screen.gameThread);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        // The left soft key starts the highlighted level, the second, which is index 1.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> screen.screenId == 3 && Level.playing);
        assertEquals(1, Level.level);
    }

    @Test
    public void optionsOpensTheLanguageList() {
        Phone.toMenu("en-US", false);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertArrayEquals(new String[] {"Enable sound?", "Language"}, TextPanel.lines);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The language list is variant 7, listing every language name with the current one,
        // English, selected.
        assertEquals(7, GameScreen.menuVariant);
        assertArrayEquals(ImageCache.languageNames, TextPanel.lines);
        assertEquals(0, TextPanel.getSelected());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameScreen.menuVariant);
    }

    @Test
    public void helpScrollsAndClosesWithASoftKey() {
        Phone.toMenu("en-US", false);
        for (int i = 0; i < 3; ++i) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(3, GameScreen.menuVariant);
        // Help selects nothing (-1), and DOWN scrolls it by one line.
        assertEquals(-1, TextPanel.getSelected());
        Phone.press(Phone.DOWN);
        assertEquals(1, TextPanel.scroll);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameScreen.menuVariant);
    }

    @Test
    public void aboutShowsTheInfoAndGoesBack() {
        GameScreen screen = Phone.toMenu("en-US", false);
        for (int i = 0; i < 4; ++i) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> screen.screenId == 5 && TextPanel.visible);
        // The About screen is screenId 5, and FIRE returns to the main menu.
        assertArrayEquals(new String[] {"GameTest", "v01.03.07", "", "Developed by Example Studio"}, TextPanel.lines);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> screen.screenId == 2 && TextPanel.visible);
        assertEquals(0, GameScreen.menuVariant);
    }

    @Test
    public void wrapBreaksAtSpacesAtEqualSignsAndAnywhereInChinese() {
        Phone.start("en-US");
        Font font = GameScreen.font;
        // The width fits "aaa bbb" plus 5 px margins on each side, so "ccc" wraps to a second
        // line.
        int width = font.stringWidth("aaa bbb") + 10;   // the margins are 5
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, TextPanel.wrap("aaa bbb ccc", width, font));
        // Each '=' forces a break, so "==" leaves an empty line between "aaa" and "b".
        assertArrayEquals(new String[] {"aaa", "", "b"}, TextPanel.wrap("aaa==b", width, font));
        TextPanel.cjkMode = true;
        // In CJK mode lines break between any characters: three per line here, then the rest.
        String[] lines = TextPanel.wrap("开始游戏吧朋友们", font.stringWidth("开始游") + 10, font);
        assertArrayEquals(new String[] {"开始游", "戏吧朋", "友们"}, lines);
    }
}
