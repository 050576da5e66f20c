/**
 * A font choice: which font and in which colour.
 */
public class GameFont {

	int face;
	int color;

	/**
	 * Copies face and color into a new instance as given, with no range check.
	 */
	public static GameFont create(int face, int color) {
		GameFont font = new GameFont();
		font.face = face;
		font.color = color;
		return font;
	}
}
