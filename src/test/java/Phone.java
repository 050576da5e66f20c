import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless, as the README does in the window, and presses its
 * keys: a press is held until the frame loop has acted on it.
 */
public class Phone {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int FIRE = -5;

	static GameView start(String jad) {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "--propertiesjad", jad, "GameMIDlet"});
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).view != null);
		return ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).view;
	}

	static void press(GameView view, int... keyCodes) {
		for (int keyCode : keyCodes) {
			view.keyPressed(keyCode);
			Phone.waitFor(() -> {
				synchronized (view) {
					return !view.keys[4];
				}
			});
			view.keyReleased(keyCode);
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
