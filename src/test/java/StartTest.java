/*
 * Starts a fresh view with no stored options and checks it opens on screen 1 with syncOptions
 * defaults, English strings, soft key codes 0 and 2, version 1.0.0 and fonts[2] loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsOnTheSoundQuestionWithOptionsAndLanguage() {
		GameView view = Phone.start("game.jad");
		MenuScreen menu = view.menu;
		assertEquals(1, menu.SCREEN);
		// no options record yet: the defaults of syncOptions
		assertTrue(view.soundOn);
		assertEquals(1, view.stage);
		assertEquals("en", view.language);
		assertEquals("OK", view.localString(0));
		assertEquals(0, menu.keyLeft);
		assertEquals(2, menu.keyRight);
		assertEquals("1.0.0", view.version);
		assertNotNull(menu.fonts[2]);
	}
}
