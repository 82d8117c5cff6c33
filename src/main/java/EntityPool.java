/**
 * Record of the last match, filled by CameraManager.finishMatch when the match ends
 * (CameraManager.lastRecord) and read by the result screens, the daily missions and the
 * tournament.
 */
final class EntityPool {
    int id, modeEntry, mode, playerCount;
    // slot of the MVP, -1 when the match was given up
    int mvpIndex;
    boolean won, practice, surrendered;
    // the local player is the MVP
    boolean mvp;
    long durationMs;
    // the local player's totals
    int killCount, deathCount, assistCount, towerCount, minionCount;
    int myGoldEarned, myGold, hero, dragons, score;

    // one entry per hero slot
    int[] teams = new int[20], heroIds = new int[20], skinLevels = new int[20], towers = new int[20];
    int[] gold = new int[20], kills = new int[20], deaths = new int[20],
            assists = new int[20], goldEarned = new int[20];
    String[] names = new String[20];
    boolean[] isLocal = new boolean[20];
    int[] levels = new int[20], itemCounts = new int[20];
    int[][] items = new int[20][7];
    // per team: every enemy tower is down
    boolean[] enemyTowersDown = new boolean[2];
}
