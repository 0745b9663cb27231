import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void midletReachesTitleWithArtLoadedAndLoopRunning() throws Exception {
        GameCanvas game = Game.start();
        assertTrue(game.isShown());
        assertNotNull(game.images[71]);
        assertNotNull(game.images[139]);
        assertNotNull(game.images[1]);
        // the captions are set by the first paint of the title
        Game.captions(game, "菜单", "开始");
        // the loop keeps advancing the title demo's timeline
        int before = game.stage;
        Thread.sleep(500);
        assertTrue(game.stage > before);
    }
}
