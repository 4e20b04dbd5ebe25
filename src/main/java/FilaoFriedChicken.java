/*
 * MIDlet lifecycle: the first startApp builds the GameScreen, shows it and starts the game; later
 * calls only reshow it, while pause and destroy are passed on to the screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FilaoFriedChicken extends MIDlet {
	public GameScreen screen;

	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(screen);
			screen.startGame();
		} else {
			Display.getDisplay(this).setCurrent(screen);
		}
	}

	protected void pauseApp() {
		screen.pauseGame();
	}

	protected void destroyApp(boolean unconditional) {
		screen.stopGame();
		SpriteSheet.stopMusic();
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
