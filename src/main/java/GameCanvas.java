import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Canvas holding the play loop. The collision routines use fields such as bulletIndex, enemyIndex
 * and dropIndex as loop cursors. isUnhittableEnemy, killEnemy, spawnDrops and bounceDrop read
 * the current slot through those fields, so a cursor must not change while one of them runs. The
 * loops walk 24 enemies, 40 bullets, 25 player shots and 5 drops, inside a 240 by 285 field.
 * <p>
 * Many methods share the index field as their loop counter, so a call that loops can change
 * which enemy or effect a later call reads. The drawing helpers pick the current object through
 * it, so they must only be called while index holds a valid slot.
 */
public class GameCanvas extends Canvas implements Runnable{

	String version = "版本 1.0.0";// 储存显示文本的变量
	Font defaultFont;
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
	  // per stage: timeline ticks at which the next enemy is spawned
	  public final int[][] spawnTicks =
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
	 /**
	  * This and the five arrays below are indexed by stage - 1.
	  */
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
	public boolean menuResetRequested;
	public boolean fireReleased;
	public int screen;
	public int returnScreen;
	public String[] helpLines;
	public String[] dialogText;
	public int lastKey;
	// screen shown before the game was paused
	public int lastState;
	public int accuracy;
	public int[] inventory;
	public int defeatedCount;
	public boolean dialogOpen;
	public int spawnedCount;
	public int accuracyBonus;
	public boolean actionPressed;
	// flags to indicate key status
	public boolean UP;
	public boolean useKeyHeld;
	public boolean LEFT;
	public boolean fireHeld2;
	public boolean RIGHT;
	public boolean DOWN;
	public int lifeBonus;
	public boolean selectKeyHeld;
	public int placeIndex;
	public int chargeBarBlink;
	public boolean inScene;
	public int playerAnimTick;
	public boolean autoScroll;
	public boolean descending2;
	public int level;
	public int menuCursor;
	public int shieldTimer;
	public boolean levelPickerOpen;
	public boolean menuOpen;
	public boolean attackPending;
	public int cursorIndex2;
	public int chainTick;
	public int cursor;
	public int cursorIndex;
	public int frameType;
	public boolean attackReady;
	public boolean descending;
	public boolean specialEnding;
	public int specialTimer;
	public boolean levelCleared;
	/**
	 * Becomes true on the first resume into screen 2 and is never cleared here.
	 */
	public boolean introDone;
	public boolean isDead;
	public int pageTick;
	public int sceneTick;
	public int enemyIndex;
	public int[] frames;
	public int[] slots;
	public int placedCount;
	public int lastState2;
	public int scoreBeforeBonus;
	public int spawnRow;
	public int displayMode;
	public int hitRange;
	public boolean specialActive;
	public int stage;
	public int itemCount;
	public int scrollOffset;
	public int spawnDelay;
	public int maxEnergy;
	public int effectTimer3;
	public int frame2Count;
	public int counter;
	public int hurtTimer;
	public int selectedItem;
	public boolean bombActive;
	public int ammo;
	public boolean isTranslating;
	public boolean loadDifficultyOpen;
	public boolean attackFrame;
	/**
	 * Decides whether the cursor is set to 1 or 0 when screens 3 and 4 are resumed.
	 */
	public boolean gameOver;
	public Spawnable player;
	public Spawnable[] enemies;
	public Spawnable[] playerShots;
	public Spawnable[] bullets;
	public Spawnable[] drops;
	public int frame;
	public int cursorIndex3;
	public boolean chargeShotActive;
	public int recoverTicks;
	public boolean recovering;
	public int endTicks;
	public int shotCooldown;
	/**
	 * Set to -1 or 1 by computeFacing: -1 when the offset along that axis was negative, 1
	 * otherwise, including 0.
	 */
	public int dirX;
	public int dirY;
	public int bossBarBlink;
	public int cursorIndex4;
	public int variantIndex;
	public int variantType;
	public int variantDuration;
	public int speedX;
	public int effectTimer2;
	public int statusIndex;
	public int loadProgress2;
	public boolean midBossActive;
	public boolean finalBossActive;
	public int bossIndex;
	public int frame3;
	public int frame4;
	public boolean soundPanelOpen;
	public boolean pauseReady;
	public int healthBarBlink;
	public int dialogPage;
	public boolean chainActive;
	public int bombTimer;
	/** Indicates if the game is running */
	public boolean active;
	public Spawnable[] effects;
	public int difficultySel;
	public boolean menuShown;
	public int difficultyCursor;
	public boolean dataLoaded;
	public byte[] saveData;
	public int mapWidth;
	public int savedItem3;
	public int savedItem4;
	public int savedItemCount;
	public int savedItem2;
	public int savedItem1;
	public int randIndex;
	public final short[] dirOffsets = { -27, 12, 35, -35, 19, 27, -12, -4, 4, -19 };
	/**
	 * Each row uses steps 0 to 2 and ends with 8.
	 */
	protected static final byte[][] levelTables = { { 1, 1, 1, 0, 1, 1, 1, 0, 0, 2, 2, 1, 2, 2, 1, 1, 2, 2, 2, 0,
			2, 2, 1, 1, 2, 2, 2, 0, 1, 1, 8 }, { 0, 1, 1, 2, 1, 0, 0, 0, 1, 1, 1, 0, 2, 2, 2, 0, 0, 2, 0, 0, 2, 8 },
			{ 0, 0, 0, 1, 1, 2, 2, 2, 0, 0, 0, 2, 8 } };
	/**
	 * This array is shared across instances, and track numbers index into it, so valid tracks are
	 * 0 to 6.
	 */
	/**
	 * Static, so all instances share these seven players.
	 */
	/**
	 * Shared by every instance; entry n plays /sound/n.mid.
	 */
	public static Player[] musicPlayers = new Player[7];
	/**
	 * Passed to playTrack when screen 2 is resumed.
	 */
	public int currentTrack;
	public int requestedTrack;
	InputStream resourceStream;
	private String statusText;
	private Image[] blockImages;
	private Graphics[] blockGraphics;
	protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	protected final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/**
	 * The top edge of the soft key bar. Menus, the help text and the scroll bar all stop above it.
	 */
	int bottomY;
	protected Image[] images;
	private Dragon midlet;
	/** Thread running this canvas */
	private Thread gameThread;
	int gapSize;
	protected RecordStore recordStore;
	protected int savedPower;
	protected int colCount;
	protected int cellSize;
	protected int canvasHeight2;
	protected int mapHeight2;
	/**
	 * Animation phase 0 to 2, set by drawBomb. It must be set before drawRotated90Frame, which adds
	 * it to the image index.
	 */
	protected int delayTicks;
	protected int spreadIndex;
	protected int savedHealth;
	protected int savedItem0;
	protected int frameLast;
	public int[] highScores;
	protected static final String[] titleMenuLabels =
		{ "继续游戏", "开始游戏 ", "载入游戏", "帮助", "得分", "设置", "关于", "退出游戏" };
	protected static final String[] gameMenuLabels = { "继续游戏", "重新开始", "载入游戏", "帮助", "得分", "设置",
			"关于", "退出游戏" };
	protected static final String[] difficultyLabels ={ "简单难度","困难难度" };
	/**
	 * Index 0 is the menu title and 1 to 3 the titles of levels 1 to 3.
	 */
	protected static final String[] levelNames =
		{ "菜单", "关卡 1", "关卡 2", "关卡 3" };
	protected static final String[] soundOnItems =
		{ "菜单","声音 开" };
	/**
	 * Labels are indexed by position. Entry 0 is the menu label and entry 1 is the sound label.
	 */
	protected static final String[] soundOffItems = { "菜单", "声音 关" };
	private int helpScroll;
	private int dialogPage2;
	/**
	 * Set by buildTiles to the strip slot (0 to 5) it last filled. drawBackground uses it as the scroll
	 * phase, so the newest strip is drawn on top.
	 */
	private byte newestStrip;
	private int frameCounter;
	/**
	 * drawDirectional, drawVariant and drawRotated draw here rather than into a Graphics argument.
	 */
	Graphics backBuffer;
	Image backdrop;
	int bossBarWidth;
	int tick;
	int bgOffset;
	int fireTimer;
	int bgIndex;

    public int charge;

    public int[] scores;
    public boolean startLevelRequested;
    public boolean restartRequested;
    public boolean fastForward;
    public int tallyTick;
    public boolean moving;
    public boolean bossTalk;
    public boolean flyingOut;
    public boolean charging;
    public int chargeShotTimer;
    public int phase;
    public int shiftIndex;
    public int selectCooldown;
    public int useCooldown;
    public int sceneType;
    public boolean skipIntro;
    public boolean shieldActive;
    public int baseX;
    public int baseY;
    public boolean gameFinished;
    public int tallyStep;
    int keyTicks;
    protected int menuTop;
    protected int menuCount;
    private int tickCount;
    int textLine;
    int textLines;
    static final byte KEY_SELECT = -5;
    public int frameCount;
    public int[] slotIndex;
    public int[] slotFlags;
    public int actorIndex;
    public int shotIndex;
    public int bulletIndex;
    public int dropIndex;
    public int gameState;
    public int damage;
    int loadStep;
    int dropsPlaced;
    protected int savedScore;
    protected int frameIndex;
    public int inventorySlot;
    public boolean upgradeFlash;
    public boolean healed;
    public int attacks;
    public boolean flagged;
    public int bulletSlot;
    public int shooterIndex;
    public int scriptFrame;
    public int frameLength;
    public int frameEvent;
    public int mode;
    protected int savedSelectedItem;
    Image image;
	public int soundPanelCursor;
	Image bufferImage;
	int bufferWidth;
	int bufferHeight;
    public int chargeShotStep;
    /**
     * Shared cursor. drawNumber, drawBackground, drawPlayerShots and drawExplosions overwrite it, and
     * drawSmallExplosion, drawLargeExplosion and spawnEnemyEffect read enemies[index], so set it right
     * before those calls.
     */
    /**
     * Current slot in enemies or bullets, read by the drawing helpers and computeFacing rather
     * than passed to them. paintSprites runs it from 0 up to 24 in each pass and leaves it at 24.
     */
    public int index;
    public int rowIndex;

    static final int NO_KEY = 16;

    public int itemSlot;

    public int chainLinks;

    int keyState;

    protected int menuState;

    protected int menuSelection;

    protected int menuTimer;

    private int pauseTicks;
    public int debugFrame;
		
