/**
 * Ids of the resource files that the game view, the level and the sound player load. A sheet's
 * frames are under the sheet's id + 1; font n is the sheet FONTS + 2 * n.
 */
public interface Constants {

	int BACKDROP = 20480;
	/**
	 * Font n's sheet is 22528 + 2n and its frame list is the next id, so font 1 uses 22530 and
	 * 22531.
	 */
	int FONTS = 22528;
	int ENTITIES = 25600;
	int TRACKS = 26624;
	int STRINGS_EN = 27648;
	int STRINGS_FR = 27649;
	int TITLE = 60416;
}
