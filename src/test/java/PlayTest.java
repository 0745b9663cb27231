import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import org.junit.Test;

/**
 * Play from the title through a stage to its tally, one test per feature, then a rule they
 * rest on (death and game over are DeathAndSmsOffersTest's). The loop runs about 12 ticks a
 * second, so the tests move the timeline (stage, and spawnRow with it) to just before the
 * point of interest and place the player where a hit happens, while the pause-menu flag holds the
 * loop (see paused). Everything else is the game's own loop, keys and paint.
 */
public class PlayTest {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7, STAR = 42;
    static final int K1 = 49, K2 = 50, K3 = 51, K4 = 52, K5 = 53;
    /** Per level: boss point (boss talk), final boss tick, boss dialog tick. */
    static final int[][] BOSS = {{1530, 1600, 1629}, {1485, 1550, 1630}, {1776, 1890, 1915}};

    @Test
    public void playerMovesFiresChargesAndUsesItems() throws Exception {
        final GameCanvas g = Game.play();
        paused(g, () -> { g.inventory[0] = 5; g.inventory[1] = 3; g.inventory[2] = 4; g.itemCount = 3; });
        Game.press(g, K3); // '3' uses the selected item (slot 0): the guard
        assertTrue(g.shieldActive);
        assertArrayEquals(new int[] {3, 4, 0, 0, 0}, g.inventory);
        // auto-fire: spread positions / damage by weapon level (player.health)
        assertEquals("[0]/[3]", spread(g, 0));
        assertEquals("[0, 1, 2]/[4]", spread(g, 4));
        assertEquals("[0, 1, 2, 3, 4]/[5]", spread(g, 8));

        Game.press(g, K1); // '1' selects the next item: the bomb
        assertEquals(1, g.selectedItem);
        Game.press(g, K3);
        assertTrue(g.bombActive);
        assertArrayEquals(new int[] {3, 0, 0, 0, 0}, g.inventory);
        assertEquals(0, g.selectedItem);

        // 6-pixel steps, each limit tested before the step
        paused(g, () -> { g.player.posX = 10; g.player.posY = 33; });
        hold(g, 400, K4, K2);
        assertArrayEquals(new int[] {4, 27}, new int[] {g.player.posX, g.player.posY});
        paused(g, () -> { g.player.posX = 230; g.player.posY = 255; });
        hold(g, 400, RIGHT, DOWN);
        assertArrayEquals(new int[] {236, 261}, new int[] {g.player.posX, g.player.posY});

        Game.waitUntil(() -> !g.bombActive); // the bomb burns out (paint)
        Game.press(g, K5); // let go before the charge is full: nothing
        Thread.sleep(200);
        assertFalse(g.chargeShotActive);
        g.keyPressed(K5);
        Game.waitUntil(() -> g.attackPending);
        g.keyReleased(K5);
        Game.waitUntil(() -> g.chargeShotActive); // the charged shot

        Game.press(g, K3); // the special waits for the charged shot and stays in its slot
        assertFalse(g.specialActive);
        assertEquals(1, g.itemCount);
        Game.waitUntil(() -> !g.chargeShotActive);
        Game.press(g, K3);
        assertTrue(g.specialActive);
        assertEquals(0, g.itemCount);
    }

