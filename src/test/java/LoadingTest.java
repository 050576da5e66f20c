/*
 * Starts the full build once, for all tests. It answers the sound question with no and checks what
 * loading set up: the level rows, the sprites, the stored options and the pause when hidden. Then
 * it compares MenuScreen's width tables with BaseCanvas's frame widths, character by character and
 * font by font. Every test shares the one view, and the width tests change the current font and
 * the language field on it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoadingTest {

	/**
	 * ASCII from ' ' to '_' and from '{' to '~', then characters above '~'; lower case is left out
	 * because it maps to the space's slot.
	 */
	static final String CAPITALS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_{|}~ÀÂÁÄÈÉÊÓÖÍÌÚÜÙ¡¿ßÛÔÑÇæÃÕÏ";

	static GameView view;
	static MenuScreen menu;

	@BeforeClass
	public static void start() {
		LoadingTest.view = Phone.start("game.jad");
		LoadingTest.menu = LoadingTest.view.menu;
	}

	@Test
	public void soundQuestionLoadsToTheSplashAndMainMenu() {
		Phone.press(LoadingTest.view, Phone.RIGHT_SOFT);
		assertFalse(LoadingTest.view.soundOn);
		assertEquals(2, LoadingTest.menu.SCREEN);
		// Loading spans several frames; screen 3 is the splash.
		Phone.waitFor(() -> LoadingTest.menu.SCREEN == 3);
		assertNotNull(LoadingTest.menu.menu.frames[0].image);
		assertNotNull(LoadingTest.view.loadingImage);
		assertNotNull(LoadingTest.view.sound);
		// The test level has three item rows and three entity rows, and entity 2's column 4 picks
		// frame 2 of its three square frames.
		assertEquals(3, LoadingTest.view.itemCount);
		assertEquals(3, LoadingTest.view.entityCount);
		assertEquals(2, LoadingTest.view.sprites[9][2].getFrame());
		assertEquals(3, LoadingTest.view.sprites[9][2].getRawFrameCount());
		// the answer was saved with the options
		LoadingTest.view.soundOn = true;
		LoadingTest.menu.syncOptions((byte) 1, 1, 0);
		// Mode 1 read the stored false back over the true just set.
		assertFalse(LoadingTest.view.soundOn);
		// Any key, here '7', leaves the splash for the main menu.
		Phone.press(LoadingTest.view, '7');
		assertEquals(4, LoadingTest.menu.SCREEN);
		assertEquals(0, LoadingTest.menu.keyLeft);
		// hidden while loading: loading ends on the pause screen, whose back key opens the menu
		synchronized (LoadingTest.view) {
			LoadingTest.menu.SCREEN = 2;
			LoadingTest.view.hideNotify();
		}
		Phone.waitFor(() -> LoadingTest.menu.SCREEN == 35);
		assertEquals(1, LoadingTest.menu.keyRight);
		Phone.press(LoadingTest.view, Phone.RIGHT_SOFT);
		assertEquals(4, LoadingTest.menu.SCREEN);
	}

	@Test
	public void charWidthSlots() {
		LoadingTest.view.setFont(LoadingTest.menu.fonts[0]);
		// accented capitals take glyphIndex - 32, lower case takes the space's slot
		assertEquals(Callback.glyphWidths[0][102 - 32] + 1, LoadingTest.menu.charWidth('É', 0));
		assertEquals(LoadingTest.menu.fonts[0][70].width + 1, LoadingTest.view.getCharWidth('É'));
		assertEquals(LoadingTest.menu.charWidth(' ', 1), LoadingTest.menu.charWidth('q', 1));
		assertEquals(LoadingTest.view.getCharWidth(' '), LoadingTest.view.getCharWidth('q'));
		// a character above '~' with no glyph falls back to 5
		assertEquals(5, LoadingTest.menu.charWidth('€', 0));
		assertEquals(5, LoadingTest.view.getCharWidth('€'));
	}

	@Test
	public void polishAndCzechOverrides() {
		// Only the language field is set, not the string table, so just charWidth's language
		// checks change.
		LoadingTest.view.language = "pl";
		assertEquals(5, LoadingTest.menu.charWidth('&', 0));
		assertEquals(6, LoadingTest.menu.charWidth('#', 2));
		assertEquals(6, LoadingTest.menu.charWidth('"', 0));
		assertEquals(Callback.glyphWidths[1]['&' - 32] + 1, LoadingTest.menu.charWidth('&', 1));
		LoadingTest.view.language = "cz";
		assertEquals(7, LoadingTest.menu.charWidth('$', 2));
		assertEquals(Callback.glyphWidths[0]['&' - 32] + 1, LoadingTest.menu.charWidth('&', 0));
		LoadingTest.view.language = "en";
	}

	@Test
	public void measureTextAgreesWithTheFonts() {
		for (int font = 0; font < 3; ++font) {
			LoadingTest.view.setFont(LoadingTest.menu.fonts[font]);
			for (int pos = 0; pos < CAPITALS.length(); ++pos) {
				String c = CAPITALS.substring(pos, pos + 1);
				// The character doubles as the failure message, so a mismatch names it.
				assertEquals(c, LoadingTest.menu.measureText(c, font), LoadingTest.menu.measureWidth(c));
			}
		}
	}
}
