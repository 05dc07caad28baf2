package unnamed;

public final class GameData
{
	// players on the player list
	public static final int profileCount = 4;

	// Per game, the points of each skill (memory, attention, logic, language, vision) it trains;
	// each row sums to 10.
	public static final int[][] skillWeights = {{4, 1, 0, 0, 5}, {5, 2, 0, 0, 3}, {1, 3, 5, 1, 0}, {0, 5, 0, 4, 1}, {2, 2, 2, 0, 4}};

	/**
	 * The frame of arrows.png for a history that holds the newest result first: 0 up, 1 level,
	 * 2 down.
	 */
	public static int getTrendFrame(int[] history)
	{
		// Needs at least two entries. Only the two newest results decide the frame; older entries
		// are not read.
		if (history[0] > history[1])
			return 0;
		if (history[0] == history[1])
			return 1;
		return 2;
	}
}
