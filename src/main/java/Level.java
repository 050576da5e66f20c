/*
 * Parses the view's textBlock into integer rows by their first letter. Entity rows and both counts
 * go into the view, and item and entity-data rows stay here. load builds one Sprite per entity, so
 * textBlock must be set first. reset can run before load because it rewinds sprite frames only
 * once sprites exists.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The level, read from the level text block: a line a row, "I" item rows (23 columns), "E"
 * entity rows (9 columns: x and y in 16-px tiles, then state, with the sprite frame in column 4)
 * and "D" entity data rows (4 columns).
 */
public class Level implements Constants {

	GameView game;
	public boolean timerOn;
	public int[][] itemData;
	public int[][] entityData;

	public Level(GameView game) {
		this.game = game;
	}

	/**
	 * Reads the level and makes one sprite an entity, from the entity sheet's square frames.
	 */
	public void load() {
		this.reset();
		Image sheet = Resources.getImage(ENTITIES);
		this.game.sprites = new Sprite[10][];
		this.game.sprites[9] = new Sprite[this.game.entityCount];
		for (int index = 0; index < this.game.entityCount; ++index) {
			// Frames are squares whose side is the sheet height, so a 48×16 sheet gives three
			// 16-px frames.
			this.game.sprites[9][index] = new Sprite(sheet, sheet.getHeight(), sheet.getHeight());
		}
	}

	/**
	 * Puts items, entities, entity data and the sprites' frames back to the level's start.
	 */
	public void reset() {
		this.timerOn = false;
		this.itemData = this.rows('I');
		this.entityData = this.rows('D');
		this.game.entities = this.rows('E');
		this.game.itemCount = this.itemData.length;
		this.game.entityCount = this.game.entities.length;
		// Each reset puts every entity sprite back on the frame in its row's column 4.
		for (int index = 0; this.game.sprites != null && index < this.game.entityCount; ++index) {
			this.game.sprites[9][index].setFrame(this.game.entities[index][4]);
		}
	}

	int[][] rows(char kind) {
		Vector rows = new Vector();
		String[] lines = Resources.split(this.game.textBlock, '\n');
		for (int line = 0; line < lines.length; ++line) {
			// Lines of two characters or fewer are skipped, which covers blank lines. Cells start
			// after the letter and one separator, so "E 3 2 0 0 1" gives {3, 2, 0, 0, 1}. Cells
			// must be one space apart, since an empty cell makes parseInt throw.
			if (lines[line].length() > 2 && lines[line].charAt(0) == kind) {
				String[] cells = Resources.split(lines[line].substring(2).trim(), ' ');
				int[] row = new int[cells.length];
				for (int cell = 0; cell < cells.length; ++cell) {
					row[cell] = Integer.parseInt(cells[cell]);
				}
				rows.addElement(row);
			}
		}
		int[][] result = new int[rows.size()][];
		rows.copyInto(result);
		return result;
	}
}
