/*
 * Maps numeric ids to files at the jar root and loads them as PNG images, big-endian frame lists
 * or UTF-8 text. A missing image gives null, while a missing frame list or text block throws
 * RuntimeException, so a sheet can lack its image but never its frames. split serves the language
 * property, the string table and the level rows.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the resource files under /: id.png images, id.bin frame lists (a short count, then x, y,
 * width and height as shorts a frame) and id.txt UTF-8 text blocks.
 */
public class Resources {

	/**
	 * Returns null when there is no image under id.
	 */
	public static Image getImage(int id) {
		try {
			return Image.createImage("/" + id + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	public static FrameSet[] loadFrameSets(int id) {
		try {
			DataInputStream in = new DataInputStream(Resources.open(id + ".bin"));
			// DataInputStream reads big-endian signed shorts, so three frames are the bytes 00 03
			// followed by 3 × 8 bytes.
			FrameSet[] frames = new FrameSet[in.readShort()];
			for (int index = 0; index < frames.length; ++index) {
				frames[index] = new FrameSet(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			}
			in.close();
			return frames;
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static SpriteSheet loadSpriteSheet(int id) {
		// With no image under id the sheet holds null, and the frames bound to it get null as
		// well.
		return new SpriteSheet(Resources.getImage(id));
	}

	public static String loadTextBlock(int id) {
		try {
			InputStream in = Resources.open(id + ".txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[512];
			// read blocks until it has at least one byte or the stream ends, so the loop stops
			// only at the end.
			for (int read = in.read(chunk); read > 0; read = in.read(chunk)) {
				out.write(chunk, 0, read);
			}
			in.close();
			// Decoding waits until every byte is in, so a multi-byte character split across two
			// chunks stays whole.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	static InputStream open(String name) throws IOException {
		// getResourceAsStream gives null for a missing name, so the check turns that into an
		// IOException for the callers' catch blocks.
		InputStream in = Resources.class.getResourceAsStream("/" + name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		return in;
	}

	/**
	 * Splits text at each separator.
	 */
	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		// Every separator ends a part: "a,,b" gives a, "" and b, "" gives one empty part, and a
		// trailing separator adds an empty last part.
		for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
