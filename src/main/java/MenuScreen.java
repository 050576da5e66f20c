/*
 * MenuScreen draws the game's menu, help and loading screens and saves or loads the options,
 * position and progress records through static read and write cursors kept on BaseCanvas. The
 * integer SCREEN picks the current screen: updateKeysForScreen turns it into a soft-key pair
 * through setKeyMapping, and drawMenuItems and drawText change row layout and fonts by it. Wrapped
 * text goes through drawText, which measures each character with the game's current font, breaks
 * the string into lines and scrolls the view by selectedRow; drawTextAt draws a single line.
 * updateLoading is called once per frame and loads resources at fixed loadStep values before it
 * switches SCREEN to 3. The three sync methods share BaseCanvas.record, buffer and cursor
 * positions, so their calls must not interleave, and syncStats ends by calling syncOptions on
 * record 1.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * From Callback this class reads the glyphWidths table that charWidth indexes by font variant.
 */
public class MenuScreen implements Constants, Callback {

	/**
	 * The owning view supplies canvas size, graphics, strings, fonts, record storage and key state
	 * to every method here.
	 */
	GameView game;
	/**
	 * SCREEN starts at 1. updateLoading sets it to 3, or to 35 when pendingNext is set, and layout
	 * and key mapping branch on its value.
	 */
	public int SCREEN = 1;
	public Image image;
	public boolean vibrationOn = true;
	public Image[] images = new Image[3];
	/**
	 * The three font frame sets are chosen by the fontIndex or variant values 0, 1 and 2 in
	 * drawText and drawTextAt. Nothing in this class fills them, so they must be assigned before
	 * any text is drawn.
	 */
	public FrameSet[][] fonts = new FrameSet[3][];
	public FrameSet[] sprites;
	/**
	 * The sheet is loaded at loadStep 10 and drawn by drawBackground, so it is null until loading
	 * passes that step.
	 */
	SpriteSheet menu;
	/**
	 * When this is zero or more, setKeyMapping clears both soft keys before applying a mode.
	 */
	int lastKey = -1;

	String title = "";
	String subtitle = "";
	/**
	 * These are the soft-key slots for the current screen, and -1 means no key.
	 */
	int keyLeft = -1;
	int keyRight = -1;
	/**
	 * This flag is set by a stats save and persisted in the options record. It switches the main
	 * menu between its two item ranges and moves the rows on screen 4.
	 */
	boolean saved = false;
	/**
	 * This is the string id shown by drawObjective and by the stage 6 title, and syncStats stores
	 * it as a short.
	 */
	public int objectiveId = -1;
	public boolean active;
	/**
	 * This is the string id drawn by drawHint; -1 suppresses the hint entirely.
	 */
	int pendingMessage = -1;

	int counter;
	boolean paused;
	int pageIndex;
	/**
	 * drawLanguageList fills one language name per language index, so the array caps the list at
	 * 19 languages.
	 */
	String[] labels = new String[19];
	/**
	 * This is the row shift of the item being drawn in drawMenuItems. It is negative when earlier
	 * rows are hidden and can be raised by one for some languages.
	 */
	int rowOffset = 0;
	/**
	 * The menu selection is passed to drawMenuItems as selected. It resets to 0 on every screen
	 * change except screens 4 and 23.
	 */
	byte cursor = 0;
	public int loadStep = 0;
	byte flags;
	boolean pendingNext = false;
	int menuDepth = 0;
	/**
	 * These statics are shared across instances. lineSpacing is rewritten by both drawText and
	 * drawTextAt with the current font height, so row pitch in menus and the language list follows
	 * whichever font was drawn last.
	 */
	static int glyphWidth;
	static int lineHeight;
	public static int lineSpacing;
	/**
	 * This field is the first visible wrapped line in drawText and also the highlighted row in the
	 * language list. drawText clamps it, so both uses see each other's changes.
	 */
	public int selectedRow = 0;
	/**
	 * This is the anchor passed with each drawn line. drawText resets it per call and per line
	 * from the caller's anchor, or sets it to 17 for heading lines.
	 */
	int anchorMode = 20;
	int textX = 10;
	/**
	 * Vertical pitch between wrapped lines: 18 px for fonts 0 and 2, and 12 px for font 1 except
	 * on screens 6, 8, 9, 27 and 28.
	 */
	int rowHeight = 18;
	int padding = 0;
	/**
	 * drawText sets this to 200 for '~' heading lines and to 0 otherwise.
	 */
	int COLOR = 0;
	/**
	 * This is the index of the last wrapped line from the most recent drawText call.
	 */
	int lastLineIndex = -1;
	int maxItems = 8;

	/**
	 * Both dimensions come from the game view on each call, so layouts follow the current canvas
	 * size.
	 */
	public int getWidth() {
		return game.getCanvasWidth();
	}

	public int getHeight() {
		return game.getCanvasHeight();
	}

	/**
	 * Only the view is stored here. Fonts, sprites and the menu sheet are assigned later, the
	 * latter two by updateLoading.
	 */
	public MenuScreen(GameView gv) {
		game = gv;
	}

	/**
	 * A mode number is mapped to a (keyLeft, keyRight) pair; for example, mode 3 gives 0 and 2 and
	 * mode 16 gives -1 and 1. A mode with no branch, such as 17, leaves the previous pair
	 * unchanged unless lastKey forced a clear first.
	 */
	void setKeyMapping(int mode) {
		if (this.lastKey >= 0) {
			this.clearKeys();
		}
		if (mode == 13) {
			this.keyLeft = -1;
			this.keyRight = -1;
		} else if (mode == 0) {
			this.keyLeft = -1;
			this.keyRight = 3;
		} else if (mode == 1) {
			this.keyLeft = 0;
			this.keyRight = -1;
		} else if (mode == 2) {
			this.keyLeft = 0;
			this.keyRight = 1;
		} else if (mode == 3) {
			this.keyLeft = 0;
			this.keyRight = 2;
		} else if (mode == 4) {
			this.keyLeft = 0;
			this.keyRight = -1;
		} else if (mode == 7) {
			this.keyLeft = 0;
			this.keyRight = 1;
		} else if (mode == 5) {
			this.keyLeft = 0;
			this.keyRight = 1;
		} else if (mode == 6) {
			this.keyLeft = -1;
			this.keyRight = 1;
		} else if (mode == 8) {
			this.keyLeft = 0;
			this.keyRight = 2;
		} else if (mode == 9) {
			this.keyLeft = 0;
			this.keyRight = 1;
		} else if (mode == 10) {
			this.keyLeft = 0;
			this.keyRight = 2;
		} else if (mode == 11) {
			this.keyLeft = 0;
			this.keyRight = -1;
		} else if (mode == 12) {
			this.keyLeft = 0;
			this.keyRight = 3;
		} else if (mode == 14) {
			this.keyLeft = 0;
			this.keyRight = 3;
		} else if (mode == 15) {
			this.keyLeft = 0;
			this.keyRight = -1;
		} else if (mode == 16) {
			this.keyLeft = -1;
			this.keyRight = 1;
		}
	}
	/**
	 * Both slots are set to -1, the value that means no soft key.
	 */
	void clearKeys() {
		this.keyLeft = -1;
		this.keyRight = -1;
	}

