/** The script view of level 1: the same rows as Level1Spawns.rows. */
public class AnimationTable {
	public static final int[][] table = Level1Spawns.rows;
}
