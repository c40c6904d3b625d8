/*
 * Tests the main menu while the pair animates behind it; the resting smiley is the game's current
 * actor and its opponent swings around it. Positions are given in screen pixels and converted
 * through toWorldX and toWorldY inside synchronized(game). Menu items are reached by index: 1
 * scores, 3 help, 4 credits, 5 quit, with subMenuState returning to 0 when a page is left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends AtTheMenu {
    private Player resting() {
        return (Player) game.getCurrentActor();
    }

    /** Puts the resting smiley at a screen position. */
    private void restAt(int screenX, int screenY) {
        synchronized (game) {
            resting().setPosition(game.toWorldX(screenX), game.toWorldY(screenY));
        }
    }

    @Test
    public void pairSpinsBehindTheMenuAndAKeySwapsIt() {
        restAt(GameBase.screenWidth / 2, GameBase.screenHeight / 2);
        Player pivot = resting();
        Player swinging = pivot.opponent;
        int x = swinging.getX();
        int y = swinging.getY();
        Phone.sleep(300);
        // After 300 ms the swinging smiley must have moved.
        assertTrue(swinging.getX() != x || swinging.getY() != y);
        assertSame(pivot, resting());
        // The pound key swaps which smiley rests without moving the menu selection.
        Phone.press(Canvas.KEY_POUND);
        assertSame(swinging, resting());
        assertEquals(0, TextList.selectedIndex);
    }

    @Test
    public void swingingSmileyBouncesOffTheScreenEdges() {
        // 25 pixels from the left edge, so the swing soon reaches the screen edge.
        restAt(25, GameBase.screenHeight / 2);
        Player pivot = resting();
        Phone.frames(2);
        boolean swapped = false;
        for (int i = 0; i < 100; i++) {
            synchronized (game) {
                Player swinging = resting().opponent;
                // The swinging smiley's left edge never goes under 10 screen pixels.
                assertTrue(game.toScreenX(swinging.getLeft()) >= 10);
                swapped |= resting() != pivot;
            }
            Phone.sleep(20);
        }
        assertTrue(swapped);
    }

    @Test
    public void scoresPageShowsTheThreeBest() {
        GameBase.insertHighScore(450);
        GameBase.insertHighScore(900);
        Phone.choose(1);
        assertEquals(2, game.subMenuState);
        assertEquals("Scores", TextList.lines[0]);
        // Only two scores were inserted, so the third place shows 0.
        assertEquals("1st  900", TextList.lines[2]);
        assertEquals("2nd  450", TextList.lines[3]);
        assertEquals("3rd  0", TextList.lines[4]);
        Phone.fire();
        assertEquals(0, game.subMenuState);
        assertSame(game.mainMenuItems, TextList.items);
    }

    @Test
    public void helpShowsTheHelpText() {
        Phone.choose(3);
        assertEquals(2, game.subMenuState);
        assertTrue(TextList.lines[0].startsWith("Press any key"));
        for (int i = 0; i < TextList.lines.length; i++) {
            // Every help line must fit within the text area less 80 pixels.
            assertTrue(TextList.lines[i], GameBase.font.stringWidth(TextList.lines[i]) <= GameBase.areaWidth - 80);
        }
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, game.subMenuState);
    }

    @Test
    public void creditsShowTheCreditsText() {
        Phone.choose(4);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // Credits run as their own screen state, 5, reached after any transition ends;
                // leaving returns to state 2.
                return game.screenState == 5 && game.pendingTransition == 0;
            }
        });
        assertEquals("Twin Spin", TextList.lines[0]);
        Phone.fire();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.screenState == 2 && game.pendingTransition == 0;
            }
        });
        assertSame(game.mainMenuItems, TextList.items);
    }

    @Test
    public void quitAsksAndYesEndsTheGame() {
        Phone.choose(5);
        assertEquals(1, game.subMenuState);
        assertEquals("Do you want to quit?", TextList.lines[0]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, game.subMenuState);
        // No keeps the game thread; Yes ends it.
        assertNotNull(game.gameThread);
        Phone.choose(5);
        Phone.fire();
        assertNull(game.gameThread);
    }
}