	/**
	 * Mode 1 loads the options record with id recordId and mode 0 writes it; any other mode does
	 * nothing. Read order must match write order field by field: stage as an int, six booleans,
	 * the language string, then three booleans. A new field has to go in the same spot in both
	 * branches, and records written before the change will then be misread.
	 */
	public void syncOptions(byte mode, int recordId, int extra) {
		// The loaded bytes stay in BaseCanvas.record, and each read call advances readPos from 0.
		if (mode == 1) {
			BaseCanvas.record = this.game.loadRecord(recordId);
			BaseCanvas.readPos = 0;
			if (BaseCanvas.record != null) {
				this.game.stage = BaseCanvas.readInt();
				this.saved = BaseCanvas.readBoolean();
				this.game.firstRun = BaseCanvas.readBoolean();
				this.game.flagS = BaseCanvas.readBoolean();
				this.game.soundOn = BaseCanvas.readBoolean();
				this.vibrationOn = BaseCanvas.readBoolean();
				this.game.flagE = BaseCanvas.readBoolean();
				this.game.selectedLanguage = BaseCanvas.readString();
				this.game.languageLoaded = BaseCanvas.readBoolean();
				this.game.flagG = BaseCanvas.readBoolean();
				this.game.flagA = BaseCanvas.readBoolean();
			} else {
				this.game.soundOn = true;
				this.game.languageLoaded = false;
				this.saved = false;
				this.game.stage = 1;
				this.game.flagG = true;
				this.game.flagA = true;
			}
		} else if (mode == 0) {
			// A fresh 512-byte buffer must hold every field below, including the language string,
			// before saveRecord stores it.
			BaseCanvas.buffer = new byte[512];
			BaseCanvas.writePos = 0;
			BaseCanvas.writeInt(this.game.stage);
			BaseCanvas.writeBoolean(this.saved);
			BaseCanvas.writeBoolean(this.game.firstRun);
			BaseCanvas.writeBoolean(this.game.flagS);
			BaseCanvas.writeBoolean(this.game.soundOn);
			BaseCanvas.writeBoolean(this.vibrationOn);
			BaseCanvas.writeBoolean(this.game.flagE);
			BaseCanvas.writeString(this.game.selectedLanguage);
			BaseCanvas.writeBoolean(this.game.languageLoaded);
			BaseCanvas.writeBoolean(this.game.flagG);
			BaseCanvas.writeBoolean(this.game.flagA);
			this.game.saveRecord(recordId, BaseCanvas.buffer);
			BaseCanvas.buffer = null;
		}
	}

	/**
	 * The position record is read (mode 1) or written (mode 0). The position block of six shorts
	 * and two bytes exists only when firstRun is false, and lives follow it except for a demo on
	 * its first run. The layout depends on firstRun and isDemo at both save and load time, so a
	 * change in either between the two shifts every later read.
	 */
	public void syncProgress(byte mode, int recordId, int extra) {
		if (mode == 1) {
			BaseCanvas.record = this.game.loadRecord(recordId);
			BaseCanvas.readPos = 0;
			if (BaseCanvas.record != null) {
				if (!this.game.firstRun) {
					this.game.playerXFixed = BaseCanvas.readShort();
					this.game.playerYFixed = BaseCanvas.readShort();
					this.game.cameraX = BaseCanvas.readShort();
					this.game.cameraY = BaseCanvas.readShort();
					this.game.lastX = BaseCanvas.readShort();
					this.game.lastY = BaseCanvas.readShort();
					this.game.drawX = BaseCanvas.readByte();
					this.game.drawY = BaseCanvas.readByte();
				}
				// A full game always reads lives. A demo reads them only after its first run, and
				// otherwise starts at 0 to match the write side, which stores nothing then.
				if (!this.game.isDemo) {
					this.game.playerLives = BaseCanvas.readShort();
				} else if (!this.game.firstRun) {
					this.game.playerLives = BaseCanvas.readShort();
				} else {
					this.game.playerLives = 0;
				}
			} else {
				this.game.playerLives = 0;
			}
		} else if (mode == 0) {
			BaseCanvas.buffer = new byte[512];
			BaseCanvas.writePos = 0;
			if (!this.game.firstRun) {
				BaseCanvas.writeShort(this.game.playerXFixed);
				BaseCanvas.writeShort(this.game.playerYFixed);
				BaseCanvas.writeShort(this.game.cameraX);
				BaseCanvas.writeShort(this.game.cameraY);
				BaseCanvas.writeShort(this.game.lastX);
				BaseCanvas.writeShort(this.game.lastY);
				BaseCanvas.writeByte(this.game.drawX);
				BaseCanvas.writeByte(this.game.drawY);
			}
			if (!this.game.isDemo) {
				BaseCanvas.writeShort(this.game.playerLives);
			} else if (!this.game.firstRun) {
				BaseCanvas.writeShort(this.game.playerLives);
			}
			this.game.saveRecord(recordId, BaseCanvas.buffer);
			BaseCanvas.buffer = null;
		}
	}

