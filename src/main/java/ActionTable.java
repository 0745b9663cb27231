/** The script view of level 3: the same rows as Level3Spawns.rows. */
public class ActionTable {
	public static final int[][] table = Level3Spawns.rows;
}
