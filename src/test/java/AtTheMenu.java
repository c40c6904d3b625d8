import org.junit.After;
import org.junit.Before;

/** Each test starts on a new phone, at the main menu with the sound off, and quits at the end. */
public abstract class AtTheMenu {
    LevelScreen game;

    @Before
    public void startAtTheMenu() {
        Phone.startNew("en");
        Phone.toMenu(Phone.RIGHT_SOFT);
        game = Phone.game;
    }

    /** Waits until play shows the given LevelScreen phase, read between frames. */
    void waitPhase(final int phase) {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // Locked, so the three fields are read together between frames, not partway
                // through one.
                synchronized (game) {
                    // A phase only counts once pendingTransition is 0.
                    return game.screenState == 3 && game.pendingTransition == 0 && game.phase == phase;
                }
            }
        });
    }

    @After
    public void quit() {
        Phone.quit();
    }
}
