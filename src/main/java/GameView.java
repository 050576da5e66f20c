/*
 * Reads the JAD properties, loads the backdrop, title image, menu and level, then runs a thread
 * that calls act and draw every 50 ms. act reads the held keys, moves the shared menu cursor or
 * selected row, and changes menu.SCREEN by a table for each screen. It then clears every key. draw
 * paints the current SCREEN and its two soft-key labels. Menu entries are numeric ids that choose
 * maps to screens and settings. isHidden drops the entries whose URL or second language is
 * missing. act and the key callbacks lock the view, so keys change only between steps.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's canvas: its settings and state, and the frame loop that acts on the keys for the
 * current SCREEN and draws it.
 */
public class GameView extends BaseCanvas implements Runnable, Constants {

	GameMIDlet midlet;
	Thread thread;
	Level level;
	SoundPlayer sound;
	Graphics graphics;
	Random random;

	public int stage;
	public boolean firstRun;
	public boolean flagS;
	public boolean soundOn;
	public boolean flagE;
	public boolean flagG;
	public boolean flagA;
	public boolean flagD;
	public String selectedLanguage;
	public String language;
	public boolean languageLoaded;
	public String[] languageList;
	public int languageCount;
	public int playerXFixed;
	public int playerYFixed;
	public int cameraX;
	public int cameraY;
	public int lastX;
	public int lastY;
	public int drawX;
	public int drawY;
	public boolean isDemo;
	public int playerLives;
	public int progressA;
	public int progressB;
	public int progressC;
	public int progressD;
	public int progressE;
	public int pathIndex;
	public int itemCount;
	public int entityCount;
	public int[][] entities;
	public Sprite[][] sprites;
	public SpriteSheet backdrop;
	public GameFont font;
	public int fontColor;
	public String demoUrl;
	public String portalUrl;
	public String partnerUrl;
	public String region;
	public String version;
	public String textBlock;
	public Image loadingImage;
	public Image logoImage;
	public Image titleImage;
	public int screenReturn;
	/** Where the help, about, controls and language pages go back to. */
	int pageReturn;
	/** Whether SCREEN 11 starts a new game rather than continuing the saved one. */
	boolean newGame;

	public GameView(GameMIDlet midlet) {
		this.midlet = midlet;
		// For a GameCanvas this is the off-screen buffer that flushGraphics puts on screen.
		this.graphics = this.getGraphics();
		this.version = midlet.getAppProperty("MIDlet-Version");
		this.region = midlet.getAppProperty("Region");
		this.portalUrl = midlet.getAppProperty("Portal-URL");
		this.partnerUrl = midlet.getAppProperty("Partner-URL");
		this.isDemo = "true".equals(midlet.getAppProperty("Demo"));
		this.languageList = Resources.split(midlet.getAppProperty("Languages"), ',');
		this.languageCount = this.languageList.length;
		this.backdrop = Resources.loadSpriteSheet(BACKDROP);
		// The frame list is the id after the sheet's, and setFrames binds it to the sheet's image.
		this.backdrop.setFrames(Resources.loadFrameSets(BACKDROP + 1));
		this.titleImage = Resources.getImage(TITLE);
		this.menu = new MenuScreen(this);
		this.level = new Level(this);
		// Mode 1 reads back the stored options, as LoadingTest checks by seeing soundOn restored;
		// act calls mode 0 after it changes them.
		this.menu.syncOptions((byte) 1, 1, 0);
		this.menu.loadLanguage();
		this.menu.updateKeysForScreen();
	}

	public String localString(int id) {
		return this.getString(id);
	}

	/**
	 * Picks the language of the phone's locale when the settings list it, else the first listed.
	 */
	public void readLanguage() {
		String locale = System.getProperty("microedition.locale");
		this.selectedLanguage = this.languageList[0];
		// The loop does not stop at a match, so the last listed language that prefixes the locale
		// wins. With the list en,fr the locale fr-FR gives fr, and de-DE gives en, the first.
		for (int index = 0; index < this.languageCount; ++index) {
			if (locale != null && locale.startsWith(this.languageList[index])) {
				this.selectedLanguage = this.languageList[index];
			}
		}
	}

	public void setLanguage(String code) {
		this.language = code;
		// Only "fr" gets the French block and every other code gets English; the block is split
		// into lines that getString indexes by id.
		this.strings = Resources.split(Resources.loadTextBlock(code.equals("fr") ? STRINGS_FR : STRINGS_EN), '\n');
	}

