package unnamed;

/**
 * Per enemy type, indexed by Sprite.type.
 */
public final class EnemyData {

    /**
     * One row per enemy type: its hit points, then the score for destroying it.
     */
    public static int[][] stats = {{20, 100}, {40, 200}, {60, 300}};
}
