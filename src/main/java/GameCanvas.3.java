import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
    static final byte FIRE_KEY = -5;
    public String message;
    // per stage: timeline ticks at which the next enemy is spawned
    public final int[][] enemyStats;
    /**
     * This and the five arrays below are indexed by stage - 1.
     */
    public final int[] loopEnd;
    public final int[] loopStart;
    public final int[] loopStartIndex;
    public final int[] altLoopEnd;
    public final int[] altLoopStart;
    public final int[] altLoopIndex;
    public String titleText;
    public String bodyText;
    public boolean startLevelRequested;
    public boolean restartRequested;
    public boolean resetRequested;
    public boolean chargeReleased;
    public int state;
    public String[] helpLines;
    public String[] dialogText;
    public int moveTicks;
    public int dropTicks;
    public int[] items;
    public int lastKey;
    public boolean fastForward;
    public int tallyTick;
    public int effectTick;
    public boolean selectPressed;
    public boolean UP;
    public boolean usePressed;
    public boolean LEFT;
    public boolean chargePressed;
    public boolean RIGHT;
    public boolean DOWN;
    public int itemCount;
    public boolean moving;
    public int guardTimer;
    public int specialTimer;
    public boolean specialActive;
    public int bombTimer;
    public boolean bombActive;
    public boolean introEffect;
    public int stage;
    public int scrollTicks;
    public int exitTimer;
    public boolean inScene;
    public boolean bossTalk;
    public boolean flyingOut;
    public int dialogTick;
    public int sceneTick;
    public int menuCursor;
    public int selectedLevel;
    public boolean menuOpen;
    public boolean waiting;
    public int charge;
    public boolean charging;
    public boolean chargeReady;
    public boolean chargeShotActive;
    public int chargeShotTimer;
    public int[] values;
    public int spawnIndex;
    public int phase;
    public int shiftIndex;
    public int selectedItem;
    public int timeline;
    public int selectCooldown;
    public int useCooldown;
    public int sceneType;
    public boolean skipIntro;
    public boolean guardActive;
    public boolean pauseEnabled;
    public Spawnable player;
    public Spawnable[] sprites;
    public int screenMode;
    public boolean levelCleared;
    public int introTimer;
    public int spawnCount;
    public int killCount;
    public int hitRate;
    public int hitBonus;
    public int lifeBonus;
    public int previousScore;
    public boolean looping;
    public boolean altLooping;
    public int savedX;
    public int savedY;
    public boolean specialEnding;
    public boolean dialogDone;
    public int chargeShotStep;
    public boolean gameFinished;
    public boolean scrolled;
    public byte[] settings;
    public int tallyStep;
    /**
     * Static, so all instances share these seven players.
     */
    public static Player[] sounds = new Player[7];
    public int trackIndex;
    public int auxCounter;
    InputStream input;
    protected final Font font;
    private Dragon midlet;
    int keyTicks;
    protected int menuIndex;
    protected int menuTop;
    protected int menuCount;
    public int[] highScores;
    protected static final String[] LEVEL_LABELS = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};
    protected static final String[] MENU_ENTRIES = {"\u83dc\u5355", "\u58f0\u97f3 \u5173"}; // 菜单 / 声音 关
    private int dialogPage;
    private int tickCount;
    Image backdrop;
    int textLine;
    int textLines;

    public void run() {
        state = 0;
        helpLines = wrapText(font,
                "\u63a7\u5236\u4f60\u7684\u9f99 (\u4e0a, \u4e0b, \u5de6, \u53f3) \u8fdb\u884c\u79fb\u52a8\uff0c\u5f53\u653b\u51fb\u7684\u65f6\u5019.\u67093\u79cd\u653b\u51fb\u6a21\u5f0f \uff1a &1\u57fa\u7840\u653b\u51fb - \u60a8\u7684\u9f99\u56de\u81ea\u52a8\u5c04\u51fb .\u901a\u8fc7\u5403\u9053\u5177\u4ece\u800c\u589e\u5f3a\u60a8\u7684\u653b\u51fb\uff0c\u4e00\u5171\u67099\u7ea7\uff0c\u5e76\u4e14\u67093\u79cd\u4e0d\u540c\u7684\u9053\u5177\u7c7b\u578b. \u6309\u4f4f\u6570\u5b57\u952e5\u5c31\u4f1a\u5f00\u59cb\u805a\u6c14\uff0c\u5f53\u6c14\u805a\u6ee1\u540e\uff0c\u677e\u5f00\u6570\u5b57\u952e\uff0c\u5c31\u4f1a\u53d1\u52a8. \u9664\u6b64\u4e4b\u5916\uff0c\u65b9\u5411\u952e\u548c\u6570\u5b57\u952e2\u30014\u30016\u30018 \u4f1a\u63a7\u5236\u9f99\u7684\u79fb\u52a8\uff0c\u6570\u5b57\u952e3-\u53d1\u52a8\u9053\u5177\u6280\u80fd\uff0c\u6570\u5b57\u952e1-\u9009\u62e9\u9053\u5177\u6280\u80fd",
                164);
        loadResources();
        initGame();
        loadLevel(1);
        screenMode = 1;
        resetPlayer();
        while (true) {
            // States 2 and 3 break out of the switch and run the per-frame update below. State 4
            // runs the tally, and every other state only repaints.
            switch (state) {
                case 1:
                    state = 2;
                    playMusic(0);
                    repaint();
                    sleep(50);
                    continue;
                case 2:
                    if (resetRequested) {
                        clearObjects();
                        resetPlayer();
                        playMusic(0);
                        menuCursor = 1;
                        menuOpen = false;
                        timeline = 2;
                        dialogDone = false;
                        inScene = false;
                        resetRequested = false;
                    }
                    // The player is held at y = 300 while in state 2.
                    player.y = 300;
                    if (waiting) {
                        repaint();
                        sleep(80);
                        continue;
                    }
                    break;
                case 3:
                    break;
                case 4:
                    // stage clear: add the hit-rate and life bonuses once
                    if (timeline == 0) {
                        // Integer percentage, truncated. For example, 45 kills out of 60 spawns
                        // gives 75, so on stage 2 hitBonus is 75 * 100 * 2 = 15000.
                        hitRate = killCount * 100 / spawnCount;
                        hitBonus = hitRate * 100 * stage;
                        // Lives count from zero, so one is added. For example, 2 lives on stage 2
                        // gives 3 * 200 * 2 = 1200.
                        lifeBonus = (player.lives + 1) * 200 * stage;
                        previousScore = player.score;
                        player.score = previousScore + hitBonus + lifeBonus;
                        trackIndex = -1;
                        playMusic(5);
                        // Capped at 9999999, the largest seven-digit score.
                        if (player.score > 9999999) {
                            player.score = 9999999;
                        }
                        tallyTick = 7;
                        // A nonzero settings[2] makes the next stage index stage + 4 instead of
                        // stage + 1. The same offset is used when a level is picked from the menu.
                        if (stage != 3) {
                            resetPlayer();
                            if (settings[2] == 0) {
                                prepareStage(stage + 1);
                            } else {
                                prepareStage(stage + 4);
                            }
                        } else {
                            dialogText = wrapText(font,
                                    "\u51c6\u5907\u597d\u9762\u5bf9\u8fd9\u4e9b\u5177\u6709\u4e0d\u540c\u80fd\u529b\u7684\u654c\u4eba\u4e86\u5417, \u5e76\u4e14...\u5728\u9f99\u706b2\u91cc\u9762,\u654c\u4eba\u662f\u5f88\u72e1\u733e\u7684.",
                                    215);
                            // After the last stage, stage goes past 3 and gameFinished routes the
                            // next confirm press into the ending scene instead of state 777.
                            stage++;
                            gameFinished = true;
                            saveProgress();
                            prepareStage(1);
                        }
                    }
                    if (menuOpen) {
                        repaint();
                        sleep(100);
                        continue;
                    }
                    // The first press while the tally is still counting jumps straight to step 11.
                    // lastKey is overwritten with 100 so that the same press is not read again. A
                    // later press leaves the screen.
                    if (lastKey == -6 && tallyStep > 10) {
                        if (gameFinished) {
                            lastKey = 100;
                            state = 3;
                            inScene = true;
                            sceneType = 2;
                            playMusic(4);
                        } else {
                            // 777 matches no case, so the loop only sleeps and repaints until
                            // something else changes state.
                            state = 777;
                            repaint();
                        }
                    } else if (lastKey == -6) {
                        tallyStep = 11;
                        lastKey = 100;
                    }
                    // Parsed as (fastForward && tallyTick > 2) || tallyTick > 7. The tally
                    // advances one step every 8 ticks, or after 3 ticks when fast-forwarded.
                    // fastForward is cleared after each step, so it must be set again for the next
                    // one.
                    if (fastForward && tallyTick > 2 || tallyTick > 7) {
                        tallyStep++;
                        fastForward = false;
                        tallyTick = 0;
                    }
                    tallyTick++;
                    timeline++;
                    repaint();
                    sleep(100);
                    continue;
                case 6:
                case 7:
                case 8:
                    repaint();
                    sleep(100);
                    continue;
                case 9:
                    sleep(150);
                    continue;
                default:
                    sleep(100);
                    repaint();
                    continue;
            }
            if (!menuOpen) {
                if (startLevelRequested) {
                    clearObjects();
                    if (settings[2] == 0) {
                        loadLevel(selectedLevel + 1);
                    } else {
                        loadLevel(selectedLevel + 4);
                    }
                    stage = selectedLevel - 1;
                    resetPlayer();
                    player.y = 249;
                    skipIntro = true;
                    startLevelRequested = false;
                    playMusic(1);
                }
                if (restartRequested) {
                    resetScore();
                    clearObjects();
                    resetPlayer();
                    menuOpen = false;
                    player.y = 249;
                    inScene = true;
                    sceneType = 0;
                    restartRequested = false;
                    playMusic(3);
                }
                // charge key released: fire the charged shot when it is full
                if (chargeReleased) {
                    chargeReleased = false;
                    // chargeReady is cleared on every release, so letting go before the charge is
                    // full discards it.
                    if (chargeReady && !player.hurt) {
                        chargeShotActive = true;
                        chargeShotTimer = 0;
                        chargeShotStep = 0;
                    }
                    chargeReady = false;
                }
                // The stage 1 intro runs once at timeline 0. skipIntro, set when a level is
                // started from the menu, suppresses the scene but is consumed here either way.
                if (stage == 1 && timeline == 0 && state != 2) {
                    if (dialogText != null && !skipIntro) {
                        inScene = true;
                        sceneType = 0;
                    }
                    timeline++;
                    skipIntro = false;
                }
                // The extra increment moves timeline past the trigger tick. While the scene is
                // shown the normal timeline++ below is skipped, so without it the same dialog
                // would restart every frame. Each dialog tick comes after that stage's boss
                // encounter point, for example 1629 against 1530 on stage 1.
                if (stage == 1 && timeline == 1629 || stage == 2 && timeline == 1630 || stage == 3 && timeline == 1915) {
                    dialogPage = 0;
                    inScene = true;
                    sceneType = 1;
                    dialogTick = 0;
                    timeline++;
                }
                if (!inScene) {
                    // A wave comes every 66 scroll ticks, never at tick 0. For example, stage 1 at
                    // scrollTicks 132 calls spawnWave(1 + 15 + 2 * 3) = spawnWave(22).
                    if (scrollTicks % 66 == 0 && scrollTicks != 0) {
                        dropTicks = 0;
                        spawnWave(stage + 15 + scrollTicks / 66 * 3);
                    }
                    // boss encounter point of each stage
                    if (stage == 1 && timeline == 1530 || stage == 2 && timeline == 1485 || stage == 3 && timeline == 1776) {
                        // Reaching the boss point with a dead player opens the menu instead of the
                        // boss dialog.
                        if (!player.alive) {
                            menuOpen = true;
                            menuCursor = 1;
                        } else {
                            switch (stage) {
                                case 1:
                                    dialogText = wrapText(font,
                                            "\u9a6c\u6797\u5c0f\u5fc3\u3002 \u867d\u7136\u5f53\u6211\u4eec\u6740\u6b7b\u4ed6\u7684\u65f6\u5019\uff0c\u7b2c\u4e00\u6247\u7a7a\u95f4\u95e8\u5c06\u4f1a\u88ab\u6253\u5f00\uff0c\u4f46\u662f\u6211\u4eec\u4e00\u5b9a\u8981\u8eb2\u907f\u4ed6\u7684\u653b\u51fb\u3002\u6211\u4eec\u5982\u4f55\u80fd\u6c99\u6b7b\u4ed6?\u867d\u7136\u4ed6\u7684\u8eab\u4f53\u5f3a\u58ee, \u4f46\u662f\u653b\u51fb\u4ed6\u7684\u80f8\u4e5f\u4f1a\u8ba9\u4ed6\u611f\u5230\u75db\u82e6\u3002\u6240\u4ee5\u5f53\u5b83\u66b4\u9732\u51fa\u5b83\u7684\u80f8\u7684\u65f6\u5019\uff0c\u6211\u4eec\u5e94\u8be5\u4e13\u6ce8\u4e8e\u653b\u51fb\u4ed6\u7684\u80f8\u3002\u9f99\u7684\u56fd\u738b! \u5c31\u4f60\u81ea\u5df1\u5c31\u80fd\u6210\u4e3a\u6211\u7684\u5bf9\u624b\u5417?\u9ed1\u6697\u7684\u5ba1\u5224!!\u51c6\u5907\u652f\u4ed8\u4f60\u66fe\u72af\u8fc7\u7684\u90aa\u6076\u5427\u3002\u4f60\u60f3\u5ba1\u5224\u6211! \u53ea\u6709\u6211-\u7edd\u5bf9\u7684\u9738\u738b\uff0c\u624d\u6709\u5ba1\u5224\u6743!\u5f53\u5149\u660e\u5230\u6765\u7684\u65f6\u5019\uff0c\u90aa\u6076\u7edd\u5bf9\u4e0d\u53ef\u80fd\u6301\u7eed\u3002\u4f60\u8fd9\u4e2a\u81ea\u8d1f\u7684\u611a\u4eba\u3002 \u867d\u7136\u6211\u60f3\u4ec1\u6148\u5730\u6740\u5bb3\u4f60\u4eec,\u4f46\u4f60\u7684\u50b2\u6162\u8ba9\u6211\u6539\u53d8\u4e86\u60f3\u6cd5\u3002 \u51c6\u5907\u8fce\u63a5\u4e00\u4e2a\u75db\u82e6\u7684\u6b7b\u4ea1\u5427!\u54e6\u3002\u3002\u3002 \u6211\u4eec\u6700\u597d\u51c6\u5907\u597d\u3002\u3002\u8fd9\u662f\u4ec0\u4e48?!! \u4e00\u4e2a\u4eba\u7c7b? \u4f60\u5df2\u7ecf\u6c89\u843d\u5230\u4e0e\u5982\u6b64\u4f4e\u7684\u751f\u7269\u6210\u4e3a\u4f19\u4f34\u4eba\u7c7b\u6216\u9f99, \u53c8\u6709\u4ec0\u4e48\u533a\u522b\u3002 \u6700\u91cd\u8981\u7684\u662f\uff0c\u4ed6\u662f\u6211\u7684\u670b\u53cb\u3002\u4e00\u4e2a\u4eba\u7c7b\u7684\u670b\u53cb? \u4f60\u5728\u641e\u7b11\u5417\u3002\u6211\u4eec\u5c06\u4f1a\u89c1\u5230\u8c01\u662f\u81ea\u505a\u81ea\u53d7!\u51c6\u5907\u88ab\u9ed1\u6697\u6d17\u793c\u5427!",
                                            215);
                                    break;
                                case 2:
                                    dialogText = wrapText(font,
                                            "\u54c7\u3002\u3002\u3002  \u771f\u662f\u8258\u5de8\u5927\u7684\u8239! \u5982\u6b64\u4e00\u8258\u6781\u5927\u7684\u8239\u80fd\u5982\u6b64\u81ea\u7531\u7684\u79fb\u52a8\u610f\u8c13\u5728\u5b83\u91cc\u9762\u6709\u5de8\u5927\u7684\u529b\u91cf\u3002 \u4f60\u662f\u4e3a\u4f55\u53cd\u5bf9\u6211\u4eec?&&\u6211\u4eec\u5df2\u7ecf\u63a2\u7d22\u6765\u5230\u4e86\u8fd9\u91cc\u3002\u6211\u53d1\u73b0\u7532\u677f\u662f\u6613\u53d7\u4f24\u5bb3\u7684\u3002 \u8239\u4e5f\u4e0e\u5bfc\u5f39\u4e00\u8d77\u88c5\u8f7d\u3002 \u6211\u4eec\u6700\u597d\u5f88\u5feb\u5730\u628a\u6211\u4eec\u81ea\u5df1\u8d76\u51fa\u8fd9\u91cc\u3002\u963f\u8499, \u4f60\u4e0d\u77e5\u9053\u4ed6\u4eec\u5c06\u4f1a\u4f55\u65f6\u5f00\u59cb\u653b\u51fb\u3002\u6211\u6000\u7591\u4ed6\u5c06\u4f1a\u63a5\u53d7\u9075\u4ece\u6211\u4eec\u3002\u3002\u3002\u59a5\u534f\u4e0d\u5728\u6211\u7684\u89c4\u5219\u4e2d\u3002 \u90a3\u662f\u7ed9\u61e6\u5f31\u7684\u4eba\u3002 \u5982\u679c\u4f60\u4e0d\u670d\u4ece, \u90a3\u4e48\u6211\u5c06\u5fc5\u987b\u8b66\u544a\u4f60\u800c\u4e14\u9002\u5f53\u5730\u5bf9\u5f85\u4f60\u3002\u90a3\u53c8\u80fd\u600e\u6837? \u662f\u4ec0\u4e48\u539f\u56e0\u8ba9\u4f60\u653b\u51fb\u4e0e\u4f60\u4e0d\u548c\u7684\u6240\u6709\u5e1d\u56fd?\u6ca1\u9519\u3002 \u6211\u4eec\u4e0d\u60f3\u8981\u5f53\u4f60\u7684\u654c\u4eba\u3002 \u6211\u4eec\u53ea\u9700\u8981\u901a\u8fc7\u7a7a\u95f4\u4e4b\u95e8\u3002\u3002\u3002\u5475\u5475 \u8352\u5510\u7684\u8981\u6c42\u3002\u4f60\u548c\u6211\u4eec\u7684\u654c\u4eba\u7ad9\u5728\u4e00\u8d77\u3002\u5f00\u59cb\u653b\u51fb!!!",
                                            215);
                                    break;
                                case 3:
                                    dialogText = wrapText(font,
                                            "\u770b, \u4ed6\u4eec\u5df2\u7ecf\u5efa\u9020\u4e86\u4e00\u4e2a\u8b66\u5907\u68ee\u4e25\u7684\u57ce\u5821\u3002 \u4e00\u5b9a\u662f\u4ed6\u4eec\u7684\u524d\u54e8\u3002\u3002\u3002  \u88ab\u9001\u51fa\u7684\u6240\u6709\u7684\u654c\u519b \u4e00\u5b9a\u901a\u8fc7\u8fd9\u91cc\u3002\u6211\u540c\u610f\u4f60, \u6211\u7684\u670b\u53cb\u3002 \u5982\u679c\u6211\u4eec\u73b0\u5728\u4e0d\u7834\u574f\u5b83,\u5b83\u7a0d\u540e\u5c06\u4f1a\u7ed9\u6211\u4eec\u9020\u6210\u66f4\u591a\u7684\u9ebb\u70e6\u3002\u6211\u662f\u8003\u62c9\u5e1d\u56fd\u7684\u8239\u957f\u3002 \u6211\u94a6\u4f69\u4f60\u80fd\u6765\u5230\u8fd9\u91cc\u7684\u52c7\u6c14\u548c\u529b\u91cf\u3002 \u8fd0\u6c14\u4e00\u5b9a\u66fe\u7ecf\u89e3\u6551\u8fc7\u4f60\u7684\u751f\u547d\uff0c\u4f46\u662f\u4f60\u7684\u547d\u8fd0\u5c06\u5728\u8fd9\u91cc\u7ed3\u675f\u3002\u5982\u679c\u4f60\u7ee7\u7eed\u575a\u6301\u7834\u574f,\u6211\u4eec\u5c06\u6d88\u706d\u4f60\u3002\u54e6, \u771f\u7684? \u6211\u4e0d\u4f1a\u662f\u5982\u6b64\u81ea\u4fe1\u7684\uff0c\u5982\u679c\u6211\u662f\u4f60\u3002",
                                            215);
                                    break;
                                default:
                                    break;
                            }
                            bossTalk = true;
                            chargeReady = false;
                            chargeShotStep = 0;
                            playMusic(2);
                        }
                    }
                    // During the boss talk and the fly-out, input and firing are skipped. The talk
                    // steers the player toward (120, 280), and the fly-out moves up 10 pixels per
                    // frame.
                    if (bossTalk) {
                        moving = false;
                        charge = 0;
                        moveTo(120, 280);
                    } else if (flyingOut) {
                        moving = true;
                        charge = 0;
                        player.y -= 10;
                    } else {
                        handleInput();
                        updateFiring();
                    }
                    updateBullets();
                    updateEnemies();
                    if (!levelCleared) {
                        // Every entry whose tick equals the current timeline spawns in the same
                        // frame, so several enemies can share a tick. spawnIndex only moves on a
                        // match, so each stage's row must be in ascending order; an entry lower
                        // than the one before it would never match and would stall the spawns
                        // after it.
                        while (enemyStats[stage - 1][spawnIndex] == timeline) {
                            spawnCount++;
                            spawnEnemy();
                            spawnIndex++;
                        }
                    }
                    updateEnemyBullets();
                    updateItems();
                    if (chargeShotActive) {
                        updateChargeShot();
                    }
                    // The special runs for 51 frames, then its ending phase for 25. Both phases
                    // share specialTimer, which is reset at each handoff. The player's position is
                    // saved when the ending phase starts.
                    if (specialActive) {
                        updateSpecial();
                        specialTimer++;
                        if (specialTimer > 50) {
                            savedX = player.x;
                            savedY = player.y;
                            specialActive = false;
                            specialEnding = true;
                            specialTimer = 0;
                            effectTick = -4;
                        }
                    }
                    if (specialEnding) {
                        updateSpecialEnd();
                        specialTimer++;
                        if (specialTimer > 24) {
                            specialEnding = false;
                            specialTimer = 0;
                        }
                    }
                    if (bombActive) {
                        updateBomb();
                    }
                    updateExplosions();
                    // Cleared every frame. updateScroll sets it again only on frames where the
                    // screen actually advanced.
                    scrolled = false;
                    updateScroll();
                    checkCollisions();
                    updateEffects();
                    updateBoss();
                    timeline++;
                    if (moving) {
                        moveTicks++;
                    }
                    effectTick++;
                    selectCooldown++;
                    useCooldown++;
                } else if (sceneType == 1) {
                    dialogTick++;
                    // Pages advance every 4 ticks, except that while lastKey is 16 a page waits
                    // for 31 ticks.
                    if ((lastKey != 16 || dialogTick > 30) && dialogTick > 3) {
                        dialogPage++;
                        dialogTick = 0;
                    }
                    // The dialog ends after 30, 21 or 12 pages on stages 1, 2 and 3, or at once on
                    // key -6 or 42 (the Canvas star key code).
                    if (stage == 1 && dialogPage >= 30 || stage == 2 && dialogPage >= 21 || stage == 3 && dialogPage >= 12 || lastKey == -6 || lastKey == 42) {
                        dialogText = null;
                        bossTalk = false;
                        inScene = false;
                    }
                } else if (sceneType == 0) {
                    sceneTick++;
                    player.y = 249;
                    if (sceneTick > 828 || lastKey == -6 || lastKey == 42) {
                        inScene = false;
                        dialogText = null;
                        playMusic(1);
                    }
                } else if (sceneType == 2) {
                    sceneTick++;
                    if (sceneTick > 240 || lastKey == -6 || lastKey == 42) {
                        inScene = false;
                        dialogDone = false;
                        state = 2;
                        dialogText = null;
                        clearObjects();
                        resetPlayer();
                        menuCursor = 1;
                        menuOpen = false;
                        timeline = 2;
                        playMusic(0);
                    }
                }
                // Key -7 opens the pause menu only when pauseEnabled is set.
                if (pauseEnabled && lastKey == -7) {
                    menuCursor = 1;
                    menuOpen = true;
                }
                repaint();
                sleep(80);
                continue;
            }
            repaint();
            sleep(100);
        }
    }

    /**
     * An interrupt only shortens the pause and is otherwise ignored.
     */
    public void sleep(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e1) {}
    }

    public void setTexts(String titleText, String bodyText) {
        this.titleText = titleText;
        this.bodyText = bodyText;
    }

    private void updateScroll() {
        if (looping) {
            if (stage == 1 && introEffect) {
                updateIntroEffect();
                introTimer++;
                if (introTimer > 40) {
                    introEffect = false;
                    introTimer = 0;
                }
            }
            // timeline and spawnIndex are rewound together so the spawn table replays the looped
            // section. loopStartIndex must point at the first entry whose tick is at or after
            // loopStart, or enemies are skipped or repeated.
            if (timeline > loopEnd[stage - 1]) {
                timeline = loopStart[stage - 1];
                spawnIndex = loopStartIndex[stage - 1];
            }
        } else if (altLooping) {
            if (timeline > altLoopEnd[stage - 1]) {
                timeline = altLoopStart[stage - 1];
                spawnIndex = altLoopIndex[stage - 1];
            }
        } else if (!levelCleared) {
            scrollTicks++;
            dropTicks++;
            scrolled = true;
        } else {
            // stage cleared: fly out, then show the tally screen
            exitTimer++;
            if (exitTimer > 150) {
                flyingOut = true;
            }
            if (exitTimer > 175) {
                flyingOut = false;
                // -1 rather than 0 because the frame still runs timeline++ after this call. State
                // 4 then starts with timeline at 0, which triggers the bonus tally exactly once.
                timeline = -1;
                tallyStep = 0;
                state = 4;
            }
        }
    }

    private void handleInput() {
        if (player.alive && !player.hurt) {
            moving = false;
            // Moves to the next slot, wrapping around, only if that slot holds an item. The
            // itemCount check keeps the modulo from dividing by zero.
            if (selectPressed && itemCount != 0 && selectCooldown > 4 && items[(selectedItem + 1) % itemCount] != 0) {
                selectedItem = (selectedItem + 1) % itemCount;
                selectCooldown = 0;
            }
            if (usePressed) {
                useItem();
            }
            if (UP) {
                moving = true;
                // Each limit is tested before the 6-pixel step, so a coordinate can pass its limit
                // by up to 5. For example, y = 29 moves to 23.
                if (player.y > 28) {
                    player.y -= 6;
                }
            }
            if (DOWN) {
                moving = true;
                if (player.y < 257) {
                    player.y += 6;
                }
            }
            if (RIGHT) {
                moving = true;
                if (player.x < 232) {
                    player.x += 6;
                }
            }
            if (LEFT) {
                moving = true;
                if (player.x > 8) {
                    player.x -= 6;
                }
            }
            // The first held frame only starts charging at 0. Later frames count up to 17, after
            // which chargeReady stays set while the key is held. Any active shot, special or bomb
            // holds charge at 0.
            if (chargePressed) {
                if (chargeShotActive || specialActive || specialEnding || bombActive) {
                    charge = 0;
                    return;
                }
                if (!charging) {
                    charge = 0;
                    charging = true;
                    return;
                }
                if (charge < 17) {
                    charge++;
                    return;
                }
                chargeReady = true;
            }
        }
    }

    private void useItem() {
        // Items 3 and 4 cannot start while another shot, special or bomb is running, and item 5
        // cannot start while the guard is on. A blocked use returns before removal, so the item is
        // kept. Any other value is removed with no effect.
        if (itemCount != 0 && useCooldown > 4) {
            if (items[selectedItem] == 3) {
                if (chargeShotActive || specialActive || specialEnding || bombActive) {
                    return;
                }
                specialTimer = 0;
                specialActive = true;
            } else if (items[selectedItem] == 4) {
                if (chargeShotActive || specialActive || specialEnding || bombActive) {
                    return;
                }
                bombTimer = 0;
                bombActive = true;
            } else if (items[selectedItem] == 5) {
                if (guardActive) {
                    return;
                }
                guardActive = true;
                guardTimer = 0;
            }
            // remove the used item and close the gap in the slots
            if (itemCount == selectedItem + 1) {
                items[selectedItem] = 0;
                itemCount--;
            } else {
                shiftIndex = selectedItem;
                while (shiftIndex < itemCount - 1) {
                    items[shiftIndex] = items[shiftIndex + 1];
                    shiftIndex++;
                }
                items[shiftIndex] = 0;
                itemCount--;
            }
            // Keeps the selection inside the shrunken list. For example, using slot 2 of 3 leaves
            // itemCount at 2, so the selection moves to 1.
            if (selectedItem == itemCount && selectedItem != 0) {
                selectedItem--;
            }
            useCooldown = 0;
        }
    }
}
