/*
 * Each test opens the settings list, main menu item 2, and reads record 1 of the "TwinSpin" store
 * directly to check what was saved. As asserted here, byte 0 holds the language, byte 1 the sound
 * level and byte 2 the vibrator. Choices are made twice where the first opens a sub-list and the
 * second picks from it.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest extends AtTheMenu {

    @Before
    public void setUp() {
        Phone.choose(2);
        assertSame(game.settingsItems, TextList.items);
    }

    static byte[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("TwinSpin", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void soundOffLowNormalIsSavedAndStartsOrStopsTheTheme() throws Exception {
        Phone.choose(0);
        assertEquals(0, TextList.selectedIndex);
        Phone.choose(1);
        assertTrue(GameData.soundEnabled);
        // Low stores 0 and starts the theme, id 80.
        assertEquals(0, saved()[1]);
        assertEquals(80, GameBase.musicId);
        assertSame(game.settingsItems, TextList.items);
        Phone.choose(0);
        assertEquals(1, TextList.selectedIndex);
        Phone.choose(2);
        // Normal stores 1 and keeps a music player running.
        assertEquals(1, saved()[1]);
        assertNotNull(GameBase.musicPlayer);
        Phone.choose(0);
        // Opening the sound list and picking its first entry turns sound off, which stops and
        // clears the music.
        Phone.choose(0);
        assertFalse(GameData.soundEnabled);
        assertNull(GameBase.musicPlayer);
        assertEquals(-1, GameBase.musicId);
    }

    @Test
    public void vibratorOffOnIsSaved() throws Exception {
        Phone.choose(1);
        assertEquals(1, TextList.selectedIndex);
        Phone.choose(0);
        assertFalse(GameData.vibratorOn);
        assertEquals(0, saved()[2]);
        Phone.choose(1);
        Phone.choose(1);
        assertTrue(GameData.vibratorOn);
        assertEquals(1, saved()[2]);
        assertSame(game.settingsItems, TextList.items);
    }

    @Test
    public void languageSwitchesEveryMenu() throws Exception {
        Phone.choose(2);
        assertArrayEquals(GameData.languageNames, TextList.items);
        Phone.choose(1);
        assertEquals(1, saved()[0]);
        assertEquals("Son", game.settingsItems[0]);
        assertSame(game.settingsItems, TextList.items);
        assertEquals("Nouvelle partie", game.mainMenuItems[0]);
    }

    @Test
    public void resetGameAsksThenClearsScoresAndSavedGameForGood() throws Exception {
        GameBase.insertHighScore(500);
        GameBase.savedLevel = 4;
        GameBase.savedScore = 900;
        Gfx.saveSettings();
        Phone.choose(3);
        assertEquals(3, game.subMenuState);
        // The warning text may wrap, so its lines are joined before matching.
        assertTrue(PlayTest.join(TextList.lines).startsWith("Do you really want to delete"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, game.subMenuState);
        assertEquals(500, GameData.bestScores[0]);
        Phone.choose(3);
        // Confirming clears the best scores and the saved level at once.
        Phone.fire();
        assertEquals(0, GameData.bestScores[0]);
        assertEquals(-1, GameBase.savedLevel);
        assertSame(game.settingsItems, TextList.items);

        // A restart shows the cleared state was saved, not only held in memory.
        Phone.quit();
        Phone.start("en");
        assertEquals(0, GameData.bestScores[0]);
        assertEquals(-1, GameBase.savedLevel);
        assertEquals(-1, GameBase.savedScore);
    }
}
