/*
 * Starts the game with "en-GB" and checks that the intro steps advance by themselves to step 5,
 * which shows help text. FIRE then the left soft key turn sound on and show the English menu with
 * track 80. The right soft key instead starts with no sound and no player.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    @After
    public void tearDown() {
        Phone.quit();
    }

    @Test
    public void introStepsThenSoundQuestionThenMenu() {
        Phone.startNew("en-GB");
        LevelScreen game = Phone.game;
        assertEquals(1, game.screenState);
        assertFalse(GameData.unsupportedLanguage);
        // the steps pass on their own
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.game.introStep == 5 && TextList.lines != null;
            }
        });
        assertEquals(1, game.screenState);
        // The second intro step lasts between 1.5 and 5 seconds.
        assertTrue(GameData.introDurations[1] >= 1500 && GameData.introDurations[1] <= 5000);
        String[] help = TextList.lines;
        assertTrue(help[0].startsWith("Press any key"));
        Phone.fire();
        Phone.toMenu(Phone.LEFT_SOFT);
        assertTrue(GameData.soundEnabled);
        assertEquals("New game", Phone.game.mainMenuItems[0]);
        // The menu list shows the very array of menu texts, not a copy.
        assertSame(Phone.game.mainMenuItems, TextList.items);
        assertEquals(80, GameBase.musicId);
    }

    @Test
    public void rightSoftKeyStartsWithoutSound() {
        Phone.startNew("en");
        Phone.toMenu(Phone.RIGHT_SOFT);
        assertFalse(GameData.soundEnabled);
        assertNull(GameBase.musicPlayer);
        assertEquals(2, Phone.game.screenState);
    }
}
