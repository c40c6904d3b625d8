/*
 * Checks that hiding the canvas opens the pause page, drops the music player while keeping track
 * 80 to resume, and stops the game clock. Only FIRE then closes the page, and the same track plays
 * again, looping, with the clock moving on. The phone is quit after each test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class PauseTest {
    @After
    public void tearDown() {
        Phone.quit();
    }

    @Test
    public void hidingThePhonePausesAndFireResumesWithTheTheme() {
        Phone.startNew("en");
        Phone.toMenu(Phone.LEFT_SOFT);
        final LevelScreen game = Phone.game;
        // The left soft key turned sound on, but the player is opened later by the game, so the
        // test waits for it.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameBase.musicPlayer != null;
            }
        });
        game.hideNotify();
        assertTrue(game.pauseMenuOpen);
        assertNull(GameBase.musicPlayer);
        assertEquals(80, GameBase.musicId);
        int time = GameBase.currentTime;
        // If the clock still ran while paused, 200 ms would be enough to change currentTime.
        Phone.sleep(200);
        assertEquals(time, GameBase.currentTime);
        // showing the game again keeps the pause page up until FIRE
        game.showNotify();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.sleep(100);
        assertTrue(game.pauseMenuOpen);
        Phone.fire();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !game.pauseMenuOpen && GameBase.musicPlayer != null;
            }
        });
        assertEquals(80, GameBase.musicId);
        assertTrue(GameBase.loopingMedia);
        assertTrue(GameBase.currentTime > time);
    }
}
