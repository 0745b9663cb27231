import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable{

	String version = "版本 1.0.0";
	Font font2;
	final int screenWidth = 240;
	final int screenHeight = 285;
	static final byte KEY_UP = -1;
	static final byte KEY_DOWN = -2;
	static final byte KEY_LEFT = -3;
	static final byte KEY_RIGHT = -4;
	static final byte FIRE_KEY = -5;
	static final byte KEY_SOFT_LEFT = -6;
	static final byte KEY_SOFT_RIGHT = -7;
	/**
	 * These match the character codes of '*' and '#', the same values as Canvas.KEY_STAR and
	 * Canvas.KEY_POUND.
	 */
	static final byte KEY_STAR = 42;
	static final byte KEY_POUND = 35;
	
	public String phoneNumber= "000000000";
	public String cheatCodeA = "102010WR050390,GoodLuck!";
	public String title = "102070WR050390,GoodLuck!";
	
	  /**
	   * There are three rows, each non-decreasing and ending in 3000.
	   */
	  public final int[][] enemyStats =
	 	    { { 15, 30, 45, 60, 80, 100, 120, 130, 170, 170, 180, 210, 220,
	 	      230, 250, 260, 260, 280, 290, 292, 294, 320, 322, 324, 340, 340, 
	 	      340, 340, 350, 352, 354, 380, 382, 384, 400, 400, 400, 400, 
	 	      410, 412, 414, 440, 442, 444, 470, 472, 474,500, 502, 504, 530, 
	 	      540,
	 	      550, 560, 570, 580, 585, 610, 615, 620, 670, 710, 712, 714,
	 	      740, 742, 744, 744, 790, 800, 805, 806, 840, 850, 855, 865, 870, 885, 900, 
	 	      915, 950, 950, 950, 950, 950, 985, 985, 985, 985, 985, 1030, 1032, 1034, 
	 	      1060, 1062, 1064, 1090, 1092, 1094, 1120, 1122, 1124, 1130, 1130, 1130, 
	 	      1130, 1130, 1170, 1170, 1170, 1170, 1170, 1170, 1210, 1210, 1210, 1210, 
	 	      1210, 1290, 1293, 1293, 1296, 1296, 1299, 1299, 1350, 1353, 1353, 1356, 
	 	      1356, 1359, 1359, 1410, 1413, 1413, 1416, 1416, 1419, 1419, 1600, 1630, 
	 	      1632, 1634, 1670, 1672, 1674, 1680, 1680, 1680, 1680, 1680, 1730, 1730, 
	 	      1730, 1730, 1730, 1760, 1763, 1763, 1766, 1766, 1769, 1769, 1810, 1812, 
	 	      1814, 1840, 1842, 1844, 1860, 1863, 1863, 1866, 1866, 1869, 1869, 3000 },
	 	      { 40, 65, 65, 120, 140, 160, 220, 220, 250, 260, 280, 280, 300, 
	 	      300, 330, 330, 330, 330, 380, 384, 394, 404, 414, 430, 435, 440, 
	 	      440, 440, 445, 450, 455, 460, 460, 460, 480, 480, 510, 515, 520, 
	 	      525, 530, 535, 540, 540, 540, 545, 550, 555, 560, 565, 570, 575, 580, 
	 	      585, 590, 595, 600, 605, 670, 670, 670, 670, 760, 790, 800, 800, 
	 	      820, 820, 860, 863, 863, 866, 866, 940, 940, 970, 970, 990, 990, 
	 	      1080, 1085, 1090, 1095, 1100, 1105, 1110, 1115, 1120, 1125, 1130, 
	 	      1135, 1155, 1155, 1185, 1185, 1200, 1200, 1200, 1220, 1223, 1223, 
	 	      1226, 1226, 1240, 1243, 1243, 1246, 1246, 1270, 1275, 1280, 1285, 
	 	      1290, 1295, 1300, 1300, 1305, 1310, 1315, 1320, 1325, 1330, 1335, 
	 	      1340, 1345, 1350, 1355, 1360, 1365, 1370, 1370, 1370, 1390, 1390, 
	 	      1400, 1400, 1550, 1550, 1550, 1550, 1680, 1690, 1730, 1730, 1800, 
	 	      1805, 1810, 1815, 1820, 1825, 1850, 1853, 1853, 1856, 1856, 3000 },
	 	      { 40, 40, 40, 40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170, 170, 
	 	     175, 175, 180, 180, 180, 185, 185, 189, 220, 230, 240, 250, 290, 
	 	     300, 310, 330, 350, 350, 350, 350, 400, 400, 420, 420, 440, 440, 475, 
	 	      475, 475, 475, 475, 495, 495, 495, 495, 515, 515, 515, 515, 515, 600, 
	 	      600, 620, 620, 780, 810, 810, 850, 850, 850, 850, 880, 880, 900, 900, 
	 	      920, 940, 960, 1000, 1003, 1003, 1006, 1006, 1140, 1143, 1143, 1146, 
	 	      1146, 1150, 1159, 1170, 1188, 1200, 1225, 1240, 1242, 1259, 1266, 1278, 
	 	     1280, 1280, 1285, 1285, 1290, 1290, 1350, 1350, 1370, 1370, 1390, 1390, 
	 	     1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420, 1430, 1430, 1450, 1450, 
	 	     1450, 1480, 1480, 1480, 1530, 1530, 1530, 1550, 1550, 1570, 1570, 1590, 
	 	     1590, 1600, 1600, 1600, 1630, 1630, 1650, 1650, 1776, 1776, 1801, 1801, 
	 	     1818, 1818, 1890, 1930, 1930, 1960, 1960, 1960, 1990, 1990, 2000, 2005, 
	 	     2005, 2010, 2010, 3000 } };
	 public final int[] loopEnd =
	 		    { 934, 980, 1050 };
	 public final int[] loopStart =
	 		    { 671, 710, 800 };
	 public final int[] loopStartIndex =
	 		    { 61, 62, 60 };
	 public final int[] altLoopEnd =
 		    { 1900, 1870, 2020 };
	 public final int[] altLoopStart =
	 		    { 1629, 1631, 1920 };
	 public final int[] altLoopIndex =
	 		    { 140, 140, 145 };
	public String bottomCaption;
	public String leftLabel;
	public boolean isPaused;
	public boolean isGameOver;
	public boolean isSoundOn;
	public boolean fireReleased;
	public int screen;
	public int menuIndex;
	public String[] menuItems;
	public String[] dialogText;
	public int lastKey;
	public int lastState;
	public int accuracy;
	public int[] inventory;
	public int bonusScore;
	public boolean dialogOpen;
	public int killCount;
	public int accuracyBonus;
	public boolean actionPressed;
	public boolean UP;
	public boolean fireHeld;
	public boolean LEFT;
	public boolean fireHeld2;
	public boolean RIGHT;
	public boolean DOWN;
	public int levelBonus;
	public boolean autoCycleItems;
	public int placeIndex;
	public int animFrame;
	public boolean dialogOpen2;
	public int animFrame2;
	public boolean autoScroll;
	public boolean descending2;
	public int level;
	public int menuCursor;
	public int effectTimer;
	public boolean exitRequested;
	public boolean endRequested;
	public boolean attackPending;
	public int cursorIndex2;
	public int attackLevel;
	public int zoom;
	public int cursorIndex;
	public int frameType;
	public boolean attackReady;
	public boolean descending;
	public boolean exploding;
	public int actionTimer;
	public boolean dying;
	public boolean introDone;
	public boolean isDead;
	public int blinkTimer2;
	public int animTick;
	public int enemyIndex;
	public int[] frames;
	public int[] slots;
	public int blinkTimer;
	public int lastState2;
	public int pageIndex;
	public int levelIndex;
	public int displayMode;
	public int hitRange;
	public int actionActive;
	public int stage;
	public int coins;
	public int currentLevel;
	public int spawnDelay;
	public int maxEnergy;
	public int effectTimer3;
	public int frame2Count;
	public int counter;
	public int hurtTimer;
	public int bombs;
	public boolean flameActive;
	public int ammo;
	public boolean isTranslating;
	public boolean helpOpen;
	public boolean attackFrame;
	public boolean bossDone;
	public Spawnable player;
	public Spawnable[] enemies;
	public Spawnable[] bullets2;
	public Spawnable[] bullets;
	public Spawnable[] effects2;
	public int frame;
	public int cursorIndex3;
	public boolean isInvincible;
	public int cooldown;
	public boolean busy;
	public int endTicks;
	public int bombs2;
	public int dirX;
	public int dirY;
	public int flashCounter;
	public int cursorIndex4;
	public int variantIndex;
	public int variantType;
	public int variantDuration;
	public int speedX;
	public int effectTimer2;
	public int statusIndex;
	public int loadProgress2;
	public boolean hasKey;
	public boolean altScriptActive;
	public int bossIndex;
	public int frame3;
	public int frame4;
	public boolean isReloading;
	public boolean pauseReady;
	public int fireCooldown;
	public int dialogPage;
	public boolean bossActive;
	public int enemyCount;
	public boolean active;
	public Spawnable[] items;
	public int difficultySel;
	public boolean menuShown;
	public int difficultyCursor;
	public boolean dataLoaded;
	public byte[] saveData;
	public int mapWidth;
	public int mapHeight;
	public int cameraX;
	public int cameraY;
	public int canvasPadding;
	public int menuOffset;
	public int randIndex;
	public final short[] dirOffsets = { -27, 12, 35, -35, 19, 27, -12, -4, 4, -19 };
	/**
	 * Each row uses steps 0 to 2 and ends with 8.
	 */
	protected static final byte[][] movePatterns = { { 1, 1, 1, 0, 1, 1, 1, 0, 0, 2, 2, 1, 2, 2, 1, 1, 2, 2, 2, 0,
			2, 2, 1, 1, 2, 2, 2, 0, 1, 1, 8 }, { 0, 1, 1, 2, 1, 0, 0, 0, 1, 1, 1, 0, 2, 2, 2, 0, 0, 2, 0, 0, 2, 8 },
			{ 0, 0, 0, 1, 1, 2, 2, 2, 0, 0, 0, 2, 8 } };
	/**
	 * This array is shared across instances, and track numbers index into it, so valid tracks are
	 * 0 to 6.
	 */
	public static Player[] musicPlayers = new Player[7];
	public int countdown;
	public int baseIndex;
	InputStream is;
	private String statusText;
	private Image[] blockImages;
	private Graphics[] blockGraphics;
	/**
	 * Arguments follow the MIDP Font constants: face 0 is system, style 0 is plain and 1 is bold,
	 * size 8 is small, 0 is medium and 16 is large.
	 */
	protected final Font smallFont = Font.getFont(0, 0, 8);
	protected final Font font = Font.getFont(0, 0, 0);
	protected final Font largeFont = Font.getFont(0, 0, 16);
	protected final Font boldFont = Font.getFont(0, 1, 16);
	int bottomY;
	protected Image[] images;
	private Dragon midlet;
	private Thread gameThread;
	public boolean pausedGame;
	int gapSize;
	protected RecordStore recordStore;
	protected int columnCount;
	protected int colCount;
	protected int cellSize;
	protected int canvasHeight2;
	protected int mapHeight2;
	protected int delayTicks;
	protected int exitTimer;
	protected int canvasWidth;
	protected int canvasHeight;
	protected int frameLast;
	public int[] highScores;
	protected static final String[] levelNamesB =
		{ "继续游戏", "开始游戏 ", "载入游戏", "帮助", "得分", "设置", "关于", "退出游戏" };
	protected static final String[] menuLabelsC = { "继续游戏", "重新开始", "载入游戏", "帮助", "得分", "设置",
			"关于", "退出游戏" };
	protected static final String[] difficultyLabels ={ "简单难度","困难难度" };
	protected static final String[] levelNames =
		{ "菜单", "关卡 1", "关卡 2", "关卡 3" };
	protected static final String[] soundOnItems =
		{ "菜单","声音 开" };
	protected static final String[] menuLabels = { "菜单", "声音 关" };
	private int helpScroll;
	private int dialogPage2;
	private byte inputBits;
	private int frameCounter;
	Graphics backBuffer;
	Image backdrop;
	int loadProgress;
	int tick;
	int bgOffset;
	int fireTimer;
	int bgIndex;
		
	public GameCanvas(Dragon midlet) {
		setFullScreenMode(true);
		font2 = Font.getDefaultFont();
		bottomCaption = null;
		leftLabel = null;
		isPaused = false;
		isGameOver = false;
		isSoundOn = false;
		fireReleased = false;
		screen = 0;
		menuIndex = 0;
		menuItems = null;
		dialogText = null;
		lastKey = 0;
		dialogOpen = false;
		killCount = 0;
		accuracyBonus = 0;
		actionPressed = false;
		UP = false;
		fireHeld = false;
		LEFT = false;
		fireHeld2 = false;
		RIGHT = false;
		DOWN = false;
		levelBonus = 0;
		autoCycleItems = false;
		animFrame = 0;
		dialogOpen2 = false;
		animFrame2 = 0;
		autoScroll = false;
		descending2 = false;
		menuCursor = 0;
		exitRequested = false;
		endRequested = false;
		attackPending = false;
		cursorIndex2 = 0;
		attackLevel = 0;
		zoom = 1;
		cursorIndex = 1;
		frameType = 0;
		descending = false;
		exploding = false;
		actionTimer = 0;
		dying = false;
		introDone = false;
		isDead = false;
		levelIndex = 0;
		maxEnergy = 0;
		effectTimer3 = 0;
		bombs = 0;
		flameActive = false;
		ammo = 0;
		isTranslating = false;
		helpOpen = false;
		attackFrame = false;
		bossDone = false;
		player = null;
		enemies = null;
		bullets2 = null;
		bullets = null;
		effects2 = null;
		frame = 0;
		isInvincible = false;
		cooldown = 0;
		busy = false;
		hasKey = false;
		altScriptActive = false;
		isReloading = false;
		pauseReady = false;
		bossActive = false;
		items = null;
		menuShown = false;
		dataLoaded = false;
		// Index 1 holds the sound setting and index 2 the difficulty setting, read by playTrack
		// and spawnEnemy.
		saveData = new byte[4];
		countdown = 0;
		baseIndex = 0;
		is = null;
		statusText = "now ok";
		blockImages = new Image[6];
		blockGraphics = new Graphics[6];
		// This is the baseline for one line of the default font at the bottom of the 285-pixel
		// screen, with a 1-pixel margin.
		bottomY = screenHeight - font.getHeight() - 1;
		images = new Image[140];
		this.midlet = null;
		pausedGame = true;
		highScores = new int[5];
		dialogPage2 = 0;
		inputBits = 0;
		frameCounter = 0;
		loadProgress = 0;
		tick = 0;
		bgOffset = 0;
		this.midlet = midlet;
		// one offscreen strip per block image
		for (int i = 0; i < 6; i++) {
			// Each strip is 240 by 66 pixels, and its Graphics is kept so drawing into it skips
			// repeated getGraphics calls.
			blockImages[i] = Image.createImage(screenWidth, 66);
			blockGraphics[i] = blockImages[i].getGraphics();
		}
		// init runs last, so the strip buffers and the midlet reference already exist when it
		// starts.
		init();
	}
	
	/**
	 * Tracks 5 and 6 are not restarted while countdown already holds them, and negative tracks are
	 * ignored. The current track is stopped before the sound check, so a call with sound off still
	 * silences music. baseIndex records the request either way.
	 */
	public void playTrack(int track) {
		if (track == 5 && countdown == 5) {
			return;
		}
		if (track == 6 && countdown == 6) {
			return;
		}
		if (track < 0) {
			return;
		}
		stopTrack();
		baseIndex = track;
		// saveData[1] holds the sound setting
		if (saveData[1] == 0) {
			return;
		} else {
			try{
				// countdown changes only after start succeeds. If start throws, countdown keeps
				// the previous track index.
				musicPlayers[track].start();
				countdown = track;
			}catch(Exception ex){}
			
		}
		
	}

	/**
	 * This stops the player indexed by countdown, and a negative value skips it. Exceptions from
	 * stop are ignored.
	 */
	public void stopTrack() {
		if (countdown >= 0) {
			try {
				musicPlayers[countdown].stop();
			}catch (Exception ex) {}
		}
	}
	
	/** Fills the first free enemy slot with the next spawn entry of the current level. */
	public void spawnWave() {
		enemyIndex = 0;
		while (enemyIndex < 24) {
			if (!enemies[enemyIndex].active) {
				switch (level) {
					case 1:
						enemies[enemyIndex].energy = Level1Spawns.table[levelIndex][3];
						break;
					case 2:
						enemies[enemyIndex].energy = Level2Spawns.rows[levelIndex][3];
						break;
					case 3:
						enemies[enemyIndex].energy = Level3Spawns.frames[levelIndex][3];
				}
				// The type must already be stored in energy before spawnEnemy runs, because
				// spawnEnemy passes it to enemyTier to scale power. A type with no case here still
				// has its slot chosen, but spawnEnemy is never called for it.
				switch (enemies[enemyIndex].energy) {
					case 0:
						spawnEnemy(6, 7, 1, 3, 0, 1500);
						break;
					case 1:
						spawnEnemy(8, 10, 1, 3, 0, 1850);
						break;
					case 7:
					case 2:
						spawnEnemy(8, 9, 1, 3, 0, 2200);
						break;
					case 8:
					case 3:
						spawnEnemy(13, 6, 5, 3, 5, 2430);
						break;
					case 4:
						spawnEnemy(10, 5, 6, 3, 3, 2740);
						break;
					case 6:
						// This type, along with 18 and 27, sets altScriptActive. Types 5, 15 and
						// 26 set hasKey and switch to track 2 unless bossDone is set. Every boss
						// case records its slot in bossIndex.
						spawnEnemy(15, 20, 3, 180, 5, 50000);

						enemies[enemyIndex].ready = true;

						altScriptActive = true;

						bossIndex = enemyIndex;
						break;
					case 10:
						spawnEnemy(5, 17, 6, 3, 0, 2000);
						break;
					case 11:
						spawnEnemy(7, 27, 2, 5, 0, 2350);
						break;
					case 12:
						spawnEnemy(12, 27, 2, 7, 0, 2700);
						enemies[enemyIndex].ammo = 0;
						break;
					case 14:
					case 13:
					case 25:
						spawnEnemy(11, 8, 5, 3, 4, 1930);
						break;
					case 5:
						spawnEnemy(13, 15, 2, 120, 0, 24000);
						enemies[enemyIndex].ready = true;
						hasKey = true;
						bossIndex = enemyIndex;
						// Type 5 starts the track only on screen 3, while types 15 and 26 start it
						// on any screen.
						if ((screen == 3) && (!bossDone)) {
							playTrack(2);
						}
						break;
					case 15:
						spawnEnemy(7, 45, 2, 240, 0, 29000);
						enemies[enemyIndex].ready = true;
						bossIndex = enemyIndex;
						hasKey = true;

						if (!bossDone) {
							playTrack(2);

						}
						break;
					case 16:
						spawnEnemy(7, 7, 2, 10000, 0, 5000);
						enemies[enemyIndex].ready = true;
						break;
					case 18:
						spawnEnemy(8, 75, 2, 240, 0, 60000);
						enemies[enemyIndex].ready = true;
						bossIndex = enemyIndex;
						altScriptActive = true;
						break;
					case 17:
						spawnEnemy(6, 6, 2, 10000, 0, 7000);
						enemies[enemyIndex].ready = true;
						break;
					case 19:
						spawnEnemy(8, 8, 2, 10000, 0, 20000);
						enemies[enemyIndex].ready = true;
						enemies[enemyIndex].spawnTimer = 0;
						break;
					case 20:
						spawnEnemy(5, 5, 0, 4, 0, 3000);
						break;
					case 21:
						spawnEnemy(8, 9, 2, 8, 0, 3350);
						break;
					case 22:
						spawnEnemy(8, 9, 2, 10, 0, 3700);
						break;
					case 24:
						spawnEnemy(8, 8, 5, 5, 6, 3240);
						enemies[enemyIndex].ammo = 0;
						break;
					case 23:
					case 51:
						spawnEnemy(10, 5, 5, 4, 6, 3930);
						enemies[enemyIndex].ammo = 0;
						break;
					case 26:
						spawnEnemy(23, 31, 3, 300, 6, 34000);
						enemies[enemyIndex].ready = true;

						bossIndex = enemyIndex;

						randIndex = 0;

						hasKey = true;

						if (!bossDone) {
							playTrack(2);

						}
						break;
					case 27:
						spawnEnemy(30, 30, 3, 720, 0, 75000);
						enemies[enemyIndex].ready = true;

						bossIndex = enemyIndex;

						altScriptActive = true;
						break;
					case 28:
						spawnEnemy(6, 6, 0, 110, 0, 10000);

						enemies[enemyIndex].ready = true;
				}
				return;
			}
			enemyIndex++;
		}
	}

	/** Returns the tier of an enemy type. */
	public int enemyTier(int type) {
	    switch (type) {
	        case 0:
	        case 10:
	        case 11:
	        case 12:
	        case 13:
	        case 14:
	        case 16:
	        case 17:
	        case 19:
	        case 20:
	        case 21:
	        case 22:
	        case 23:
	        case 24:
	        case 25:
	        case 28:
	        case 51:
	            return 1;
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	        case 7:
	        case 8:
	            return 0;
	        case 5:
	        case 6:
	            return 2;
	        case 15:
	        case 18:
	        case 26:
	        case 27:
	            return 3;
	        default:
	            return 0;
	    }
	}

	   /**
	    * Types not listed count as false.
	    */
	   public boolean isAirborne(int type) {
		    switch (type) {
	        case 0:
	        case 1:
	        case 2:
	        case 5:
	        case 7:
	        case 10:
	        case 11:
	        case 12:
	        case 15:
	        case 16:
	        case 17:
	        case 18:
	        case 19:
	        case 20:
	        case 21:
	        case 22:
	        case 27:
	        case 28:
	            return false;
	        case 3:
	        case 4:
	        case 6:
	        case 8:
	        case 13:
	        case 14:
	        case 23:
	        case 24:
	        case 25:
	        case 26:
	        case 51:
	            return true;
	        default:
	            return false;
	    }
	}

	
	/**
	 * This method works on enemies[enemyIndex], so spawnWave must have set enemyIndex first. The
	 * level field gets points / 100, which truncates; for example, 2430 becomes 24.
	 */
	public void spawnEnemy(int tries, int spawnCount, int index, int power, int count, int points) {
		int pointsThreshold = points / 100;
		switch (level) {
			case 1:
				// Column 0 is offset by 120 before init, column 1 is passed unchanged, and column
				// 4 becomes the delay. Any level other than 1 to 3 skips init.
				enemies[enemyIndex].init(Level1Spawns.table[levelIndex][0] + 120,
						Level1Spawns.table[levelIndex][1]);

				enemies[enemyIndex].delay = Level1Spawns.table[levelIndex][4];
				break;
			case 2:
				enemies[enemyIndex].init(Level2Spawns.rows[levelIndex][0] + 120,
						Level2Spawns.rows[levelIndex][1]);

				enemies[enemyIndex].delay = Level2Spawns.rows[levelIndex][4];
				break;
			case 3:
				enemies[enemyIndex].init(Level3Spawns.frames[levelIndex][0] + 120,
						Level3Spawns.frames[levelIndex][1]);

				enemies[enemyIndex].delay = Level3Spawns.frames[levelIndex][4];
			}
		// The row index of the spawn table is stored in health.
		enemies[enemyIndex].health = levelIndex;
		enemies[enemyIndex].tries = tries;
		enemies[enemyIndex].spawnCount = spawnCount;
		enemies[enemyIndex].index = index;
		enemies[enemyIndex].count = count;
		enemies[enemyIndex].level = pointsThreshold;
		// saveData[2] holds the difficulty setting
		if (saveData[2] == 0) {
			if ((level < 3) || (enemyTier(enemies[enemyIndex].energy) > 1)) {
				enemies[enemyIndex].power = power;
			} else if (player.health < 3) {
				enemies[enemyIndex].power = power;
			} else if (player.health < 6) {
				enemies[enemyIndex].power = (power * 3 / 2);
			} else {
				enemies[enemyIndex].power = (power * 2);
			}
		} else if ((level < 3) || (enemyTier(enemies[enemyIndex].energy) > 1)) {
			enemies[enemyIndex].power = (power * 3 / 2);
		} else if (player.health < 3) {
			enemies[enemyIndex].power = (power * 3 / 2);
		} else if (player.health < 6) {
			enemies[enemyIndex].power = (power * 9 / 4);
		} else {
			enemies[enemyIndex].power = (power * 3);
		}
	}
	


	/**
	 * Each call moves 3 pixels on a single axis, vertical before horizontal. An axis within 2
	 * pixels of its target counts as reached, so the position settles up to 2 pixels off target.
	 */
	public void stepTowards(int targetX, int targetY) {
		if (player.posY >= targetY + 3)
			player.posY -= 3;
		else if (player.posY <= targetY - 3)
			player.posY += 3;
		else if (player.posX >= targetX + 3)
			player.posX -= 3;
		else if (player.posX <= targetX - 3)
			player.posX += 3;
	}

	/**
	 * Hidden with timer above 13 always blocks. While busy, attacks are allowed when cooldown % 8
	 * is between 2 and 7, which is 6 of every 8 values.
	 */
	public boolean canAttack() {
		if ((player.hidden) && (player.timer > 13)) {
			return false;
		}
		if (!busy) {
			return true;
		}
		return cooldown % 8 >= 2;
	}



	public int absDiff(int firePrimary, int fireSecondary) {
		if (firePrimary >= fireSecondary)
			return firePrimary - fireSecondary;
		return fireSecondary - firePrimary;
	}

	
}
