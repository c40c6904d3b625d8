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

    @After
    public void quit() {
        Phone.quit();
    }
}