	/**
	 * The stats record is read or written, and then options record 1. The layout is six shorts, a
	 * boolean, objectiveId as a short and a boolean, then 13 bytes per item, 9 per entity and 4
	 * per level.entityData row. Counts are not stored, so itemCount, entityCount and the
	 * entityData length must match at load what they were at save.
	 */
	public void syncStats(byte mode, int recordId, int extra) {
		int index;
		if (mode == 1) {
			BaseCanvas.record = this.game.loadRecord(recordId);
			BaseCanvas.readPos = 0;
			if (BaseCanvas.record != null) {
				this.game.progressA = BaseCanvas.readShort();
				this.game.pathIndex = BaseCanvas.readShort();
				this.game.progressB = BaseCanvas.readShort();
				this.game.progressC = BaseCanvas.readShort();
				this.game.progressD = BaseCanvas.readShort();
				this.game.progressE = BaseCanvas.readShort();
				this.game.level.timerOn = BaseCanvas.readBoolean();
				this.objectiveId = BaseCanvas.readShort();
				this.game.flagD = BaseCanvas.readBoolean();
				index = 0;
				// Only item columns 0 to 2, 5 to 8, 13, 14, 16 to 18 and 22 are stored, and the
				// other columns keep their in-memory values.
				while (index < this.game.itemCount) {
					this.game.level.itemData[index][0] = BaseCanvas.readByte();
					this.game.level.itemData[index][1] = BaseCanvas.readByte();
					this.game.level.itemData[index][2] = BaseCanvas.readByte();
					this.game.level.itemData[index][5] = BaseCanvas.readByte();
					this.game.level.itemData[index][6] = BaseCanvas.readByte();
					this.game.level.itemData[index][7] = BaseCanvas.readByte();
					this.game.level.itemData[index][8] = BaseCanvas.readByte();
					this.game.level.itemData[index][13] = BaseCanvas.readByte();
					this.game.level.itemData[index][14] = BaseCanvas.readByte();
					this.game.level.itemData[index][16] = BaseCanvas.readByte();
					this.game.level.itemData[index][17] = BaseCanvas.readByte();
					this.game.level.itemData[index][18] = BaseCanvas.readByte();
					this.game.level.itemData[index][22] = BaseCanvas.readByte();
					++index;
				}
				index = 0;
				while (index < this.game.entityCount) {
					this.game.entities[index][0] = BaseCanvas.readByte();
					this.game.entities[index][1] = BaseCanvas.readByte();
					this.game.entities[index][2] = BaseCanvas.readByte();
					this.game.entities[index][3] = BaseCanvas.readByte();
					this.game.entities[index][4] = BaseCanvas.readByte();
					this.game.entities[index][5] = BaseCanvas.readByte();
					this.game.entities[index][6] = BaseCanvas.readByte();
					this.game.entities[index][7] = BaseCanvas.readByte();
					this.game.entities[index][8] = BaseCanvas.readByte();
					// After an entity's bytes are read, byte 7 equal to 0 sets byte 4 to -1. Byte
					// 3 equal to 0 with byte 2 equal to 1 then sets byte 4 to 2 and moves its
					// sprite in sprites[9] to that frame. The second rule runs last, so it wins
					// when both hold.
					if (this.game.entities[index][7] == 0) {
						this.game.entities[index][4] = -1;
					}
					if (this.game.entities[index][3] == 0 && this.game.entities[index][2] == 1) {
						this.game.entities[index][4] = 2;
						this.game.sprites[9][index].setFrame(this.game.entities[index][4]);
					}
					++index;
				}
				if (this.game.level.entityData != null) {
					index = 0;
					while (index < this.game.level.entityData.length) {
						this.game.level.entityData[index][0] = BaseCanvas.readByte();
						this.game.level.entityData[index][1] = BaseCanvas.readByte();
						this.game.level.entityData[index][2] = BaseCanvas.readByte();
						this.game.level.entityData[index][3] = BaseCanvas.readByte();
						++index;
					}
				}
			}
			// Options record 1 is reloaded whether or not a stats record existed, so saved and the
			// other options come back from storage.
			this.syncOptions((byte)1, 1, 0);
		} else if (mode == 0) {
			// saved is set before the options write at the end, so the stored options record
			// reports that a save exists.
			this.saved = true;
			// The 2048-byte buffer must hold the header plus 13 byte writes per item, 9 per entity
			// and 4 per entityData row.
			BaseCanvas.buffer = new byte[2048];
			BaseCanvas.writePos = 0;
			BaseCanvas.writeShort(this.game.progressA);
			BaseCanvas.writeShort(this.game.pathIndex);
			BaseCanvas.writeShort(this.game.progressB);
			BaseCanvas.writeShort(this.game.progressC);
			BaseCanvas.writeShort(this.game.progressD);
			BaseCanvas.writeShort(this.game.progressE);
			BaseCanvas.writeBoolean(this.game.level.timerOn);
			BaseCanvas.writeShort(this.objectiveId);
			BaseCanvas.writeBoolean(this.game.flagD);
			index = 0;
			while (index < this.game.itemCount) {
				BaseCanvas.writeByte(this.game.level.itemData[index][0]);
				BaseCanvas.writeByte(this.game.level.itemData[index][1]);
				BaseCanvas.writeByte(this.game.level.itemData[index][2]);
				BaseCanvas.writeByte(this.game.level.itemData[index][5]);
				BaseCanvas.writeByte(this.game.level.itemData[index][6]);
				BaseCanvas.writeByte(this.game.level.itemData[index][7]);
				BaseCanvas.writeByte(this.game.level.itemData[index][8]);
				BaseCanvas.writeByte(this.game.level.itemData[index][13]);
				BaseCanvas.writeByte(this.game.level.itemData[index][14]);
				BaseCanvas.writeByte(this.game.level.itemData[index][16]);
				BaseCanvas.writeByte(this.game.level.itemData[index][17]);
				BaseCanvas.writeByte(this.game.level.itemData[index][18]);
				BaseCanvas.writeByte(this.game.level.itemData[index][22]);
				++index;
			}
			index = 0;
			while (index < this.game.entityCount) {
				BaseCanvas.writeByte(this.game.entities[index][0]);
				BaseCanvas.writeByte(this.game.entities[index][1]);
				BaseCanvas.writeByte(this.game.entities[index][2]);
				BaseCanvas.writeByte(this.game.entities[index][3]);
				BaseCanvas.writeByte(this.game.entities[index][4]);
				BaseCanvas.writeByte(this.game.entities[index][5]);
				BaseCanvas.writeByte(this.game.entities[index][6]);
				BaseCanvas.writeByte(this.game.entities[index][7]);
				BaseCanvas.writeByte(this.game.entities[index][8]);
				++index;
			}
			if (this.game.level.entityData != null) {
				index = 0;
				while (index < this.game.level.entityData.length) {
					BaseCanvas.writeByte(this.game.level.entityData[index][0]);
					BaseCanvas.writeByte(this.game.level.entityData[index][1]);
					BaseCanvas.writeByte(this.game.level.entityData[index][2]);
					BaseCanvas.writeByte(this.game.level.entityData[index][3]);
					++index;
				}
			}
			this.game.saveRecord(recordId, BaseCanvas.buffer);
			BaseCanvas.buffer = null;
			// The options record is written again so the new saved flag persists alongside the
			// stats.
			this.syncOptions((byte)0, 1, 1);
		} 
	}

	/**
	 * Only the game's flush is called; the color argument plays no part.
	 */
	public void flushScreen(int color) {
		this.game.flush();
	}

	/**
	 * Strings 19 and 20 are centred, 20 px above and 10 px below mid-height, in font 1 with at
	 * most three wrapped lines each.
	 */
	public void drawExitQuestion() {
		this.clearScreen();
		this.drawText(this.game.localString(19), this.getWidth() >> 1, this.getWidth() - 20, 3, (this.getHeight() >> 1) - 20, 17, 0, 1);
		this.drawText(this.game.localString(20), this.getWidth() >> 1, this.getWidth() - 20, 3, (this.getHeight() >> 1) + 10, 17, 0, 1);
	}

	public void clearScreen() {
		this.game.backdrop.draw(this.game.graphics, 1, 0, 0, 0);
	}

	/**
	 * The saved menu uses items 109 to 116, one more row than the unsaved 110 to 116.
	 * drawMenuItems draws nothing unless SCREEN is 4, 7, 14 or 17.
	 */
	public void drawMainMenu() {
		this.clearScreen();
		if (this.game.isDemo) {
			this.drawCaption();
		}
		this.drawTitle(120);
		if (!this.saved) {
			this.drawMenuItems(110, 116, 17, this.cursor);
		} else {
			this.drawMenuItems(109, 116, 17, this.cursor);
		}
	}

	public void drawBackground() {
		this.menu.draw(this.game.graphics, 0, 0, 0, 0);
	}

	/**
	 * A hint under 95 px wide (table widths, variant 0), or hint 45 or 104, sits at y 90, and
	 * longer hints start 10 px higher at y 80.
	 */
	public void drawHint() {
		int y;
		if (this.pendingMessage == -1) {
			return;
		}
		this.drawBackground();
		int width = this.measureText(this.game.localString(this.pendingMessage), 0);
		if (width < 95 || this.pendingMessage == 45 || this.pendingMessage == 104) {
			y = 90;
		} else {
			y = 80;
		}
		this.drawText(this.game.localString(this.pendingMessage), this.getWidth() >> 1, this.getWidth() - 70, 3, y, 17, 0, 1);
	}

	/**
	 * The game scene is drawn first so the background panel and objective text overlay it.
	 */
	public void drawObjective() {
		this.game.drawGame();
		this.drawBackground();
		this.drawText(this.game.localString(this.objectiveId), this.getWidth() >> 1, this.getWidth() - 65, 3, 80, 17, 0, 1);
	}

	public void drawInfoMenu() {
		this.clearScreen();
		this.drawMenuItems(8, 10, 17, this.cursor);
		this.drawTitle(59);
	}

	/**
	 * The title is one unwrapped line in font 0, centred horizontally at y 50 with anchor 65.
	 */
	public void drawTitle(int textId) {
		this.drawTextAt(this.game.localString(textId), this.getWidth() >> 1, 50, 65, 0);
	}

	/**
	 * With more than one language the third item, 52, is included. drawMenuItems may still hide
	 * rows according to SCREEN and languageCount.
	 */
	public void drawOptionsMenu() {
		this.clearScreen();
		if (this.game.languageCount > 1) {
			this.drawMenuItems(50, 52, 17, this.cursor);
		} else {
			this.drawMenuItems(50, 51, 17, this.cursor);
		}
		this.drawTitle(57);
	}

	/**
	 * Items 13 and 14 in this range get on/off suffixes in drawMenuItems.
	 */
	public void drawGameMenu() {
		this.clearScreen();
		this.drawTitle(49);
		this.drawMenuItems(11, 16, 17, this.cursor);
	}

