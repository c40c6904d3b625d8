/*
 * Plays levels by pressing keys and by calling balloon collisions directly. It checks that popping
 * every balloon tallies points and starts the next level, and that running out of time restarts
 * the level. It also checks that the pause page resumes or saves and returns to the menu, and that
 * a key sequence unlocks a level chooser on the continue page. saveAGame gives the later tests a
 * saved game, so choosing item 0 of the menu opens page 5, where the saved game is item 1.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest extends AtTheMenu {
    void waitMenu() {
        // Waits instead of asserting, because the menu comes back on the game thread, after a
        // transition.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.screenState == 2 && game.pendingTransition == 0 && TextList.items != null;
            }
        });
    }

    /** Plays level 1 for a moment and goes back to the menu from the pause page: a saved game. */
    void saveAGame() {
        Phone.choose(0);
        waitPhase(2);
        // The right soft key opens the pause page, and FIRE on it leaves for the menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.fire();
        waitMenu();
    }

    /** Touches every balloon with the smiley that pops it, as the game's collisions do. */
    void popAll() {
        // Takes the game's monitor, as Phone does around keyPressed, so the sprite list is walked
        // while no other holder of that lock changes it.
        synchronized (game) {
            Enumeration sprites = game.sprites.elements();
            while (sprites.hasMoreElements()) {
                Object sprite = sprites.nextElement();
                if (sprite instanceof Ball) {
                    Ball ball = (Ball) sprite;
                    Player player = (Player) game.getCurrentActor();
                    // Each ball is touched by both the current actor and its opponent, so
                    // whichever of the two pops it is covered.
                    ball.onCollide(player, GameBase.currentTime, GameBase.frameDelta);
                    ball.onCollide(player.opponent, GameBase.currentTime, GameBase.frameDelta);
                }
            }
        }
    }

    void unlockChooser() {
        // Char values serve as key codes: '*' is 42 and '#' is 35, the same as Canvas.KEY_STAR and
        // KEY_POUND.
        int[] keys = {'*', '#', '*', '*', '#', '#', '*', '*', '*', '#', '#', '#'};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
    }

    @Test
    public void poppingEveryBalloonTalliesAndStartsTheNextLevel() {
        Phone.choose(0);
        waitPhase(2);
        assertEquals(0, game.selectedLevel);
        // Level 0 starts with four balloons, and popping them all gives 200 points, 50 each.
        assertEquals(4, game.activeCount);
        popAll();
        waitPhase(3);
        assertEquals(200, game.score);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.lives == 0 && game.timeLeft == 0;
            }
        });
        assertEquals(300, game.pendingScore);
        assertTrue(game.earnedScore >= 280);
        // Final score: 200 from the balloons, plus what the lives and time tally earned, plus the
        // 300 pending points.
        assertEquals(200 + game.earnedScore + 300, game.score);
        waitPhase(1);
        assertEquals(1, game.selectedLevel);
        assertEquals(3, game.lives);
    }

    @Test
    public void lastLevelEndsOnTheFinalScreenWithTheBestScore() {
        saveAGame();
        unlockChooser();
        Phone.choose(0);
        assertEquals(5, GameBase.menuPage);
        // LEFT from the first level wraps to the last, so the label reads 24 and the level started
        // is index 23.
        Phone.action(Canvas.LEFT);
        assertEquals("New game--24", game.confirmItems[0]);
        Phone.choose(0);
        waitPhase(2);
        assertEquals(23, game.selectedLevel);
        popAll();
        waitPhase(5);
        int score = game.score;
        assertTrue(score > 0);
        assertEquals(score, GameData.bestScores[0]);
        // Finishing the last level clears the saved game (-1), so the menu no longer offers a
        // "Saved game" entry.
        assertEquals(-1, GameBase.savedLevel);
        Phone.sleep(1000);
        Phone.fire();
        waitMenu();
        assertNull(game.confirmItems[1]);
    }

    @Test
    public void chooserNeedsTheKeySequence() {
        saveAGame();
        Phone.choose(0);
        assertEquals(5, GameBase.menuPage);
        // With a saved game, the continue page opens with item 1, the saved game, selected.
        assertEquals(1, TextList.selectedIndex);
        Phone.action(Canvas.RIGHT);
        // Before the unlock, RIGHT leaves the plain label.
        assertEquals("New game", game.confirmItems[0]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameBase.menuPage);
        unlockChooser();
        Phone.choose(0);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.RIGHT);
        // The chooser counts from 1: two steps RIGHT from 1 give 3, which is level index 2,
        // started with a score of 0.
        assertEquals("New game--3", game.confirmItems[0]);
        Phone.choose(0);
        waitPhase(1);
        assertEquals(2, game.selectedLevel);
        assertEquals(0, game.score);
    }

    @Test
    public void runningOutOfTimeCostsThreeHundredAndRestartsTheLevel() {
        Phone.choose(0);
        waitPhase(2);
        // the clock starts at the first tap; then let it run out
        Phone.press(Canvas.KEY_POUND);
        assertTrue(game.timerRunning);
        synchronized (game) {
            // Time is cut to 100 and the balloon count raised to 99 under the lock, so the clock
            // runs out before the level could end.
            game.timeLeft = 100;
            game.activeCount = 99;
        }
        waitPhase(4);
        int score = game.score;
        waitPhase(1);
        assertEquals(score, game.score);
        assertEquals(0, game.selectedLevel);
        assertEquals(3, game.lives);
        // The level restarts with 3 lives and a full clock, maxTime.
        assertEquals(LevelScreen.maxTime, game.timeLeft);
    }

    @Test
    public void pausePageResumesOrGoesBackToTheMenuSavingTheGame() {
        Phone.choose(0);
        waitPhase(2);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, game.subMenuState);
        // Before the first tap starts the clock, the page mentions no points; a second right soft
        // key closes it (subMenuState back to 0).
        assertEquals(-1, String.valueOf(join(TextList.lines)).indexOf("points"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, game.subMenuState);
        // once the clock runs, leaving costs 300 points, and the page says so
        Phone.press(Canvas.KEY_POUND);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(join(TextList.lines).indexOf("cost you 300 points") > 0);
        Phone.fire();
        waitMenu();
        assertEquals(0, GameBase.savedLevel);
        // Leaving level 0 with 0 points after the clock started saves a score of 0 - 300 = -300.
        assertEquals(-300, GameBase.savedScore);
        assertEquals("Saved game", game.confirmItems[1]);
    }

    @Test
    public void continuingTheSavedGame() {
        Phone.choose(0);
        waitPhase(2);
        popAll();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.selectedLevel == 1;
            }
        });
        // The score is read on level 1 before any tap, so leaving for the menu costs nothing and
        // the same score comes back.
        int score = game.score;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.fire();
        waitMenu();
        Phone.choose(0);
        assertEquals(1, TextList.selectedIndex);
        Phone.fire();
        waitPhase(2);
        assertEquals(1, game.selectedLevel);
        assertEquals(score, game.score);
    }

    /**
     * Each line is followed by a space, so "cost you 300 points" is found even across a line
     * break. It cannot be at index 0, because the check at 339 needs a positive index.
     */
    static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append(' ');
        }
        return text.toString();
    }
}
