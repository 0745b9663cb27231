import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Single canvas that routes every key by screen: 2 is the main menu, 3 play, 4 the between-level
 * screen (skip / next-level captions), 6 a scrolling list, 7 and 8 info screens, 777 and 778 SMS
 * offers. Open overlays (dialogOpen, helpOpen, exitRequested, isReloading) take keys before the
 * screen itself does.
 */
public class GameCanvas extends Canvas implements Runnable {
    public String phoneNumber;
    public String cheatCodeA;
    public String title;
    public boolean startLevel;
    public boolean restartRequested;
    public boolean isSoundOn;
    public boolean fireReleased;
    public int screen;
    public int menuIndex;
    public String[] menuItems;
    public int lastKey;
    public boolean comboFlag;
    public int debugFrame;
    public boolean autoCycleItems;
    public boolean UP;
    public boolean fireHeld;
    public boolean LEFT;
    public boolean actionPressed;
    public boolean RIGHT;
    public boolean DOWN;
    public boolean fireHeld2;
    public int cursor;
    public int cursorIndex;
    public int difficulty;
    public boolean endRequested;
    public boolean exitRequested;
    public boolean isReloading;
    public int chargeTime;
    public int[] counters;
    public int mapSelection;
    public boolean isPaused;
    public Player player;
    public boolean introDone;
    public boolean isGameOver;
    public int difficultyCursor;
    public boolean dialogOpen;
    public int difficultySel;
    public boolean helpOpen;
    public byte[] save;
    public int currentLevel;
    public int country;
    public int baseIndex;
    protected final Font font;
    int height;
    private Dragon midlet;
    protected int frameCount;
    protected static final String[] levelNames = {"菜单", "关卡 1", "关卡 2", "关卡 3"};
    private int helpScroll;
    private int delayTicks;

