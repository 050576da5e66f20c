/*
 * Creates the view once, shows it and starts its loop. Pause and destroy clear the view's thread,
 * which ends the loop after its current frame, and a resume reuses the same view and its state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game view and runs its frame loop while the MIDlet is active.
 */
public class GameMIDlet extends MIDlet {

	GameView view;

	protected void startApp() {
		if (this.view == null) {
			this.view = new GameView(this);
		}
		Display.getDisplay(this).setCurrent(this.view);
		this.view.start();
	}

	protected void pauseApp() {
		this.view.stop();
	}

	protected void destroyApp(boolean unconditional) {
		if (this.view != null) {
			this.view.stop();
		}
	}
}
