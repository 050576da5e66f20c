/*
 * Holds one source rectangle and draws it untransformed with drawRegion, placing it by the anchor
 * at the destination. image stays null until SpriteSheet.setFrames assigns it, so draw must come
 * after that.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame: a rectangle of an image. The image is given by the sheet that owns the frame.
 */
public class FrameSet {

	Image image;
	int x;
	int y;
	int width;
	int height;

	public FrameSet(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void draw(Graphics g, int dx, int dy, int anchor) {
		g.drawRegion(this.image, this.x, this.y, this.width, this.height, Sprite.TRANS_NONE, dx, dy, anchor);
	}
}
