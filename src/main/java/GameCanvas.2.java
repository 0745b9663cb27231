import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    String version = "\u7248\u672c 1.0.0";
    Font font2;

    public String title;

    public boolean fireReleased;
    /**
     * Labels are indexed by position. Entry 0 is the menu label and entry 1 is the sound label.
     */
    protected static final String[] menuLabels = { "\u83dc\u5355", "\u58f0\u97f3 \u5173" };

    public int screen;

    public int menuIndex;
    // flags to indicate key status
    public boolean UP;
    public boolean LEFT;
    public boolean actionPressed;
    public boolean RIGHT;
    public boolean DOWN;

    public int cursor;
    public boolean endRequested;

    public int ammo;
    public int enemyIndex;

    public int[] scores;

    // screen shown before the game was paused
    public int lastState;

    /**
     * Decides whether the cursor is set to 1 or 0 when screens 3 and 4 are resumed.
     */
    public boolean bossDone;
    /**
     * Becomes true on the first resume into screen 2 and is never cleared here.
     */
    public boolean introDone;
    /**
     * Passed to playTrack when screen 2 is resumed.
     */
    public int countdown;

    InputStream resourceStream;
    protected Image[] images;

    /** Thread running this canvas */
    private Thread gameThread;

    /** Indicates if the game is running */
    public boolean active;

    private int tick;

    /**
     * Loads every sprite into its fixed slot in images, which must have at least 140 entries
     * because the highest index is 139. Slots 0, 74 and 138 are not assigned here. Any exception
     * ends loading at that point, leaving the later slots as they were.
     */
    private void loadImages() {
        try {
            // enemyIndex is used as a loading progress value. It rises in steps from 0 to 100,
            // with a repaint after each batch, so a partial value shows how far loading got.
            enemyIndex = 0;
            // Request a collection and give it a short pause before the large batch of image
            // allocations.
            System.gc();
            sleepFor(50);
            // The title image is loaded first and the screen is then set to 1, so the repaint that
            // follows can already show it.
            images[71] = javax.microedition.lcdui.Image.createImage("/image/title.png");
            screen = 1;
            this.repaint();

            images[50] = javax.microedition.lcdui.Image.createImage("/image/004001.png");
            images[53] = javax.microedition.lcdui.Image.createImage("/image/004201.png");
            images[56] = javax.microedition.lcdui.Image.createImage("/image/004401.png");
            images[139] = javax.microedition.lcdui.Image.createImage("/image/epil.png");

            enemyIndex = 8;
            this.repaint();

            images[73] = javax.microedition.lcdui.Image.createImage("/image/%.png");
            images[1] = javax.microedition.lcdui.Image.createImage("/image/000101.png");
            images[2] = javax.microedition.lcdui.Image.createImage("/image/000102.png");
            images[3] = javax.microedition.lcdui.Image.createImage("/image/000103.png");
            images[4] = javax.microedition.lcdui.Image.createImage("/image/000201.png");
            images[5] = javax.microedition.lcdui.Image.createImage("/image/000202.png");
            images[6] = javax.microedition.lcdui.Image.createImage("/image/000203.png");
            images[7] = javax.microedition.lcdui.Image.createImage("/image/000301.png");
            images[8] = javax.microedition.lcdui.Image.createImage("/image/000302.png");
            images[9] = javax.microedition.lcdui.Image.createImage("/image/000303.png");
            // These three slots are filled in reverse file order: 001001 goes to 12 and 001003
            // goes to 10. The same pattern repeats for slots 13 to 18.
            images[12] = javax.microedition.lcdui.Image.createImage("/image/001001.png");
            images[11] = javax.microedition.lcdui.Image.createImage("/image/001002.png");
            images[10] = javax.microedition.lcdui.Image.createImage("/image/001003.png");
            images[15] = javax.microedition.lcdui.Image.createImage("/image/001101.png");
            images[14] = javax.microedition.lcdui.Image.createImage("/image/001102.png");
            images[13] = javax.microedition.lcdui.Image.createImage("/image/001103.png");

            enemyIndex = 15;
            this.repaint();

            images[18] = javax.microedition.lcdui.Image.createImage("/image/001201.png");
            images[17] = javax.microedition.lcdui.Image.createImage("/image/001202.png");
            images[16] = javax.microedition.lcdui.Image.createImage("/image/001203.png");
            images[19] = javax.microedition.lcdui.Image.createImage("/image/001301.png");
            images[20] = javax.microedition.lcdui.Image.createImage("/image/001302.png");
            images[21] = javax.microedition.lcdui.Image.createImage("/image/001303.png");
            images[22] = javax.microedition.lcdui.Image.createImage("/image/001304.png");
            images[23] = javax.microedition.lcdui.Image.createImage("/image/001601.png");
            images[24] = javax.microedition.lcdui.Image.createImage("/image/001701.png");
            images[25] = javax.microedition.lcdui.Image.createImage("/image/001801.png");
            images[26] = javax.microedition.lcdui.Image.createImage("/image/001802.png");
            images[27] = javax.microedition.lcdui.Image.createImage("/image/001803.png");
            images[28] = javax.microedition.lcdui.Image.createImage("/image/001804.png");
            images[29] = javax.microedition.lcdui.Image.createImage("/image/001805.png");
            images[30] = javax.microedition.lcdui.Image.createImage("/image/001806.png");
            images[31] = javax.microedition.lcdui.Image.createImage("/image/001901.png");

            enemyIndex = 22;
            this.repaint();

            images[32] = javax.microedition.lcdui.Image.createImage("/image/002001.png");
            images[33] = javax.microedition.lcdui.Image.createImage("/image/002002.png");
            images[34] = javax.microedition.lcdui.Image.createImage("/image/002003.png");
            images[35] = javax.microedition.lcdui.Image.createImage("/image/002101.png");
            images[36] = javax.microedition.lcdui.Image.createImage("/image/002102.png");
            images[37] = javax.microedition.lcdui.Image.createImage("/image/002103.png");
            images[38] = javax.microedition.lcdui.Image.createImage("/image/002201.png");
            images[39] = javax.microedition.lcdui.Image.createImage("/image/002202.png");
            images[40] = javax.microedition.lcdui.Image.createImage("/image/002203.png");
            images[41] = javax.microedition.lcdui.Image.createImage("/image/002301.png");
            images[42] = javax.microedition.lcdui.Image.createImage("/image/002302.png");
            images[43] = javax.microedition.lcdui.Image.createImage("/image/002303.png");
            images[44] = javax.microedition.lcdui.Image.createImage("/image/002304.png");
            images[45] = javax.microedition.lcdui.Image.createImage("/image/003001.png");
            images[46] = javax.microedition.lcdui.Image.createImage("/image/003101.png");
            images[47] = javax.microedition.lcdui.Image.createImage("/image/003201.png");
            images[48] = javax.microedition.lcdui.Image.createImage("/image/003301.png");

            enemyIndex = 30;
            this.repaint();

            images[49] = javax.microedition.lcdui.Image.createImage("/image/003401.png");
            images[51] = javax.microedition.lcdui.Image.createImage("/image/004101.png");
            images[52] = javax.microedition.lcdui.Image.createImage("/image/004102.png");
            images[54] = javax.microedition.lcdui.Image.createImage("/image/004301.png");
            images[55] = javax.microedition.lcdui.Image.createImage("/image/004302.png");

            enemyIndex = 35;
            this.repaint();

            images[57] = javax.microedition.lcdui.Image.createImage("/image/004501.png");
            images[58] = javax.microedition.lcdui.Image.createImage("/image/004502.png");
            images[59] = javax.microedition.lcdui.Image.createImage("/image/004601.png");
            images[60] = javax.microedition.lcdui.Image.createImage("/image/005001.png");
            images[61] = javax.microedition.lcdui.Image.createImage("/image/006001.png");
            images[62] = javax.microedition.lcdui.Image.createImage("/image/006002.png");
            images[63] = javax.microedition.lcdui.Image.createImage("/image/006003.png");
            images[64] = javax.microedition.lcdui.Image.createImage("/image/006004.png");
            images[65] = javax.microedition.lcdui.Image.createImage("/image/007001.png");
            images[66] = javax.microedition.lcdui.Image.createImage("/image/007002.png");
            images[67] = javax.microedition.lcdui.Image.createImage("/image/007003.png");
            images[68] = javax.microedition.lcdui.Image.createImage("/image/007004.png");

            enemyIndex = 40;
            this.repaint();

            images[75] = javax.microedition.lcdui.Image.createImage("/image/011001.png");
            images[76] = javax.microedition.lcdui.Image.createImage("/image/011201.png");
            images[77] = javax.microedition.lcdui.Image.createImage("/image/011701.png");
            images[78] = javax.microedition.lcdui.Image.createImage("/image/011801.png");
            images[79] = javax.microedition.lcdui.Image.createImage("/image/011802.png");
            images[80] = javax.microedition.lcdui.Image.createImage("/image/011803.png");
            images[81] = javax.microedition.lcdui.Image.createImage("/image/011804.png");
            images[82] = javax.microedition.lcdui.Image.createImage("/image/012101.png");
            images[83] = javax.microedition.lcdui.Image.createImage("/image/012102.png");

            enemyIndex = 45;
            this.repaint();

            images[84] = javax.microedition.lcdui.Image.createImage("/image/022201.png");
            images[85] = javax.microedition.lcdui.Image.createImage("/image/022202.png");
            images[86] = javax.microedition.lcdui.Image.createImage("/image/022203.png");
            images[69] = javax.microedition.lcdui.Image.createImage("/image/feanon.png");

            enemyIndex = 50;
            this.repaint();

            images[70] = javax.microedition.lcdui.Image.createImage("/image/girl.png");
            images[72] = javax.microedition.lcdui.Image.createImage("/image/window.png");
            images[87] = javax.microedition.lcdui.Image.createImage("/image/010000.png");

            enemyIndex = 55;
            this.repaint();

            images[88] = javax.microedition.lcdui.Image.createImage("/image/010101.png");
            images[89] = javax.microedition.lcdui.Image.createImage("/image/010102.png");
            images[90] = javax.microedition.lcdui.Image.createImage("/image/010201.png");
            images[91] = javax.microedition.lcdui.Image.createImage("/image/010203.png");
            images[92] = javax.microedition.lcdui.Image.createImage("/image/010301.png");
            images[93] = javax.microedition.lcdui.Image.createImage("/image/010303.png");
            images[94] = javax.microedition.lcdui.Image.createImage("/image/010401.png");
            images[95] = javax.microedition.lcdui.Image.createImage("/image/010402.png");
            images[96] = javax.microedition.lcdui.Image.createImage("/image/010501.png");
            images[97] = javax.microedition.lcdui.Image.createImage("/image/010502.png");

            enemyIndex = 61;
            this.repaint();

            images[98] = javax.microedition.lcdui.Image.createImage("/image/010601.png");
            images[99] = javax.microedition.lcdui.Image.createImage("/image/010603.png");
            images[100] = javax.microedition.lcdui.Image.createImage("/image/010701.png");
            images[101] = javax.microedition.lcdui.Image.createImage("/image/010702.png");
            images[102] = javax.microedition.lcdui.Image.createImage("/image/011101.png");

            enemyIndex = 67;
            this.repaint();

            images[103] = javax.microedition.lcdui.Image.createImage("/image/020000.png");

            enemyIndex = 73;
            this.repaint();

            images[104] = javax.microedition.lcdui.Image.createImage("/image/020101.png");
            images[105] = javax.microedition.lcdui.Image.createImage("/image/020201.png");
            images[106] = javax.microedition.lcdui.Image.createImage("/image/020301.png");
            images[107] = javax.microedition.lcdui.Image.createImage("/image/020401.png");
            images[108] = javax.microedition.lcdui.Image.createImage("/image/020501.png");
            images[109] = javax.microedition.lcdui.Image.createImage("/image/020502.png");
            images[110] = javax.microedition.lcdui.Image.createImage("/image/020509.png");
            images[111] = javax.microedition.lcdui.Image.createImage("/image/020510.png");
            images[112] = javax.microedition.lcdui.Image.createImage("/image/020601.png");
            images[113] = javax.microedition.lcdui.Image.createImage("/image/020701.png");

            enemyIndex = 79;
            this.repaint();

            images[114] = javax.microedition.lcdui.Image.createImage("/image/020801.png");
            images[115] = javax.microedition.lcdui.Image.createImage("/image/020802.png");
            images[116] = javax.microedition.lcdui.Image.createImage("/image/020901.png");
            images[117] = javax.microedition.lcdui.Image.createImage("/image/020902.png");
            images[118] = javax.microedition.lcdui.Image.createImage("/image/020903.png");
            images[119] = javax.microedition.lcdui.Image.createImage("/image/025001.png");
            images[120] = javax.microedition.lcdui.Image.createImage("/image/030000.png");

            enemyIndex = 89;
            this.repaint();

            images[121] = javax.microedition.lcdui.Image.createImage("/image/030101.png");
            images[122] = javax.microedition.lcdui.Image.createImage("/image/030201.png");
            images[123] = javax.microedition.lcdui.Image.createImage("/image/030301.png");
            images[124] = javax.microedition.lcdui.Image.createImage("/image/030401.png");
            images[125] = javax.microedition.lcdui.Image.createImage("/image/030402.png");
            images[126] = javax.microedition.lcdui.Image.createImage("/image/030403.png");
            images[127] = javax.microedition.lcdui.Image.createImage("/image/030501.png");
            images[128] = javax.microedition.lcdui.Image.createImage("/image/030502.png");

            enemyIndex = 94;
            this.repaint();

            images[129] = javax.microedition.lcdui.Image.createImage("/image/030601.png");
            images[130] = javax.microedition.lcdui.Image.createImage("/image/030602.png");
            images[131] = javax.microedition.lcdui.Image.createImage("/image/030701.png");
            images[132] = javax.microedition.lcdui.Image.createImage("/image/030901.png");
            images[133] = javax.microedition.lcdui.Image.createImage("/image/030902.png");
            images[134] = javax.microedition.lcdui.Image.createImage("/image/031001.png");
            images[135] = javax.microedition.lcdui.Image.createImage("/image/031002.png");
            images[136] = javax.microedition.lcdui.Image.createImage("/image/031101.png");
            images[137] = javax.microedition.lcdui.Image.createImage("/image/031102.png");

            // 100 marks the end of loading. A final collection follows to release garbage left by
            // decoding.
            enemyIndex = 100;
            this.repaint();
            System.gc();
            sleepFor(10);
        } catch (Exception e) {
        } finally {
            // resourceStream is closed on every exit, including after a failed load. It is not
            // opened in this method, so it may be null.
            try {
                if (resourceStream != null)
                    resourceStream.close();
            } catch (Exception closeError) {
            }
        }
    }

    /**
     * Called when the canvas becomes visible. State is only restored if pause() had run; if the
     * canvas is already active, nothing but the active flag changes.
     */
    protected void showNotify() {
        if (!active) {

            // Return to the screen saved by pause(). The switch then rebuilds the extra state each
            // screen needs.
            screen = lastState;
            switch (screen) {
                case 2:
                    // The first resume into screen 2 sets introDone and puts the cursor on 1.
                    // Later resumes leave the cursor where it was.
                    if (!introDone) {
                        introDone = true;
                        cursor = 1;
                    }
                    // Restart the music with countdown as the track argument, because pause()
                    // stopped it.
                    playTrack(countdown);
                    break;

                case 3:
                case 4:
                    // On screens 3 and 4 the cursor is set only once per endRequested. It goes to
                    // 1 if bossDone is set, otherwise 0.
                    if (!endRequested) {
                        endRequested = true;
                        if (bossDone) {
                            cursor = 1;
                        } else
                            cursor = 0;
                    }
                    break;
                case 6:
                case 8:
                    // Music on screens 6 and 8 comes back only when menuIndex is 2.
                    if (menuIndex == 2) {
                        playTrack(0);

                    }
                    break;
            }
        }
        // Set last, so the restore block above runs only on a resume after pause().
        active = true;
    }

    /**
     * Hiding the canvas always goes through pause(), so state is saved and the music stops.
     */
    protected void hideNotify() {
        pause();
    }

    /**
     * Same restore as showNotify, except that no track is restarted. It also starts the game
     * thread.
     */
    protected void start2() {
        if (!active) {
            screen = lastState;
            switch (screen) {
                case 2:
                    if (!introDone) {
                        introDone = true;
                        cursor = 1;
                    }
                    break;

                case 3:
                case 4:
                    if (!endRequested) {
                        endRequested = true;
                        if (bossDone) {
                            cursor = 1;
                        } else
                            cursor = 0;
                    }
                    break;
            }
        }
        // The thread is created only while gameThread is null. Nothing here clears it, so repeated
        // calls start at most one thread.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        active = true;
    }

    protected void pause() {
        // Only the first call does anything, so a second hideNotify cannot replace lastState with
        // the pause screen itself.
        if (active) {
            active = false;
            // Clear every held-key flag so a key that was down when the game was hidden does not
            // keep acting after resume.
            UP = false;
            LEFT = false;
            actionPressed = false;
            // Marked as released so the next fire press after resume is treated as a fresh press.
            fireReleased = true;
            RIGHT = false;
            DOWN = false;
            // Ammo is reset to zero each time the game pauses.
            ammo = 0;
            // Save the current screen before switching to the pause screen. If these two lines
            // were swapped, resuming would restore screen 9 instead of the game.
            lastState = screen;
            screen = 9; // pause screen
            stopTrack();
        }
    }
}
