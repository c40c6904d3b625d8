/*
 * Tests ball behaviour on level 1 with the real game thread running. Each test starts at the main
 * menu through AtTheMenu, picks its first item, waits for phase 2 and takes the current actor as
 * the resting smiley. Game state is read or changed inside synchronized(game) so it happens
 * between frames, while Phone.frames lets frames run outside the lock. Collisions are driven by
 * calling pivot.onCollide directly with balls that are placed beside the pivot but never added to
 * the level's sprites.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Before;
import org.junit.Test;

/** The ball kinds, the walls and the swing, on level 1. */
public class BallTest extends AtTheMenu {
    Player pivot;

    @Before
    public void setUp() {
        Phone.choose(0);
        // Phase 2 is where the pair is in play and a current actor exists.
        waitPhase(2);
        pivot = (Player) game.getCurrentActor();
    }

    /** A ball of the type just right of the resting smiley, touching it. */
    Ball touching(int type) {
        Ball ball = new Ball();
        ball.setType(type);
        // 90000 to the right on the same row, close enough to overlap, which the assert below
        // checks.
        ball.setPosition(pivot.getX() + 90000, pivot.getY());
        assertTrue(pivot.checkCollision(ball));
        return ball;
    }

    int kickAfterAFrame() {
        Phone.frames(1);
        synchronized (game) {
            // The ball is level with the smiley, so any push must be purely horizontal.
            assertEquals(0, pivot.speedY);
            return pivot.speedX;
        }
    }

    @Test
    public void balloonsPopForTheirSmileyAndObstaclesBounce() {
        synchronized (game) {
            Ball balloon = null;
            for (Enumeration e = game.sprites.elements(); e.hasMoreElements();) {
                Object sprite = e.nextElement();
                if (sprite instanceof Ball) balloon = (Ball) sprite;
            }
            // Level 1 holds four type 10 balloons, poppable by either smiley, so any one found
            // will pop here.
            balloon.setPosition(pivot.getX(), pivot.getY() + 90000);
            assertTrue(pivot.checkCollision(balloon));
            pivot.onCollide(balloon, GameBase.currentTime, GameBase.frameDelta);
            assertEquals(0, balloon.remaining);
            assertEquals(50, game.score);
            // One of the four balloons is done, leaving 3.
            assertEquals(3, game.activeCount);
            // The popped balloon stays active while its burst animation plays.
            assertTrue(balloon.isActive());
            // Type 12 pops only for playerIndex 1 and type 13 only for 0, so this picks the
            // balloon the pivot cannot pop.
            Ball other = touching(pivot.playerIndex == 0 ? 12 : 13);
            pivot.onCollide(other, GameBase.currentTime, GameBase.frameDelta);
            assertEquals(1, other.remaining);
            assertEquals(50, game.score);
            assertEquals(3, game.lives);
        }
        int balloonKick = kickAfterAFrame();
        assertTrue(balloonKick <= -250 && balloonKick >= -300);
        synchronized (game) {
            // Type 11 is an obstacle, which bounces much harder than a balloon kicks.
            pivot.onCollide(touching(11), GameBase.currentTime, GameBase.frameDelta);
        }
        int bumperKick = kickAfterAFrame();
        assertTrue(bumperKick <= -1500 && bumperKick >= -1800);
        // a bumper right on the smiley's centre has no way to push it
        synchronized (game) {
            Ball bumper = touching(11);
            // With no offset between the two centres there is no direction to push, so the kick is
            // 0.
            bumper.setPosition(pivot.getX(), pivot.getY());
            assertTrue(pivot.checkCollision(bumper));
            pivot.onCollide(bumper, GameBase.currentTime, GameBase.frameDelta);
        }
        assertEquals(0, kickAfterAFrame());
        // the burst plays once, then the popped balloon leaves the level
        Phone.frames(30);
        int balloons = 0;
        for (Enumeration e = game.sprites.elements(); e.hasMoreElements();) {
            if (e.nextElement() instanceof Ball) balloons++;
        }
        // The touching() balls were never in sprites, so only the three unpopped level balloons
        // remain.
        assertEquals(3, balloons);
    }

    @Test
    public void greyBallsHurtOncePerTouchAndTheFlatOneOnlyTheRestingSmiley() {
        synchronized (game) {
            // Type 22 hurts on touch.
            Ball grey = touching(22);
            int time = GameBase.currentTime;
            pivot.onCollide(grey, time, 20);
            assertEquals(2, game.lives);
            // 20 ms later with a 20 ms gap is not more than the gap, so it is the same touch; 100
            // ms later is a new one.
            pivot.onCollide(grey, time + 20, 20);
            assertEquals(2, game.lives);
            pivot.onCollide(grey, time + 100, 20);
            assertEquals(1, game.lives);

            // Type 26 is the flat ball, which hurts only the resting smiley.
            Ball flat = touching(26);
            flat.setPosition(pivot.opponent.getX(), pivot.opponent.getY());
            pivot.opponent.onCollide(flat, time + 200, 20);
            assertEquals(1, game.lives);
            flat.setPosition(pivot.getX(), pivot.getY());
            pivot.onCollide(flat, time + 300, 20);
            assertEquals(0, game.lives);
        }
        // the last life lost ends the level as lost
        waitPhase(4);
        assertEquals(-300, game.score);
    }

    @Test
    public void wallsPushThePairBackAndTheSwingStepsRoundThem() {
        LevelList level = LevelList.current();
        Ball probe = new Ball();
        probe.setType(10);
        probe.setPosition(135000 + 270000, 135000 + 270000);
        assertEquals(-1, level.check(probe));
        probe.setPosition(135000, 135000 + 270000);
        assertEquals(0, level.check(probe));
        probe.setPosition(270000 + 80000, 135000 + 270000);
        assertEquals(0, level.check(probe));
        // Negative coordinates count as outside the level.
        probe.setPosition(-500000, 500000);
        assertEquals(0, level.check(probe));

        // kicked hard to the left wall, with the balloons out of play
        synchronized (game) {
            for (Enumeration e = game.sprites.elements(); e.hasMoreElements();) {
                Object sprite = e.nextElement();
                // With remaining at 0 a balloon no longer pops, so the kick is not spent on
                // balloons.
                if (sprite instanceof Ball) ((Ball) sprite).remaining = 0;
            }
            Player.setKick(-3000, 0);
        }
        int reversals = 0;
        boolean reversed = Player.reversed;
        for (int i = 0; i < 120; i++) {
            Phone.frames(1);
            synchronized (game) {
                // Neither smiley may overlap a wall on any frame.
                assertEquals(-1, level.check(pivot));
                assertEquals(-1, level.check(pivot.opponent));
                if (Player.reversed != reversed) reversals++;
                reversed = Player.reversed;
            }
        }
        // Column 0 is wall, so the pair should come to rest just right of x 270000.
        assertTrue("left " + pivot.getLeft() + " x " + pivot.getX() + " active " + pivot.pivot, pivot.getLeft() > 270000 && pivot.getLeft() < 300000);
        assertTrue(reversals > 0);
    }
}
