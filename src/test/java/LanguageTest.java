/*
 * Starts a new phone with a locale the game has no texts for and checks that it asks for a
 * language, then remembers the choice. Picking index 2 must switch the help and menu texts to the
 * German strings asserted and clear unsupportedLanguage. A restart with the same locale must keep
 * language 2 and go to the menu without asking again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class LanguageTest {
    @After
    public void tearDown() {
        Phone.quit();
    }

    @Test
    public void unknownLocaleAsksForTheLanguageOnceAndKeepsTheChoice() {
        Phone.startNew("pt-BR");
        assertTrue(GameData.unsupportedLanguage);
        // Key presses advance the start screens until the language list appears.
        while (!Phone.game.choosingLanguage) {
            Phone.press(Canvas.KEY_NUM0);
        }
        assertArrayEquals(GameData.languageNames, TextList.items);
        Phone.choose(2);
        assertEquals(2, GameData.language);
        assertFalse(GameData.unsupportedLanguage);
        assertTrue(TextList.lines[0].startsWith("Drück"));
        Phone.toMenu(Phone.LEFT_SOFT);
        assertEquals("Neues Spiel", Phone.game.mainMenuItems[0]);
        assertEquals("Optionen", Phone.game.mainMenuItems[2]);

        Phone.quit();
        Phone.start("pt-BR");
        assertFalse(GameData.unsupportedLanguage);
        assertEquals(2, GameData.language);
        Phone.toMenu(Phone.LEFT_SOFT);
        assertFalse(Phone.game.choosingLanguage);
        assertEquals("Neues Spiel", Phone.game.mainMenuItems[0]);
    }
}
