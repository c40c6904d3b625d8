import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless phone, presses its keys and waits for what it shows.
 */
public class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static LevelScreen game;

    static {
        // the record store lives under the phone's home, kept across a restart
        System.setProperty("user.home", new File("target/phone").getAbsolutePath());
    }

    interface Condition {
        boolean holds();
    }

    /** A new phone: no saved record, nor what an earlier test in this VM read from one. */
    static void startNew(String locale) {
        // The record store file under the user.home set above; deleting it gives a first start.
        File store = new File("target/phone/.microemulator/suite-null/TwinSpin.rs");
        store.delete();
        // The game classes stay loaded in this VM between tests, so their statics are cleared as
        // well.
        GameData.reset();
        start(locale);
    }

    static void start(String locale) {
        System.setProperty("microedition.locale", locale);
        // LevelScreen.instance outlives a quit, so the wait below must see a different instance
        // from this one.
        final LevelScreen old = LevelScreen.instance;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "TwinSpin"});
        waitFor(new Condition() {
            public boolean holds() {
                game = LevelScreen.instance;
                if (game == old || game == null) {
                    return false;
                }
                // read under the lock the game thread clears it with
                synchronized (game) {
                    return !game.startupPending;
                }
            }
        });
    }

    /** Quits, and waits for the game thread to end, as it quits the static midlet once more. */
    static void quit() {
        // A null thread means the game has already ended, and then nothing is quit.
        Thread thread = game.gameThread;
        if (thread != null) {
            GameBase.midlet.quit();
            try {
                // a frame may wait for a repaint that the ended MIDlet no longer serves
                thread.join(1000);
                // After a second, interrupt the wait so that join cannot hang the test.
                thread.interrupt();
                thread.join();
            } catch (InterruptedException error) {
                throw new RuntimeException(error);
            }
        }
    }

    static void press(int keyCode) {
        // just after a frame has cleared the keys, so that the next frame reads this one
        int time = GameBase.currentTime;
        // This loop has no timeout, so it also stops once the game has ended or paused, since no
        // frame passes then.
        while (GameBase.currentTime == time && game.gameThread != null && !game.pauseMenuOpen) {
            sleep(1);
        }
        synchronized (game) {
            game.keyPressed(keyCode);
        }
        // Two frames, so that at least one whole frame sees the key held before it is released.
        frames(2);
        game.keyReleased(keyCode);
    }

    /** Waits for n frames to pass, or for the game to end or pause (no frame passes then). */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            final int time = GameBase.currentTime;
            waitFor(new Condition() {
                public boolean holds() {
                    // A paused game counts as past the frame once it has no keys down, since its
                    // clock does not move.
                    return GameBase.currentTime != time || game.gameThread == null
                            || game.pauseMenuOpen && GameBase.keysPressed == 0;
                }
            });
        }
    }

    static void fire() {
        press(game.getKeyCode(Canvas.FIRE));
    }

    static void action(int gameAction) {
        press(game.getKeyCode(gameAction));
    }

    /** Skips the intro steps with a key each, and answers the sound question with the given key. */
    static void toMenu(int soundKey) {
        // Each press skips one intro step; step 5 is the sound question, which takes the given
        // key.
        while (game.introStep < 5) {
            press(Canvas.KEY_NUM0);
        }
        if (game.introStep == 5) {
            press(soundKey);
        }
        waitFor(new Condition() {
            public boolean holds() {
                return game.screenState == 2 && game.pendingTransition == 0 && game.mainMenuItems != null;
            }
        });
    }

    /** Moves the list selection to item n and selects it. */
    static void choose(int n) {
        // After 11 moves the item is taken as unreachable, rather than moving forever.
        for (int i = 0; TextList.selectedIndex != n; i++) {
            if (i > 10) {
                throw new AssertionError("cannot select item " + n + " of " + TextList.items.length);
            }
            action(TextList.selectedIndex < n ? Canvas.DOWN : Canvas.UP);
        }
        fire();
    }

    static void waitFor(Condition condition) {
        // After 20 seconds, fail with a dump of the state the tests wait on.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: state " + game.screenState + " step " + game.introStep + " pending " + game.pendingTransition + " error " + GameBase.errorMessage + " phase " + game.phase + " level " + game.selectedLevel + " left " + game.activeCount + " lives " + game.lives + " page " + GameBase.menuPage + " sub " + game.subMenuState + " sel " + TextList.selectedIndex + " items " + (TextList.items == null ? "-" : TextList.items[0]) + " key " + GameBase.currentKey + " progress " + GameBase.progressBarVisible + " paused " + game.pauseMenuOpen);
            }
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException error) {
            throw new RuntimeException(error);
        }
    }
}