	public void drawNotice() {
		this.clearScreen();
		this.drawText(this.game.localString(56), this.getWidth() >> 1, this.getWidth() - 150, 3, (this.getHeight() >> 1) - 20, 17, 0, 1);
	}

	/**
	 * Stages other than 6 map to string 28 + stage - 1, so stage 3 shows string 30. Stage 6 shows
	 * the string chosen by objectiveId.
	 */
	public void drawTitleLabel() {
		int centerX = this.getWidth() >> 1;
		this.clearScreen();
		if (this.game.stage != 6) {
			this.drawText(this.game.localString(28 + this.game.stage - 1), centerX, this.getWidth() - 90, 9, 60, 17, 0, 1);
		} else {
			this.drawText(this.game.localString(this.objectiveId), centerX, this.getWidth() - 90, 9, 60, 17, 0, 1);
		}
	}

	/**
	 * Each line is drawn only when its condition holds: string 123 at a quarter height when flagE
	 * is set, and string 118 at mid-height when demoUrl exists.
	 */
	public void drawExtras() {
		this.clearScreen();
		if (this.game.flagE) {
			this.drawText(this.game.localString(123), this.getWidth() >> 1, this.getWidth() - 140, 3, this.getHeight() >> 2, 17, 0, 1);
		}
		if (this.game.demoUrl != null) {
			this.drawText(this.game.localString(118), this.getWidth() >> 1, this.getWidth() - 80, 3, this.getHeight() >> 1, 17, 0, 1);
		}
	}

	/**
	 * The whole canvas is filled black, and string 121 is drawn in font 2 with up to 15 wrapped
	 * lines.
	 */
	public void drawIntro() {
		this.game.graphics.setColor(0);
		this.game.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		this.drawText(this.game.localString(121), this.getWidth() >> 1, this.getWidth() - 70, 15, (this.getHeight() >> 2) - 30, 17, 0, 2);
	}

	public void drawAboutPage() {
		this.clearScreen();
		this.drawTitle(8);
		this.drawText(this.game.localString(65), this.getWidth() >> 1, this.getWidth() - 80, 8, this.getHeight() >> 2, 17, 0, 1);
	}

	public void drawControlsPage() {
		this.clearScreen();
		this.drawTitle(10);
		this.drawText(this.game.localString(63), this.getWidth() >> 1, this.getWidth() - 100, 8, this.getHeight() >> 2, 17, 0, 1);
	}

	/**
	 * The help text is picked by comparing region with two region names, and any other region gets
	 * string 64. region must be non-null because equals is called on it.
	 */
	public void drawHelpPage() {
		this.clearScreen();
		this.drawTitle(9);
		if (this.game.isDemo) {
			this.drawCaption();
		}

		if (this.game.region.equals("northamerica")) {
			this.drawText(this.game.localString(119), this.getWidth() >> 1, this.getWidth() - 80, 8, this.getHeight() >> 2, 17, 0, 1);
		} else if (this.game.region.equals("sprint")) {
			this.drawText(this.game.localString(122), this.getWidth() >> 1, this.getWidth() - 80, 8, this.getHeight() >> 2, 17, 0, 1);
		} else {
			this.drawText(this.game.localString(64), this.getWidth() >> 1, this.getWidth() - 80, 8, this.getHeight() >> 2, 17, 0, 1);
		}
	}

	public void drawSaveQuestion() {
		this.clearScreen();
		this.drawTitle(6);
		this.drawText(this.game.localString(70), this.getWidth() >> 1, this.getWidth() - 80, 2, (this.getHeight() >> 1) - 20, 17, 0, 0);
	}

	public void drawConfirm() {
		this.clearScreen();
		this.drawText(this.game.localString(17), this.getWidth() >> 1, this.getWidth() - 60, 2, (this.getHeight() >> 1) - 20, 17, 0, 1);
	}

	/**
	 * The black box is twice the table width of string 117 in variant 2, 20 px high at y 3 and
	 * centred. For example, a 60 px measure gives a 120 px box starting 60 px left of centre. The
	 * caption is drawn over it at y 17.
	 */
	public void drawCaption() {
		int boxWidth = this.measureText(this.game.localString(117), 2) * 2;
		this.game.graphics.setColor(0);
		this.game.graphics.fillRect((this.getWidth() >> 1) - (boxWidth >> 1), 3, boxWidth, 20);
		this.drawTextAt(this.game.localString(117), this.getWidth() >> 1, 17, 65, 2);
	}

	/**
	 * Each call rebuilds labels from languageList, mapping each code to its localised name;
	 * unknown codes fall back to string 124, the same one as "uk". Up to four rows are drawn, and
	 * the selected one is red with a two-pixel underline.
	 */
	public void drawLanguageList() {
		this.clearScreen();
		this.game.fontColor = 0;
		this.game.font = GameFont.create(5, this.game.fontColor);
		this.drawTextAt(this.game.localString(92), 120, 53, 65, 0);
		int index = 0;
		while (index < this.game.languageCount) {
			if (this.game.languageList[index].equals("bp")) {
				this.labels[index] = this.game.localString(127);
			} else if (this.game.languageList[index].equals("cz")) {
				this.labels[index] = this.game.localString(125);
			} else if (this.game.languageList[index].equals("de")) {
				this.labels[index] = this.game.localString(126);
			} else if (this.game.languageList[index].equals("el")) {
				this.labels[index] = this.game.localString(136);
			} else if (this.game.languageList[index].equals("en")) {
				this.labels[index] = this.game.localString(128);
			} else if (this.game.languageList[index].equals("es")) {
				this.labels[index] = this.game.localString(134);
			} else if (this.game.languageList[index].equals("fr")) {
				this.labels[index] = this.game.localString(131);
			} else if (this.game.languageList[index].equals("it")) {
				this.labels[index] = this.game.localString(130);
			} else if (this.game.languageList[index].equals("pl")) {
				this.labels[index] = this.game.localString(132);
			} else if (this.game.languageList[index].equals("pt")) {
				this.labels[index] = this.game.localString(129);
			} else if (this.game.languageList[index].equals("ru")) {
				this.labels[index] = this.game.localString(135);
			} else if (this.game.languageList[index].equals("sn")) {
				this.labels[index] = this.game.localString(133);
			} else if (this.game.languageList[index].equals("uk")) {
				this.labels[index] = this.game.localString(124);
			} else {
				this.labels[index] = this.game.localString(124);
			}
			++index;
		}
		// show at most four rows, scrolled so that the selected row stays visible
		int first = this.selectedRow < 4 ? 0 : this.selectedRow - 4 + 1;
		// For example, with eight languages and selectedRow 6, first is 3 and rows 3 to 6 show.
		// With fewer than five languages, every row from 0 shows.
		int end = first + 4;
		if (this.game.languageCount < 5) {
			first = 0;
			end = this.game.languageCount;
		}
		int row = first;
		while (row < end) {
			// An exception while drawing a row, such as a null label, is caught so that the
			// remaining rows still draw.
			try {
				if (this.selectedRow == row) {
					this.game.fontColor = 16711680;
					this.game.font = GameFont.create(0, this.game.fontColor);
				} else {
					this.game.fontColor = 0;
					this.game.font = GameFont.create(0, this.game.fontColor);
				}
				if (this.selectedRow == row) {
					this.game.setFont(this.fonts[1]);
					int stringWidth = this.measureWidth(this.labels[row]);
					this.game.graphics.setColor(16711680);
					BaseCanvas.drawLine(this.game.graphics, (this.getWidth() >> 1) - (stringWidth >> 1), 94 + (row - first) * (MenuScreen.lineSpacing + 30) + 4, (this.getWidth() >> 1) - (stringWidth >> 1) + stringWidth, 94 + (row - first) * (MenuScreen.lineSpacing + 30) + 4);
					BaseCanvas.drawLine(this.game.graphics, (this.getWidth() >> 1) - (stringWidth >> 1), 94 + (row - first) * (MenuScreen.lineSpacing + 30) + 5, (this.getWidth() >> 1) - (stringWidth >> 1) + stringWidth, 94 + (row - first) * (MenuScreen.lineSpacing + 30) + 5);
					this.drawTextAt(this.labels[row], this.getWidth() >> 1, 94 + (row - first) * (MenuScreen.lineSpacing + 30), 65, 1);
				} else {
					this.drawTextAt(this.labels[row], this.getWidth() >> 1, 94 + (row - first) * (MenuScreen.lineSpacing + 30), 65, 1);
				}
			}
			catch (Exception e) {
			}
			++row;
		}
		// Fixed down and up arrows are drawn at y 270 whether or not scrolling is possible.
		this.drawArrow(3, 107, 270);
		this.drawArrow(2, 120, 270);
	}

