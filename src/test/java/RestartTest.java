/*
 * Checks that settings, best scores and a saved game survive a restart. The test picks menu items
 * and leaves a level-1 game for the menu, then quits. It puts other values in memory and starts
 * again, keeping the record file. Every value comes back from the record, along with the Italian
 * menu texts for language 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RestartTest extends AtTheMenu {
    @Test
    public void settingsScoresAndSavedGameAreReadBackAtTheNextStart() {
        GameBase.insertHighScore(1234);
        Phone.choose(2);
        Phone.choose(0);
        Phone.choose(2);
        Phone.choose(1);
        Phone.choose(0);
        Phone.choose(2);
        Phone.choose(3);
        Phone.press(Phone.RIGHT_SOFT);
        // a game left on level 1 with 0 points: the clock had not run
        Phone.choose(0);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.phase == 2;
            }
        });
        Phone.press(Phone.RIGHT_SOFT);
        Phone.fire();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.screenState == 2 && game.confirmItems != null;
            }
        });
        assertEquals(0, GameBase.savedLevel);

        Phone.quit();
        // Values unlike the saved ones, so the assertions below prove the record was read, not
        // that memory was left as it was.
        GameData.reset();
        GameData.language = 0;
        GameData.difficulty = 0;
        GameData.vibratorOn = true;
        // start, unlike startNew, keeps the record file from the first run.
        Phone.start("en");
        assertEquals(3, GameData.language);
        assertEquals(1, GameData.difficulty);
        assertFalse(GameData.vibratorOn);
        assertEquals(1234, GameData.bestScores[0]);
        assertEquals(0, GameBase.savedLevel);
        assertEquals(0, GameBase.savedScore);
        Phone.toMenu(Phone.RIGHT_SOFT);
        assertEquals("Gioco salvato", Phone.game.confirmItems[1]);
        assertEquals("Nuovo gioco", Phone.game.mainMenuItems[0]);
    }
}
