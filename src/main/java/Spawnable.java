public class Spawnable {
    public int posX, posY;
    public boolean active, hidden, isBoss, won, hitSpark, pickupFlash;
    public int timer, frames, hitSparkTick, combo, hitSparkX, hitSparkY, scriptStep, stepTick, ammo, spawnTimer, jumps, lives, charge;
    public int health, power, level, energy, delay, halfWidth, halfHeight, damage, moveSpeed, velX, velY;

    // Starts an enemy from a spawn row (energy is left as set)
    public void init(int x, int y) {
        posX = x; posY = y; active = true; hidden = false; timer = 0; isBoss = false;
        scriptStep = 1; stepTick = 0; frames = 0; hitSpark = false; hitSparkTick = 0; combo = 0; won = false;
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
