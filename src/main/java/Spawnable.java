public class Spawnable {
    public int posX, posY;
    public boolean active, hidden, ready, won, over, grounded;
    public int timer, frames, score, combo, radius, sound, speed, step, ammo, spawnTimer, jumps, lives, charge;
    public int health, power, level, energy, delay, tries, spawnCount, count, index, gravity, direction;

    // Starts an enemy from a spawn row (energy is left as set)
    public void init(int x, int y) {
        posX = x; posY = y; active = true; hidden = false; timer = 0; ready = false;
        speed = 1; step = 0; frames = 0; over = false; score = 0; combo = 0; won = false;
    }

    // Starts a shot or a drop
    public void spawn(int x, int y) {
        posX = x; posY = y; active = true; hidden = false; timer = 0;
    }

    // Frees the slot
    public void reset() {
        active = false; hidden = false; timer = 0;
    }
}