	/**
	 * Item strings first to last are drawn one row each, only on screens 4, 7, 14 and 17. Row y is
	 * top + (item - first + rowOffset) * (lineSpacing + 8); for example, top 85, lineSpacing 14
	 * and position 2 with no offset give y 129. The row whose position equals selected uses font 2
	 * and the others use font 0.
	 */
	public void drawMenuItems(int first, int last, int anchor, int selected) {
		int top = 85;

		if (this.SCREEN == 14) {
			top = 100;
		} else if (this.SCREEN == 4) {
			if (!this.saved) {
				top = 95;
			} else {
				top = 70;
			}
		}

		if (this.SCREEN == 4 || this.SCREEN == 17 || this.SCREEN == 7 || this.SCREEN == 14) {
			for (int item = first; item <= last; ++item) {
				// rows of hidden entries are skipped and the following rows move up
				int offset = 0;
				// With at most one language, the second row is hidden and each later row moves up
				// one.
				if (this.SCREEN == 14) {
					if (this.game.languageCount <= 1) {
						if (item - first == 1) {
							continue;
						}
						if (item - first > 1) {
							offset = -1;
						}
					}
				} else if (this.SCREEN == 4) {
					// On screen 4 a missing portalUrl hides position 2 (unsaved) or 3 (saved),
					// because the saved list starts one item earlier. The demo and non-demo
					// branches give the same positions.
					if (this.game.portalUrl == null && this.game.partnerUrl != null) {
						if (this.game.isDemo && this.game.demoUrl != null) {
							if (this.saved) {
								if (item - first == 3) {
									continue;
								}
								if (item - first > 3) {
									offset = -1;
								}
							} else {
								if (item - first == 2) {
									continue;
								}
								if (item - first > 2) {
									offset = -1;
								}
							}
						} else if (this.saved) {
							if (item - first == 3) {
								continue;
							}
							if (item - first > 3) {
								offset = -1;
							}
						} else {
							if (item - first == 2) {
								continue;
							}
							if (item - first > 2) {
								offset = -1;
							}
						}
					}
					// A missing partnerUrl hides position 3 (unsaved) or 4 (saved).
					if (this.game.partnerUrl == null && this.game.portalUrl != null) {
						if (this.game.isDemo && this.game.demoUrl != null) {
							if (this.saved) {
								if (item - first == 4) {
									continue;
								}
								if (item - first > 4) {
									offset = -1;
								}
							} else {
								if (item - first == 3) {
									continue;
								}
								if (item - first > 3) {
									offset = -1;
								}
							}
						} else if (this.saved) {
							if (item - first == 4) {
								continue;
							}
							if (item - first > 4) {
								offset = -1;
							}
						} else {
							if (item - first == 3) {
								continue;
							}
							if (item - first > 3) {
								offset = -1;
							}
						}
					}
					// With both links missing, both rows are hidden and the rows after them move
					// up two.
					if (this.game.partnerUrl == null && this.game.portalUrl == null) {
						if (this.game.isDemo && this.game.demoUrl != null) {
							if (this.saved) {
								if (item - first == 4 || item - first == 3) {
									continue;
								}
								if (item - first > 4) {
									offset = -2;
								}
							} else {
								if (item - first == 3 || item - first == 2) {
									continue;
								}
								if (item - first > 3) {
									offset = -2;
								}
							}
						} else if (this.saved) {
							if (item - first == 4 || item - first == 3) {
								continue;
							}
							if (item - first > 4) {
								offset = -2;
							}
						} else {
							if (item - first == 3 || item - first == 2) {
								continue;
							}
							if (item - first > 3) {
								offset = -2;
							}
						}
					}
					// Outside a demo that has a demoUrl, position 4 (unsaved) or 5 (saved) is also
					// hidden. Later rows move up one more than the hidden link rows; for example,
					// saved with both links missing gives -3 from position 6 on.
					if (!this.game.isDemo || this.game.isDemo && this.game.demoUrl == null) {
						if (this.saved) {
							if (item - first == 5) {
								continue;
							}
							if (item - first > 5) {
								offset = this.game.portalUrl != null && this.game.partnerUrl != null ? -1 : -2;
								if (this.game.portalUrl == null && this.game.partnerUrl == null) {
									offset = -3;
								}
							}
						} else {
							if (item - first == 4) {
								continue;
							}
							if (item - first > 4) {
								offset = this.game.portalUrl != null && this.game.partnerUrl != null ? -1 : -2;
								if (this.game.portalUrl == null && this.game.partnerUrl == null) {
									offset = -3;
								}
							}
						}
					}
				} else {
					offset = 0;
				}
				this.rowOffset = offset;
				// For a demo with a demoUrl on screen 4 in these languages, rows past position 5
				// (saved) or 4 (unsaved) are moved down one from their computed offset.
				if (this.game.isDemo && this.game.demoUrl != null && this.SCREEN == 4 && (this.game.language.equals("fr") || this.game.language.equals("it") || this.game.language.equals("pt") || this.game.language.equals("ru") || this.game.language.equals("bp") || this.game.language.equals("sn") || this.game.language.equals("es"))) {
					if (this.saved) {
						if (item - first > 5) {
							this.rowOffset = offset + 1;
						}
					} else if (item - first > 4) {
						this.rowOffset = offset + 1;
					}
				}
				String string = "";
				// Once a save exists, item 1 shows string 7 instead of string 1.
				if (this.saved) {
					if (item == 1) {
						string = this.game.getString(7);
					} else {
						string = this.game.getString(item);
					}
				} else {
					string = this.game.getString(item);
				}
				// Items 50 and 13 get a suffix from soundOn: string 84 when sound is off and 83
				// when it is on.
				if (item == 50 || item == 13) {
					if (!this.game.soundOn) {
						string = string + " " + this.game.localString(84);
					} else {
						string = string + " " + this.game.localString(83);
					}
				}
				// The same on/off suffix, driven by vibrationOn.
				if (item == 51 || item == 14) {
					string = string + " " + this.game.localString(83 + (this.vibrationOn ? 0 : 1));
				}
				// The selected row differs only in font (2 rather than 0), with the same width
				// limit of canvas width minus 10 and two lines.
				if (item - first == selected) {
					this.drawText(string, 120, this.getWidth() - 10, 2, top + (item - first + this.rowOffset) * (lineSpacing + 8), anchor, 0, 2);
				} else {
					this.drawText(string, 120, this.getWidth() - 10, 2, top + (item - first + this.rowOffset) * (lineSpacing + 8), anchor, 0, 0);
				}
			}
		}
	}

