import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the game screens on a fixed 240x285 layout. Many methods share the index field
 * as their loop counter, so a call that loops can change which enemy or effect a later call reads.
 */
public class GameCanvas extends Canvas
        implements Runnable {

    public int animFrame2;
    public int currentLevel;
    public int effectTimer;
    public int actionTimer;
    public int enemyCount;
    public boolean flameActive;
    public int level;
    public boolean isInvincible;
    public int comboLevel;
    public int coinCount;
    public int enemyIndex;
    public int[] slotIndex;
    /**
     * Shared cursor. drawNumber, drawTower, drawPieces and drawEffects2 overwrite it, and
     * drawEnemyHit, drawEnemyDeath and spawnEnemyEffect read enemies[index], so set it right
     * before those calls.
     */
    public int index;
    public int rowIndex;
    public boolean hitFlash;
    public boolean bonusActive;
    public boolean bossDone;
    public Spawnable player;
    public Spawnable[] enemies;
    public Spawnable[] bullets2;
    public int displayMode;
    public int cooldown;
    public boolean busy;
    public int counter;
    public int accuracy;
    public int accuracyBonus;
    public int levelBonus;
    public int pageIndex;
    public int baseX;
    public int baseY;
    public boolean descending;
    public Spawnable[] effects;
    private Image[] blockImages;
    private Graphics[] blockGraphics;

    protected final Font largeFont;
    protected final Font largeFont2;

    protected Image[] images;

    protected int canvasWidth;
    protected int canvasHeight;
    protected int canvasPadding;

    protected static final String[] levelNames = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};

    /**
     * Set by buildTiles to the strip slot (0 to 5) it last filled. drawTower uses it as the scroll
     * phase, so the newest strip is drawn on top.
     */
    private byte inputBits;
    /**
     * Animation phase 0 to 2, set by drawPlatforms. It must be set before drawShadow, which adds
     * it to the image index.
     */
    private int delayTicks;
    Graphics backBuffer;
    Image backdrop;

    /**
     * Draws the result screen up to line score. Values below 1 draw nothing and values above 11
     * draw the whole screen. The graphics font is left as largeFont2.
     */
    private void drawResult(Graphics g, int score) {
        int step = score;
        if (step > 11) {
            step = 11;
        }

        if (step < 1) {
            return;
        }

        g.setFont(largeFont);

        // each step reveals one more line of the result screen
        switch (step) {
        case 11:
            drawNumber(g, 140, 236, player.lives);

        case 10:
            drawOutlinedText(g, 70, 285, "\u603B\u5171 : ", 16719872, 7942929);
            // fall through
        case 9:
            drawNumber(g, 140, 205, pageIndex);

        case 8:
            drawOutlinedText(g, 70, 245, "\u5F97\u5206 : ", 7339884, 230144);
            // fall through
        case 7:
            drawOutlinedText(g, 70, 205, "=", 7339884, 230144);
            drawNumber(g, 140, 165, levelBonus);

        case 6:
            drawPowerBar2(g);

        case 5:
            drawOutlinedText(g, 58, 155, "\u751F\u547D\u5F97\u5206", 7339884, 230144);
            // fall through
        case 4:
            drawOutlinedText(g, 70, 110, "=", 7339884, 230144);
            drawNumber(g, 140, 95, accuracyBonus);

        case 3:
            drawNumber(g, 140, 60, accuracy);
            g.drawImage(images[73], 200, 60, 0);

        case 2:
            drawOutlinedText(g, 58, 65, "\u6740\u602A\u5F97\u5206", 7339884, 230144);
            // fall through
        case 1:
            g.setFont(largeFont2);
            drawOutlinedText(g, 57, 23, "\u5173\u5361 " + (level - 1), 16579836, 254);
            drawOutlinedText(g, 160, 24, "\u7ED3\u679C", 16579836, 254);
        }
    }

    /**
     * Clamping writes back to player.power, so drawing the bar raises the player's power to at
     * least 15. For example, power 15 fills a bar 42 px wide.
     */
    private void drawPowerBar2(Graphics g) {
        if (player.power < 15) {
            player.power = 15;
        }

        g.drawImage(images[51], 140, 130, 0);
        g.setColor(458496);
        g.fillRect(140, 133, 3 * player.power - 3, 2);
        g.setColor(8407092);
        g.fillRect(140 + 3 * player.power, 130, 39 - 3 * player.power, 2);
    }

    /**
     * The text is drawn four times in the outline colour at one-pixel offsets, then once in the
     * main colour so it sits on top.
     */
    private void drawOutlinedText(Graphics g, int x, int y, String text, int color, int outlineColor) {
        // scale layout coordinates to the screen
        int scaledX = 73 * x / 100;
        int scaledY = 82 * y / 100;
        g.setColor(outlineColor);
        g.drawString(text, scaledX - 1, scaledY, 0);
        g.drawString(text, scaledX + 1, scaledY, 0);
        g.drawString(text, scaledX, scaledY + 1, 0);
        g.drawString(text, scaledX, scaledY - 1, 0);
        g.setColor(color);
        g.drawString(text, scaledX, scaledY, 0);
    }

    /**
     * Digits come from an image strip with 1 to 9 at source x 0 to 64 and 0 at x 72. Only the
     * lowest seven digits are drawn.
     */
    private void drawNumber(Graphics g, int x, int y, int value) {
        int remaining = value;
        index = 0;

        // digits are drawn right to left, at most seven of them
        while (index < 7) {
            // Leading zeros are never drawn. A value of 0 still draws one zero digit at x.
            if (remaining == 0) {
                if (index == 0) {
                    drawClippedImage(g, x, y, images[60], 72, 0, 8, 10);
                }

                return;
            }

            // For example, 305 draws 5 at x, 0 at x-8 and 3 at x-16.
            if (remaining % 10 != 0) {
                drawClippedImage(g, x - 8 * index, y, images[60], remaining % 10 * 8 - 8, 0, 8, 10);
            } else {
                drawClippedImage(g, x - 8 * index, y, images[60], 72, 0, 8, 10);
            }

            remaining /= 10;
            ++index;
        }

    }

    /**
     * Each call replaces backdrop and backBuffer with a new blank 240x285 image. Anything drawn to
     * the old buffer is lost.
     */
    private void initBuffer(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 285);
        g.drawImage(images[71], (240 - images[71].getWidth()) / 2, (285 - images[71].getHeight()) / 2, 20);
        this.backdrop = Image.createImage(240, 285);
        this.backBuffer = this.backdrop.getGraphics();
        // The progress outline is 101 px wide, so an enemyIndex of 0 to 100 fills it from empty to
        // full.
        if (this.displayMode == 0) {
            g.setColor(0);
            g.drawRect(70, 245, 101, 10);
            g.setColor(16711680);
            g.fillRect(70, 246, this.enemyIndex, 9);
        }

    }

    private void drawSplash(Graphics g) {
        g.drawImage(images[71], (240 - images[71].getWidth()) / 2, (285 - images[71].getHeight()) / 2, 0);
    }

    // renders three rows of the tile map into one of the six strip buffers
    private void buildTiles(int frame) {
        try {
            if (frame % 3 == 1) {
                inputBits = (byte) ((frame - 1) / 3 % 6);
                for (int row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        // The start row drops by 3 per group of three frames. For example, frame 1
                        // draws rows 98 to 100 into slot 0, and frame 4 draws rows 95 to 97 into
                        // slot 1.
                        byte tile = LevelData.firstTileMap[(row + (98 - 3 * ((frame - 1) / 3))) * 11 + col];
                        // The first sheet is 12 tiles wide. The others are 8 and 18, matching the
                        // divisors below.
                        drawClippedImage(blockGraphics[inputBits], 22 * col, 22 * row, images[87], 22 * (tile % 12), 22 * (tile / 12), 22, 22);
                    }
                }
                return;
            }

            if (frame % 3 == 2) {
                inputBits = (byte) ((frame - 1) / 3 % 6);
                for (int row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        byte tile = LevelData.secondTileMap[(row + (105 - 3 * ((frame - 2) / 3))) * 11 + col];
                        drawClippedImage(blockGraphics[inputBits], 22 * col, 22 * row, images[103], 22 * (tile % 8), 22 * (tile / 8), 22, 22);
                    }
                }
                return;
            }

            if (frame % 3 == 0) {
                inputBits = (byte) ((frame - 1) / 3 % 6);
                for (int row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        byte tile = LevelData.thirdTileMap[(row + (108 - 3 * ((frame - 3) / 3))) * 11 + col];
                        drawClippedImage(blockGraphics[inputBits], 22 * col, 22 * row, images[120], 22 * (tile % 18), 22 * (tile / 18), 22, 22);
                    }
                }
                return;
            }
        } catch (Exception ignored) {
        }

    }

    private void drawTower(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 285);
        g.fillRect(0, 0, 240, 285);
        if (!player.active) {
            flameActive = false;
        }

        // the background flickers while the flame effect runs
        if (flameActive && (enemyCount % 16 == 0 || enemyCount % 16 == 1 || enemyCount % 16 == 4 || enemyCount % 16 == 5 || enemyCount % 16 == 6 || enemyCount % 16 == 7 || enemyCount % 16 == 10 || enemyCount % 16 == 11)) {
            return;
        }

        index = 5;
        while (index >= 0) {
            // Six 66 px strips stacked in a ring, offset by currentLevel - 80. For example, with
            // inputBits 0, strip 0 is at the top and strip 5 is 66 px below it.
            g.drawImage(this.blockImages[index], 0, (6 - index + this.inputBits) % 6 * 66 + this.currentLevel - 80, 0);
            --index;
        }
    }

    private void drawPlayerEffects(Graphics g) {
        // Cycles 0 to 11. Ticks 0-3, 4-5, 6-10 and 11 pick frames 1, 2, 3, 2 of the set chosen by
        // player.health / 3.
        ++animFrame2;
        if (animFrame2 >= 12) {
            animFrame2 = 0;
        }

        if (animFrame2 < 4 && canAttack()) {
            g.drawImage(this.images[1 + 3 * (player.health / 3)], player.posX - 16, player.posY - 16, 0);
        } else if (animFrame2 < 6 && canAttack()) {
            g.drawImage(this.images[2 + 3 * (player.health / 3)], player.posX - 16, player.posY - 16, 0);
        } else if (animFrame2 < 11 && canAttack()) {
            g.drawImage(this.images[3 + 3 * (player.health / 3)], player.posX - 16, player.posY - 16, 0);
        } else if (animFrame2 <= 12 && canAttack()) {
            g.drawImage(this.images[2 + 3 * (player.health / 3)], player.posX - 16, player.posY - 16, 0);
        }

        if (busy) {
            // At 23 the counter is set to -1 so the increment below leaves it at 0 for the next
            // use.
            if (cooldown > 22) {
                busy = false;
                cooldown = -1;
            }
            ++cooldown;
        }

        if (hitFlash && player.grounded) {
            // Frames 0 to 14 show images 32 to 34, five ticks each. At 15 both flags clear.
            if (player.frames < 15) {
                g.drawImage(this.images[32 + player.frames / 5], player.posX - 20, player.posY - 20, 0);
            } else {
                player.grounded = false;
                this.hitFlash = false;
            }
            ++player.frames;
        } else if (player.grounded) {
            if (player.frames < 15) {
                g.drawImage(this.images[35 + player.frames / 5], player.posX - 20, player.posY - 20, 0);
            } else {
                this.hitFlash = false;
            }
            ++player.frames;
        }

        if (player.hidden) {
            ++player.timer;
            // After 35 ticks the player goes inactive and bossDone is set. drawTower then turns
            // off the flame flicker.
            if (player.timer >= 35) {
                player.active = false;
                this.bossDone = true;
            }
        }

        if (bonusActive) {
            // Blinks near the end. It is hidden at 82-84, 88-90 and 94-96, shown at 97-100, and
            // cleared after tick 100. effectTimer is not reset here.
            if (effectTimer < 82) {
                g.drawImage(this.images[31], player.posX - 24, player.posY - 24, 0);
            } else if (effectTimer >= 85) {
                if (effectTimer < 88) {
                    g.drawImage(this.images[31], player.posX - 24, player.posY - 24, 0);
                } else if (effectTimer >= 91) {
                    if (effectTimer < 94) {
                        g.drawImage(this.images[31], player.posX - 24, player.posY - 24, 0);
                    } else if (effectTimer >= 97) {
                        g.drawImage(this.images[31], player.posX - 24, player.posY - 24, 0);
                    }
                }
            }

            if (effectTimer >= 100) {
                this.bonusActive = false;
            }

            ++effectTimer;
        }

        if (player.over) {
            // player.score serves as the frame counter here. Ticks 0 to 7 show images 65 to 68,
            // two ticks each, then it resets to 0.
            g.drawImage(this.images[65 + this.player.score / 2], player.posX + player.radius - 8, player.posY + player.sound - 8, 0);
            ++player.score;
            if (player.score > 7) {
                player.over = false;
                player.score = 0;
            }
        }

    }

    private void drawSmoke(Graphics g) {
        // Values above 15 are folded to 13, 14 or 15 with the same remainder mod 3. For example,
        // 20 becomes 14 and draws pairs at 14, 11, 8, 5 and 2.
        coinCount = comboLevel;
        if (coinCount > 15 && coinCount % 3 == 0) {
            coinCount = 15;
        }

        if (coinCount > 15 && coinCount % 3 == 1) {
            coinCount = 13;
        }

        if (coinCount > 15 && coinCount % 3 == 2) {
            coinCount = 14;
        }

        while (coinCount >= 0) {
            // Mirrored pairs that spread 1 px sideways and rise 4 px per step.
            g.drawImage(this.images[pickSprite(coinCount)], player.posX - 7 - coinCount - 16, player.posY - 31 - coinCount * 4, 0);
            g.drawImage(this.images[pickSprite(coinCount)], player.posX + 7 + coinCount - 16, player.posY - 31 - coinCount * 4, 0);
            coinCount -= 3;
        }

        ++comboLevel;
        // After 51 ticks the effect ends and invincibility is cleared.
        if (comboLevel > 50) {
            isInvincible = false;
            comboLevel = 0;
        }

    }

    /**
     * 0-2 gives 19, 3-7 gives 20, 8-12 gives 21, 13-15 gives 22, and anything above gives 0.
     */
    private int pickSprite(int value) {
        if (value <= 2) {
            return 19;
        } else if (value <= 7) {
            return 20;
        } else if (value <= 12) {
            return 21;
        } else {
            return value > 15 ? 0 : 22;
        }
    }

    /**
     * 0-3 gives 78, 4-8 gives 79, 9-13 gives 80, 14-18 gives 81, and anything above gives 0.
     */
    private int pickFrame(int value) {
        if (value <= 3) {
            return 78;
        } else if (value <= 8) {
            return 79;
        } else if (value <= 13) {
            return 80;
        } else {
            return value > 18 ? 0 : 81;
        }
    }

    private void drawPieces(Graphics g) {
        index = 0;

        while (index < 25) {
            if (bullets2[index].active) {
                // health % 3 picks the size, centred by half its width: 8, 16 or 32 px.
                switch (bullets2[index].health % 3) {
                case 0:
                    this.drawVariant(10, bullets2[index].charge, bullets2[index].posX - 4, bullets2[index].posY - 4);
                    break;
                case 1:
                    this.drawVariant(13, bullets2[index].charge, bullets2[index].posX - 8, bullets2[index].posY - 8);
                    break;
                case 2:
                    this.drawVariant(16, bullets2[index].charge, bullets2[index].posX - 16, bullets2[index].posY - 16);
                }
            }
            ++index;
        }

    }

    private void drawStack(Graphics g) {
        // actionTimer counts 8 px rows. For example, 10 draws an 80 px clip of image 23 at
        // posY-88, a full image 24 at posY-56 and a 16 px clip at posY-24.
        rowIndex = actionTimer;
        drawClippedImage(g, player.posX - 16, player.posY - rowIndex * 8 - 8, images[23], 0, 0, 32, rowIndex * 8);
        if (rowIndex <= 4) {
            return;
        }

        rowIndex -= 4;

        while (rowIndex > 4) {
            g.drawImage(this.images[24], player.posX - 16, player.posY - rowIndex * 8 - 8, 0);
            rowIndex -= 4;
        }

        drawClippedImage(g, player.posX - 16, player.posY - rowIndex * 8 - 8, images[24], 0, 0, 32, rowIndex * 8);
    }

    private void drawBase(Graphics g) {
        rowIndex = 0;

        while (rowIndex < 6) {
            // Six 32 px segments rise from baseY, all raised 8 px per actionTimer tick.
            g.drawImage(this.images[24], baseX - 16, baseY - rowIndex * 32 - 32 - actionTimer * 8, 0);
            ++rowIndex;
        }

    }

    private void drawPlatforms(Graphics g) {
        // Runs for 36 ticks, then turns off the flame flicker in drawTower.
        if (enemyCount >= 36) {
            this.flameActive = false;
            return;
        }

        delayTicks = enemyCount % 3;
        // The paired +n-n terms cancel. Three rings are placed 72 px apart on the axes and 56 px
        // apart on the diagonals. drawShadow calls go to backBuffer, not g.
        drawShadow(25, player.posX - 12,  player.posY + 20 + 36 - 36);
        drawShadow(25, player.posX - 12,  player.posY - 20 - 36 - 36);
        g.drawImage(this.images[25 + delayTicks], player.posX + 24 + 36 - 36, player.posY - 12, 0);
        g.drawImage(this.images[25 + delayTicks], player.posX - 24 - 36 - 36, player.posY - 12, 0);
        g.drawImage(this.images[28 + delayTicks], player.posX + 16 + 28 - 28, player.posY + 12 + 28 - 28, 0);
        drawShadow(28, player.posX - 16 - 28 - 28, player.posY + 12 + 28 - 28);
        drawShadow(28, player.posX + 16 + 28 - 28, player.posY - 12 - 28 - 28);
        g.drawImage(this.images[28 + delayTicks], player.posX - 16 - 28 - 28, player.posY - 12 - 28 - 28, 0);
        drawShadow(25, player.posX - 12, player.posY + 20 + 36 - 36 + 72);
        drawShadow(25, player.posX - 12, player.posY - 20 - 36 - 36 - 72);
        g.drawImage(this.images[25 + delayTicks], player.posX + 24 + 36 - 36 + 72, player.posY - 12, 0);
        g.drawImage(this.images[25 + delayTicks], player.posX - 24 - 36 - 36 - 72, player.posY - 12, 0);
        g.drawImage(this.images[28 + delayTicks], player.posX + 16 + 28 - 28 + 56, player.posY + 12 + 28 - 28 + 56, 0);
        drawShadow(28, player.posX - 16 - 28 - 28 - 56, player.posY + 12 + 28 - 28 + 56);
        drawShadow(28, player.posX + 16 + 28 - 28 + 56, player.posY - 12 - 28 - 28 - 56);
        g.drawImage(this.images[28 + delayTicks], player.posX - 16 - 28 - 28 - 56, player.posY - 12 - 28 - 28 - 56, 0);
        drawShadow(25, player.posX - 12, player.posY + 20 + 36 - 36 + 72 + 72);
        drawShadow(25, player.posX - 12, player.posY - 20 - 36 - 36 - 72 - 72);
        g.drawImage(this.images[28 + delayTicks], player.posX + 16 + 28 - 28 + 56 + 56, player.posY + 12 + 28 - 28 + 56 + 56, 0);
        drawShadow(28, player.posX - 16 - 28 - 28 - 56 - 56, player.posY + 12 + 28 - 28 + 56 + 56);
        drawShadow(28, player.posX + 16 + 28 - 28 + 56 + 56, player.posY - 12 - 28 - 28 - 56 - 56);
        g.drawImage(this.images[28 + delayTicks], player.posX - 16 - 28 - 28 - 56 - 56, player.posY - 12 - 28 - 28 - 56 - 56, 0);
        ++enemyCount;
    }

    private void drawEnemyHit(Graphics g, int offsetX, int offsetY) {
        // Bounds are inclusive, so at timer 4 and 8 both neighbouring frames are drawn. While
        // descending, the sprite also sinks 1 px per timer tick.
        if (0 <= this.enemies[index].timer && this.enemies[index].timer <= 4) {
            g.drawImage(this.images[38], this.enemies[index].posX - 8 + offsetX, this.descending ? this.enemies[index].posY - 8 + offsetY + this.enemies[index].timer : this.enemies[index].posY - 8 + offsetY, 0);
        }

        if (4 <= this.enemies[index].timer && this.enemies[index].timer <= 8) {
            g.drawImage(this.images[39], this.enemies[index].posX - 8 + offsetX, this.descending ? this.enemies[index].posY - 8 + offsetY + this.enemies[index].timer : this.enemies[index].posY - 8 + offsetY, 0);
        }

        if (8 <= this.enemies[index].timer && this.enemies[index].timer <= 12) {
            g.drawImage(this.images[40], this.enemies[index].posX - 8 + offsetX, this.descending ? this.enemies[index].posY - 8 + offsetY + this.enemies[index].timer : this.enemies[index].posY - 8 + offsetY, 0);
        }

    }

    private void drawEnemyDeath(Graphics g, int offsetX, int offsetY) {
        if (0 <= this.enemies[index].timer && this.enemies[index].timer <= 4) {
            g.drawImage(this.images[41], this.enemies[index].posX - 16 + offsetX, this.descending ? this.enemies[index].posY - 16 + offsetY + this.enemies[index].timer : this.enemies[index].posY - 16 + offsetY, 0);
        }

        if (4 <= this.enemies[index].timer && this.enemies[index].timer <= 6) {
            g.drawImage(this.images[42], this.enemies[index].posX - 16 + offsetX, this.descending ? this.enemies[index].posY - 16 + offsetY + this.enemies[index].timer : this.enemies[index].posY - 16 + offsetY, 0);
        }

        if (6 <= this.enemies[index].timer && this.enemies[index].timer <= 9) {
            g.drawImage(this.images[43], this.enemies[index].posX - 16 + offsetX, this.descending ? this.enemies[index].posY - 16 + offsetY + this.enemies[index].timer : this.enemies[index].posY - 16 + offsetY, 0);
        }

        if (9 <= this.enemies[index].timer && this.enemies[index].timer <= 12) {
            g.drawImage(this.images[44], this.enemies[index].posX - 16 + offsetX, this.descending ? this.enemies[index].posY - 16 + offsetY + this.enemies[index].timer : this.enemies[index].posY - 16 + offsetY, 0);
        }

    }

    /**
     * Takes the first inactive of 30 slots. If all are active the effect is dropped. A delay of d
     * starts it after d ticks.
     */
    private void spawnEnemyEffect(int offsetX, int offsetY, int delay, int kind) {
        int slot = 0;

        while (slot < 30) {
            if (!this.effects[slot].active) {
                this.effects[slot].posX = this.enemies[index].posX + offsetX;
                this.effects[slot].posY = this.enemies[index].posY + offsetY;
                this.effects[slot].active = true;
                this.effects[slot].timer = 0 - delay;
                this.effects[slot].energy = kind;
                return;
            }

            ++slot;
        }

    }

    private void spawnPlayerEffect(int offsetX, int offsetY, int delay, int kind) {
        int slot = 0;

        while (slot < 30) {
            if (!this.effects[slot].active) {
                this.effects[slot].posX = this.player.posX + offsetX;
                this.effects[slot].posY = this.player.posY + offsetY;
                this.effects[slot].active = true;
                this.effects[slot].timer = 0 - delay;
                this.effects[slot].energy = kind;
                return;
            }

            ++slot;
        }

    }

    private void drawEffects2(Graphics g) {
        index = 0;

        while (index < 30) {
            if (this.effects[index].active) {
                // Kinds below 3 drift down 1 px per tick while descending, even while their start
                // is delayed.
                if (this.descending && this.effects[index].energy < 3) {
                    this.effects[index].posY++;
                }

                // a negative timer delays the start of the effect
                if (this.effects[index].timer < 0) {
                    this.effects[index].timer++;
                } else {
                    // Kinds 1 and 3 use the 16 px frames 38 to 40. Other kinds use the 32 px
                    // frames 41 to 44.
                    if (this.effects[index].energy != 1 && this.effects[index].energy != 3) {
                        if (0 <= this.effects[index].timer && this.effects[index].timer <= 4) {
                            g.drawImage(this.images[41], this.effects[index].posX - 16, this.effects[index].posY - 16, 0);
                        }

                        if (4 <= this.effects[index].timer && this.effects[index].timer <= 6) {
                            g.drawImage(this.images[42], this.effects[index].posX - 16, this.effects[index].posY - 16, 0);
                        }

                        if (6 <= this.effects[index].timer && this.effects[index].timer <= 9) {
                            g.drawImage(this.images[43], this.effects[index].posX - 16, this.effects[index].posY - 16, 0);
                        }

                        if (9 <= this.effects[index].timer && this.effects[index].timer <= 12) {
                            g.drawImage(this.images[44], this.effects[index].posX - 16, this.effects[index].posY - 16, 0);
                        }
                    } else {
                        if (0 <= this.effects[index].timer && this.effects[index].timer <= 4) {
                            g.drawImage(this.images[38], this.effects[index].posX - 8, this.effects[index].posY - 8, 0);
                        }

                        if (4 <= this.effects[index].timer && this.effects[index].timer <= 8) {
                            g.drawImage(this.images[39], this.effects[index].posX - 8, this.effects[index].posY - 8, 0);
                        }

                        if (8 <= this.effects[index].timer && this.effects[index].timer <= 12) {
                            g.drawImage(this.images[40], this.effects[index].posX - 8, this.effects[index].posY - 8, 0);
                        }
                    }

                    ++this.effects[index].timer;
                    // The effect frees its slot once its timer passes 12, after 13 drawn ticks.
                    if (this.effects[index].timer > 12) {
                        this.effects[index].active = false;
                    }
                }
            }

            ++index;
        }

    }

    private void drawShadowPair(int imageIndex, int x, int y, int spacing) {
        drawRotatedImage(this.backBuffer, this.images[imageIndex], x, y, 0);
        drawRotatedImage(this.backBuffer, this.images[imageIndex], x + spacing, y, 8192);
    }

    private void drawShadow(int imageIndex, int x, int y) {
        drawRotatedImage(this.backBuffer, this.images[imageIndex + delayTicks], x, y, 90);
    }

    private void drawBlurredShadow(int imageIndex, int x, int y) {
        drawRotatedImage(this.backBuffer, this.images[imageIndex], x, y, 90);
    }

    // even orientations use the base image, odd ones the next image
    private void drawOrientedSprite(int imageIndex, int orientation, int x, int y) {
        switch (orientation) {
        case 0:
            drawRotatedImage(this.backBuffer, this.images[imageIndex], x, y, 0);
            break;
        case 1:
            drawRotatedImage(this.backBuffer, this.images[imageIndex + 1], x, y, 0);
            break;
        case 2:
            drawRotatedImage(this.backBuffer, this.images[imageIndex], x, y, 270);
            break;
        case 3:
            drawRotatedImage(this.backBuffer, this.images[imageIndex + 1], x, y, 270);
            break;
        case 4:
            drawRotatedImage(this.backBuffer, this.images[imageIndex], x, y, 180);
            break;
        case 5:
            drawRotatedImage(this.backBuffer, this.images[imageIndex + 1], x, y, 180);
            break;
        case 6:
            drawRotatedImage(this.backBuffer, this.images[imageIndex], x, y, 90);
            break;
        case 7:
            drawRotatedImage(this.backBuffer, this.images[imageIndex + 1], x, y, 90);
        }

    }
}
