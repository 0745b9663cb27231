import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {
    public String cheatCodeA;
    public int[] inventory;
    public int coins;
    public boolean bossActive;
    public int level;
    public int[] scores;
    public int[] slotIndex;
    public int actorIndex;
    public int enemyIndex2;
    public int bulletIndex;
    public int attemptCount;
    public int cooldownTimer;
    public boolean hitFlash;
    public boolean healed;
    public boolean bonusActive;
    public Spawnable player;
    public Spawnable[] enemies;
    public Spawnable[] bullets;
    public Spawnable[] effects2;
    public int cooldown;
    public boolean busy;
    public int blinkTimer;
    public int placeIndex;
    public int dirX;
    public int dirY;
    public int attackLevel;
    public int damage;
    public byte[] saveData;
    public int randIndex;
    public final short[] dirOffsets;
    public int attacks;
    int countdown;
    int frames;
    protected static final String[] levelNames = {
        "\u83DC\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"
    };

    /**
     * Tests each of the 40 bullets, then each of the 24 enemies, against the player as boxes. Two
     * objects touch when the x gap is within the sum of their tries and the y gap is within the
     * sum of their spawnCount. Example: tries 6 and 5 touch at an x gap of 11 but not at 12.
     */
    private void resolveCollisions() {
        for (enemyIndex2 = 0; enemyIndex2 < 40; enemyIndex2++) {
            if (bullets[enemyIndex2].active && player.active) {

                // === Player shield ===
                if (bonusActive) {

                    if (absDiff(bullets[enemyIndex2].posX, player.posX) <= bullets[enemyIndex2].tries + 17
                            && absDiff(bullets[enemyIndex2].posY, player.posY) <= bullets[enemyIndex2].spawnCount + 17) {

                        // Bullets of health 4, 5, 7 or 10 are only hidden and stay active; every
                        // other kind is freed.
                        if (bullets[enemyIndex2].health == 4
                                || bullets[enemyIndex2].health == 5
                                || bullets[enemyIndex2].health == 7
                                || bullets[enemyIndex2].health == 10) {

                            bullets[enemyIndex2].hidden = true;
                        } else {
                            bullets[enemyIndex2].active = false;
                        }
                    }

                } else {

                    // === Normal collision ===
                    if (absDiff(bullets[enemyIndex2].posX, player.posX) <= bullets[enemyIndex2].tries + player.tries
                            && absDiff(bullets[enemyIndex2].posY, player.posY)
                            <= bullets[enemyIndex2].spawnCount + player.spawnCount) {

                        // Handle bullet disappearance
                        if (bullets[enemyIndex2].health == 4
                                || bullets[enemyIndex2].health == 5
                                || bullets[enemyIndex2].health == 7
                                || bullets[enemyIndex2].health == 10) {

                            bullets[enemyIndex2].hidden = true;
                        } else {
                            bullets[enemyIndex2].active = false;
                        }

                        // Apply damage
                        if (!busy) {
                            // A nonzero saveData[2] adds 1 to every bullet hit.
                            if (saveData[2] == 0) {
                                player.power -= bullets[enemyIndex2].count;
                            } else {
                                player.power -= bullets[enemyIndex2].count + 1;
                            }

                            advanceTurn();

                            // Knockback
                            if (!player.hidden) {
                                player.over = true;
                                player.knockbackTicks = 0;
                                // Knockback is half the offset from bullet to player, truncated
                                // toward zero: a bullet 7 to the right gives 3.
                                player.radius = (bullets[enemyIndex2].posX - player.posX) / 2;
                                player.sound = (bullets[enemyIndex2].posY - player.posY) / 2;
                            }
                        }
                    }
                }
            }

        }

        // === Player vs enemies ===
        for (bulletIndex = 0; bulletIndex < 24; bulletIndex++) {
            if (enemies[bulletIndex].active && player.active && !isFlyingEnemy() && isAirborne(enemies[bulletIndex].energy)) {

                // With the shield the enemy still takes player.count damage, but the player takes
                // none.
                if (bonusActive) {
                    if (absDiff(enemies[bulletIndex].posX, player.posX) <= enemies[bulletIndex].tries + 17
                            && absDiff(enemies[bulletIndex].posY, player.posY) <= enemies[bulletIndex].spawnCount + 17) {
                        if (!enemies[bulletIndex].hidden) {
                            damage = player.count;
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                        }
                    }
                } else if (absDiff(enemies[bulletIndex].posX, player.posX) <= enemies[bulletIndex].tries + player.tries
                        && absDiff(enemies[bulletIndex].posY, player.posY) <= enemies[bulletIndex].spawnCount + player.spawnCount) {
                    if (!enemies[bulletIndex].hidden) {
                        damage = player.count;
                        enemies[bulletIndex].power -= damage;
                        killEnemy();
                        // The enemy is hit either way. The player pays enemies[bulletIndex].count
                        // only when not already busy.
                        if (!busy) {
                            player.power -= enemies[bulletIndex].count;
                            advanceTurn();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after each hit that gets through, and leaves a hidden player alone. Otherwise it sets
     * busy and resets cooldown. Power below 0 ends the player (0 itself survives): track 6 plays,
     * the score and progress are stored, and ten effects spawn. Without that, one health is taken
     * while any remain.
     */
    private void advanceTurn() {
        if (player.hidden);
        else {
            cooldown = 0;
            busy = true;
            if (player.power < 0) {
                playTrack(6);
                player.timer = 0;
                player.hidden = true;
                insertHighScore();
                saveProgress(1);
                // Ten effects at fixed offsets with staggered third arguments. The return below
                // keeps health unchanged on death.
                spawnPlayerEffect(8, 8, 1, 3);
                spawnPlayerEffect(-3, -6, 1, 4);
                spawnPlayerEffect(7, -12, 3, 4);
                spawnPlayerEffect(-9, 5, 4, 3);
                spawnPlayerEffect(5, -13, 5, 4);
                spawnPlayerEffect(-5, -15, 6, 3);
                spawnPlayerEffect(10, 13, 6, 4);
                spawnPlayerEffect(-15, 15, 7, 4);
                spawnPlayerEffect(2, 2, 8, 3);
                spawnPlayerEffect(-2, -1, 9, 4);
                return;
            }
            if (player.health > 0) {
                player.health--;
                return;
            }
        }
    }

    /**
     * Consumes each active item within the player's box plus 4 each way, even when the item then
     * has no effect.
     */
    private void collectItems() {
        if (!player.active) {
            return;
        }
        for (attemptCount = 0; attemptCount < 5; attemptCount++) {
            if (effects2[attemptCount].active && absDiff(effects2[attemptCount].posX, player.posX) <= effects2[attemptCount].tries + player.tries + 4 && absDiff(effects2[attemptCount].posY, player.posY) <= effects2[attemptCount].spawnCount + player.spawnCount + 4) {
                if (player.active) {
                    effects2[attemptCount].active = false;
                    // A type 1 item at health 8 or more matches no branch, so it is used up for
                    // nothing.
                    if (effects2[attemptCount].delay == 1 && player.health < 8) {
                        player.score += 100;
                        player.grounded = true;
                        player.frames = 0;
                        player.health++;
                        hitFlash = true;
                    } else if (effects2[attemptCount].delay == 2) {
                        player.score += 100;
                        player.grounded = true;
                        player.frames = 0;
                        // power is capped at 19: 10 becomes 18, and 11 and above become 19.
                        if (player.power >= 11) {
                            player.power = 19;
                        } else {
                            player.power += 8;
                        }
                        healed = true;
                    } else if (effects2[attemptCount].delay >= 3 && effects2[attemptCount].delay <= 5) {
                        player.score += 200;

                        // Types 3 to 5 go into the first empty one of 5 inventory slots and end
                        // the whole method, so later items wait for the next call. With all slots
                        // full the item is still consumed and scores 200, but no coin is added.
                        cooldownTimer = 0;
                        while (cooldownTimer < 5) {
                            if (inventory[cooldownTimer] == 0) {
                                coins++;
                                inventory[cooldownTimer] = effects2[attemptCount].delay;
                                return;
                            }
                            cooldownTimer++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires from enemies[actorIndex] into the first inactive slot of the 40 bullets; with no free
     * slot nothing happens. blinkTimer ends as the number of bullets actually placed, and
     * slotIndex[k] as the slot of bullet k, which the type stats below walk over. Multi-bullet
     * patterns write one entry past the last bullet, so pattern 4 needs slotIndex to hold at least
     * 6 entries.
     */
    private void spawnSprites(int type, int pattern) {
        // Find an inactive projectile.
        for (slotIndex[0] = 0; slotIndex[0] < 40; slotIndex[0]++) {
            if (!bullets[slotIndex[0]].active) {
                // Spawn Projectile
                switch (pattern) { // pattern is direction / number of projectiles.
                    case 1: // Straight down.
                        if (type == 1) {
                            bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 15);
                        } else {
                            bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        }
                        bullets[slotIndex[0]].gravity = 0;
                        bullets[slotIndex[0]].direction = 1;
                        blinkTimer = 1;

                        if (type == 0) {
                            enemies[actorIndex].won = false;
                        }
                        break;

                    case 2: // Two spreading projectiles.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        bullets[slotIndex[0]].gravity = -1;
                        bullets[slotIndex[0]].direction = (level != 1) ? 4 : 5;
                        blinkTimer = 1;

                        slotIndex[blinkTimer] = slotIndex[0] + 1;
                        // Extra bullets take only free slots after the first one. When the pool
                        // runs out fewer are placed, and blinkTimer stays below the target count.
                        while (slotIndex[blinkTimer] < 40 && blinkTimer < 2) {
                            if (!bullets[slotIndex[blinkTimer]].active) {
                                bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                                bullets[slotIndex[blinkTimer]].gravity = 1;
                                bullets[slotIndex[blinkTimer]].direction = (level != 1) ? 4 : 5;
                                slotIndex[blinkTimer + 1] = slotIndex[blinkTimer] + 1;
                                blinkTimer++;
                            }
                            slotIndex[blinkTimer]++;
                        }
                        break;
                    case 3: // Three spreading projectiles.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        bullets[slotIndex[0]].gravity = -1;
                        bullets[slotIndex[0]].direction = 4;
                        blinkTimer = 1;

                        slotIndex[blinkTimer] = slotIndex[0] + 1;
                        while (slotIndex[blinkTimer] < 40 && blinkTimer < 3) {
                            if (!bullets[slotIndex[blinkTimer]].active) {
                                bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                                if (blinkTimer == 1) {
                                    bullets[slotIndex[blinkTimer]].gravity = 0;
                                    bullets[slotIndex[blinkTimer]].direction = 4;
                                } else if (blinkTimer == 2) {
                                    bullets[slotIndex[blinkTimer]].gravity = 1;
                                    bullets[slotIndex[blinkTimer]].direction = 4;
                                }
                                slotIndex[blinkTimer + 1] = slotIndex[blinkTimer] + 1;
                                blinkTimer++;
                            }
                            slotIndex[blinkTimer]++;
                        }
                        break;
                    case 4: // Five spreading projectiles.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        bullets[slotIndex[0]].gravity = -2;
                        bullets[slotIndex[0]].direction = 2;
                        blinkTimer = 1;

                        slotIndex[blinkTimer] = slotIndex[0] + 1;
                        while (slotIndex[blinkTimer] < 40 && blinkTimer < 5) {
                            if (!bullets[slotIndex[blinkTimer]].active) {
                                bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                                if (blinkTimer == 1) {
                                    bullets[slotIndex[blinkTimer]].gravity = -1;
                                    bullets[slotIndex[blinkTimer]].direction = 2;
                                } else if (blinkTimer == 2) {
                                    bullets[slotIndex[blinkTimer]].gravity = 0;
                                    bullets[slotIndex[blinkTimer]].direction = 2;
                                } else if (blinkTimer == 3) {
                                    bullets[slotIndex[blinkTimer]].gravity = 1;
                                    bullets[slotIndex[blinkTimer]].direction = 2;
                                } else if (blinkTimer == 4) {
                                    bullets[slotIndex[blinkTimer]].gravity = 2;
                                    bullets[slotIndex[blinkTimer]].direction = 2;
                                }

                                slotIndex[blinkTimer + 1] = slotIndex[blinkTimer] + 1;
                                blinkTimer++;
                            }
                            slotIndex[blinkTimer]++;
                        }
                        break;
                    case 5: // Aim at player.
                        blinkTimer = 0;
                        if (level == 1) {
                            bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        } else {
                            if (type == 27) {
                                bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 10);
                            } else {
                                bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY);
                            }
                        }

                        computeDirection(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 5);
                        blinkTimer = 1;
                        break;
                    case 6: // Two aimed projectiles.
                        enemies[actorIndex].won = false;
                        blinkTimer = 0;
                        // Both bullets are aimed from the enemy's centre rather than from their
                        // own ±10 offset, so they fly parallel.
                        bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX - 10, enemies[actorIndex].posY + 5);

                        // blinkTimer is 0 here, so this aims the first bullet. The call in the
                        // loop comes before blinkTimer++, so it aims the second.
                        computeDirection(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 5);
                        blinkTimer = 1;

                        slotIndex[blinkTimer] = slotIndex[0] + 1;
                        while (slotIndex[blinkTimer] < 40 && blinkTimer < 2) {
                            if (!bullets[slotIndex[blinkTimer]].active) {
                                bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX + 10, enemies[actorIndex].posY + 5);

                                computeDirection(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 5);

                                slotIndex[blinkTimer + 1] = slotIndex[blinkTimer] + 1;
                                blinkTimer++;
                            }
                            slotIndex[blinkTimer]++;
                        }
                        break;

                    case 7:
                        bossActive = true;
                        attackLevel = 0;
                        break;

                    case 10:// Aim at player.( 12 directions )
                        // The 17 in the aim below matches this spawn offset, so the bullet is
                        // aimed from where it appears.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 17);
                        // lives 0 starts the heading at straight down, so the first turn leaves
                        // the bullet at most one step from down.
                        bullets[slotIndex[0]].lives = 0;

                        turnHeading12(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 17, slotIndex[0]);

                        blinkTimer = 1;
                        break;
                    case 11: // Aim at player.( 8 directions )
                        blinkTimer = 0;
                        bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX, (enemies[actorIndex].ammo != 1) ? enemies[actorIndex].posY - 29 : enemies[actorIndex].posY - 16);
                        bullets[slotIndex[blinkTimer]].lives = 0;
                        // The aim offset of 29 or 16 matches the spawn height above, so the bullet
                        // is aimed from where it appears.
                        turnHeading8(player.posX - enemies[actorIndex].posX, (enemies[actorIndex].ammo != 1) ? player.posY - enemies[actorIndex].posY + 29 : player.posY - enemies[actorIndex].posY + 16, slotIndex[0]);
                        blinkTimer = 1;
                        break;
                    case 12: // Aim at player.( 12 directions )
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY);
                        bullets[slotIndex[0]].lives = 0;

                        turnHeading12(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY, slotIndex[0]);

                        blinkTimer = 1;
                        break;
                    case 13: // Rotates through 10 directions.
                        blinkTimer = 0;
                        bullets[slotIndex[blinkTimer]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY);

                        // spawnTimer cycles 0..9, one step per shot.
                        enemies[actorIndex].spawnTimer = (enemies[actorIndex].spawnTimer + 1) % 10;
                        setVelocity(enemies[actorIndex].spawnTimer);

                        blinkTimer = 1;
                        break;
                    case 14: // Aim at player.( 12 directions )
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        bullets[slotIndex[0]].lives = 0;

                        turnHeading12(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 5, slotIndex[0]);

                        blinkTimer = 1;
                        break;
                    case 15: // Aim at player.( 8 directional )
                        // Spawns at a fixed point but aims from the enemy's position.
                        bullets[slotIndex[0]].spawn(45, 0);
                        bullets[slotIndex[0]].lives = 0;

                        turnHeading8(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY, slotIndex[0]);
                        break;
                    case 16: // Aim at player.( 8 directional )
                        bullets[slotIndex[0]].spawn(131, 0);
                        bullets[slotIndex[0]].lives = 0;

                        turnHeading8(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY, slotIndex[0]);
                        break;
                    case 17: // Straight down from a shifting offset.
                        // randIndex cycles 0..9, so dirOffsets needs at least 10 entries.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX + dirOffsets[randIndex], enemies[actorIndex].posY + 10);
                        bullets[slotIndex[0]].gravity = 0;
                        bullets[slotIndex[0]].direction = 1;

                        randIndex++;
                        if (randIndex > 9) {
                            randIndex = 0;
                        }
                        break;
                }
                // Bullet stats by type.
                switch (type) {
                    case 0:
                        setSlotStats(3, 6, 6, 6);
                        bullets[slotIndex[0]].health = 0;
                        break;
                    case 1:
                        setSlotStats(4, 6, 7, 5);
                        bullets[slotIndex[0]].health = 1;
                        // Links bullet and enemy both ways: the bullet keeps the enemy index and
                        // the enemy keeps the bullet slot.
                        bullets[slotIndex[0]].spawnTimer = actorIndex;

                        enemies[actorIndex].spawnTimer = slotIndex[0];
                        break;
                    case 2:
                        placeIndex = 0;
                        // Gives every placed bullet the same stats. placeIndex is the field
                        // setPlacedStats reads.
                        while (placeIndex < blinkTimer) {
                            setPlacedStats(2, 3, 3, 1);
                            bullets[slotIndex[placeIndex]].health = 2;
                            placeIndex++;
                        }
                        break;
                    case 3:
                        setSlotStats(2, 3, 3, 6);
                        bullets[slotIndex[0]].health = 2;
                        break;
                    case 4:
                        placeIndex = 0;
                        while (placeIndex < blinkTimer) {
                            setPlacedStats(4, 5, 5, 2);
                            bullets[slotIndex[placeIndex]].health = 3;
                            bullets[slotIndex[placeIndex]].frames = 0;
                            placeIndex++;
                        }
                        break;
                    case 6:
                        if (pattern == 4) {
                            placeIndex = 0;
                            while (placeIndex < blinkTimer) {
                                setPlacedStats(4, 3, 3, 2);
                                bullets[slotIndex[placeIndex]].health = 2;
                                placeIndex++;
                            }
                        }
                        break;
                    case 7:
                    case 8:
                        setSlotStats(2, 3, 3, 2);
                        bullets[slotIndex[0]].health = 2;
                        break;
                    case 11:
                    case 17:
                        setSlotStats(5, 3, 3, 2);
                        // health 4 here, 5 for type 12 and 7 for type 27 mark the bullets that
                        // collision hides instead of freeing.
                        bullets[slotIndex[0]].health = 4;
                        bullets[slotIndex[0]].frames = 0;
                        break;
                    case 12:
                        setSlotStats(5, 10, 10, 2);
                        bullets[slotIndex[0]].health = 5;
                        bullets[slotIndex[0]].frames = 0;
                        break;
                    case 13:
                        setSlotStats(3, 3, 3, 7);
                        bullets[slotIndex[0]].health = 2;
                        break;
                    case 14:
                    case 51:
                        placeIndex = 0;
                        while (placeIndex < blinkTimer) {
                            setPlacedStats(3, 3, 3, 2);
                            bullets[slotIndex[placeIndex]].health = 2;
                            placeIndex++;
                        }
                        break;
                    case 16:
                    case 25:
                    case 28:
                        setSlotStats(4, 3, 3, 3);
                        bullets[slotIndex[0]].health = 2;
                        break;
                    case 19:
                        setSlotStats(4, 3, 3, 1);
                        bullets[slotIndex[0]].health = 2;
                        break;
                    case 20:
                        setSlotStats(3, 3, 3, 2);
                        bullets[slotIndex[0]].health = 4;
                        bullets[slotIndex[0]].frames = 0;
                        break;
                    case 21:
                    case 23:
                    case 24:
                        setSlotStats(5, 3, 3, 2);
                        bullets[slotIndex[0]].health = 2;
                        break;
                    case 22:
                        setSlotStats(5, 6, 6, 2);
                        bullets[slotIndex[0]].health = 0;
                        break;
                    case 26:
                        setSlotStats(8, 5, 5, 3);
                        bullets[slotIndex[0]].health = 6;
                        bullets[slotIndex[0]].ammo = 0;
                        bullets[slotIndex[0]].frames = 0;
                        break;
                    case 27:
                        // With pattern 5 this gives the smaller shot; other patterns give the
                        // larger kind with health 7.
                        if (pattern == 5) {
                            setSlotStats(2, 3, 3, 2);
                            bullets[slotIndex[0]].health = 2;
                            break;
                        } else {
                            setSlotStats(6, 8, 8, 2);
                            bullets[slotIndex[0]].health = 7;
                            bullets[slotIndex[0]].frames = 0;
                            break;
                        }

                }
                // Fires only one group per call: the outer loop ends here after the first free
                // slot.
                return;
            }
        }
    }

    /**
     * Picks the bullet through the field placeIndex, not a parameter, so the caller must set it
     * first.
     */
    private void setPlacedStats(int count, int tries, int spawnCount, int index) {
        bullets[slotIndex[placeIndex]].count = count;
        bullets[slotIndex[placeIndex]].tries = tries;
        bullets[slotIndex[placeIndex]].spawnCount = spawnCount;
        bullets[slotIndex[placeIndex]].index = index;
    }

    private void setSlotStats(int count, int tries, int spawnCount, int index) {
        bullets[slotIndex[0]].count = count;
        bullets[slotIndex[0]].tries = tries;
        bullets[slotIndex[0]].spawnCount = spawnCount;
        bullets[slotIndex[0]].index = index;
    }

    /**
     * Sets the velocity of bullets[slotIndex[blinkTimer]] at once, with no turning, so blinkTimer
     * must already name the bullet being aimed. gravity takes the sign of dx and direction the
     * sign of dy. A (0, 0) offset falls into the first test and fires straight down.
     */
    private void computeDirection(int dx, int dy) {
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }

        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }

        // Example: dx -10, dy 20 gives absolute values 10 and 20. 20 < 60 but 60 ≥ 50, so the
        // result is gravity 1, direction 3, which the signs turn into -1, 3.
        if (dy >= 6 * dx) {
            bullets[slotIndex[blinkTimer]].gravity = 0;
            bullets[slotIndex[blinkTimer]].direction = 3;
        } else {
            if (dy * 3 >= dx * 5) {
                bullets[slotIndex[blinkTimer]].gravity = 1;
                bullets[slotIndex[blinkTimer]].direction = 3;
            } else if (dy * 5 >= dx * 3) {
                bullets[slotIndex[blinkTimer]].gravity = 2;
                bullets[slotIndex[blinkTimer]].direction = 2;
            } else if (dy * 6 >= dx) {
                bullets[slotIndex[blinkTimer]].gravity = 3;
                bullets[slotIndex[blinkTimer]].direction = 1;
            } else {
                bullets[slotIndex[blinkTimer]].gravity = 3;
                bullets[slotIndex[blinkTimer]].direction = 0;
            }
        }

        bullets[slotIndex[blinkTimer]].gravity *= dirX;
        bullets[slotIndex[blinkTimer]].direction *= dirY;
    }

    // Turns a bullet one step of 12 directions toward (dx, dy).
    private void turnHeading12(int dx, int dy, int slot) {
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }

        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }

        // Picks a target heading for the lower-right quarter, using the absolute values. dy of at
        // least 5·dx is straight down (0), dy of at least dx is 11, dy of at least dx/5 is 10, and
        // anything else is right (9). Example: dx 4, dy 10 gives 11.
        if (dy >= 5 * dx) {
            bullets[slot].jumps = 0;
        } else if (dy >= dx) {
            bullets[slot].jumps = 11;
        } else if (dy * 5 >= dx) {
            bullets[slot].jumps = 10;
        } else {
            bullets[slot].jumps = 9;
        }

        if (dirX == -1) {
            // Mirrors left and right: heading 11 (down and to the right) becomes 1, while 0 and 6
            // stay put.
            bullets[slot].jumps = (12 - bullets[slot].jumps) % 12;
        }
        if (dirY == -1) {
            // Mirrors up and down: 0 becomes 6 and 1 becomes 5, while 3 and 9 stay put.
            bullets[slot].jumps = (12 - bullets[slot].jumps + 6) % 12;
        }
        // lives holds the heading the bullet has now and jumps the heading it wants. When they
        // differ the bullet moves one step only, and both end equal to the new heading.
        if (bullets[slot].lives != bullets[slot].jumps) {
            if (bullets[slot].lives < 6) {
                // Turns the shorter way round. From heading 0, a target of 3 gives 1 and a target
                // of 9 gives 11. A target exactly opposite (6 from 0) fails the first test and
                // turns to 11.
                if ((bullets[slot].lives + 6) % 12 > bullets[slot].jumps && bullets[slot].lives < bullets[slot].jumps) {
                    bullets[slot].jumps = (bullets[slot].lives + 1) % 12;
                    bullets[slot].lives = bullets[slot].jumps;
                } else {
                    bullets[slot].jumps = (bullets[slot].lives + 11) % 12;
                    bullets[slot].lives = bullets[slot].jumps;
                }
            } else {
                if ((bullets[slot].lives + 6) % 12 > bullets[slot].jumps || bullets[slot].lives < bullets[slot].jumps) {
                    bullets[slot].jumps = (bullets[slot].lives + 1) % 12;
                    bullets[slot].lives = bullets[slot].jumps;
                } else {
                    bullets[slot].jumps = (bullets[slot].lives + 11) % 12;
                    bullets[slot].lives = bullets[slot].jumps;
                }
            }
        }

        // Heading 0 is down, 3 left, 6 up and 9 right, with three units on the main axis. gravity
        // is the horizontal step and direction the vertical one.
        switch (bullets[slot].jumps) {
            case 0:
                bullets[slot].gravity = 0;
                bullets[slot].direction = 3;
                break;
            case 1:
                bullets[slot].gravity = -1;
                bullets[slot].direction = 2;
                break;
            case 2:
                bullets[slot].gravity = -2;
                bullets[slot].direction = 1;
                break;
            case 3:
                bullets[slot].gravity = -3;
                bullets[slot].direction = 0;
                break;
            case 4:
                bullets[slot].gravity = -2;
                bullets[slot].direction = -1;
                break;
            case 5:
                bullets[slot].gravity = -1;
                bullets[slot].direction = -2;
                break;
            case 6:
                bullets[slot].gravity = 0;
                bullets[slot].direction = -3;
                break;
            case 7:
                bullets[slot].gravity = 1;
                bullets[slot].direction = -2;
                break;
            case 8:
                bullets[slot].gravity = 2;
                bullets[slot].direction = -1;
                break;
            case 9:
                bullets[slot].gravity = 3;
                bullets[slot].direction = 0;
                break;
            case 10:
                bullets[slot].gravity = 2;
                bullets[slot].direction = 1;
                break;
            case 11:
                bullets[slot].gravity = 1;
                bullets[slot].direction = 2;
                break;
        }
    }

    // Turns a bullet one step of 8 directions toward (dx, dy).
    private void turnHeading8(int dx, int dy, int slot) {
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }

        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        // Works the same way with 8 headings. 2·dy ≥ 5·dx is down, 5·dy ≥ 2·dx is the diagonal 7,
        // and anything else is right (6). Example: dx 10, dy 10 gives 7.
        if (2 * dy >= 5 * dx) {
            bullets[slot].jumps = 0;
        } else if (5 * dy >= 2 * dx) {
            bullets[slot].jumps = 7;
        } else {
            bullets[slot].jumps = 6;
        }

        bullets[slot].gravity *= dirX;
        bullets[slot].direction *= dirY;

        // flip
        if (dirX == -1) {
            bullets[slot].jumps = (8 - bullets[slot].jumps) % 8;
        }
        if (dirY == -1) {
            bullets[slot].jumps = (8 - bullets[slot].jumps + 4) % 8;
        }
        // rotate by 45degree.
        if (bullets[slot].lives != bullets[slot].jumps) {
            // Uses the same shorter-way rule as the 12-heading turn, with 4 as the opposite
            // offset.
            if (bullets[slot].lives < 4) {
                if ((bullets[slot].lives + 4) % 8 > bullets[slot].jumps && bullets[slot].lives < bullets[slot].jumps) {
                    bullets[slot].jumps = (bullets[slot].lives + 1) % 8;
                    bullets[slot].lives = bullets[slot].jumps;
                } else {
                    bullets[slot].jumps = (bullets[slot].lives + 7) % 8;
                    bullets[slot].lives = bullets[slot].jumps;
                }
            } else {
                if ((bullets[slot].lives + 4) % 8 > bullets[slot].jumps || bullets[slot].lives < bullets[slot].jumps) {
                    bullets[slot].jumps = (bullets[slot].lives + 1) % 8;
                    bullets[slot].lives = bullets[slot].jumps;
                } else {
                    bullets[slot].jumps = (bullets[slot].lives + 7) % 8;
                    bullets[slot].lives = bullets[slot].jumps;
                }
            }
        }
        // Velocity for the new heading.
        switch (bullets[slot].jumps) {
            case 0:
                bullets[slot].gravity = 0;
                bullets[slot].direction = 3;
                break;
            case 1:
                bullets[slot].gravity = -2;
                bullets[slot].direction = 2;
                break;
            case 2:
                bullets[slot].gravity = -3;
                bullets[slot].direction = 0;
                break;
            case 3:
                bullets[slot].gravity = -2;
                bullets[slot].direction = -2;
                break;
            case 4:
                bullets[slot].gravity = 0;
                bullets[slot].direction = -3;
                break;
            case 5:
                bullets[slot].gravity = 2;
                bullets[slot].direction = -2;
                break;
            case 6:
                bullets[slot].gravity = 3;
                bullets[slot].direction = 0;
                break;
            case 7:
                bullets[slot].gravity = 2;
                bullets[slot].direction = 2;
                break;
        }
    }

}