	public GameCanvas(Dragon midlet) {
		setFullScreenMode(true);
		defaultFont = Font.getDefaultFont();
		bottomCaption = null;
		leftLabel = null;
		isPaused = false;
		isGameOver = false;
		menuResetRequested = false;
		fireReleased = false;
		screen = 0;
		returnScreen = 0;
		helpLines = null;
		dialogText = null;
		lastKey = 0;
		dialogOpen = false;
		spawnedCount = 0;
		accuracyBonus = 0;
		actionPressed = false;
		UP = false;
		useKeyHeld = false;
		LEFT = false;
		fireHeld2 = false;
		RIGHT = false;
		DOWN = false;
		lifeBonus = 0;
		selectKeyHeld = false;
		chargeBarBlink = 0;
		inScene = false;
		playerAnimTick = 0;
		autoScroll = false;
		descending2 = false;
		menuCursor = 0;
		levelPickerOpen = false;
		menuOpen = false;
		attackPending = false;
		cursorIndex2 = 0;
		chainTick = 0;
		cursor = 1;
		cursorIndex = 1;
		frameType = 0;
		descending = false;
		specialEnding = false;
		specialTimer = 0;
		levelCleared = false;
		introDone = false;
		isDead = false;
		spawnRow = 0;
		maxEnergy = 0;
		effectTimer3 = 0;
		selectedItem = 0;
		bombActive = false;
		ammo = 0;
		isTranslating = false;
		loadDifficultyOpen = false;
		attackFrame = false;
		gameOver = false;
		player = null;
		enemies = null;
		playerShots = null;
		bullets = null;
		drops = null;
		frame = 0;
		chargeShotActive = false;
		recoverTicks = 0;
		recovering = false;
		midBossActive = false;
		finalBossActive = false;
		soundPanelOpen = false;
		pauseReady = false;
		chainActive = false;
		effects = null;
		menuShown = false;
		dataLoaded = false;
		// Index 1 holds the sound setting and index 2 the difficulty setting, read by playTrack
		// and spawnEnemy.
		saveData = new byte[4];
		currentTrack = 0;
		requestedTrack = 0;
		resourceStream = null;
		statusText = "now ok";
		blockImages = new Image[6];
		blockGraphics = new Graphics[6];
		// This is the baseline for one line of the default font at the bottom of the 285-pixel
		// screen, with a 1-pixel margin.
		bottomY = screenHeight - font.getHeight() - 1;
		images = new Image[140];
		this.midlet = null;
		active = true;
		highScores = new int[5];
		dialogPage2 = 0;
		newestStrip = 0;
		frameCounter = 0;
		bossBarWidth = 0;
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
	 * Loads the music: the images are loaded by run, which shows the loading screen meanwhile.
	 */
	private void init() {
		loadSounds();
	}
	
	/**
	 * Tracks 5 and 6 are not restarted while currentTrack already holds them, and negative tracks are
	 * ignored. The current track is stopped before the sound check, so a call with sound off still
	 * silences music. requestedTrack records the request either way.
	 */
	public void playTrack(int track) {
		if (track == 5 && currentTrack == 5) {
			return;
		}
		if (track == 6 && currentTrack == 6) {
			return;
		}
		if (track < 0) {
			return;
		}
		stopTrack();
		requestedTrack = track;
		// saveData[1] holds the sound setting
		if (saveData[1] == 0) {
			return;
		} else {
			try{
				// currentTrack changes only after start succeeds. If start throws, currentTrack keeps
				// the previous track index.
				musicPlayers[track].start();
				currentTrack = track;
			}catch(Exception ex){}
			
		}
		
	}

	/**
	 * This stops the player indexed by currentTrack, and a negative value skips it. Exceptions from
	 * stop are ignored.
	 */
	public void stopTrack() {
		if (currentTrack >= 0) {
			try {
				musicPlayers[currentTrack].stop();
			}catch (Exception ex) {}
		}
	}
	
	/** Fills the first free enemy slot with the next spawn entry of the current level. */
	public void spawnNextEnemy() {
		enemyIndex = 0;
		while (enemyIndex < 24) {
			if (!enemies[enemyIndex].active) {
				switch (level) {
					case 1:
						enemies[enemyIndex].energy = Level1Spawns.rows[spawnRow][3];
						break;
					case 2:
						enemies[enemyIndex].energy = Level2Spawns.rows[spawnRow][3];
						break;
					case 3:
						enemies[enemyIndex].energy = Level3Spawns.rows[spawnRow][3];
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
						// This type, along with 18 and 27, sets finalBossActive. Types 5, 15 and
						// 26 set midBossActive and switch to track 2 unless gameOver is set. Every boss
						// case records its slot in bossIndex.
						spawnEnemy(15, 20, 3, 180, 5, 50000);

						enemies[enemyIndex].isBoss = true;

						finalBossActive = true;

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
						enemies[enemyIndex].isBoss = true;
						midBossActive = true;
						bossIndex = enemyIndex;
						// Type 5 starts the track only on screen 3, while types 15 and 26 start it
						// on any screen.
						if ((screen == 3) && (!gameOver)) {
							playTrack(2);
						}
						break;
					case 15:
						spawnEnemy(7, 45, 2, 240, 0, 29000);
						enemies[enemyIndex].isBoss = true;
						bossIndex = enemyIndex;
						midBossActive = true;

						if (!gameOver) {
							playTrack(2);

						}
						break;
					case 16:
						spawnEnemy(7, 7, 2, 10000, 0, 5000);
						enemies[enemyIndex].isBoss = true;
						break;
					case 18:
						spawnEnemy(8, 75, 2, 240, 0, 60000);
						enemies[enemyIndex].isBoss = true;
						bossIndex = enemyIndex;
						finalBossActive = true;
						break;
					case 17:
						spawnEnemy(6, 6, 2, 10000, 0, 7000);
						enemies[enemyIndex].isBoss = true;
						break;
					case 19:
						spawnEnemy(8, 8, 2, 10000, 0, 20000);
						enemies[enemyIndex].isBoss = true;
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
						enemies[enemyIndex].isBoss = true;

						bossIndex = enemyIndex;

						randIndex = 0;

						midBossActive = true;

						if (!gameOver) {
							playTrack(2);

						}
						break;
					case 27:
						spawnEnemy(30, 30, 3, 720, 0, 75000);
						enemies[enemyIndex].isBoss = true;

						bossIndex = enemyIndex;

						finalBossActive = true;
						break;
					case 28:
						spawnEnemy(6, 6, 0, 110, 0, 10000);

						enemies[enemyIndex].isBoss = true;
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
	 * This method works on enemies[enemyIndex], so spawnNextEnemy must have set enemyIndex first. The
	 * level field gets points / 100, which truncates; for example, 2430 becomes 24.
	 */
	public void spawnEnemy(int halfWidth, int halfHeight, int moveSpeed, int power, int damage, int points) {
		switch (level) {
			case 1:
				// Column 0 is offset by 120 before init, column 1 is passed unchanged, and column
				// 4 becomes the delay. Any level other than 1 to 3 skips init.
				enemies[enemyIndex].init(Level1Spawns.rows[spawnRow][0] + 120,
						Level1Spawns.rows[spawnRow][1]);

				enemies[enemyIndex].delay = Level1Spawns.rows[spawnRow][4];
				break;
			case 2:
				enemies[enemyIndex].init(Level2Spawns.rows[spawnRow][0] + 120,
						Level2Spawns.rows[spawnRow][1]);

				enemies[enemyIndex].delay = Level2Spawns.rows[spawnRow][4];
				break;
			case 3:
				enemies[enemyIndex].init(Level3Spawns.rows[spawnRow][0] + 120,
						Level3Spawns.rows[spawnRow][1]);

				enemies[enemyIndex].delay = Level3Spawns.rows[spawnRow][4];
			}
		// The row index of the spawn table is stored in health.
		enemies[enemyIndex].health = spawnRow;
		enemies[enemyIndex].halfWidth = halfWidth;
		enemies[enemyIndex].halfHeight = halfHeight;
		enemies[enemyIndex].moveSpeed = moveSpeed;
		enemies[enemyIndex].damage = damage;
		enemies[enemyIndex].level = points / 100;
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
	 * Hidden with timer above 13 always blocks. While recovering, attacks are allowed when recoverTicks % 8
	 * is between 2 and 7, which is 6 of every 8 values.
	 */
	public boolean canAttack() {
		if ((player.hidden) && (player.timer > 13)) {
			return false;
		}
		if (!recovering) {
			return true;
		}
		return recoverTicks % 8 >= 2;
	}



	public int absDiff(int a, int b) {
		if (a >= b)
			return a - b;
		return b - a;
	}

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
            sleep(50);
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
            sleep(10);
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
                    // Restart the music with currentTrack as the track argument, because pause()
                    // stopped it.
                    playTrack(currentTrack);
                    break;

                case 3:
                case 4:
                    // On screens 3 and 4 the cursor is set only once per menuOpen. It goes to
                    // 1 if gameOver is set, otherwise 0.
                    if (!menuOpen) {
                        menuOpen = true;
                        if (gameOver) {
                            cursor = 1;
                        } else
                            cursor = 0;
                    }
                    break;
                case 6:
                case 8:
                    // Music on screens 6 and 8 comes back only when returnScreen is 2.
                    if (returnScreen == 2) {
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
    protected void start() {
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
                    if (!menuOpen) {
                        menuOpen = true;
                        if (gameOver) {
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
            selectKeyHeld = false;
            useKeyHeld = false;
            // The charge is reset to zero each time the game pauses.
            charge = 0;
            // Save the current screen before switching to the pause screen. If these two lines
            // were swapped, resuming would restore screen 9 instead of the game.
            lastState = screen;
            screen = 9; // pause screen
            stopTrack();
        }
    }

    public void run() {
        screen = 0;
        helpLines = wrapText(font,
                "\u63a7\u5236\u4f60\u7684\u9f99 (\u4e0a, \u4e0b, \u5de6, \u53f3) \u8fdb\u884c\u79fb\u52a8\uff0c\u5f53\u653b\u51fb\u7684\u65f6\u5019.\u67093\u79cd\u653b\u51fb\u6a21\u5f0f \uff1a &1\u57fa\u7840\u653b\u51fb - \u60a8\u7684\u9f99\u56de\u81ea\u52a8\u5c04\u51fb .\u901a\u8fc7\u5403\u9053\u5177\u4ece\u800c\u589e\u5f3a\u60a8\u7684\u653b\u51fb\uff0c\u4e00\u5171\u67099\u7ea7\uff0c\u5e76\u4e14\u67093\u79cd\u4e0d\u540c\u7684\u9053\u5177\u7c7b\u578b. \u6309\u4f4f\u6570\u5b57\u952e5\u5c31\u4f1a\u5f00\u59cb\u805a\u6c14\uff0c\u5f53\u6c14\u805a\u6ee1\u540e\uff0c\u677e\u5f00\u6570\u5b57\u952e\uff0c\u5c31\u4f1a\u53d1\u52a8. \u9664\u6b64\u4e4b\u5916\uff0c\u65b9\u5411\u952e\u548c\u6570\u5b57\u952e2\u30014\u30016\u30018 \u4f1a\u63a7\u5236\u9f99\u7684\u79fb\u52a8\uff0c\u6570\u5b57\u952e3-\u53d1\u52a8\u9053\u5177\u6280\u80fd\uff0c\u6570\u5b57\u952e1-\u9009\u62e9\u9053\u5177\u6280\u80fd",
                164);
        loadImages();
        initArrays();
        loadProgress(1);
        displayMode = 1;
        startLevel();
        while (true) {
            // States 2 and 3 break out of the switch and run the per-frame update below. State 4
            // runs the tally, and every other state only repaints.
            switch (screen) {
                case 1:
                    screen = 2;
                    playTrack(0);
                    repaint();
                    sleep(50);
                    continue;
                case 2:
                    if (menuResetRequested) {
                        resetLevel();
                        startLevel();
                        playTrack(0);
                        cursor = 1;
                        menuOpen = false;
                        stage = 2;
                        introDone = false;
                        inScene = false;
                        menuResetRequested = false;
                    }
                    // The player is held at y = 300 while in state 2.
                    player.posY = 300;
                    if (levelPickerOpen) {
                        repaint();
                        sleep(80);
                        continue;
                    }
                    break;
                case 3:
                    break;
                case 4:
                    // stage clear: add the hit-rate and life bonuses once
                    if (stage == 0) {
                        // Integer percentage, truncated. For example, 45 kills out of 60 spawns
                        // gives 75, so on stage 2 accuracyBonus is 75 * 100 * 2 = 15000.
                        accuracy = defeatedCount * 100 / spawnedCount;
                        accuracyBonus = accuracy * 100 * level;
                        // Lives count from zero, so one is added. For example, 2 lives on stage 2
                        // gives 3 * 200 * 2 = 1200.
                        lifeBonus = (player.power + 1) * 200 * level;
                        scoreBeforeBonus = player.level;
                        player.level = scoreBeforeBonus + accuracyBonus + lifeBonus;
                        currentTrack = -1;
                        playTrack(5);
                        // Capped at 9999999, the largest seven-digit score.
                        if (player.level > 9999999) {
                            player.level = 9999999;
                        }
                        tallyTick = 7;
                        // A nonzero saveData[2] (hard) saves to slot level + 4 instead of
                        // level + 1. The same offset is used when a level is picked from the menu.
                        if (level != 3) {
                            startLevel();
                            if (saveData[2] == 0) {
                                saveProgress(level + 1);
                            } else {
                                saveProgress(level + 4);
                            }
                        } else {
                            dialogText = wrapText(font,
                                    "\u51c6\u5907\u597d\u9762\u5bf9\u8fd9\u4e9b\u5177\u6709\u4e0d\u540c\u80fd\u529b\u7684\u654c\u4eba\u4e86\u5417, \u5e76\u4e14...\u5728\u9f99\u706b2\u91cc\u9762,\u654c\u4eba\u662f\u5f88\u72e1\u733e\u7684.",
                                    215);
                            // After the last stage, stage goes past 3 and gameFinished routes the
                            // next confirm press into the ending scene instead of state 777.
                            level++;
                            gameFinished = true;
                            insertHighScore();
                            saveProgress(1);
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
                    if (lastKey == KEY_SOFT_LEFT && tallyStep > 10) {
                        if (gameFinished) {
                            lastKey = 100;
                            screen = 3;
                            inScene = true;
                            sceneType = 2;
                            playTrack(4);
                        } else {
                            // 777 matches no case, so the loop only sleeps and repaints until
                            // something else changes state.
                            screen = 777;
                            repaint();
                        }
                    } else if (lastKey == KEY_SOFT_LEFT) {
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
                    stage++;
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
                    resetLevel();
                    if (saveData[2] == 0) {
                        loadProgress(cursorIndex + 1);
                    } else {
                        loadProgress(cursorIndex + 4);
                    }
                    level = cursorIndex - 1;
                    startLevel();
                    player.posY = 249;
                    skipIntro = true;
                    startLevelRequested = false;
                    playTrack(1);
                }
                if (restartRequested) {
                    loadStoryText();
                    resetLevel();
                    startLevel();
                    menuOpen = false;
                    player.posY = 249;
                    inScene = true;
                    sceneType = 0;
                    restartRequested = false;
                    playTrack(3);
                }
                // charge key released: fire the charged shot when it is full
                if (fireReleased) {
                    fireReleased = false;
                    // attackPending is cleared on every release, so letting go before the charge is
                    // full discards it.
                    if (attackPending && !player.hidden) {
                        chargeShotActive = true;
                        chargeShotTimer = 0;
                        chargeBarBlink = 0;
                    }
                    attackPending = false;
                }
                // The stage 1 intro runs once at timeline 0. skipIntro, set when a level is
                // started from the menu, suppresses the scene but is consumed here either way.
                if (level == 1 && stage == 0 && screen != 2) {
                    if (dialogText != null && !skipIntro) {
                        inScene = true;
                        sceneType = 0;
                    }
                    stage++;
                    skipIntro = false;
                }
                // The extra increment moves timeline past the trigger tick. While the scene is
                // shown the normal timeline++ below is skipped, so without it the same dialog
                // would restart every frame. Each dialog tick comes after that stage's boss
                // encounter point, for example 1629 against 1530 on stage 1.
                if (level == 1 && stage == 1629 || level == 2 && stage == 1630 || level == 3 && stage == 1915) {
                    dialogPage = 0;
                    inScene = true;
                    sceneType = 1;
                    pageTick = 0;
                    stage++;
                }
                if (!inScene) {
                    // A new tile strip comes every 66 scroll ticks, never at tick 0. For example, stage 1 at
                    // frame 132 calls buildTiles(1 + 15 + 2 * 3) = buildTiles(22).
                    if (frame % 66 == 0 && frame != 0) {
                        scrollOffset = 0;
                        buildTiles(level + 15 + frame / 66 * 3);
                    }
                    // boss encounter point of each stage
                    if (level == 1 && stage == 1530 || level == 2 && stage == 1485 || level == 3 && stage == 1776) {
                        // Reaching the boss point with a dead player opens the menu instead of the
                        // boss dialog.
                        if (!player.active) {
                            menuOpen = true;
                            cursor = 1;
                        } else {
                            switch (level) {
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
                            attackPending = false;
                            chargeBarBlink = 0;
                            playTrack(2);
                        }
                    }
                    // During the boss talk and the fly-out, input and firing are skipped. The talk
                    // steers the player toward (120, 280), and the fly-out moves up 10 pixels per
                    // frame.
                    if (bossTalk) {
                        moving = false;
                        charge = 0;
                        stepTowards(120, 280);
                    } else if (flyingOut) {
                        moving = true;
                        charge = 0;
                        player.posY -= 10;
                    } else {
                        handleInput();
                        firePlayerShots();
                    }
                    movePlayerShots();
                    animateEnemies();
                    if (!levelCleared) {
                        // Every entry whose tick equals the current timeline spawns in the same
                        // frame, so several enemies can share a tick. spawnRow only moves on a
                        // match, so each stage's row must be in ascending order; an entry lower
                        // than the one before it would never match and would stall the spawns
                        // after it.
                        while (spawnTicks[level - 1][spawnRow] == stage) {
                            spawnedCount++;
                            spawnNextEnemy();
                            spawnRow++;
                        }
                    }
                    updateSprites();
                    moveDrops();
                    collectItems();
                    if (chargeShotActive) {
                        checkChargeShotHits();
                    }
                    // The special runs for 51 frames, then its ending phase for 25. Both phases
                    // share specialTimer, which is reset at each handoff. The player's position is
                    // saved when the ending phase starts.
                    if (specialActive) {
                        checkSpecialHits();
                        specialTimer++;
                        if (specialTimer > 50) {
                            baseX = player.posX;
                            baseY = player.posY;
                            specialActive = false;
                            specialEnding = true;
                            specialTimer = 0;
                            shotCooldown = -4;
                        }
                    }
                    if (specialEnding) {
                        checkSpecialEndHits();
                        specialTimer++;
                        if (specialTimer > 24) {
                            specialEnding = false;
                            specialTimer = 0;
                        }
                    }
                    if (bombActive) {
                        checkBombHits();
                    }
                    updateDying();
                    // Cleared every frame. updateScroll sets it again only on frames where the
                    // screen actually advanced.
                    descending = false;
                    updateScroll();
                    checkPlayerShotHits();
                    resolveCollisions();
                    stage++;
                    if (moving) {
                        frameCount++;
                    }
                    shotCooldown++;
                    selectCooldown++;
                    useCooldown++;
                } else if (sceneType == 1) {
                    pageTick++;
                    // Pages advance every 4 ticks, except that while lastKey is 16 a page waits
                    // for 31 ticks.
                    if ((lastKey != NO_KEY || pageTick > 30) && pageTick > 3) {
                        dialogPage++;
                        pageTick = 0;
                    }
                    // The dialog ends after 30, 21 or 12 pages on stages 1, 2 and 3, or at once on
                    // key -6 or 42 (the Canvas star key code).
                    if (level == 1 && dialogPage >= 30 || level == 2 && dialogPage >= 21 || level == 3 && dialogPage >= 12 || lastKey == KEY_SOFT_LEFT || lastKey == KEY_STAR) {
                        dialogText = null;
                        bossTalk = false;
                        inScene = false;
                    }
                } else if (sceneType == 0) {
                    sceneTick++;
                    player.posY = 249;
                    if (sceneTick > 828 || lastKey == KEY_SOFT_LEFT || lastKey == KEY_STAR) {
                        inScene = false;
                        dialogText = null;
                        playTrack(1);
                    }
                } else if (sceneType == 2) {
                    sceneTick++;
                    if (sceneTick > 240 || lastKey == KEY_SOFT_LEFT || lastKey == KEY_STAR) {
                        inScene = false;
                        introDone = false;
                        screen = 2;
                        dialogText = null;
                        resetLevel();
                        startLevel();
                        cursor = 1;
                        menuOpen = false;
                        stage = 2;
                        playTrack(0);
                    }
                }
                // Key -7 opens the menu only when gameOver is set.
                if (gameOver && lastKey == KEY_SOFT_RIGHT) {
                    cursor = 1;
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
    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {}
    }

    public void setCaptions(String leftLabel, String bottomCaption) {
        this.leftLabel = leftLabel;
        this.bottomCaption = bottomCaption;
    }

    private void updateScroll() {
        if (midBossActive) {
            if (level == 1 && chainActive) {
                checkChainHit();
                chainTick++;
                if (chainTick > 40) {
                    chainActive = false;
                    chainTick = 0;
                }
            }
            // timeline and spawnRow are rewound together so the spawn table replays the looped
            // section. loopStartIndex must point at the first entry whose tick is at or after
            // loopStart, or enemies are skipped or repeated.
            if (stage > loopEnd[level - 1]) {
                stage = loopStart[level - 1];
                spawnRow = loopStartIndex[level - 1];
            }
        } else if (finalBossActive) {
            if (stage > altLoopEnd[level - 1]) {
                stage = altLoopStart[level - 1];
                spawnRow = altLoopIndex[level - 1];
            }
        } else if (!levelCleared) {
            frame++;
            scrollOffset++;
            descending = true;
        } else {
            // stage cleared: fly out, then show the tally screen
            endTicks++;
            if (endTicks > 150) {
                flyingOut = true;
            }
            if (endTicks > 175) {
                flyingOut = false;
                // -1 rather than 0 because the frame still runs timeline++ after this call. State
                // 4 then starts with timeline at 0, which triggers the bonus tally exactly once.
                stage = -1;
                tallyStep = 0;
                screen = 4;
            }
        }
    }

    private void handleInput() {
        if (player.active && !player.hidden) {
            moving = false;
            // Moves to the next slot, wrapping around, only if that slot holds an item. The
            // itemCount check keeps the modulo from dividing by zero.
            if (selectKeyHeld && itemCount != 0 && selectCooldown > 4 && inventory[(selectedItem + 1) % itemCount] != 0) {
                selectedItem = (selectedItem + 1) % itemCount;
                selectCooldown = 0;
            }
            if (useKeyHeld) {
                useItem();
            }
            if (UP) {
                moving = true;
                // Each limit is tested before the 6-pixel step, so a coordinate can pass its limit
                // by up to 5. For example, y = 29 moves to 23.
                if (player.posY > 28) {
                    player.posY -= 6;
                }
            }
            if (DOWN) {
                moving = true;
                if (player.posY < 257) {
                    player.posY += 6;
                }
            }
            if (RIGHT) {
                moving = true;
                if (player.posX < 232) {
                    player.posX += 6;
                }
            }
            if (LEFT) {
                moving = true;
                if (player.posX > 8) {
                    player.posX -= 6;
                }
            }
            // The first held frame only starts charging at 0. Later frames count up to 17, after
            // which attackPending stays set while the key is held. Any active shot, special or bomb
            // holds charge at 0.
            if (actionPressed) {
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
                attackPending = true;
            }
        }
    }

    private void useItem() {
        // Items 3 and 4 cannot start while another shot, special or bomb is running, and item 5
        // cannot start while the guard is on. A blocked use returns before removal, so the item is
        // kept. Any other value is removed with no effect.
        if (itemCount != 0 && useCooldown > 4) {
            if (inventory[selectedItem] == 3) {
                if (chargeShotActive || specialActive || specialEnding || bombActive) {
                    return;
                }
                specialTimer = 0;
                specialActive = true;
            } else if (inventory[selectedItem] == 4) {
                if (chargeShotActive || specialActive || specialEnding || bombActive) {
                    return;
                }
                bombTimer = 0;
                bombActive = true;
            } else if (inventory[selectedItem] == 5) {
                if (shieldActive) {
                    return;
                }
                shieldActive = true;
                shieldTimer = 0;
            }
            // remove the used item and close the gap in the slots
            if (itemCount == selectedItem + 1) {
                inventory[selectedItem] = 0;
                itemCount--;
            } else {
                shiftIndex = selectedItem;
                while (shiftIndex < itemCount - 1) {
                    inventory[shiftIndex] = inventory[shiftIndex + 1];
                    shiftIndex++;
                }
                inventory[shiftIndex] = 0;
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

    // Fires the player's shot spread into free slots: shot type from health % 3, spread size from health / 3
    private void firePlayerShots() {
        // shotCooldown must pass 4 before a volley can start. It is reset to 0 only when a free slot is
        // found, so it works as a refire delay.
        if (specialActive || actionPressed || chargeShotActive || bombActive || player.hidden
                || shotCooldown <= 4) return;
        slotIndex[0] = 0;
        while (slotIndex[0] < 25) {
            if (!playerShots[slotIndex[0]].active) {
                // On screen 2 nothing fires and shotCooldown keeps its count.
                if (screen == 2) return;
                // spreadIndex is the spread position, 0 to 4. spawnPlayerShot places the shot at
                // slotIndex[spreadIndex].
                spreadIndex = 0;
                shotCooldown = 0;
                // health % 3 sets halfWidth, halfHeight and damage, which checkPlayerShotHits uses.
                // The center shot gets (2,3,3), (4,5,4) or (6,7,5).
                if (player.health % 3 == 0) spawnPlayerShot(2, 3, 3);
                else if (player.health % 3 == 1) spawnPlayerShot(4, 5, 4);
                else if (player.health % 3 == 2) spawnPlayerShot(6, 7, 5);
                spreadIndex = 1;
                // When health / 3 is 0, only the center shot is fired.
                if (player.health / 3 == 0) return;
                // The search for side slots starts just after the slot the center shot took.
                slotIndex[spreadIndex] = slotIndex[0] + 1;
                while (slotIndex[spreadIndex] < 25) {
                    if (!playerShots[slotIndex[spreadIndex]].active) {
                        // Side shots are one unit shorter than the center shot, for example
                        // (2,2,3) against (2,3,3).
                        if (player.health % 3 == 0) spawnPlayerShot(2, 2, 3);
                        else if (player.health % 3 == 1) spawnPlayerShot(4, 4, 4);
                        else if (player.health % 3 == 2) spawnPlayerShot(6, 6, 5);
                        // Each later search starts after the slot just filled, so no slot is used
                        // twice in one volley.
                        slotIndex[spreadIndex + 1] = slotIndex[spreadIndex] + 1;
                        spreadIndex++;
                        // health / 3 of 1 gives three shots (positions 0 to 2); a value of 2 gives
                        // five.
                        if (player.health / 3 == 1 && spreadIndex == 3) return;
                        if (player.health / 3 == 2 && spreadIndex == 5) return;
                    }
                    slotIndex[spreadIndex]++;
                }
            }
            slotIndex[0]++;
        }
    }

    /**
     * Fills the shot at slotIndex[spreadIndex]. charge records its spread position.
     */
    private void spawnPlayerShot(int halfWidth, int halfHeight, int damage) {
        playerShots[slotIndex[spreadIndex]].health = player.health % 3;
        playerShots[slotIndex[spreadIndex]].charge = spreadIndex;
        playerShots[slotIndex[spreadIndex]].halfWidth = halfWidth;
        playerShots[slotIndex[spreadIndex]].halfHeight = halfHeight;
        playerShots[slotIndex[spreadIndex]].damage = damage;
        // The position picks the start offset and velocity. velX is added to posX and velY
        // to posY each frame. For example, position 3 from posX 100 is at x 78 after five moves
        // and has risen 50.
        switch (spreadIndex) {
            case 0:
                playerShots[slotIndex[spreadIndex]].spawn(player.posX, player.posY - 13);
                playerShots[slotIndex[spreadIndex]].velX = 0;
                playerShots[slotIndex[spreadIndex]].velY = -14;
                break;
            case 1:
                playerShots[slotIndex[spreadIndex]].spawn(player.posX - 1, player.posY - 13 + 1);
                playerShots[slotIndex[spreadIndex]].velX = -2;
                playerShots[slotIndex[spreadIndex]].velY = -12;
                break;
            case 2:
                playerShots[slotIndex[spreadIndex]].spawn(player.posX + 1, player.posY - 13 + 1);
                playerShots[slotIndex[spreadIndex]].velX = 2;
                playerShots[slotIndex[spreadIndex]].velY = -12;
                break;
            case 3:
                playerShots[slotIndex[spreadIndex]].spawn(player.posX - 2, player.posY - 13 + 2);
                playerShots[slotIndex[spreadIndex]].velX = -4;
                playerShots[slotIndex[spreadIndex]].velY = -10;
                break;
            case 4:
                playerShots[slotIndex[spreadIndex]].spawn(player.posX + 2, player.posY - 13 + 2);
                playerShots[slotIndex[spreadIndex]].velX = 4;
                playerShots[slotIndex[spreadIndex]].velY = -10;
                break;
        }
    }

    private void movePlayerShots() {
        enemyIndex = 0;
        while (enemyIndex < 25) {
            if (playerShots[enemyIndex].active) {
                // Bounds are tested before moving. A shot that moves past an edge stays active for
                // one more frame and can still hit in that frame.
                if (playerShots[enemyIndex].posY < 2 || playerShots[enemyIndex].posX < 2
                        || playerShots[enemyIndex].posX > screenWidth + 2
                        || playerShots[enemyIndex].posY > screenHeight + 20) {
                    playerShots[enemyIndex].active = false;
                } else {
                    playerShots[enemyIndex].posX += playerShots[enemyIndex].velX;
                    playerShots[enemyIndex].posY += playerShots[enemyIndex].velY;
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
                // actorIndex still holds the current enemy while updateEnemyScript runs.
                this.updateEnemyScript();
            }
            actorIndex++;
        }
    }

    // The hit box reaches higher above the player as chargeShotTimer grows
    private void checkChargeShotHits() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                    && player.active && !isUnhittableEnemy()) {
                // Values above 15 are folded into the top band: 18 becomes 15, 17 becomes 13 and
                // 16 becomes 14.
                hitRange = chargeShotTimer;
                if (hitRange > 15 && hitRange % 3 == 0) hitRange = 15;
                if (hitRange > 15 && hitRange % 2 == 1) hitRange = 13;
                if (hitRange > 15 && hitRange % 2 == 0) hitRange = 14;
                // Each hit from this check costs 2 power.
                damage = 2;
                // Cases fall through, so a miss drops to the next smaller box closer to the
                // player. break happens only on a hit, so an enemy is hit at most once per call.
                // With player posY 200 and band 13 to 15, the boxes are centered at 101, 125, 155
                // and then 179.
                switch (hitRange) {
                    case 13: case 14: case 15:
                        if (absDiff(player.posX, enemies[bulletIndex].posX) <= 30 + enemies[bulletIndex].halfWidth
                                && absDiff(player.posY - 15 - 84, enemies[bulletIndex].posY)
                                <= 9 + enemies[bulletIndex].halfHeight) {
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            break;
                        }
                    case 8: case 9: case 10: case 11: case 12:
                        if (absDiff(player.posX, enemies[bulletIndex].posX) <= 25 + enemies[bulletIndex].halfWidth
                                && absDiff(player.posY - 15 - 60, enemies[bulletIndex].posY)
                                <= 8 + enemies[bulletIndex].halfHeight) {
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            break;
                        }
                    case 3: case 4: case 5: case 6: case 7:
                        if (absDiff(player.posX, enemies[bulletIndex].posX) <= 19 + enemies[bulletIndex].halfWidth
                                && absDiff(player.posY - 15 - 30, enemies[bulletIndex].posY)
                                <= 7 + enemies[bulletIndex].halfHeight) {
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            break;
                        }
                    case 0: case 1: case 2:
                        if (absDiff(player.posX, enemies[bulletIndex].posX) <= 13 + enemies[bulletIndex].halfWidth
                                && absDiff(player.posY - 15 - 6, enemies[bulletIndex].posY)
                                <= 5 + enemies[bulletIndex].halfHeight) {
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
                hitRange = chargeShotTimer;
                if (hitRange > 15 && hitRange % 3 == 0) hitRange = 15;
                if (hitRange > 15 && hitRange % 2 == 1) hitRange = 13;
                if (hitRange > 15 && hitRange % 2 == 0) hitRange = 14;
                switch (hitRange) {
                    case 13: case 14: case 15:
                        if (absDiff(player.posX, bullets[bulletIndex].posX) <= 30 + bullets[bulletIndex].halfWidth
                                && absDiff(player.posY - 15 - 84, bullets[bulletIndex].posY)
                                <= 9 + bullets[bulletIndex].halfHeight) {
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
                        if (absDiff(player.posX, bullets[bulletIndex].posX) <= 25 + bullets[bulletIndex].halfWidth
                                && absDiff(player.posY - 15 - 60, bullets[bulletIndex].posY)
                                <= 8 + bullets[bulletIndex].halfHeight) {
                            if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                                    && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                                bullets[bulletIndex].active = false;
                            else
                                bullets[bulletIndex].hidden = true;
                            break;
                        }
                    case 3: case 4: case 5: case 6: case 7:
                        if (absDiff(player.posX, bullets[bulletIndex].posX) <= 19 + bullets[bulletIndex].halfWidth
                                && absDiff(player.posY - 15 - 30, bullets[bulletIndex].posY)
                                <= 7 + bullets[bulletIndex].halfHeight) {
                            if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                                    && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                                bullets[bulletIndex].active = false;
                            else
                                bullets[bulletIndex].hidden = true;
                            break;
                        }
                    case 0: case 1: case 2:
                        if (absDiff(player.posX, bullets[bulletIndex].posX) <= 13 + bullets[bulletIndex].halfWidth
                                && absDiff(player.posY - 15 - 6, bullets[bulletIndex].posY)
                                <= 5 + bullets[bulletIndex].halfHeight) {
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
     * chainTick 10 puts that point 75 below, with tolerance halfWidth+10 across and halfHeight+11
     * down. On contact the player loses 4 power and onPlayerHit runs. Nothing is tested while
     * shieldActive or recovering is set.
     */
    private void checkChainHit() {
        if (shieldActive || recovering)
            return;
        hitRange = chainTick;
        // As in checkChargeShotHits, levels above 18 fold into the top band: 21 becomes 18, 19 becomes
        // 16 and 20 becomes 17.
        if (hitRange > 18 && hitRange % 3 == 0)
            hitRange = 18;
        if (hitRange > 18 && hitRange % 2 == 1)
            hitRange = 16;
        if (hitRange > 18 && hitRange % 2 == 0)
            hitRange = 17;
        switch (hitRange) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                if (absDiff(player.posX, enemies[bossIndex].posX) <= player.halfWidth + 12
                        && absDiff(player.posY, enemies[bossIndex].posY + 15 + hitRange * 6) <= player.halfHeight + 12) {
                    player.power -= 4;
                    onPlayerHit();
                    break;
                }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if (absDiff(player.posX, enemies[bossIndex].posX) <= player.halfWidth + 10
                        && absDiff(player.posY, enemies[bossIndex].posY + 15 + hitRange * 6) <= player.halfHeight + 11) {
                    player.power -= 4;
                    onPlayerHit();
                    break;
                }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (absDiff(player.posX, enemies[bossIndex].posX) <= player.halfWidth + 8
                        && absDiff(player.posY, enemies[bossIndex].posY + 15 + hitRange * 6) <= player.halfHeight + 8) {
                    player.power -= 4;
                    onPlayerHit();
                    break;
                }
            case 0:
            case 1:
            case 2:
            case 3:
                if (absDiff(player.posX, enemies[bossIndex].posX) <= player.halfWidth + 6
                        && absDiff(player.posY, enemies[bossIndex].posY + 15 + hitRange * 6) <= player.halfHeight + 6) {
                    player.power -= 4;
                    onPlayerHit();
                    break;
                }
        }
    }

    // Hit area above the player, its height growing with specialTimer
    private void checkSpecialHits() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            // The box runs from posY-8 up to posY-8-8*specialTimer, widened by the enemy's
            // halfHeight. With specialTimer 5 that is posY-8 to posY-48. Nothing records a hit, so
            // each call in reach costs another 2 power.
            if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                    && player.active && !isUnhittableEnemy()
                    && absDiff(player.posX, enemies[bulletIndex].posX) <= 14 + enemies[bulletIndex].halfWidth
                    && absDiff(player.posY - 8 - specialTimer * 4, enemies[bulletIndex].posY)
                    <= specialTimer * 4 + enemies[bulletIndex].halfHeight) {
                damage = 2;
                enemies[bulletIndex].power -= damage;
                killEnemy();
            }
            bulletIndex++;
        }
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (bullets[bulletIndex].active && player.active
                    && absDiff(player.posX, bullets[bulletIndex].posX) <= 14 + bullets[bulletIndex].halfWidth
                    && absDiff(player.posY - 8 - specialTimer * 4, bullets[bulletIndex].posY)
                    <= specialTimer * 4 + bullets[bulletIndex].halfHeight) {
                if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                        && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                    bullets[bulletIndex].active = false;
                else
                    bullets[bulletIndex].hidden = true;
            }
            bulletIndex++;
        }
    }

    private void checkSpecialEndHits() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            // Uses baseX and baseY instead of the player position. The area has no top: every
            // target in the column above baseY - 8*specialTimer + halfHeight is hit. With baseY 200
            // and specialTimer 3, that means posY below 176 + halfHeight.
            if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                    && player.active && !isUnhittableEnemy()
                    && absDiff(baseX, enemies[bulletIndex].posX) <= 14 + enemies[bulletIndex].halfWidth
                    && enemies[bulletIndex].posY < baseY + enemies[bulletIndex].halfHeight - 8 * specialTimer) {
                damage = 2;
                enemies[bulletIndex].power -= damage;
                killEnemy();
            }
            bulletIndex++;
        }
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (bullets[bulletIndex].active && player.active
                    && absDiff(baseX, bullets[bulletIndex].posX) <= 14 + bullets[bulletIndex].halfWidth
                    && bullets[bulletIndex].posY < baseY + bullets[bulletIndex].halfHeight - 8 * specialTimer) {
                if (bullets[bulletIndex].health != 4 && bullets[bulletIndex].health != 5
                        && bullets[bulletIndex].health != 7 && bullets[bulletIndex].health != 10)
                    bullets[bulletIndex].active = false;
                else
                    bullets[bulletIndex].hidden = true;
            }
            bulletIndex++;
        }
    }

    private void checkBombHits() {
        bulletIndex = 0;
        while (bulletIndex < 24) {
            // The tests are ORed, so a target on the player's row, column or either diagonal is
            // hit, at any distance. With halfWidth 4 and halfHeight 6: column if dx < 11, row if dy <
            // 13, diagonal if |dx-dy| < 10. Each hit costs 1 power.
            if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                    && player.active && !isUnhittableEnemy()
                    && (absDiff(player.posX, enemies[bulletIndex].posX) < 7 + enemies[bulletIndex].halfWidth
                    || absDiff(player.posY, enemies[bulletIndex].posY) < 7 + enemies[bulletIndex].halfHeight
                    || absDiff(absDiff(player.posX, enemies[bulletIndex].posX),
                    absDiff(player.posY, enemies[bulletIndex].posY))
                    < 5 + (enemies[bulletIndex].halfWidth + enemies[bulletIndex].halfHeight) / 2)) {
                damage = 1;
                enemies[bulletIndex].power -= damage;
                killEnemy();
            }
            bulletIndex++;
        }
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (bullets[bulletIndex].active && player.active
                    && (absDiff(player.posX, bullets[bulletIndex].posX) < 7 + bullets[bulletIndex].halfWidth
                    || absDiff(player.posY, bullets[bulletIndex].posY) < 7 + bullets[bulletIndex].halfHeight
                    || absDiff(absDiff(player.posX, bullets[bulletIndex].posX),
                    absDiff(player.posY, bullets[bulletIndex].posY))
                    < 5 + (bullets[bulletIndex].halfWidth + bullets[bulletIndex].halfHeight) / 2)) {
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

    private void checkPlayerShotHits() {
        shotIndex = 0;
        while (shotIndex < 25) {
            if (playerShots[shotIndex].active) {
                bulletIndex = 0;
                while (bulletIndex < 24) {
                    // The shot and enemy sizes are added together. After one hit the shot is gone
                    // and break stops the search, so one shot damages at most one enemy.
                    if (enemies[bulletIndex].active && !enemies[bulletIndex].hidden
                            && player.active && !isUnhittableEnemy()
                            && absDiff(playerShots[shotIndex].posX, enemies[bulletIndex].posX)
                            <= playerShots[shotIndex].halfWidth + enemies[bulletIndex].halfWidth
                            && absDiff(playerShots[shotIndex].posY, enemies[bulletIndex].posY)
                            <= playerShots[shotIndex].halfHeight + enemies[bulletIndex].halfHeight) {
                            playerShots[shotIndex].active = false;
                            // The damage is the one set by spawnPlayerShot, 3 to 5.
                            damage = playerShots[shotIndex].damage;
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                            // A surviving enemy shows a hit spark where the shot struck
                            if (!enemies[bulletIndex].hidden) {
                                enemies[bulletIndex].hitSpark = true;
                                enemies[bulletIndex].combo = 1;
                                enemies[bulletIndex].hitSparkTick = 0;
                                // hitSparkX and hitSparkY hold the offset from enemy to shot. The y
                                // offset is halved except for energy 15 or 18. A shot 10 above
                                // gives -5, or -10 for those types.
                                enemies[bulletIndex].hitSparkX = playerShots[shotIndex].posX - enemies[bulletIndex].posX;
                                enemies[bulletIndex].hitSparkY = (playerShots[shotIndex].posY - enemies[bulletIndex].posY) / 2;
                                if (enemies[bulletIndex].energy == 15
                                        || enemies[bulletIndex].energy == 18) {
                                    enemies[bulletIndex].hitSparkY = playerShots[shotIndex].posY - enemies[bulletIndex].posY;
                                }
                            }
                            break;
                        }
                    bulletIndex++;
                }
            }
            shotIndex++;
        }
    }

    /**
     * Reads enemies[bulletIndex]. Energy 16, 17 and 19 are skipped by every player and shot
     * collision check.
     */
    private boolean isUnhittableEnemy() {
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
            defeatedCount++;
            if (player.active)
                if (saveData[2] == 0)
                    player.level += enemies[bulletIndex].level;
                else
                    player.level += enemies[bulletIndex].level * 5 / 2;
            // Hidden marks the enemy as dying. The callers' !hidden tests keep it from being
            // killed twice.
            enemies[bulletIndex].hidden = true;
            // A defeated boss clears all enemies and enemy bullets
            if (enemies[bulletIndex].isBoss && enemies[bulletIndex].energy != 28) {
                // Swept enemies add to defeatedCount but give the player no level.
                for (int v = 0; v < 24; v++)
                    if (enemies[v].active && !enemies[v].hidden) {
                        defeatedCount++;
                        enemies[v].hidden = true;
                    }
                // Every enemy bullet is freed here, including the kinds that player hits only
                // hide.
                for (int v = 0; v < 40; v++)
                {
                    if (bullets[v].active)
                        bullets[v].active = false;
                }

                // The energy of the defeated enemy picks the next step: new music, new spawnRow
                // and stage values, or the levelCleared flag. Energy 28 never reaches this block.
                if (enemies[bulletIndex].energy == 5) {
                    playTrack(1);
                    midBossActive = false;
                    chainActive = false;
                    spawnRow = 80;
                    stage = 875;
                } else if (enemies[bulletIndex].energy == 15) {
                    playTrack(1);
                    midBossActive = false;
                    spawnRow = 79;
                    stage = 1001;
                } else if (enemies[bulletIndex].energy == 6
                        || enemies[bulletIndex].energy == 18
                        || enemies[bulletIndex].energy == 27) {
                    playTrack(5);
                    finalBossActive = false;
                    levelCleared = true;
                } else if (enemies[bulletIndex].energy == 26) {
                    playTrack(1);
                    midBossActive = false;
                    spawnRow = 78;
                    stage = 1100;
                }
            }
            // A positive delay releases drops.
            if (enemies[bulletIndex].delay > 0) spawnDrops();
            if (enemies[bulletIndex].energy == 1) {
                // spawnTimer links this enemy to a bullet slot. That bullet is freed only if its
                // own spawnTimer points back here, so a slot already reused by another enemy is
                // left alone.
                if (bullets[enemies[bulletIndex].spawnTimer].spawnTimer == bulletIndex)
                    bullets[enemies[bulletIndex].spawnTimer].active = false;
            }
        }
    }

    // Releases the drops of a killed enemy into free drop slots
    private void spawnDrops() {
        // A delay of 1 to 5 gives one drop in the first free of the 5 drop slots. The drop
        // carries the same delay. If all 5 slots are busy, nothing drops.
        if (enemies[bulletIndex].delay < 6) {
            dropIndex = 0;
            while (dropIndex < 5) {
                if (!drops[dropIndex].active) {
                    drops[dropIndex].spawn(enemies[bulletIndex].posX,
                            enemies[bulletIndex].posY);
                    drops[dropIndex].delay = enemies[bulletIndex].delay;
                    // frameCount parity sets the sideways sign. A multiple of 3 sends the drop up,
                    // otherwise down.
                    drops[dropIndex].velX = (frameCount % 2 != 0) ? -3 : 3;
                    drops[dropIndex].velY = (frameCount % 3 == 0) ? -2 : 2;
                    // A drop starting near the top is always sent downward.
                    if (drops[dropIndex].posY < 5) drops[dropIndex].velY = 2;
                    // Delay 2 or less gives a size of 12, otherwise 14.
                    if (drops[dropIndex].delay <= 2)
                        drops[dropIndex].halfWidth = 12;
                    else
                        drops[dropIndex].halfWidth = 14;
                    return;
                }
                dropIndex++;
            }
        } else if (enemies[bulletIndex].delay < 12) {
            // dropsPlaced counts the drops placed; the loop returns after the
            // second.
            dropsPlaced = 0;
            dropIndex = 0;
            while (dropIndex < 5) {
                if (!drops[dropIndex].active) {
                    drops[dropIndex].spawn(enemies[bulletIndex].posX,
                            enemies[bulletIndex].posY);
                    drops[dropIndex].velX = (dropsPlaced != 0) ? -3 : 3;
                    drops[dropIndex].velY = 2;
                    if (dropsPlaced == 0) {
                        switch (enemies[bulletIndex].delay) {
                            case 6:
                                drops[dropIndex].delay = 2;
                                break;
                            case 7:
                                drops[dropIndex].delay = 1;
                                break;
                            case 8:
                                drops[dropIndex].delay = 1;
                                break;
                            case 9:
                                drops[dropIndex].delay = 1;
                                break;
                            case 10:
                                drops[dropIndex].delay = 2;
                                break;
                            case 11:
                                drops[dropIndex].delay = 5;
                                break;
                        }
                    } else {
                        switch (enemies[bulletIndex].delay) {
                            case 6:
                                drops[dropIndex].delay = 1;
                                break;
                            case 7:
                                drops[dropIndex].delay = 3;
                                break;
                            case 8:
                                drops[dropIndex].delay = 4;
                                break;
                            case 9:
                                drops[dropIndex].delay = 5;
                                break;
                            case 10:
                                drops[dropIndex].delay = 4;
                                break;
                            case 11:
                                drops[dropIndex].delay = 3;
                                break;
                        }
                    }
                    if (drops[dropIndex].delay <= 2)
                        drops[dropIndex].halfWidth = 12;
                    else
                        drops[dropIndex].halfWidth = 14;
                    dropsPlaced++;
                    if (dropsPlaced == 2) return;
                }
                dropIndex++;
            }
        } else {
            // dropsPlaced counts drops again here; the loop returns after the third.
            dropsPlaced = 0;
            dropIndex = 0;
            while (dropIndex < 5) {
                if (!drops[dropIndex].active) {
                    drops[dropIndex].spawn(enemies[bulletIndex].posX,
                            enemies[bulletIndex].posY);
                    drops[dropIndex].velX = (dropsPlaced != 0) ? 3 : -3;
                    drops[dropIndex].velY = (dropsPlaced != 1) ? 2 : -2;
                    if (dropsPlaced == 0) {
                        switch (enemies[bulletIndex].delay) {
                            case 12:
                                drops[dropIndex].delay = 4;
                                break;
                            case 13:
                                drops[dropIndex].delay = 1;
                                break;
                            case 14:
                                drops[dropIndex].delay = 4;
                                break;
                        }
                    } else if (dropsPlaced == 1) {
                        switch (enemies[bulletIndex].delay) {
                            case 12:
                                drops[dropIndex].delay = 5;
                                break;
                            case 13:
                                drops[dropIndex].delay = 2;
                                break;
                            case 14:
                                drops[dropIndex].delay = 1;
                                break;
                        }
                    } else {
                        switch (enemies[bulletIndex].delay) {
                            case 12:
                                drops[dropIndex].delay = 2;
                                break;
                            case 13:
                                drops[dropIndex].delay = 3;
                                break;
                            case 14:
                                drops[dropIndex].delay = 2;
                                break;
                        }
                    }
                    if (drops[dropIndex].delay <= 2)
                        drops[dropIndex].halfWidth = 12;
                    else
                        drops[dropIndex].halfWidth = 14;
                    dropsPlaced++;
                    if (dropsPlaced == 3) return;
                }
                dropIndex++;
            }
        }
    }

    private void moveDrops() {
        dropIndex = 0;
        while (dropIndex < 5) {
            if (drops[dropIndex].active) {
                // bounceDrop runs before the move, so a drop past an edge is turned back before it
                // travels further.
                bounceDrop();
                // After 7 counted bounces the drop is removed. break ends the pass, so later slots
                // do not move this frame.
                if (drops[dropIndex].timer >= 7) {
                    drops[dropIndex].active = false;
                    break;
                }
                drops[dropIndex].posX += drops[dropIndex].velX;
                drops[dropIndex].posY += drops[dropIndex].velY;
            }
            dropIndex++;
        }
    }

    // Bounces a drop off the screen edges, counting the bounces in timer
    private void bounceDrop() {
        // Position is not clamped; reversing the speed brings the drop back. posX -2 with velX
        // -3 becomes velX 3 and posX 1 after the move.
        if (drops[dropIndex].posX <= 0) {
            drops[dropIndex].velX = 0 - drops[dropIndex].velX;
            drops[dropIndex].timer++;
        }
        if (drops[dropIndex].posX >= screenWidth) {
            drops[dropIndex].velX = 0 - drops[dropIndex].velX;
            drops[dropIndex].timer++;
        }
        if (drops[dropIndex].posY <= 0) {
            // Before two bounces the top edge only turns the drop downward
            if (drops[dropIndex].timer < 2) {
                drops[dropIndex].velY = 2;
            } else {
                drops[dropIndex].velY = 0 - drops[dropIndex].velY;
                drops[dropIndex].timer++;
            }
        }
        // The bottom edge always reflects and counts, unlike the top.
        if (drops[dropIndex].posY >= screenHeight) {
            drops[dropIndex].velY = 0 - drops[dropIndex].velY;
            drops[dropIndex].timer++;
        }
    }

    /**
     * Tests each of the 40 bullets, then each of the 24 enemies, against the player as boxes. Two
     * objects touch when the x gap is within the sum of their halfWidth and the y gap is within the
     * sum of their halfHeight. Example: halfWidth 6 and 5 touch at an x gap of 11 but not at 12.
     */
    private void resolveCollisions() {
        for (shotIndex = 0; shotIndex < 40; shotIndex++) {
            if (bullets[shotIndex].active && player.active) {

                // Player shield
                if (shieldActive) {

                    if (absDiff(bullets[shotIndex].posX, player.posX) <= bullets[shotIndex].halfWidth + 17
                            && absDiff(bullets[shotIndex].posY, player.posY) <= bullets[shotIndex].halfHeight + 17) {

                        // Bullets of health 4, 5, 7 or 10 are only hidden and stay active; every
                        // other kind is freed.
                        if (bullets[shotIndex].health == 4
                                || bullets[shotIndex].health == 5
                                || bullets[shotIndex].health == 7
                                || bullets[shotIndex].health == 10) {

                            bullets[shotIndex].hidden = true;
                        } else {
                            bullets[shotIndex].active = false;
                        }
                    }

                } else {

                    // Normal collision
                    if (absDiff(bullets[shotIndex].posX, player.posX) <= bullets[shotIndex].halfWidth + player.halfWidth
                            && absDiff(bullets[shotIndex].posY, player.posY)
                            <= bullets[shotIndex].halfHeight + player.halfHeight) {

                        // Handle bullet disappearance
                        if (bullets[shotIndex].health == 4
                                || bullets[shotIndex].health == 5
                                || bullets[shotIndex].health == 7
                                || bullets[shotIndex].health == 10) {

                            bullets[shotIndex].hidden = true;
                        } else {
                            bullets[shotIndex].active = false;
                        }

                        // Apply damage
                        if (!recovering) {
                            // A nonzero saveData[2] adds 1 to every bullet hit.
                            if (saveData[2] == 0) {
                                player.power -= bullets[shotIndex].damage;
                            } else {
                                player.power -= bullets[shotIndex].damage + 1;
                            }

                            onPlayerHit();

                            // Hit spark
                            if (!player.hidden) {
                                player.hitSpark = true;
                                player.hitSparkTick = 0;
                                // The spark sits at half the offset from bullet to player, truncated
                                // toward zero: a bullet 7 to the right gives 3.
                                player.hitSparkX = (bullets[shotIndex].posX - player.posX) / 2;
                                player.hitSparkY = (bullets[shotIndex].posY - player.posY) / 2;
                            }
                        }
                    }
                }
            }

        }

        // Player vs enemies
        for (bulletIndex = 0; bulletIndex < 24; bulletIndex++) {
            if (enemies[bulletIndex].active && player.active && !isUnhittableEnemy() && isAirborne(enemies[bulletIndex].energy)) {

                // With the shield the enemy still takes player.damage, but the player takes
                // none.
                if (shieldActive) {
                    if (absDiff(enemies[bulletIndex].posX, player.posX) <= enemies[bulletIndex].halfWidth + 17
                            && absDiff(enemies[bulletIndex].posY, player.posY) <= enemies[bulletIndex].halfHeight + 17) {
                        if (!enemies[bulletIndex].hidden) {
                            damage = player.damage;
                            enemies[bulletIndex].power -= damage;
                            killEnemy();
                        }
                    }
                } else if (absDiff(enemies[bulletIndex].posX, player.posX) <= enemies[bulletIndex].halfWidth + player.halfWidth
                        && absDiff(enemies[bulletIndex].posY, player.posY) <= enemies[bulletIndex].halfHeight + player.halfHeight) {
                    if (!enemies[bulletIndex].hidden) {
                        damage = player.damage;
                        enemies[bulletIndex].power -= damage;
                        killEnemy();
                        // The enemy is hit either way. The player pays enemies[bulletIndex].damage
                        // only when not already recovering.
                        if (!recovering) {
                            player.power -= enemies[bulletIndex].damage;
                            onPlayerHit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after each hit that gets through, and leaves a hidden player alone. Otherwise it sets
     * recovering and resets recoverTicks. Power below 0 ends the player (0 itself survives): track 6 plays,
     * the score and progress are stored, and ten effects spawn. Without that, one health is taken
     * while any remain.
     */
    private void onPlayerHit() {
        if (player.hidden);
        else {
            recoverTicks = 0;
            recovering = true;
            if (player.power < 0) {
                playTrack(6);
                player.timer = 0;
                player.hidden = true;
                insertHighScore();
                saveProgress(1);
                // Ten effects at fixed offsets with staggered third arguments. The return below
                // keeps health unchanged on death.
                createNukeEffect(8, 8, 1, 3);
                createNukeEffect(-3, -6, 1, 4);
                createNukeEffect(7, -12, 3, 4);
                createNukeEffect(-9, 5, 4, 3);
                createNukeEffect(5, -13, 5, 4);
                createNukeEffect(-5, -15, 6, 3);
                createNukeEffect(10, 13, 6, 4);
                createNukeEffect(-15, 15, 7, 4);
                createNukeEffect(2, 2, 8, 3);
                createNukeEffect(-2, -1, 9, 4);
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
        for (dropIndex = 0; dropIndex < 5; dropIndex++) {
            if (drops[dropIndex].active && absDiff(drops[dropIndex].posX, player.posX) <= drops[dropIndex].halfWidth + player.halfWidth + 4 && absDiff(drops[dropIndex].posY, player.posY) <= drops[dropIndex].halfHeight + player.halfHeight + 4) {
                if (player.active) {
                    drops[dropIndex].active = false;
                    // A type 1 item at health 8 or more matches no branch, so it is used up for
                    // nothing.
                    if (drops[dropIndex].delay == 1 && player.health < 8) {
                        player.level += 100;
                        player.pickupFlash = true;
                        player.frames = 0;
                        player.health++;
                        upgradeFlash = true;
                    } else if (drops[dropIndex].delay == 2) {
                        player.level += 100;
                        player.pickupFlash = true;
                        player.frames = 0;
                        // power is capped at 19: 10 becomes 18, and 11 and above become 19.
                        if (player.power >= 11) {
                            player.power = 19;
                        } else {
                            player.power += 8;
                        }
                        healed = true;
                    } else if (drops[dropIndex].delay >= 3 && drops[dropIndex].delay <= 5) {
                        player.level += 200;

                        // Types 3 to 5 go into the first empty one of 5 inventory slots and end
                        // the whole method, so later items wait for the next call. With all slots
                        // full the item is still consumed and scores 200, but itemCount does not grow.
                        inventorySlot = 0;
                        while (inventorySlot < 5) {
                            if (inventory[inventorySlot] == 0) {
                                itemCount++;
                                inventory[inventorySlot] = drops[dropIndex].delay;
                                return;
                            }
                            inventorySlot++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires from enemies[actorIndex] into the first inactive slot of the 40 bullets; with no free
     * slot nothing happens. placedCount ends as the number of bullets actually placed, and
     * slotIndex[k] as the slot of bullet k, which the type stats below walk over. Multi-bullet
     * patterns write one entry past the last bullet, so pattern 4 needs slotIndex to hold at least
     * 6 entries.
     */
    private void spawnEnemyBullets(int type, int pattern) {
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
                        bullets[slotIndex[0]].velX = 0;
                        bullets[slotIndex[0]].velY = 1;
                        placedCount = 1;

                        if (type == 0) {
                            enemies[actorIndex].won = false;
                        }
                        break;

                    case 2: // Two spreading projectiles.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        bullets[slotIndex[0]].velX = -1;
                        bullets[slotIndex[0]].velY = (level != 1) ? 4 : 5;
                        placedCount = 1;

                        slotIndex[placedCount] = slotIndex[0] + 1;
                        // Extra bullets take only free slots after the first one. When the pool
                        // runs out fewer are placed, and placedCount stays below the target count.
                        while (slotIndex[placedCount] < 40 && placedCount < 2) {
                            if (!bullets[slotIndex[placedCount]].active) {
                                bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                                bullets[slotIndex[placedCount]].velX = 1;
                                bullets[slotIndex[placedCount]].velY = (level != 1) ? 4 : 5;
                                slotIndex[placedCount + 1] = slotIndex[placedCount] + 1;
                                placedCount++;
                            }
                            slotIndex[placedCount]++;
                        }
                        break;
                    case 3: // Three spreading projectiles.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        bullets[slotIndex[0]].velX = -1;
                        bullets[slotIndex[0]].velY = 4;
                        placedCount = 1;

                        slotIndex[placedCount] = slotIndex[0] + 1;
                        while (slotIndex[placedCount] < 40 && placedCount < 3) {
                            if (!bullets[slotIndex[placedCount]].active) {
                                bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                                if (placedCount == 1) {
                                    bullets[slotIndex[placedCount]].velX = 0;
                                    bullets[slotIndex[placedCount]].velY = 4;
                                } else if (placedCount == 2) {
                                    bullets[slotIndex[placedCount]].velX = 1;
                                    bullets[slotIndex[placedCount]].velY = 4;
                                }
                                slotIndex[placedCount + 1] = slotIndex[placedCount] + 1;
                                placedCount++;
                            }
                            slotIndex[placedCount]++;
                        }
                        break;
                    case 4: // Five spreading projectiles.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        bullets[slotIndex[0]].velX = -2;
                        bullets[slotIndex[0]].velY = 2;
                        placedCount = 1;

                        slotIndex[placedCount] = slotIndex[0] + 1;
                        while (slotIndex[placedCount] < 40 && placedCount < 5) {
                            if (!bullets[slotIndex[placedCount]].active) {
                                bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                                if (placedCount == 1) {
                                    bullets[slotIndex[placedCount]].velX = -1;
                                    bullets[slotIndex[placedCount]].velY = 2;
                                } else if (placedCount == 2) {
                                    bullets[slotIndex[placedCount]].velX = 0;
                                    bullets[slotIndex[placedCount]].velY = 2;
                                } else if (placedCount == 3) {
                                    bullets[slotIndex[placedCount]].velX = 1;
                                    bullets[slotIndex[placedCount]].velY = 2;
                                } else if (placedCount == 4) {
                                    bullets[slotIndex[placedCount]].velX = 2;
                                    bullets[slotIndex[placedCount]].velY = 2;
                                }

                                slotIndex[placedCount + 1] = slotIndex[placedCount] + 1;
                                placedCount++;
                            }
                            slotIndex[placedCount]++;
                        }
                        break;
                    case 5: // Aim at player.
                        placedCount = 0;
                        if (level == 1) {
                            bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        } else {
                            if (type == 27) {
                                bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 10);
                            } else {
                                bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY);
                            }
                        }

                        computeDirection(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 5);
                        placedCount = 1;
                        break;
                    case 6: // Two aimed projectiles.
                        enemies[actorIndex].won = false;
                        placedCount = 0;
                        // Both bullets are aimed from the enemy's centre rather than from their
                        // own ±10 offset, so they fly parallel.
                        bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX - 10, enemies[actorIndex].posY + 5);

                        // placedCount is 0 here, so this aims the first bullet. The call in the
                        // loop comes before placedCount++, so it aims the second.
                        computeDirection(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 5);
                        placedCount = 1;

                        slotIndex[placedCount] = slotIndex[0] + 1;
                        while (slotIndex[placedCount] < 40 && placedCount < 2) {
                            if (!bullets[slotIndex[placedCount]].active) {
                                bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX + 10, enemies[actorIndex].posY + 5);

                                computeDirection(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 5);

                                slotIndex[placedCount + 1] = slotIndex[placedCount] + 1;
                                placedCount++;
                            }
                            slotIndex[placedCount]++;
                        }
                        break;

                    case 7:
                        chainActive = true;
                        chainTick = 0;
                        break;

                    case 10:// Aim at player.( 12 directions )
                        // The 17 in the aim below matches this spawn offset, so the bullet is
                        // aimed from where it appears.
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 17);
                        // lives 0 starts the heading at straight down, so the first turn leaves
                        // the bullet at most one step from down.
                        bullets[slotIndex[0]].lives = 0;

                        turnHeading12(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 17, slotIndex[0]);

                        placedCount = 1;
                        break;
                    case 11: // Aim at player.( 8 directions )
                        placedCount = 0;
                        bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX, (enemies[actorIndex].ammo != 1) ? enemies[actorIndex].posY - 29 : enemies[actorIndex].posY - 16);
                        bullets[slotIndex[placedCount]].lives = 0;
                        // The aim offset of 29 or 16 matches the spawn height above, so the bullet
                        // is aimed from where it appears.
                        turnHeading8(player.posX - enemies[actorIndex].posX, (enemies[actorIndex].ammo != 1) ? player.posY - enemies[actorIndex].posY + 29 : player.posY - enemies[actorIndex].posY + 16, slotIndex[0]);
                        placedCount = 1;
                        break;
                    case 12: // Aim at player.( 12 directions )
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY);
                        bullets[slotIndex[0]].lives = 0;

                        turnHeading12(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY, slotIndex[0]);

                        placedCount = 1;
                        break;
                    case 13: // Rotates through 10 directions.
                        placedCount = 0;
                        bullets[slotIndex[placedCount]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY);

                        // spawnTimer cycles 0..9, one step per shot.
                        enemies[actorIndex].spawnTimer = (enemies[actorIndex].spawnTimer + 1) % 10;
                        setVelocity(enemies[actorIndex].spawnTimer);

                        placedCount = 1;
                        break;
                    case 14: // Aim at player.( 12 directions )
                        bullets[slotIndex[0]].spawn(enemies[actorIndex].posX, enemies[actorIndex].posY + 5);
                        bullets[slotIndex[0]].lives = 0;

                        turnHeading12(player.posX - enemies[actorIndex].posX, player.posY - enemies[actorIndex].posY - 5, slotIndex[0]);

                        placedCount = 1;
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
                        bullets[slotIndex[0]].velX = 0;
                        bullets[slotIndex[0]].velY = 1;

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
                        while (placeIndex < placedCount) {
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
                        while (placeIndex < placedCount) {
                            setPlacedStats(4, 5, 5, 2);
                            bullets[slotIndex[placeIndex]].health = 3;
                            bullets[slotIndex[placeIndex]].frames = 0;
                            placeIndex++;
                        }
                        break;
                    case 6:
                        if (pattern == 4) {
                            placeIndex = 0;
                            while (placeIndex < placedCount) {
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
                        while (placeIndex < placedCount) {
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
    private void setPlacedStats(int damage, int halfWidth, int halfHeight, int moveSpeed) {
        bullets[slotIndex[placeIndex]].damage = damage;
        bullets[slotIndex[placeIndex]].halfWidth = halfWidth;
        bullets[slotIndex[placeIndex]].halfHeight = halfHeight;
        bullets[slotIndex[placeIndex]].moveSpeed = moveSpeed;
    }

    private void setSlotStats(int damage, int halfWidth, int halfHeight, int moveSpeed) {
        bullets[slotIndex[0]].damage = damage;
        bullets[slotIndex[0]].halfWidth = halfWidth;
        bullets[slotIndex[0]].halfHeight = halfHeight;
        bullets[slotIndex[0]].moveSpeed = moveSpeed;
    }

    /**
     * Sets the velocity of bullets[slotIndex[placedCount]] at once, with no turning, so placedCount
     * must already name the bullet being aimed. velX takes the sign of dx and velY the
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
        // result is velX 1, velY 3, which the signs turn into -1, 3.
        if (dy >= 6 * dx) {
            bullets[slotIndex[placedCount]].velX = 0;
            bullets[slotIndex[placedCount]].velY = 3;
        } else {
            if (dy * 3 >= dx * 5) {
                bullets[slotIndex[placedCount]].velX = 1;
                bullets[slotIndex[placedCount]].velY = 3;
            } else if (dy * 5 >= dx * 3) {
                bullets[slotIndex[placedCount]].velX = 2;
                bullets[slotIndex[placedCount]].velY = 2;
            } else if (dy * 6 >= dx) {
                bullets[slotIndex[placedCount]].velX = 3;
                bullets[slotIndex[placedCount]].velY = 1;
            } else {
                bullets[slotIndex[placedCount]].velX = 3;
                bullets[slotIndex[placedCount]].velY = 0;
            }
        }

        bullets[slotIndex[placedCount]].velX *= dirX;
        bullets[slotIndex[placedCount]].velY *= dirY;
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

        // Heading 0 is down, 3 left, 6 up and 9 right, with three units on the main axis. velX
        // is the horizontal step and velY the vertical one.
        switch (bullets[slot].jumps) {
            case 0:
                bullets[slot].velX = 0;
                bullets[slot].velY = 3;
                break;
            case 1:
                bullets[slot].velX = -1;
                bullets[slot].velY = 2;
                break;
            case 2:
                bullets[slot].velX = -2;
                bullets[slot].velY = 1;
                break;
            case 3:
                bullets[slot].velX = -3;
                bullets[slot].velY = 0;
                break;
            case 4:
                bullets[slot].velX = -2;
                bullets[slot].velY = -1;
                break;
            case 5:
                bullets[slot].velX = -1;
                bullets[slot].velY = -2;
                break;
            case 6:
                bullets[slot].velX = 0;
                bullets[slot].velY = -3;
                break;
            case 7:
                bullets[slot].velX = 1;
                bullets[slot].velY = -2;
                break;
            case 8:
                bullets[slot].velX = 2;
                bullets[slot].velY = -1;
                break;
            case 9:
                bullets[slot].velX = 3;
                bullets[slot].velY = 0;
                break;
            case 10:
                bullets[slot].velX = 2;
                bullets[slot].velY = 1;
                break;
            case 11:
                bullets[slot].velX = 1;
                bullets[slot].velY = 2;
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

        bullets[slot].velX *= dirX;
        bullets[slot].velY *= dirY;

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
                bullets[slot].velX = 0;
                bullets[slot].velY = 3;
                break;
            case 1:
                bullets[slot].velX = -2;
                bullets[slot].velY = 2;
                break;
            case 2:
                bullets[slot].velX = -3;
                bullets[slot].velY = 0;
                break;
            case 3:
                bullets[slot].velX = -2;
                bullets[slot].velY = -2;
                break;
            case 4:
                bullets[slot].velX = 0;
                bullets[slot].velY = -3;
                break;
            case 5:
                bullets[slot].velX = 2;
                bullets[slot].velY = -2;
                break;
            case 6:
                bullets[slot].velX = 3;
                bullets[slot].velY = 0;
                break;
            case 7:
                bullets[slot].velX = 2;
                bullets[slot].velY = 2;
                break;
        }
    }

    // Sets the velocity of the current shooter's next bullet from the given aim step.
    private void setVelocity(int aimStep) {
        // Every step aims downward. The velocity runs from (-6, 6) at step 0 through (-1, 9) and
        // (1, 9) to (6, 6) at step 5. Steps n and 10 - n give the same velocity, and values
        // outside 0 to 9 leave the bullet unchanged. slotIndex[shooterIndex] must be a valid index
        // into bullets.
        switch(aimStep) {
            case 0:
                this.bullets[this.slotIndex[this.shooterIndex]].velX = -6;
                this.bullets[this.slotIndex[this.shooterIndex]].velY = 6;
                break;
            case 1:
            case 9:
                this.bullets[this.slotIndex[this.shooterIndex]].velX = -3;
                this.bullets[this.slotIndex[this.shooterIndex]].velY = 8;
                break;
            case 2:
            case 8:
                this.bullets[this.slotIndex[this.shooterIndex]].velX = -1;
                this.bullets[this.slotIndex[this.shooterIndex]].velY = 9;
                break;
            case 3:
            case 7:
                this.bullets[this.slotIndex[this.shooterIndex]].velX = 1;
                this.bullets[this.slotIndex[this.shooterIndex]].velY = 9;
                break;
            case 4:
            case 6:
                this.bullets[this.slotIndex[this.shooterIndex]].velX = 3;
                this.bullets[this.slotIndex[this.shooterIndex]].velY = 8;
                break;
            case 5:
                this.bullets[this.slotIndex[this.shooterIndex]].velX = 6;
                this.bullets[this.slotIndex[this.shooterIndex]].velY = 6;
        }

    }

    // Moves all active bullets, handles homing, collisions and leaving the screen.
    private void updateSprites() {
        // bulletSlot is the loop cursor. It is passed to turnHeading12 and turnHeading8 as the
        // bullet to steer, and it ends at 40. bullets must hold at least 40 entries and playerShots
        // at least 25.
        for(this.bulletSlot = 0; this.bulletSlot < 40; ++this.bulletSlot) {
            int j;
            if (this.bullets[this.bulletSlot].active) {
                // For types 4, 5 and 7 a hidden bullet hits the continue below. It skips the
                // bounds check and its own velocity and stays active, so this 1-pixel step while
                // descending is its only motion.
                if (this.bullets[this.bulletSlot].hidden && this.descending) {
                    this.bullets[this.bulletSlot].posY += 1;
                }

                if (this.bullets[this.bulletSlot].health == 4) {
                    if (this.bullets[this.bulletSlot].hidden) {
                        continue;
                    }

                    for(j = 0; j < 25; ++j) {
                        // halfWidth and halfHeight are half the box sizes. Two boxes
                        // overlap when the centre distance on each axis is at most their sum, here
                        // widened by 2. Hits count only while the player is active. The loop does
                        // not stop at a hit, so one bullet can clear several entries in one tick.
                        if (this.playerShots[j].active && this.player.active && this.absDiff(this.bullets[this.bulletSlot].posX, this.playerShots[j].posX) <= this.bullets[this.bulletSlot].halfWidth + this.playerShots[j].halfWidth + 2 && this.absDiff(this.bullets[this.bulletSlot].posY, this.playerShots[j].posY) <= this.bullets[this.bulletSlot].halfHeight + this.playerShots[j].halfHeight + 2) {
                            this.bullets[this.bulletSlot].hidden = true;
                            this.playerShots[j].active = false;
                        }
                    }

                    ++this.bullets[this.bulletSlot].frames;
                    // Re-aims at the player every fifth frame while frames is under 60. That is
                    // frames 5, 10 and so on up to 55, eleven turns in all.
                    if (this.bullets[this.bulletSlot].frames % 5 == 0 && this.bullets[this.bulletSlot].frames < 60 && this.player.active) {
                        this.turnHeading12(this.player.posX - this.bullets[this.bulletSlot].posX, this.player.posY - this.bullets[this.bulletSlot].posY, this.bulletSlot);
                    }
                } else if (this.bullets[this.bulletSlot].health == 5) {
                    if (this.bullets[this.bulletSlot].hidden) {
                        continue;
                    }

                    for(j = 0; j < 25; ++j) {
                        if (this.playerShots[j].active && this.player.active && this.absDiff(this.bullets[this.bulletSlot].posX, this.playerShots[j].posX) <= this.bullets[this.bulletSlot].halfWidth + this.playerShots[j].halfWidth && this.absDiff(this.bullets[this.bulletSlot].posY, this.playerShots[j].posY) <= this.bullets[this.bulletSlot].halfHeight + this.playerShots[j].halfHeight) {
                            this.bullets[this.bulletSlot].hidden = true;
                            this.playerShots[j].active = false;
                        }
                    }

                    ++this.bullets[this.bulletSlot].frames;
                    // With the limit at 12, this bullet re-aims only twice, at frames 5 and 10.
                    if (this.bullets[this.bulletSlot].frames % 5 == 0 && this.bullets[this.bulletSlot].frames < 12 && this.player.active) {
                        this.turnHeading8(this.player.posX - this.bullets[this.bulletSlot].posX, this.player.posY - this.bullets[this.bulletSlot].posY, this.bulletSlot);
                    }
                } else if (this.bullets[this.bulletSlot].health == 6) {
                    // Type 6 follows a fixed timeline on frames and is never steered. Frames 0 to
                    // 14 show ammo 0. The box grows to 20 for frames 28 to 34, then shrinks, and
                    // the bullet ends at frame 46. Before frame 22 it keeps whatever box size it
                    // had.
                    if (this.bullets[this.bulletSlot].frames < 15) {
                        this.bullets[this.bulletSlot].ammo = 0;
                    } else if (this.bullets[this.bulletSlot].frames < 22) {
                        this.bullets[this.bulletSlot].ammo = 1;
                    } else if (this.bullets[this.bulletSlot].frames < 25) {
                        this.bullets[this.bulletSlot].halfWidth = 10;
                        this.bullets[this.bulletSlot].halfHeight = 10;
                        this.bullets[this.bulletSlot].ammo = 2;
                    } else if (this.bullets[this.bulletSlot].frames < 28) {
                        this.bullets[this.bulletSlot].halfWidth = 13;
                        this.bullets[this.bulletSlot].halfHeight = 13;
                        this.bullets[this.bulletSlot].ammo = 3;
                    } else if (this.bullets[this.bulletSlot].frames < 35) {
                        this.bullets[this.bulletSlot].halfWidth = 20;
                        this.bullets[this.bulletSlot].halfHeight = 20;
                        this.bullets[this.bulletSlot].ammo = 4;
                    } else if (this.bullets[this.bulletSlot].frames < 40) {
                        this.bullets[this.bulletSlot].halfWidth = 17;
                        this.bullets[this.bulletSlot].halfHeight = 17;
                        this.bullets[this.bulletSlot].ammo = 5;
                    } else if (this.bullets[this.bulletSlot].frames < 43) {
                        this.bullets[this.bulletSlot].halfWidth = 13;
                        this.bullets[this.bulletSlot].halfHeight = 13;
                        this.bullets[this.bulletSlot].ammo = 6;
                    } else if (this.bullets[this.bulletSlot].frames < 46) {
                        this.bullets[this.bulletSlot].ammo = 7;
                    } else {
                        this.bullets[this.bulletSlot].active = false;
                    }

                    ++this.bullets[this.bulletSlot].frames;
                } else if (this.bullets[this.bulletSlot].health == 7) {
                    if (this.bullets[this.bulletSlot].hidden) {
                        continue;
                    }

                    for(j = 0; j < 25; ++j) {
                        if (this.playerShots[j].active && this.player.active && this.absDiff(this.bullets[this.bulletSlot].posX, this.playerShots[j].posX) <= this.bullets[this.bulletSlot].halfWidth + this.playerShots[j].halfWidth && this.absDiff(this.bullets[this.bulletSlot].posY, this.playerShots[j].posY) <= this.bullets[this.bulletSlot].halfHeight + this.playerShots[j].halfHeight) {
                            this.bullets[this.bulletSlot].hidden = true;
                            this.playerShots[j].active = false;
                        }
                    }

                    ++this.bullets[this.bulletSlot].frames;
                    if (this.bullets[this.bulletSlot].frames % 5 == 0 && this.bullets[this.bulletSlot].frames < 60 && this.player.active) {
                        this.turnHeading8(this.player.posX - this.bullets[this.bulletSlot].posX, this.player.posY - this.bullets[this.bulletSlot].posY, this.bulletSlot);
                    }
                }

                // Bounds are inclusive: x from 0 to 240 and y from 0 to 285. Movement happens
                // after this check, so a bullet that steps outside is removed on the following
                // tick.
                if (this.bullets[this.bulletSlot].posY > screenHeight || this.bullets[this.bulletSlot].posX < 0 || this.bullets[this.bulletSlot].posX > screenWidth || this.bullets[this.bulletSlot].posY < 0) {
                    this.bullets[this.bulletSlot].active = false;
                    continue;
                }

                // velX is the x part of the velocity and velY the y part. Both are scaled
                // by moveSpeed.
                this.bullets[this.bulletSlot].posX += this.bullets[this.bulletSlot].moveSpeed * this.bullets[this.bulletSlot].velX;
                this.bullets[this.bulletSlot].posY += this.bullets[this.bulletSlot].moveSpeed * this.bullets[this.bulletSlot].velY;
            }
        }

    }

    // Advances the animation script of the current actor and applies its movement.
    private void updateEnemyScript() {
        // Once the script passes a threshold step, these jump scriptStep back to an earlier step. The
        // script repeats while the flag or energy value holds. stepTick is zeroed so the restarted
        // step runs its full length.
        if (this.enemies[this.actorIndex].isBoss) {
            if (this.level == 1) {
                if (this.midBossActive && this.enemies[this.actorIndex].scriptStep > 9) {
                    this.enemies[this.actorIndex].scriptStep = 2;
                    this.enemies[this.actorIndex].stepTick = 0;
                } else if (this.finalBossActive && this.enemies[this.actorIndex].scriptStep > 12) {
                    this.enemies[this.actorIndex].scriptStep = 3;
                    this.enemies[this.actorIndex].stepTick = 0;
                }
            } else if (this.level == 2) {
                if (this.enemies[this.actorIndex].energy == 16) {
                    if (this.enemies[this.actorIndex].scriptStep > 6) {
                        this.enemies[this.actorIndex].scriptStep = 2;
                        this.enemies[this.actorIndex].stepTick = 0;
                    }
                } else if (this.enemies[this.actorIndex].energy == 19) {
                    if (this.enemies[this.actorIndex].scriptStep > 11) {
                        this.enemies[this.actorIndex].scriptStep = 2;
                        this.enemies[this.actorIndex].stepTick = 0;
                    }
                } else if (this.enemies[this.actorIndex].scriptStep > 3) {
                    this.enemies[this.actorIndex].scriptStep = 2;
                    this.enemies[this.actorIndex].stepTick = 0;
                }
            } else if (this.level == 3) {
                if (this.midBossActive && this.enemies[this.actorIndex].scriptStep > 11) {
                    this.enemies[this.actorIndex].scriptStep = 2;
                    this.enemies[this.actorIndex].stepTick = 0;
                } else if (this.finalBossActive && this.enemies[this.actorIndex].scriptStep > 5) {
                    this.enemies[this.actorIndex].scriptStep = 2;
                    this.enemies[this.actorIndex].stepTick = 0;
                }
            }
        }

        switch(this.level) {
            case 1:
                // Entry 2 of a row is the last step number and entry 3 is the type. Step s reads
                // frame, length and event from entries 3s+2 to 3s+4, so step 2 reads entries 8, 9
                // and 10.
                this.scriptFrame = AnimationTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 2];
                this.frameLength = AnimationTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 3];
                this.frameEvent = AnimationTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 4];
                this.frameType = AnimationTable.table[this.enemies[this.actorIndex].health][3];
                this.frameLast = AnimationTable.table[this.enemies[this.actorIndex].health][2];
                break;
            case 2:
                this.scriptFrame = RowTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 2];
                this.frameLength = RowTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 3];
                this.frameEvent = RowTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 4];
                this.frameType = RowTable.table[this.enemies[this.actorIndex].health][3];
                this.frameLast = RowTable.table[this.enemies[this.actorIndex].health][2];
                break;
            case 3:
                this.scriptFrame = ActionTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 2];
                this.frameLength = ActionTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 3];
                this.frameEvent = ActionTable.table[this.enemies[this.actorIndex].health][this.enemies[this.actorIndex].scriptStep * 3 + 4];
                this.frameType = ActionTable.table[this.enemies[this.actorIndex].health][3];
                this.frameLast = ActionTable.table[this.enemies[this.actorIndex].health][2];
        }

        // A script step lasts frameLength + 1 ticks. With frameLength 3, stepTick counts 0, 1, 2 and
        // 3, and the step advances on the fourth tick. The frame values were read before
        // advancing, so that tick still moves with the old step's frame.
        if (this.enemies[this.actorIndex].stepTick == this.frameLength) {
            if (this.frameEvent != 0) {
                this.spawnEnemyBullets(this.frameType, this.frameEvent);
            }

            // On the last step the actor is ended before it moves. An event on that step has
            // already been spawned above.
            if (this.enemies[this.actorIndex].scriptStep == this.frameLast) {
                this.enemies[this.actorIndex].active = false;
                return;
            }

            ++this.enemies[this.actorIndex].scriptStep;
            // Set to -1 so the increment below brings it to 0. In this method, stepTick is 0 after
            // that increment only on this advancing tick, and the frame 38 check relies on that.
            this.enemies[this.actorIndex].stepTick = -1;
        }

        Spawnable actor = this.enemies[this.actorIndex];
        ++actor.stepTick;
        switch(this.frameType) {
            case 0:
                if (this.scriptFrame == 27) {
                    this.enemies[this.actorIndex].won = true;
                } else {
                    this.enemies[this.actorIndex].won = false;
                }
                break;
            case 1:
                if (this.scriptFrame == 26) {
                    actor = this.enemies[this.actorIndex];
                    actor.posY += 5;
                    // Returns before the shared adjustment and the movement switch, so on this
                    // frame the actor moves exactly 5 down.
                    return;
                }
                break;
            case 4:
                // Because stepTick is 0 only on the tick the script advanced, won stays false on that
                // tick.
                if (this.scriptFrame == 38 && this.enemies[this.actorIndex].stepTick != 0) {
                    this.enemies[this.actorIndex].won = true;
                } else {
                    this.enemies[this.actorIndex].won = false;
                }
                break;
            case 12:
                if (this.scriptFrame == 30) {
                    this.enemies[this.actorIndex].ammo = 1;
                } else if (this.scriptFrame == 31) {
                    this.enemies[this.actorIndex].ammo = 2;
                } else if (this.scriptFrame == 32) {
                    this.enemies[this.actorIndex].ammo = 3;
                }
                break;
            case 23:
            case 51:
                if (this.scriptFrame == 11) {
                    this.enemies[this.actorIndex].ammo = 0;
                } else if (this.scriptFrame == 33) {
                    this.enemies[this.actorIndex].ammo = 1;
                } else {
                    this.enemies[this.actorIndex].ammo = 2;
                }
                break;
            case 24:
                switch(this.scriptFrame) {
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
        if ((this.midBossActive || this.finalBossActive || this.levelCleared) && (this.scriptFrame <= 8 || this.scriptFrame == 27)) {
            actor = this.enemies[this.actorIndex];
            --actor.posY;
        }

        // Movement uses the actor's moveSpeed as pixels per tick. Frames without a case here, such as
        // 26 outside type 1, leave the position unchanged.
        switch(this.scriptFrame) {
            case 0:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed;
                ++actor.posY;
                break;
            case 1:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed;
                ++actor.posY;
                break;
            case 2:
            case 30:
            case 31:
            case 32:
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed;
                ++actor.posY;
                break;
            case 3:
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed;
                ++actor.posY;
                break;
            // Diagonal frames move moveSpeed - 1 on each axis, so with moveSpeed 4 that is 3 and 3 instead
            // of 4.
            case 4:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed - 1;
                ++actor.posY;
                break;
            case 5:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed - 1;
                ++actor.posY;
                break;
            case 6:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed - 1;
                ++actor.posY;
                break;
            case 7:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed - 1;
                ++actor.posY;
                break;
            case 8:
            case 34:
                actor = this.enemies[this.actorIndex];
                ++actor.posY;
                break;
            case 9:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed;
                break;
            case 10:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed;
                break;
            case 11:
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed;
                break;
            case 12:
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed;
                break;
            case 13:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed - 1;
                break;
            case 14:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed - 1;
                break;
            case 15:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed - 1;
                break;
            case 16:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed - 1;
                break;
            case 17:
                if (this.frameType == 4) {
                    // Keeps frames within 0 to 15; 12 + 4 wraps to 0.
                    this.enemies[this.actorIndex].frames = (this.enemies[this.actorIndex].frames + 4) % 16;
                }
                break;
            // Frames 18 to 25 move moveSpeed - 3 on one axis and moveSpeed - 1 on the other. With moveSpeed 4,
            // frame 18 moves 1 right and 3 down.
            case 18:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed - 3;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed - 1;
                break;
            case 19:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed - 3;
                break;
            case 20:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed - 3;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed - 1;
                break;
            case 21:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY += this.enemies[this.actorIndex].moveSpeed - 3;
                break;
            case 22:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed - 3;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed - 1;
                break;
            case 23:
                actor = this.enemies[this.actorIndex];
                actor.posX += this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed - 3;
                break;
            case 24:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed - 3;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed - 1;
                break;
            case 25:
                actor = this.enemies[this.actorIndex];
                actor.posX -= this.enemies[this.actorIndex].moveSpeed - 1;
                actor = this.enemies[this.actorIndex];
                actor.posY -= this.enemies[this.actorIndex].moveSpeed - 3;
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
        this.dialogText = this.wrapText(this.font, "在坚果银河的林德系内的阿蒙帝国行星,已经被考拉帝国毁灭了。阿蒙和夫人, 战士, 正在尝试找到提高力量的方法，并警告她的盟友行星即将到来危险。 然而，她的努力似乎白费了。当时间机器在盟友星球着陆的时候。 同时，敌人也采取了新的攻击。 考拉 帝国已经侵入了星球，并正在展开疯狂的毁灭行动。一个预言者同时也是龙的国王，预言附近一个星星落下，而且只有藉由它的帮助，才能结束大混乱的时代。 阿蒙找到这个预言者，并且在他的帮助下开始了永无休止的旅程", 215);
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
                // 0 health, 4 level, 8 to 24 inventory[0] to [4], 28 itemCount, 32 selectedItem and 36 power.
                // saveProgress writes the same order.
                buffer = this.recordStore.getRecord(slot + 1);
                this.player.health = this.readInt(buffer, 0);
                this.player.level = this.readInt(buffer, 4);
                this.inventory[0] = this.readInt(buffer, 8);
                this.inventory[1] = this.readInt(buffer, 12);
                this.inventory[2] = this.readInt(buffer, 16);
                this.inventory[3] = this.readInt(buffer, 20);
                this.inventory[4] = this.readInt(buffer, 24);
                this.itemCount = this.readInt(buffer, 28);
                this.selectedItem = this.readInt(buffer, 32);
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
            this.savedHealth = this.player.health;
            this.savedScore = this.player.level;
            this.savedItem0 = this.inventory[0];
            this.savedItem1 = this.inventory[1];
            this.savedItem2 = this.inventory[2];
            this.savedItem3 = this.inventory[3];
            this.savedItem4 = this.inventory[4];
            this.savedItemCount = this.itemCount;
            this.savedSelectedItem = this.selectedItem;
            this.savedPower = this.player.power;

            try {
                this.recordStore = RecordStore.openRecordStore("dragon1", true);
                buffer = new byte[40];
                this.writeInt(buffer, 0, this.savedHealth);
                this.writeInt(buffer, 4, this.savedScore);
                this.writeInt(buffer, 8, this.savedItem0);
                this.writeInt(buffer, 12, this.savedItem1);
                this.writeInt(buffer, 16, this.savedItem2);
                this.writeInt(buffer, 20, this.savedItem3);
                this.writeInt(buffer, 24, this.savedItem4);
                this.writeInt(buffer, 28, this.savedItemCount);
                this.writeInt(buffer, 32, this.savedSelectedItem);
                this.writeInt(buffer, 36, this.savedPower);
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

            this.savedHealth = this.player.health;
            this.savedScore = this.player.level;
            this.savedItem0 = this.inventory[0];
            this.savedItem1 = this.inventory[1];
            this.savedItem2 = this.inventory[2];
            this.savedItem3 = this.inventory[3];
            this.savedItem4 = this.inventory[4];
            this.savedItemCount = this.itemCount;
            this.savedSelectedItem = this.selectedItem;
            this.savedPower = this.player.power;

            try {
                this.recordStore = RecordStore.openRecordStore("dragon1", true);
                buffer = new byte[40];
                this.writeInt(buffer, 0, this.savedHealth);
                this.writeInt(buffer, 4, this.savedScore);
                this.writeInt(buffer, 8, this.savedItem0);
                this.writeInt(buffer, 12, this.savedItem1);
                this.writeInt(buffer, 16, this.savedItem2);
                this.writeInt(buffer, 20, this.savedItem3);
                this.writeInt(buffer, 24, this.savedItem4);
                this.writeInt(buffer, 28, this.savedItemCount);
                this.writeInt(buffer, 32, this.savedSelectedItem);
                this.writeInt(buffer, 36, this.savedPower);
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

	/**
	 * Reads a big-endian int from buffer[start..start+3]. Each byte is masked with 0xFF so that
	 * negative bytes do not sign-extend. For example, bytes 00 00 01 2C give 300. start + 3 must
	 * be inside the array.
	 */
	private int readInt(byte[] buffer, int start) {
		return ((buffer[start + 0] & 0xFF) << 24)
				| ((buffer[start + 1] & 0xFF) << 16)
				| ((buffer[start + 2] & 0xFF) << 8)
				| ((buffer[start + 3] & 0xFF) << 0);
	}

	/**
	 * Writes value big-endian into buffer[start..start+3], the reverse of readInt. A write
	 * followed by a read returns any int unchanged, negatives included.
	 */
	private void writeInt(byte[] buffer, int start, int value) {
		buffer[start + 0] = (byte) ((value >> 24) & 0xFF);
		buffer[start + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[start + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[start + 3] = (byte) ((value >> 0) & 0xFF);
	}

	/**
	 * Draws one frame for the current screen value; values with no case draw nothing. The clip is
	 * reset to the full 240x285 area first, because helpers narrow it and leave it that way.
	 */
	protected void paint(Graphics g) {
		this.backBuffer = g;
		updateSoftKeys();

		g.setClip(0, 0, screenWidth, screenHeight);
		switch (screen) {
		case 1:
			initBuffer(g);
			break;
		case 2:
			drawBackground(g);
			if (chainActive) {
				drawChain(g);
			}

			paintSprites(g);
			drawBullets(g);
			drawSplash(g);
			if (introDone) {
				drawMenu(g, titleMenuLabels, cursor, 1, (titleMenuLabels.length - 1),
						0xCFFFFF, 0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);

				drawSubMenus(g);
			}

			drawSoftKeys(g);
			break;

		case 3:
			if (menuOpen) {

				// After gameOver the menu starts at item 1 and shows one fewer row, which hides
				// item 0. A cursor below 1 is clamped by drawMenu.
				drawMenu(g, gameMenuLabels, cursor, gameOver ? 1 : 0,
						gameOver ? (gameMenuLabels.length - 1)
								: gameMenuLabels.length, 0xCFFFFF, 0x404040, 0,
						0xFFFFFF, 0, 0x80FFFF, -1);
				drawSubMenus(g);

				drawSoftKeys(g);

				break;
			}
			// A dialog in sceneType 1 does not take this path. It falls through to the gameplay
			// layers and gets its overlay at the end of this case.
			if (inScene && sceneType != 1) {
				drawSkipFrame(g);
				drawDialogScreen(g);

				break;
			}
			if (level == 1 && stage == 0) {
				drawBlackScreen(g);

				break;
			}
			drawBackground(g);
			// levelTables is indexed by level - 1, so level must be at least 1 on this path.
			if (!inScene || levelTables[level - 1][dialogPage] == 2
					|| level == 3) {
				paintSprites(g);
				drawExplosions(g);

			}
			if (level == 1 && chainActive) {
				drawChain(g);

			}
			// Layers are painted in order, so later calls cover earlier ones. The HUD, bars and
			// game over are drawn last so they stay on top.
			if (!player.hidden) {
				if (chargeShotActive) {
					drawChargeShot(g);

				}
				if (specialActive) {
					drawSpecial(g);
				}
				if (specialEnding) {
					drawSpecialEnd(g);
				}
				if (bombActive) {
					drawBomb(g);
				}
			}

			drawPlayerShots(g);
			drawBullets(g);
			if (!inScene) {
				drawDrops(g);
			}
			if (!gameOver) {
				if (!inScene) {
					drawPlayerEffects(g);
				}
				if (levelCleared) {
					drawLevelClear(g);
				}
				// The start text is shown only during the first 25 frames.
				if (frame < 25) {
					drawStartText(g);
				}

			}

			if (!inScene) {
				drawItemCursor(g);
				drawSlots(g);

			}

			drawHud(g);
			drawHealthBar(g);

			if (!inScene) {
				drawChargeBar(g);
			}

			if (gameOver) {
				drawGameOver(g);
			}

			if (!(gameOver) && sceneType == 1 && inScene) {
				drawSkipHint(g);
				drawFooterText(g);
			}
			break;

		case 4:
			drawBorderFrame(g);
			drawResult(g, tallyStep);
			if (menuOpen) {
				drawMenu(g, gameMenuLabels, cursor, 0, gameMenuLabels.length,
						0xCFFFFF, 0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);
				drawSubMenus(g);
			}

			drawSoftKeys(g);
			break;

		case 6:
			drawHelpScreen(g);

			drawSoftKeys(g);

			break;

		case 7:
			drawAboutScreen(g);

			drawSoftKeys(g);

			break;

		case 8:
			drawScoreScreen(g);

			drawSoftKeys(g);

			break;

		// The SMS prompt screens draw no soft key bar.
		case 777:
			g.setColor(0x78BAD8);
			g.fillRect(0, 0, 240, 285);
			g.setColor(0xFF0000);
			g.drawString("按#键可发送短信", 120, 102, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("来增加您的关卡数.", 120, 122, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("短信资费: 1元/条.", 120, 142, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("按*键取消返回游戏", 120, 162, Graphics.BOTTOM
					| Graphics.HCENTER);
			break;

		case 778:
			g.setColor(0x78BAD8);
			g.fillRect(0, 0, 240, 285);
			g.setColor(0xFF0000);
			g.drawString("按#键可发送短信", 120, 102, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("来增加您的生命.", 120, 122, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("短信资费: 1元/条.", 120, 142, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("按*键取消返回游戏", 120, 162, Graphics.BOTTOM
					| Graphics.HCENTER);
			break;

		default:
			break;
		}
	}

	private void drawBlackScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private void drawScoreScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(boldFont);
		g.setColor(0xFF0000);
		g.drawString("得分", (screenWidth - defaultFont.stringWidth("得分")) / 2, 20,
				Graphics.TOP | Graphics.LEFT);

		g.setFont(font);
		g.setColor(0xFFFFFF);
		// highScores must hold at least 4 entries. The rows are 28 px apart starting at y 40.
		for (int i = 0; i < 4; i++) {
			g.drawString((i + 1) + ".", 16, 40 + i * 28, 0);
			g.drawString(highScores[i] + " " + "分", 32, 40 + i * 28, 0);
		}
	}

	private void drawAboutScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(boldFont);
		g.setColor(0xFF0000);
		g.drawString("关于", (screenWidth - defaultFont.stringWidth("关于")) / 2, 20,
				Graphics.TOP | Graphics.LEFT);

		g.setColor(0xFFFFFF);
		g.drawString(version, (screenWidth - defaultFont.stringWidth(version)) / 2,
				80, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The bar fills from bottomY to the bottom of the screen. The right label is right-aligned by
	 * subtracting its width from 240. The clip is reset because callers such as drawHelpScreen
	 * leave a narrower one.
	 */
	private void drawSoftKeys(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0x499090);
		g.fillRect(0, bottomY, screenWidth, screenHeight - bottomY);

		g.setColor(0x000000);
		g.setFont(font);
		if (leftLabel != null) {
			g.drawString(leftLabel, 2, screenHeight - defaultFont.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		if (bottomCaption != null) {
			g.drawString(bottomCaption, screenWidth - defaultFont.stringWidth(bottomCaption),
					screenHeight - defaultFont.getHeight(), Graphics.TOP
							| Graphics.LEFT);
		}
	}

	private void drawHelpScreen(Graphics g) {
		// The scroll offset uses the same height + 1 step as drawTextLines, so helpScroll counts
		// in whole lines.
		int y = helpScroll * (font.getHeight() + 1);
		int lines = (bottomY - 20) / font.getHeight();

		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(font);

		drawScrollBar(g, bottomY, 8, helpScroll, helpScroll + lines,
				helpLines.length, 0x000000, 0xC0C0C0, 0xFF);

		g.setColor(0xFF0000);
		g.drawString("帮助", (screenWidth - defaultFont.stringWidth("帮助")) / 2,
				4 - y, Graphics.TOP | Graphics.LEFT);

		g.setColor(0xFFFFFF);
		// The help text is clipped to the left of x 166 and above the soft key bar.
		g.setClip(0, 0, 166, bottomY);
		drawTextLines(g, 0, bottomY, font, helpLines, 2, 20 - y,
				Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Lines are spaced font height + 1 apart. Lines outside [top, bottom) are skipped but still
	 * move y forward, so a caller scrolls by passing a smaller starting y. Returns the y just
	 * below the last line. For example, with height 15 (step 16), start y -12 and top 0, the first
	 * line is skipped and the second is drawn at 4.
	 */
	public static int drawTextLines(Graphics graphics, int top, int bottom,
			Font font, String[] lines, int x, int y, int flags) {
		int charHeight = (font.getHeight() + 1);

		// only lines whose y lies in [top, bottom) are drawn
		for (int i = 0; i < lines.length; i++) {
			if (top <= y && y < bottom) {
				graphics.drawString(lines[i], x, y, flags);
			}
			y += charHeight;
		}

		return y;
	}

	/**
	 * total must be nonzero because it divides both ends of the thumb. The thumb covers
	 * height*first/total to height*last/total. For example, height 200, first 5, last 15 and total
	 * 40 give a top of 25 and a bottom of 75, so the thumb is filled 48 px tall starting at y 26.
	 */
	public void drawScrollBar(Graphics g, int height, int width, int first,
			int last, int total, int borderColor, int innerColor,
			int thumbColor) {
		int thumbTop = height * first / total;

		// Clamped so the last page does not push the thumb past the bottom of the track.
		if (last > total) {
			last = total;
		}

		g.setColor(borderColor);
		g.fillRect(screenWidth - width, 0, width, height);

		g.setColor(innerColor);
		g.fillRect(screenWidth - width, 0 + 1, width - 2, height - 2);

		g.setColor(thumbColor);
		g.fillRect(screenWidth - width, thumbTop + 1, width - 2, height * last
				/ total - thumbTop - 2);
	}

	private void drawSubMenus(Graphics g) {
		if (dialogOpen) {
			drawMenu(g, difficultyLabels, difficultyCursor, 0, 2, 0xCFFFFF,
					0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);
		}

		if (loadDifficultyOpen) {
			drawMenu(g, difficultyLabels, difficultySel, 0, 2, 0xCFFFFF,
					0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);
		}

		if (levelPickerOpen) {
			// The number of selectable levels comes from saveData. If saveData[2] is nonzero it is
			// saveData[3] + 1, otherwise saveData[0] + 1. This count must not exceed
			// levelNames.length (4), and saveData needs at least 4 bytes.
			drawMenu(g, levelNames, cursorIndex, 0, (saveData[2] != 0) ? (saveData[3] + 1)
					: (saveData[0] + 1), 0xCFFFFF, 0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);
		}

		if (soundPanelOpen) {
			// soundOnItems is shown only when saveData[1] is exactly 1.
			drawMenu(g, (saveData[1] != 0x01) ? soundOffItems : soundOnItems,
					soundPanelCursor, 0, 2, 0xCFFFFF, 0x404040, 0, 0xFFFFFF, 0,
					0x80FFFF, -1);
		}
	}

	/**
	 * Draws a menu anchored so its bottom edge sits on bottomY and it grows upward. The 7 extra
	 * pixels are the panel border: the text starts 3 px below the top and 4 px remain below it.
	 * firstIndex + visibleCount must not exceed items.length. selectedIndex must be a valid item
	 * index.
	 */
	protected void drawMenu(Graphics g, String[] items, int selectedIndex,
			int firstIndex, int visibleCount, int panelBorderColor, int panelShadowColor,
			int panelInnerColor, int panelCoreColor, int textColor,
			int selectionRectColor, int selectionTextColor) {
		int menuHeight = visibleCount * font.getHeight() + 7;

		if (selectedIndex < firstIndex) {
			selectedIndex = firstIndex;
		}

		// shrink the menu to fit above the soft key bar and scroll to the selection
		if (menuHeight > bottomY) {
			// When the menu is too tall, fewer rows are shown and the window scrolls so the
			// selection becomes the last visible row. For example, with a font height of 20,
			// bottomY 100 and 5 items, the height would be 107. That gives 4 rows and a height of
			// 87, and with selection 4 the window starts at firstIndex 1.
			visibleCount = (bottomY - 7) / font.getHeight();
			menuHeight = visibleCount * font.getHeight() + 7;
			if (selectedIndex - firstIndex >= visibleCount) {
				firstIndex = selectedIndex - visibleCount + 1;
			}
		}

		drawPanel(g, bottomY, menuHeight, panelBorderColor, panelShadowColor,
				panelInnerColor, panelCoreColor);

		g.setColor(selectionRectColor);
		g.fillRect(3, bottomY - menuHeight + 3 + font.getHeight()
				* (selectedIndex - firstIndex), 229, font.getHeight());

		g.setFont(font);
		g.setColor(textColor);
		int itemY = bottomY - menuHeight + 3;
		for (int index = firstIndex; index < firstIndex + visibleCount; index++) {
			g.drawString(items[index], 10, itemY, Graphics.TOP
					| Graphics.LEFT);
			itemY += font.getHeight();
		}

		// -1 turns off the second pass. Otherwise the selected item is drawn again in
		// panelBorderColor over the selection bar.
		if (selectionTextColor != -1) {
			g.setColor(panelBorderColor);
			g.drawString(items[selectedIndex], 10, bottomY - menuHeight + 3
					+ font.getHeight() * (selectedIndex - firstIndex), Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * These are nested rectangles, each inset from the last. The innermost starts 3 px in, which
	 * is where drawMenu places its text and selection bar. The bottomY parameter hides the field
	 * of the same name.
	 */
	public void drawPanel(Graphics g, int bottomY, int menuHeight,
			int outerColor, int shadowColor, int innerColor, int coreColor) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(outerColor);
		g.fillRect(0, bottomY - menuHeight, screenWidth, menuHeight);
		g.setColor(shadowColor);
		g.fillRect(4, bottomY - menuHeight + 4, 234,
				menuHeight - 5);
		g.setColor(innerColor);
		g.fillRect(2, bottomY - menuHeight + 2, 234,
				menuHeight - 5);
		g.setColor(coreColor);
		g.fillRect(3, bottomY - menuHeight + 3, 230,
				menuHeight - 7);
	}

	private void drawDialogScreen(Graphics g) {
		g.setColor(0xFFFFFF);
		g.setFont(font);

		g.setClip(10, 18, 230, 243);

		if (sceneType == 0) {
			// The dialog scrolls up one pixel per sceneTick. Only lines whose y falls in [20, 255)
			// are drawn.
			drawTextLines(g, 20, 255, font, dialogText, 11, 20
					- sceneTick, Graphics.TOP | Graphics.LEFT);
		} else {
			drawEndingScreen(g);
		}
	}

	private void drawEndingScreen(Graphics g) {
		if (sceneTick > 120) {
			g.drawImage(images[139], 23, 15, 0);
		}
		g.setFont(font);

		// text fades in and out over a 120-frame cycle
		int frameInCycle = sceneTick % 120;

		if (frameInCycle < 5) {
			g.setColor(0x000000);
		} else if (frameInCycle < 10) {
			g.setColor(0x444444);
		} else if (frameInCycle < 20) {
			g.setColor(0x888888);
		} else if (frameInCycle < 30) {
			g.setColor(0xCCCCCC);
		} else if (frameInCycle < 70) {
			g.setColor(0xFFFFFF);
		} else if (frameInCycle < 80) {
			g.setColor(0xCCCCCC);
		} else if (frameInCycle < 90) {
			g.setColor(0x888888);
		} else if (frameInCycle < 100) {
			g.setColor(0x444444);
		} else {
			g.setColor(0x000000);
		}

		// The text is shown before tick 100 and the closing line after tick 120, with nothing
		// in between. From tick 121 the closing line follows the same fade cycle, starting dark.
		if (sceneTick < 100) {
			drawTextLines(g, 40, 180, font, dialogText, 88, 60,
					Graphics.TOP | Graphics.HCENTER);
		} else if (sceneTick > 120) {
			g.drawString("继续......", (screenWidth - defaultFont.stringWidth("继续......")) / 2,
					170, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawFooterText(Graphics g) {
		drawFooterFrame(g);

		g.setColor(0xFFFFFF);
		g.setFont(smallFont);
		// Each dialogPage step moves the text up by two line heights. Only lines whose y is in
		// [247, 265) are drawn.
		drawTextLines(g, 247, 265, smallFont, dialogText, 8,
				170 - (smallFont.getHeight() + 1) * dialogPage * 2,
				Graphics.TOP | Graphics.LEFT);
	}

	private void drawFooterFrame(Graphics g) {
		{
			drawClippedImage(g, 0, 236, images[72], 0, 0,
					33, 48);
		}
		{
			drawClippedImage(g, 24, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 37, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 50, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 64, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 77, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 90, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 103, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 116, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 129, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 142, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 155, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 168, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 181, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 194, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 207, 236, images[72], 15, 0,
					33, 48);
		}

	}

	private void drawBorderFrame(Graphics g) {
		g.setColor(0x000000);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);// clear screen
		// top left corner
		{
			drawClippedImage(g, 6, 6, images[72], 0, 0, 32,
					32);
		}
		// top line
		int borderTopY = 6;
		{
			drawClippedImage(g, 29, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 41, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 53, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 64, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 76, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 88, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 100, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 112, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 124, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 136, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 148, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 160, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 172, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 184, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 196, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		// top right corner
		{
			drawClippedImage(g, 203, 6, images[72], 16, 0,
					32, 32);
		}
		// left line
		{
			drawClippedImage(g, 6, 29, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 41, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 53, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 64, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 76, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 88, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 99, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 111, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 123, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 135, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 147, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 159, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 171, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 183, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 195, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 207, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 219, images[72], 0, 16, 4,
					16);
		} // fill left border line
		// bottom left corner
		{
			drawClippedImage(g, 6, 231, images[72], 0, 16,
					32, 32);
		}
		// right line
		{
			drawClippedImage(g, 231, 29, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 41, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 53, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 64, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 76, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 88, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 100, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 111, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 123, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 135, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 147, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 159, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 171, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 183, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 195, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 207, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 219, images[72], 44, 16,
					4, 16);
		} // fill right border line
		// bottom line
		int borderBottomY = 259;
		{
			drawClippedImage(g, 29, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 41, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 53, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 64, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 76, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 88, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 100, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 112, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 124, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 136, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 148, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 160, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 172, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 184, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 196, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		// bottom right corner
		{
			drawClippedImage(g, 203, 231, images[72], 16, 16,
					32, 32);
		}
	}

	private void drawSkipFrame(Graphics g) {
		g.setColor(0x000000);// set color to black
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0xFFFFFF);// set color to white
		g.setClip(3, 3, 236, 281);
		g.drawLine(3, 3, 236, 3);
		g.drawLine(3, 3, 3, 281);
		g.drawLine(3, 281, 236, 281);
		g.drawLine(236, 3, 236, 281);

		g.drawLine(5, 5, 234, 5);
		g.drawLine(5, 5, 5, 279);
		g.drawLine(5, 279, 234, 279);
		g.drawLine(234, 5, 234, 279);

		// The hint blinks with an 8-frame period: 4 frames on, 4 frames off.
		if ((sceneTick / 4) % 2 == 0) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawString("略过: *", 14, screenHeight - defaultFont.getHeight() - 6,
					0);
		}
	}

	private void drawSkipHint(Graphics g) {
		// A levelTables value of 0 puts image 70 at x 120 and a value of 1 puts image 69 at x 0,
		// both centered vertically. Any other value draws no image.
		if (levelTables[level - 1][dialogPage] == 0) {
			g.drawImage(images[70], 120,
					(screenHeight - images[70].getHeight()) / 2,
					0);
		} else if (levelTables[level - 1][dialogPage] == 1) {
			g.drawImage(images[69], 0,
					(screenHeight - images[69].getHeight()) / 2,
					0);
		}

		// Blinks on pageTick with the same 4-on, 4-off period.
		if ((pageTick / 4) % 2 == 0) {
			g.setColor(0xffffff);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawString("略过: *", 6, 235 - defaultFont.getHeight(), 0);
		}
	}

    /**
     * Draws the result screen up to line revealStep. Values below 1 draw nothing and values above 11
     * draw the whole screen. The graphics font is left as boldFont.
     */
    private void drawResult(Graphics g, int revealStep) {
        int step = revealStep;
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
            drawNumber(g, 140, 236, player.level);

        case 10:
            drawOutlinedText(g, 70, 285, "\u603B\u5171 : ", 16719872, 7942929);
            // fall through
        case 9:
            drawNumber(g, 140, 205, scoreBeforeBonus);

        case 8:
            drawOutlinedText(g, 70, 245, "\u5F97\u5206 : ", 7339884, 230144);
            // fall through
        case 7:
            drawOutlinedText(g, 70, 205, "=", 7339884, 230144);
            drawNumber(g, 140, 165, lifeBonus);

        case 6:
            drawResultHealthBar(g);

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
            g.setFont(boldFont);
            drawOutlinedText(g, 57, 23, "\u5173\u5361 " + (level - 1), 16579836, 254);
            drawOutlinedText(g, 160, 24, "\u7ED3\u679C", 16579836, 254);
        }
    }

    /**
     * Clamping writes back to player.power, so drawing the bar raises a negative power to 0. For
     * example, power 15 fills a bar 42 px wide.
     */
    private void drawResultHealthBar(Graphics g) {
        if (player.power < 0) {
            player.power = 0;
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
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(images[71], (screenWidth - images[71].getWidth()) / 2, (screenHeight - images[71].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        this.backdrop = Image.createImage(screenWidth, screenHeight);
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
        g.drawImage(images[71], (screenWidth - images[71].getWidth()) / 2, (screenHeight - images[71].getHeight()) / 2, 0);
    }

    // renders three rows of the tile map into one of the six strip buffers
    private void buildTiles(int frame) {
        try {
            if (frame % 3 == 1) {
                newestStrip = (byte) ((frame - 1) / 3 % 6);
                for (int row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        // The start row drops by 3 per group of three frames. For example, frame 1
                        // draws rows 98 to 100 into slot 0, and frame 4 draws rows 95 to 97 into
                        // slot 1.
                        byte tile = LevelData.firstTileMap[(row + (98 - 3 * ((frame - 1) / 3))) * 11 + col];
                        // The first sheet is 12 tiles wide. The others are 8 and 18, matching the
                        // divisors below.
                        drawClippedImage(blockGraphics[newestStrip], 22 * col, 22 * row, images[87], 22 * (tile % 12), 22 * (tile / 12), 22, 22);
                    }
                }
                return;
            }

            if (frame % 3 == 2) {
                newestStrip = (byte) ((frame - 1) / 3 % 6);
                for (int row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        byte tile = LevelData.secondTileMap[(row + (105 - 3 * ((frame - 2) / 3))) * 11 + col];
                        drawClippedImage(blockGraphics[newestStrip], 22 * col, 22 * row, images[103], 22 * (tile % 8), 22 * (tile / 8), 22, 22);
                    }
                }
                return;
            }

            if (frame % 3 == 0) {
                newestStrip = (byte) ((frame - 1) / 3 % 6);
                for (int row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        byte tile = LevelData.thirdTileMap[(row + (108 - 3 * ((frame - 3) / 3))) * 11 + col];
                        drawClippedImage(blockGraphics[newestStrip], 22 * col, 22 * row, images[120], 22 * (tile % 18), 22 * (tile / 18), 22, 22);
                    }
                }
                return;
            }
        } catch (Exception ignored) {
        }

    }

    private void drawBackground(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (!player.active) {
            bombActive = false;
        }

        // the background flickers while the bomb runs
        if (bombActive && (bombTimer % 16 == 0 || bombTimer % 16 == 1 || bombTimer % 16 == 4 || bombTimer % 16 == 5 || bombTimer % 16 == 6 || bombTimer % 16 == 7 || bombTimer % 16 == 10 || bombTimer % 16 == 11)) {
            return;
        }

        index = 5;
        while (index >= 0) {
            // Six 66 px strips stacked in a ring, offset by scrollOffset - 80. For example, with
            // newestStrip 0, strip 0 is at the top and strip 5 is 66 px below it.
            g.drawImage(this.blockImages[index], 0, (6 - index + this.newestStrip) % 6 * 66 + this.scrollOffset - 80, 0);
            --index;
        }
    }

    private void drawPlayerEffects(Graphics g) {
        // Cycles 0 to 11. Ticks 0-3, 4-5, 6-10 and 11 pick frames 1, 2, 3, 2 of the set chosen by
        // player.health / 3.
        ++playerAnimTick;
        if (playerAnimTick >= 12) {
            playerAnimTick = 0;
        }

        if (playerAnimTick < 4 && canAttack()) {
            g.drawImage(this.images[1 + 3 * (player.health / 3)], player.posX - 16, player.posY - 16, 0);
        } else if (playerAnimTick < 6 && canAttack()) {
            g.drawImage(this.images[2 + 3 * (player.health / 3)], player.posX - 16, player.posY - 16, 0);
        } else if (playerAnimTick < 11 && canAttack()) {
            g.drawImage(this.images[3 + 3 * (player.health / 3)], player.posX - 16, player.posY - 16, 0);
        } else if (playerAnimTick <= 12 && canAttack()) {
            g.drawImage(this.images[2 + 3 * (player.health / 3)], player.posX - 16, player.posY - 16, 0);
        }

        if (recovering) {
            // At 23 the counter is set to -1 so the increment below leaves it at 0 for the next
            // use.
            if (recoverTicks > 22) {
                recovering = false;
                recoverTicks = -1;
            }
            ++recoverTicks;
        }

        if (upgradeFlash && player.pickupFlash) {
            // Frames 0 to 14 show images 32 to 34, five ticks each. At 15 both flags clear.
            if (player.frames < 15) {
                g.drawImage(this.images[32 + player.frames / 5], player.posX - 20, player.posY - 20, 0);
            } else {
                player.pickupFlash = false;
                this.upgradeFlash = false;
            }
            ++player.frames;
        } else if (player.pickupFlash) {
            if (player.frames < 15) {
                g.drawImage(this.images[35 + player.frames / 5], player.posX - 20, player.posY - 20, 0);
            } else {
                player.pickupFlash = false;
            }
            ++player.frames;
        }

        if (player.hidden) {
            ++player.timer;
            // After 35 ticks the player goes inactive and gameOver is set. drawBackground then turns
            // off the bomb flicker.
            if (player.timer >= 35) {
                player.active = false;
                this.gameOver = true;
            }
        }

        if (shieldActive) {
            // Blinks near the end. It is hidden at 82-84, 88-90 and 94-96, shown at 97-100, and
            // cleared after tick 100. shieldTimer is not reset here.
            if (shieldTimer < 82) {
                g.drawImage(this.images[31], player.posX - 24, player.posY - 24, 0);
            } else if (shieldTimer >= 85) {
                if (shieldTimer < 88) {
                    g.drawImage(this.images[31], player.posX - 24, player.posY - 24, 0);
                } else if (shieldTimer >= 91) {
                    if (shieldTimer < 94) {
                        g.drawImage(this.images[31], player.posX - 24, player.posY - 24, 0);
                    } else if (shieldTimer >= 97) {
                        g.drawImage(this.images[31], player.posX - 24, player.posY - 24, 0);
                    }
                }
            }

            if (shieldTimer >= 100) {
                this.shieldActive = false;
            }

            ++shieldTimer;
        }

        if (player.hitSpark) {
            // player.hitSparkTick serves as the frame counter here. Ticks 0 to 7 show images 65 to 68,
            // two ticks each, then it resets to 0.
            g.drawImage(this.images[65 + this.player.hitSparkTick / 2], player.posX + player.hitSparkX - 8, player.posY + player.hitSparkY - 8, 0);
            ++player.hitSparkTick;
            if (player.hitSparkTick > 7) {
                player.hitSpark = false;
                player.hitSparkTick = 0;
            }
        }

    }

    private void drawChargeShot(Graphics g) {
        // Values above 15 are folded to 13, 14 or 15 with the same remainder mod 3. For example,
        // 20 becomes 14 and draws pairs at 14, 11, 8, 5 and 2.
        chargeShotStep = chargeShotTimer;
        if (chargeShotStep > 15 && chargeShotStep % 3 == 0) {
            chargeShotStep = 15;
        }

        if (chargeShotStep > 15 && chargeShotStep % 3 == 1) {
            chargeShotStep = 13;
        }

        if (chargeShotStep > 15 && chargeShotStep % 3 == 2) {
            chargeShotStep = 14;
        }

        while (chargeShotStep >= 0) {
            // Mirrored pairs that spread 1 px sideways and rise 4 px per step.
            g.drawImage(this.images[pickSprite(chargeShotStep)], player.posX - 7 - chargeShotStep - 16, player.posY - 31 - chargeShotStep * 4, 0);
            g.drawImage(this.images[pickSprite(chargeShotStep)], player.posX + 7 + chargeShotStep - 16, player.posY - 31 - chargeShotStep * 4, 0);
            chargeShotStep -= 3;
        }

        ++chargeShotTimer;
        // After 51 ticks the effect ends and chargeShotActive is cleared.
        if (chargeShotTimer > 50) {
            chargeShotActive = false;
            chargeShotTimer = 0;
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

    private void drawPlayerShots(Graphics g) {
        index = 0;

        while (index < 25) {
            if (playerShots[index].active) {
                // health % 3 picks the size, centred by half its width: 8, 16 or 32 px.
                switch (playerShots[index].health % 3) {
                case 0:
                    this.drawVariant(10, playerShots[index].charge, playerShots[index].posX - 4, playerShots[index].posY - 4);
                    break;
                case 1:
                    this.drawVariant(13, playerShots[index].charge, playerShots[index].posX - 8, playerShots[index].posY - 8);
                    break;
                case 2:
                    this.drawVariant(16, playerShots[index].charge, playerShots[index].posX - 16, playerShots[index].posY - 16);
                }
            }
            ++index;
        }

    }

    private void drawSpecial(Graphics g) {
        // specialTimer counts 8 px rows. For example, 10 draws an 80 px clip of image 23 at
        // posY-88, a full image 24 at posY-56 and a 16 px clip at posY-24.
        rowIndex = specialTimer;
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

    private void drawSpecialEnd(Graphics g) {
        rowIndex = 0;

        while (rowIndex < 6) {
            // Six 32 px segments rise from baseY, all raised 8 px per specialTimer tick.
            g.drawImage(this.images[24], baseX - 16, baseY - rowIndex * 32 - 32 - specialTimer * 8, 0);
            ++rowIndex;
        }

    }

    private void drawBomb(Graphics g) {
        // Runs for 36 ticks, then turns off the bomb flicker in drawBackground.
        if (bombTimer >= 36) {
            this.bombActive = false;
            return;
        }

        delayTicks = bombTimer % 3;
        // The paired +n-n terms cancel. Three rings are placed 72 px apart on the axes and 56 px
        // apart on the diagonals. drawRotated90Frame calls go to backBuffer, not g.
        drawRotated90Frame(25, player.posX - 12,  player.posY + 20 + 36 - 36);
        drawRotated90Frame(25, player.posX - 12,  player.posY - 20 - 36 - 36);
        g.drawImage(this.images[25 + delayTicks], player.posX + 24 + 36 - 36, player.posY - 12, 0);
        g.drawImage(this.images[25 + delayTicks], player.posX - 24 - 36 - 36, player.posY - 12, 0);
        g.drawImage(this.images[28 + delayTicks], player.posX + 16 + 28 - 28, player.posY + 12 + 28 - 28, 0);
        drawRotated90Frame(28, player.posX - 16 - 28 - 28, player.posY + 12 + 28 - 28);
        drawRotated90Frame(28, player.posX + 16 + 28 - 28, player.posY - 12 - 28 - 28);
        g.drawImage(this.images[28 + delayTicks], player.posX - 16 - 28 - 28, player.posY - 12 - 28 - 28, 0);
        drawRotated90Frame(25, player.posX - 12, player.posY + 20 + 36 - 36 + 72);
        drawRotated90Frame(25, player.posX - 12, player.posY - 20 - 36 - 36 - 72);
        g.drawImage(this.images[25 + delayTicks], player.posX + 24 + 36 - 36 + 72, player.posY - 12, 0);
        g.drawImage(this.images[25 + delayTicks], player.posX - 24 - 36 - 36 - 72, player.posY - 12, 0);
        g.drawImage(this.images[28 + delayTicks], player.posX + 16 + 28 - 28 + 56, player.posY + 12 + 28 - 28 + 56, 0);
        drawRotated90Frame(28, player.posX - 16 - 28 - 28 - 56, player.posY + 12 + 28 - 28 + 56);
        drawRotated90Frame(28, player.posX + 16 + 28 - 28 + 56, player.posY - 12 - 28 - 28 - 56);
        g.drawImage(this.images[28 + delayTicks], player.posX - 16 - 28 - 28 - 56, player.posY - 12 - 28 - 28 - 56, 0);
        drawRotated90Frame(25, player.posX - 12, player.posY + 20 + 36 - 36 + 72 + 72);
        drawRotated90Frame(25, player.posX - 12, player.posY - 20 - 36 - 36 - 72 - 72);
        g.drawImage(this.images[28 + delayTicks], player.posX + 16 + 28 - 28 + 56 + 56, player.posY + 12 + 28 - 28 + 56 + 56, 0);
        drawRotated90Frame(28, player.posX - 16 - 28 - 28 - 56 - 56, player.posY + 12 + 28 - 28 + 56 + 56);
        drawRotated90Frame(28, player.posX + 16 + 28 - 28 + 56 + 56, player.posY - 12 - 28 - 28 - 56 - 56);
        g.drawImage(this.images[28 + delayTicks], player.posX - 16 - 28 - 28 - 56 - 56, player.posY - 12 - 28 - 28 - 56 - 56, 0);
        ++bombTimer;
    }

    private void drawSmallExplosion(Graphics g, int offsetX, int offsetY) {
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

    private void drawLargeExplosion(Graphics g, int offsetX, int offsetY) {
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

    private void createNukeEffect(int offsetX, int offsetY, int delay, int kind) {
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

    private void drawExplosions(Graphics g) {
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

    private void drawMirroredPair(int imageIndex, int x, int y, int spacing) {
        drawRotatedImage(this.backBuffer, this.images[imageIndex], x, y, 0);
        drawRotatedImage(this.backBuffer, this.images[imageIndex], x + spacing, y, 8192);
    }

    private void drawRotated90Frame(int imageIndex, int x, int y) {
        drawRotatedImage(this.backBuffer, this.images[imageIndex + delayTicks], x, y, 90);
    }

    private void drawRotated90(int imageIndex, int x, int y) {
        drawRotatedImage(this.backBuffer, this.images[imageIndex], x, y, 90);
    }

    // even orientations use the base image, odd ones the next image
    private void drawFacingSprite(int imageIndex, int orientation, int x, int y) {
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

    /**
     * Draws the current bullet, bullets[index], shifted up and left by offset. dirIndex picks one
     * of three images from base to base + 2 (dirIndex % 3), and dirIndex / 3 picks the last
     * argument 0, 270, 180 or 90. For example, 7 draws base + 1 with 180. Values outside 0 to 11
     * draw nothing.
     */
    private void drawDirectional(int base, int offset, int dirIndex)
    {
        switch (dirIndex) {
        case 0:
            drawRotatedImage(backBuffer, this.images[base], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 0);
            break;
        case 1:
            drawRotatedImage(backBuffer, this.images[(base + 1)], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 0);
            break;
        case 2:
            drawRotatedImage(backBuffer, this.images[(base + 2)], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 0);
            break;
        case 3:
            drawRotatedImage(backBuffer, this.images[base], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 270);
            break;
        case 4:
            drawRotatedImage(backBuffer, this.images[(base + 1)], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 270);
            break;
        case 5:
            drawRotatedImage(backBuffer, this.images[(base + 2)], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 270);
            break;
        case 6:
            drawRotatedImage(backBuffer, this.images[base], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 180);
            break;
        case 7:
            drawRotatedImage(backBuffer, this.images[(base + 1)], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 180);
            break;
        case 8:
            drawRotatedImage(backBuffer, this.images[(base + 2)], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 180);
            break;
        case 9:
            drawRotatedImage(backBuffer, this.images[base], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 90);
            break;
        case 10:
            drawRotatedImage(backBuffer, this.images[(base + 1)], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 90);
            break;
        case 11:
            drawRotatedImage(backBuffer, this.images[(base + 2)], this.bullets[this.index].posX - offset, this.bullets[this.index].posY - offset, 90);
        }
    }

    /**
     * spreadIndex 0 draws baseImage. 1 and 3 draw baseImage + 1 and + 2 with 0. 2 and 4 draw those
     * same two images with 8192 instead. Any other value draws nothing. Coordinates are used as
     * given, without offset.
     */
    private void drawVariant(int baseImage, int spreadIndex, int x, int y)
    {
        switch (spreadIndex) {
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
    private void computeFacing(int dx, int dy)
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
            // hit-spark overlay below.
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
                        drawSmallExplosion(g, 0, 0);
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
                        drawLargeExplosion(g, 0, 0);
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
                        drawLargeExplosion(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 5:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[(98 + this.enemies[this.index].frames / 4 % 2)], this.enemies[this.index].posX - 24, this.enemies[this.index].posY - 24, 0);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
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
                        this.midBossActive = false;
                    }
                    break;

                case 10:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[104], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 24, 0);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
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
                        drawLargeExplosion(g, 0, 0);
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
                        drawLargeExplosion(g, 0, 10);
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
                        drawLargeExplosion(g, 0, 0);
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
                        this.midBossActive = false;
                    }
                    break;

                case 16:
                    if (!this.enemies[this.index].hidden) {
                        // Must run before drawFacingSprite, which reads the jumps value this call
                        // stores.
                        computeFacing(this.player.posX - this.enemies[this.index].posX, this.player.posY - this.enemies[this.index].posY);

                        drawFacingSprite(114, this.enemies[this.index].jumps, this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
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
                        drawLargeExplosion(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 18:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[113], this.enemies[this.index].posX - 24, this.enemies[this.index].posY - 26 - 48, 0);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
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
                        this.finalBossActive = false;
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
                        drawLargeExplosion(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 20:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[121], this.enemies[this.index].posX - 8, this.enemies[this.index].posY - 8, 0);
                    }
                    else
                    {
                        drawSmallExplosion(g, 0, 0);

                        this.enemies[this.index].timer++;
                    }
                    break;

                case 21:
                    if (!this.enemies[this.index].hidden) {
                        computeFacing(this.player.posX - this.enemies[this.index].posX, this.player.posY - this.enemies[this.index].posY);

                        // Base image first, then the facing overlay chosen by jumps on top.
                        g.drawImage(this.images[122], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12, 0);

                        drawFacingSprite(134, this.enemies[this.index].jumps, this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 22:
                    if (!this.enemies[this.index].hidden) {
                        computeFacing(this.player.posX - this.enemies[this.index].posX, this.player.posY - this.enemies[this.index].posY);

                        g.drawImage(this.images[123], this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12, 0);

                        drawFacingSprite(136, this.enemies[this.index].jumps, this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 27:
                    if (!this.enemies[this.index].hidden) {
                        g.drawImage(this.images[131], this.enemies[this.index].posX - 48, this.enemies[this.index].posY - 36, 0);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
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
                        this.finalBossActive = false;
                    }
                    break;

                case 28:
                    if (!this.enemies[this.index].hidden) {
                        computeFacing(this.player.posX - this.enemies[this.index].posX, this.player.posY - this.enemies[this.index].posY);

                        drawFacingSprite(132, this.enemies[this.index].jumps, this.enemies[this.index].posX - 12, this.enemies[this.index].posY - 12);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;
                }

                // Hit-spark overlay: image 61 + hitSparkTick / 2 with hitSparkTick from 0 to 7 shows images 61 to
                // 64, two frames each. After the eighth paint the overlay is switched off and
                // combo and hitSparkTick are reset. hitSparkX and hitSparkY are used as the overlay's x and y
                // offsets.
                if (this.enemies[this.index].hitSpark) {
                    g.drawImage(this.images[(61 + this.enemies[this.index].hitSparkTick / 2)], this.enemies[this.index].posX + this.enemies[this.index].hitSparkX - 8, this.enemies[this.index].posY + this.enemies[this.index].hitSparkY - 12, 0);

                    this.enemies[this.index].hitSparkTick += 1;
                    if (this.enemies[this.index].hitSparkTick > 7) {
                        this.enemies[this.index].hitSpark = false;
                        this.enemies[this.index].combo = 0;
                        this.enemies[this.index].hitSparkTick = 0;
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
                        drawLargeExplosion(g, 0, 0);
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
                        // or 3 through drawRotated90.
                        if (this.enemies[this.index].won) {
                            if (this.enemies[this.index].frames % 4 < 2) {
                                g.drawImage(this.images[77], this.enemies[this.index].posX + 10 - 8, this.enemies[this.index].posY + 5 - 8, 0);

                                g.drawImage(this.images[77], this.enemies[this.index].posX - 10 - 8, this.enemies[this.index].posY + 5 - 8, 0);
                            }
                            else
                            {
                                drawRotated90(77, this.enemies[this.index].posX + 10 - 8, this.enemies[this.index].posY + 5 - 8);

                                drawRotated90(77, this.enemies[this.index].posX - 10 - 8, this.enemies[this.index].posY + 5 - 8);
                            }
                        }
                    }
                    else
                    {
                        this.enemies[this.index].timer++;
                        drawSmallExplosion(g, 0, 0);
                    }
                    break;

                case 6:
                    if (!this.enemies[this.index].hidden) {
                        // This kind's frame counter is advanced here in paint and wraps at 16.
                        // frames / 8 % 2 then swaps the image every eight frames.
                        this.enemies[this.index].frames = ((this.enemies[this.index].frames + 1) % 16);

                        drawMirroredPair(100 + this.enemies[this.index].frames / 8 % 2, this.enemies[this.index].posX - 48, this.enemies[this.index].posY - 24, 48);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
                        if (this.enemies[this.index].timer == 0) {
                            spawnEnemyEffect(-11, 3, 1, 1);
                            spawnEnemyEffect(11, -1, 2, 2);
                            spawnEnemyEffect(0, 7, 7, 1);
                            spawnEnemyEffect(-6, -4, 8, 2);
                            spawnEnemyEffect(3, -4, 11, 1);
                        }

                        this.enemies[this.index].timer++;
                        this.finalBossActive = false;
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
                        drawLargeExplosion(g, 0, 0);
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
                        drawLargeExplosion(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 24:
                    if (!this.enemies[this.index].hidden) {
                        // Facing comes from ammo here, not from computeFacing.
                        drawFacingSprite(127, this.enemies[this.index].ammo, this.enemies[this.index].posX - 16, this.enemies[this.index].posY - 16);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
                        this.enemies[this.index].timer++;
                    }
                    break;

                case 26:
                    if (!this.enemies[this.index].hidden) {
                        // Swaps between images 129 and 130 on every frame.
                        drawMirroredPair(129 + this.enemies[this.index].frames % 2, this.enemies[this.index].posX - 40, this.enemies[this.index].posY - 32, 40);
                    }
                    else
                    {
                        drawLargeExplosion(g, 0, 0);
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
                        this.midBossActive = false;
                    }
                    break;
                }

                if (this.enemies[this.index].hitSpark) {
                    // With energy 46 and nonzero ammo, the overlay image is skipped but hitSparkTick
                    // still counts up, so the overlay still ends after eight paints.
                    if ((this.enemies[this.index].energy != 46) || (this.enemies[this.index].ammo == 0))
                    {
                        g.drawImage(this.images[(61 + this.enemies[this.index].hitSparkTick / 2)], this.enemies[this.index].posX + this.enemies[this.index].hitSparkX - 8, this.enemies[this.index].posY + this.enemies[this.index].hitSparkY - 12, 0);
                    }

                    this.enemies[this.index].hitSparkTick += 1;
                    if (this.enemies[this.index].hitSparkTick > 7) {
                        this.enemies[this.index].hitSpark = false;
                        this.enemies[this.index].combo = 0;
                        this.enemies[this.index].hitSparkTick = 0;
                    }
                }
            }
            this.index += 1;
        }
    }

    private void drawBullets(Graphics g) {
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
                    // the turned version. frames only advances while this kind is drawn.
                    if (bullets[index].frames % 4 < 2) {
                        g.drawImage(images[77], bullets[index].posX - 8,
                                bullets[index].posY - 8, 0);
                    } else {
                        drawRotated90(77, bullets[index].posX - 8,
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
                            drawFacingSprite(108, bullets[index].jumps,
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
                        drawFacingSprite(127, bullets[index].jumps,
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
        chainLinks = chainTick;
        // A chainTick above 18 is clamped to 16, 17 or 18, keeping its remainder mod 3 so the
        // links keep the same vertical phase. For example, 22 becomes 16, which draws links for
        // 16, 13, 10, 7, 4 and 1, six links 24px apart.
        if(chainLinks>18 && (chainLinks)%3==0){
            chainLinks=18;
        }
        if(chainLinks>18 && (chainLinks)%3==1){
            chainLinks=16;
        }
        if(chainLinks>18 && (chainLinks)%3==2){
            chainLinks=17;
        }
        // chainLinks is only scratch here. The call overwrites the field and leaves it negative,
        // for example -2 after starting from 16.
        while (chainLinks >= 0) {
            g.drawImage(images[pickFrame(chainLinks)],
                    enemies[bossIndex].posX - 22,
                    enemies[bossIndex].posY + 12 - 22 + chainLinks * 8, 0);
            chainLinks -= 3;
        }
    }

    private void drawDrops(Graphics g) {
        for (index = 0; index < 5; index++) {
            if (drops[index].active) {
                // Image 44 + delay is drawn, so delay 1 selects image 45; values
                // below 1 reach earlier images.
                g.drawImage(images[45 + drops[index].delay - 1],
                        drops[index].posX - drops[index].halfWidth + 2,
                        drops[index].posY - drops[index].halfWidth + 2, 0);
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
                    drawClippedImage(g, screenWidth / 2 + 32, 1 + 2, images[60], 72,
                            0, 8, 10);
                }
                break;
            }
            dig = score % 10;
            if (dig != 0) {
                drawClippedImage(g, screenWidth / 2 + 32 - 8 * index, 1 + 2,
                        images[60], dig * 8 - 8, 0, 8, 10);
            } else {
                drawClippedImage(g, screenWidth / 2 + 32 - 8 * index, 1 + 2,
                        images[60], 72, 0, 8, 10);
            }

            score /= 10;
        }
    }

    private void drawItemCursor(Graphics g) {
        if (itemCount != 0) {
            // With selectedItem at 0 the icon lands at x = 223.
            g.drawImage(images[59], screenWidth - 17 * (selectedItem + 1), 268, 0);
        }
    }
    private void drawSlots(Graphics g) {
        for (itemSlot = 0; itemSlot < 5; itemSlot++) {
            if (inventory[itemSlot] != 0) {
                // Slot e sits at x = 240 - 17*(e+1), from 223 for slot 0 down to 155 for slot 4.
                // Item value v uses image 44 + v. The loop leaves itemSlot at 5.
                g.drawImage(images[47+inventory[itemSlot]-3], screenWidth - 17 * (itemSlot + 1),
                        268, 0);
            }
        }
    }

    private void drawHud(Graphics g) {
        if (!inScene) {
            g.drawImage(images[53], 2, 273, 0);
        }
        g.drawImage(images[50], 2, 3, 0);
        // The boss bar shows during a mid-boss or final-boss fight and stays hidden once
        // gameOver is set.
        if ((midBossActive || finalBossActive) && !gameOver) {
            g.drawImage(images[56], 1, 14, 0);
            drawBossBar(g);
        }
    }

    private void drawBossBar(Graphics g) {
        switch (level) {
        case 1:
            if (midBossActive) {
                this.bossBarWidth = this.enemies[this.bossIndex].power;
            } else {
                // Boss power is scaled to the 120px bar for each level; for example, on level 1
                // outside the mid-boss fight, power 90 gives 60. For any other level the previous
                // bossBarWidth is kept.
                this.bossBarWidth = this.enemies[this.bossIndex].power * 2 / 3;
            }
            break;
        case 2:
            this.bossBarWidth = this.enemies[this.bossIndex].power / 2;
            break;
        case 3:
            if (midBossActive) {
                this.bossBarWidth = this.enemies[this.bossIndex].power * 2 / 5;
            } else {
                this.bossBarWidth = this.enemies[this.bossIndex].power / 6;
            }
            break;
        }
        if (saveData[2] != 0) {
            // Multiplying before dividing keeps precision: 60 becomes 120 and then 40.
            this.bossBarWidth *= 2;
            this.bossBarWidth /= 3;
        }
        bossBarBlink = (bossBarBlink + 1) % 8;
        // At 20px or less, the warning frame shows on 3 out of every 8 calls, when bossBarBlink is
        // 5 to 7.
        if (this.bossBarWidth <= 20 && bossBarBlink >= 5) {
            g.drawImage(images[58], 28, 16, 0);
            g.setColor(16739952);
            g.fillRect(31 + this.bossBarWidth, 19, 120 - this.bossBarWidth, 2);
        } else {
            g.drawImage(images[57], 28, 16, 0);
            g.setColor(5462384);
            g.fillRect(31 + this.bossBarWidth, 19, 120 - this.bossBarWidth, 2);
        }
        g.setColor(16773120);
        g.fillRect(31, 19, this.bossBarWidth, 2);
    }

    /**
     * player.power is clamped to 0 to 19, and the clamp is written back into the player. Each
     * unit is 3px, so a full bar is 57px.
     */
    private void drawHealthBar(Graphics g) {
        if (player.power > 19) {
            player.power = 19;
        }
        if (player.power < 0) {
            player.power = 0;
        }
        this.healthBarBlink = (this.healthBarBlink + 1) % 8;
        if (player.power <= 4 && this.healthBarBlink >= 5 && player.active) {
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
            g.drawString("#键发送", 240 - defaultFont.stringWidth("#键发送"), 0, 20);
        }
    }

    private void drawChargeBar(Graphics g) {
        int cell;
        if (!attackPending) {
            // There are 17 cells, 3px wide, starting at x = 28. Cells below charge use the strip at
            // offset 0 and the rest use offset 30, so any charge above 17 shows a full bar.
            for (cell = 0; cell < 17; cell++) {
                if (cell < charge) {
                    drawClippedImage(g, 28 + cell * 3, 276, images[54], 0, 0,
                            3, 8);
                } else {
                    drawClippedImage(g, 28 + cell * 3, 276, images[54], 30, 0,
                            3, 8);
                }
            }
        } else {
            // While an attack is pending, the whole bar flashes between images 55 and 54 every 4
            // calls.
            chargeBarBlink = (chargeBarBlink + 1) % 8;
            if (chargeBarBlink < 4) {
                for (cell = 0; cell < 17; cell++) {
                    drawClippedImage(g, 28 + cell * 3, 276, images[55], 0, 0,
                            3, 8);
                }
            } else {
                for (cell = 0; cell < 17; cell++) {
                    drawClippedImage(g, 28 + cell * 3, 276, images[54], 0, 0,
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
            int srcX, int srcY, int width, int height) {
        // This draws the width by height region of img that starts at (srcX, srcY) onto (x, y).
        // Afterwards the clip is set to the full 240x285 area, so any earlier clip is lost.
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y - srcY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void initArrays() {
        player = new Spawnable();
        playerShots = new Spawnable[26];
        enemies = new Spawnable[25];
        bullets = new Spawnable[41];
        drops = new Spawnable[6];
        effects = new Spawnable[31];
        inventory = new int[5];
        scores = new int[26];
        slotIndex = new int[41];
        player.halfWidth = 3;
        player.halfHeight = 3;
        player.damage = 2;
        player.hidden = false;
        // Every slot gets an object here so that later loops can read fields without null checks.
        for (enemyIndex = 0; enemyIndex < 26; enemyIndex++) {
            playerShots[enemyIndex] = new Spawnable();
        }
        for (enemyIndex = 0; enemyIndex < 25; enemyIndex++) {
            enemies[enemyIndex] = new Spawnable();
        }
        for (enemyIndex = 0; enemyIndex < 41; enemyIndex++) {
            bullets[enemyIndex] = new Spawnable();
        }
        for (enemyIndex = 0; enemyIndex < 6; enemyIndex++) {
            drops[enemyIndex] = new Spawnable();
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
        selectedItem = 0;
        itemCount = 0;
        gameFinished = false;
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
        spawnRow = 0;
        stage = 0;
        for (enemyIndex = 0; enemyIndex < 25; enemyIndex++) {
            playerShots[enemyIndex].active = false;
        }
        for (enemyIndex = 0; enemyIndex < 24; enemyIndex++) {
            enemies[enemyIndex].active = false;
        }
        for (enemyIndex = 0; enemyIndex < 40; enemyIndex++) {
            bullets[enemyIndex].active = false;
        }
        for (enemyIndex = 0; enemyIndex < 5; enemyIndex++) {
            drops[enemyIndex].active = false;
        }
        for (enemyIndex = 0; enemyIndex < 30; enemyIndex++) {
            effects[enemyIndex].active = false;
        }
        chainActive = false;
        chainTick = 0;
        specialActive = false;
        specialEnding = false;
        bombActive = false;
        midBossActive = false;
        finalBossActive = false;
        charging = false;
        chargeShotActive = false;
        upgradeFlash = false;
        healed = false;
        shieldActive = false;
        gameOver = false;
        levelCleared = false;
        recovering = false;
        attackPending = false;
        chargeBarBlink = 0;
        fireReleased = false;
        charge = 0;
        inScene = false;
        bossTalk = false;
        flyingOut = false;
        pageTick = 0;
        sceneTick = 0;
        menuOpen = false;
        levelPickerOpen = false;
        spawnedCount = 0;
        defeatedCount = 0;
        lastKey = NO_KEY;
        endTicks = 0;
        scrollOffset = 0;
        player.pickupFlash = false;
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
        int forcedBreak = 0;
        int lineCount = 0;
        int start = 0;
        int end = 0;
        int nextSpace = 0;
        int nextNewline = 0;
        // When no '&' remains, nextAmp holds len, so reaching the end of the text counts as a final
        // forced break and the last segment is always emitted. Empty text yields a single empty
        // line.
        int nextAmp = text.indexOf('&');
        if (-1 == nextAmp) {
            nextAmp = len;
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
                if (nextAmp != len) {
                    nextNewline = text.indexOf('&', end + 1);
                    if (nextNewline < nextSpace) {
                        nextSpace = nextNewline;
                    }
                }
            }
            // A forced break at or before the candidate end cuts the line there. The flag forcedBreak makes
            // the emit step below run whatever the width.
            if (nextAmp <= end) {
                forcedBreak = 1;
                end = nextAmp;
                nextAmp = text.indexOf('&', nextAmp + 1);
                if (-1 == nextAmp) {
                    nextAmp = len;
                }
            }
            // A line is emitted only when the break is forced or when stretching to the following
            // break point would exceed maxWidth. Otherwise end moves on and the line keeps
            // growing.
            if (forcedBreak != 0
                    || maxWidth < font.substringWidth(text, start, nextSpace
                            - start)) {
                forcedBreak = 0;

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
                    tmp = null;
                }
                // This skips the separator (space, '~' or '&') that ended the line.
                end++;

                start = end;

            }
        } while (end < len);
        // The result is trimmed to exactly the number of lines produced.
        String[] result = new String[lineCount];
        System.arraycopy(lines, 0, result, 0, lineCount);
        return result;
    }

    /**
     * Single canvas that routes every key by screen: 2 is the main menu, 3 play, 4 the between-level
     * screen (skip / next-level captions), 6 a scrolling list, 7 and 8 info screens, 777 and 778 SMS
     * offers. Open overlays (dialogOpen, loadDifficultyOpen, levelPickerOpen, soundPanelOpen) take keys before the
     * screen itself does.
     */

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
                // Overlay priority is dialog, then the load-game difficulty, then level picker, then the sound panel.
                // The intro and the menu see keys only when none of these is open.
                if (!loadDifficultyOpen && !soundPanelOpen && !dialogOpen && !levelPickerOpen) {
                    // Before the intro is dismissed, -7 goes straight into the difficulty dialog
                    // with the menu cursor on item 1. -6 only dismisses the intro.
                    if (x == KEY_SOFT_RIGHT && !introDone) {
                        openDialog();
                        introDone = true;
                        cursor = 1;
                    } else if (!introDone) {
                        if (x == KEY_SOFT_LEFT) {
                            introDone = true;
                        }
                    } else {
                        handleMenuKey(x);
                    }
                } else if (dialogOpen) {
                    handleDialogKey(x);
                } else if (loadDifficultyOpen) {
                    handleLoadDifficultyKey(x);
                } else if (levelPickerOpen) {
                    handleLevelPickerKey(x);
                } else {
                    handleSoundPanelKey(x);
                }
                break;
            case 3:
                // '#' during play opens the lives offer whenever at least one life remains. The
                // same key still runs through the checks below.
                if (player.power > 0 && x == 35) {
                    this.screen = 778;
                    this.repaint();
                }

                if (menuOpen) {
                    if (loadDifficultyOpen || soundPanelOpen || dialogOpen || levelPickerOpen) {
                        if (dialogOpen) {
                            handleDialogKey(x);
                        } else if (loadDifficultyOpen) {
                            handleLoadDifficultyKey(x);
                        } else if (levelPickerOpen) {
                            handleLevelPickerKey(x);
                        } else {
                            handleSoundPanelKey(x);
                        }
                    } else if (gameOver) {
                        handleMenuKey(x);
                    } else {
                        handlePauseMenuKey(x);
                    }
                } else {
                    // Every flag set here is cleared by the matching release in keyReleased.
                    lastKey = x;
                    switch (x) {
                        case FIRE_KEY:
                        case KEY_NUM5:
                            actionPressed = true;
                            break;
                        case KEY_RIGHT:
                        case KEY_NUM6:
                            RIGHT = true;
                            break;
                        case KEY_LEFT:
                        case KEY_NUM4:
                            LEFT = true;
                            break;
                        case KEY_DOWN:
                        case KEY_NUM8:
                            DOWN = true;
                            break;
                        case KEY_UP:
                        case KEY_NUM2:
                            UP = true;
                            break;
                        case KEY_NUM1:
                            selectKeyHeld = true;
                            break;
                        case KEY_NUM3:
                            useKeyHeld = true;
                            break;

                        case KEY_SOFT_RIGHT:
                            // The track stops while the menu is up. Leaving with -7 or item 0
                            // restarts it through playTrack(currentTrack).
                            this.stopTrack();
                            menuOpen = true;
                            if (gameOver) {
                                // The cursor starts on item 1 after game over, because handleMenuKey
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
                if (menuOpen) {
                    if (!loadDifficultyOpen && !soundPanelOpen && !dialogOpen && !levelPickerOpen) {
                        handlePauseMenuKey(x);
                    } else {
                        if (dialogOpen) {
                            handleDialogKey(x);
                        } else if (loadDifficultyOpen) {
                            handleLoadDifficultyKey(x);
                        } else if (levelPickerOpen) {
                            handleLevelPickerKey(x);
                        } else {
                            handleSoundPanelKey(x);
                        }
                    }
                } else {
                    // -7 opens the menu only when stage is non-zero. Every key, -7
                    // included, is still stored in lastKey and sets fastForward.
                    if (x == KEY_SOFT_RIGHT && this.stage != 0) {
                        this.stopTrack();
                        menuOpen = true;
                        cursor = 0;
                    }

                    lastKey = x;
                    fastForward = true;
                }

                break;
            case 6:
                handleListKey(x);

                break;
            case 7:
            case 8:
                if (x == KEY_SOFT_RIGHT || x == FIRE_KEY) {
                    // Info screens return to the screen that activateSelection stored in
                    // returnScreen.
                    screen = returnScreen;
                }
                break;
            case 777:
                // '#' sends the code by SMS; any other outcome restarts on the menu screen
                if (x == 35 && sendSms(phoneNumber, cheatCodeA)) {
                    this.screen = 3;
                    // stage is set to -1 and then incremented, so it ends at 0.
                    this.stage = -1;
                    this.playTrack(1);

                    this.debugFrame++;
                    this.stage++;

                    this.repaint();

                    this.sleep(100);
                } else {
                    this.playTrack(6);
                    player.timer = 0;
                    player.hidden = true;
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
                    player.power += 9;
                    if (player.power > 19) {
                        player.power = 19;
                    }

                    this.screen = 3;
                    this.playTrack(1);
                    this.debugFrame++;
                    this.sleep(100);
                    this.repaint();
                } else if (x != 42) {
                    this.screen = 3;
                    this.playTrack(1);
                    this.debugFrame++;
                    this.repaint();
                    this.sleep(100);

                    this.repaint();
                }

                if (x == 42) {
                    this.screen = 3;
                    this.playTrack(1);
                    this.debugFrame++;
                    this.repaint();
                    this.sleep(100);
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
                    if (soundPanelOpen) {
                        setCaptions("更改", "返回");
                    } else {
                        setCaptions("选择", "返回");
                    }
                } else {
                    setCaptions("菜单", "开始");
                }
                break;

            case 3:
                if (menuOpen) {
                    if (soundPanelOpen) {
                        setCaptions("更改", "返回");
                    } else if (dialogOpen || loadDifficultyOpen || levelPickerOpen) {
                        setCaptions("选择", "返回");
                    } else {
                        setCaptions("选择", gameOver ? null : "返回");
                    }
                } else if (gameOver) {
                    setCaptions(null, "菜单");
                } else {
                    setCaptions(null, null);
                }

                break;
            case 4:
                if (menuOpen) {
                    if (soundPanelOpen) {
                        setCaptions("更改", "返回");
                    } else {

                        setCaptions("选择", "返回");

                    }
                } else if (tallyStep > 10) {
                    if (gameFinished) {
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
    private void handleDialogKey(int keyCode) {
        switch (keyCode) {
            case KEY_DOWN:
            case KEY_UP:
            case KEY_NUM2:
            case KEY_NUM8:
                if (this.difficultyCursor == 0) {
                    this.difficultyCursor = 1;
                } else {
                    this.difficultyCursor = 0;
                }
                break;
            case KEY_SOFT_LEFT:
            case FIRE_KEY:
            case KEY_NUM5:
                this.saveData[2] = (byte) this.difficultyCursor;
                this.saveProgress(0);
                this.screen = 3;
                this.menuOpen = false;
                this.dialogOpen = false;
                this.restartRequested = true;
                break;
            default:
                break;
            // -7 sits after default but still matches, since case order does not affect matching.
            case KEY_SOFT_RIGHT:
                dialogOpen = false;
        }

    }

    private void handleListKey(int keyCode) {
        // Counts the rows that fit below a 20-pixel margin. Height 208 with a 14-pixel font gives
        // 188 / 15 = 12 rows.
        int visibleRows = (this.bottomY - 20) / (this.font.getHeight() + 1);
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
            case FIRE_KEY:
                this.screen = this.returnScreen;
                break;
            case KEY_UP:
            case KEY_NUM2:
                if (this.helpScroll > 0) {
                    --this.helpScroll;
                    this.repaint();
                }
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                // Scrolling stops once the last row is visible. A list shorter than the screen
                // gives a negative bound, so it never scrolls.
                if (this.helpScroll < this.helpLines.length - visibleRows) {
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
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case KEY_DOWN:
            case KEY_NUM8:
                this.cursor++;
                if (this.cursor == 8) {
                    this.cursor = 1;
                }
                break;
            case KEY_UP:
            case KEY_NUM2:
                this.cursor--;
                if (this.cursor == 0) {
                    this.cursor = 7;
                }
                break;
            case KEY_SOFT_LEFT:
            case FIRE_KEY:
            case KEY_NUM5:
                this.activateSelection();
                break;
            case KEY_SOFT_RIGHT:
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
    private void handlePauseMenuKey(int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                this.playTrack(currentTrack);
                menuOpen = false;
                break;
            case KEY_SOFT_LEFT:
            case FIRE_KEY:
                activateSelection();
                break;
            case KEY_DOWN:
                cursor++;
                if (cursor == 8) {
                    cursor = 0;
                }
                break;
            case KEY_UP:
                cursor--;
                if (cursor == -1) {
                    cursor = 7;
                }
                break;
            case KEY_NUM2:
                cursor--;
                if (cursor == -1) {
                    cursor = 7;
                }
                break;
            case KEY_NUM5:
                activateSelection();
                break;
            case KEY_NUM8:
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
            menuOpen = false;
            this.playTrack(currentTrack);
        } else if (this.cursor == 1) {
            this.openDialog();
        } else if (this.cursor == 2) {
            this.difficultySel = 0;
            this.loadDifficultyOpen = true;
        } else if (this.cursor == 3) {
            this.helpScroll = 0;
            // returnScreen records the screen to return to from screens 6, 7 and 8.
            this.returnScreen = this.screen;
            this.screen = 6;
        } else if (this.cursor == 4) {
            this.returnScreen = this.screen;
            this.screen = 8;
        } else if (this.cursor == 5) {
            this.soundPanelCursor = 0;
            this.soundPanelOpen = true;
        } else if (this.cursor == 6) {
            this.returnScreen = this.screen;
            this.screen = 7;
        } else if (this.cursor == 7) {
            if (this.screen == 2) {
                this.stopTrack();
                // MIDP does not call destroyApp on notifyDestroyed, so the cleanup runs explicitly
                // first.
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
            } else {
                returnToMenu();
            }
        }

    }

    private void openDialog() {
        this.difficultyCursor = 0;
        this.dialogOpen = true;
    }

    private void handleLoadDifficultyKey(int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                this.loadDifficultyOpen = false;
                break;
            case KEY_SOFT_LEFT:
            case FIRE_KEY:
            case KEY_NUM5:
                // Unlike the dialog, confirming here goes on to the level picker with its cursor
                // at 0.
                this.saveData[2] = (byte) this.difficultySel;
                this.saveProgress(0);
                this.loadDifficultyOpen = false;
                this.levelPickerOpen = true;
                this.cursorIndex = 0;
                break;
            default:
                break;
            case KEY_DOWN:
            case KEY_UP:
            case KEY_NUM2:
            case KEY_NUM8:
                if (this.difficultySel == 0) {
                    this.difficultySel = 1;
                } else {
                    this.difficultySel = 0;
                }
                break;
        }

    }

    private void handleLevelPickerKey(int keyCode) {
        byte lastIndex;
        // The highest selectable index depends on the mode in save[2]: save[0] for mode 0, save[3]
        // otherwise. With a limit of 3, the cursor cycles 0, 1, 2, 3, 0.
        if (this.saveData[2] == 0) {
            lastIndex = this.saveData[0];
        } else {
            lastIndex = this.saveData[3];
        }

        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                this.levelPickerOpen = false;
                break;
            case KEY_SOFT_LEFT:
            case FIRE_KEY:
            case KEY_NUM5:
                // Index 0 only closes the picker. Indexes 1 and up start a level.
                if (this.cursorIndex > 0) {
                    this.screen = 3;
                    this.startLevelRequested = true;
                    this.menuOpen = false;
                }

                this.levelPickerOpen = false;
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                ++this.cursorIndex;
                if (this.cursorIndex == lastIndex + 1) {
                    this.cursorIndex = 0;
                }
                break;
            case KEY_UP:
            case KEY_NUM2:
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
    private void handleSoundPanelKey(int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                this.soundPanelOpen = false;
                this.saveProgress(0);
                break;
            case KEY_SOFT_LEFT:
            case FIRE_KEY:
                switch (this.soundPanelCursor) {
                    case 0:
                        this.soundPanelOpen = false;
                        this.saveProgress(0);
                        break;
                    case 1:
                        this.saveData[1] = (byte) (1 - this.saveData[1]);
                        // On the main menu the toggle takes effect at once. During a game it only
                        // sets currentTrack, which playTrack(currentTrack) uses on resume, or -1 when sound
                        // is off.
                        if (this.screen == 2) {
                            if (this.saveData[1] == 1) {
                                this.playTrack(0);
                            } else {
                                this.stopTrack();
                            }
                        } else if (this.saveData[1] == 1) {
                            this.currentTrack = this.requestedTrack;
                        } else {
                            this.currentTrack = -1;
                        }
                }
            // -6 and -5 reach this group with no break and simply leave the switch.
            case KEY_RIGHT:
            case KEY_LEFT:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM6:
            default:
                break;
            case KEY_DOWN:
            case KEY_UP:
            case KEY_NUM2:
            case KEY_NUM8:
                if (this.soundPanelCursor == 1) {
                    this.soundPanelCursor = 0;
                } else {
                    this.soundPanelCursor = 1;
                }
                break;
            case KEY_NUM5:
                // '5' repeats the -6/-5 action.
                switch (this.soundPanelCursor) {
                    case 0:
                        this.soundPanelOpen = false;
                        this.saveProgress(0);
                        break;
                    case 1:
                        this.saveData[1] = (byte) (1 - this.saveData[1]);
                        if (this.screen == 2) {
                            if (this.saveData[1] == 1) {
                                this.playTrack(0);
                            } else {
                                this.stopTrack();
                            }
                        } else if (this.saveData[1] == 1) {
                            this.currentTrack = this.requestedTrack;
                        } else {
                            this.currentTrack = -1;
                        }
                }
        }

    }

    private void returnToMenu() {
        this.screen = 2;
        this.menuResetRequested = true;
    }

    protected void keyRepeated(int keyCode) {
    }

    /**
     * Each flag set in keyPressed is cleared on release. The fire keys also zero charge and
     * raise fireReleased. lastKey becomes 16 after any release.
     */
    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case FIRE_KEY:
            case KEY_NUM5:
                this.actionPressed = false;
                this.charging = false;
                this.fireReleased = true;
                this.charge = 0;
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                this.RIGHT = false;
                break;
            case KEY_LEFT:
            case KEY_NUM4:
                this.LEFT = false;
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                this.DOWN = false;
                break;
            case KEY_UP:
            case KEY_NUM2:
                this.UP = false;
                break;
            case KEY_NUM1:
                this.selectKeyHeld = false;
                break;
            case KEY_NUM3:
                this.useKeyHeld = false;
        }

        this.lastKey = NO_KEY;
    }

    public static void drawImage(Graphics g, Image image, int x, int y) {
        // A null image draws nothing.
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // transform: 90, 180 and 270 rotate; 8192 mirrors horizontally, 16384 vertically
    public static void drawRotatedImage(Graphics g, Image image, int x, int y, int transform) {
        // image must be non-null, because its size is read first.
        int width = image.getWidth();
        int height = image.getHeight();
        int[] row = new int[width];
        int[] rgbData = new int[width * height];
        int[] rotatedData = new int[width * height];

        // Any other transform draws the original image. Each call allocates two width*height int
        // arrays before the transform is checked.
        switch (transform) {
            case 90:
                // 逆时针旋转90度
                image.getRGB(rgbData, 0, width, 0, 0, width, height);
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) row[i] = rgbData[i + (j * width)];

                    for (int i = 0; i < width; i++) {
                        // Rotates counterclockwise. The result is height wide and width tall, and
                        // destination row i, column j takes source pixel (width-1-i, j). For a 3x2
                        // image, the source top-right pixel (2,0) lands at the top-left of the 2x3
                        // result.
                        rotatedData[height * i + j] = row[width - i - 1];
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
                    for (int i = 0; i < width; i++) row[i] = rgbData[i + (j * width)];
                    for (int i = 0; i < width; i++) {
                        // Rotates clockwise. Destination row i, column height-1-j takes source
                        // pixel (i, j), so the source top-left lands at the top-right of the
                        // result.
                        rotatedData[(height - j - 1) + i * height] = row[i];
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
                // This mirror works in place in rgbData. Copying each source row first keeps
                // pixels from being overwritten before they are read.
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) row[i] = rgbData[i + (j * width)];
                    for (int i = 0; i < width; i++) {
                        rgbData[i + j * width] = row[width - i - 1];
                    }
                }
                image = Image.createRGBImage(rgbData, width, height, true);
                break;
            case 16384:
                // 垂直镜像
                image.getRGB(rgbData, 0, width, 0, 0, width, height);
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) row[i] = rgbData[i + (j * width)];
                    for (int i = 0; i < width; i++) {
                        // The vertical mirror copies row j to row height-1-j with no other change.
                        rotatedData[i + (height - j - 1) * width] = row[i];
                    }
                }
                image = Image.createRGBImage(rotatedData, width, height, true);
                break;
            default:
                break;
        }

        // x,y is the top-left corner of the drawn image, rotated or not.
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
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