	/**
	 * Each call blacks the screen, does the work tied to the current loadStep, draws image centred
	 * and advances the step. Steps 0 to 45 take 46 calls, and work happens only at 10, 15, 20 and
	 * 25. The 47th call releases image, resets loadStep, sets SCREEN 3 with its keys, and goes on
	 * to SCREEN 35 with music when pendingNext is set.
	 */
	public void updateLoading() {
		if (this.loadStep <= 45) {
			this.game.graphics.setColor(0);
			this.game.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			switch (this.loadStep) {
				case 10: {
					// Frame sets are loaded before the sheet so they can be attached to it at
					// once.
					this.sprites = Resources.loadFrameSets(21505);
					this.menu = Resources.loadSpriteSheet(21504);
					this.menu.setFrames(this.sprites);
					break;
				}
				case 15: {
					this.game.textBlock = Resources.loadTextBlock(37895);
					this.game.random = new Random();
					this.game.loadingImage = Resources.getImage(59392);
					break;
				}
				case 20: {
					this.game.sound = new SoundPlayer(this.game);
					this.game.sound.init();
					// The level loads only after the sound player exists; playTrack at the end of
					// loading also depends on that player.
					this.game.level.load();
					this.game.level.reset();
				}
			}
			if (this.loadStep == 25) {
				// image is assigned only at this step and cleared at the end, so earlier steps
				// draw whatever image held before.
				this.image = Resources.getImage(63488);
			}
			BaseCanvas.drawImage(this.game.graphics, this.image, this.getWidth() >> 1, this.getHeight() >> 1, 3);
			++this.loadStep;
		} else {
			this.image = null;
			this.loadStep = 0;
			this.SCREEN = 3;
			this.game.sound.playTrack(0);
			this.updateKeysForScreen();
			if (this.pendingNext) {
				this.pendingNext = false;
				this.SCREEN = 35;
				this.game.sound.playMusic();
				this.updateKeysForScreen();
			}
		}
	}

	/**
	 * The language list is read only when it is not yet loaded, and then selectedLanguage is
	 * applied. A logo image is picked per language code, and unknown codes get the same image as
	 * "en". Fonts and the demo URL follow for that language. selectedLanguage must be non-null
	 * because equals is called on it.
	 */
	public void loadLanguage() {
		if (!this.game.languageLoaded) {
			this.game.readLanguage();
		}
		this.game.setLanguage(this.game.selectedLanguage);
		if (this.game.selectedLanguage.equals("cz")) {
			this.game.logoImage = Resources.getImage(33798);
		} else if (this.game.selectedLanguage.equals("de")) {
			this.game.logoImage = Resources.getImage(34822);
		} else if (this.game.selectedLanguage.equals("bp")) {
			this.game.logoImage = Resources.getImage(35846);
		} else if (this.game.selectedLanguage.equals("uk")) {
			this.game.logoImage = Resources.getImage(36870);
		} else if (this.game.selectedLanguage.equals("en")) {
			this.game.logoImage = Resources.getImage(37894);
		} else if (this.game.selectedLanguage.equals("pt")) {
			this.game.logoImage = Resources.getImage(38918);
		} else if (this.game.selectedLanguage.equals("it")) {
			this.game.logoImage = Resources.getImage(39942);
		} else if (this.game.selectedLanguage.equals("fr")) {
			this.game.logoImage = Resources.getImage(40966);
		} else if (this.game.selectedLanguage.equals("pl")) {
			this.game.logoImage = Resources.getImage(41990);
		} else if (this.game.selectedLanguage.equals("sn")) {
			this.game.logoImage = Resources.getImage(43014);
		} else if (this.game.selectedLanguage.equals("es")) {
			this.game.logoImage = Resources.getImage(44038);
		} else if (this.game.selectedLanguage.equals("ru")) {
			this.game.logoImage = Resources.getImage(45062);
		} else if (this.game.selectedLanguage.equals("el")) {
			this.game.logoImage = Resources.getImage(46086);
		} else {
			this.game.logoImage = Resources.getImage(37894);
		}
		this.game.loadFonts(this.game.selectedLanguage);
		this.game.loadDemoUrl(this.game.selectedLanguage);
	}

	/**
	 * This screen relies on loadingImage from loadStep 15 and on logoImage from loadLanguage. The
	 * loading image is placed flush with the bottom edge by subtracting its height.
	 */
	public void drawSplashScreen() {
		this.game.graphics.setColor(0);
		this.game.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		BaseCanvas.drawImage(this.game.graphics, this.game.loadingImage, 0, this.getHeight() - this.game.loadingImage.getHeight(), 20);
		BaseCanvas.drawImage(this.game.graphics, this.game.logoImage, 0, 0, 20);
		this.drawText(this.game.localString(102), this.getWidth() >> 1, this.getWidth() - 20, 2, this.getHeight() - 30, 17, 0, 2);
	}

	public void drawLoadingMessage() {
		this.clearScreen();
		this.drawText(this.game.localString(18), this.getWidth() >> 1, this.getWidth() >> 1, 3, (this.getHeight() >> 1) - 20, 17, 0, 0);
	}

	public void drawPausedScreen() {
		this.game.graphics.setColor(0);
		this.game.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		this.drawText(this.game.localString(49), this.getWidth() >> 1, this.getWidth() >> 2, 3, (this.getHeight() >> 2) + 25, 17, 0, 2);
	}

	public void drawGameLogo() {
		this.game.graphics.setColor(0);
		this.game.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		BaseCanvas.drawImage(this.game.graphics, this.game.titleImage, this.getWidth() >> 1, this.getHeight() >> 1, 3);
		this.drawText(this.game.localString(50), this.getWidth() >> 1, this.getWidth() >> 2, 3, (this.getHeight() >> 2) + 10, 17, 0, 2);
	}

	/**
	 * Screens without a case keep their current keys. Screens 12 and 29 record themselves in
	 * screenReturn, 27 and 28 reset selectedRow, 14 sets menuDepth to 5, and 23 uses mode 3 when a
	 * demoUrl exists and mode 4 otherwise.
	 */
	public void updateKeysForScreen() {
		switch (this.SCREEN) {
			case 1: {
				this.setKeyMapping(3);
				break;
			}
			case 2: 
			case 3: {
				this.clearKeys();
				break;
			}
			case 4: {
				this.setKeyMapping(1);
				break;
			}
			case 6: 
			case 8: 
			case 9: {
				this.setKeyMapping(6);
				break;
			}
			case 7: {
				this.setKeyMapping(2);
				break;
			}
			case 11: {
				this.clearKeys();
				break;
			}
			case 12: {
				this.game.screenReturn = this.SCREEN;
				this.setKeyMapping(0);
				break;
			}
			case 13: {
				this.setKeyMapping(4);
				break;
			}
			case 14: {
				this.menuDepth = 5;
				this.setKeyMapping(1);
				break;
			}
			case 17: {
				this.setKeyMapping(2);
				break;
			}
			case 18: 
			case 19: 
			case 25: {
				this.setKeyMapping(3);
				break;
			}
			case 22: {
				this.setKeyMapping(2);
				break;
			}
			case 23: {
				if (this.game.demoUrl != null) {
					this.setKeyMapping(3);
					break;
				}
				this.setKeyMapping(4);
				break;
			}
			case 26: {
				this.setKeyMapping(3);
				break;
			}
			case 27: {
				this.selectedRow = 0;
				this.setKeyMapping(4);
				break;
			}
			case 28: {
				this.selectedRow = 0;
				this.setKeyMapping(4);
				break;
			}
			case 29: {
				this.game.screenReturn = this.SCREEN;
				this.setKeyMapping(0);
				break;
			}
			case 33: {
				this.setKeyMapping(2);
				break;
			}
			case 34: {
				this.clearKeys();
				break;
			}
			case 35: {
				this.setKeyMapping(16);
			}
		}
		// cursor is kept on screens 4 and 23 and reset to 0 on every other screen.
		if (this.SCREEN != 4 && this.SCREEN != 23) {
			this.cursor = 0;
		}
	}