    @Test
    public void enemiesComeOnTheTimelineMoveFireDieAndDrop() throws Exception {
        final GameCanvas g = Game.play();
        paused(g, () -> g.player.posX = 20); // out of the first enemies' way
        final Spawnable e = enemyOfRow(g, 0); // tick 15: type 0 at x 0 + 120, y -20
        final int[] at = paused(g, () -> new int[] {e.energy, e.posX, e.posY - 2 * e.stepTick, g.spawnedCount});
        assertArrayEquals(new int[] {0, 120, -20, 1}, at); // step 1 is frame 23: 2 pixels down a tick

        int score = g.player.level;
        shootDown(g, e);
        assertEquals(score + 15, g.player.level); // 1500 points / 100
        assertEquals(1, g.defeatedCount);
        Game.waitUntil(() -> !e.active); // freed after its death animation
        Game.waitUntil(() -> count(g.bullets) > 0); // the others fire by their script events

        Spawnable drop = pickUp(g, shootDown(g, enemyOfRow(g, 2))); // type 1 dropping kind 1
        assertEquals(1, drop.delay);
        assertEquals(1, g.player.health); // weapon level up
        paused(g, () -> g.player.posX = 20); // its fire could kill the next ones as they come in
        jump(g, 168);
        drop = pickUp(g, shootDown(g, enemyOfRow(g, 9))); // dropping kind 3, the special
        assertEquals(3, drop.delay);
        assertEquals(3, g.inventory[0]);
        assertEquals(1, g.itemCount);
    }

    @Test
    public void bossesTalkFightAndOnDeathMoveTheLevelOn() throws Exception {
        final GameCanvas g = Game.play();
        jump(g, 668);
        Game.waitUntil(() -> g.midBossActive); // the mid boss, tick 670
        final Spawnable mid = g.enemies[g.bossIndex];
        assertEquals(5, mid.energy);
        assertEquals(2, g.requestedTrack); // boss music
        Game.waitUntil(() -> g.chainActive); // its chain attack (script event 7)
        // the chain reaches 15 + 6 * level below the boss; above 18 the level folds back, 20 to 17
        final int power = paused(g, () -> {
            for (Spawnable b : g.bullets) b.active = false;
            g.recovering = false;
            g.chainTick = 20;
            g.player.posX = mid.posX;
            g.player.posY = mid.posY + 15 + 17 * 6;
            return g.player.power;
        });
        Game.waitUntil(() -> g.chainTick != 20); // one tick
        assertEquals(power - 4, (int) paused(g, () -> g.player.power));
        jump(g, 932);
        Game.waitUntil(() -> g.stage < 700); // its loop rewinds the timeline past 934 to 671
        Game.waitUntil(() -> count(g.enemies) > 1); // the loop's waves come again
        int score = g.player.level;
        fight(g, mid);
        int[] after = paused(g, () -> new int[] {g.spawnRow, g.midBossActive ? 1 : 0, count(g.enemies), count(g.bullets)});
        assertArrayEquals(new int[] {80, 0, 0, 0}, after); // swept, and on past the loop
        assertTrue(g.stage >= 875 && g.stage < 950);
        assertTrue(g.player.level >= score + 240);
        assertEquals(1, g.requestedTrack);

        jump(g, 1528);
        paused(g, () -> { g.player.posX = 60; g.player.posY = 200; });
        Game.waitUntil(() -> g.bossTalk); // boss point: the talk is loaded, the dragon steered
        assertNotNull(g.dialogText);
        Game.waitUntil(() -> g.player.posY > 210);
        jump(g, 1598);
        Game.waitUntil(() -> g.finalBossActive);
        final Spawnable last = g.enemies[g.bossIndex];
        assertEquals(6, last.energy);
        jump(g, 1627);
        Game.waitUntil(() -> g.inScene);
        assertEquals(1, g.sceneType);
        assertEquals(1630, g.stage);
        Game.press(g, STAR); // skips the talk
        Game.waitUntil(() -> !g.inScene && !g.bossTalk);
        Game.waitUntil(() -> count(g.bullets) > 0); // it fires
        fight(g, last);
        assertTrue(g.levelCleared); // the stage is cleared
        assertFalse(g.finalBossActive);
        assertEquals(0, count(g.bullets));
        assertEquals(5, g.requestedTrack);
    }

