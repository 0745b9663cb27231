import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import javax.microedition.io.Connection;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/** Death and game over, and the two SMS offers (777 after a tally, 778 during play). */
public class DeathAndSmsOffersTest {

    @Test
    public void deathPlaysTrackSavesScoreShowsGameOverAndMenuWithoutResume() throws Exception {
        final GameCanvas game = Game.play();
        game.player.level = 4321; // the score; kills may still add to it until the death
        hitWithNoPowerLeft(game);
        Game.waitUntil(() -> game.player.hidden);
        assertEquals("death track", 6, game.requestedTrack);
        assertTrue(game.player.level >= 4321);
        assertArrayEquals(new int[] {game.player.level, 0, 0, 0, 0}, game.highScores);
        assertArrayEquals("saved", game.highScores, storedHighScores());
        Game.waitUntil(() -> game.gameOver); // the death animation ran its 35 ticks
        assertFalse(game.player.active);
        assertTrue(Game.paint(game).keySet().toString().contains("游戏结束"));
        assertNull(game.leftLabel);
        assertEquals("菜单", game.bottomCaption);

        Game.press(game, GameCanvas.KEY_SOFT_RIGHT);
        Game.waitUntil(() -> game.menuOpen);
        assertEquals(1, game.cursor);
        String menu = Game.paint(game).keySet().toString();
        assertTrue(menu.contains("重新开始"));
        assertFalse("no resume item", menu.contains("继续游戏"));
        Game.press(game, GameCanvas.KEY_UP); // up from item 1 wraps to 7, never onto resume
        assertEquals(7, game.cursor);
    }

    @Test
    public void tallyOfferRefusedOrCancelledEndsGameAndShowsTitle() throws Exception {
        final GameCanvas game = Game.play();
        toOffer777(game);
        int first = game.player.level;
        Game.press(game, GameCanvas.KEY_POUND); // the stand-in refuses the SMS
        assertGameOverOnTitle(game);
        assertArrayEquals(new int[] {first, 0, 0, 0, 0}, game.highScores);

        Game.playFromTitle(game);
        toOffer777(game);
        game.player.level = first + 1000;
        Game.press(game, GameCanvas.KEY_STAR);
        assertGameOverOnTitle(game);
        assertArrayEquals("score entered once", new int[] {first + 1000, first, 0, 0, 0}, game.highScores);
    }

    @Test
    public void livesOfferRefusedOrCancelledResumesPlayWithPowerUnchanged() throws Exception {
        final GameCanvas game = Game.play();
        for (int key : new int[] {35, 42}) {
            Game.press(game, GameCanvas.KEY_POUND);
            assertEquals(778, game.screen);
            game.player.power = 7; // the loop stands still while the offer shows
            game.keyPressed(key);
            assertEquals(3, game.screen);
            assertEquals(7, game.player.power);
            game.keyReleased(key);
            final int stage = game.stage;
            Game.waitUntil(() -> game.stage > stage + 5); // play goes on
        }
    }

    @Test
    public void paidOffersAddNineLivesCappedAt19AndGoOnToNextLevel() throws Exception {
        PaidSms paid = new PaidSms();
        ImplFactory.registerGCF("sms", paid);
        try {
            final GameCanvas game = Game.play();
            for (int[] buy : new int[][] {{5, 14}, {12, 19}}) {
                Game.press(game, GameCanvas.KEY_POUND);
                assertEquals(778, game.screen);
                game.player.power = buy[0];
                game.keyPressed(35);
                assertEquals(3, game.screen);
                assertEquals(buy[1], game.player.power);
                game.keyReleased(35);
            }
            toOffer777(game);
            int score = game.player.level;
            Game.press(game, GameCanvas.KEY_POUND);
            assertEquals(3, game.screen);
            assertEquals(2, game.level);
            Game.waitUntil(() -> game.stage > 20 && game.spawnedCount > 0); // level 2 runs and spawns
            assertFalse(game.player.hidden);
            assertEquals(1, game.requestedTrack);
            assertEquals("no game over", 0, game.highScores[0]);
            assertTrue("score kept", game.player.level >= score);
            List<String> expected = new ArrayList<String>();
            expected.add("sms://000000000 " + game.title);
            expected.add("sms://000000000 " + game.title);
            expected.add("sms://000000000 " + game.cheatCodeA);
            assertEquals(expected, paid.sent);
        } finally {
            ImplFactory.unregistedGCF("sms", paid);
        }
    }