	/**
	 * A red triangle is drawn from five horizontal lines up to 10 px wide. Direction 2 has its
	 * widest line at y + 4 and its tip at y, so it points up; direction 3 is the reverse and
	 * points down. Any other direction draws nothing.
	 */
	public void drawArrow(int direction, int x, int y) {
		this.game.graphics.setColor(16711680);
		if (direction == 2) {
			BaseCanvas.drawLine(this.game.graphics, x, y + 4, x + 9, y + 4);
			BaseCanvas.drawLine(this.game.graphics, x + 1, y + 3, x + 1 + 7, y + 3);
			BaseCanvas.drawLine(this.game.graphics, x + 2, y + 2, x + 2 + 5, y + 2);
			BaseCanvas.drawLine(this.game.graphics, x + 3, y + 1, x + 3 + 3, y + 1);
			BaseCanvas.drawLine(this.game.graphics, x + 4, y, x + 4 + 1, y);
		} else if (direction == 3) {
			BaseCanvas.drawLine(this.game.graphics, x, y, x + 9, y);
			BaseCanvas.drawLine(this.game.graphics, x + 1, y + 1, x + 1 + 7, y + 1);
			BaseCanvas.drawLine(this.game.graphics, x + 2, y + 2, x + 2 + 5, y + 2);
			BaseCanvas.drawLine(this.game.graphics, x + 3, y + 3, x + 3 + 3, y + 3);
			BaseCanvas.drawLine(this.game.graphics, x + 4, y + 4, x + 4 + 1, y + 4);
		}
	}

	/**
	 * The string is word-wrapped to maxWidth, and maxLines + 1 lines are drawn starting at line
	 * selectedRow, each rowHeight lower than the last from y + 3. Scroll arrows are added when
	 * there are more lines than fit.
	 */
	public void drawText(String string, int x, int maxWidth, int maxLines, int y, int anchor, int style, int fontIndex) {
		this.COLOR = 0;
		MenuScreen.glyphWidth = 0;
		switch (fontIndex) {
			case 0: {
				this.game.setFont(this.fonts[0]);
				break;
			}
			case 1: {
				this.game.setFont(this.fonts[1]);
				break;
			}
			case 2: {
				this.game.setFont(this.fonts[2]);
				break;
			}
			default: {
				break;
			}
		}
		// A fontIndex outside 0 to 2 keeps whatever font was set before, and line height comes
		// from that font.
		MenuScreen.lineHeight = this.game.getFontHeight();
		if (fontIndex == 2) {
			this.rowHeight = 18;
		}
		if (fontIndex == 0) {
			this.rowHeight = 18;
		}
		if (fontIndex == 1) {
			this.rowHeight = 12;
		}
		if ((this.SCREEN == 28 || this.SCREEN == 27 || this.SCREEN == 8 || this.SCREEN == 9 || this.SCREEN == 6) && fontIndex == 1) {
			this.rowHeight = 18;
		}
		MenuScreen.lineSpacing = MenuScreen.lineHeight;
		int lastLine = -1;
		int wordWidth = 0;
		char[] chars = string.toCharArray();
		int length = string.length();
		// lineEnds[n + 1] holds the index where line n ends; '^' forces a line break
		int[] lineEnds = new int[length * 7 / maxWidth + 150];
		int[] lineWidths = new int[lineEnds.length - 1];
		lineEnds[0] = -1;
		// Widths of non-separator chars accumulate in wordWidth. A word is placed at each space,
		// at each '^', and at the final char.
		for (int pos = 0; pos < length; ++pos) {
			MenuScreen.glyphWidth = this.game.getCharWidth(chars[pos]);
			if (chars[pos] != ' ' && chars[pos] != '^') {
				wordWidth += MenuScreen.glyphWidth;
			}
			if (pos != length - 1 && chars[pos] != ' ' && chars[pos] != '^') continue;
			if (lastLine == -1 || lineWidths[lastLine] + wordWidth + MenuScreen.glyphWidth > maxWidth) {
				++lastLine;
			} else {
				lineWidths[lastLine] = lineWidths[lastLine] + MenuScreen.glyphWidth;
			}
			lineWidths[lastLine] = lineWidths[lastLine] + wordWidth;
			lineEnds[lastLine + 1] = pos == length - 1 ? pos + 1 : pos;
			wordWidth = 0;
			// A '^' also advances lastLine so the next word opens a new line. Because substrings
			// start one past each recorded end, the '^' itself is never drawn.
			if (chars[pos] != '^') continue;
			chars[pos] = ' ';
			++lastLine;
		}
		this.lastLineIndex = lastLine;
		StringBuffer stringBuffer = new StringBuffer(0);
		if (this.selectedRow < 0) {
			this.selectedRow = 0;
		}
		if (lastLine >= maxLines) {
			if (this.selectedRow >= lastLine - maxLines) {
				this.selectedRow = lastLine - maxLines;
			}
		} else {
			this.selectedRow = 0;
		}
		this.anchorMode = 20;
		this.textX = x;
		int line = this.selectedRow;
		while (line <= this.selectedRow + maxLines) {
			lineBlock: {
				if (anchor == -1) {
					this.anchorMode = 20;
				}
				if (anchor == 17) {
					this.anchorMode = 65;
				}
				if (anchor == 20) {
					this.anchorMode = 20;
				}
				// Lines past the last wrapped line are skipped, so short text leaves empty slots
				// at the bottom.
				if (line >= lastLine + 1 || line < 0) break lineBlock;
				stringBuffer.setLength(0);
				// Line n runs from one past lineEnds[n] to lineEnds[n + 1], which drops the
				// separator that ended the previous line.
				stringBuffer.insert(0, string.substring(lineEnds[line] + 1, lineEnds[line + 1]));
				if (stringBuffer.length() > 0) {
					// a leading '~' marks a heading line drawn with the third font
					if (stringBuffer.charAt(0) == '~') {
						stringBuffer = stringBuffer.deleteCharAt(0);
						this.COLOR = 200;
						this.anchorMode = 17;
						fontIndex = 2;
						this.game.setFont(this.fonts[2]);
					} else {
						this.COLOR = 0;
						// On screen 9 plain lines use font 1 at an 18 px pitch. On other screens
						// the font switch made by a heading line stays in effect for the lines
						// after it.
						if (this.SCREEN == 9) {
							fontIndex = 1;
							this.game.setFont(this.fonts[1]);
							this.rowHeight = 18;
						}
					}
					if (anchor == 17) {
						this.anchorMode = 65;
					}
					if (anchor == 20) {
						this.anchorMode = 20;
					}
					// On screen 8 the first '#' in a line is removed and game.version is appended
					// at the end of the line, not in the hash's place.
					if (this.SCREEN == 8) {
						int hashPos = stringBuffer.toString().indexOf('#');
						if (hashPos >= 0) {
							stringBuffer = stringBuffer.deleteCharAt(hashPos);
							stringBuffer.append(this.game.version);
						}
					}
				}
				// With fontIndex -1 no bitmap font was chosen, so the line is drawn with
				// Graphics.drawString in colour 0x00FF00.
				if (fontIndex != -1) {
					this.game.drawString(this.game.graphics, stringBuffer.toString(), this.textX, y + (line - this.selectedRow) * this.rowHeight + 3, this.anchorMode);
				} else {
					this.game.graphics.setColor(65280);
					this.game.graphics.drawString(stringBuffer.toString(), this.textX, y + (line - this.selectedRow) * this.rowHeight + 3, this.anchorMode);
				}
			}
			++line;
		}
		// Arrows appear only when lastLine exceeds maxLines: the down arrow while lines remain
		// below, and the up arrow once scrolled. The clip is reset to a fixed 240 by 320 area
		// first, and the arrows sit at y 300, or at y 125 on screen 23.
		if (lastLine > maxLines) {
			this.game.graphics.setClip(0, 0, 240, 320);
			this.game.graphics.setColor(16777215);
			if (this.selectedRow < lastLine - maxLines) {
				int arrowY = 300;
				if (this.SCREEN == 23) {
					arrowY = 125;
				}
				this.drawArrow(3, 107, arrowY);
			}
			if (this.selectedRow > 0) {
				int arrowY = 300;
				if (this.SCREEN == 23) {
					arrowY = 125;
				}
				this.drawArrow(2, 120, arrowY);
			}
		}
	}
	/**
	 * Accented capitals, 'æ', 'ß' and inverted punctuation map to slots in the glyph width table,
	 * and any other char gives 0. charWidth then subtracts 32, so 'À' at 97 ends at slot 65.
	 */
	int glyphIndex(char c, int variant) {
		int index = 0;
		switch (c) {
			case '¡': {
				index = 111;
				break;
			}
			case '¿': {
				index = 112;
				break;
			}
			case 'À': {
				index = 97;
				break;
			}
			case 'Á': {
				index = 99;
				break;
			}
			case 'Â': {
				index = 98;
				break;
			}
			case 'Ã': {
				index = 119;
				break;
			}
			case 'Ä': {
				index = 100;
				break;
			}
			case 'æ': {
				index = 118;
				break;
			}
			case 'Ç': {
				index = 117;
				break;
			}
			case 'È': {
				index = 101;
				break;
			}
			case 'É': {
				index = 102;
				break;
			}
			case 'Ê': {
				index = 103;
				break;
			}
			case 'Ì': {
				index = 107;
				break;
			}
			case 'Í': {
				index = 106;
				break;
			}
			case 'Ï': {
				index = 121;
				break;
			}
			case 'Ñ': {
				index = 116;
				break;
			}
			case 'Ó': {
				index = 104;
				break;
			}
			case 'Ô': {
				index = 115;
				break;
			}
			case 'Õ': {
				index = 120;
				break;
			}
			case 'Ö': {
				index = 105;
				break;
			}
			case 'ß': {
				index = 113;
				break;
			}
			case 'Ù': {
				index = 110;
				break;
			}
			case 'Ú': {
				index = 108;
				break;
			}
			case 'Û': {
				index = 114;
				break;
			}
			case 'Ü': {
				index = 109;
			}
		}
		return index;
	}
	/**
	 * For variants 0 to 2 the result is the table width plus one. Space, '!' and '"' take slots 0
	 * to 2, and '#' to '`' and '{' to '~' take c - 32, so 'A' uses slot 33. Chars above '~' use
	 * glyphIndex - 32, and an unmapped one gives -32; the catch turns that, and any other failed
	 * lookup, into width 5.
	 */
	int charWidth(char c, int v) {
		int index = 0;
		if (v == 0 || v == 1 || v == 2) {
			if (c == ' ') {
				index = 0;
			} else if (c == '!') {
				index = 1;
			} else if (c == '\"') {
				index = 2;
			} else if ((c >= '#' && c < 'a') || (c >= '{' && c <= '~')) {
				index = c - 32;
			}

			if (c > '~') {
				index = this.glyphIndex(c, v) - 32;
			}
		}

		// For variants 0 and 2, fixed widths replace the table for Polish '&' (5), Polish '#' and
		// '"' (6) and Czech '$' (7).
		if ((v == 0 || v == 2) && this.game.language.equals("pl") && c == '&') {
			return 5;
		}

		if ((v == 0 || v == 2) && this.game.language.equals("pl") && (c == '#' || c == '"')) {
			return 6;
		}

		if ((v == 0 || v == 2) && this.game.language.equals("cz") && c == '$') {
			return 7;
		}

		try {
			if (v == 0) {
				return Callback.glyphWidths[v][index] + 1;
			} else if (v == 1) {
				return Callback.glyphWidths[v][index] + 1;
			} else {
				return Callback.glyphWidths[v][index] + 1;
			}
		}
		catch (Exception e) {
			return 5;
		}
	}

