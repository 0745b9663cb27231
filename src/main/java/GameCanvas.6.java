import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas implements Runnable {
    public String[] dialogText;
    public int[] inventory;
    public int coins;
    public int level;
    public boolean flagged;
    public int[] slotIndex;
    public int bulletSpeed;
    public int actorIndex;
    public int bombs;
    public Spawnable player;
    public Spawnable[] enemies;
    public Spawnable[] bullets2;
    public Spawnable[] bullets;
    public Spawnable[] effects;
    public boolean dying;
    public int shooterIndex;
    public boolean hasKey;
    public boolean altScriptActive;
    public boolean descending;
    public byte[] saveData;
    public int frame;
    public int frameLength;
    public int frameEvent;
    public int frameType;
    public int frameLast;
    /**
     * Shared by every instance; entry n plays /sound/n.mid.
     */
    public static Player[] musicPlayers = new Player[7];
    public int mode;
    protected final Font font;
    int counter;
    protected RecordStore recordStore;
    protected int canvasWidth;
    protected int rowIndex2;
    protected int canvasHeight;
    protected int menuOffset;
    protected int canvasPadding;
    protected int mapHeight;
    protected int cameraX;
    protected int cameraY;
    protected int frame2;
    protected int columnCount;
    public int[] highScores;
    protected static final String[] menuLabels = {"菜单", "关卡 1", "关卡 2", "关卡 3"};
    Image image;

    // Sets the velocity of the current shooter's next bullet from the given aim step.
    private void setVelocity(int var1) {
        // Every step aims downward. The velocity runs from (-6, 6) at step 0 through (-1, 9) and
        // (1, 9) to (6, 6) at step 5. Steps n and 10 - n give the same velocity, and values
        // outside 0 to 9 leave the bullet unchanged. slotIndex[shooterIndex] must be a valid index
        // into bullets.
        switch(var1) {
            case 0:
                this.bullets[this.slotIndex[this.shooterIndex]].gravity = -6;
                this.bullets[this.slotIndex[this.shooterIndex]].direction = 6;
                break;
            case 1:
            case 9:
                this.bullets[this.slotIndex[this.shooterIndex]].gravity = -3;
                this.bullets[this.slotIndex[this.shooterIndex]].direction = 8;
                break;
            case 2:
            case 8:
                this.bullets[this.slotIndex[this.shooterIndex]].gravity = -1;
                this.bullets[this.slotIndex[this.shooterIndex]].direction = 9;
                break;
            case 3:
            case 7:
                this.bullets[this.slotIndex[this.shooterIndex]].gravity = 1;
                this.bullets[this.slotIndex[this.shooterIndex]].direction = 9;
                break;
            case 4:
            case 6:
                this.bullets[this.slotIndex[this.shooterIndex]].gravity = 3;
                this.bullets[this.slotIndex[this.shooterIndex]].direction = 8;
                break;
            case 5:
                this.bullets[this.slotIndex[this.shooterIndex]].gravity = 6;
                this.bullets[this.slotIndex[this.shooterIndex]].direction = 6;
        }

    }

    // Moves all active bullets, handles homing, collisions and leaving the screen.
    private void updateSprites() {
        // bulletSpeed is the loop cursor. It is passed to turnHeading12 and turnHeading8 as the
        // bullet to steer, and it ends at 40. bullets must hold at least 40 entries and bullets2
        // at least 25.
        for(this.bulletSpeed = 0; this.bulletSpeed < 40; ++this.bulletSpeed) {
            int j;
            if (this.bullets[this.bulletSpeed].active) {
                // For types 4, 5 and 7 a hidden bullet hits the continue below. It skips the
                // bounds check and its own velocity and stays active, so this 1-pixel step while
                // descending is its only motion.
                if (this.bullets[this.bulletSpeed].hidden && this.descending) {
                    Spawnable bullet = this.bullets[this.bulletSpeed];
                    bullet.posY += 1;
                }

                if (this.bullets[this.bulletSpeed].health == 4) {
                    if (this.bullets[this.bulletSpeed].hidden) {
                        continue;
                    }

                    for(j = 0; j < 25; ++j) {
                        // tries and spawnCount act as half-width and half-height. Two boxes
                        // overlap when the centre distance on each axis is at most their sum, here
                        // widened by 2. Hits count only while the player is active. The loop does
                        // not stop at a hit, so one bullet can clear several entries in one tick.
                        if (this.bullets2[j].active && this.player.active && this.absDiff(this.bullets[this.bulletSpeed].posX, this.bullets2[j].posX) <= this.bullets[this.bulletSpeed].tries + this.bullets2[j].tries + 2 && this.absDiff(this.bullets[this.bulletSpeed].posY, this.bullets2[j].posY) <= this.bullets[this.bulletSpeed].spawnCount + this.bullets2[j].spawnCount + 2) {
                            this.bullets[this.bulletSpeed].hidden = true;
                            this.bullets2[j].active = false;
                        }
                    }

                    ++this.bullets[this.bulletSpeed].frames;
                    // Re-aims at the player every fifth frame while frames is under 60. That is
                    // frames 5, 10 and so on up to 55, eleven turns in all.
                    if (this.bullets[this.bulletSpeed].frames % 5 == 0 && this.bullets[this.bulletSpeed].frames < 60 && this.player.active) {
                        this.turnHeading12(this.player.posX - this.bullets[this.bulletSpeed].posX, this.player.posY - this.bullets[this.bulletSpeed].posY, this.bulletSpeed);
                    }
                } else if (this.bullets[this.bulletSpeed].health == 5) {
                    if (this.bullets[this.bulletSpeed].hidden) {
                        continue;
                    }

                    for(j = 0; j < 25; ++j) {
                        if (this.bullets2[j].active && this.player.active && this.absDiff(this.bullets[this.bulletSpeed].posX, this.bullets2[j].posX) <= this.bullets[this.bulletSpeed].tries + this.bullets2[j].tries && this.absDiff(this.bullets[this.bulletSpeed].posY, this.bullets2[j].posY) <= this.bullets[this.bulletSpeed].spawnCount + this.bullets2[j].spawnCount) {
                            this.bullets[this.bulletSpeed].hidden = true;
                            this.bullets2[j].active = false;
                        }
                    }

                    ++this.bullets[this.bulletSpeed].frames;
                    // With the limit at 12, this bullet re-aims only twice, at frames 5 and 10.
                    if (this.bullets[this.bulletSpeed].frames % 5 == 0 && this.bullets[this.bulletSpeed].frames < 12 && this.player.active) {
                        this.turnHeading8(this.player.posX - this.bullets[this.bulletSpeed].posX, this.player.posY - this.bullets[this.bulletSpeed].posY, this.bulletSpeed);
                    }
                } else if (this.bullets[this.bulletSpeed].health == 6) {
                    // Type 6 follows a fixed timeline on frames and is never steered. Frames 0 to
                    // 14 show ammo 0. The box grows to 20 for frames 28 to 34, then shrinks, and
                    // the bullet ends at frame 46. Before frame 22 it keeps whatever box size it
                    // had.
                    if (this.bullets[this.bulletSpeed].frames < 15) {
                        this.bullets[this.bulletSpeed].ammo = 0;
                    } else if (this.bullets[this.bulletSpeed].frames < 22) {
                        this.bullets[this.bulletSpeed].ammo = 1;
                    } else if (this.bullets[this.bulletSpeed].frames < 25) {
                        this.bullets[this.bulletSpeed].tries = 10;
                        this.bullets[this.bulletSpeed].spawnCount = 10;
                        this.bullets[this.bulletSpeed].ammo = 2;
                    } else if (this.bullets[this.bulletSpeed].frames < 28) {
                        this.bullets[this.bulletSpeed].tries = 13;
                        this.bullets[this.bulletSpeed].spawnCount = 13;
                        this.bullets[this.bulletSpeed].ammo = 3;
                    } else if (this.bullets[this.bulletSpeed].frames < 35) {
                        this.bullets[this.bulletSpeed].tries = 20;
                        this.bullets[this.bulletSpeed].spawnCount = 20;
                        this.bullets[this.bulletSpeed].ammo = 4;
                    } else if (this.bullets[this.bulletSpeed].frames < 40) {
                        this.bullets[this.bulletSpeed].tries = 17;
                        this.bullets[this.bulletSpeed].spawnCount = 17;
                        this.bullets[this.bulletSpeed].ammo = 5;
                    } else if (this.bullets[this.bulletSpeed].frames < 43) {
                        this.bullets[this.bulletSpeed].tries = 13;
                        this.bullets[this.bulletSpeed].spawnCount = 13;
                        this.bullets[this.bulletSpeed].ammo = 6;
                    } else if (this.bullets[this.bulletSpeed].frames < 46) {
                        this.bullets[this.bulletSpeed].ammo = 7;
                    } else {
                        this.bullets[this.bulletSpeed].active = false;
                    }

                    ++this.bullets[this.bulletSpeed].frames;
                } else if (this.bullets[this.bulletSpeed].health == 7) {
                    if (this.bullets[this.bulletSpeed].hidden) {
                        continue;
                    }

                    for(j = 0; j < 25; ++j) {
                        if (this.bullets2[j].active && this.player.active && this.absDiff(this.bullets[this.bulletSpeed].posX, this.bullets2[j].posX) <= this.bullets[this.bulletSpeed].tries + this.bullets2[j].tries && this.absDiff(this.bullets[this.bulletSpeed].posY, this.bullets2[j].posY) <= this.bullets[this.bulletSpeed].spawnCount + this.bullets2[j].spawnCount) {
                            this.bullets[this.bulletSpeed].hidden = true;
                            this.bullets2[j].active = false;
                        }
                    }

                    ++this.bullets[this.bulletSpeed].frames;
                    if (this.bullets[this.bulletSpeed].frames % 5 == 0 && this.bullets[this.bulletSpeed].frames < 60 && this.player.active) {
                        this.turnHeading8(this.player.posX - this.bullets[this.bulletSpeed].posX, this.player.posY - this.bullets[this.bulletSpeed].posY, this.bulletSpeed);
                    }
                }

                // Bounds are inclusive: x from 0 to 240 and y from 0 to 285. Movement happens
                // after this check, so a bullet that steps outside is removed on the following
                // tick.
                if (this.bullets[this.bulletSpeed].posY > 285 || this.bullets[this.bulletSpeed].posX < 0 || this.bullets[this.bulletSpeed].posX > 240 || this.bullets[this.bulletSpeed].posY < 0) {
                    this.bullets[this.bulletSpeed].active = false;
                    continue;
                }

                Spawnable bullet = this.bullets[this.bulletSpeed];
                // gravity is the x part of the velocity and direction the y part. Both are scaled
                // by index.
                bullet.posX += this.bullets[this.bulletSpeed].index * this.bullets[this.bulletSpeed].gravity;
                bullet = this.bullets[this.bulletSpeed];
                bullet.posY += this.bullets[this.bulletSpeed].index * this.bullets[this.bulletSpeed].direction;
            }
        }

    }

    // Advances the animation script of the current actor and applies its movement.
    private void updatePlayer() {
        // Once the script passes a threshold step, these jump speed back to an earlier step. The
        // script repeats while the flag or energy value holds. step is zeroed so the restarted
        // step runs its full length.
        if (this.enemies[this.actorIndex].ready) {
            if (this.level == 1) {
                if (this.hasKey && this.enemies[this.actorIndex].speed > 9) {
                    this.enemies[this.actorIndex].speed = 2;
                    this.enemies[this.actorIndex].step = 0;
                } else if (this.altScriptActive && this.enemies[this.actorIndex].speed > 12) {
                    this.enemies[this.actorIndex].speed = 3;
                    this.enemies[this.actorIndex].step = 0;
                }
            } else if (this.level == 2) {
                if (this.enemies[this.actorIndex].energy == 16) {
                    if (this.enemies[this.actorIndex].speed > 6) {
                        this.enemies[this.actorIndex].speed = 2;
                        this.enemies[this.actorIndex].step = 0;
                    }
                } else if (this.enemies[this.actorIndex].energy == 19) {
                    if (this.enemies[this.actorIndex].speed > 11) {
                        this.enemies[this.actorIndex].speed = 2;
                        this.enemies[this.actorIndex].step = 0;
                    }
                } else if (this.enemies[this.actorIndex].speed > 3) {
                    this.enemies[this.actorIndex].speed = 2;
                    this.enemies[this.actorIndex].step = 0;
                }
            } else if (this.level == 3) {
                if (this.hasKey && this.enemies[this.actorIndex].speed > 11) {
                    this.enemies[this.actorIndex].speed = 2;
                    this.enemies[this.actorIndex].step = 0;
                } else if (this.altScriptActive && this.enemies[this.actorIndex].speed > 5) {
                    this.enemies[this.actorIndex].speed = 2;
                    this.enemies[this.actorIndex].step = 0;
                }
            }
        }

        switch(this.level) {
            case 1:
                // Entry 2 of a row is the last step number and entry 3 is the type. Step s reads
                // frame, length and event from entries 3s+2 to 3s+4, so step 2 reads entries 8, 9
                // and 10.
                this.frame = AnimationTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 2];
                this.frameLength = AnimationTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 3];
                this.frameEvent = AnimationTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 4];
                this.frameType = AnimationTable.table[this.enemies[this.actorIndex].health][3];
                this.frameLast = AnimationTable.table[this.enemies[this.actorIndex].health][2];
                break;
            case 2:
                this.frame = RowTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 2];
                this.frameLength = RowTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 3];
                this.frameEvent = RowTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 4];
                this.frameType = RowTable.table[this.enemies[this.actorIndex].health][3];
                this.frameLast = RowTable.table[this.enemies[this.actorIndex].health][2];
                break;
            case 3:
                this.frame = ActionTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 2];
                this.frameLength = ActionTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 3];
                this.frameEvent = ActionTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].speed * 3 + 4];
                this.frameType = ActionTable.table[this.enemies[this.actorIndex].health][3];
                this.frameLast = ActionTable.table[this.enemies[this.actorIndex].health][2];
        }

        // A script step lasts frameLength + 1 ticks. With frameLength 3, step counts 0, 1, 2 and
        // 3, and the step advances on the fourth tick. The frame values were read before
        // advancing, so that tick still moves with the old step's frame.
        if (this.enemies[this.actorIndex].step == this.frameLength) {
            if (this.frameEvent != 0) {
                this.spawnSprites(this.frameType, this.frameEvent);
            }

            // On the last step the actor is ended before it moves. An event on that step has
            // already been spawned above.
            if (this.enemies[this.actorIndex].speed == this.frameLast) {
                this.enemies[this.actorIndex].active = false;
                return;
            }

            Spawnable current = this.enemies[this.actorIndex];
            ++current.speed;
            // Set to -1 so the increment below brings it to 0. In this method, step is 0 after
            // that increment only on this advancing tick, and the frame 38 check relies on that.
            this.enemies[this.actorIndex].step = -1;
        }

        Spawnable actor = this.enemies[this.actorIndex];
        ++actor.step;
        switch(this.frameType) {
            case 0:
                if (this.frame == 27) {
                    this.enemies[this.actorIndex].won = true;
                } else {
                    this.enemies[this.actorIndex].won = false;
                }
                break;
            case 1:
                if (this.frame == 26) {
                    actor = this.enemies[this.actorIndex];
                    actor.posY += 5;
                    // Returns before the shared adjustment and the movement switch, so on this
                    // frame the actor moves exactly 5 down.
                    return;
                }
                break;
            case 4:
                // Because step is 0 only on the tick the script advanced, won stays false on that
                // tick.
                if (this.frame == 38 && this.enemies[this.actorIndex].step != 0) {
                    this.enemies[this.actorIndex].won = true;
                } else {
                    this.enemies[this.actorIndex].won = false;
                }
                break;
            case 12:
                if (this.frame == 30) {
                    this.enemies[this.actorIndex].ammo = 1;
                } else if (this.frame == 31) {
                    this.enemies[this.actorIndex].ammo = 2;
                } else if (this.frame == 32) {
                    this.enemies[this.actorIndex].ammo = 3;
                }
                break;
            case 23:
            case 51:
                if (this.frame == 11) {
                    this.enemies[this.actorIndex].ammo = 0;
                } else if (this.frame == 33) {
                    this.enemies[this.actorIndex].ammo = 1;
                } else {
                    this.enemies[this.actorIndex].ammo = 2;
                }
                break;
            case 24:
                switch(this.frame) {
                    case 9:
                        this.enemies[this.actorIndex].ammo = 6;
                        break;
                    case 10:
                        this.enemies[this.actorIndex].ammo = 2;
                        break;
                    case 11:
                        this.enemies[this.actorIndex].ammo = 0;
                        break;
                    case 12:
                        this.enemies[this.actorIndex].ammo = 4;
                        break;
                    case 13:
                        this.enemies[this.actorIndex].ammo = 7;
                        break;
                    case 14:
                        this.enemies[this.actorIndex].ammo = 1;
                        break;
                    case 15:
                        this.enemies[this.actorIndex].ammo = 5;
                        break;
                    case 16:
                        this.enemies[this.actorIndex].ammo = 3;
                }
        }

        // Frames 0 to 8 and 27 each add 1 to posY in the switch below. This subtraction cancels
        // that extra 1 while any of these three flags is set.
        if ((this.hasKey || this.altScriptActive || this.dying) && (this.frame <= 8 || this.frame == 27)) {
            actor = this.enemies[this.actorIndex];
            --actor.posY;
        }

        // Movement uses the actor's index as pixels per tick. Frames without a case here, such as
        // 26 outside type 1, leave the position unchanged.
        switch(this.frame) {
            case 0:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index;
                ++actor.posY;
                break;
            case 1:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index;
                ++actor.posY;
                break;
            case 2:
            case 30:
            case 31:
            case 32:
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index;
                ++actor.posY;
                break;
            case 3:
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index;
                ++actor.posY;
                break;
            // Diagonal frames move index - 1 on each axis, so with index 4 that is 3 and 3 instead
            // of 4.
            case 4:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index - 1;
                ++actor.posY;
                break;
            case 5:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index - 1;
                ++actor.posY;
                break;
            case 6:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index - 1;
                ++actor.posY;
                break;
            case 7:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index - 1;
                ++actor.posY;
                break;
            case 8:
            case 34:
                actor = this.enemies[this.actorIndex];
                ++actor.posY;
                break;
            case 9:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index;
                break;
            case 10:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index;
                break;
            case 11:
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index;
                break;
            case 12:
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index;
                break;
            case 13:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index - 1;
                break;
            case 14:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index - 1;
                break;
            case 15:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index - 1;
                break;
            case 16:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index - 1;
                break;
            case 17:
                if (this.frameType == 4) {
                    // Keeps frames within 0 to 15; 12 + 4 wraps to 0.
                    this.enemies[this.actorIndex].frames = (this.enemies[this.actorIndex].frames + 4) % 16;
                }
                break;
            // Frames 18 to 25 move index - 3 on one axis and index - 1 on the other. With index 4,
            // frame 18 moves 1 right and 3 down.
            case 18:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index - 3;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index - 1;
                break;
            case 19:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index - 3;
                break;
            case 20:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index - 3;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index - 1;
                break;
            case 21:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].index - 3;
                break;
            case 22:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index - 3;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index - 1;
                break;
            case 23:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index - 3;
                break;
            case 24:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index - 3;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index - 1;
                break;
            case 25:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].index - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].index - 3;
                break;
            case 27:
                if (this.frameType == 1) {
                    this.enemies[this.actorIndex].frames = (this.enemies[this.actorIndex].frames + 1) % 16;
                }

                actor = this.enemies[this.actorIndex];
                ++actor.posY;
                break;
            case 33:
                break;
            case 35:
                actor = this.enemies[this.actorIndex];
                --actor.posY;
                break;
            case 38:
                this.enemies[this.actorIndex].frames = (this.enemies[this.actorIndex].frames + 4) % 16;
        }

    }

    // Wraps the intro story into lines of at most 215 pixels.
    private void loadStoryText() {
        String[] lines = this.wrapText(this.font, "在坚果银河的林德系内的阿蒙帝国行星,已经被考拉帝国毁灭了。阿蒙和夫人, 战士, 正在尝试找到提高力量的方法，并警告她的盟友行星即将到来危险。 然而，她的努力似乎白费了。当时间机器在盟友星球着陆的时候。 同时，敌人也采取了新的攻击。 考拉 帝国已经侵入了星球，并正在展开疯狂的毁灭行动。一个预言者同时也是龙的国王，预言附近一个星星落下，而且只有藉由它的帮助，才能结束大混乱的时代。 阿蒙找到这个预言者，并且在他的帮助下开始了永无休止的旅程", 215);
        this.dialogText = lines;
    }

    // Loads the seven MIDI tracks; the first five loop, the rest play once.
    protected void loadSounds() {
        // Any failure, such as a missing /sound/n.mid, ends the loop silently. That player and all
        // later ones are left null.
        try {
            for(int n = 0; n < 7; ++n) {
                InputStream stream = this.getClass().getResourceAsStream("/sound/" + n + ".mid");
                musicPlayers[n] = Manager.createPlayer(stream, "audio/midi");
                musicPlayers[n].realize();
                if (n < 5) {
                    // setLoopCount(255) plays the track 255 times rather than endlessly; only -1
                    // loops without end.
                    musicPlayers[n].setLoopCount(255);
                } else {
                    musicPlayers[n].setLoopCount(1);
                }
            }
        } catch (Exception e) {
        }

    }

    // Record 1 holds the progress flags, record 2 the high scores, records 3 to 8 the save slots.
    protected void loadProgress(int slot) {
        System.gc();

        try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] buffer = new byte[40];
            byte[] scoreBuffer = new byte[20];
            // A store with fewer than 2 records is treated as new. In a fresh record store IDs
            // start at 1, so the eight adds create records 1 to 8. This path reads nothing back,
            // so highScores and the player keep their current values.
            if (this.recordStore.getNumRecords() < 2) {
                // saveData must already hold at least 4 bytes, and its whole length becomes record
                // 1.
                this.saveData[0] = 1;
                this.saveData[1] = 1;
                this.saveData[2] = 0;
                this.saveData[3] = 1;

                for(int n = buffer.length - 1; n >= 0; --n) {
                    buffer[n] = 0;
                }

                this.recordStore.addRecord(this.saveData, 0, this.saveData.length);
                this.recordStore.addRecord(scoreBuffer, 0, scoreBuffer.length);
                this.recordStore.addRecord(buffer, 0, buffer.length);
                this.recordStore.addRecord(buffer, 0, buffer.length);
                this.recordStore.addRecord(buffer, 0, buffer.length);
                this.recordStore.addRecord(buffer, 0, buffer.length);
                this.recordStore.addRecord(buffer, 0, buffer.length);
                this.recordStore.addRecord(buffer, 0, buffer.length);
                this.writeInt(buffer, 0, 0);
                this.writeInt(buffer, 4, 0);
                this.writeInt(buffer, 8, 0);
                this.writeInt(buffer, 12, 0);
                this.writeInt(buffer, 16, 0);
                this.writeInt(buffer, 20, 0);
                this.writeInt(buffer, 24, 0);
                this.writeInt(buffer, 28, 0);
                this.writeInt(buffer, 32, 0);
                // Every new save slot holds 19 at offset 36, the value loaded into player.power,
                // and zeros everywhere else.
                this.writeInt(buffer, 36, 19);
                this.recordStore.setRecord(3, buffer, 0, buffer.length);
                this.recordStore.setRecord(4, buffer, 0, buffer.length);
                this.recordStore.setRecord(5, buffer, 0, buffer.length);
                this.recordStore.setRecord(6, buffer, 0, buffer.length);
                this.recordStore.setRecord(7, buffer, 0, buffer.length);
                this.recordStore.setRecord(8, buffer, 0, buffer.length);
            } else if (slot < 2) {
                this.saveData = this.recordStore.getRecord(1);
                scoreBuffer = this.recordStore.getRecord(2);

                // Record 2 holds five 4-byte ints at offsets 0, 4, 8, 12 and 16.
                for(int n = 0; n < 5; ++n) {
                    this.highScores[n] = this.readInt(scoreBuffer, 4 * n);
                }
            } else {
                // Slot s lives in record s + 1, so slots 2 to 7 map to records 3 to 8. Offsets are
                // 0 health, 4 level, 8 to 24 inventory[0] to [4], 28 coins, 32 bombs and 36 power.
                // saveProgress writes the same order.
                buffer = this.recordStore.getRecord(slot + 1);
                this.player.health = this.readInt(buffer, 0);
                this.player.level = this.readInt(buffer, 4);
                this.inventory[0] = this.readInt(buffer, 8);
                this.inventory[1] = this.readInt(buffer, 12);
                this.inventory[2] = this.readInt(buffer, 16);
                this.inventory[3] = this.readInt(buffer, 20);
                this.inventory[4] = this.readInt(buffer, 24);
                this.coins = this.readInt(buffer, 28);
                this.bombs = this.readInt(buffer, 32);
                this.player.power = this.readInt(buffer, 36);
                // The stored value at offset 4 is read, then discarded. A loaded game starts with
                // player.level at 0, and player.level is the value insertHighScore ranks.
                this.player.level = 0;
            }

            this.recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }

    }

    // Slot 0 saves the progress flags, slot 1 the high scores, higher slots a save game.
    protected void saveProgress(int slot) {
        byte[] buffer;
        int n;
        if (slot < 2) {
            try {
                this.recordStore = RecordStore.openRecordStore("dragon1", true);
                if (slot == 0) {
                    this.recordStore.setRecord(1, this.saveData, 0, this.saveData.length);
                    if (this.saveData[1] != 0) {
                    }
                } else {
                    buffer = new byte[20];

                    // Same layout loadProgress reads: five ints, entry n at offset 4 n.
                    for(n = 0; n < 5; ++n) {
                        this.writeInt(buffer, 4 * n, this.highScores[n]);
                    }

                    this.recordStore.setRecord(2, buffer, 0, buffer.length);
                }

                this.recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        } else if (slot < 5) {
            // Raises saveData[0] by one per call, only when slot - 1 exceeds it, and never past 3.
            // With saveData[0] at 1, saving slot 3 sets it to 2, and a second save of slot 3
            // leaves it at 2. Record 1 is rewritten at once, apart from the slot record.
            if (this.saveData[0] < slot - 1 && this.saveData[0] < 3) {
                ++this.saveData[0];

                try {
                    this.recordStore = RecordStore.openRecordStore("dragon1", true);
                    this.recordStore.setRecord(1, this.saveData, 0, this.saveData.length);
                    this.recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }

            // These canvas fields are overwritten with the save values and keep them after the
            // save.
            this.canvasWidth = this.player.health;
            this.rowIndex2 = this.player.level;
            this.canvasHeight = this.inventory[0];
            this.menuOffset = this.inventory[1];
            this.canvasPadding = this.inventory[2];
            this.mapHeight = this.inventory[3];
            this.cameraX = this.inventory[4];
            this.cameraY = this.coins;
            this.frame2 = this.bombs;
            this.columnCount = this.player.power;

            try {
                this.recordStore = RecordStore.openRecordStore("dragon1", true);
                buffer = new byte[40];
                this.writeInt(buffer, 0, this.canvasWidth);
                this.writeInt(buffer, 4, this.rowIndex2);
                this.writeInt(buffer, 8, this.canvasHeight);
                this.writeInt(buffer, 12, this.menuOffset);
                this.writeInt(buffer, 16, this.canvasPadding);
                this.writeInt(buffer, 20, this.mapHeight);
                this.writeInt(buffer, 24, this.cameraX);
                this.writeInt(buffer, 28, this.cameraY);
                this.writeInt(buffer, 32, this.frame2);
                this.writeInt(buffer, 36, this.columnCount);
                // setRecord only replaces an existing record, so slots above 7 have no record. The
                // resulting InvalidRecordIDException is a RecordStoreException and is dropped
                // here.
                this.recordStore.setRecord(slot + 1, buffer, 0, buffer.length);
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        } else {
            // Same rule for slots 5 and above, using saveData[3] and slot - 4. With saveData[3] at
            // 1, saving slot 6 raises it to 2.
            if (this.saveData[3] < slot - 4 && this.saveData[3] < 3) {
                ++this.saveData[3];

                try {
                    this.recordStore = RecordStore.openRecordStore("dragon1", true);
                    this.recordStore.setRecord(1, this.saveData, 0, this.saveData.length);
                    this.recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }

            this.canvasWidth = this.player.health;
            this.rowIndex2 = this.player.level;
            this.canvasHeight = this.inventory[0];
            this.menuOffset = this.inventory[1];
            this.canvasPadding = this.inventory[2];
            this.mapHeight = this.inventory[3];
            this.cameraX = this.inventory[4];
            this.cameraY = this.coins;
            this.frame2 = this.bombs;
            this.columnCount = this.player.power;

            try {
                this.recordStore = RecordStore.openRecordStore("dragon1", true);
                buffer = new byte[40];
                this.writeInt(buffer, 0, this.canvasWidth);
                this.writeInt(buffer, 4, this.rowIndex2);
                this.writeInt(buffer, 8, this.canvasHeight);
                this.writeInt(buffer, 12, this.menuOffset);
                this.writeInt(buffer, 16, this.canvasPadding);
                this.writeInt(buffer, 20, this.mapHeight);
                this.writeInt(buffer, 24, this.cameraX);
                this.writeInt(buffer, 28, this.cameraY);
                this.writeInt(buffer, 32, this.frame2);
                this.writeInt(buffer, 36, this.columnCount);
                this.recordStore.setRecord(slot + 1, buffer, 0, buffer.length);
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

    }

    // Inserts the player's score into the sorted top-five list, shifting lower entries down.
    protected void insertHighScore() {
        // highScores must be sorted from highest down and hold at least 5 entries. The comparison
        // is strict, so a score equal to an entry goes below it, and a score not above any entry
        // is dropped. For example, [90, 70, 50, 30, 10] with 60 becomes [90, 70, 60, 50, 30].
        // Nothing is stored here; saveProgress(1) writes the list.
        for(int n = 0; n < 5; ++n) {
            if (this.highScores[n] < this.player.level) {
                if (4 != n) {
                    // Holds entries n to 3; entry 4 falls off the list.
                    int[] tail = new int[4 - n];
                    System.arraycopy(this.highScores, n, tail, 0, tail.length);
                    System.arraycopy(tail, 0, this.highScores, n + 1, tail.length);
                }

                this.highScores[n] = this.player.level;
                return;
            }
        }

    }
}
