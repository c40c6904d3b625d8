import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game screen and starts its thread.
 */
public class TwinSpin extends MIDlet {
    protected void startApp() {
        // startApp runs again when the phone resumes the MIDlet; the screen is made once
        if (Display.getDisplay(this).getCurrent() == null) {
            LevelScreen screen = new LevelScreen(this);
            Display.getDisplay(this).setCurrent(screen);
            screen.startGameThread();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameBase.instance.stopGameThread();
    }

    public void quit() {
        // The platform does not call destroyApp after notifyDestroyed, so the thread is stopped
        // here first.
        destroyApp(true);
        notifyDestroyed();
    }
}