    @Test
    public void stageClearFliesOutTalliesAndUnlocksTheNextLevel() throws Exception {
        final GameCanvas g = Game.play();
        clearLevel(g);
        int[] run = paused(g, () -> new int[] {g.defeatedCount, g.spawnedCount, g.player.power, g.player.level});
        paused(g, () -> g.endTicks = 140); // skip most of the wait before the fly-out
        Game.waitUntil(() -> g.flyingOut);
        final int y = g.player.posY;
        Game.waitUntil(() -> g.player.posY <= y - 30); // up 10 a tick
        Game.waitUntil(() -> g.screen == 4);
        Game.waitUntil(() -> g.tallyStep >= 2); // counting up
        int accuracy = run[0] * 100 / run[1];
        assertArrayEquals(new int[] {accuracy, accuracy * 100, (run[2] + 1) * 200, run[3]},
                new int[] {g.accuracy, g.accuracyBonus, g.lifeBonus, g.scoreBeforeBonus});
        assertEquals(g.scoreBeforeBonus + g.accuracyBonus + g.lifeBonus, g.player.level);
        assertTrue(g.tallyStep < 11);
        Game.captions(g, "\u7565\u8fc7", "\u83dc\u5355"); // "skip", "menu"
        Game.press(g, SOFT_L);
        assertTrue(g.tallyStep >= 11);
        Game.captions(g, "\u4e0b\u4e00\u5173", "\u83dc\u5355"); // "next level", "menu"
        assertEquals(2, g.level);
        assertArrayEquals(new byte[] {2, 1}, new byte[] {g.saveData[0], g.saveData[3]});

        Game.press(g, SOFT_L); // the paid next-level prompt; '*' declines, back to the title
        assertEquals(777, g.screen);
        Game.press(g, STAR);
        Game.waitUntil(() -> g.screen == 2);
        openPicker(g, false);
        Game.press(g, UP); // the easy picker wraps from 0 to the last unlocked level
        assertEquals(2, g.cursorIndex);
        Game.press(g, SOFT_R);

        openPicker(g, true); // hard mode keeps its own slots
        Game.press(g, UP);
        start(g, 1);
        clearLevel(g);
        paused(g, () -> g.endTicks = 170);
        Game.waitUntil(() -> g.screen == 4);
        Game.press(g, SOFT_L);
        Game.waitUntil(() -> g.level == 2);
        assertArrayEquals(new byte[] {2, 2}, new byte[] {g.saveData[0], g.saveData[3]});
    }

    @Test
    public void afterTheThirdTallyTheEndingPlaysAndReturnsToTheTitle() throws Exception {
        final GameCanvas g = Game.start();
        g.saveData[0] = 3; // a save that has unlocked level 3
        openPicker(g, false);
        Game.press(g, UP);
        start(g, 3);
        assertFalse(g.inScene); // no story when loading
        clearLevel(g);
        paused(g, () -> g.endTicks = 170);
        Game.waitUntil(() -> g.screen == 4);
        Game.press(g, SOFT_L);
        assertTrue(g.tallyStep >= 11);
        assertTrue(g.gameFinished);
        assertEquals(g.player.level, g.highScores[0]);
        Game.press(g, SOFT_L);
        assertEquals(3, g.screen);
        assertTrue(g.inScene);
        assertEquals(2, g.sceneType); // the ending scene
        Game.waitUntil(() -> g.sceneTick > 5);
        Game.press(g, STAR);
        Game.waitUntil(() -> g.screen == 2);
        assertEquals(1, g.level);
        assertFalse(g.introDone);
        assertFalse(g.inScene);
    }

