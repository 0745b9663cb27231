import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Font font2;

    static final int KEY_START = 16;

    public boolean fireReleased;

    public int currentLevel;

    public int[] inventory;

    public int lastKey;

    public int coins;

    public boolean actionActive;

    public boolean flameActive;

    public boolean bossActive;

    public int level;

    public int frame;

    public int endTicks;

    public boolean dialogOpen2;

    public boolean isDead;

    public boolean autoScroll;

    public int blinkTimer2;

    public int animTick;

    public boolean endRequested;

    public boolean exitRequested;

    public int ammo;

    public boolean attackReady;

    public boolean attackPending;

    public boolean isInvincible;

    public int enemyIndex;

    public int[] scores;

    public int[] slotIndex;

    public int index;

    public int levelIndex;

    public int energy;

    public int bombs;

    public int stage;

    public boolean hitFlash;

    public boolean healed;

    public boolean bonusActive;

    public boolean bossDone;

    public Spawnable player;

    public Spawnable[] enemies;

    public Spawnable[] bullets2;

    public Spawnable[] bullets;

    public Spawnable[] effects2;

    public boolean dying;

    public boolean busy;

    public int attackLevel;

    public int bossHealth;

    public int killCount;

    public int bonusScore;

    public boolean hasKey;

    public boolean altScriptActive;

    public int bossIndex;

    public boolean exploding;

    public int animFrame;

    public boolean finished;

    public Spawnable[] effects;

    public byte[] saveData;

    protected final Font boldFont;

    protected Image[] images;

    int keyState;

    protected int menuState;

    protected int menuSelection;

    protected int menuTop;

    protected int menuTimer;

    protected static final String[] MENU_LABELS = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};

    private int pauseTicks;

    int flashCounter;

    int loadProgress;

    int fireCooldown;

    int bgIndex;

    private void drawEffects(Graphics g) {
        // This loop uses the shared field index, so any helper called inside that changes index
        // would disturb it. The health field selects the sprite kind, and the offsets centre each
        // sprite on its position.
        for (index = 0; index < 40; index++) {
            if (bullets[index].active == false) {
                continue;
            }
            switch (bullets[index].health) {
                case 1:
                    g.drawImage(images[102], bullets[index].posX - 8,
                            bullets[index].posY - 8, 0);
                    break;
                case 2:
                    g.drawImage(images[76], bullets[index].posX - 4,
                            bullets[index].posY - 4, 0);
                    break;
                case 3:
                    // The sprite alternates every two counted frames between the plain image and
                    // the blurred version. frames only advances while this kind is drawn.
                    if (bullets[index].frames % 4 < 2) {
                        g.drawImage(images[77], bullets[index].posX - 8,
                                bullets[index].posY - 8, 0);
                    } else {
                        drawBlurredShadow(77, bullets[index].posX - 8,
                                bullets[index].posY - 8);
                    }
                    bullets[index].frames++;
                    break;
                case 0:
                    g.drawImage(images[75], bullets[index].posX - 8,
                            bullets[index].posY - 8, 0);
                    break;
                case 5:
                    if (!bullets[index].hidden) {
                        // jumps 0 to 8 select a rotation of image 108, 9 selects image 110, and
                        // anything higher selects 111.
                        if (bullets[index].jumps < 9) {
                            drawRotatedImage(108, bullets[index].jumps,
                                    bullets[index].posX - 10 - 6,
                                    bullets[index].posY - 10 - 6);
                        } else {
                            g.drawImage(images[bullets[index].jumps != 9 ? 111
                                    : 110], bullets[index].posX - 10 - 6,
                                    bullets[index].posY - 10 - 6, 0);
                        }
                    } else {
                        // For an impact animation, the timer advances on each draw, from 1 up to
                        // 12, and the slot is freed once it reaches 12. The ranges share their end
                        // values, so at 4, 6 and 9 two frames are drawn and the later one covers
                        // the earlier.
                        bullets[index].timer += 1;
                        if (0 <= bullets[index].timer
                                && bullets[index].timer <= 4) {
                            g.drawImage(images[41], bullets[index].posX - 10
                                    - 6, bullets[index].posY - 10 - 6, 0);
                        }
                        if (4 <= bullets[index].timer
                                && bullets[index].timer <= 6) {
                            g.drawImage(images[42], bullets[index].posX - 10
                                    - 6, bullets[index].posY - 10 - 6, 0);
                        }
                        if (6 <= bullets[index].timer
                                && bullets[index].timer <= 9) {
                            g.drawImage(images[43], bullets[index].posX - 10
                                    - 6, bullets[index].posY - 10 - 6, 0);
                        }
                        if (9 <= bullets[index].timer
                                && bullets[index].timer <= 12) {
                            g.drawImage(images[44], bullets[index].posX - 10
                                    - 6, bullets[index].posY - 10 - 6, 0);
                        }
                        if (bullets[index].timer >= 12) {
                            bullets[index].active = false;
                        }
                    }
                    break;
                case 4:
                case 10:
                    if (!bullets[index].hidden) {

                        drawDirectional(84, 8, bullets[index].jumps);

                    } else {
                        bullets[index].timer += 1;
                        if (0 <= bullets[index].timer
                                && bullets[index].timer <= 4) {
                            g.drawImage(images[38], bullets[index].posX - 8,
                                    bullets[index].posY - 8, 0);
                        }
                        if (4 <= bullets[index].timer
                                && bullets[index].timer <= 8) {
                            g.drawImage(images[39], bullets[index].posX - 8,
                                    bullets[index].posY - 8, 0);
                        }
                        if (8 <= bullets[index].timer
                                && bullets[index].timer <= 12) {
                            g.drawImage(images[40], bullets[index].posX - 8,
                                    bullets[index].posY - 8, 0);
                        }
                        if (bullets[index].timer >= 12) {
                            bullets[index].active = false;
                        }

                    }
                    break;
                case 6:
                    // ammo picks the sprite, and any value outside 0 to 7 draws nothing. The 22px
                    // offset centres a 44px image.
                    if (bullets[index].ammo == 0
                            || (bullets[index].ammo == 1
                                    && bullets[index].frames % 2 == 0)) {
                        g.drawImage(images[78], bullets[index].posX - 11 * 2,
                                bullets[index].posY - 11 * 2, 0);
                        System.out.println("1="
                                + (bullets[index].posY - 11 * 2));
                    } else if (bullets[index].ammo == 2) {
                        g.drawImage(images[79], bullets[index].posX - 11 * 2,
                                bullets[index].posY - 11 * 2, 0);
                        System.out.println("2="
                                + (bullets[index].posY - 11 * 2));
                    } else if (bullets[index].ammo == 3
                            || bullets[index].ammo == 6) {
                        g.drawImage(images[80], bullets[index].posX - 11 * 2,
                                bullets[index].posY - 11 * 2, 0);
                    } else if (bullets[index].ammo == 4) {
                        g.drawImage(images[82], bullets[index].posX - 11 * 2,
                                bullets[index].posY - 11 * 2, 0);
                    } else if (bullets[index].ammo == 5) {
                        g.drawImage(images[83], bullets[index].posX - 11 * 2,
                                bullets[index].posY - 11 * 2, 0);
                    } else if (bullets[index].ammo == 7) {
                        g.drawImage(images[81], bullets[index].posX - 11 * 2,
                                bullets[index].posY - 11 * 2, 0);
                    }
                    break;
                case 7:
                    if (!bullets[index].hidden) {
                        drawRotatedImage(127, bullets[index].jumps,
                                bullets[index].posX - 10 - 6,
                                bullets[index].posY - 10 - 6);
                    } else {
                        bullets[index].timer += 1;
                        if (0 <= bullets[index].timer
                                && bullets[index].timer <= 4) {
                            g.drawImage(images[41], bullets[index].posX - 10
                                    - 6, bullets[index].posY - 10 - 6, 0);
                        }
                        if (4 <= bullets[index].timer
                                && bullets[index].timer <= 6) {
                            g.drawImage(images[42], bullets[index].posX - 10
                                    - 6, bullets[index].posY - 10 - 6, 0);
                        }
                        if (6 <= bullets[index].timer
                                && bullets[index].timer <= 9) {
                            g.drawImage(images[43], bullets[index].posX - 10
                                    - 6, bullets[index].posY - 10 - 6, 0);
                        }
                        if (9 <= bullets[index].timer
                                && bullets[index].timer <= 12) {
                            g.drawImage(images[44], bullets[index].posX - 10
                                    - 6, bullets[index].posY - 10 - 6, 0);
                        }
                        if (bullets[index].timer >= 12) {
                            bullets[index].active = false;
                        }
                    }
                    break;
            }
        }
    }
    private void drawChain(Graphics g) {
        bossHealth = attackLevel;
        // An attackLevel above 18 is clamped to 16, 17 or 18, keeping its remainder mod 3 so the
        // links keep the same vertical phase. For example, 22 becomes 16, which draws links for
        // 16, 13, 10, 7, 4 and 1, six links 24px apart.
        if(bossHealth>18 && (bossHealth)%3==0){
            bossHealth=18;
        }
        if(bossHealth>18 && (bossHealth)%3==1){
            bossHealth=16;
        }
        if(bossHealth>18 && (bossHealth)%3==2){
            bossHealth=17;
        }
        // bossHealth is only scratch here. The call overwrites the field and leaves it negative,
        // for example -2 after starting from 16.
        while (bossHealth >= 0) {
            g.drawImage(images[pickFrame(bossHealth)],
                    enemies[bossIndex].posX - 22,
                    enemies[bossIndex].posY + 12 - 22 + bossHealth * 8, 0);
            bossHealth -= 3;
        }
    }

    private void drawMonsters(Graphics g) {
        for (index = 0; index < 5; index++) {
            if (effects2[index].active) {
                // Image 44 + fireCooldown is drawn, so fireCooldown 1 selects image 45; values
                // below 1 reach earlier images.
                g.drawImage(images[45 + effects2[index].fireCooldown - 1],
                        effects2[index].posX - effects2[index].tries + 2,
                        effects2[index].posY - effects2[index].tries + 2, 0);
            }
        }
    }

    private void drawScore(Graphics g) {
        // The score is capped at seven digits, and the cap is written back into player.level.
        if (player.level > 9999999) {
            player.level = 9999999;
        }
        int score = player.level;
        int dig;
        // Digits are drawn right to left from x = 152, 8px apart. Digits 1 to 9 come from strip
        // offset (d-1)*8 and 0 comes from offset 72. The loop stops once the remaining value is 0,
        // so there are no leading zeros. For example, 305 draws 5 at 152, 0 at 144 and 3 at 136.
        for (index = 0; index < 7; index++) {
            if (score == 0) {
                if (index == 0) {
                    drawClippedImage(g, 240 / 2 + 32, 1 + 2, images[60], 72,
                            0, 8, 10);
                }
                break;
            }
            dig = score % 10;
            if (dig != 0) {
                drawClippedImage(g, 240 / 2 + 32 - 8 * index, 1 + 2,
                        images[60], dig * 8 - 8, 0, 8, 10);
            } else {
                drawClippedImage(g, 240 / 2 + 32 - 8 * index, 1 + 2,
                        images[60], 72, 0, 8, 10);
            }

            score /= 10;
        }
    }

    private void drawSpecial(Graphics g) {
        if (coins != 0) {
            // With bombs at 0 the icon lands at x = 223.
            g.drawImage(images[59], 240 - 17 * (bombs + 1), 268, 0);
        }
    }
    private void drawSlots(Graphics g) {
        for (energy = 0; energy < 5; energy++) {
            if (inventory[energy] != 0) {
                // Slot e sits at x = 240 - 17*(e+1), from 223 for slot 0 down to 155 for slot 4.
                // Item value v uses image 44 + v. The loop leaves energy at 5.
                g.drawImage(images[47+inventory[energy]-3], 240 - 17 * (energy + 1),
                        268, 0);
            }
        }
    }

    private void drawHud(Graphics g) {
        if (!dialogOpen2) {
            g.drawImage(images[53], 2, 273, 0);
        }
        g.drawImage(images[50], 2, 3, 0);
        // The boss bar shows while a key or the alternate script is active and stays hidden once
        // bossDone is set.
        if ((hasKey || altScriptActive) && !bossDone) {
            g.drawImage(images[56], 1, 14, 0);
            drawPowerBar(g);
        }
    }

    private void drawPowerBar(Graphics g) {
        switch (level) {
        case 1:
            if (hasKey) {
                this.loadProgress = this.enemies[this.bossIndex].power;
            } else {
                // Boss power is scaled to the 120px bar for each level; for example, on level 1
                // without the key, power 90 gives 60. For any other level the previous
                // loadProgress is kept.
                this.loadProgress = this.enemies[this.bossIndex].power * 2 / 3;
            }
            break;
        case 2:
            this.loadProgress = this.enemies[this.bossIndex].power / 2;
            break;
        case 3:
            if (hasKey) {
                this.loadProgress = this.enemies[this.bossIndex].power * 2 / 5;
            } else {
                this.loadProgress = this.enemies[this.bossIndex].power / 6;
            }
            break;
        }
        if (saveData[2] != 0) {
            // Multiplying before dividing keeps precision: 60 becomes 120 and then 40.
            this.loadProgress *= 2;
            this.loadProgress /= 3;
        }
        flashCounter = (flashCounter + 1) % 8;
        // At 20px or less, the warning frame shows on 3 out of every 8 calls, when flashCounter is
        // 5 to 7.
        if (this.loadProgress <= 20 && flashCounter >= 5) {
            g.drawImage(images[58], 28, 16, 0);
            g.setColor(16739952);
            g.fillRect(31 + this.loadProgress, 19, 120 - this.loadProgress, 2);
        } else {
            g.drawImage(images[57], 28, 16, 0);
            g.setColor(5462384);
            g.fillRect(31 + this.loadProgress, 19, 120 - this.loadProgress, 2);
        }
        g.setColor(16773120);
        g.fillRect(31, 19, this.loadProgress, 2);
    }

    /**
     * player.power is clamped to 15 to 19, and the clamp is written back into the player. Each
     * unit is 3px, so a full bar is 57px.
     */
    private void drawHealthBar(Graphics g) {
        if (player.power > 19) {
            player.power = 19;
        }
        if (player.power < 15) {
            player.power = 15;
        }
        this.fireCooldown = (this.fireCooldown + 1) % 8;
        if (player.power <= 4 && this.fireCooldown >= 5 && player.active) {
            g.drawImage(images[52], 28, 4, 0);
            g.setColor(16736308);
            g.fillRect(31 + player.power * 3, 7, 19 * 3 - player.power * 3, 2);
        } else {
            g.drawImage(images[51], 28, 4, 0);
            g.setColor(8407092);
            g.fillRect(31 + player.power * 3, 7, 19 * 3 - player.power * 3, 2);
        }
        g.setColor(458496);
        g.fillRect(31, 7, player.power * 3, 2);
        this.bgIndex++;
        // The text blinks, showing for 5 out of every 10 calls. Anchor 20 is TOP|LEFT, so placing
        // x at 240 minus the width right-aligns it.
        if (this.bgIndex % 10 < 5) {
            System.out.println("1212121212121");
            g.setColor(0x00FF00);
            g.drawString("#键发送", 240 - font2.stringWidth("#键发送"), 0, 20);
        }
    }

    private void drawEnergyBar(Graphics g) {
        int index;
        if (!attackPending) {
            // There are 17 cells, 3px wide, starting at x = 28. Cells below ammo use the strip at
            // offset 0 and the rest use offset 30, so any ammo above 17 shows a full bar.
            for (index = 0; index < 17; index++) {
                if (index < ammo) {
                    drawClippedImage(g, 28 + index * 3, 276, images[54], 0, 0,
                            3, 8);
                } else {
                    drawClippedImage(g, 28 + index * 3, 276, images[54], 30, 0,
                            3, 8);
                }
            }
        } else {
            // While an attack is pending, the whole bar flashes between images 55 and 54 every 4
            // calls.
            animFrame = (animFrame + 1) % 8;
            if (animFrame < 4) {
                for (index = 0; index < 17; index++) {
                    drawClippedImage(g, 28 + index * 3, 276, images[55], 0, 0,
                            3, 8);
                }
            } else {
                for (index = 0; index < 17; index++) {
                    drawClippedImage(g, 28 + index * 3, 276, images[54], 0, 0,
                            3, 8);
                }
            }
        }
    }

    private void drawOutlinedText(Graphics g, String msg, int fillColor,
            int shadowColor) {
        // The shadow is drawn at four offsets around the centre x of 120 (2px left, 1px right, 1px
        // up, 1px down) before the fill, so it shows as an outline.
        g.setFont(boldFont);
        g.setColor(shadowColor);
        g.drawString(msg, 118, 142, Graphics.TOP | Graphics.HCENTER);
        g.drawString(msg, 118 + 3, 142, Graphics.TOP | Graphics.HCENTER);
        g.drawString(msg, 118 + 2, 142 + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(msg, 118 + 2, 142 - 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(fillColor);
        g.drawString(msg, 118 + 2, 142, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawStartText(Graphics g) {
        drawOutlinedText(g, "\u6e38\u620f\u5f00\u59cb", 16579836, 254);
    }

    private void drawGameOver(Graphics g) {
        drawOutlinedText(g, "\u6e38\u620f\u7ed3\u675f", 16719872, 7942929);
        drawSoftKeys(g);
    }

    private void drawLevelClear(Graphics g) {
        drawOutlinedText(g, "\u8fc7 \u5173", 16579836, 254);
    }

    private void drawClippedImage(Graphics g, int x, int y, Image img,
            int drawX, int drawY, int width, int height) {
        // This draws the width by height region of img that starts at (drawX, drawY) onto (x, y).
        // Afterwards the clip is set to the full 240x285 area, so any earlier clip is lost.
        g.setClip(x, y, width, height);
        g.drawImage(img, x - drawX, y - drawY, 0);
        g.setClip(0, 0, 240, 285);
    }

    private void initArrays() {
        player = new Spawnable();
        bullets2 = new Spawnable[26];
        enemies = new Spawnable[25];
        bullets = new Spawnable[41];
        effects2 = new Spawnable[6];
        effects = new Spawnable[31];
        inventory = new int[5];
        scores = new int[26];
        slotIndex = new int[41];
        player.tries = 3;
        player.spawnCount = 3;
        player.count = 2;
        player.hidden = false;
        // Every slot gets an object here so that later loops can read fields without null checks.
        for (enemyIndex = 0; enemyIndex < 26; enemyIndex++) {
            bullets2[enemyIndex] = new Spawnable();
        }
        for (enemyIndex = 0; enemyIndex < 25; enemyIndex++) {
            enemies[enemyIndex] = new Spawnable();
        }
        for (enemyIndex = 0; enemyIndex < 41; enemyIndex++) {
            bullets[enemyIndex] = new Spawnable();
        }
        for (enemyIndex = 0; enemyIndex < 6; enemyIndex++) {
            effects2[enemyIndex] = new Spawnable();
        }
        for (enemyIndex = 0; enemyIndex < 31; enemyIndex++) {
            effects[enemyIndex] = new Spawnable();
        }
        for (enemyIndex = 0; enemyIndex < 5; enemyIndex++) {
            inventory[enemyIndex] = 0;
        }
        level = 0;
    }

    private void resetLevel() {
        player.active = true;
        player.health = 0;
        player.power = 19;
        player.hidden = false;
        player.level = 0;
        for (enemyIndex = 0; enemyIndex < 5; enemyIndex++) {
            inventory[enemyIndex] = 0;
        }
        // level starts at 0, so the increment in startLevel makes the first level 1.
        level = 0;
        bombs = 0;
        coins = 0;
        finished = false;
    }

    private void startLevel() {
        // level must be incremented before the tiles are built. The six chunks use level, level+3,
        // and so on up to level+15; level 2, for example, builds 2, 5, 8, 11, 14 and 17.
        level++;
        System.gc();
        for (int chunk = 0; chunk < 6; chunk++) {
            buildTiles(level + chunk * 3);
        }
        frame = 0;
        // The player restarts at the bottom centre of the 240px-wide area.
        player.posX = 120;
        player.posY = 249;
        levelIndex = 0;
        stage = 0;
        for (enemyIndex = 0; enemyIndex < 25; enemyIndex++) {
            bullets2[enemyIndex].active = false;
        }
        for (enemyIndex = 0; enemyIndex < 24; enemyIndex++) {
            enemies[enemyIndex].active = false;
        }
        for (enemyIndex = 0; enemyIndex < 40; enemyIndex++) {
            bullets[enemyIndex].active = false;
        }
        for (enemyIndex = 0; enemyIndex < 5; enemyIndex++) {
            effects2[enemyIndex].active = false;
        }
        for (enemyIndex = 0; enemyIndex < 30; enemyIndex++) {
            effects[enemyIndex].active = false;
        }
        bossActive = false;
        attackLevel = 0;
        actionActive = false;
        exploding = false;
        flameActive = false;
        hasKey = false;
        altScriptActive = false;
        attackReady = false;
        isInvincible = false;
        hitFlash = false;
        healed = false;
        bonusActive = false;
        bossDone = false;
        dying = false;
        busy = false;
        attackPending = false;
        animFrame = 0;
        fireReleased = false;
        ammo = 0;
        dialogOpen2 = false;
        isDead = false;
        autoScroll = false;
        blinkTimer2 = 0;
        animTick = 0;
        endRequested = false;
        exitRequested = false;
        killCount = 0;
        bonusScore = 0;
        lastKey = KEY_START;
        endTicks = 0;
        currentLevel = 0;
        player.grounded = false;
    }

    // Splits text into lines of at most maxWidth pixels; '&' forces a break, '~' marks an extra break point and is removed.
    public static String[] wrapText(Font font, String text, int maxWidth) {
        int len = text.length();
        // maxWidth must be non-zero, or this division throws ArithmeticException. The line array
        // is sized to three times the pixel-width ratio, with at least 10 slots; for example,
        // 500px of text at maxWidth 100 gives 15 slots.
        int size = (font.stringWidth(text) / maxWidth) * 3;
        if (size < 10) {
            size = 10;
        }
        String[] lines = new String[size];
        int s = 0;
        int lineCount = 0;
        int start = 0;
        int end = 0;
        int nextSpace = 0;
        int nextNewline = 0;
        // When no '&' remains, bak holds len, so reaching the end of the text counts as a final
        // forced break and the last segment is always emitted. Empty text yields a single empty
        // line.
        int bak = text.indexOf('&');
        if (-1 == bak) {
            bak = len;
        }

        do {
            int tildePos2 = text.indexOf("~", end + 1);
            end = text.indexOf(' ', end + 1);
            if (-1 == end) {
                end = len;
            }
            if (tildePos2 != -1 && tildePos2 < end) {
                end = tildePos2;
            }
            if (-1 != end) {
                int tildePos = text.indexOf("~", end + 1);
                nextSpace = text.indexOf(' ', end + 1);
                if (-1 == nextSpace) {
                    nextSpace = len;
                }
                if (tildePos != -1 && tildePos < nextSpace) {
                    nextSpace = tildePos;
                }
                if (bak != len) {
                    nextNewline = text.indexOf('&', end + 1);
                    if (nextNewline < nextSpace) {
                        nextSpace = nextNewline;
                    }
                }
            }
            // A forced break at or before the candidate end cuts the line there. The flag s makes
            // the emit step below run whatever the width.
            if (bak <= end) {
                s = 1;
                end = bak;
                bak = text.indexOf('&', bak + 1);
                if (-1 == bak) {
                    bak = len;
                }
            }
            // A line is emitted only when the break is forced or when stretching to the following
            // break point would exceed maxWidth. Otherwise end moves on and the line keeps
            // growing.
            if (s != 0
                    || maxWidth < font.substringWidth(text, start, nextSpace
                            - start)) {
                s = 0;

                // Even the text up to this break is too wide, so characters are trimmed until the
                // line fits within maxWidth - 10. The end-- here and the end++ below cancel out,
                // so the next line starts at the first character that was cut.
                if (maxWidth < font.substringWidth(text, start, end - start)) {
                    do {
                        end--;
                    } while (maxWidth - 10 < font.substringWidth(text, start,
                            end - start));
                    lines[lineCount] = text.substring(start, end);
                    end--;
                } else {
                    lines[lineCount] = text.substring(start, end);
                    // Only the first '~' in a line is removed; any later ones stay in the output.
                    int tildePos = lines[lineCount].indexOf('~');
                    if (tildePos != -1) {
                        lines[lineCount] = lines[lineCount].substring(0,
                                tildePos)
                                + lines[lineCount]
                                        .substring(tildePos + 1);
                    }
                }
                // When the array is full, it is copied into one twice its size, so long texts are
                // never cut off.
                if (++lineCount >= size) {
                    String[] tmp = new String[size];
                    System.arraycopy(lines, 0, tmp, 0, size);

                    size *= 2;
                    lines = new String[size];
                    System.arraycopy(tmp, 0, lines, 0, tmp.length);
                    tmp = (String[]) null;
                }
                // This skips the separator (space, '~' or '&') that ended the line.
                end++;

                start = end;

            }
        } while (end < len);
        // The result is trimmed to exactly the number of lines produced.
        String[] tmp2 = new String[lineCount];
        System.arraycopy(lines, 0, tmp2, 0, lineCount);
        return tmp2;
    }
}
