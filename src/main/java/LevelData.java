/**
 * Tile maps of the three levels, 11 tiles per map row; buildTiles reads them from the bottom row
 * up. Each map repeats a six-row pattern. Tile values stay below the tile count of their sheet
 * (12, 8 and 18 tiles wide, 4 tall).
 */
public class LevelData {
	public static final byte[] firstTileMap = repeat(101, new byte[] {
			12, 2, 3, 2, 4, 2, 3, 2, 4, 2, 13,
			12, 5, 2, 6, 2, 7, 2, 6, 2, 5, 13,
			24, 2, 3, 8, 9, 2, 9, 8, 3, 2, 25,
			12, 4, 2, 2, 20, 21, 22, 2, 2, 4, 13,
			12, 2, 6, 2, 32, 33, 34, 2, 6, 2, 13,
			36, 3, 2, 5, 2, 10, 2, 5, 2, 3, 37 });
	public static final byte[] secondTileMap = repeat(108, new byte[] {
			8, 0, 1, 0, 2, 0, 1, 0, 2, 0, 9,
			8, 1, 0, 3, 0, 0, 0, 3, 0, 1, 9,
			16, 0, 2, 0, 10, 11, 12, 0, 2, 0, 17,
			8, 0, 0, 1, 18, 19, 20, 1, 0, 0, 9,
			8, 2, 0, 0, 26, 27, 28, 0, 0, 2, 9,
			24, 0, 1, 0, 3, 0, 3, 0, 1, 0, 25 });
	public static final byte[] thirdTileMap = repeat(111, new byte[] {
			18, 2, 3, 2, 4, 5, 4, 2, 3, 2, 19,
			18, 6, 2, 7, 2, 2, 2, 7, 2, 6, 19,
			36, 2, 8, 9, 10, 11, 10, 9, 8, 2, 37,
			18, 3, 2, 2, 40, 41, 42, 2, 2, 3, 19,
			18, 2, 4, 2, 58, 59, 60, 2, 4, 2, 19,
			54, 5, 2, 6, 2, 12, 2, 6, 2, 5, 55 });

	/** Fills rows * 11 tiles by repeating the pattern. */
	private static byte[] repeat(int rows, byte[] pattern) {
		byte[] map = new byte[rows * 11];
		for (int i = 0; i < map.length; i++) {
			map[i] = pattern[i % pattern.length];
		}
		return map;
	}
}