    /** Above 15 the charged shot's reach folds into its top box, 16 included. */
    @Test
    public void chargedShotAtLevel16HitsEnemiesAndClearsBulletsInItsTopBox() throws Exception {
        final GameCanvas g = Game.play();
        paused(g, () -> g.player.posX = 20);
        Game.waitUntil(() -> count(g.bullets) > 0);
        final Spawnable e = enemyOfRow(g, 0);
        final Spawnable b = paused(g, () -> {
            Spawnable shot = null;
            for (Spawnable s : g.bullets) if (s.active && !s.hidden) shot = s;
            for (Spawnable s : g.playerShots) s.active = false; // only the charged shot hits
            g.player.posX = shot.posX = e.posX;
            g.player.posY = e.posY + 99;
            shot.posY = e.posY;
            e.power = 100;
            g.chargeShotActive = true;
            g.chargeShotTimer = 16;
            return shot;
        });
        Game.waitUntil(() -> g.chargeShotTimer != 16); // one tick, then its paint
        assertEquals(98, (int) paused(g, () -> e.power));
        assertTrue(!b.active || b.hidden);
    }

    /** A drop released while an earlier one is still on screen keeps its own kind, and so do two at once. */
    @Test
    public void aSecondDropKeepsItsKind() throws Exception {
        final GameCanvas g = Game.play();
        jump(g, 43);
        shootDown(g, enemyOfRow(g, 2)); // drops kind 1 into drops[0]
        Game.waitUntil(() -> g.drops[0].active);
        paused(g, () -> g.player.posX = 20);
        jump(g, 118);
        shootDown(g, enemyOfRow(g, 6)); // drops kind 2
        Thread.sleep(100);
        assertTrue(g.drops[0].active);
        Set<Integer> kinds = new TreeSet<Integer>();
        for (Spawnable d : g.drops) if (d.active) kinds.add(d.delay);
        assertEquals("[1, 2]", kinds.toString());
        // kinds 6 to 11 drop two of their own: 7 gives 1 and 3
        final Spawnable e = enemyOfRow(g, 7);
        paused(g, () -> { e.delay = 7; for (Spawnable d : g.drops) d.active = false; });
        shootDown(g, e);
        kinds.clear();
        for (Spawnable d : g.drops) if (d.active) kinds.add(d.delay);
        assertEquals("[1, 3]", kinds.toString());
    }

    /** Moving with the arrows counts the frames whose parity sends a drop left (odd) or right. */
    @Test
    public void movingTurnsTheNextDropSideways() throws Exception {
        final GameCanvas g = Game.play();
        jump(g, 43);
        g.keyPressed(RIGHT);
        Game.waitUntil(() -> g.frameCount % 2 != 0);
        g.keyReleased(RIGHT);
        Spawnable drop = shootDown(g, enemyOfRow(g, 2));
        assertEquals(-3, drop.velX);
    }

    /** Title menu item 2 (load game), the difficulty, then the level picker, cursor on 0. */
    static void openPicker(GameCanvas g, boolean hard) throws Exception {
        if (!g.introDone) Game.press(g, SOFT_L);
        for (int i = 0; i < 8 && g.cursor != 2; i++) Game.press(g, DOWN);
        Game.press(g, FIRE);
        if (hard) Game.press(g, DOWN);
        Game.press(g, FIRE);
        assertTrue(g.levelPickerOpen);
        assertEquals(0, g.cursorIndex);
    }

    static void start(final GameCanvas g, final int level) throws Exception {
        assertEquals(level, g.cursorIndex);
        Game.press(g, FIRE);
        Game.waitUntil(() -> g.screen == 3 && g.level == level && !g.startLevelRequested && g.stage > 0);
    }

    /** Boss point, final boss, its dialog (-6 skips), then the boss worn down to a last hit. */
    static void clearLevel(final GameCanvas g) throws Exception {
        int[] b = BOSS[g.level - 1];
        jump(g, b[0] - 2);
        Game.waitUntil(() -> g.bossTalk);
        jump(g, b[1] - 2);
        Game.waitUntil(() -> g.finalBossActive);
        jump(g, b[2] - 2);
        Game.waitUntil(() -> g.inScene);
        Game.press(g, SOFT_L);
        Game.waitUntil(() -> !g.inScene);
        final Spawnable boss = g.enemies[g.bossIndex];
        paused(g, () -> boss.power = 1); // the fight itself is the boss test's
        fight(g, boss);
        assertTrue(g.levelCleared);
    }

