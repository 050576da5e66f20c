/*
 * Reads big-endian values from the static record array and writes them into the static buffer
 * array. It keeps one record per store, in stores named "record" plus an id. It draws text glyph
 * by glyph from a FrameSet array and tracks held keys in a 32-slot array. The read side and the
 * write side share nothing: readPos walks record and writePos walks buffer, and the caller sets
 * both arrays and positions before use. drawString, getCharWidth and glyphSlot need setFont to
 * have chosen currentFont and need menu to be set. Key events fill keys, and GameView's frame loop
 * reads and clears them.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Full-screen canvas: the record buffer and stores, bitmap fonts, strings and held keys.
 */
public class BaseCanvas extends GameCanvas {

	/**
	 * Source of every read method, with readPos as the index of the next byte; reading past the
	 * end throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] record;
	public static int readPos;
	/**
	 * Target of every write method, with writePos as the next free index; nothing grows it, so the
	 * caller must size it for everything written.
	 */
	public static byte[] buffer;
	public static int writePos;

	MenuScreen menu;
	FrameSet[] currentFont;
	String[] strings;
	/**
	 * Indexed by the ids that setKeys assigns; 32 slots cover the highest id, 29.
	 */
	boolean[] keys = new boolean[32];

	public BaseCanvas() {
		super(false);
		this.setFullScreenMode(true);
	}

	/**
	 * The high short is read first because Java evaluates the left operand first: bytes 12 34 56
	 * 78 (hex) give 0x12345678. The low short is masked because readShort sign-extends; without
	 * the mask a low half of 0x8000 would set all 16 upper bits.
	 */
	public static int readInt() {
		return BaseCanvas.readShort() << 16 | BaseCanvas.readShort() & 0xFFFF;
	}

	public static int readShort() {
		// The cast to short sign-extends, so bytes FF FE give -2, not 65534; the low byte is
		// masked because readByte sign-extends too.
		return (short) (BaseCanvas.readByte() << 8 | BaseCanvas.readByte() & 0xFF);
	}

	public static int readByte() {
		// Returns a signed value from -128 to 127 and advances readPos by one.
		return BaseCanvas.record[BaseCanvas.readPos++];
	}

	public static boolean readBoolean() {
		return BaseCanvas.readByte() != 0;
	}

