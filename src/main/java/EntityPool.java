final class EntityPool {
    int posX, posY, width, height, frame;
    boolean flipped, active, dead, visible;
    long timer;
    int speed, dirX, dirY, health, maxHealth, power, ammo, team, kind;

    // mảng 20 phần tử
    int[] xs = new int[20], ys = new int[20], ws = new int[20], hs = new int[20];
    int[] frames = new int[20], states = new int[20], hitCounts = new int[20],
            cooldowns = new int[20], damages = new int[20];
    String[] names = new String[20];
    boolean[] flags = new boolean[20];
    int[] anims = new int[20], links = new int[20];
    int[][] hitBoxes = new int[20][7];
    boolean[] keys = new boolean[2];
}
