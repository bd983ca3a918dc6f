/**
 * Holds game-wide settings, read once at class initialisation from the current document's preset
 * and defs nodes with fallback values, and derives the play field's pixel and unit sizes from
 * them. It also supplies fixed-point sine and cosine on a 64-step circle, built from a 17-entry
 * quarter-wave table.
 */
public final class GameConfig
{
	private static final int[] SIN_TABLE = new int[]
	{
		0, 98, 195, 290, 383, 471, 556, 634, 707, 773, 831,
		882, 924, 957, 981, 995, 1000
	};

	public static TextRenderer fontNormal, fontBold, fontTiny;
	public static int presetIndex = 0;

	/**
	 * Static fields initialise in textual order, so presetNode must stay above the sizes read from
	 * it.
	 */
	public static XmlNode presetNode = MainMidlet.currentDom().findById("preset");

	public static final int brickHeight = presetNode.findById("brickHeight").getIntAttribute("value", 10);
	public static final int brickWidth = presetNode.findById("brickWidth").getIntAttribute("value", 20);
	public static final int gameGridWidth = presetNode.findById("gameGridWidth").getIntAttribute("value", 11);
	public static final int gridWidthPx = brickWidth * gameGridWidth;
	/**
	 * Starts equal to the grid width in pixels; fieldHeightUnits below is computed once from this
	 * starting value.
	 */
	public static int fieldHeight = brickWidth * gameGridWidth;

	/**
	 * The defaults 20 x 11 give a width of 220 pixels and 800 units per pixel, 176000 units in all.
	 * Widths that don't divide 176000 truncate the units per pixel.
	 */
	public static final int unitsPerPixel = 176000 / gridWidthPx;

	public static final int fieldWidthUnits = gridWidthPx * unitsPerPixel;
	public static int fieldHeightUnits = fieldHeight * unitsPerPixel;


	public static int fieldX = 0;
	public static int fieldY = 0;

	public static long tickMs = 100;


	public static int maxLocalScores = MainMidlet.getDefsIntValue("maxLocalScores", 10);

	public static final int maxBullets = MainMidlet.getDefsIntValue("maxBullets", 20);
	public static final int maxBalls = MainMidlet.getDefsIntValue("maxBalls", 9);
	public static final int maxItems = MainMidlet.getDefsIntValue("maxItems", 15);
	public static final int initialLives = MainMidlet.getDefsIntValue("initLifes", 3);
	/**
	 * Integer division turns the millisecond settings into counts: the defaults give 250/41 = 6,
	 * 5000/41 = 121 and 30000/41 = 731.
	 */
	public static final int gunShootPeriod = MainMidlet.getDefsIntValue("gunShootTimeout", 250) / 41;
	public static final int gunEmitterCount = MainMidlet.getDefsIntValue("gunEmitters", 1);
	public static final int monsterShootPeriod = MainMidlet.getDefsIntValue("monsterShootTimeout", 5000) / 41;
	public static final int bonusDurationTicks = MainMidlet.getDefsIntValue("bonusDuration", 30000) / 41;

	public static final boolean particlesEnabled = MainMidlet.currentDom().findById("defs").findById("enableParticles").getBooleanAttribute("value", true);

	public static boolean onlineScores = false;

	public static XmlNode scoringNode = null;

	public static int sinFixed(int angle)
	{
		// Angle -40: a becomes 40 with neg set; past 32 it folds to 24 and neg clears; past 16 it
		// folds to 8, giving 707.
		int a = angle;
		boolean neg = false;
		if (a < 0)
		{
			a = -a;
			neg = true;
		}
		a = a % 64;
		if (a > 32)
		{
			a = 64 - a;
			neg = !neg;
		}
		if (a > 16)
		{
			a = 32 - a;
		}
		int v = SIN_TABLE[a];
		return neg ? -v : v;
	}
	public static int cosFixed(int angle)
	{
		// Shifting by 16 steps, a quarter of the 64-step circle, turns sine into cosine.
		return sinFixed(16 - angle);
	}
}
