/*
 * Drives Dragon through every title-menu screen and the in-game menu with key presses from a fresh
 * headless start. It checks the cursor, screen flags, soft-key captions, painted strings, music
 * player states and record-store bytes. Tests that need saved data start once on the file record
 * store, write records while that instance runs, hide it, then start again so the new instance
 * reads them. HOME replaces user.home in a static block before the emulator's first use, and
 * removeStores deletes it once the class ends.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

/** Every screen reached from the title, driven by keys from the real start of Dragon. */
public class MenuTest {
    /**
     * Negative values are the canvas key codes for the arrows and soft keys; STAR is the character
     * code of '*'.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;
    /** MicroEmulator keeps file record stores under user.home/.microemulator: use a temp folder. */
    static final File HOME = new File(System.getProperty("java.io.tmpdir"), "menutest-" + System.nanoTime());

    static { System.setProperty("user.home", HOME.getPath()); }

    /**
     * Set by each test and used by the press and tap helpers; quiet hides whichever instance is
     * left in it.
     */
    GameCanvas game;

    @After
    public void quiet() { if (game != null) game.hideNotify(); } // an old game's loop then only sleeps

    @AfterClass
    public static void removeStores() { delete(HOME); }

    @Test
    public void titleMenuOpensWrapsOverItemsOneToSevenAndCloses() throws Exception {
        game = Game.start();
        assertFalse(game.introDone);
        Game.captions(game, "菜单", "开始");
        // On the intro the left soft key opens the title menu with the cursor on item 1, new game.
        press(LEFT_SOFT);
        assertTrue(game.introDone && game.cursor == 1);
        Game.captions(game, "选择", "返回");
        Map<String, Integer> menu = Game.paint(game);
        assertTrue(shows(menu, "开始游戏") && shows(menu, "退出游戏"));
        assertFalse(shows(menu, "继续游戏") || shows(menu, "重新开始"));
        // The title menu has no item 0, so up from item 1 wraps to 7 and down from 7 wraps back to
        // 1.
        press(UP);
        assertEquals(7, game.cursor);
        press(DOWN);
        assertEquals(1, game.cursor);
        press(RIGHT_SOFT);
        assertFalse(game.introDone);
        Game.captions(game, "菜单", "开始");
    }

    @Test
    public void newGameSavesTheDifficultyAndPlaysTheSkippableStory() throws Exception {
        game = Game.start();
        // The left soft key opens the menu, and fire on item 1 opens the difficulty dialog.
        press(LEFT_SOFT, FIRE);
        assertTrue(game.dialogOpen);
        assertTrue(shows(Game.paint(game), "简单难度") && shows(Game.paint(game), "困难难度"));
        // Down then fire picks hard, so byte 2 is 1 both in saveData and in record 1 of the store.
        press(DOWN, FIRE); // hard
        assertEquals(1, game.saveData[2]);
        assertEquals(1, record(1)[2]);
        // Story scenes are sceneType 0 and play track 3.
        Game.eventually("story scene with its music", () -> game.inScene && game.sceneType == 0 && playing(3));
        assertEquals(3, game.screen);
        assertTrue(Game.paint(game).containsKey(game.dialogText[3]));
        // Skipping the story starts level 1 with track 1.
        press(LEFT_SOFT);
        Game.eventually("story skipped into the level's music", () -> !game.inScene && playing(1));
        assertEquals(1, game.level);
    }

    @Test
    public void loadGameListsUnlockedLevelsAndStartsOneWithItsSavedPlayer() throws Exception {
        // true empties the emulator folder first, so the records written next replace the defaults
        // of a first run.
        GameCanvas before = startWithFileStore(true); // as a previous session left the store:
        writeRecord(1, new byte[] {2, 1, 0, 1}); // easy levels up to 2 unlocked
        // Ten big-endian ints; the asserts at the end read health 5, power 7, itemCount 2,
        // selectedItem 1 and inventory {3, 4, 0, 0, 0} back out of them.
        writeRecord(4, ints(5, 0, 3, 4, 0, 0, 0, 2, 1, 7)); // easy level 2: health, score, items, itemCount, selectedItem, power
        before.hideNotify();
        game = startWithFileStore(false);
        // Down from item 1 reaches item 2, load game, and fire opens its difficulty choice.
        press(LEFT_SOFT, DOWN, FIRE);
        assertTrue(game.loadDifficultyOpen);
        press(FIRE); // easy
        assertTrue(game.levelPickerOpen && game.cursorIndex == 0);
        Map<String, Integer> picker = Game.paint(game);
        // Byte 0 of record 1 is 2, so only levels 1 and 2 are listed.
        assertTrue(shows(picker, "关卡 1") && shows(picker, "关卡 2") && !shows(picker, "关卡 3"));
        press(UP); // wraps from the "菜单" row to the last unlocked level
        assertEquals(2, game.cursorIndex);
        press(FIRE);
        Game.eventually("level 2 loaded", () -> game.level == 2 && !game.startLevelRequested && playing(1));
        assertEquals(3, game.screen);
        assertArrayEquals(new int[] {5, 7, 2, 1}, new int[] {game.player.health, game.player.power, game.itemCount, game.selectedItem});
        assertArrayEquals(new int[] {3, 4, 0, 0, 0}, game.inventory);
    }