    /** Keeps a full-powered dragon just below the boss until its shots bring it down. */
    static void fight(final GameCanvas g, final Spawnable boss) throws Exception {
        paused(g, () -> g.player.health = 8);
        follow(g, () -> { g.player.posX = boss.posX; g.player.posY = Math.min(257, boss.posY + 50); },
                () -> boss.hidden);
    }

    /** Keeps the dragon under the enemy until the auto-fire kills it; returns its new drop. */
    static Spawnable shootDown(final GameCanvas g, final Spawnable e) throws Exception {
        final boolean[] was = new boolean[5];
        for (int i = 0; i < 5; i++) was[i] = g.drops[i].active;
        follow(g, () -> { g.player.posX = e.posX; g.player.posY = 249; }, () -> e.hidden);
        for (int i = 0; i < 5; i++) if (g.drops[i].active && !was[i]) return g.drops[i];
        return null;
    }

    static Spawnable pickUp(final GameCanvas g, final Spawnable drop) throws Exception {
        assertNotNull("no drop", drop);
        follow(g, () -> { g.player.posX = drop.posX; g.player.posY = drop.posY; }, () -> !drop.active);
        return drop;
    }

    /** Waits for the enemy spawned from the given row of the level's table. */
    static Spawnable enemyOfRow(final GameCanvas g, final int row) throws Exception {
        final Spawnable[] found = new Spawnable[1];
        Game.waitUntil(() -> {
            for (Spawnable e : g.enemies) if (e.active && !e.hidden && e.health == row) found[0] = e;
            return found[0] != null;
        });
        return found[0];
    }

    /** Spread positions / damages of the player's shots in flight at a weapon level. */
    static String spread(final GameCanvas g, final int weapon) throws Exception {
        paused(g, () -> { g.player.health = weapon; g.player.posX = 40; g.player.posY = 70; });
        Thread.sleep(700); // earlier shots have left the screen
        final Set<Integer> positions = new TreeSet<Integer>();
        final Set<Integer> damages = new TreeSet<Integer>();
        for (int i = 0; i < 4; i++) {
            paused(g, () -> {
                for (Spawnable s : g.playerShots) if (s.active) { positions.add(s.charge); damages.add(s.damage); }
            });
            Thread.sleep(150); // let a tick or two run
        }
        return positions + "/" + damages;
    }

    /** Places again every 250 ms, letting the loop run in between, until done (20 s at most). */
    static void follow(GameCanvas g, Runnable place, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            paused(g, place);
            Thread.sleep(250);
        }
    }

    /** Moves the timeline to the tick, with spawnRow on the first spawn row at or after it. */
    static void jump(final GameCanvas g, final int tick) throws Exception {
        paused(g, () -> {
            int i = 0;
            while (g.spawnTicks[g.level - 1][i] < tick) i++;
            g.spawnRow = i;
            g.stage = tick;
        });
    }

    /** Runs the action while the pause-menu flag holds the loop, so no tick sees half of it. */
    static void paused(GameCanvas g, Runnable action) throws Exception {
        paused(g, () -> { action.run(); return null; });
    }

    static <T> T paused(GameCanvas g, Callable<T> action) throws Exception {
        g.menuOpen = true;
        Thread.sleep(120);
        try {
            return action.call();
        } finally {
            g.menuOpen = false;
        }
    }

    static void hold(GameCanvas g, int millis, int... keys) throws Exception {
        for (int k : keys) g.keyPressed(k);
        Thread.sleep(millis);
        for (int k : keys) g.keyReleased(k);
    }

    static int count(Spawnable[] pool) {
        int n = 0;
        for (Spawnable s : pool) n += s.active && !s.hidden ? 1 : 0;
        return n;
    }
}
