/*
 * Drives the game through the Phone helper to check locale and sound resources. The language
 * picked on the first start must still hold for a fresh GameScreen, menu music must follow pausing
 * and the sound option, and SpriteSheet.readLines must keep an unterminated last line. The tests
 * read and set static fields of GameScreen, ImageCache and SpriteSheet, so each assertion depends
 * on the presses made before it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResourcesTest {
    @Test
    public void theLanguageChosenAtTheFirstStartIsRememberedAtTheNext() {
        // With a fr-FR locale and sound off, the game opens the language picker (menu variant 7)
        // with no right soft key instead of the main menu.
        GameScreen screen = Phone.toMenu("fr-FR", false);
        assertTrue(ImageCache.chooseLanguage);
        assertEquals(7, GameScreen.menuVariant);
        assertFalse(GameScreen.softKeyRight);
        Phone.press(Phone.RIGHT_SOFT);   // no way back before a language is chosen
        assertEquals(7, GameScreen.menuVariant);
        // DOWN then FIRE picks the second entry of the list, which later reads back as localeIndex
        // 1 with CJK text drawing turned on.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.menuVariant == 0);
        assertEquals("开始", GameScreen.mainMenuItems[0]);
        assertTrue(TextPanel.cjkMode);
        assertFalse(ImageCache.chooseLanguage);

        ImageCache.localeIndex = 0;   // the next start's screen reads the record store
        // Building a second screen loads the saved choice, so localeIndex goes from 0 back to 1
        // and the picker is skipped.
        new GameScreen(GameScreen.midlet);
        assertEquals(1, ImageCache.localeIndex);
        assertFalse(ImageCache.chooseLanguage);
        assertEquals("退出", SpriteSheet.getText(ImageCache.TXT_EXIT));
        GameScreen.instance = screen;   // the running one, for Phone.stop
    }

    @Test
    public void menuMusicFollowsTheSoundSetting() {
        // Sound is on here, so the menu plays music id 44. Pausing releases the player, and
        // resuming with FIRE creates it again.
        GameScreen screen = Phone.toMenu("en-US", true);
        assertEquals(44, GameScreen.musicId);
        assertNotNull(GameScreen.musicPlayer);
        screen.pauseGame();
        assertNull(GameScreen.musicPlayer);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !screen.paused);
        assertEquals(44, GameScreen.musicId);
        assertNotNull(GameScreen.musicPlayer);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);   // Options
        Phone.press(Phone.FIRE);   // Sound: asked again
        // Answering the sound question with the right soft key turns sound off, which sets musicId
        // to -1 and releases the player.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameScreen.menuVariant == 0);
        assertFalse(ImageCache.soundEnabled);
        assertEquals(-1, GameScreen.musicId);
        assertNull(GameScreen.musicPlayer);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);   // Options
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);   // Sound on again
        Phone.waitFor(() -> GameScreen.menuVariant == 0);
        assertEquals(44, GameScreen.musicId);

        Phone.press(Phone.FIRE);   // Start: the music stops, the game sound plays once
        Phone.waitFor(() -> screen.screenId == 3);
        assertEquals(-1, GameScreen.musicId);
        assertNull(GameScreen.musicPlayer);
        assertNotNull(SpriteSheet.soundPlayer);
    }

    @Test
    public void aTextFileKeepsALastLineWithNoNewline() throws Exception {
        // The file is written into the test classes root so that the classpath lookup of
        // "/unterminated.txt" finds it. The CRLF must also be stripped from the first line.
        java.nio.file.Path file = java.nio.file.Paths.get(ResourcesTest.class.getResource("/").toURI()).resolve("unterminated.txt");
        java.nio.file.Files.write(file, "first\r\nlast".getBytes("UTF-8"));
        assertArrayEquals(new String[] {"first", "last"}, SpriteSheet.readLines("/unterminated.txt"));
    }
}