    @Test
    public void helpScrollsToItsLastLineAndBack() throws Exception {
        game = Game.start();
        // Two downs from item 1 reach item 3, help, which is screen 6.
        press(LEFT_SOFT, DOWN, DOWN, FIRE);
        assertEquals(6, game.screen);
        Game.captions(game, null, "返回");
        String[] lines = game.helpLines;
        Map<String, Integer> top = Game.paint(game);
        assertTrue(shows(top, "帮助"));
        // Unscrolled, the first help line is drawn at y 20.
        assertEquals(Integer.valueOf(20), top.get(lines[0]));
        // One press per line is always enough to reach the scroll limit.
        tap(DOWN, lines.length); // as far as it goes (not at all if the list fits)
        Map<String, Integer> bottom = Game.paint(game);
        int lastY = bottom.get(lines[lines.length - 1]);
        // The scroll limit keeps the whole last line above bottomY, where the soft-key bar begins.
        assertTrue("last line whole, above the soft keys", lastY + game.font.getHeight() <= game.bottomY);
        tap(DOWN, 1);
        // Comparing whole paint maps checks that every drawn string kept its y.
        assertEquals("no scrolling past the last line", bottom, Game.paint(game));
        tap(UP, lines.length);
        assertEquals(top, Game.paint(game));
        // The right soft key returns to the title with introDone still true, so the menu shows and
        // not the intro.
        press(RIGHT_SOFT);
        assertEquals(2, game.screen);
        assertTrue(game.introDone);
    }

    @Test
    public void highScoresShowTheScoresInTheRecordStore() throws Exception {
        GameCanvas before = startWithFileStore(true);
        // Record 2 holds the five high scores as big-endian ints.
        writeRecord(2, ints(5000, 4000, 3000, 2000, 1000));
        before.hideNotify();
        game = startWithFileStore(false);
        press(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);
        assertEquals(8, game.screen);
        Game.captions(game, null, "返回");
        Map<String, Integer> scores = Game.paint(game);
        for (String s : new String[] {"5000 分", "4000 分", "3000 分", "2000 分"}) assertTrue(s, scores.containsKey(s));
        press(RIGHT_SOFT);
        assertEquals(2, game.screen);
    }

