/*
 * Drives the menus with simulated key presses through Phone and checks MenuScreen.SCREEN, the
 * cursor row and effects on GameView. Before each test the view is returned to the main menu,
 * screen 4. The view and menu are shared across tests, so fields a test changes (saved, URLs,
 * vibration, language) are restored at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreensTest {

	static GameView view;
	static MenuScreen menu;

	@BeforeClass
	public static void start() {
		ScreensTest.view = Phone.startLoaded("game.jad");
		ScreensTest.menu = ScreensTest.view.menu;
	}

	@Before
	public void toMainMenu() {
		// Each test starts from the main menu with the cursor at row 0.
		Phone.toMainMenu(ScreensTest.view);
	}

	@Test
	public void mainMenuSkipsHiddenEntriesAndFollowsLinks() {
		// a portal URL, no partner URL, not a demo: 113 and 114 are hidden
		Phone.assertCursor(ScreensTest.view, Phone.DOWN, 1, 2, 5, 6, 0);
		// The '2' key walks the same rows in reverse, wrapping from 0 to 6.
		Phone.assertCursor(ScreensTest.view, '2', 6, 5, 2);
		// FIRE on row 2 opens the portal URL.
		Phone.press(ScreensTest.view, Phone.FIRE);
		Phone.assertRequest("http://localhost:8080/games");
		// saved, the menu starts at 109; without a portal URL but with a partner URL, 112 is hidden
		Phone.toMainMenu(ScreensTest.view);
		ScreensTest.menu.saved = true;
		ScreensTest.view.portalUrl = null;
		ScreensTest.view.partnerUrl = "http://localhost:8080/partner";
		// With a save present, rows 3 and 5 are skipped and row 7 appears.
		Phone.assertCursor(ScreensTest.view, Phone.DOWN, 1, 2, 4, 6, 7, 0);
		// From row 0, three UP presses go 7, 6, 4, and the left soft key on row 4 opens the
		// partner URL.
		Phone.press(ScreensTest.view, Phone.UP, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		Phone.assertRequest("http://localhost:8080/partner");
		ScreensTest.menu.saved = false;
		ScreensTest.view.portalUrl = "http://localhost:8080/games";
		ScreensTest.view.partnerUrl = null;
	}

	@Test
	public void optionsToggleAndSave() {
		// Row 1 of the main menu opens the options, screen 7.
		Phone.press(ScreensTest.view, Phone.DOWN, Phone.FIRE);
		assertEquals(7, ScreensTest.menu.SCREEN);
		boolean soundOn = ScreensTest.view.soundOn;
		// FIRE toggles row 0 (sound), then DOWN and FIRE toggles row 1 (vibration).
		Phone.press(ScreensTest.view, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals(!soundOn, ScreensTest.view.soundOn);
		assertFalse(ScreensTest.menu.vibrationOn);
		// The options list has rows 0 to 2 and wraps.
		Phone.assertCursor(ScreensTest.view, Phone.DOWN, 2, 0);
		// Leaving with the right soft key returns to the main menu and stores the options.
		Phone.press(ScreensTest.view, Phone.RIGHT_SOFT);
		assertEquals(4, ScreensTest.menu.SCREEN);
		ScreensTest.view.soundOn = soundOn;
		ScreensTest.menu.vibrationOn = true;
		// The in-memory values are reverted, so only the stored record can bring back the toggled
		// ones.
		ScreensTest.menu.syncOptions((byte) 1, 1, 0);
		assertEquals(!soundOn, ScreensTest.view.soundOn);
		assertFalse(ScreensTest.menu.vibrationOn);
		ScreensTest.menu.vibrationOn = true;
	}

	@Test
	public void languageSwitchesFromOptionsAndBack() {
		// UP from row 0 wraps to row 2 of the options, which opens the language list, screen 13.
		Phone.press(ScreensTest.view, Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE);
		assertEquals(13, ScreensTest.menu.SCREEN);
		assertEquals(0, ScreensTest.menu.selectedRow);
		Phone.press(ScreensTest.view, Phone.DOWN);
		assertEquals(1, ScreensTest.menu.selectedRow);
		// DOWN then UP lands back on row 1.
		Phone.press(ScreensTest.view, Phone.DOWN, Phone.UP);
		assertEquals(1, ScreensTest.menu.selectedRow);
		// The left soft key picks row 1, here French, reloads the strings and goes back to the
		// options; the portal URL survives the reload.
		Phone.press(ScreensTest.view, Phone.LEFT_SOFT);
		assertEquals(7, ScreensTest.menu.SCREEN);
		assertEquals("fr", ScreensTest.view.language);
		assertEquals("RETOUR", ScreensTest.view.localString(1));
		assertTrue(ScreensTest.view.languageLoaded);
		assertEquals("http://localhost:8080/games", ScreensTest.view.portalUrl);
		// the logos are 1024 ids apart; the test resources hold a Russian one
		ScreensTest.view.selectedLanguage = "ru";
		ScreensTest.menu.loadLanguage();
		assertNotNull(ScreensTest.view.logoImage);
		// English is restored for the other tests.
		ScreensTest.view.selectedLanguage = "en";
		ScreensTest.menu.loadLanguage();
	}

	@Test
	public void textPageScrollsAndGoesBack() {
		// From row 0, UP twice goes 6 then 5; row 5 opens screen 17.
		Phone.press(ScreensTest.view, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(17, ScreensTest.menu.SCREEN);
		Phone.press(ScreensTest.view, Phone.DOWN, Phone.FIRE);
		assertEquals(9, ScreensTest.menu.SCREEN);
		// Holds only when keyLeft and keyRight add up to zero on this screen.
		assertEquals(6, ScreensTest.menu.keyLeft + ScreensTest.menu.keyRight + 6);
		// Twenty pages' worth of '8' is more than the text needs, so the row must stop at the end.
		for (int press = 0; press < 20; ++press) {
			Phone.press(ScreensTest.view, '8');
		}
		// drawText stops at the last page
		Phone.waitFor(() -> ScreensTest.menu.selectedRow == ScreensTest.menu.lastLineIndex - 8);
		assertTrue(ScreensTest.menu.selectedRow > 0);
		Phone.press(ScreensTest.view, Phone.UP);
		// UP scrolls one line, not a page.
		assertEquals(ScreensTest.menu.lastLineIndex - 9, ScreensTest.menu.selectedRow);
		Phone.press(ScreensTest.view, Phone.RIGHT_SOFT);
		assertEquals(17, ScreensTest.menu.SCREEN);
		Phone.press(ScreensTest.view, Phone.RIGHT_SOFT);
		assertEquals(4, ScreensTest.menu.SCREEN);
	}

	@Test
	public void newGameSaveAndContinue() {
		// Row 0 opens screen 28; FIRE there starts a game, which reaches screen 27 with stage 1
		// and objective 33.
		Phone.press(ScreensTest.view, Phone.FIRE);
		assertEquals(28, ScreensTest.menu.SCREEN);
		Phone.press(ScreensTest.view, Phone.FIRE);
		Phone.waitFor(() -> ScreensTest.menu.SCREEN == 27);
		assertEquals(1, ScreensTest.view.stage);
		assertEquals(33, ScreensTest.menu.objectiveId);
		// FIRE brings screen 12 with message 45 pending; '7' clears it to -1 and '5' moves on to
		// screen 29.
		Phone.press(ScreensTest.view, Phone.FIRE);
		assertEquals(12, ScreensTest.menu.SCREEN);
		assertEquals(45, ScreensTest.menu.pendingMessage);
		Phone.press(ScreensTest.view, '7');
		assertEquals(-1, ScreensTest.menu.pendingMessage);
		Phone.press(ScreensTest.view, '5');
		assertEquals(29, ScreensTest.menu.SCREEN);
		// the in-game menu resumes where the game was
		Phone.press(ScreensTest.view, Phone.RIGHT_SOFT, Phone.FIRE);
		assertEquals(29, ScreensTest.menu.SCREEN);
		Phone.press(ScreensTest.view, Phone.FIRE);
		// The view's lock is held around hideNotify; hiding during play switches to screen 34.
		synchronized (ScreensTest.view) {
			ScreensTest.view.hideNotify();
		}
		assertEquals(34, ScreensTest.menu.SCREEN);
		Phone.press(ScreensTest.view, '0');
		assertEquals(14, ScreensTest.menu.SCREEN);
		// quit to the main menu, saving
		Phone.press(ScreensTest.view, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
		assertEquals(26, ScreensTest.menu.SCREEN);
		// A marker value in the live state, so the continue below shows it came back from the
		// save.
		ScreensTest.view.entities[0][0] = 9;
		Phone.press(ScreensTest.view, Phone.LEFT_SOFT);
		assertEquals(4, ScreensTest.menu.SCREEN);
		assertTrue(ScreensTest.menu.saved);
		ScreensTest.view.level.reset();
		// With a save present, FIRE on row 0 continues the saved game.
		Phone.press(ScreensTest.view, Phone.FIRE);
		Phone.waitFor(() -> ScreensTest.menu.SCREEN == 27);
		assertEquals(9, ScreensTest.view.entities[0][0]);
		// a new game over a saved one asks first, then drops the save
		Phone.toMainMenu(ScreensTest.view);
		// Row 1 with a save opens the confirmation, screen 25; confirming goes to screen 28 and
		// clears saved.
		Phone.press(ScreensTest.view, Phone.DOWN, Phone.FIRE);
		assertEquals(25, ScreensTest.menu.SCREEN);
		Phone.press(ScreensTest.view, Phone.LEFT_SOFT);
		assertEquals(28, ScreensTest.menu.SCREEN);
		assertFalse(ScreensTest.menu.saved);
	}
}
