/*
 * Loads and serves the game's resources and settings. The language choice is kept as one byte in a
 * record store, and texts come line by line from a locale file. The sprite type table in types.txt
 * is unpacked into GameSprite's parallel arrays. PNG images are cached in ImageCache.images by id,
 * and MIDI tunes are played through the Mobile Media API. init must run after localeIndex is set,
 * because it picks the text file from it. Resource and sound failures are swallowed, leaving null
 * images, fewer or no lines, or silence.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public class SpriteSheet {
	public static String[] texts;        // texts of the current locale, by text id
	static int musicVolume = 100;
	static int soundVolume = 100;
	static int preparedMusic = -1;       // the tune musicPlayer holds
	static Player soundPlayer;

	// --- 设置 ---
	public static boolean loadSettings() {
		// Returns true only when a record exists; an empty store and any error both give false.
		try {
			RecordStore rs = RecordStore.openRecordStore("settings", true);
			boolean found = rs.getNumRecords() > 0;
			if (found) {
				// Record id 1 is the first record the store hands out, the one saveSettings adds.
				ImageCache.localeIndex = rs.getRecord(1)[0];
			}
			rs.closeRecordStore();
			return found;
		} catch (Exception e) {
			return false;
		}
	}

	public static void saveSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("settings", true);
			byte[] data = {ImageCache.localeIndex};
			// The single byte overwrites record 1 when it exists; otherwise it becomes the first
			// record.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, 1);
			} else {
				rs.addRecord(data, 0, 1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// --- 文本与精灵类型表 ---
	public static void init() {
		// The locale code names the file; localeIndex 1 reads "/zh.txt".
		texts = readLines("/" + ImageCache.locales[ImageCache.localeIndex] + ".txt");
		String[] rows = readLines("/types.txt");
		// The array size comes from the first number of the last row, so that row must hold the
		// highest type; a last row starting with 24 gives 25 entries.
		int n = parseInts(rows[rows.length - 1])[0] + 1;   // rows are in type order
		GameSprite.zPositions = new int[n];
		GameSprite.widths = new int[n];
		GameSprite.heights = new int[n];
		GameSprite.steps = new int[n];
		GameSprite.ySpeeds = new int[n];
		GameSprite.gravities = new int[n];
		GameSprite.modes = new byte[n];
		GameSprite.moveTypes = new byte[n];
		GameSprite.sequences = new int[n][];
		GameSprite.frameDelays = new long[n];
		GameSprite.categories = new int[n];
		for (int i = 0; i < rows.length; ++i) {
			// Blank and '#' lines are skipped here only; every other row must be numeric.
			if (rows[i].length() == 0 || rows[i].charAt(0) == '#') {
				continue;
			}
			int[] v = parseInts(rows[i]);
			int t = v[0];
			GameSprite.zPositions[t] = v[1];
			GameSprite.widths[t] = v[2];
			GameSprite.heights[t] = v[3];
			GameSprite.steps[t] = v[4];
			GameSprite.ySpeeds[t] = v[5];
			GameSprite.gravities[t] = v[6];
			GameSprite.modes[t] = (byte)v[7];
			GameSprite.moveTypes[t] = (byte)v[8];
			GameSprite.frameDelays[t] = v[9];
			GameSprite.categories[t] = v[10];
			// Numbers after the eleventh column form the frame sequence; a row of 14 numbers gives
			// a sequence of 3.
			GameSprite.sequences[t] = new int[v.length - 11];
			System.arraycopy(v, 11, GameSprite.sequences[t], 0, v.length - 11);
		}
	}

	static String[] readLines(String name) {
		Vector lines = new Vector();
		try {
			InputStreamReader in = new InputStreamReader(SpriteSheet.class.getResourceAsStream(name), "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = in.read()) != -1) {
				// CR is dropped so CRLF files read the same; empty lines in the middle are kept,
				// so text ids stay equal to line positions.
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char)c);
				}
			}
			// A last line with no trailing newline still counts.
			if (line.length() > 0) {
				lines.addElement(line.toString());
			}
			in.close();
		} catch (Exception e) {
		}
		// On any read error, the lines gathered so far are returned, possibly none.
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	static int[] parseInts(String line) {
		// The line length bounds the count of numbers, since each takes at least one character.
		int[] v = new int[line.length()];
		int n = 0;
		int start = -1;
		for (int i = 0; i <= line.length(); ++i) {
			// i == length flushes the last number; runs of spaces are skipped, so "3 10  -2" gives
			// {3, 10, -2}.
			if (i == line.length() || line.charAt(i) == ' ') {
				if (start >= 0) {
					v[n++] = Integer.parseInt(line.substring(start, i));
					start = -1;
				}
			} else if (start < 0) {
				start = i;
			}
		}
		int[] out = new int[n];
		System.arraycopy(v, 0, out, 0, n);
		return out;
	}

	public static String getText(int id) {
		return texts[id];
	}

	// --- 图片 ---
	public static void load(int id) {
		try {
			ImageCache.images[id] = Image.createImage("/" + id + ".png");
		} catch (Exception e) {
		}
	}

	static Image image(int id) {
		// Images load lazily on first use and stay cached until released.
		if (ImageCache.images[id] == null) {
			load(id);
		}
		return ImageCache.images[id];
	}

	public static void draw(Graphics g, int id, int x, int y) {
		g.drawImage(image(id), x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int widthOf(int id) {
		return image(id).getWidth();
	}

	public static int heightOf(int id) {
		return image(id).getHeight();
	}

	public static void loadResource(int id) {
		load(id);
		GameScreen.showMessageFrame();
	}

	public static void releaseResources() {
		// Clearing these two entries makes the next use of ids 125 and 126 load them again.
		ImageCache.images[125] = null;
		ImageCache.images[126] = null;
	}

	// --- 声音 ---
	public static void setVolumes(int music, int sound, int master) {
		// Volumes are percentages scaled by the master level; music 80 with master 50 gives 40.
		musicVolume = music * master / 100;
		soundVolume = sound * master / 100;
	}

	static Player createPlayer(int id, int volume) throws Exception {
		InputStream in = SpriteSheet.class.getResourceAsStream("/" + id + ".mid");
		Player p = Manager.createPlayer(in, "audio/midi");
		try {
			// Controls are only available after realize; on failure the player and stream are
			// closed before the exception is rethrown.
			p.realize();
			VolumeControl vc = (VolumeControl)p.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volume);
			}
			p.prefetch();
		} catch (Exception e) {
			p.close();
			in.close();
			throw e;
		}
		return p;
	}

	public static void prepareMusic(int id) {
		// Asking again for the tune already prepared keeps the current player.
		if (!ImageCache.soundEnabled || preparedMusic == id) {
			return;
		}
		// The old player is closed before a new one is made.
		stopMusic();
		try {
			GameScreen.musicPlayer = createPlayer(id, musicVolume);
			GameScreen.musicPlayer.addPlayerListener(GameScreen.instance);
			preparedMusic = id;
		} catch (Exception e) {
			GameScreen.musicPlayer = null;   // no sound device: the game goes on silently
		}
	}

	public static void playMusic(int id, boolean loop) {
		if (!ImageCache.soundEnabled) {
			return;
		}
		prepareMusic(id);
		GameScreen.musicId = id;
		GameScreen.loopMusic = loop;
		GameScreen.loopOnResume = loop;
		try {
			// If no player could be created, the call fails inside the try and the game goes on
			// silently.
			GameScreen.musicPlayer.start();
		} catch (Exception e) {
		}
	}

	public static void stopMusic() {
		GameScreen.musicId = -1;
		preparedMusic = -1;
		if (GameScreen.musicPlayer != null) {
			GameScreen.musicPlayer.close();
			GameScreen.musicPlayer = null;
		}
	}

	public static void loadSound(int id) {
		if (!ImageCache.soundEnabled) {
			return;
		}
		// Only one effect plays at a time: any earlier one is closed first.
		pauseSound();
		try {
			soundPlayer = createPlayer(id, soundVolume);
			soundPlayer.start();
		} catch (Exception e) {
			soundPlayer = null;
		}
	}

	public static void pauseSound() {
		if (soundPlayer != null) {
			soundPlayer.close();
			soundPlayer = null;
		}
	}
}