	public static String readString() {
		// The length is unsigned, 0 to 65535, and readPos moves past the text before decoding, so
		// the text starts at readPos - length.
		int length = BaseCanvas.readShort() & 0xFFFF;
		BaseCanvas.readPos += length;
		try {
			return new String(BaseCanvas.record, BaseCanvas.readPos - length, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static void writeInt(int value) {
		// The inverse of readInt: high half, then low half; writeByte's cast keeps just the bits
		// each byte needs.
		BaseCanvas.writeShort(value >> 16);
		BaseCanvas.writeShort(value);
	}

	public static void writeShort(int value) {
		BaseCanvas.writeByte(value >> 8);
		BaseCanvas.writeByte(value);
	}

	public static void writeByte(int value) {
		// The cast keeps the low 8 bits, so writeByte(0x1FF) stores 0xFF.
		BaseCanvas.buffer[BaseCanvas.writePos++] = (byte) value;
	}

	public static void writeBoolean(boolean value) {
		BaseCanvas.writeByte(value ? 1 : 0);
	}

	public static void writeString(String value) {
		try {
			// The length written is the UTF-8 byte count, not the char count, so readString reads
			// back the same bytes: "É" writes 00 02 and then two bytes.
			byte[] bytes = value.getBytes("UTF-8");
			BaseCanvas.writeShort(bytes.length);
			System.arraycopy(bytes, 0, BaseCanvas.buffer, BaseCanvas.writePos, bytes.length);
			BaseCanvas.writePos += bytes.length;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Returns the bytes stored under id, or null when there are none.
	 */
	public byte[] loadRecord(int id) {
		try {
			// With createIfNecessary false, a store that was never saved throws
			// RecordStoreNotFoundException, which is a RecordStoreException, so the method returns
			// null.
			RecordStore store = RecordStore.openRecordStore("record" + id, false);
			// Record ids start at 1 in RMS, and only that one record is used.
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/**
	 * Stores data under id, in place of what was there.
	 */
	public void saveRecord(int id, byte[] data) {
		try {
			// The store is created on first save; record 1 is added while the store is empty and
			// overwritten after that, so each id holds one record.
			RecordStore store = RecordStore.openRecordStore("record" + id, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			// Unlike loadRecord, which returns null on failure, a failed save surfaces as an
			// unchecked exception.
			throw new RuntimeException(e.toString());
		}
	}

	public String getString(int id) {
		return this.strings[id];
	}

	public int getCanvasWidth() {
		return this.getWidth();
	}

	public int getCanvasHeight() {
		return this.getHeight();
	}

	public void flush() {
		this.flushGraphics();
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Draws nothing for a null image.
	 */
	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	public void setFont(FrameSet[] font) {
		this.currentFont = font;
	}

	public int getFontHeight() {
		// The first glyph's height stands for the whole font.
		return this.currentFont[0].height;
	}

	/**
	 * The glyph slot of c, as MenuScreen.charWidth picks it: lower case takes slot 0.
	 */
	int glyphSlot(char c) {
		if (c > '~') {
			// Characters above '~' take their slot from menu.glyphIndex, called with 0 as its
			// second argument, minus 32.
			return this.menu.glyphIndex(c, 0) - 32;
		}
		// ' ' to '`' map to c - 32 (' ' gives 0, 'A' gives 33), '{' to '~' map to 91 to 94, and
		// 'a' to 'z' and control characters share slot 0, the space.
		return c >= ' ' && c < 'a' || c >= '{' ? c - 32 : 0;
	}

	/**
	 * The current font's advance for c, or 5 for a character it has no slot for.
	 */
	public int getCharWidth(char c) {
		int slot = this.glyphSlot(c);
		// Adds one pixel of spacing. A slot below 0, or one at or past the font's frame count,
		// gives a fixed width of 5.
		return slot >= 0 && slot < this.currentFont.length ? this.currentFont[slot].width + 1 : 5;
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		// HCENTER moves x left by half of menu.measureWidth and RIGHT by all of it: a 40-px string
		// centred at 120 starts at 100.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= this.menu.measureWidth(s) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= this.menu.measureWidth(s);
		}
		// BASELINE and BOTTOM both lift y by the font height, so the glyphs, which are drawn
		// top-left, end at y.
		if ((anchor & (Graphics.BASELINE | Graphics.BOTTOM)) != 0) {
			y -= this.getFontHeight();
		}
		for (int pos = 0; pos < s.length(); ++pos) {
			int slot = this.glyphSlot(s.charAt(pos));
			// A character without a glyph is not drawn but still advances x, by the 5 that
			// getCharWidth gives it.
			if (slot >= 0 && slot < this.currentFont.length) {
				this.currentFont[slot].draw(g, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += this.getCharWidth(s.charAt(pos));
		}
	}

	public boolean isKeyHeld(byte id) {
		return this.keys[id];
	}

	/**
	 * Synchronized on the canvas, as act is, so a key event never changes keys in the middle of a
	 * step.
	 */
	protected synchronized void keyPressed(int keyCode) {
		this.setKeys(keyCode, true);
	}

	protected synchronized void keyReleased(int keyCode) {
		this.setKeys(keyCode, false);
	}

	/**
	 * Ids: the game action (1 up, 2 left, 5 right, 6 down, 8 fire), 13 and 14 the soft keys, 16 to
	 * 25 the keys 0 to 9, 26 '*', 27 '#', 29 clear, and 4 for any key.
	 */
	void setKeys(int keyCode, boolean held) {
		// Stays 0 when getGameAction rejects the code, so then only the key-code branches below
		// apply.
		int action = 0;
		try {
			action = this.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		// One key can set two ids: '2' sets id 18, and also id 1 when the device maps it to UP.
		if (action == UP || action == LEFT || action == RIGHT || action == DOWN || action == FIRE) {
			this.keys[action] = held;
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// KEY_NUM0 to KEY_NUM9 are 48 to 57, so '7' sets id 16 + 55 - 48 = 23.
			this.keys[16 + keyCode - KEY_NUM0] = held;
		} else if (keyCode == KEY_STAR) {
			this.keys[26] = held;
		} else if (keyCode == KEY_POUND) {
			this.keys[27] = held;
		} else if (keyCode == -6) {
			this.keys[13] = held;
		} else if (keyCode == -7) {
			this.keys[14] = held;
		} else if (keyCode == -8) {
			this.keys[29] = held;
		}
		// Id 4 follows every press and release of any key; Phone waits for act to clear it to know
		// that a press was handled.
		this.keys[4] = held;
	}
}
