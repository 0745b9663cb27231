/** The script view of level 2: the same rows as Level2Spawns.rows. */
public class RowTable {
	public static final int[][] table = Level2Spawns.rows;
}
