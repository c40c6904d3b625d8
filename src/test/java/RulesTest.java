/*
 * Calls the static helpers directly, on a phone started once for the whole class. Because the
 * phone is shared, any test that changes shared state (language, the compact flag, the list) puts
 * it back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the jobs: the save layout, the best scores, the key-id stack, text wrapping, the
 * swing between two values and a list showing one item at a time.
 */
public class RulesTest {
    @BeforeClass
    public static void startPhone() {
        Phone.startNew("en");
    }

    @AfterClass
    public static void quitPhone() {
        Phone.quit();
    }

    @Test
    public void saveLayoutIsReadBackByteForByte() {
        GameData.language = 4;
        GameData.difficulty = 1;
        GameData.vibratorOn = true;
        GameBase.savedLevel = 7;
        GameBase.savedScore = -250;
        GameData.bestScores = new int[] {70000, 500, 20};
        // The record buffer is sized by getSaveVersion.
        byte[] record = new byte[GameData.getSaveVersion()];
        GameData.save(record);
        // Language is at byte 0, difficulty at byte 2 and the saved level at byte 6. Byte 7 of the
        // saved score -250 is 0xFF. Best scores are ints at 11, 15 and 19: 11 holds the first
        // score and 19 the third, 4 bytes each.
        assertEquals(4, record[0]);
        assertEquals(1, record[2]);
        assertEquals(7, record[6]);
        assertEquals((byte) 0xFF, record[7]);
        assertEquals(70000, GameData.readInt(record, 11));
        assertEquals(20, GameData.readInt(record, 19));

        // Values are set unlike those saved, so that load has to overwrite each one.
        GameData.reset();
        GameData.language = 0;
        GameData.difficulty = 0;
        GameData.vibratorOn = false;
        GameData.load(record);
        assertEquals(4, GameData.language);
        assertEquals(1, GameData.difficulty);
        assertTrue(GameData.vibratorOn);
        assertEquals(7, GameBase.savedLevel);
        assertEquals(-250, GameBase.savedScore);
        assertArrayEquals(new int[] {70000, 500, 20}, GameData.bestScores);
        // English again, for the other tests on this phone.
        GameData.language = 0;
    }

    @Test
    public void bestScoresStayTheThreeHighestInOrder() {
        GameData.bestScores = new int[] {50, 30, 10};
        // 40 goes in above 30, which pushes 10 out. An equal 40 goes in beside it. 39 is below the
        // third and is dropped. 60 moves everything down and drops one 40.
        GameBase.insertHighScore(40);
        assertArrayEquals(new int[] {50, 40, 30}, GameData.bestScores);
        GameBase.insertHighScore(40);
        assertArrayEquals(new int[] {50, 40, 40}, GameData.bestScores);
        GameBase.insertHighScore(39);
        assertArrayEquals(new int[] {50, 40, 40}, GameData.bestScores);
        GameBase.insertHighScore(60);
        assertArrayEquals(new int[] {60, 50, 40}, GameData.bestScores);
    }

    @Test
    public void keyIdStackKeepsDistinctIdsAndPopsBackToNone() {
        // Holds the game's lock, as Phone does around key presses, while the stack is changed.
        synchronized (Phone.game) {
            GameBase.clearUndo();
            assertFalse(GameBase.popKey());
            GameBase.pushKey((byte) 6);
            GameBase.pushKey((byte) 2);
            GameBase.pushKey((byte) 6);
            GameBase.pushKey((byte) 7);
            // 6 is kept once
            assertEquals(2, GameBase.undoCount);
            // After four pushes, two ids are stored. Pops give 2, then 6, then 0 once the stack is
            // empty, and false after that.
            assertTrue(GameBase.popKey());
            assertEquals(2, GameBase.currentKey);
            assertTrue(GameBase.popKey());
            assertEquals(6, GameBase.currentKey);
            assertTrue(GameBase.popKey());
            assertEquals(0, GameBase.currentKey);
            assertFalse(GameBase.popKey());
            for (byte key = 1; key <= 10; key++) {
                GameBase.pushKey(key);
            }
            // Ten distinct ids leave at most 8 stored.
            assertEquals(8, GameBase.undoCount);
        }
    }

    @Test
    public void textWrapsAtSpacesAndBreaksAtEqualSigns() {
        String[] lines = GameBase.wrapText("Twin Spin==by us", 1000, GameBase.font);
        // An '=' ends a line, so "==" leaves an empty line between the two parts.
        assertArrayEquals(new String[] {"Twin Spin", "", "by us"}, lines);
        int width = GameBase.font.stringWidth("one two");
        // The width of exactly "one two" still fits both words on one line.
        lines = GameBase.wrapText("one two three", width, GameBase.font);
        assertArrayEquals(new String[] {"one two", "three"}, lines);

        lines = TextList.wrapText("one two three=four", width + 1, GameBase.font);
        assertArrayEquals(new String[] {"one two", "three", "four"}, lines);
        TextList.compact = true;
        lines = TextList.wrapText("ab cd", 1000, GameBase.font);
        // Turned off before the assertion, so a failure cannot leave compact on for later tests.
        TextList.compact = false;
        assertArrayEquals(new String[] {"abcd"}, lines);
    }

    @Test
    public void oscillateSwingsBetweenItsTwoValues() {
        // At time 0 the result is the second value (100). A quarter of the 1000 period gives 50,
        // halfway. A period of 0 gives the first value (3).
        assertEquals(100, LevelScreen.oscillate(0, 1000, 0, 100));
        assertEquals(50, LevelScreen.oscillate(250, 1000, 0, 100));
        assertEquals(3, LevelScreen.oscillate(5, 0, 3, 9));
    }

    @Test
    public void aListShowingOneItemAtATimePaintsInTheItemFont() {
        Graphics g = Image.createImage(100, 40).getGraphics();
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        synchronized (Phone.game) {
            TextList.showItems(new String[] {"one", "two"}, 0, 0, 100, 40, 2, GameBase.font, 255, 255, 255, 0, false);
            TextList.paintItems(g);
            TextList.clearList();
        }
        // The painter set the list's font, GameBase.font, on g in place of the large monospace
        // font set before.
        assertSame(GameBase.font, g.getFont());
    }
}