	/**
	 * The widths summed here come from the static glyph table, so the result does not depend on
	 * the font currently set; an empty string gives 0.
	 */
	int measureText(String text, int type) {
		int total = 0;
		char[] ch = text.toCharArray();
		for (int pos = 0; pos < ch.length; ++pos) {
			total += this.charWidth(ch[pos], type);
		}
		return total;
	}

	/**
	 * The widths summed here come from the game's current font, so the result depends on the last
	 * setFont call; drawLanguageList sets font 1 just before measuring.
	 */
	int measureWidth(String string) {
		int total = 0;
		char[] chars = string.toCharArray();
		for (int pos = 0; pos < chars.length; ++pos) {
			total += this.game.getCharWidth(chars[pos]);
		}
		return total;
	}

	/**
	 * Each key helper asks game.isKeyHeld about one fixed code, and what each code means is
	 * defined by the game.
	 */
	public boolean isAnyKeyHeld() {
		return this.game.isKeyHeld((byte)4);
	}

	public boolean isKey2Held() {
		return this.game.isKeyHeld((byte)18);
	}

	public boolean isKey4Held() {
		return this.game.isKeyHeld((byte)20);
	}

	public boolean isKey5Held() {
		return this.game.isKeyHeld((byte)21);
	}

	public boolean isKey6Held() {
		return this.game.isKeyHeld((byte)22);
	}

	public boolean isKey8Held() {
		return this.game.isKeyHeld((byte)24);
	}

	public boolean isUpHeld() {
		return this.game.isKeyHeld((byte)Canvas.UP);
	}

	public boolean isDownHeld() {
		return this.game.isKeyHeld((byte)Canvas.DOWN);
	}

	public boolean isLeftHeld() {
		return this.game.isKeyHeld((byte)Canvas.LEFT);
	}

	public boolean isRightHeld() {
		return this.game.isKeyHeld((byte)Canvas.RIGHT);
	}

	public boolean isPoundHeld() {
		return this.game.isKeyHeld((byte)27);
	}

	/**
	 * This returns true when either code 14 or code 13 is held.
	 */
	public boolean isSoftKeyHeld() {
		return this.game.isKeyHeld((byte)14) || this.game.isKeyHeld((byte)13);
	}

	public boolean isClearHeld() {
		return this.game.isKeyHeld((byte)29);
	}

	/**
	 * Code 21 is the same one checked by isKey5Held, so this is true for fire or that key.
	 */
	public boolean isFireOrKey5Held() {
		return this.game.isKeyHeld((byte)Canvas.FIRE) || this.game.isKeyHeld((byte)21);
	}

	/**
	 * One line is drawn without wrapping after font variant 0 to 2 is chosen; other variants keep
	 * the current font. lineSpacing is updated to that font's height, which later row layouts
	 * read.
	 */
	public final void drawTextAt(String s, int x, int y, int anchor, int variant) {
		switch (variant) {
			case 0: {
				this.game.setFont(this.fonts[0]);
				break;
			}
			case 1: {
				this.game.setFont(this.fonts[1]);
				break;
			}
			case 2: {
				this.game.setFont(this.fonts[2]);
			}
		}
		lineSpacing = game.getFontHeight();
		game.drawString(game.graphics, s, x, y, anchor);
	}

	/**
	 * Only an index is computed and selectedRow is not changed. From row 0 the result wraps to
	 * limit.
	 */
	public final int prevIndex(int limit) {
		return selectedRow > 0? selectedRow - 1 : limit;
	}

	/**
	 * At or past limit the result wraps to 0; for example, limit 3 with selectedRow 3 gives 0.
	 */
	public final int nextIndex(int limit) {
		return selectedRow < limit? selectedRow + 1 : 0;
	}
}
