import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

/**
 * Canvas holding the play loop. The collision routines use fields such as bulletIndex, enemyIndex
 * and attemptCount as loop cursors. isFlyingEnemy, killEnemy, spawnEnemyShot and bounceShot read
 * the current slot through those fields, so a cursor must not change while one of them runs. The
 * loops walk 24 enemies, 40 bullets, 25 player shots and 5 effects, inside a 240 by 285 field.
 */
public class GameCanvas extends Canvas implements Runnable {
    static final byte KEY_SELECT = -5;
    public String statusText;
    public int screen;
    public int frameCount;
    public int bombs2;
    public boolean actionPressed;
    public int actionTimer;
    public boolean actionActive;
    public boolean flameActive;
    public boolean bossActive;
    public boolean isInvincible;
    public int comboLevel;
    public int enemyIndex;
    public int[] slotIndex;
    public int[] slotFlags;
    public int actorIndex;
    public int levelIndex;
    public int enemyIndex2;
    public int bulletIndex;
    public int attemptCount;
    public int stage;
    public int gameState;
    public boolean bonusActive;
    public Spawnable player;
    public Spawnable[] enemies;
    public Spawnable[] bullets2;
    public Spawnable[] bullets;
    public Spawnable[] effects2;
    public int hitRange;
    public boolean dying;
    public boolean busy;
    public int attackLevel;
    public int bonusScore;
    public boolean hasKey;
    public boolean altScriptActive;
    public int bossIndex;
    public int baseX;
    public int baseY;
    public int damage;
    public int exitTimer;
    public byte[] saveData;
    public static Player[] soundPlayers = new Player[7];
    public int countdown;
    InputStream resourceStream;
    int loadStep;
    private Dragon midlet;
    int lives;
    protected int rowIndex2;
    protected int cameraY;
    protected int frameIndex;
    protected static final String[] menuLabels = {
            "\u83dc\u5355",
            "\u58f0\u97f3 \u5173" };
    private int dialogPage;
    private int delayTicks;
    int flashCounter;
    int fireCooldown;

    // Fires the player's shot spread into free slots: shot type from health % 3, spread size from health / 3
    private void fillFormation() {
        // bombs2 must pass 4 before a volley can start. It is reset to 0 only when a free slot is
        // found, so it works as a refire delay.
        if (actionActive || actionPressed || isInvincible || flameActive || player.hidden
                || bombs2 <= 4) return;
        slotIndex[0] = 0;
        while (slotIndex[0] < 25) {
            if (!bullets2[slotIndex[0]].active) {
                // On screen 2 nothing fires and bombs2 keeps its count.
                if (screen == 2) return;
                // exitTimer is reused as the spread position, 0 to 4. spawnSlot places the shot at
                // slotIndex[exitTimer].
                exitTimer = 0;
                bombs2 = 0;
                // health % 3 sets tries, spawnCount and count. checkSlotHits uses these as
                // half-width, half-height and damage. The center shot gets (2,3,3), (4,5,4) or
                // (6,7,5).
                if (player.health % 3 == 0) spawnSlot(2, 3, 3);
                else if (player.health % 3 == 1) spawnSlot(4, 5, 4);
                else if (player.health % 3 == 2) spawnSlot(6, 7, 5);
                exitTimer = 1;
                // When health / 3 is 0, only the center shot is fired.
                if (player.health / 3 == 0) return;
                // The search for side slots starts just after the slot the center shot took.
                slotIndex[exitTimer] = slotIndex[0] + 1;
                while (slotIndex[exitTimer] < 25) {
                    if (!bullets2[slotIndex[exitTimer]].active) {
                        // Side shots are one unit shorter than the center shot, for example
                        // (2,2,3) against (2,3,3).
                        if (player.health % 3 == 0) spawnSlot(2, 2, 3);
                        else if (player.health % 3 == 1) spawnSlot(4, 4, 4);
                        else if (player.health % 3 == 2) spawnSlot(6, 6, 5);
                        // Each later search starts after the slot just filled, so no slot is used
                        // twice in one volley.
                        slotIndex[exitTimer + 1] = slotIndex[exitTimer] + 1;
                        exitTimer++;
                        // health / 3 of 1 gives three shots (positions 0 to 2); a value of 2 gives
                        // five.
                        if (player.health / 3 == 1 && exitTimer == 3) return;
                        if (player.health / 3 == 2 && exitTimer == 5) return;
                    }
                    slotIndex[exitTimer]++;
                }
            }
            slotIndex[0]++;
        }
    }