	public void loadFonts(String code) {
		for (int index = 0; index < 3; ++index) {
			// Font n reads its frame list from FONTS + 2n + 1 and binds it to the sheet at FONTS +
			// 2n; only the frames are kept.
			this.menu.fonts[index] = Resources.loadFrameSets(FONTS + 2 * index + 1);
			Resources.loadSpriteSheet(FONTS + 2 * index).setFrames(this.menu.fonts[index]);
		}
	}

	public void loadDemoUrl(String code) {
		// null when the JAD has no entry for the code, which hides entry 114 and skips the request
		// on screen 23.
		this.demoUrl = this.midlet.getAppProperty("Demo-URL-" + code);
	}

	/**
	 * The backdrop, then each entity's sprite at its tile.
	 */
	public void drawGame() {
		this.menu.clearScreen();
		for (int index = 0; index < this.entityCount; ++index) {
			// Entity columns 0 and 1 are tiles of 16 px, so tile (3, 2) is drawn at (48, 32); row
			// 9 of sprites is built by Level.load.
			this.sprites[9][index].setPosition(this.entities[index][0] * 16, this.entities[index][1] * 16);
			this.sprites[9][index].paint(this.graphics);
		}
	}

	void start() {
		// Does nothing while a thread is set, so repeated starts keep a single loop.
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	void stop() {
		// Clearing the field is the stop signal: run sees that it is no longer the current thread
		// and exits after its frame, and nothing interrupts it.
		this.thread = null;
	}

	public void run() {
		// After stop and then start, the old thread fails this test and exits while the new one
		// takes over.
		while (this.thread == Thread.currentThread()) {
			this.act();
			this.draw();
			try {
				// About 20 frames a second, plus the time act and draw take.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Acts on the held keys for the current SCREEN, then clears them, so one press is one step.
	 */
	synchronized void act() {
		MenuScreen menu = this.menu;
		int screen = menu.SCREEN;
		// Selection is the left soft key (id 13) or whatever menu.isFireOrKey5Held reports; going
		// back is the right soft key (id 14) only.
		boolean left = this.isKeyHeld((byte) 13) || menu.isFireOrKey5Held();
		boolean right = this.isKeyHeld((byte) 14);
		boolean up = menu.isUpHeld() || menu.isKey2Held();
		boolean down = menu.isDownHeld() || menu.isKey8Held();
		// Screens 4, 7, 14 and 17 are lists of entry ids from first to last, and menu.cursor is an
		// offset into the list shown.
		if (screen == 4 || screen == 7 || screen == 14 || screen == 17) {
			// The main menu starts at 109 only when menu.saved is set, else at 110. Options run 50
			// to 51, or to 52 with more than one language. The game menu runs 11 to 11 +
			// menu.menuDepth, and screen 17 runs 8 to 10.
			int first = screen == 4 ? (menu.saved ? 109 : 110) : screen == 7 ? 50 : screen == 14 ? 11 : 8;
			int last = screen == 4 ? 116 : screen == 7 ? (this.languageCount > 1 ? 52 : 51) : screen == 14 ? 11 + menu.menuDepth : 10;
			// Up adds count - 1, which is one step back modulo the count, and down adds 1: with 7
			// entries (110 to 116), up from 0 gives 6.
			int step = up ? last - first : down ? 1 : 0;
			while (step > 0) {
				menu.cursor = (byte) ((menu.cursor + step) % (last - first + 1));
				// A hidden entry is passed by repeating the same step, so in the demo, with no
				// portal URL, down from 1 lands on 3 and skips 112.
				step = this.isHidden(first + menu.cursor) ? step : 0;
			}
			if (left) {
				// Acts on the entry under the cursor after this frame's move.
				this.choose(first + menu.cursor);
			}
		}
		if (screen == 6 || screen == 8 || screen == 9 || screen == 23 || screen == 28) {
			// On the controls, about, help, extras and intro pages, up and down just shift
			// menu.selectedRow by one.
			menu.selectedRow += down ? 1 : up ? -1 : 0;
		}
		switch (screen) {
			case 1:
				if (left || right) {
					// Left answers yes to sound and right answers no; the answer is stored with
					// mode 0 before loading starts on screen 2.
					this.soundOn = left;
					menu.syncOptions((byte) 0, 1, 0);
					menu.SCREEN = 2;
				}
				break;
			case 3:
				if (menu.isAnyKeyHeld()) {
					menu.SCREEN = 4;
				}
				break;
			case 7:
				if (right) {
					menu.syncOptions((byte) 0, 1, 0);
					menu.SCREEN = 4;
				}
				break;
			case 6:
			case 8:
			case 9:
				if (right) {
					// Goes back to whichever menu choose recorded when it opened the page.
					menu.SCREEN = this.pageReturn;
				}
				break;
			case 17:
				menu.SCREEN = right ? 4 : menu.SCREEN;
				break;
			case 11:
				// A new game resets the level to stage 1 and queues the message ids. A continued
				// game keeps what entry 109 loaded, and either way play moves on to screen 27.
				if (this.newGame) {
					this.stage = 1;
					this.level.reset();
					menu.objectiveId = 33;
					menu.pendingMessage = 45;
				}
				menu.SCREEN = 27;
				break;
			case 12:
				// The three checks run in order and later ones win: a selection opens 29 and
				// clears the pending message, but right soft still ends on 14.
				if (menu.isFireOrKey5Held()) {
					menu.SCREEN = 29;
				}
				if (menu.isAnyKeyHeld()) {
					menu.pendingMessage = -1;
				}
				if (right) {
					menu.SCREEN = 14;
				}
				break;
			case 13:
				if (up) {
					// Up and down move over languageCount entries; selecting loads that language,
					// stores the options and goes back to the opener.
					menu.selectedRow = menu.prevIndex(this.languageCount - 1);
				} else if (down) {
					menu.selectedRow = menu.nextIndex(this.languageCount - 1);
				} else if (left) {
					this.selectedLanguage = this.languageList[menu.selectedRow];
					this.languageLoaded = true;
					menu.loadLanguage();
					menu.syncOptions((byte) 0, 1, 0);
					menu.SCREEN = this.pageReturn;
				}
				break;
			case 18:
				menu.SCREEN = left ? 26 : right ? 14 : 18;
				break;
			case 19:
				if (left) {
					// stop comes first, so run leaves its loop after this frame's draw; DemoTest
					// checks that thread is null afterwards.
					this.stop();
					this.midlet.notifyDestroyed();
				} else if (right) {
					menu.SCREEN = 4;
				}
				break;
			case 23:
				// The request is made only when a demo URL exists; either soft key then returns to
				// the main menu.
				if (left && this.demoUrl != null) {
					this.request(this.demoUrl);
				}
				menu.SCREEN = left || right ? 4 : 23;
				break;
			case 25:
				if (left) {
					// Clearing saved and storing the options means the main menu no longer starts
					// at 109.
					menu.saved = false;
					menu.syncOptions((byte) 0, 1, 0);
					menu.SCREEN = 28;
				} else if (right) {
					menu.SCREEN = 4;
				}
				break;
			case 26:
				if (left) {
					// Yes stores progress and stats with mode 0, the mode used after option
					// changes; either answer returns to the main menu.
					menu.syncProgress((byte) 0, 2, 0);
					menu.syncStats((byte) 0, 3, 0);
				}
				menu.SCREEN = left || right ? 4 : 26;
				break;
			case 27:
				menu.SCREEN = left ? 12 : 27;
				break;
			case 28:
				if (left) {
					// The intro always leads to a new game; only entry 109 clears newGame.
					this.newGame = true;
					menu.SCREEN = 11;
				}
				break;
			case 29:
				menu.SCREEN = left ? 12 : right ? 14 : 29;
				break;
			case 34:
				menu.SCREEN = menu.isAnyKeyHeld() ? 14 : 34;
				break;
			case 35:
				menu.SCREEN = right ? 4 : 35;
		}
		// Phone relies on id 4 going false here to know that its press was handled.
		for (int id = 0; id < this.keys.length; ++id) {
			this.keys[id] = false;
		}
		// The soft-key labels are recomputed only when this step changed the screen.
		if (menu.SCREEN != screen) {
			menu.updateKeysForScreen();
		}
	}

	/**
	 * The entries that drawMenuItems leaves out.
	 */
	boolean isHidden(int item) {
		if (this.menu.SCREEN == 4) {
			// 112 needs a portal URL, 113 a partner URL, and 114 both the demo flag and a demo
			// URL.
			return item == 112 && this.portalUrl == null || item == 113 && this.partnerUrl == null || item == 114 && !(this.isDemo && this.demoUrl != null);
		}
		// Entry 12, the game menu's language entry, is hidden when there is one language; the
		// options list drops its own language entry by shortening last instead.
		return this.menu.SCREEN == 14 && item == 12 && this.languageCount <= 1;
	}

	/**
	 * Acts on a menu entry; entry ids are unique across the four menus.
	 */
	void choose(int item) {
		MenuScreen menu = this.menu;
		// Set for every entry, even those that stay on this screen, so pages and the language list
		// go back to the menu that opened them.
		this.pageReturn = menu.SCREEN;
		switch (item) {
			case 8:
				menu.SCREEN = 8;
				break;
			case 9:
			case 15:
				menu.SCREEN = 9;
				break;
			case 10:
				menu.SCREEN = 6;
				break;
			case 11:
				menu.SCREEN = this.screenReturn;
				break;
			case 12:
			case 52:
				menu.SCREEN = 13;
				// Puts the selection on the current language; with no match selectedRow keeps its
				// old value.
				for (int index = 0; index < this.languageCount; ++index) {
					if (this.languageList[index].equals(this.language)) {
						menu.selectedRow = index;
					}
				}
				break;
			case 13:
			case 50:
				this.soundOn = !this.soundOn;
				break;
			case 14:
			case 51:
				menu.vibrationOn = !menu.vibrationOn;
				break;
			case 16:
				menu.SCREEN = 18;
				break;
			case 109:
				// Loads stats and then progress with mode 1, as syncOptions does on start, and
				// marks the game as continued.
				menu.syncStats((byte) 1, 3, 0);
				menu.syncProgress((byte) 1, 2, 0);
				this.newGame = false;
				menu.SCREEN = 11;
				break;
			case 110:
				// A new game over a save asks first on screen 25; with no save it goes straight to
				// the intro.
				menu.SCREEN = menu.saved ? 25 : 28;
				break;
			case 111:
				menu.SCREEN = 7;
				break;
			case 112:
				this.request(this.portalUrl);
				break;
			case 113:
				this.request(this.partnerUrl);
				break;
			case 114:
				menu.SCREEN = 23;
				break;
			case 115:
				menu.SCREEN = 17;
				break;
			case 116:
				menu.SCREEN = 19;
		}
	}

	void request(String url) {
		try {
			// Hands the URL to the platform; a ConnectionNotFoundException is ignored and the
			// screen is not changed.
			this.midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
		}
	}

	void draw() {
		MenuScreen menu = this.menu;
		switch (menu.SCREEN) {
			case 1:
				menu.drawGameLogo();
				break;
			case 2:
				menu.updateLoading();
				break;
			case 3:
				menu.drawSplashScreen();
				break;
			case 4:
				menu.drawMainMenu();
				break;
			case 6:
				menu.drawControlsPage();
				break;
			case 7:
				menu.drawOptionsMenu();
				break;
			case 8:
				menu.drawAboutPage();
				break;
			case 9:
				menu.drawHelpPage();
				break;
			case 11:
				menu.drawLoadingMessage();
				break;
			case 12:
				this.drawGame();
				menu.drawHint();
				break;
			case 13:
				menu.drawLanguageList();
				break;
			case 14:
				menu.drawGameMenu();
				break;
			case 17:
				menu.drawInfoMenu();
				break;
			case 18:
				menu.drawConfirm();
				break;
			case 19:
				menu.drawExitQuestion();
				break;
			case 23:
				menu.drawExtras();
				break;
			case 25:
				menu.drawNotice();
				break;
			case 26:
				menu.drawSaveQuestion();
				break;
			case 27:
				menu.drawTitleLabel();
				break;
			case 28:
				menu.drawIntro();
				break;
			case 29:
				menu.drawObjective();
				break;
			case 34:
			case 35:
				menu.drawPausedScreen();
		}
		// Labels are string ids, and a negative id shows no label; each label sits 3 px in from
		// its bottom corner.
		if (menu.keyLeft >= 0) {
			menu.drawTextAt(this.localString(menu.keyLeft), 3, this.getHeight() - 3, Graphics.BOTTOM | Graphics.LEFT, 0);
		}
		if (menu.keyRight >= 0) {
			menu.drawTextAt(this.localString(menu.keyRight), this.getWidth() - 3, this.getHeight() - 3, Graphics.BOTTOM | Graphics.RIGHT, 0);
		}
		menu.flushScreen(0);
	}

	/**
	 * Loading goes on to the pause screen once hidden; a game in play pauses.
	 */
	protected synchronized void hideNotify() {
		if (this.menu.SCREEN == 2) {
			// Loading is not cut short: the flag only marks it, and LoadingTest sees loading end
			// on screen 35.
			this.menu.pendingNext = true;
		} else if (this.menu.SCREEN == 12 || this.menu.SCREEN == 29) {
			this.menu.SCREEN = 34;
			this.menu.updateKeysForScreen();
		}
	}
}