    @Test
    public void soundToggleActsAtOnceOnTheTitleAndIsReadAtTheNextStart() throws Exception {
        game = startWithFileStore(true);
        // Four downs from item 1 reach item 5, the sound panel.
        press(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(game.soundPanelOpen);
        Game.captions(game, "更改", "返回");
        assertTrue(shows(Game.paint(game), "声音 开"));
        // Down moves to the sound row; fire toggles it, and title music stops at once.
        press(DOWN, FIRE);
        assertFalse(playing(0));
        assertTrue(shows(Game.paint(game), "声音 关"));
        press(FIRE);
        assertTrue(playing(0));
        // A third toggle leaves sound off, and byte 1 of record 1 is then 0.
        press(FIRE, RIGHT_SOFT); // off again, close the panel
        assertFalse(game.soundPanelOpen);
        assertEquals(0, record(1)[1]);
        game.hideNotify();
        // The next start reads the saved byte. The sleep gives startup time to start title music
        // if sound were on.
        game = startWithFileStore(false);
        assertEquals(0, game.saveData[1]);
        Thread.sleep(500);
        assertFalse(playing(0));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        game = Game.start();
        // Up from item 1 wraps to 7 and again to 6, the about screen (screen 7).
        press(LEFT_SOFT, UP, UP, FIRE);
        assertEquals(7, game.screen);
        Game.captions(game, null, "返回");
        assertTrue(Game.paint(game).containsKey("版本 1.0.0"));
        // Fire also leaves this screen, and title music keeps playing.
        press(FIRE);
        assertEquals(2, game.screen);
        assertTrue(playing(0));
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        game = Game.start();
        MIDlet dragon = MIDletBridge.getCurrentMIDlet();
        assertNotNull(MIDletBridge.getMIDletContext(dragon));
        // Up from item 1 wraps to 7, the exit item.
        press(LEFT_SOFT, UP);
        assertEquals(7, game.cursor);
        press(FIRE);
        assertNull("the destroyed MIDlet's context is gone", MIDletBridge.getMIDletContext(dragon));
        assertTrue("the emulator went back to its launcher", MIDletBridge.getCurrentMIDlet() != dragon);
        // destroyApp stops the track through the canvas.
        assertFalse(playing(0));
    }

    @Test
    public void inGameMenuStopsMusicResumesAndGoesBackToTheTitle() throws Exception {
        startPlaying();
        // During play the right soft key opens the in-game menu on item 0, resume, and pauses the
        // level track.
        press(RIGHT_SOFT);
        assertTrue(game.menuOpen && game.cursor == 0);
        assertFalse(playing(1));
        Game.captions(game, "选择", "返回");
        Map<String, Integer> menu = Game.paint(game);
        assertTrue(shows(menu, "继续游戏") && shows(menu, "重新开始") && shows(menu, "退出游戏"));
        assertFalse(shows(menu, "开始游戏"));
        // This menu includes item 0, so up from 0 wraps to 7 and down from 7 wraps to 0.
        press(UP);
        assertEquals(7, game.cursor);
        press(DOWN, FIRE); // wraps to 0: resume
        assertFalse(game.menuOpen);
        assertTrue(playing(1));
        // Item 7 asks for a reset through menuResetRequested. The wait holds until that flag
        // clears and title music is on.
        press(RIGHT_SOFT, UP, FIRE); // item 7: back to the title
        Game.eventually("title reset with its music", () -> game.screen == 2 && !game.menuResetRequested && playing(0));
        assertEquals(1, game.cursor);
        assertFalse(game.menuOpen || game.introDone);
        Game.captions(game, "菜单", "开始");
    }

    @Test
    public void hidingPausesAndShowingReturnsToTheScreenItLeft() throws Exception {
        game = Game.start();
        Game.eventually("title music", () -> playing(0));
        // Hiding switches to screen 9 and stops the music, and paint draws nothing on that screen.
        game.hideNotify();
        assertEquals(9, game.screen);
        assertFalse(playing(0));
        assertTrue("nothing drawn while hidden", Game.paint(game).isEmpty());
        // Showing restores the screen that was left and restarts its music.
        game.showNotify();
        assertEquals(2, game.screen);
        assertTrue(playing(0));
        press(LEFT_SOFT, FIRE, FIRE, LEFT_SOFT); // new game, easy, story skipped
        Game.eventually("playing", () -> !game.inScene && playing(1));
        // The keys stay pressed across hideNotify; the asserts then check that the UP and
        // actionPressed flags were cleared.
        game.keyPressed(UP); // held down while the canvas is hidden
        game.keyPressed(FIRE);
        game.keyPressed('3');
        game.hideNotify();
        boolean useItemHeld = game.useKeyHeld;
        assertEquals(9, game.screen);
        assertFalse(game.UP || game.actionPressed);
        assertFalse(playing(1));
        game.showNotify();
        assertEquals(3, game.screen);
        // Returning to play opens the in-game menu on resume, and the level track waits until it
        // is chosen.
        assertTrue("play returns with the in-game menu open", game.menuOpen && game.cursor == 0);
        assertTrue(shows(Game.paint(game), "继续游戏"));
        assertFalse(playing(1));
        assertFalse("key 3 stays held across the pause: items keep being used", useItemHeld);
    }

    // Branches the screens above rest on

    @Test
    public void cancellingEachTitleOverlayStartsNothing() throws Exception {
        game = Game.start();
        // On the intro the right soft key skips the menu and opens the new-game dialog, with the
        // cursor set to 1.
        press(RIGHT_SOFT); // -7 on the intro goes straight to the new-game dialog
        assertTrue(game.dialogOpen && game.introDone && game.cursor == 1);
        press(RIGHT_SOFT);
        // The first right soft key cancels the dialog. Down reaches load game, and the last right
        // soft key cancels its difficulty choice.
        press(DOWN, FIRE, RIGHT_SOFT); // load game: difficulty choice, cancelled
        assertFalse(game.loadDifficultyOpen);
        // Fire on the picker's row 0, the "菜单" row, closes it without starting a level.
        press(FIRE, FIRE, FIRE); // load game again: easy, then the "菜单" row of the picker
        assertFalse(game.levelPickerOpen);
        // Gives the loop time to act on any request flag before the check that none was set.
        Thread.sleep(300);
        assertFalse(game.dialogOpen || game.restartRequested || game.startLevelRequested);
        assertEquals(2, game.screen);
        assertTrue(playing(0));
    }

    @Test
    public void soundTurnedOffDuringPlayStaysOffOnResumeAndOnAgainPlaysTheLevelTrack() throws Exception {
        startPlaying();
        // Right soft opens the menu on item 0; five downs reach item 5, fire opens the sound
        // panel, then down and fire toggle sound.
        int[] toggleSound = {RIGHT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE};
        press(toggleSound);
        assertEquals(0, game.saveData[1]);
        // The first right soft key closes the panel, the second closes the menu and resumes.
        press(RIGHT_SOFT, RIGHT_SOFT); // close the panel, resume
        assertFalse(game.menuOpen);
        // Resuming with sound off leaves the level track stopped.
        assertFalse(playing(1));
        press(toggleSound);
        press(RIGHT_SOFT, RIGHT_SOFT);
        // With sound back on, resuming starts the level track again.
        assertEquals(1, game.saveData[1]);
        assertTrue(playing(1));
    }

    @Test
    public void pausedOnHelpOrScoresFromTheTitleComesBackWithTheTitleMusic() throws Exception {
        game = Game.start();
        press(LEFT_SOFT);
        // The scores route has a single down because the cursor stays on item 3, help, after
        // returning from it; one down then reaches item 4.
        int[][] routes = {{DOWN, DOWN, FIRE}, {DOWN, FIRE}}; // help 6, scores 8
        for (int i = 0; i < 2; i++) {
            press(routes[i]);
            int screen = game.screen;
            assertEquals(new int[] {6, 8}[i], screen);
            game.hideNotify();
            // On either screen, hiding and showing again restores the screen and the title music.
            game.showNotify();
            assertEquals(screen, game.screen);
            assertTrue("title music back on screen " + screen, playing(0));
            press(RIGHT_SOFT);
        }
    }

    // Helpers

    void press(int... keys) throws InterruptedException {
        // Each key goes through Game.press, so the loop gets 150 ms after the press and 150 ms
        // after the release.
        for (int key : keys) Game.press(game, key);
    }

    /** Keys that keyPressed handles by itself, without the game loop, pressed quickly. */
    void tap(int key, int times) {
        // No sleeps, so the game loop may never see these keys.
        for (int i = 0; i < times; i++) { game.keyPressed(key); game.keyReleased(key); }
    }

    /** New game on easy, story skipped with '*': level 1 is playing with its track. */
    void startPlaying() throws Exception {
        game = Game.start();
        press(LEFT_SOFT, FIRE, FIRE);
        Game.eventually("story", () -> game.inScene);
        press(STAR);
        Game.eventually("playing", () -> !game.inScene && playing(1));
    }

    static boolean playing(int track) {
        // musicPlayers is static, so this shows the state left by whichever instance last drove
        // the player.
        return GameCanvas.musicPlayers[track].getState() == Player.STARTED;
    }

    static boolean shows(Map<String, Integer> drawn, String text) {
        // Compares trimmed strings, so text drawn with padding still matches.
        for (String s : drawn.keySet()) if (s.trim().equals(text)) return true;
        return false;
    }

    /** Starts Dragon on the file record store, which outlives the MIDlet (emptied first if fresh, as
     * on a first run), and waits for the title. */
    static GameCanvas startWithFileStore(boolean fresh) throws Exception {
        File folder = Config.getConfigPath(); // fixed by its first use in this JVM
        // Deleting the folder below is only done inside the temporary HOME.
        assertTrue("emulator files under " + HOME, folder.getPath().startsWith(HOME.getPath()));
        if (fresh) delete(folder);
        // Starts on the default device, unlike Game.start, and on the file store, which keeps
        // records after the MIDlet ends.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "Dragon"});
        final GameCanvas[] canvas = new GameCanvas[1];
        Game.eventually("title screen", () -> {
            // While the emulator is starting, the current displayable may not be the game canvas,
            // hence the instanceof check.
            Displayable shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            canvas[0] = shown instanceof GameCanvas ? (GameCanvas) shown : null;
            return canvas[0] != null && canvas[0].screen == 2;
        });
        return canvas[0];
    }

    static byte[] record(int id) throws Exception {
        // createIfNecessary is false, so the store must already exist.
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        byte[] data = store.getRecord(id);
        store.closeRecordStore();
        return data;
    }

    static void writeRecord(int id, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        // setRecord replaces the data of an existing record id.
        store.setRecord(id, data, 0, data.length);
        store.closeRecordStore();
    }

    static byte[] ints(int... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeInt gives 4 big-endian bytes per value; 5000 becomes 0, 0, 19, 136.
        for (int v : values) out.writeInt(v);
        return bytes.toByteArray();
    }

    static void delete(File file) {
        // listFiles returns null for a plain or missing file, so recursion ends there. The result
        // of delete is not checked.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