    /**
     * Fills the shot at slotIndex[exitTimer]. charge records its spread position.
     */
    private void spawnSlot(int tries, int spawnCount, int count) {
        bullets2[slotIndex[exitTimer]].health = player.health % 3;
        bullets2[slotIndex[exitTimer]].charge = exitTimer;
        bullets2[slotIndex[exitTimer]].tries = tries;
        bullets2[slotIndex[exitTimer]].spawnCount = spawnCount;
        bullets2[slotIndex[exitTimer]].count = count;
        // The position picks the start offset and velocity. gravity is added to posX and direction
        // to posY each frame. For example, position 3 from posX 100 is at x 78 after five moves
        // and has risen 50.
        switch (exitTimer) {
            case 0:
                bullets2[slotIndex[exitTimer]].spawn(player.posX, player.posY - 13);
                bullets2[slotIndex[exitTimer]].gravity = 0;
                bullets2[slotIndex[exitTimer]].direction = -14;
                break;
            case 1:
                bullets2[slotIndex[exitTimer]].spawn(player.posX - 1, player.posY - 13 + 1);
                bullets2[slotIndex[exitTimer]].gravity = -2;
                bullets2[slotIndex[exitTimer]].direction = -12;
                break;
            case 2:
                bullets2[slotIndex[exitTimer]].spawn(player.posX + 1, player.posY - 13 + 1);
                bullets2[slotIndex[exitTimer]].gravity = 2;
                bullets2[slotIndex[exitTimer]].direction = -12;
                break;
            case 3:
                bullets2[slotIndex[exitTimer]].spawn(player.posX - 2, player.posY - 13 + 2);
                bullets2[slotIndex[exitTimer]].gravity = -4;
                bullets2[slotIndex[exitTimer]].direction = -10;
                break;
            case 4:
                bullets2[slotIndex[exitTimer]].spawn(player.posX + 2, player.posY - 13 + 2);
                bullets2[slotIndex[exitTimer]].gravity = 4;
                bullets2[slotIndex[exitTimer]].direction = -10;
                break;
        }
    }

    private void moveSlots() {
        enemyIndex = 0;
        while (enemyIndex < 25) {
            if (bullets2[enemyIndex].active) {
                // Bounds are tested before moving. A shot that moves past an edge stays active for
                // one more frame and can still hit in that frame.
                if (bullets2[enemyIndex].posY < 2 || bullets2[enemyIndex].posX < 2
                        || bullets2[enemyIndex].posX > 240 + 2
                        || bullets2[enemyIndex].posY > 285 + 20) {
                    bullets2[enemyIndex].active = false;
                } else {
                    bullets2[enemyIndex].posX += bullets2[enemyIndex].gravity;
                    bullets2[enemyIndex].posY += bullets2[enemyIndex].direction;
                }
            }
            enemyIndex++;
        }
    }

    private void animateEnemies() {
        actorIndex = 0;
        while (actorIndex < 24) {
            if (enemies[actorIndex].active && !enemies[actorIndex].hidden) {
                // frames cycles through 0 to 15.
                enemies[actorIndex].frames = (enemies[actorIndex].frames + 1) % 16;
                // actorIndex still holds the current enemy while updatePlayer runs.
                this.updatePlayer();
            }
            actorIndex++;
        }
    }

