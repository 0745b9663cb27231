import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs the game loop and paints enemies and bullets. The drawing helpers pick the
 * current object through the shared index field, so they must only be called while index holds a
 * valid slot.
 */
public class GameCanvas
    extends Canvas
    implements Runnable
{
    public String cheatCodeA;

    public int level;

    /**
     * Current slot in enemies or bullets, read by the drawing helpers and computeDirection2 rather
     * than passed to them. paintSprites runs it from 0 up to 24 in each pass and leaves it at 24.
     */
    public int index;

    public Spawnable player;
    public Spawnable[] enemies;
    public Spawnable[] bullets;

    /**
     * Set to -1 or 1 by computeDirection2: -1 when the offset along that axis was negative, 1
     * otherwise, including 0.
     */
    public int dirX;
    public int dirY;

    public boolean hasKey;
    public boolean altScriptActive;

    protected Image[] images;

    protected int frame2;

    /**
     * Index 0 is the menu title and 1 to 3 the titles of levels 1 to 3.
     */
    protected static final String[] levelNames = {
        "菜单",
        "关卡 1",
        "关卡 2",
        "关卡 3" };

    /**
     * drawDirectional, drawVariant and drawRotated draw here rather than into a Graphics argument.
     */
    Graphics backBuffer;

    /**
     * Draws the current bullet, bullets[index], shifted up and left by dxOff. dirIndex picks one
     * of three images from base to base + 2 (dirIndex % 3), and dirIndex / 3 picks the last
     * argument 0, 270, 180 or 90. For example, 7 draws base + 1 with 180. Values outside 0 to 11
     * draw nothing.
     */
    private void drawDirectional(int base, int dxOff, int dirIndex)
    {
        switch (dirIndex) {
        case 0:
            drawRotatedImage(backBuffer, this.images[base], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 0);
            break;
        case 1:
            drawRotatedImage(backBuffer, this.images[(base + 1)], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 0);
            break;
        case 2:
            drawRotatedImage(backBuffer, this.images[(base + 2)], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 0);
            break;
        case 3:
            drawRotatedImage(backBuffer, this.images[base], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 270);
            break;
        case 4:
            drawRotatedImage(backBuffer, this.images[(base + 1)], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 270);
            break;
        case 5:
            drawRotatedImage(backBuffer, this.images[(base + 2)], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 270);
            break;
        case 6:
            drawRotatedImage(backBuffer, this.images[base], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 180);
            break;
        case 7:
            drawRotatedImage(backBuffer, this.images[(base + 1)], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 180);
            break;
        case 8:
            drawRotatedImage(backBuffer, this.images[(base + 2)], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 180);
            break;
        case 9:
            drawRotatedImage(backBuffer, this.images[base], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 90);
            break;
        case 10:
            drawRotatedImage(backBuffer, this.images[(base + 1)], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 90);
            break;
        case 11:
            drawRotatedImage(backBuffer, this.images[(base + 2)], this.bullets[this.index].posX - dxOff, this.bullets[this.index].posY - dxOff, 90);
        }
    }

    /**
     * colorIndex 0 draws baseImage. 1 and 3 draw baseImage + 1 and + 2 with 0. 2 and 4 draw those
     * same two images with 8192 instead. Any other value draws nothing. Coordinates are used as
     * given, without offset.
     */
    private void drawVariant(int baseImage, int colorIndex, int x, int y)
    {
        switch (colorIndex) {
        case 0:
            drawRotatedImage(backBuffer, this.images[baseImage], x, y, 0);
            break;
        case 1:
            drawRotatedImage(backBuffer, this.images[(baseImage + 1)], x, y, 0);
            break;
        case 2:
            drawRotatedImage(backBuffer, this.images[(baseImage + 1)], x, y, 8192);
            break;
        case 3:
            drawRotatedImage(backBuffer, this.images[(baseImage + 2)], x, y, 0);
            break;
        case 4:
            drawRotatedImage(backBuffer, this.images[(baseImage + 2)], x, y, 8192);
        }
    }

    /**
     * Maps mode 0 to 9 onto three images from baseImage to baseImage + 2, two of them also drawn
     * with 8192. For example, 4 and 6 both give baseImage + 1 with 8192. Modes 10 and up draw
     * nothing. Both coordinates are shifted by -offset.
     */
    private void drawRotated(int baseImage, int offset, int mode, int x, int y)
    {
        switch (mode) {
        case 0:
            drawRotatedImage(backBuffer, this.images[baseImage], x - offset, y - offset, 0);
            break;
        case 1:
        case 9:
            drawRotatedImage(backBuffer, this.images[(baseImage + 1)], x - offset, y - offset, 0);
            break;
        case 2:
        case 3:
        case 7:
        case 8:
            drawRotatedImage(backBuffer, this.images[(baseImage + 2)], x - offset, y - offset, 0);
            break;
        case 4:
        case 6:
            drawRotatedImage(backBuffer, this.images[(baseImage + 1)], x - offset, y - offset, 8192);
            break;
        case 5:
            drawRotatedImage(backBuffer, this.images[baseImage], x - offset, y - offset, 8192);
        }
    }

    // Picks one of eight facing directions for the current enemy from the offset (dx, dy).
    private void computeDirection2(int dx, int dy)
    {
        if (dx < 0) {
            this.dirX = -1;
            dx = 0 - dx;
        }
        else {
            this.dirX = 1;
        }
        if (dy < 0) {
            this.dirY = -1;
            dy = 0 - dy;
        }
        else {
            this.dirY = 1;
        }
        // After taking absolute values: at least 2.5 times as much vertical as horizontal gives 0,
        // between 0.4 and 2.5 gives 7, less than 0.4 gives 6. With dx = dy = 0, 0 >= 0 holds and
        // the result is 0. Integer multiplication avoids division, so dx = 0 needs no special
        // case.
        if (2 * dy >= 5 * dx) {
            this.enemies[this.index].jumps = 0;
        }
        else if (5 * dy >= 2 * dx) {
            this.enemies[this.index].jumps = 7;
        }
        else {
            this.enemies[this.index].jumps = 6;
        }
        // Mirrors horizontally: 0 stays 0, 7 becomes 1, 6 becomes 2.
        if (this.dirX == -1) {
            this.enemies[this.index].jumps = ((8 - this.enemies[this.index].jumps) % 8);
        }
        // Mirrors vertically as (12 - jumps) % 8. The full result is: 0 for a mostly positive dy,
        // 4 for a mostly negative dy, 6 for a mostly positive dx, 2 for a mostly negative dx, and
        // 7, 1, 5, 3 for the diagonals. For example, dx = -10, dy = -3 gives 6, then 2, then 2.
        if (this.dirY == -1) {
            this.enemies[this.index].jumps = ((8 - this.enemies[this.index].jumps + 4) % 8);
        }
    }

    // Draws the ground enemies first, then the airborne ones on top.
    private void paintSprites(Graphics g)
    {
        this.index = 0;
        while (this.index < 24) {
            // energy picks the sprite. Any value without a case draws no body but still gets the
            // score overlay below.
            if ((this.enemies[this.index].active) && (!isAirborne(this.enemies[this.index].energy))) {
                switch (this.enemies[this.index].energy) {
                case 0:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.enemies[this.index].won ? this.images[88] : this.images[89], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 8, 0);
                    }
                    else
                    {
                        // A hidden enemy plays its death or hit animation. timer counts the frames
                        // painted since then.
                        drawEnemyHit(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 1:
                    if (!this.enemies[this.index].hidden) {
                        // frames / 4 % 2 switches between two images every four frames: 0 to 3
                        // give image 90, 4 to 7 give 91.
                        g.drawImage(this.images[(90 + this.enemies[this.index].frames / 4 % 2)], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 2:
                case 7:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[(92 + this.enemies[this.index].frames / 4 % 2)], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 5:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[(98 + this.enemies[this.index].frames / 4 % 2)], this.enemies[this.index].posX - 24, this.enemies[this.index].posY - 24, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        // Checked before timer++, so the burst of effects is spawned only on the
                        // first painted frame of the death.
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(-11, 5, 2, 1);
                            spawnEnemyEffect(11, 1, 3, 2);
                            spawnEnemyEffect(0, -11, 7, 1);
                            spawnEnemyEffect(-6, 4, 8, 2);
                            spawnEnemyEffect(3, 4, 11, 1);
                        }
                        this.enemies[this.index].timer++;
                        // Cleared on every frame while this kind of enemy is hidden, not only on
                        // the first.
                        this.hasKey = false;
                    }
                    break;

                case 10:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[104], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 24, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(0, -8, 1, 1);
                            spawnEnemyEffect(0, 8, 3, 1);
                            spawnEnemyEffect(0, 1, 8, 1);
                        }
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 11:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[105], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 48, 0);

                        // Second image drawn 17 pixels below the enemy's centre, on top of the
                        // body.
                        g.drawImage(this.images[119], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 8 + 17, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(0, 12, 1, 2);
                            spawnEnemyEffect(0, -13, 2, 2);
                            spawnEnemyEffect(1, 4, 7, 1);
                            spawnEnemyEffect(-1, -2, 9, 1);
                        }
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 12:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[106], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 48, 0);

                        // ammo 0, 1 and 2 draw different image pairs above the body. Any other
                        // value draws only the body.
                        if (this.enemies[this.index].ammo == 0) {
                            g.drawImage(this.images[111], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 8 - 29, 0);

                            g.drawImage(this.images[111], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 8 - 16, 0);
                        }
                        else if (this.enemies[this.index].ammo == 1) {
                            g.drawImage(this.images[111], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 8 - 29, 0);

                            g.drawImage(this.images[110], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12 - 16, 0);
                        }
                        else if (this.enemies[this.index].ammo == 2) {
                            g.drawImage(this.images[110], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12 - 29, 0);
                        }
                    }
                    else
                    {
                        // Unlike the other kinds, this death animation gets a second argument of
                        // 10.
                        drawEnemyDeath(g, 0, 10);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(3, 8, 1, 1);
                            spawnEnemyEffect(-3, -6, 2, 1);
                            spawnEnemyEffect(0, 22, 5, 2);
                            spawnEnemyEffect(0, -23, 5, 2);
                            spawnEnemyEffect(2, -9, 8, 1);
                            spawnEnemyEffect(-4, 0, 10, 2);
                            spawnEnemyEffect(1, 3, 12, 1);
                        }
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 15:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[112], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 76, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(3, 38, 1, 2);
                            spawnEnemyEffect(-3, -36, 1, 2);
                            spawnEnemyEffect(1, 2, 3, 1);
                            spawnEnemyEffect(0, 12, 5, 2);
                            spawnEnemyEffect(0, -13, 5, 2);
                            spawnEnemyEffect(2, -5, 8, 1);
                            spawnEnemyEffect(-4, 4, 10, 1);
                            spawnEnemyEffect(-1, -31, 14, 2);
                            spawnEnemyEffect(2, 30, 15, 2);
                            spawnEnemyEffect(-2, -14, 17, 1);
                            spawnEnemyEffect(1, 17, 18, 1);
                        }
                        this.enemies[this.index].timer++;
                        this.hasKey = false;
                    }
                    break;

                case 16:
                    if (!this.enemies[this.index].hidden) {
                        // Must run before drawFacingSprite, which reads the jumps value this call
                        // stores.
                        computeDirection2(this.player.posX - this.enemies[this.index].posX, this.player.posY - this.enemies[this.index].posY);

                        drawFacingSprite(114, this.enemies[this.index].jumps, this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 17:
                    if (!this.enemies[this.index].hidden) {
                        // On level 2 this uses image 119 at a -8 vertical offset. On every other
                        // level it uses image 121 at -10.
                        g.drawImage(this.images[(this.level == 2 ? 119 : 121)], this.enemies[this.index].posX - 8, this.level == 2 ? this.enemies[this.index].posY - 8 : this.enemies[this.index].posY - 10, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 18:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[113], this.enemies[this.index].posX - 24, this.enemies[this.index].posY - 26 - 48, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(8, 58, 1, 1);
                            spawnEnemyEffect(-3, -16, 1, 2);
                            spawnEnemyEffect(7, 112, 3, 2);
                            spawnEnemyEffect(-1, 70, 4, 1);
                            spawnEnemyEffect(0, 51, 5, 2);
                            spawnEnemyEffect(9, -1, 5, 2);
                            spawnEnemyEffect(2, 80, 8, 1);
                            spawnEnemyEffect(-2, 41, 9, 2);
                            spawnEnemyEffect(2, 63, 9, 2);
                            spawnEnemyEffect(-4, 100, 10, 1);
                            spawnEnemyEffect(0, 30, 12, 2);
                            spawnEnemyEffect(-9, 70, 14, 1);
                        }

                        // Cleared on every frame while this enemy is hidden.
                        this.altScriptActive = false;
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 19:
                    if (!this.enemies[this.index].hidden) {
                        // For this kind, spawnTimer is used as the drawRotated mode, so only
                        // values 0 to 9 produce a sprite.
                        drawRotated(116, 12, this.enemies[this.index].spawnTimer, this.enemies[this.index].posX, this.enemies[this.index].posY);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 20:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[121], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 8, 0);
                    }
                    else
                    {
                        drawEnemyHit(g, 0, 0);

                        this.enemies[this.index].timer++;
                    }
                    break;

                case 21:
                    if (!this.enemies[this.index].hidden) {
                        computeDirection2(this.player.posX - this.enemies[this.index].posX, this.player.posY - this.enemies[this.index].posY);

                        // Base image first, then the facing overlay chosen by jumps on top.
                        g.drawImage(this.images[122], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12, 0);

                        drawFacingSprite(134, this.enemies[this.index].jumps, this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 22:
                    if (!this.enemies[this.index].hidden) {
                        computeDirection2(this.player.posX - this.enemies[this.index].posX, this.player.posY - this.enemies[this.index].posY);

                        g.drawImage(this.images[123], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12, 0);

                        drawFacingSprite(136, this.enemies[this.index].jumps, this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 27:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[131], this.enemies[this.index].posX - 48, this.enemies[this.index].posY - 36, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(14, 28, 1, 1);
                            spawnEnemyEffect(-23, -16, 1, 2);
                            spawnEnemyEffect(7, -12, 3, 2);
                            spawnEnemyEffect(-1, 20, 4, 1);
                            spawnEnemyEffect(20, 0, 5, 2);
                            spawnEnemyEffect(9, -13, 5, 2);
                            spawnEnemyEffect(-22, 8, 8, 1);
                            spawnEnemyEffect(-12, -24, 9, 2);
                            spawnEnemyEffect(2, 5, 9, 2);
                            spawnEnemyEffect(-4, 11, 10, 1);
                            spawnEnemyEffect(0, 30, 12, 2);
                            spawnEnemyEffect(-9, -17, 14, 1);
                        }
                        this.enemies[this.index].timer++;
                        this.altScriptActive = false;
                    }
                    break;

                case 28:
                    if (!this.enemies[this.index].hidden) {
                        computeDirection2(this.player.posX - this.enemies[this.index].posX, this.player.posY - this.enemies[this.index].posY);

                        drawFacingSprite(132, this.enemies[this.index].jumps, this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;
                }

                // Score overlay: image 61 + score / 2 with score from 0 to 7 shows images 61 to
                // 64, two frames each. After the eighth paint the overlay is switched off and
                // combo and score are reset. radius and sound are used as the overlay's x and y
                // offsets.
                if (this.enemies[this.index].over) {
                    g.drawImage(this.images[(61 + this.enemies[this.index].score / 2)], this.enemies[this.index].posX + this.enemies[this.index].radius - 8, this.enemies[this.index].posY + this.enemies[this.index].sound - 12, 0);

                    this.enemies[this.index].score += 1;
                    if (this.enemies[this.index].score > 7) {
                        this.enemies[this.index].over = false;
                        this.enemies[this.index].combo = 0;
                        this.enemies[this.index].score = 0;
                    }
                }
            }
            this.index += 1;
        }
        // The second pass draws what isAirborne accepts, after the first pass, so these land on
        // top.
        this.index = 0;
        while (this.index < 24) {
            if ((this.enemies[this.index].active) && (isAirborne(this.enemies[this.index].energy))) {
                switch (this.enemies[this.index].energy) {
                case 3:
                case 8:
                    if (!this.enemies[this.index].hidden) {
                        // Switches between 94 and 95 every four frames up to 12. Frames 12 and up
                        // stay on 95.
                        if (this.enemies[this.index].frames < 4) {
                            g.drawImage(this.images[94], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 12, 0);
                        }
                        else if (this.enemies[this.index].frames < 8) {
                            g.drawImage(this.images[95], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 12, 0);
                        }
                        else if (this.enemies[this.index].frames < 12) {
                            g.drawImage(this.images[94], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 12, 0);
                        }
                        else {
                            g.drawImage(this.images[95], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 12, 0);
                        }
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 4:
                    if (!this.enemies[this.index].hidden) {
                        if (this.enemies[this.index].frames < 7) {
                            g.drawImage(this.images[96], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 8, 0);
                        }
                        else if (this.enemies[this.index].frames >= 7) {
                            g.drawImage(this.images[97], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 8, 0);
                        }

                        // Flashes: for frames % 4 of 0 or 1 both images are drawn plainly, for 2
                        // or 3 through drawBlurredShadow.
                        if (this.enemies[this.index].won) {
                            if (this.enemies[this.index].frames % 4 < 2) {
                                g.drawImage(this.images[77], this.enemies[this.index].posX + 10 - 8, this.enemies[this.index].posY + 5 - 8, 0);

                                g.drawImage(this.images[77], this.enemies[this.index].posX - 10 - 8, this.enemies[this.index].posY + 5 - 8, 0);
                            }
                            else
                            {
                                drawBlurredShadow(77, this.enemies[this.index].posX + 10 - 8, this.enemies[this.index].posY + 5 - 8);

                                drawBlurredShadow(77, this.enemies[this.index].posX - 10 - 8, this.enemies[this.index].posY + 5 - 8);
                            }
                        }
                    }
                    else
                    {
                        this.enemies[this.index].timer++;
                        drawEnemyHit(g, 0, 0);
                    }
                    break;

                case 6:
                    if (!this.enemies[this.index].hidden) {
                        // This kind's frame counter is advanced here in paint and wraps at 16.
                        // frames / 8 % 2 then swaps the image every eight frames.
                        this.enemies[this.index].frames = ((this.enemies[this.index].frames + 1) % 16);

                        drawShadowPair(100 + this.enemies[this.index].frames / 8 % 2, this.enemies[this.index].posX - 48, this.enemies[this.index].posY - 24, 48);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(-11, 3, 1, 1);
                            spawnEnemyEffect(11, -1, 2, 2);
                            spawnEnemyEffect(0, 7, 7, 1);
                            spawnEnemyEffect(-6, -4, 8, 2);
                            spawnEnemyEffect(3, -4, 11, 1);
                        }

                        this.enemies[this.index].timer++;
                        this.altScriptActive = false;
                    }
                    break;

                case 13:
                case 14:
                case 25:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[107], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 12, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 23:
                case 51:
                    if (!this.enemies[this.index].hidden) {
                        // ammo is added to the image number directly, so it must stay within the
                        // images reserved from 124.
                        g.drawImage(this.images[(124 + this.enemies[this.index].ammo)], this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 12, 0);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 24:
                    if (!this.enemies[this.index].hidden) {
                        // Facing comes from ammo here, not from computeDirection2.
                        drawFacingSprite(127, this.enemies[this.index].ammo, this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 16);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 26:
                    if (!this.enemies[this.index].hidden) {
                        // Swaps between images 129 and 130 on every frame.
                        drawShadowPair(129 + this.enemies[this.index].frames % 2, this.enemies[this.index].posX - 40, this.enemies[this.index].posY - 32, 40);
                    }
                    else
                    {
                        drawEnemyDeath(g, 0, 0);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(8, 58, 1, 1);
                            spawnEnemyEffect(-3, -16, 1, 2);
                            spawnEnemyEffect(27, 12, 3, 2);
                            spawnEnemyEffect(-21, 15, 4, 1);
                            spawnEnemyEffect(0, 23, 5, 2);
                            spawnEnemyEffect(5, -15, 5, 2);
                            spawnEnemyEffect(2, 0, 8, 1);
                            spawnEnemyEffect(-2, 41, 9, 2);
                            spawnEnemyEffect(14, 15, 9, 2);
                            spawnEnemyEffect(-14, 12, 10, 1);
                            spawnEnemyEffect(1, 7, 12, 2);
                            spawnEnemyEffect(-9, 18, 14, 1);
                            spawnEnemyEffect(9, 18, 15, 1);
                        }

                        this.enemies[this.index].timer++;
                        this.hasKey = false;
                    }
                    break;
                }

                if (this.enemies[this.index].over) {
                    // With energy 46 and nonzero ammo, the overlay image is skipped but score
                    // still counts up, so the overlay still ends after eight paints.
                    if ((this.enemies[this.index].energy != 46) || (this.enemies[this.index].ammo == 0))
                    {
                        g.drawImage(this.images[(61 + this.enemies[this.index].score / 2)], this.enemies[this.index].posX + this.enemies[this.index].radius - 8, this.enemies[this.index].posY + this.enemies[this.index].sound - 12, 0);
                    }

                    this.enemies[this.index].score += 1;
                    if (this.enemies[this.index].score > 7) {
                        this.enemies[this.index].over = false;
                        this.enemies[this.index].combo = 0;
                        this.enemies[this.index].score = 0;
                    }
                }
            }
            this.index += 1;
        }
    }
}
