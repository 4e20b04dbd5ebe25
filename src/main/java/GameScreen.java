/*
 * Runs the game as a full-screen canvas driven by its own thread: run() times each frame, clamps
 * the delta to 1–150 ms and calls updateScreen, which routes to per-screen init, update and exit
 * handlers chosen by screenId (1 title, 2 menu, 3 game, 4 a pass-through back to the menu, 5
 * info). Key callbacks fill shared bitmasks that the update handlers read and run() clears after
 * each update. A separate id kept in nextScreenId, with a ten-entry stack behind it, picks which
 * soft-key labels paint draws, and run() applies a new one between frames. Locale choice, music
 * looping and pause on hide are handled here too.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameScreen extends GameCanvas implements Runnable, PlayerListener {
	// --- 音乐播放 ---
	public static boolean loopMusic;
	public static boolean loopOnResume;
	/**
	 * -1 means no track; pauseGame saves and restores this around stopMusic so resumeGame can
	 * restart the same track.
	 */
	public static int musicId = -1;    // 正在播放的音乐
	public static Player musicPlayer;
	public static FilaoFriedChicken midlet;  // reference to the midlet
	public static GameScreen instance;
	public Thread gameThread;   // null = stopped
	public static int screenWidth;
	public static int screenHeight;
	public static int panelX;
	public static int panelY;
	public static int panelWidth;
	public static int panelHeight;
	public static int centerX;
	public static int centerY;
	public static int halfWidth;
	public static int halfHeight;
	public boolean paused;  // initially not paused until hideNotify
	/**
	 * Set once per frame by run() and clamped to 1–150, so every timer driven by it advances at
	 * most 150 ms per frame, even after a long stall.
	 */
	public static int frameDelta;   // in ms
	public static int messageTimer; // in ms
	public static boolean crashed;
	public static String errorMessage;
	public static boolean soundMuted;
	/**
	 * Selects the handler in updateScreen; a change runs exitScreen at once and the new screen's
	 * init on the following frame.
	 */
	public byte screenId = 1;  // current screen id
	public byte transitioning;  // 1 = between screens
	public boolean firstFrame = true;  // 第一帧
	public static boolean showingMessage;
	public static int messageStep;
	public static int messageSteps;
	public static int textX;
	public static int textY;
	public static int textWidth;
	// --- 输入 ---
	public static boolean softKeyLeft;              // left soft key (status)
	public static boolean softKeyRight;                // right soft key (status)
	public static int keysHeld;               // bitmask of currently held keys
	public static int keysReleased;               // bitmask of keys just released this frame
	public static int keysPressed;               // bitmask of keys just pressed this frame
	public static int keysSeen;               // bitmask of all keys seen this session
	public int menuStep;                   // 菜单步骤计数
	public byte menuIndex;                 // 菜单项索引
	public int timeoutTicks = 100;
	/**
	 * Holds earlier soft-key label ids so popScreen can restore them; these ids are independent of
	 * screenId.
	 */
	public static byte[] screenStack = new byte[10];  // 屏幕ID栈
	public static int stackSize;                    // 栈顶指针
	public static byte nextScreenId;           // 下一个屏幕ID（0 = 无变更）
	public static byte currentScreenId;        // 当前/活动屏幕ID
	public static final Font font = ImageCache.defaultFont;
	byte savedScreenId;
	public static long frameTime;
	public static long lastFrameTime;
	public static long totalTime;
	boolean hidden = false;
	public static String[] mainMenuItems;
	public static String[] optionItems;
	public static String[] helpItems;
	public static String[] infoItems;
	public static String[] levelItems;
	public String[] dialogLines;
	public String[] scrollLines;
	public String[] menuItems;
	public static int menuVariant = 0;
	public String[] messageLines;

	/**
	 * Requires the current locale entry to have at least two characters; CJK text mode is on only
	 * when it starts with "zh".
	 */
	public static void detectChinese() {
		char[] locale = ImageCache.locales[ImageCache.localeIndex].toCharArray();
		TextPanel.cjkMode = locale[0] == 'z' && locale[1] == 'h';
	}

	/**
	 * Picks the first table entry that is a prefix of the system locale, so an entry "en" would
	 * match "en-US". Returns false, leaving localeIndex unchanged, when the property is absent or
	 * nothing matches.
	 */
	public static boolean detectLocale() {
		boolean found = false;
		String systemLocale = System.getProperty("microedition.locale");
		if (systemLocale != null) {
			char[] locale = systemLocale.toCharArray();
			for (int i = 0; i < ImageCache.locales.length; ++i) {
				char[] prefix = ImageCache.locales[i].toCharArray();
				if (locale.length >= prefix.length) {
					int k;
					// Empty body: k stops at the length of the common prefix, which equals
					// prefix.length only on a full match.
					for (k = 0; k < prefix.length && locale[k] == prefix[k]; ++k) {
					}
					if (k >= prefix.length) {
						found = true;
						ImageCache.localeIndex = (byte)i;
						detectChinese();
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * At end of media a looping track is restarted on the player that raised the event; otherwise
	 * musicId goes back to -1 and that player is released. Any exception thrown here is ignored.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		try {
			if (musicPlayer != null && event.equals(END_OF_MEDIA)) {
				if (loopMusic) {
					player.start();
				} else {
					musicId = -1;
					player.stop();
					player.deallocate();
				}
			}
		} catch (Exception e) {
		}
	}

	public GameScreen(FilaoFriedChicken owner) {
		super(false);
		setFullScreenMode(true);
		instance = this;
		midlet = owner;
		screenWidth = getWidth();
		screenHeight = getHeight();
		// soundMuted starts false; while it is true, pauseGame and handleShow do nothing.
		setSoundFlag(false);
		errorMessage = null;
		crashed = false;
		layout(screenWidth, screenHeight);
		// Saved settings take precedence; only when they fail to load and the system locale
		// matches no entry does the menu open on the language list.
		if (!SpriteSheet.loadSettings() && !detectLocale()) {
			ImageCache.chooseLanguage = true;
		}
		detectChinese();
		// 初始化输入/屏幕状态
		stackSize = 0;
		nextScreenId = 0;
		currentScreenId = 0;
		softKeyLeft = false;
		softKeyRight = false;
		SpriteSheet.init();
	}

	/**
	 * Centres a panel of the given size on the screen; e.g. a 200-wide panel on a 240-wide screen
	 * gives panelX 20 and centerX 120. The constructor and sizeChanged pass the full screen size,
	 * so there panelX and panelY are 0.
	 */
	public final void layout(int width, int height) {
		panelWidth = width;
		panelHeight = height;
		halfWidth = panelWidth >> 1;
		halfHeight = panelHeight >> 1;
		// Shift binds looser than subtraction, so this is (screenWidth - panelWidth) / 2.
		panelX = screenWidth - panelWidth >> 1;
		panelY = screenHeight - panelHeight >> 1;
		centerX = panelX + halfWidth;
		centerY = panelY + halfHeight;
		layoutText();
	}

	public static void layoutText() {
		// The loading bar is 16 px narrower than the screen and centred on centerX; at width 240
		// it spans x 8 to 232, 15 px above the bottom edge.
		textWidth = screenWidth - 16;
		textX = centerX - (textWidth >> 1);
		textY = screenHeight - textBarHeight();
	}

	public static int textBarHeight() {
		return 15;
	}

	protected final void sizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		layout(width, height);
	}

	/**
	 * Sets the label id to show next, stacking the previous one if it is nonzero; once ten are
	 * stacked, further pushes replace it without saving. Example: push 6 then 7 leaves 7 pending
	 * with 6 stacked, and popScreen brings back 6.
	 */
	public static void pushScreen(final byte id) {
		if (nextScreenId != 0 && stackSize < 10) {
			screenStack[stackSize++] = nextScreenId;
		}
		nextScreenId = id;
	}

	/**
	 * Restores the last stacked id or, with nothing stacked, clears the pending id to 0; returns
	 * false only when both were already empty.
	 */
	public static boolean popScreen() {
		if (stackSize > 0) {
			nextScreenId = screenStack[--stackSize];
			return true;
		}
		if (nextScreenId != 0) {
			nextScreenId = 0;
			return true;
		}
		return false;
	}

	public static void clearInputState() {
		softKeyLeft = false;
		softKeyRight = false;
		currentScreenId = 0;
	}

	/**
	 * Ids 2, 3, 6 and 8 show both labels, 7 only the left (confirm) label, 4, 5 and 11 only the
	 * right (back) label. Any other id keeps the current flags, which run() has just cleared
	 * through clearInputState.
	 */
	public static void pushScreenState(byte sid) {
		switch (sid) {
			case 2:
			case 3:
			case 6:
			case 8:
				softKeyLeft = true;
				softKeyRight = true;
				break;
			case 7:
				softKeyLeft = true;
				softKeyRight = false;
				break;
			case 4:
			case 5:
			case 11:
				softKeyLeft = false;
				softKeyRight = true;
				break;
		}
		currentScreenId = sid;
	}

	public static void setSoundFlag(final boolean b) {
		soundMuted = b;
	}

	/**
	 * Drops held keys, remembers the label id in effect and shows the confirm-only label 7; while
	 * paused is set run() skips updateScreen and waits for bit 16 or 32.
	 */
	public final synchronized void pauseGame() {
		if (!soundMuted) {
			if (!paused) {
				clearKeys();
				paused = true;
				savedScreenId = currentScreenId;
				// stopMusic may reset musicId, so the id is saved and put back for resumeGame.
				int savedMusicId = musicId;
				SpriteSheet.stopMusic();
				musicId = savedMusicId;
				SpriteSheet.pauseSound();
				pushScreen((byte)7);
			}
		}
	}

	public final synchronized void handleShow() {
		if (!soundMuted) {
			clearKeys();
		}
	}

	/**
	 * Removes the pause label id 7, restores the saved one and restarts the remembered track with
	 * loopOnResume.
	 */
	public final void resumeGame() {
		popScreen();
		pushScreen(savedScreenId);
		clearKeys();
		paused = false;
		if (musicId != -1) {
			SpriteSheet.playMusic(musicId, loopOnResume);
		}
	}

	public final void startGame() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * run() checks gameThread at the top of each frame, so the loop ends after the current frame
	 * and then quits the midlet.
	 */
	public final void stopGame() {
		gameThread = null;
	}

	/**
	 * paint divides by steps - 1, so callers must pass at least 2; startMessage(7) gives a bar
	 * that fills in six increments.
	 */
	public static void startMessage(final int steps) {
		showingMessage = true;
		messageStep = 0;
		messageSteps = steps - 1;
	}

	/**
	 * Advances the bar one step, stopping at full, and forces an immediate repaint of just the bar
	 * strip so progress appears without waiting for run() to repaint.
	 */
	public static void showMessageFrame() {
		if (messageStep < messageSteps) {
			++messageStep;
		}
		instance.repaint(textX, textY, textWidth, 3);
		instance.serviceRepaints();
	}

	public static void stopMessage() {
		showingMessage = false;
	}

	/**
	 * Each frame: measure time, update (or handle crash or pause), consume this frame's presses,
	 * apply a pending label id, repaint, then yield until 20 ms have passed since the frame began,
	 * capping the rate near 50 frames per second.
	 */
	public void run() {
		while (gameThread != null) {
			frameTime = System.currentTimeMillis();
			frameDelta = (int)(frameTime - lastFrameTime);
			lastFrameTime = frameTime;
			// The first frame measures from time zero and a stall gives a large gap; both become
			// 150.
			if (frameDelta < 1) {
				frameDelta = 1;
			} else if (frameDelta > 150) {
				frameDelta = 150;
			}
			totalTime += frameDelta;
			// After a crash only bit 16 (fire) or 32 is read, and either quits.
			if (crashed) {
				if ((keysPressed & 0x10) != 0 || (keysPressed & 0x20) != 0) {
					midlet.quit();
				}
			} else if (paused) {
				if ((keysPressed & 0x10) != 0 || (keysPressed & 0x20) != 0) {
					resumeGame();
				}
			} else {
				try {
					updateScreen();
				} catch (Exception e) {
					crashed = true;
					errorMessage = e.toString();
				}
			}
			// Presses count for one frame only; held and released bits persist until clearKeys.
			keysPressed = 0;
			// A change of label id is deferred while a loading bar is showing.
			if (currentScreenId != nextScreenId && !showingMessage) {
				clearInputState();
				pushScreenState(nextScreenId);
				currentScreenId = nextScreenId;
			}
			repaint(0, 0, screenWidth, screenHeight);
			serviceRepaints();
			do {
				Thread.yield();
			} while (System.currentTimeMillis() - frameTime < 20L);
		}
		midlet.quit();
	}

	protected final synchronized void hideNotify() {
		if (!hidden) {
			pauseGame();
		}
	}

	protected final synchronized void showNotify() {
		handleShow();
	}

	/**
	 * Keys that map to no bit are ignored; a mapped press sets the same bits in the held, pressed
	 * and seen masks.
	 */
	protected final void keyPressed(final int keyCode) {
		int bit;
		if ((bit = mapKeyToAction(keyCode)) != 0) {
			keysHeld |= bit;
			keysPressed |= bit;
			keysSeen |= bit;
		}
	}

	protected final void keyReleased(final int keyCode) {
		keysHeld &= ~mapKeyToAction(keyCode);
		int bit;
		if ((bit = mapKeyToAction(keyCode)) != 0) {
			keysReleased |= bit;
		}
	}

	/**
	 * Digits 0–9 give one bit each from 512 up to 262144, star 128 and pound 256, and the device's
	 * game action adds UP 1, DOWN 2, LEFT 4, RIGHT 8 or FIRE 16. Example: a 5 key the device also
	 * maps to FIRE returns 16384 | 16. Unmapped keys return 0.
	 */
	public final int mapKeyToAction(final int keyCode) {
		int bit = 0;
		boolean isSoftKey = false;
		switch (keyCode) {
			case KEY_NUM0:
				bit = 512;
				break;
			case KEY_NUM1:
				bit = 1024;
				break;
			case KEY_NUM2:
				bit = 2048;
				break;
			case KEY_NUM3:
				bit = 4096;
				break;
			case KEY_NUM4:
				bit = 8192;
				break;
			case KEY_NUM5:
				bit = 16384;
				break;
			case KEY_NUM6:
				bit = 32768;
				break;
			case KEY_NUM7:
				bit = 65536;
				break;
			case KEY_NUM8:
				bit = 131072;
				break;
			case KEY_NUM9:
				bit = 262144;
				break;
			// -22 gives bit 64, which the menus read as back, and -21 bit 32; both skip the
			// game-action lookup, so they carry no direction or fire bit.
			case -21:
			case -22:
				bit = (keyCode == -22) ? 64 : 32;
				isSoftKey = true;
				break;
			case KEY_STAR:
				bit = 128;
				break;
			case KEY_POUND:
				bit = 256;
				break;
		}
		if (!isSoftKey) {
			switch (getGameAction(keyCode)) {
				case FIRE:
					bit |= 16;
					break;
				case DOWN:
					bit |= 2;
					break;
				case LEFT:
					bit |= 4;
					break;
				case RIGHT:
					bit |= 8;
					break;
				case UP:
					bit |= 1;
					break;
			}
		}
		return bit;
	}

	/**
	 * Called on pause, show, resume and each screen init so input from before those points is
	 * dropped.
	 */
	public static void clearKeys() {
		keysSeen = 0;
		keysReleased = 0;
		keysHeld = 0;
		keysPressed = 0;
	}

	/**
	 * On the first call, and on the call after a switch, only initScreen runs; otherwise the
	 * current handler runs and a nonzero result exits this screen and changes screenId.
	 */
	public synchronized void updateScreen() {
		if (!firstFrame && transitioning == 0) {
			byte next = 0;
			switch (screenId) {
				case 1:
					next = updateTitle();
					break;
				case 2:
					next = updateMenu();
					break;
				case 3:
					next = updateGame();
					break;
				case 4:
					next = updateExit();
					break;
				case 5:
					next = updateInfo();
					break;
			}
			// Example: updateGame returns 4; exitGame runs now, screen 4 (which has no init) is
			// initialised next frame, and on the frame after updateExit returns 2, reaching the
			// menu.
			if (next != 0) {
				transitioning = 1;
				exitScreen();
				screenId = next;
			}
		} else {
			initScreen();
			transitioning = 0;
			firstFrame = false;
		}
	}

	public void initScreen() {
		switch (screenId) {
			case 1:
				initTitle();
				break;
			case 2:
				initMenu();
				break;
			case 3:
				initGame();
				break;
			case 5:
				initInfo();
				break;
		}
		// Clearing here stops the key that caused the switch from also acting on the new screen.
		clearKeys();
	}

	public void exitScreen() {
		switch (screenId) {
			case 1:
				exitTitle();
				break;
			case 2:
				exitMenu();
				break;
			case 3:
				exitGame();
				break;
			case 5:
				exitInfo();
				break;
		}
		System.gc();
	}

	/**
	 * Paints once before blocking on loading, shows a seven-step loading bar while images 126 and
	 * 125 (the title images paint draws) load, then sets default volumes and panel colours.
	 */
	public void initTitle() {
		repaint(0, 0, screenWidth, screenHeight);
		serviceRepaints();
		startMessage(7);
		SpriteSheet.loadResource(126);
		SpriteSheet.loadResource(125);
		stopMessage();
		messageTimer = 0;
		SpriteSheet.setVolumes(100, 100, 100);
		TextPanel.setMargins(5, 5);
		TextPanel.setTextColor(255, 255, 255);
		TextPanel.setBorderColor(100, 100, 100);
		TextPanel.setHighlightColor(255, 0, 0);
		TextPanel.setAccentColor(255, 255, 0);
	}

	public static void exitTitle() {
		SpriteSheet.releaseResources();
	}

	/**
	 * menuStep 0–2 each end after 3000 ms or any key; reaching step 3 opens the sound prompt under
	 * label id 2. There bit 16 or 32 turns sound on and bit 64 off; either closes the prompt,
	 * menuStep becomes 4 and the menu screen 2 is returned.
	 */
	public byte updateTitle() {
		boolean finished = false;
		switch (menuStep) {
			default:
				messageTimer += frameDelta;
				if (messageTimer >= 3000 || keysPressed != 0) {
					messageTimer = 0;
					finished = true;
				}
				break;
			case 3:
				TextPanel.handleInput(keysPressed, frameDelta);
				if ((keysPressed & 0x30) != 0) {
					popScreen();
					ImageCache.soundEnabled = true;
					TextPanel.close();
					finished = true;
				} else if ((keysPressed & 0x40) != 0) {
					popScreen();
					ImageCache.soundEnabled = false;
					TextPanel.close();
					finished = true;
				}
				break;
		}
		if (finished) {
			++menuStep;
			if (menuStep == 3) {
				drawLines(TextPanel.wrap(SpriteSheet.getText(ImageCache.TXT_SOUND), panelWidth, font));
				pushScreen((byte)2);
			}
			if (menuStep >= 4) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * The top offset is 39 minus the font height, e.g. 25 px for a 14 px font; cursor -1 shows a
	 * plain list, anything else a menu with that cursor.
	 */
	public static void drawItems(String[] items, int length, int cursor) {
		int lineHeight = 39 - font.getHeight();
		TextPanel.setTop(length + lineHeight);
		if (cursor == -1) {
			TextPanel.showList(items, panelX, panelY + lineHeight, panelWidth, panelHeight, 1, font, 255, 204, 0, 0, true);
			TextPanel.setItemCount(items.length);
		} else {
			TextPanel.showMenu(items, panelX, panelY + lineHeight, panelWidth, panelHeight, 1, font, 255, 204, 0, 200, 200, 200, 0, true, cursor);
		}
	}

	public static void drawLines(String[] lines) {
		TextPanel.setTop(0);
		TextPanel.showText(lines, panelX, panelY, panelWidth, panelHeight, 7, font, 255, 255, 255, 0, true);
	}

	public final void resetAll() {
		clearMenuItems();
		buildMenuItems();
	}

	/**
	 * Main menu order fixes the indices updateMenu tests: 0 start, 1 levels, 2 options, 3 help, 4
	 * about, 5 exit. Level labels are 1-based, so index i reads as level i + 1.
	 */
	public void buildMenuItems() {
		mainMenuItems = new String[]{SpriteSheet.getText(ImageCache.TXT_START), SpriteSheet.getText(ImageCache.TXT_LEVELS), SpriteSheet.getText(ImageCache.TXT_OPTIONS), SpriteSheet.getText(ImageCache.TXT_HELP), SpriteSheet.getText(ImageCache.TXT_ABOUT), SpriteSheet.getText(ImageCache.TXT_EXIT)};
		String[] optionLabels = {SpriteSheet.getText(ImageCache.TXT_SOUND), null, null, null};
		String[] helpLabels = {SpriteSheet.getText(ImageCache.TXT_BACK), SpriteSheet.getText(ImageCache.TXT_SOUND), SpriteSheet.getText(ImageCache.TXT_SOUND)};
		String[] infoLabels = {SpriteSheet.getText(ImageCache.TXT_BACK), SpriteSheet.getText(ImageCache.TXT_CONFIRM)};
		optionItems = new String[]{SpriteSheet.getText(ImageCache.TXT_SOUND), SpriteSheet.getText(ImageCache.TXT_LANGUAGE)};
		levelItems = new String[Level.LEVELS];
		for (int i = 0; i < Level.LEVELS; ++i) {
			levelItems[i] = SpriteSheet.getText(ImageCache.TXT_LEVEL) + " " + (i + 1);
		}
	}

	public final void clearMenuItems() {
		mainMenuItems = null;
		optionItems = null;
		helpItems = null;
		infoItems = null;
		dialogLines = null;
		System.gc();
	}

	/**
	 * Lists language names as menuVariant 7 with the current locale selected and scrolled into
	 * view.
	 */
	public void initLanguageSelect() {
		menuVariant = 7;
		drawItems(menuItems, 5, -1);
		TextPanel.setSelected(ImageCache.localeIndex);
		TextPanel.scrollTo(ImageCache.localeIndex);
	}

	/**
	 * With no language chosen yet the language list opens under label id 7; otherwise the main
	 * menu opens under label id 6. Track 44 starts looping either way.
	 */
	public void initMenu() {
		buildMenuItems();
		menuIndex = 0;
		menuItems = new String[ImageCache.languageNames.length];
		for (int i = 0; i < ImageCache.languageNames.length; ++i) {
			menuItems[i] = ImageCache.languageNames[i];
		}
		if (ImageCache.chooseLanguage) {
			initLanguageSelect();
			pushScreen((byte)7);
		}
		if (!ImageCache.chooseLanguage) {
			drawItems(mainMenuItems, 0, -1);
			menuVariant = 0;
			pushScreen((byte)6);
		}
		SpriteSheet.prepareMusic(44);
		SpriteSheet.playMusic(44, true);
	}

	/**
	 * Undoes initMenu: pops its label id, frees the panel and menu strings and stops the music.
	 */
	public final void exitMenu() {
		popScreen();
		TextPanel.dispose();
		clearMenuItems();
		menuItems = null;
		SpriteSheet.stopMusic();
		SpriteSheet.loadSound(130);
	}

	public void openList(String[] items, int variant) {
		drawItems(items, 0, -1);
		menuVariant = variant;
	}

	/**
	 * Confirm is bit 16 or 32 and back is bit 64. menuVariant tells which list is open: 0 main, 1
	 * levels, 2 options, 3 help text, 4 sound prompt, 7 languages.
	 */
	public byte updateMenu() {
		TextPanel.handleInput(keysPressed, frameDelta);
		boolean select = (keysPressed & 0x30) != 0;
		boolean back = (keysPressed & 0x40) != 0;
		int item = TextPanel.getSelected();
		// Either key answers the sound prompt: confirm turns sound and music on, back turns them
		// off.
		if (menuVariant == 4) {    // sound: on or off
			if (select || back) {
				ImageCache.soundEnabled = select;
				if (select) {
					SpriteSheet.playMusic(44, true);
				} else {
					SpriteSheet.stopMusic();
				}
				openList(mainMenuItems, 0);
			}
		} else if (back && menuVariant != 0) {
			if (!ImageCache.chooseLanguage) {
				openList(mainMenuItems, 0);
			}
		} else if (back || select && menuVariant == 0 && item == 5) {
			stopGame();
		} else if (select) {
			// List and item combine into one code; e.g. options item 1 gives 21 (language select),
			// and level item 3 gives 13, which falls to the default and starts level index 3.
			switch (menuVariant * 10 + item) {
				case 0:    // Start
					Level.level = 0;
					return 3;
				case 1:
					openList(levelItems, 1);
					break;
				case 2:
					openList(optionItems, 2);
					break;
				case 3:
					drawLines(TextPanel.wrap(SpriteSheet.getText(ImageCache.TXT_HELP_TEXT), panelWidth, font));
					menuVariant = 3;
					break;
				case 4:
					return 5;
				case 20:
					drawLines(TextPanel.wrap(SpriteSheet.getText(ImageCache.TXT_SOUND), panelWidth, font));
					menuVariant = 4;
					break;
				case 21:
					initLanguageSelect();
					break;
				default:
					if (menuVariant == 1) {    // a level
						Level.level = item;
						return 3;
					} else if (menuVariant == 7) {    // a language
						ImageCache.localeIndex = (byte)item;
						detectChinese();
						SpriteSheet.init();
						resetAll();
						SpriteSheet.saveSettings();
						ImageCache.chooseLanguage = false;
						popScreen();
						pushScreen((byte)6);
					}
					// Confirm on the help text (code 30 plus the item) also lands here and returns
					// to the main menu.
					openList(mainMenuItems, 0);    // and the help text closes
			}
		}
		return 0;
	}

	/**
	 * Shows the back-only label id 4 and starts a new run of Level.
	 */
	public void initGame() {
		menuIndex = 0;
		pushScreen((byte)4);
		Level.newGame();
	}

	public void exitGame() {
		popScreen();
	}

	/**
	 * menuIndex 1 means the exit prompt is open. Back during play opens it under label id 2;
	 * confirm then leaves through screen 4 and back resumes play. Otherwise Level.update returning
	 * true also ends play.
	 */
	public byte updateGame() {
		if (menuIndex == 1) {
			TextPanel.handleInput(keysPressed, frameDelta);
			if ((keysPressed & 0x20) != 0 || (keysPressed & 0x10) != 0) {
				popScreen();
				TextPanel.close();
				return 4;
			}
			if ((keysPressed & 0x40) != 0) {
				popScreen();
				TextPanel.close();
				menuIndex = 0;
			}
		} else if ((keysPressed & 0x40) != 0) {
			String[] lines = TextPanel.wrap(SpriteSheet.getText(ImageCache.TXT_EXIT), panelWidth, font);
			menuIndex = 1;
			drawLines(lines);
			pushScreen((byte)2);
		} else if (Level.update(frameDelta)) {
			return 4;
		}
		return 0;
	}

	public static byte updateExit() {
		return 2;
	}

	/**
	 * CJK mode is turned off just for wrapping this fixed text, then restored.
	 */
	public void initInfo() {
		boolean savedCjkMode = TextPanel.cjkMode;
		TextPanel.cjkMode = false;
		messageLines = TextPanel.wrap("GameTest=v01.03.07==Developed by Example Studio", panelWidth, font);
		TextPanel.cjkMode = savedCjkMode;
		drawLines(messageLines);
		pushScreen((byte)7);
	}

	public final void exitInfo() {
		popScreen();
		messageLines = null;
		TextPanel.close();
	}

	public byte updateInfo() {
		TextPanel.handleInput(keysPressed, frameDelta);
		if ((keysPressed & 0x20) != 0 || (keysPressed & 0x10) != 0) {
			return 2;
		}
		return 0;
	}

	/**
	 * Draws on black either the error text after a crash, the loading bar alone, or the title
	 * image, level and text panel; soft-key labels are drawn last except in the loading-bar case.
	 */
	public void paint(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		if (crashed) {
			g.setColor(0xffffff);
			String[] lines = TextPanel.wrap(errorMessage, screenWidth, font);
			for (int i = 0; i < lines.length; ++i) {
				g.drawString(lines[i], 5, 5 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		} else if (showingMessage) {    // the loading bar
			g.setColor(0x808080);
			g.drawRect(textX, textY, textWidth - 1, 2);
			g.setColor(0xffcc00);
			// Fill width is proportional to progress, e.g. 224 px at step 3 of 6 gives 112 px.
			g.fillRect(textX, textY, textWidth * messageStep / messageSteps, 3);
			return;
		} else {
			int title = menuStep == 0 ? 126 : 125;
			if (screenId == 1 && ImageCache.images[title] != null) {
				SpriteSheet.draw(g, title, centerX - SpriteSheet.widthOf(title) / 2, centerY - SpriteSheet.heightOf(title) / 2);
			}
			if (screenId == 3 && Level.player != null) {
				Level.paint(g);
			}
			TextPanel.paint(g);
		}
		g.setColor(0xffffff);
		// The confirm label also shows after a crash, where bit 16 or 32 quits.
		if (softKeyLeft || crashed) {
			g.drawString(SpriteSheet.getText(ImageCache.TXT_CONFIRM), 2, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (softKeyRight) {
			g.drawString(SpriteSheet.getText(ImageCache.TXT_BACK), screenWidth - 2, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
