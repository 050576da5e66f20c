/*
 * Checks that MenuScreen's syncOptions, syncProgress and syncStats write GameView and Level fields
 * into numbered records and read them back. A first argument of 0 writes and 1 reads; the second
 * names the record. Every test shares one view and menu, started once, so a test that changes a
 * flag others depend on sets it back before it ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordsTest {

	static GameView view;
	static MenuScreen menu;

	@BeforeClass
	public static void start() {
		RecordsTest.view = Phone.startLoaded("game.jad");
		RecordsTest.menu = RecordsTest.view.menu;
	}

	@Test
	public void optionsRoundTrip() {
		GameView view = RecordsTest.view;
		view.stage = 3;
		RecordsTest.menu.saved = true;
		view.firstRun = true;
		view.soundOn = false;
		RecordsTest.menu.vibrationOn = false;
		view.flagE = true;
		view.selectedLanguage = "fr";
		view.languageLoaded = true;
		view.flagA = false;
		// After writing the options, the shared BaseCanvas.buffer is expected to be null.
		RecordsTest.menu.syncOptions((byte) 0, 1, 0);
		assertNull(BaseCanvas.buffer);
		// Every field is set to the opposite of what was written, so each assert below passes only
		// if the read overwrote it.
		view.stage = 0;
		RecordsTest.menu.saved = false;
		view.firstRun = false;
		view.soundOn = true;
		RecordsTest.menu.vibrationOn = true;
		view.flagE = false;
		view.selectedLanguage = null;
		view.languageLoaded = false;
		view.flagA = true;
		RecordsTest.menu.syncOptions((byte) 1, 1, 0);
		assertEquals(3, view.stage);
		assertTrue(RecordsTest.menu.saved);
		assertTrue(view.firstRun);
		assertFalse(view.soundOn);
		assertFalse(RecordsTest.menu.vibrationOn);
		assertTrue(view.flagE);
		assertEquals("fr", view.selectedLanguage);
		assertTrue(view.languageLoaded);
		assertFalse(view.flagA);
	}

	@Test
	public void defaultsWhenNothingIsStored() {
		GameView view = RecordsTest.view;
		// Record 9 is never written, so it stays empty for the default cases below.
		assertNull(view.loadRecord(9));
		view.soundOn = false;
		view.stage = 4;
		view.flagG = false;
		RecordsTest.menu.saved = true;
		// Reading options from the empty record replaces every value set just above with a
		// default: sound on, stage 1, flagG true, saved false.
		RecordsTest.menu.syncOptions((byte) 1, 9, 0);
		assertTrue(view.soundOn);
		assertEquals(1, view.stage);
		assertTrue(view.flagG);
		assertFalse(RecordsTest.menu.saved);
		view.playerLives = 3;
		// An empty progress record leaves lives at 0 rather than keeping the 3 set before.
		RecordsTest.menu.syncProgress((byte) 1, 9, 0);
		assertEquals(0, view.playerLives);
	}

	@Test
	public void progressLayouts() {
		GameView view = RecordsTest.view;
		view.isDemo = false;
		view.firstRun = false;
		// Negative values and 1000, which does not fit in a byte, show the layout keeps sign and
		// wider values.
		view.playerXFixed = -300;
		view.cameraY = 1000;
		view.lastY = 7;
		view.drawY = -2;
		view.playerLives = 5;
		RecordsTest.menu.syncProgress((byte) 0, 2, 0);
		view.playerXFixed = view.cameraY = view.lastY = view.drawY = view.playerLives = 0;
		RecordsTest.menu.syncProgress((byte) 1, 2, 0);
		assertEquals(-300, view.playerXFixed);
		assertEquals(1000, view.cameraY);
		assertEquals(7, view.lastY);
		assertEquals(-2, view.drawY);
		assertEquals(5, view.playerLives);
		// on a first run only the lives are stored, and a demo's first run stores nothing
		view.firstRun = true;
		view.playerLives = 4;
		RecordsTest.menu.syncProgress((byte) 0, 2, 0);
		// Only the first three bytes are compared: the lives value 4 sits at index 1, with zeros
		// on both sides.
		assertArrayEquals(new byte[] {0, 4, 0}, java.util.Arrays.copyOf(view.loadRecord(2), 3));
		view.isDemo = true;
		RecordsTest.menu.syncProgress((byte) 0, 2, 0);
		// After the demo's first-run write, byte 1 no longer holds the 4 written just before.
		assertEquals(0, view.loadRecord(2)[1]);
		RecordsTest.menu.syncProgress((byte) 1, 2, 0);
		assertEquals(0, view.playerLives);
		// Put back so later tests see a normal, non-first run.
		view.isDemo = false;
		view.firstRun = false;
	}

	@Test
	public void statsRoundTripAndRules() {
		GameView view = RecordsTest.view;
		Level level = view.level;
		view.progressA = 11;
		view.pathIndex = -1;
		view.progressE = 300;
		level.timerOn = true;
		RecordsTest.menu.objectiveId = 33;
		view.flagD = true;
		// A few scattered cells, one of them negative, check that the level tables survive the
		// round trip.
		level.itemData[2][22] = 9;
		level.itemData[1][13] = -5;
		level.entityData[1][3] = 6;
		// Nine-column rows chosen to hit the load rules: row 0 has column 7 zero, row 1 has column
		// 2 one and column 3 zero, row 2 triggers neither.
		view.entities[0] = new int[] {1, 2, 0, 1, 1, 0, 0, 0, 8};
		view.entities[1] = new int[] {3, 4, 1, 0, 0, 0, 0, 1, 0};
		view.entities[2] = new int[] {5, 6, 2, 2, 2, 0, 0, 1, 0};
		RecordsTest.menu.saved = false;
		RecordsTest.menu.syncStats((byte) 0, 3, 0);
		assertTrue(RecordsTest.menu.saved);
		// the options were rewritten with the saved flag
		RecordsTest.menu.saved = false;
		// Reading the options back shows saved was written into the record, not only set in
		// memory.
		RecordsTest.menu.syncOptions((byte) 1, 1, 0);
		assertTrue(RecordsTest.menu.saved);

		// Clearing level state and zeroing the view fields means the asserts below can pass only
		// through the read.
		level.reset();
		view.progressA = view.pathIndex = view.progressE = 0;
		RecordsTest.menu.objectiveId = -1;
		view.flagD = false;
		// Flipped after the options were stored, so a reload of the options shows itself by
		// flipping it back.
		view.soundOn = !view.soundOn;
		boolean soundOn = view.soundOn;
		RecordsTest.menu.syncStats((byte) 1, 3, 0);
		assertEquals(11, view.progressA);
		assertEquals(-1, view.pathIndex);
		assertEquals(300, view.progressE);
		assertTrue(level.timerOn);
		assertEquals(33, RecordsTest.menu.objectiveId);
		assertTrue(view.flagD);
		assertEquals(9, level.itemData[2][22]);
		assertEquals(-5, level.itemData[1][13]);
		assertEquals(6, level.entityData[1][3]);
		// column 7 zero sets column 4 to -1
		assertArrayEquals(new int[] {1, 2, 0, 1, -1, 0, 0, 0, 8}, view.entities[0]);
		// column 3 zero with column 2 one forces frame 2, on the sprite too
		assertEquals(2, view.entities[1][4]);
		assertEquals(2, view.sprites[9][1].getFrame());
		assertArrayEquals(new int[] {5, 6, 2, 2, 2, 0, 0, 1, 0}, view.entities[2]);
		// the options are reloaded after the stats, stored or not
		assertEquals(!soundOn, view.soundOn);
		view.soundOn = soundOn;
		// Record 9 holds no stats, yet the stored sound flag still comes back.
		RecordsTest.menu.syncStats((byte) 1, 9, 0);
		assertEquals(!soundOn, view.soundOn);
	}
}