    @Test
    public void hitToPowerZeroSurvivesAndLivesOfferKeepsEverySpawnTick() throws Exception {
        final GameCanvas game = Game.play();
        hitWithPowerLeft(game, 1); // 1 - 1 = 0: still alive
        Game.waitUntil(() -> game.recovering);
        assertEquals(0, game.player.power);
        assertFalse(game.player.hidden); // the same hit with power 0 kills (first test)

        Game.waitUntil(() -> game.spawnedCount > 0);
        game.player.power = 5; // the offer needs power above 0
        Game.press(game, GameCanvas.KEY_POUND);
        assertEquals(778, game.screen);
        // the loop stands still under the offer: as if it opened right on the next spawn tick
        final int tick = game.spawnTicks[0][game.spawnRow];
        final int spawned = game.spawnedCount;
        game.stage = tick;
        Game.press(game, GameCanvas.KEY_POUND);
        Game.waitUntil(() -> game.stage > tick + 10);
        assertTrue("the enemy due at that tick still comes", game.spawnedCount > spawned);
    }

    /** Power 0 and an enemy bullet on the player: the loop's collision check makes the hit. */
    private static void hitWithNoPowerLeft(GameCanvas game) throws Exception {
        hitWithPowerLeft(game, 0);
    }

    /** Sets power, then puts a 1-damage enemy bullet on the player for the loop to find. */
    private static void hitWithPowerLeft(final GameCanvas game, int power) throws Exception {
        Game.waitUntil(() -> !game.recovering);
        game.player.power = power;
        for (Spawnable b : game.bullets) {
            if (!b.active) {
                b.posX = game.player.posX;
                b.posY = game.player.posY;
                b.halfWidth = b.halfHeight = 20;
                b.damage = 1;
                b.health = b.moveSpeed = 0;
                b.hidden = false;
                b.active = true;
                return;
            }
        }
    }

    /** Ends the level as killing its last boss does (levelCleared), then leaves the tally: screen 777. */
    private static void toOffer777(final GameCanvas game) throws Exception {
        Game.waitUntil(() -> game.spawnedCount > 0); // the tally divides by the spawn count
        game.endTicks = 170; // shortens the fly-out
        game.levelCleared = true;
        Game.waitUntil(() -> {
            if (game.screen == 4) {
                Game.press(game, GameCanvas.KEY_SOFT_LEFT); // first press ends the count, the next leaves
            }
            return game.screen == 777;
        });
    }

    /** The title shows and the game-over path stored the score (checked by the caller). */
    private static void assertGameOverOnTitle(final GameCanvas game) throws Exception {
        assertEquals(2, game.screen);
        assertArrayEquals("saved", game.highScores, storedHighScores());
    }

    private static int[] storedHighScores() throws Exception {
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        byte[] b = store.getRecord(2);
        store.closeRecordStore();
        int[] scores = new int[5];
        for (int n = 0; n < 5; n++) {
            scores[n] = (b[4 * n] & 255) << 24 | (b[4 * n + 1] & 255) << 16 | (b[4 * n + 2] & 255) << 8 | b[4 * n + 3] & 255;
        }
        return scores;
    }

    /** Test-only sms:// connector that sends everything: the offers count as paid. */
    static final class PaidSms extends ConnectorAdapter {
        final List<String> sent = new ArrayList<String>();

        public Connection open(String name, int mode, boolean timeouts) {
            return new MessageConnection() {
                public Message newMessage(String type) {
                    return new TextMessage() {
                        String to, text;
                        public void setAddress(String address) { to = address; }
                        public void setPayloadText(String data) { text = data; }
                        public String toString() { return to + " " + text; }
                    };
                }
                public void send(Message m) { sent.add(m.toString()); }
                public void close() {}
            };
        }
    }
}
