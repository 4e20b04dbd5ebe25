import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ImageCache {
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// --- 语言 ---
	public static final String[] locales = {"en", "zh"};       // compared with microedition.locale
	public static final String[] languageNames = {"English", "中文"};
	public static byte localeIndex;
	public static boolean chooseLanguage;   // no saved settings and an unknown locale
	public static boolean soundEnabled;
	// --- 文本 id: line numbers in the locale's text file ---
	public static final int TXT_START = 0;
	public static final int TXT_LEVELS = 1;
	public static final int TXT_OPTIONS = 2;
	public static final int TXT_HELP = 3;
	public static final int TXT_ABOUT = 4;
	public static final int TXT_EXIT = 5;
	public static final int TXT_SOUND = 6;
	public static final int TXT_BACK = 7;
	public static final int TXT_CONFIRM = 8;
	public static final int TXT_LANGUAGE = 9;
	public static final int TXT_LEVEL = 10;
	public static final int TXT_HELP_TEXT = 11;
	// --- 图片: sprite images by id ---
	public static Image[] images = new Image[127];
}