    /**
     * Positive codes are keypad characters: 50 '2', 56 '8', 52 '4', 54 '6', 53 '5', 49 '1', 51
     * '3', 35 '#', 42 '*'. Each negative code is handled together with the digit it pairs with,
     * and -7 opens or closes menus.
     */
    protected void keyPressed(int x) {
        switch (this.screen) {
            case 1:
                this.repaint();
                break;
            case 2:
                // Overlay priority is dialog, then help, then level picker, then the sound panel.
                // The intro and the menu see keys only when none of these is open.
                if (!helpOpen && !isReloading && !dialogOpen && !exitRequested) {
                    // Before the intro is dismissed, -7 goes straight into the difficulty dialog
                    // with the menu cursor on item 1. -6 only dismisses the intro.
                    if (x == -7 && !introDone) {
                        openDialog();
                        introDone = true;
                        cursor = 1;
                    } else if (!introDone) {
                        if (x == -6) {
                            introDone = true;
                        }
                    } else {
                        handleMenuKey(x);
                    }
                } else if (dialogOpen) {
                    handleDialogKey(x);
                } else if (helpOpen) {
                    handleHelpKey(x);
                } else if (exitRequested) {
                    handleOptionsKey(x);
                } else {
                    handleConfirmKey(x);
                }
                break;
            case 3:
                // '#' during play opens the lives offer whenever at least one life remains. The
                // same key still runs through the checks below.
                if (player.lives > 0 && x == 35) {
                    this.screen = 778;
                    this.repaint();
                }

                if (endRequested) {
                    if (helpOpen || isReloading || dialogOpen || exitRequested) {
                        if (dialogOpen) {
                            handleDialogKey(x);
                        } else if (helpOpen) {
                            handleHelpKey(x);
                        } else if (exitRequested) {
                            handleOptionsKey(x);
                        } else {
                            handleConfirmKey(x);
                        }
                    } else if (isPaused) {
                        handleMenuKey(x);
                    } else {
                        handleTitleKey(x);
                    }
                } else {
                    // Every flag set here is cleared by the matching release in keyReleased.
                    lastKey = x;
                    switch (x) {
                        case -5:
                        case 53:
                            actionPressed = true;
                            break;
                        case -4:
                        case 54:
                            RIGHT = true;
                            break;
                        case -3:
                        case 52:
                            LEFT = true;
                            break;
                        case -2:
                        case 56:
                            DOWN = true;
                            break;
                        case -1:
                        case 50:
                            UP = true;
                            break;
                        case 49:
                            autoCycleItems = true;
                            break;
                        case 51:
                            fireHeld = true;
                            break;

                        case -7:
                            // The track stops while the menu is up. Leaving with -7 or item 0
                            // restarts it through playTrack(country).
                            this.stopTrack();
                            endRequested = true;
                            if (isPaused) {
                                // The cursor starts on item 1 when paused, because handleMenuKey
                                // never lands on 0.
                                cursor = 1;
                            } else {
                                cursor = 0;
                            }
                            break;
                    }
                }

                break;
            case 4:
                if (endRequested) {
                    if (!helpOpen && !isReloading && !dialogOpen && !exitRequested) {
                        handleTitleKey(x);
                    } else {
                        if (dialogOpen) {
                            handleDialogKey(x);
                        } else if (helpOpen) {
                            handleHelpKey(x);
                        } else if (exitRequested) {
                            handleOptionsKey(x);
                        } else {
                            handleConfirmKey(x);
                        }
                    }
                } else {
                    // -7 opens the menu only when mapSelection is non-zero. Every key, -7
                    // included, is still stored in lastKey and sets comboFlag.
                    if (x == -7 && this.mapSelection != 0) {
                        this.stopTrack();
                        endRequested = true;
                        cursor = 0;
                    }

                    lastKey = x;
                    comboFlag = true;
                }

                break;
            case 6:
                handleListKey(x);

                break;
            case 7:
            case 8:
                if (x == -7 || x == -5) {
                    // Info screens return to the screen that activateSelection stored in
                    // menuIndex.
                    screen = menuIndex;
                }
                break;
            case 777:
                // '#' sends the code by SMS; any other outcome restarts on the menu screen
                if (x == 35 && sendSms(phoneNumber, cheatCodeA)) {
                    this.screen = 3;
                    // mapSelection is set to -1 and then incremented, so it ends at 0.
                    this.mapSelection = -1;
                    this.playTrack(1);

                    this.debugFrame++;
                    this.mapSelection++;

                    this.repaint();

                    this.sleepFor(100);
                } else {
                    this.playTrack(6);
                    player.frame = 0;
                    player.visible = true;
                    this.insertHighScore();
                    this.saveProgress(1);
                    this.createNukeEffect(8, 8, 1, 3);
                    this.createNukeEffect(-3, -6, 1, 4);
                    this.createNukeEffect(7, -12, 3, 4);
                    this.createNukeEffect(-9, 5, 4, 3);
                    this.createNukeEffect(5, -13, 5, 4);
                    this.createNukeEffect(-5, -15, 6, 3);
                    this.createNukeEffect(10, 13, 6, 4);
                    this.createNukeEffect(-15, 15, 7, 4);
                    this.createNukeEffect(2, 2, 8, 3);
                    this.createNukeEffect(-2, -1, 9, 4);
                    this.screen = 2;
                    this.repaint();
                }

                if (x == 42) {
                    this.playTrack(6);
                    player.frame = 0;
                    player.visible = true;
                    this.insertHighScore();
                    this.saveProgress(1);
                    this.createNukeEffect(8, 8, 1, 3);
                    this.createNukeEffect(-3, -6, 1, 4);
                    this.createNukeEffect(7, -12, 3, 4);
                    this.createNukeEffect(-9, 5, 4, 3);
                    this.createNukeEffect(5, -13, 5, 4);
                    this.createNukeEffect(-5, -15, 6, 3);
                    this.createNukeEffect(10, 13, 6, 4);
                    this.createNukeEffect(-15, 15, 7, 4);
                    this.createNukeEffect(2, 2, 8, 3);
                    this.createNukeEffect(-2, -1, 9, 4);
                    this.screen = 2;
                    this.repaint();
                }

                this.repaint();
                break;
            case 778:
                // '#' buys extra lives by SMS; the game resumes either way
                if (x == 35 && sendSms(phoneNumber, title)) {
                    // Adds 9 lives, capped at 19: 12 lives become 19, not 21.
                    player.lives += 9;
                    if (player.lives > 19) {
                        player.lives = 19;
                    }

                    this.screen = 3;
                    this.playTrack(1);
                    this.debugFrame++;
                    this.mapSelection++;
                    this.sleepFor(100);
                    this.repaint();
                } else {
                    this.screen = 3;
                    this.playTrack(1);
                    this.debugFrame++;
                    this.mapSelection++;
                    this.repaint();
                    this.sleepFor(100);

                    this.repaint();
                }

                if (x == 42) {
                    this.screen = 3;
                    this.playTrack(1);
                    this.debugFrame++;
                    this.mapSelection++;
                    this.repaint();
                    this.sleepFor(100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Captions follow the same overlay and pause states that keyPressed checks.
     */
    private void updateSoftKeys() {
        switch (this.screen) {
            case 1:
                setCaptions(null, null);
                break;
            case 2:
                if (introDone) {
                    if (isReloading) {
                        setCaptions("更改", "返回");
                    } else {
                        setCaptions("选择", "返回");
                    }
                } else {
                    setCaptions("菜单", "开始");
                }
                break;

            case 3:
                if (endRequested) {
                    if (isReloading) {
                        setCaptions("更改", "返回");
                    } else if (dialogOpen || helpOpen || exitRequested) {
                        setCaptions("选择", "返回");
                    } else {
                        setCaptions("选择", isPaused ? null : "返回");
                    }
                } else if (isPaused) {
                    setCaptions(null, "菜单");
                } else {
                    setCaptions(null, null);
                }

                break;
            case 4:
                if (endRequested) {
                    if (isReloading) {
                        setCaptions("更改", "返回");
                    } else {

                        setCaptions("选择", "返回");

                    }
                } else if (currentLevel > 10) {
                    if (isGameOver) {
                        setCaptions("结语", "菜单");
                    } else {
                        setCaptions("下一关", "菜单");
                    }
                } else {
                    setCaptions("略过", "菜单");
                }

                break;
            case 6:
            case 7:
            case 8:
                setCaptions(null, "返回");
                break;
        }
    }

    /**
     * Up and down toggle the choice between 0 and 1. Confirming stores it in save[2], saves, and
     * starts play with restartRequested set. -7 only closes the dialog.
     */
    private void handleDialogKey(int x) {
        switch (x) {
            case -2:
            case -1:
            case 50:
            case 56:
                if (this.difficultyCursor == 0) {
                    this.difficultyCursor = 1;
                } else {
                    this.difficultyCursor = 0;
                }
                break;
            case -6:
            case -5:
            case 53:
                this.save[2] = (byte) this.difficultyCursor;
                this.saveProgress(0);
                this.screen = 3;
                this.endRequested = false;
                this.dialogOpen = false;
                this.restartRequested = true;
                break;
            default:
                break;
            // -7 sits after default but still matches, since case order does not affect matching.
            case -7:
                dialogOpen = false;
        }

    }

    private void handleListKey(int x) {
        // Counts the rows that fit below a 20-pixel margin. Height 208 with a 14-pixel font gives
        // 188 / 15 = 12 rows.
        int visibleRows = (this.height - 20) / (this.font.getHeight() + 1);
        switch (x) {
            case -7:
            case -5:
                this.screen = this.menuIndex;
                break;
            case -1:
            case 50:
                if (this.helpScroll > 0) {
                    --this.helpScroll;
                    this.repaint();
                }
                break;
            case -2:
            case 56:
                // Scrolling stops once the last row is visible. A list shorter than the screen
                // gives a negative bound, so it never scrolls.
                if (this.helpScroll < this.menuItems.length - visibleRows) {
                    ++this.helpScroll;
                    this.repaint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cursor wraps within 1..7: down from 7 gives 1, and up from 1 gives 7.
     */
    private void handleMenuKey(int x) {
        switch (x) {
            case -2:
            case 56:
                this.cursor++;
                if (this.cursor == 8) {
                    this.cursor = 1;
                }
                break;
            case -1:
            case 50:
                this.cursor--;
                if (this.cursor == 0) {
                    this.cursor = 7;
                }
                break;
            case -6:
            case -5:
            case 53:
                this.activateSelection();
                break;
            case -7:
                if (this.screen == 2) {
                    // On the main menu, -7 brings back the intro. Elsewhere it does nothing here.
                    this.introDone = false;
                }
        }

    }

    /**
     * Works like handleMenuKey, but the cursor wraps over 0..7 and -7 resumes play with the
     * current track.
     */
    private void handleTitleKey(int x) {
        switch (x) {
            case -7:
                this.playTrack(country);
                endRequested = false;
                break;
            case -6:
            case -5:
                activateSelection();
                break;
            case -2:
                cursor++;
                if (cursor == 8) {
                    cursor = 0;
                }
                break;
            case -1:
                cursor--;
                if (cursor == -1) {
                    cursor = 7;
                }
                break;
            case 50:
                cursor--;
                if (cursor == -1) {
                    cursor = 7;
                }
                break;
            case 53:
                activateSelection();
                break;
            case 56:
                cursor++;
                if (cursor == 8) {
                    cursor = 0;
                }
                break;
        }

    }

    /**
     * Items: 0 resume, 1 difficulty dialog, 2 difficulty choice before the level picker, 3 list, 4
     * and 6 info screens, 5 sound panel, 7 exit or back to menu.
     */
    private void activateSelection() {
        if (this.cursor == 0) {
            endRequested = false;
            this.playTrack(country);
        } else if (this.cursor == 1) {
            this.openDialog();
        } else if (this.cursor == 2) {
            this.difficultySel = 0;
            this.helpOpen = true;
        } else if (this.cursor == 3) {
            this.helpScroll = 0;
            // menuIndex records the screen to return to from screens 6, 7 and 8.
            this.menuIndex = this.screen;
            this.screen = 6;
        } else if (this.cursor == 4) {
            this.menuIndex = this.screen;
            this.screen = 8;
        } else if (this.cursor == 5) {
            this.difficulty = 0;
            this.isReloading = true;
        } else if (this.cursor == 6) {
            this.menuIndex = this.screen;
            this.screen = 7;
        } else if (this.cursor == 7) {
            if (this.screen == 2) {
                this.stopTrack();
                // MIDP does not call destroyApp on notifyDestroyed, so the cleanup runs explicitly
                // first.
                midlet.destroyApp(false);
                ((MIDlet) midlet).notifyDestroyed();
            } else {
                returnToMenu();
            }
        }

    }

    private void openDialog() {
        this.difficultyCursor = 0;
        this.dialogOpen = true;
    }

    private void handleHelpKey(int x) {
        switch (x) {
            case -7:
                this.helpOpen = false;
                break;
            case -6:
            case -5:
            case 53:
                // Unlike the dialog, confirming here goes on to the level picker with its cursor
                // at 0.
                this.save[2] = (byte) this.difficultySel;
                this.saveProgress(0);
                this.helpOpen = false;
                this.exitRequested = true;
                this.cursorIndex = 0;
                break;
            default:
                break;
            case -2:
            case -1:
            case 50:
            case 56:
                if (this.difficultySel == 0) {
                    this.difficultySel = 1;
                } else {
                    this.difficultySel = 0;
                }
                break;
        }

    }

    private void handleOptionsKey(int x) {
        byte lastIndex;
        // The highest selectable index depends on the mode in save[2]: save[0] for mode 0, save[3]
        // otherwise. With a limit of 3, the cursor cycles 0, 1, 2, 3, 0.
        if (this.save[2] == 0) {
            lastIndex = this.save[0];
        } else {
            lastIndex = this.save[3];
        }

        switch (x) {
            case -7:
                this.exitRequested = false;
                break;
            case -6:
            case -5:
            case 53:
                // Index 0 only closes the picker. Indexes 1 and up start a level.
                if (this.cursorIndex > 0) {
                    this.screen = 3;
                    this.startLevel = true;
                    this.endRequested = false;
                }

                this.exitRequested = false;
                break;
            case -2:
            case 56:
                ++this.cursorIndex;
                if (this.cursorIndex == lastIndex + 1) {
                    this.cursorIndex = 0;
                }
                break;
            case -1:
            case 50:
                --this.cursorIndex;
                if (this.cursorIndex == -1) {
                    this.cursorIndex = lastIndex;
                }
        }

    }

    /**
     * Two-row panel: row 0 closes and saves, and row 1 flips save[1] between 0 and 1. -7 also
     * saves when it closes.
     */
    private void handleConfirmKey(int x) {
        switch (x) {
            case -7:
                this.isReloading = false;
                this.saveProgress(0);
                break;
            case -6:
            case -5:
                switch (this.difficulty) {
                    case 0:
                        this.isReloading = false;
                        this.saveProgress(0);
                        break;
                    case 1:
                        this.save[1] = (byte) (1 - this.save[1]);
                        // On the main menu the toggle takes effect at once. During a game it only
                        // sets country, which playTrack(country) uses on resume, or -1 when sound
                        // is off.
                        if (this.screen == 2) {
                            if (this.save[1] == 1) {
                                this.playTrack(0);
                            } else {
                                this.stopTrack();
                            }
                        } else if (this.save[1] == 1) {
                            this.country = this.baseIndex;
                        } else {
                            this.country = -1;
                        }
                }
            // -6 and -5 reach this group with no break and simply leave the switch.
            case -4:
            case -3:
            case 51:
            case 52:
            case 54:
            default:
                break;
            case -2:
            case -1:
            case 50:
            case 56:
                if (this.difficulty == 1) {
                    this.difficulty = 0;
                } else {
                    this.difficulty = 1;
                }
                break;
            case 53:
                // '5' repeats the -6/-5 action.
                switch (this.difficulty) {
                    case 0:
                        this.isReloading = false;
                        this.saveProgress(0);
                        break;
                    case 1:
                        this.save[1] = (byte) (1 - this.save[1]);
                        if (this.screen == 2) {
                            if (this.save[1] == 1) {
                                this.playTrack(0);
                            } else {
                                this.stopTrack();
                            }
                        } else if (this.save[1] == 1) {
                            this.country = this.baseIndex;
                        } else {
                            this.country = -1;
                        }
                }
        }

    }

    private void returnToMenu() {
        this.screen = 2;
        this.isSoundOn = true;
    }

    protected void keyRepeated(int x) {
    }

    /**
     * Each flag set in keyPressed is cleared on release. The fire keys also zero chargeTime and
     * raise fireReleased. lastKey becomes 16 after any release.
     */
    protected void keyReleased(int x) {
        switch (x) {
            case -5:
            case 53:
                this.actionPressed = false;
                this.fireHeld2 = false;
                this.fireReleased = true;
                this.chargeTime = 0;
                break;
            case -4:
            case 54:
                this.RIGHT = false;
                break;
            case -3:
            case 52:
                this.LEFT = false;
                break;
            case -2:
            case 56:
                this.DOWN = false;
                break;
            case -1:
            case 50:
                this.UP = false;
                break;
            case 49:
                this.autoCycleItems = false;
                break;
            case 51:
                this.fireHeld = false;
        }

        this.lastKey = 16;
    }

    public static void drawImage(Graphics g, Image image, int x, int y) {
        // A null image draws nothing. Anchor 20 is TOP | LEFT, the same as in drawRotatedImage.
        if (image != null) {
            g.drawImage(image, x, y, 20);
        }
    }

    // angle: 90, 180 and 270 rotate; 8192 mirrors horizontally, 16384 vertically
    public static void drawRotatedImage(Graphics g, Image image, int x, int y, int angle) {
        // image must be non-null, because its size is read first.
        int width = image.getWidth();
        int height = image.getHeight();
        int[] line = new int[height];
        int[] tmp = new int[width];
        int[] rgbData = new int[width * height];
        int[] rotatedData = new int[width * height];

        // Any other angle draws the original image. Each call allocates two width*height int
        // arrays before the angle is checked.
        switch (angle) {
            case 90:
                // 逆时针旋转90度
                image.getRGB(rgbData, 0, width, 0, 0, width, height);
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) tmp[i] = rgbData[i + (j * width)];

                    for (int i = 0; i < width; i++) {
                        // Rotates counterclockwise. The result is height wide and width tall, and
                        // destination row i, column j takes source pixel (width-1-i, j). For a 3x2
                        // image, the source top-right pixel (2,0) lands at the top-left of the 2x3
                        // result.
                        rotatedData[height * i + j] = tmp[width - i - 1];
                    }
                }
                image = Image.createRGBImage(rotatedData, height, width, true);
                break;
            case 180:
                // 旋转180度
                image.getRGB(rgbData, 0, width, 0, 0, width, height);
                // Reversing the flat pixel array gives a 180-degree turn: index i moves to
                // width*height-1-i.
                for (int i = 0; i < width * height; i++) {
                    rotatedData[width * height - i - 1] = rgbData[i];
                }
                image = Image.createRGBImage(rotatedData, width, height, true);
                break;
            case 270:
                // 顺时针旋转90度
                image.getRGB(rgbData, 0, width, 0, 0, width, height);
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) tmp[i] = rgbData[i + (j * width)];
                    for (int i = 0; i < width; i++) {
                        int tmpi = height - j - 1;
                        // Rotates clockwise. Destination row i, column height-1-j takes source
                        // pixel (i, j), so the source top-left lands at the top-right of the
                        // result.
                        rotatedData[tmpi + i * height] = tmp[i];
                    }
                }
                image = Image.createRGBImage(rotatedData, height, width, true);
                break;
            case 8192:
                // 水平镜像
                image.getRGB(rgbData, 0, width, 0, 0, width, height);
                // Only the horizontal mirror turns opaque white pixels (-1, 0xFFFFFFFF) into fully
                // transparent ones. The other angles keep every colour.
                for (int i = 0; i < rgbData.length; i++) {
                    if (rgbData[i] == -1) rgbData[i] = 0;
                }
                // This mirror works in place in rgbData. Copying each row into tmp first keeps
                // pixels from being overwritten before they are read.
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) tmp[i] = rgbData[i + (j * width)];
                    for (int i = 0; i < width; i++) {
                        int tmpi = width - i - 1;
                        rgbData[i + j * width] = tmp[tmpi];
                    }
                }
                image = Image.createRGBImage(rgbData, width, height, true);
                break;
            case 16384:
                // 垂直镜像
                image.getRGB(rgbData, 0, width, 0, 0, width, height);
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) tmp[i] = rgbData[i + (j * width)];
                    for (int i = 0; i < width; i++) {
                        // The vertical mirror copies row j to row height-1-j with no other change.
                        int tmpj = height - j - 1;
                        rotatedData[i + tmpj * width] = tmp[i];
                    }
                }
                image = Image.createRGBImage(rotatedData, width, height, true);
                break;
            default:
                break;
        }

        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so x,y is the top-left corner of the
        // drawn image, rotated or not.
        g.drawImage(image, x, y, 20);
    }

    // Sends a text message; true only if it was sent and the connection closed cleanly
    public boolean sendSms(String phoneNumber, String message) {
        MessageConnection conn = null;
        boolean status = true;
        try {
            String connStr = "sms://" + phoneNumber;
            conn = (MessageConnection) Connector.open(connStr);

            TextMessage txtMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtMessage.setAddress(connStr);
            txtMessage.setPayloadText(message);
            conn.send(txtMessage);
        } catch (Throwable t) {
            // Any failure makes the result false, but the connection is still closed below.
            status = false;
        }

        // conn stays null when Connector.open failed, and the result is then false.
        if (conn != null) {
            try {
                conn.close();
                return status;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

}
