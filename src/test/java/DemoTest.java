/*
 * Drives the demo build from the splash through the demo page, the shortened options and game
 * menus, and the exit question. It checks the screen and the shared cursor after each press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The demo build with one language, a demo URL and a partner URL but no portal URL.
 */
public class DemoTest {

	@Test
	public void demoMenusBuyPageAndExit() {
		GameView view = Phone.startLoaded("target/test-classes/demo.jad");
		MenuScreen menu = view.menu;
		assertTrue(view.isDemo);
		assertEquals("http://localhost:8080/buy", view.demoUrl);
		// Fire leaves the splash for the main menu, whose cursor 0 is entry 110 since the save
		// flag is not set.
		Phone.press(view, Phone.FIRE);
		// 112 is hidden, 113 and 114 are shown
		Phone.assertCursor(view, Phone.DOWN, 1, 3, 4);
		Phone.press(view, Phone.FIRE);
		assertEquals(23, menu.SCREEN);
		assertEquals(2, menu.keyRight);
		Phone.press(view, Phone.FIRE);
		Phone.assertRequest("http://localhost:8080/buy");
		assertEquals(4, menu.SCREEN);
		// one language: no language entry in the options or the in-game menu
		Phone.toMainMenu(view);
		Phone.press(view, Phone.DOWN, Phone.FIRE);
		Phone.assertCursor(view, Phone.DOWN, 1, 0);
		synchronized (view) {
			menu.SCREEN = 14;
			menu.updateKeysForScreen();
		}
		// Six entries, ids 11 to 16, so menuDepth is 5 here: down from 0 skips offset 1, id 12,
		// and wraps after 5.
		Phone.assertCursor(view, Phone.DOWN, 2, 3, 4, 5, 0);
		// exit asks first
		Phone.toMainMenu(view);
		// Up from offset 0 wraps to offset 6, entry 116, which opens the exit question.
		Phone.press(view, Phone.UP, Phone.FIRE);
		assertEquals(19, menu.SCREEN);
		Phone.press(view, Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
		assertEquals(19, menu.SCREEN);
		Phone.press(view, Phone.LEFT_SOFT);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
		// stop ran before notifyDestroyed, so the loop's thread reference is already cleared.
		assertNull(view.thread);
	}
}
