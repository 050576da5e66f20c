/*
 * Boots the game in a headless MicroEmulator with in-memory record stores and a 240×320 screen. It
 * keeps every emulator message so that platformRequest URLs can be checked. press calls the key
 * callbacks directly and blocks until act has cleared id 4, so each press is handled in one frame
 * before the release. Tests that set SCREEN themselves lock the view as act does. waitFor polls
 * every 10 ms and fails after 10 s.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the game in MicroEmulator, headless, as the README does in the window, and presses its
 * keys: a press is held until the frame loop has acted on it.
 */
public class Phone {

	/**
	 * These two match the literal -6 and -7 that setKeys reads as soft keys.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int FIRE = -5;

	/** What the emulator has shown, the URLs of platformRequest among them. */
	static final List<String> messages = new Vector<String>();

	static GameView start(String jad) {
		Message.addListener((level, title, text, error) -> Phone.messages.add(text));
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "--propertiesjad", jad, "GameMIDlet"});
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).view != null);
		return ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).view;
	}

	/**
	 * Answers the sound question with the left soft key (sound on) and waits for the splash screen.
	 */
	static GameView startLoaded(String jad) {
		GameView view = Phone.start(jad);
		Phone.press(view, Phone.LEFT_SOFT);
		// Screen 3, the splash, comes once loading has finished.
		Phone.waitFor(() -> view.menu.SCREEN == 3);
		return view;
	}

	/**
	 * Puts the game on the main menu, its cursor on the first entry.
	 */
	static void toMainMenu(GameView view) {
		synchronized (view) {
			view.menu.SCREEN = 4;
			// cursor is one field shared by every list, so it is reset along with the screen.
			view.menu.cursor = 0;
			view.menu.updateKeysForScreen();
		}
	}

	/**
	 * Presses the key once a position, checking where the menu cursor lands.
	 */
	static void assertCursor(GameView view, int keyCode, int... positions) {
		for (int position : positions) {
			Phone.press(view, keyCode);
			assertEquals(position, view.menu.cursor);
		}
	}

	static void assertRequest(String url) {
		Phone.waitFor(() -> Phone.messages.size() > 0);
		// Messages are matched by their ending, a space and then the URL.
		assertTrue(Phone.messages.remove(0).endsWith(" " + url));
	}

	static void press(GameView view, int... keyCodes) {
		for (int keyCode : keyCodes) {
			view.keyPressed(keyCode);
			// Between press and release id 4 goes false only when act clears the keys, so this
			// waits out exactly the frame that handles the press.
			Phone.waitFor(() -> {
				synchronized (view) {
					return !view.keys[4];
				}
			});
			view.keyReleased(keyCode);
		}
	}

	static void waitFor(BooleanSupplier condition) {
		// Ten seconds covers loading, the slowest wait.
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
