/*
 * Pairs an image with its frame rectangles; setFrames writes the image into each frame, so a frame
 * shared by two sheets keeps the image set last. draw indexes frames, so setFrames must come
 * first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with its frames.
 */
public class SpriteSheet {

	Image image;
	FrameSet[] frames;

	public SpriteSheet(Image image) {
		this.image = image;
	}

	/**
	 * Gives each frame this sheet's image.
	 */
	public void setFrames(FrameSet[] frames) {
		this.frames = frames;
		for (int index = 0; index < frames.length; ++index) {
			frames[index].image = this.image;
		}
	}

	public void draw(Graphics g, int frame, int x, int y, int anchor) {
		this.frames[frame].draw(g, x, y, anchor);
	}
}