    // The hit box reaches higher above the player as comboLevel grows
    private void checkHits() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                    && player.active && !isFlyingEnemy()) {
                // Values above 15 are folded into the top band: 18 becomes 15 and 17 becomes 13.
                hitRange = comboLevel;
                if (hitRange > 15 && hitRange % 3 == 0) hitRange = 15;
                if (hitRange > 15 && hitRange % 2 == 1) hitRange = 13;
                if (hitRange > 15 && hitRange % 2 == 2) hitRange = 14;
                // Each hit from this check costs 2 power.
                damage = 2;
                // Cases fall through, so a miss drops to the next smaller box closer to the
                // player. break happens only on a hit, so an enemy is hit at most once per call.
                // With player posY 200 and band 13 to 15, the boxes are centered at 101, 125, 155
                // and then 179.
                switch (hitRange) {
                    case 13: case 14: case 15:
                        if (absDiff(player.posX, enemies[bulletIndex].posX) <= 30 + enemies[bulletIndex].tries
                                && absDiff(player.posY - 15 - 84, enemies[bulletIndex].posY)
                                <= 9 + enemies[bulletIndex].spawnCount) {
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            break;
                        }
                    case 8: case 9: case 10: case 11: case 12:
                        if (absDiff(player.posX, enemies[bulletIndex].posX) <= 25 + enemies[bulletIndex].tries
                                && absDiff(player.posY - 15 - 60, enemies[bulletIndex].posY)
                                <= 8 + enemies[bulletIndex].spawnCount) {
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            break;
                        }
                    case 3: case 4: case 5: case 6: case 7:
                        if (absDiff(player.posX, enemies[bulletIndex].posX) <= 19 + enemies[bulletIndex].tries
                                && absDiff(player.posY - 15 - 30, enemies[bulletIndex].posY)
                                <= 7 + enemies[bulletIndex].spawnCount) {
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            break;
                        }
                    case 0: case 1: case 2:
                        if (absDiff(player.posX, enemies[bulletIndex].posX) <= 13 + enemies[bulletIndex].tries
                                && absDiff(player.posY - 15 - 6, enemies[bulletIndex].posY)
                                <= 5 + enemies[bulletIndex].spawnCount) {
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            break;
                        }
                }
            }
            bulletIndex++;
        }

        bulletIndex = 0;
        while (bulletIndex < 40) {
            // Bullets with health 6 are never touched by this check.
            if (bullets[bulletIndex].active && player.active
                    && bullets[bulletIndex].health != 6) {
                hitRange = comboLevel;
                if (hitRange > 15 && hitRange % 3 == 0) hitRange = 15;
                if (hitRange > 15 && hitRange % 2 == 1) hitRange = 13;
                if (hitRange > 15 && hitRange % 2 == 2) hitRange = 14;
                switch (hitRange) {
                    case 13: case 14: case 15:
                        if (absDiff(player.posX, bullets[bulletIndex].posX) <= 30 + bullets[bulletIndex].tries
                                && absDiff(player.posY - 15 - 84, bullets[bulletIndex].posY)
                                <= 9 + bullets[bulletIndex].spawnCount) {
                            // Bullets with health 4, 5, 7 or 10 are only hidden and stay active.
                            // All others free their slot.
                            if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                                    && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                                bullets[bulletIndex].active = false;
                            else
                                bullets[bulletIndex].hidden = true;
                            break;
                        }
                    case 8: case 9: case 10: case 11: case 12:
                        if (absDiff(player.posX, bullets[bulletIndex].posX) <= 25 + bullets[bulletIndex].tries
                                && absDiff(player.posY - 15 - 60, bullets[bulletIndex].posY)
                                <= 8 + bullets[bulletIndex].spawnCount) {
                            if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                                    && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                                bullets[bulletIndex].active = false;
                            else
                                bullets[bulletIndex].hidden = true;
                            break;
                        }
                    case 3: case 4: case 5: case 6: case 7:
                        if (absDiff(player.posX, bullets[bulletIndex].posX) <= 19 + bullets[bulletIndex].tries
                                && absDiff(player.posY - 15 - 30, bullets[bulletIndex].posY)
                                <= 7 + bullets[bulletIndex].spawnCount) {
                            if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                                    && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                                bullets[bulletIndex].active = false;
                            else
                                bullets[bulletIndex].hidden = true;
                            break;
                        }
                    case 0: case 1: case 2:
                        if (absDiff(player.posX, bullets[bulletIndex].posX) <= 13 + bullets[bulletIndex].tries
                                && absDiff(player.posY - 15 - 6, bullets[bulletIndex].posY)
                                <= 5 + bullets[bulletIndex].spawnCount) {
                            if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                                    && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                                bullets[bulletIndex].active = false;
                            else
                                bullets[bulletIndex].hidden = true;
                            break;
                        }
                }
            }
            bulletIndex++;
        }
    }

    /**
     * Tests the enemy at bossIndex against a point 15 + hitRange*6 below it. For example,
     * attackLevel 10 puts that point 75 below, with tolerance tries+10 across and spawnCount+11
     * down. On contact the player loses 4 power and advanceTurn runs. Nothing is tested while
     * bonusActive or busy is set.
     */
    private void playerAttack() {
        if (bonusActive || busy)
            return;
        hitRange = attackLevel;
        // As in checkHits, levels above 18 fold into the top band: 21 becomes 18 and 19 becomes
        // 16.
        if (hitRange > 18 && hitRange % 3 == 0)
            hitRange = 18;
        if (hitRange > 18 && hitRange % 2 == 1)
            hitRange = 16;
        if (hitRange > 18 && hitRange % 2 == 2)
            hitRange = 17;
        switch (hitRange) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                if (absDiff(player.posX, enemies[bossIndex].posX) <= player.tries + 12
                        && absDiff(player.posY, enemies[bossIndex].posY + 15 + hitRange * 6) <= player.spawnCount + 12) {
                    player.power -= 4;
                    advanceTurn();
                    break;
                }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if (absDiff(player.posX, enemies[bossIndex].posX) <= player.tries + 10
                        && absDiff(player.posY, enemies[bossIndex].posY + 15 + hitRange * 6) <= player.spawnCount + 11) {
                    player.power -= 4;
                    advanceTurn();
                    break;
                }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (absDiff(player.posX, enemies[bossIndex].posX) <= player.tries + 8
                        && absDiff(player.posY, enemies[bossIndex].posY + 15 + hitRange * 6) <= player.spawnCount + 8) {
                    player.power -= 4;
                    advanceTurn();
                    break;
                }
            case 0:
            case 1:
            case 2:
            case 3:
                if (absDiff(player.posX, enemies[bossIndex].posX) <= player.tries + 6
                        && absDiff(player.posY, enemies[bossIndex].posY + 15 + hitRange * 6) <= player.spawnCount + 6) {
                    player.power -= 4;
                    advanceTurn();
                    break;
                }
        }
    }

    // Hit area above the player, its height growing with actionTimer
    private void checkMeleeHits() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            // The box runs from posY-8 up to posY-8-8*actionTimer, widened by the enemy's
            // spawnCount. With actionTimer 5 that is posY-8 to posY-48. Nothing records a hit, so
            // each call in reach costs another 2 power.
            if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                    && player.active && !isFlyingEnemy()
                    && absDiff(player.posX, enemies[bulletIndex].posX) <= 14 + enemies[bulletIndex].tries
                    && absDiff(player.posY - 8 - actionTimer * 4, enemies[bulletIndex].posY)
                    <= actionTimer * 4 + enemies[bulletIndex].spawnCount) {
                damage = 2;
                enemies[bulletIndex].power -= damage;
                killEnemy();
            }
            bulletIndex++;
        }
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (bullets[bulletIndex].active && player.active
                    && absDiff(player.posX, bullets[bulletIndex].posX) <= 14 + bullets[bulletIndex].tries
                    && absDiff(player.posY - 8 - actionTimer * 4, bullets[bulletIndex].posY)
                    <= actionTimer * 4 + bullets[bulletIndex].spawnCount) {
                if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                        && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                    bullets[bulletIndex].active = false;
                else
                    bullets[bulletIndex].hidden = true;
            }
            bulletIndex++;
        }
    }

    private void checkAirHits() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            // Uses baseX and baseY instead of the player position. The area has no top: every
            // target in the column above baseY - 8*actionTimer + spawnCount is hit. With baseY 200
            // and actionTimer 3, that means posY below 176 + spawnCount.
            if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                    && player.active && !isFlyingEnemy()
                    && absDiff(baseX, enemies[bulletIndex].posX) <= 14 + enemies[bulletIndex].tries
                    && enemies[bulletIndex].posY < baseY + enemies[bulletIndex].spawnCount - 8 * actionTimer) {
                damage = 2;
                enemies[bulletIndex].power -= damage;
                killEnemy();
            }
            bulletIndex++;
        }
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (bullets[bulletIndex].active && player.active
                    && absDiff(baseX, bullets[bulletIndex].posX) <= 14 + bullets[bulletIndex].tries
                    && bullets[bulletIndex].posY < baseY + bullets[bulletIndex].spawnCount - 8 * actionTimer) {
                if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                        && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                    bullets[bulletIndex].active = false;
                else
                    bullets[bulletIndex].hidden = true;
            }
            bulletIndex++;
        }
    }

    private void checkNearMiss() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            // The tests are ORed, so a target on the player's row, column or either diagonal is
            // hit, at any distance. With tries 4 and spawnCount 6: column if dx < 11, row if dy <
            // 13, diagonal if |dx-dy| < 10. Each hit costs 1 power.
            if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                    && player.active && !isFlyingEnemy()
                    && (absDiff(player.posX, enemies[bulletIndex].posX) < 7 + enemies[bulletIndex].tries
                    || absDiff(player.posY, enemies[bulletIndex].posY) < 7 + enemies[bulletIndex].spawnCount
                    || absDiff(absDiff(player.posX, enemies[bulletIndex].posX),
                    absDiff(player.posY, enemies[bulletIndex].posY))
                    < 5 + (enemies[bulletIndex].tries + enemies[bulletIndex].spawnCount) / 2)) {
                damage = 1;
                enemies[bulletIndex].power -= damage;
                killEnemy();
            }
            bulletIndex++;
        }
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (bullets[bulletIndex].active && player.active
                    && (absDiff(player.posX, bullets[bulletIndex].posX) < 7 + bullets[bulletIndex].tries
                    || absDiff(player.posY, bullets[bulletIndex].posY) < 7 + bullets[bulletIndex].spawnCount
                    || absDiff(absDiff(player.posX, bullets[bulletIndex].posX),
                    absDiff(player.posY, bullets[bulletIndex].posY))
                    < 5 + (bullets[bulletIndex].tries + bullets[bulletIndex].spawnCount) / 2)) {
                if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                        && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                    bullets[bulletIndex].active = false;
                else
                    bullets[bulletIndex].hidden = true;
            }
            bulletIndex++;
        }
    }

    private void updateDying() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            // An enemy that is active but hidden has been killed and is still showing. reset()
            // frees its slot once timer passes 12.
            if (enemies[bulletIndex].active && enemies[bulletIndex].hidden
                    && enemies[bulletIndex].timer > 12) {
                enemies[bulletIndex].reset();
            }
            bulletIndex++;
        }
    }

    private void checkSlotHits() {
        enemyIndex2 = 0;
        while (enemyIndex2 < 25) {
            if (bullets2[enemyIndex2].active) {
                bulletIndex = 0;
                while (bulletIndex < 24) {
                    // The shot and enemy sizes are added together. After one hit the shot is gone
                    // and break stops the search, so one shot damages at most one enemy.
                    if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                            && player.active && !isFlyingEnemy()
                            && absDiff(bullets2[enemyIndex2].posX, enemies[bulletIndex].posX)
                            <= bullets2[enemyIndex2].tries + enemies[bulletIndex].tries
                            && absDiff(bullets2[enemyIndex2].posY, enemies[bulletIndex].posY)
                            <= bullets2[enemyIndex2].spawnCount + enemies[bulletIndex].spawnCount) {
                            bullets2[enemyIndex2].active = false;
                            // The damage is the count set by spawnSlot, 3 to 5.
                            damage = bullets2[enemyIndex2].count;
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            // A surviving enemy is knocked back from the shot
                            if (!enemies[bulletIndex].hidden) {
                                enemies[bulletIndex].over = true;
                                enemies[bulletIndex].combo = 1;
                                enemies[bulletIndex].score = 0;
                                // radius and sound hold the offset from enemy to shot. The y
                                // offset is halved except for energy 15 or 18. A shot 10 above
                                // gives -5, or -10 for those types.
                                enemies[bulletIndex].radius = bullets2[enemyIndex2].posX - enemies[bulletIndex].posX;
                                enemies[bulletIndex].sound = (bullets2[enemyIndex2].posY - enemies[bulletIndex].posY) / 2;
                                if (enemies[bulletIndex].energy == 15
                                        || enemies[bulletIndex].energy == 18) {
                                    enemies[bulletIndex].sound = bullets2[enemyIndex2].posY - enemies[bulletIndex].posY;
                                }
                            }
                            break;
                        }
                    bulletIndex++;
                }
            }
            enemyIndex2++;
        }
    }

    /**
     * Reads enemies[bulletIndex]. Energy 16, 17 and 19 are skipped by every player and shot
     * collision check.
     */
    private boolean isFlyingEnemy() {
        return enemies[bulletIndex].energy == 16
                || enemies[bulletIndex].energy == 17
                || enemies[bulletIndex].energy == 19;
    }

    private void killEnemy() {
        // Called after every hit and acts only once power is 0 or below. While the player is
        // hidden it returns, but the power already taken stays. The next hit after the player
        // shows again completes the kill.
        if (player.hidden) return;
        if (enemies[bulletIndex].power <= 0) {
            bonusScore++;
            if (player.active)
                if (saveData[2] == 0)
                    player.level += enemies[bulletIndex].level;
                else
                    player.level += enemies[bulletIndex].level * 5 / 2;
            // Hidden marks the enemy as dying. The callers' !hidden tests keep it from being
            // killed twice.
            enemies[bulletIndex].hidden = true;
            // A defeated boss clears all enemies and enemy bullets
            if (enemies[bulletIndex].ready && enemies[bulletIndex].energy != 28) {
                // Swept enemies add to bonusScore but give the player no level.
                for (int v = 0; v < 24; v++)
                    if (enemies[v].active && !enemies[v].hidden) {
                        bonusScore++;
                        enemies[v].hidden = true;
                    }
                // Every enemy bullet is freed here, including the kinds that player hits only
                // hide.
                for (int v = 0; v < 40; v++)
                {
                    if (bullets[v].active)
                        bullets[v].active = false;
                }

                // The energy of the defeated enemy picks the next step: new music, new levelIndex
                // and stage values, or the dying flag. Energy 28 never reaches this block.
                if (enemies[bulletIndex].energy == 5) {
                    playTrack(1);
                    hasKey = false;
                    bossActive = false;
                    levelIndex = 80;
                    stage = 875;
                } else if (enemies[bulletIndex].energy == 15) {
                    playTrack(1);
                    hasKey = false;
                    levelIndex = 79;
                    stage = 1001;
                } else if (enemies[bulletIndex].energy == 6
                        || enemies[bulletIndex].energy == 18
                        || enemies[bulletIndex].energy == 27) {
                    playTrack(5);
                    altScriptActive = false;
                    dying = true;
                } else if (enemies[bulletIndex].energy == 26) {
                    playTrack(1);
                    hasKey = false;
                    levelIndex = 78;
                    stage = 1100;
                }
            }
            // A positive delay releases drops.
            if (enemies[bulletIndex].delay > 0) spawnEnemyShot();
            if (enemies[bulletIndex].energy == 1) {
                // spawnTimer links this enemy to a bullet slot. That bullet is freed only if its
                // own spawnTimer points back here, so a slot already reused by another enemy is
                // left alone.
                if (bullets[enemies[bulletIndex].spawnTimer].spawnTimer == bulletIndex)
                    bullets[enemies[bulletIndex].spawnTimer].active = false;
            }
        }
    }

    // Releases the drops of a killed enemy into free effect slots
    private void spawnEnemyShot() {
        // A delay of 1 to 5 gives one drop in the first free of the 5 effect slots. The drop
        // carries the same delay. If all 5 slots are busy, nothing drops.
        if (enemies[bulletIndex].delay < 6) {
            attemptCount = 0;
            while (attemptCount < 5) {
                if (!effects2[attemptCount].active) {
                    effects2[attemptCount].spawn(enemies[bulletIndex].posX,
                            enemies[bulletIndex].posY);
                    effects2[attemptCount].delay = enemies[bulletIndex].delay;
                    // frameCount parity sets the sideways sign. A multiple of 3 sends the drop up,
                    // otherwise down.
                    effects2[attemptCount].gravity = (frameCount % 2 != 0) ? -3 : 3;
                    effects2[attemptCount].direction = (frameCount % 3 == 0) ? -2 : 2;
                    // A drop starting near the top is always sent downward.
                    if (effects2[attemptCount].posY < 5) effects2[attemptCount].direction = 2;
                    // Delay 2 or less gives a size of 12, otherwise 14.
                    if (effects2[attemptCount].delay <= 2)
                        effects2[attemptCount].tries = 12;
                    else
                        effects2[attemptCount].tries = 14;
                    return;
                }
                if (enemies[bulletIndex].delay < 12) {
                    // lives is reused here to count drops placed; the loop returns after the
                    // second.
                    lives = 0;
                    attemptCount = 0;
                    while (attemptCount < 5) {
                        if (!effects2[attemptCount].active) {
                            effects2[attemptCount].spawn(enemies[bulletIndex].posX,
                                    enemies[bulletIndex].posY);
                            effects2[attemptCount].gravity = (lives != 0) ? -3 : 3;
                            effects2[attemptCount].direction = 2;
                            if (lives == 0) {
                                switch (enemies[bulletIndex].delay) {
                                    case 6:
                                        effects2[attemptCount].delay = 2;
                                        break;
                                    case 7:
                                        effects2[attemptCount].delay = 1;
                                        break;
                                    case 8:
                                        effects2[attemptCount].delay = 1;
                                        break;
                                    case 9:
                                        effects2[attemptCount].delay = 1;
                                        break;
                                    case 10:
                                        effects2[attemptCount].delay = 2;
                                        break;
                                    case 11:
                                        effects2[attemptCount].delay = 5;
                                        break;
                                }
                            } else {
                                switch (enemies[bulletIndex].delay) {
                                    case 6:
                                        effects2[attemptCount].delay = 1;
                                        break;
                                    case 7:
                                        effects2[attemptCount].delay = 3;
                                        break;
                                    case 8:
                                        effects2[attemptCount].delay = 4;
                                        break;
                                    case 9:
                                        effects2[attemptCount].delay = 5;
                                        break;
                                    case 10:
                                        effects2[attemptCount].delay = 4;
                                        break;
                                    case 11:
                                        effects2[attemptCount].delay = 3;
                                        break;
                                }
                            }
                            if (effects2[attemptCount].delay <= 2)
                                effects2[attemptCount].tries = 12;
                            else
                                effects2[attemptCount].tries = 14;
                            lives++;
                            if (lives == 2) return;
                        }
                        attemptCount++;
                    }
                } else {
                    // lives counts drops again here; the loop returns after the third.
                    lives = 0;
                    attemptCount = 0;
                    while (attemptCount < 5) {
                        if (!effects2[attemptCount].active) {
                            effects2[attemptCount].spawn(enemies[bulletIndex].posX,
                                    enemies[bulletIndex].posY);
                            effects2[attemptCount].gravity = (lives != 0) ? 3 : -3;
                            effects2[attemptCount].direction = (lives != 1) ? 2 : -2;
                            if (lives == 0) {
                                switch (enemies[bulletIndex].delay) {
                                    case 12:
                                        effects2[attemptCount].delay = 4;
                                        break;
                                    case 13:
                                        effects2[attemptCount].delay = 1;
                                        break;
                                    case 14:
                                        effects2[attemptCount].delay = 4;
                                        break;
                                }
                            } else if (lives == 1) {
                                switch (enemies[bulletIndex].delay) {
                                    case 12:
                                        effects2[attemptCount].delay = 5;
                                        break;
                                    case 13:
                                        effects2[attemptCount].delay = 2;
                                        break;
                                    case 14:
                                        effects2[attemptCount].delay = 1;
                                        break;
                                }
                            } else {
                                switch (enemies[bulletIndex].delay) {
                                    case 12:
                                        effects2[attemptCount].delay = 2;
                                        break;
                                    case 13:
                                        effects2[attemptCount].delay = 3;
                                        break;
                                    case 14:
                                        effects2[attemptCount].delay = 2;
                                        break;
                                }
                            }
                            if (effects2[attemptCount].delay <= 2)
                                effects2[attemptCount].tries = 12;
                            else
                                effects2[attemptCount].tries = 14;
                            lives++;
                            if (lives == 3) return;
                        }
                        attemptCount++;
                    }
                }
                attemptCount++;
            }
        }
    }

    private void moveEnemyShots() {
        attemptCount = 0;
        while (attemptCount < 5) {
            if (effects2[attemptCount].active) {
                // bounceShot runs before the move, so a shot past an edge is turned back before it
                // travels further.
                bounceShot();
                // After 7 counted bounces the drop is removed. break ends the pass, so later slots
                // do not move this frame.
                if (effects2[attemptCount].timer >= 7) {
                    effects2[attemptCount].active = false;
                    break;
                }
                effects2[attemptCount].posX += effects2[attemptCount].gravity;
                effects2[attemptCount].posY += effects2[attemptCount].direction;
            }
            attemptCount++;
        }
    }

    // Bounces a shot off the screen edges, counting the bounces in timer
    private void bounceShot() {
        // Position is not clamped; reversing the speed brings the shot back. posX -2 with gravity
        // -3 becomes gravity 3 and posX 1 after the move.
        if (effects2[attemptCount].posX <= 0) {
            effects2[attemptCount].gravity = 0 - effects2[attemptCount].gravity;
            effects2[attemptCount].timer++;
        }
        if (effects2[attemptCount].posX >= 240) {
            effects2[attemptCount].gravity = 0 - effects2[attemptCount].gravity;
            effects2[attemptCount].timer++;
        }
        if (effects2[attemptCount].posY <= 0) {
            // Before two bounces the top edge only turns the shot downward
            if (effects2[attemptCount].timer < 2) {
                effects2[attemptCount].direction = 2;
            } else {
                effects2[attemptCount].direction = 0 - effects2[attemptCount].direction;
                effects2[attemptCount].timer++;
            }
        }
        // The bottom edge always reflects and counts, unlike the top.
        if (effects2[attemptCount].posY >= 285) {
            effects2[attemptCount].direction = 0 - effects2[attemptCount].direction;
            effects2[attemptCount].timer++;
        }
    }
}
