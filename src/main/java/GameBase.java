/*
 * Runs a J2ME game canvas. It drives a frame loop on its own thread, turns key events into bit
 * masks, and steps a screen state machine with intro, menu, play and credits states, where each
 * change takes two frames. Screen geometry, timing, key masks, a small undo stack of arrow-hint
 * codes and the progress bar are static, so other classes can reach them through the class or
 * through instance. In play, sprites are added and removed through queues, then moved, collided
 * and pushed out of walls, and the camera follows a target. The caller must build the canvas and
 * then call startGameThread: paint draws nothing and run exits while gameThread is null, and the
 * first updateFrame runs the set-up for the intro. Text wrapping, high-score insertion and a
 * triangle-wave helper are shared utilities.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameBase extends GameCanvas implements Runnable, PlayerListener {
    /**
     * -1 means no track. playerUpdate sets it back to -1 when a non-looping track ends, and
     * pauseGame keeps its value across Gfx.stopMusic so the run loop can restart the same track
     * when the pause screen closes.
     */
    public static int musicId = -1;
    public static Player musicPlayer;
    public static TwinSpin midlet;
    public static GameBase instance;
    public static int screenWidth;
    public static int screenHeight;
    public static int offsetX;
    public static int offsetY;
    public static int areaWidth;
    public static int areaHeight;
    public static int centerX;
    public static int centerY;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * run stores the start time of each frame here to work out the next frameDelta; at 0 the first
     * frame's delta is clamped to 127.
     */
    public static long lastFrameTime;
    /**
     * Time of the last frame in 1/1024 second units, clamped to 1..127; for example, 50 ms elapsed
     * gives 50 * 1024 / 1000 = 51.
     */
    public static int frameDelta;
    /**
     * Sums frameDelta only on frames where updateFrame runs, so it stands still while the error or
     * pause screen shows.
     */
    public static int currentTime;
    public static int stateTime;
    public static String errorMessage;
    /**
     * Progress-bar strip set by recomputeLayout; advanceProgress repaints only this 3-pixel-high
     * area.
     */
    public static int barX;
    public static int barY;
    public static int barWidth;
    /**
     * Bits of keys held now; keyReleased clears a key's bits.
     */
    public static int keysDown;
    /**
     * Bits of keys pressed since the last frame; run zeroes it after each frame so a press acts
     * once.
     */
    public static int keysPressed;
    public static final Font font = GameData.font;

    // The saved game; -1 in both means none
    public static int savedLevel = -1;
    public static int savedScore = -1;

    // Key sequence that unlocks the level chooser
    private static final int[] cheatCode = {42, 35, 42, 42, 35, 35, 42, 42, 42, 35, 35, 35};
    /**
     * Index of the next expected code in cheatCode; any key that does not match sets it back to 0.
     */
    private int cheatStep = 0;
    /**
     * Set only when the sequence ends on a menu screen; it enables left and right level picking on
     * the start-confirmation page.
     */
    private boolean cheatUnlocked = false;

    /**
     * Passed to Gfx.playMusic when the pause screen closes, and read by playerUpdate to restart a
     * track that ended.
     */
    public static boolean loopingMedia;

    public static boolean soundEnabled;

    public Thread gameThread;

    public boolean paused;

    /**
     * 1 intro, 2 menu, 3 play, 5 the credits text; 0 and 4 draw nothing and have no set-up.
     */
    public byte screenState;
    /**
     * Non-zero from the frame that runs leaveState until the next frame runs enterState.
     */
    public byte pendingTransition;
    /**
     * True until the first updateFrame has run enterState; until then paint shows the please-wait
     * text.
     */
    public boolean startupPending;

    /**
     * Level picked on the confirmation page, kept in 0..23; exitPlayState sets it back to 0.
     */
    public int selectedLevel;

    /**
     * Turns on TextList.compact when the current language code starts with "zh". The code needs at
     * least two characters, or indexing code[1] throws.
     */
    public static void applyLocaleLanguage() {
        char[] code = GameData.languageCodes[GameData.language].toCharArray();
        TextList.compact = code[0] == 'z' && code[1] == 'h';
    }

    /**
     * Matches the device locale against each language code in table order, and the first code that
     * is a prefix of the locale wins; for example, a locale of "en-US" matches a code "en". With
     * no match, or with a null property, it returns false and leaves GameData.language as it was.
     */
    public static boolean detectLocale() {
        String locale = System.getProperty("microedition.locale");
        boolean found = false;

        if (locale != null) {
            char[] localeChars = locale.toCharArray();

            for (int i = 0; i < GameData.languageCodes.length; i++) {
                char[] codeChars = GameData.languageCodes[i].toCharArray();

                // A code longer than the locale cannot be its prefix, and this check also keeps
                // the comparison loop within localeChars.
                if (localeChars.length >= codeChars.length) {
                    int j = 0;
                    while (j < codeChars.length && localeChars[j] == codeChars[j]) j++;

                    if (j >= codeChars.length) {
                        found = true;
                        GameData.language = (byte) i;

                        applyLocaleLanguage();
                        break;
                    }
                }
            }
        }

        if (!found) return false;
        else return true;
    }

    /**
     * Acts only on "endOfMedia" while a music player exists. A looping track is restarted on the
     * same player. Otherwise musicId is cleared so a later pause will not resume it, and the
     * player is stopped and released.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        try {
            if (musicPlayer != null && event.equals("endOfMedia")) {
                if (loopingMedia) {
                    player.start();
                    return;
                }

                musicId = -1;
                player.stop();
                player.deallocate();
            }
        } catch (Exception error) {
            // playback errors are ignored
        }
    }

    /**
     * Upper bound of progressValue, set to total - 1 by startProgress, and the divisor of the fill
     * width in paint.
     */
    public static int progressMax;

    public static boolean progressBarVisible;

    public LevelList background;

    /**
     * Camera step per frameDelta unit in follow mode 2; for example, a delta of 20 moves the
     * camera 12000 world units.
     */
    public static int scrollSpeed = 600;

    /**
     * Show the two halves of image 52 in the bottom corners; setLastKey sets them from the hint
     * code.
     */
    public static boolean showLeftArrow;
    public static boolean showRightArrow;

    public static int keysTyped;

    public int introStep;
    public byte subMenuState;
    /**
     * Earlier hint codes saved by pushKey, at most 8 and with no repeats, so popKey can restore
     * them.
     */
    public static byte[] undoStack = new byte[8];

    public static int undoCount;
    /**
     * Hint code now in force; 0 means none. run copies it to lastKey and updates the arrows when
     * the two differ.
     */
    public static byte currentKey;
    public static byte lastKey;
    public static int selectedIndex = -1;
    public static int unusedCount;

    public static int menuPage = 0;
    public String[] mainMenuItems;
    public String[] settingsItems;
    public String[] levelItems;
    public String[] helpItems;
    public String[] languageNames;
    public String[] confirmItems;

    /**
     * Scroll phase of the checkerboard, kept in 0..tileSize-1.
     */
    private int checkerOffset;

    /**
     * Set by a menu handler that is leaving a sub-page. The end of updateMenu pushes hint 6 when
     * it is set and clears it on every return through that path.
     */
    boolean exitRequested;
    /**
     * True when the vibration page was left with the 64 key, so no test vibration runs.
     */
    boolean cancelled;

    /**
     * 0 jumps the camera to the target, 1 halves the gap each frame, 2 moves a fixed step per
     * frame (see updateScroll).
     */
    protected int followMode;
    /**
     * Target and camera start at the same value, so the camera does not move before a follow
     * target is set.
     */
    private int targetX;
    private int targetY;
    public int cameraX;
    public int cameraY;
    protected int lives;
    protected int score;

    /**
     * Kept in drawing order: layer 0 sprites sit at the front and are drawn first. Adds and
     * removes wait in the two queues so no enumeration of this Vector sees it change.
     */
    protected Vector sprites;
    protected Vector pendingAdds;
    protected Vector pendingRemoves;

    /**
     * Sets instance before anything can call isLoaded or advanceProgress. Full-screen mode is set
     * before getWidth and getHeight are read, so the saved size is the full-screen one. With no
     * save data it detects the language and sets default difficulty and vibration. An unmatched
     * locale marks the language as unsupported, so the menu first asks for one. The settings are
     * then written back.
     */
    public GameBase(TwinSpin parent) {
        super(false);

        pendingRemoves = new Vector();
        screenState = 1;
        startupPending = true;
        followMode = 0;
        targetX = 1000000;
        targetY = 1000000;
        cameraX = 1000000;
        cameraY = 1000000;
        sprites = new Vector();
        pendingAdds = new Vector();

        setFullScreenMode(true);

        instance = this;

        midlet = parent;

        GameBase.screenWidth = getWidth();
        GameBase.screenHeight = getHeight();

        setSoundDisabled(false);
        GameBase.errorMessage = null;
        GameBase.errorOccurred = false;

        setArea(GameBase.screenWidth, GameBase.screenHeight);

        if (!Gfx.hasSaveData()) {
            if (!detectLocale()) {
                GameData.unsupportedLanguage = true;
            }
            GameData.difficulty = 0;
            GameData.vibratorOn = true;
        }

        // Also runs when a save exists, so the compact flag matches the saved language.
        applyLocaleLanguage();

        GameBase.showLeftArrow = false;
        GameBase.showRightArrow = false;

        Gfx.saveSettings();
    }

    /**
     * Centres a w by h play area on the screen; for example, 200x300 on 240x320 gives offsets 20
     * and 10 and a centre of 120,160. It then places the progress bar again.
     */
    public final void setArea(int w, int h) {
        areaWidth = w;
        areaHeight = h;
        halfWidth = areaWidth >> 1;
        halfHeight = areaHeight >> 1;
        offsetX = (screenWidth - areaWidth) >> 1;
        offsetY = (screenHeight - areaHeight) >> 1;
        centerX = offsetX + halfWidth;
        centerY = offsetY + halfHeight;

        recomputeLayout();
    }

    /**
     * Leaves an 8-pixel margin on each side of the area's centre, for example barWidth 224 and
     * barX 8 on a 240-wide screen, and puts the bar 18 pixels above the bottom.
     */
    public static void recomputeLayout() {
        barWidth = screenWidth - 16;
        barX = centerX - (barWidth >> 1);
        barY = screenHeight - getMenuBarHeight();
    }

    /**
     * False while the constructor still reads the save, true once start-up is done.
     */
    public static boolean isLoaded() {
        // Needs instance to be set, so it can only be called after the constructor has started.
        return !instance.startupPending;
    }

    public static int getMenuBarHeight() {
        return 18;
    }

    /**
     * Uses the whole new screen as the area, which drops any smaller area set earlier.
     */
    protected void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        setArea(screenWidth, screenHeight);
    }

    /**
     * Zeroes all slots as well as the count, so the search in pushKey never matches an old code.
     */
    public static void clearUndo() {
        int i = 0;
        while (i < undoStack.length) {
            undoStack[i++] = 0;
        }

        undoCount = 0;
        currentKey = 0;
    }

    /**
     * Saves the current code before replacing it, unless it is 0, already on the stack, or the
     * stack holds 8. For example, with current 6 and an empty stack, pushKey(7) gives stack [6]
     * and current 7. When undoCount is 0 the search still checks slot 0, which clearUndo left at
     * 0.
     */
    public static void pushKey(byte key) {
        int i, found;
        if (currentKey != 0) {
            found = 0;
            i = undoCount - 1 < 0 ? 0 : (undoCount - 1);
            while (i >= 0) {
                if (undoStack[i] == currentKey) {
                    found = 1;
                    break;
                } else {
                    i--;
                }
            }
            if (undoCount < 8 && found == 0) {
                undoStack[undoCount++] = currentKey;
            }
        }

        currentKey = key;
    }

    /**
     * Restores the most recent saved code. With an empty stack it clears the current code. It
     * returns false only when there was nothing to undo.
     */
    public static boolean popKey() {
        if (undoCount > 0) {
            currentKey = undoStack[--undoCount];
            undoStack[undoCount] = 0;
            return true;
        } else if (currentKey != 0) {
            currentKey = 0;
            return true;
        } else {
            return false;
        }
    }

    public static void clearKeyState() {
        showLeftArrow = false;
        showRightArrow = false;
        lastKey = 0;
    }

    /**
     * Codes 2, 3, 6 and 8 show both arrows, 4 and 5 only the right, 7 only the left. Other codes
     * leave the flags unchanged, and since run calls clearKeyState first, such a code shows no
     * arrows.
     */
    public static void setLastKey(byte key) {
        switch (key) {
            case 2:
            case 3:
            case 6:
            case 8:
                showLeftArrow = true;
                showRightArrow = true;
                break;
            case 4:
            case 5:
                showLeftArrow = false;
                showRightArrow = true;
                break;
            case 7:
                showLeftArrow = true;
                showRightArrow = false;
                break;
            default:
                break;
        }

        lastKey = key;
    }

    public static boolean soundDisabled;

    public static void setSoundDisabled(boolean disabled) {
        soundDisabled = disabled;
    }

    public boolean pauseMenuOpen;

    public static boolean errorOccurred;

    /**
     * Does nothing while soundDisabled is set or the pause screen is already open. musicId is
     * restored after Gfx.stopMusic so the run loop can restart that track. Hint 7 is pushed for
     * the pause screen, and run pops it again when the screen closes.
     */
    public final synchronized void pauseGame() {
        if (!soundDisabled && !pauseMenuOpen) {
            clearKeys();
            paused = true;
            pauseMenuOpen = true;

            int musicIdCopy = musicId;
            Gfx.stopMusic();
            musicId = musicIdCopy;
            pushKey((byte) 7);
            Gfx.stopVibrator();
        }
    }

    /**
     * Only clears the paused flag. The pause screen stays open until the player presses key 16 or
     * 32 in run.
     */
    public final synchronized void resumeGame() {
        if (!soundDisabled) {
            clearKeys();
            paused = false;
        }
    }

    public final void startGameThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * run sees the null at its next loop check, leaves the loop and calls midlet.quit.
     */
    public final void stopGameThread() {
        gameThread = null;
    }

    public static int progressValue;

    /**
     * For example, startProgress(7) lets progressValue run from 0 to 6.
     */
    public static void startProgress(int total) {
        progressBarVisible = true;
        progressValue = 0;
        progressMax = total - 1;
    }

    /**
     * Stops counting at progressMax. The forced repaint of the bar strip lets progress show while
     * loading blocks the game thread.
     */
    public static void advanceProgress() {
        if (progressValue < progressMax) {
            progressValue++;
        }

        instance.repaint(barX, barY, barWidth, 3);
        instance.serviceRepaints();
    }

    public static void stopProgress() {
        progressBarVisible = false;
    }

    /**
     * Synchronized like updateFrame, so a frame is never drawn while a state update is half done.
     */
    public final synchronized void drawCurrentState(Graphics g) {
        switch (screenState) {
            case 0:
            case 4:
                break;

            case 1:
                drawIntro(g);
                break;

            case 2:
                drawMenu(g);
                break;

            case 3:
                paintLevel(g);
                break;

            case 5:
                drawCredits(g);
        }
    }

    /**
     * Draws in priority order: the error text, the pause text, the wait text, then the current
     * state. During a transition it draws the checkerboard instead, but only while the progress
     * bar is visible. The fill is progressValue * barWidth / progressMax - 2 pixels wide; for
     * example, value 3 of 6 on a 224-pixel bar gives 110.
     */
    public void paint(Graphics g) {
        if (gameThread != null) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setFont(font);

            if (errorOccurred) {
                GameData.drawBackground(g, 0, 0, 0);
                Gfx.drawString(g, errorMessage, 0, 0, 255, 255, 255, 0);
                return;
            }

            if (pauseMenuOpen) {
                String pauseText = Gfx.getString(GameData.pauseLabels);
                GameData.drawBackground(g, 0, 0, 0);
                Gfx.drawCenteredString(g, pauseText, centerX,
                        centerY - Gfx.getFontHeight(g.getFont()) / 2, 255, 255, 255, 0);
            } else {
                if (startupPending) {
                    String waitText = Gfx.getString(GameData.pleaseWaitLabels);
                    GameData.drawBackground(g, 0, 255, 255);
                    Gfx.drawCenteredString(g, waitText, centerX,
                            centerY - Gfx.getFontHeight(g.getFont()) / 2, 0, 0, 0, 0);
                } else if (pendingTransition == 0 && !pauseMenuOpen) {
                    drawCurrentState(g);
                } else if (progressBarVisible) {
                    GameData.drawBackground(g, 255, 255, 255);
                    drawCheckerboard(g);
                }

                if (progressBarVisible) {
                    Gfx.setColor(g, 4356608);
                    g.fillRect(barX, barY, barWidth, 3);
                    Gfx.setColor(g, 13442308);
                    g.fillRect(barX + 1, barY + 1, progressValue * barWidth / progressMax - 2, 1);
                }
            }

            // Resets the clip, since the state drawing may have narrowed it.
            g.setClip(0, 0, screenWidth, screenHeight);
            Image arrowImage;
            int imgWidth, imgHeight;
            if (showLeftArrow && !progressBarVisible) {
                arrowImage = GameData.images[52];
                imgWidth = arrowImage.getWidth();
                imgHeight = arrowImage.getHeight();
                // The clip keeps only half of the image's height at the bottom edge. Drawing the
                // image half its height above the bottom shows its top half here.
                g.setClip(0, screenHeight - (imgHeight >> 1), imgWidth, imgHeight >> 1);
                g.drawImage(arrowImage, 0, screenHeight - (imgHeight >> 1), 0);
            }

            if (showRightArrow && !progressBarVisible) {
                arrowImage = GameData.images[52];
                imgWidth = arrowImage.getWidth();
                imgHeight = arrowImage.getHeight();
                g.setClip(screenWidth - imgWidth, screenHeight - (imgHeight >> 1), imgWidth, imgHeight >> 1);
                // Drawing the image its full height above the bottom shows its bottom half inside
                // the same-sized clip, so one image holds both arrows.
                g.drawImage(arrowImage, screenWidth - imgWidth, screenHeight - imgHeight, 0);
            }
        }
    }

    /**
     * Each pass measures frameDelta, handles the error screen, the pause screen or a normal
     * update, repaints at once, and waits until at least 20 ms have passed since the frame began,
     * capping the loop near 50 frames per second.
     */
    public void run() {
        while (gameThread != null) {
            long frameStart = System.currentTimeMillis();
            frameDelta = (int) ((frameStart - lastFrameTime) * 1024L / 1000L);

            if (frameDelta < 1) {
                frameDelta = 1;
            } else if (frameDelta > 127) {
                frameDelta = 127;
            }

            lastFrameTime = frameStart;

            if (errorOccurred) {
                // On the error screen, key 16 or 32 quits the midlet.
                if ((keysPressed & 16) != 0 || (keysPressed & 32) != 0) {
                    midlet.quit();
                }
            } else if (pauseMenuOpen) {
                // Closing the pause screen pops the hint pushed by pauseGame and restarts the
                // music that was playing.
                if ((keysPressed & 16) != 0 || (keysPressed & 32) != 0) {
                    popKey();
                    clearKeys();
                    pauseMenuOpen = false;

                    if (GameBase.musicId != -1) {
                        Gfx.playMusic(GameBase.musicId, loopingMedia);
                    }
                }
            } else {
                try {
                    updateFrame();
                } catch (Exception error) {
                    // Any exception from an update stops the game on an error screen that shows
                    // its text.
                    errorOccurred = true;
                    errorMessage = error.toString();
                }

                currentTime += frameDelta;
            }

            keysPressed = 0;

            // The arrows follow hint changes only once no progress bar is showing.
            if (lastKey != currentKey && !progressBarVisible) {
                clearKeyState();
                setLastKey(currentKey);
                lastKey = currentKey;
            }

            repaint(0, 0, screenWidth, screenHeight);
            serviceRepaints();
            Thread.yield();

            // Busy-waits with yields; Thread.sleep is not used here.
            while (System.currentTimeMillis() - frameStart < 20L) {
                Thread.yield();
            }
        }

        midlet.quit();
    }

    /**
     * The camera sits at the screen centre and GameData.scale world units make one pixel. For
     * example, with scale 16, cameraX 1000 and width 240, world x 1320 maps to 120 + 320 / 16 =
     * 140. The toWorld methods invert this, with integer division making the round trip
     * approximate.
     */
    public final int toScreenX(int worldX) {
        return (getWidth() / 2) + (worldX - cameraX) / GameData.scale;
    }

    public final int toScreenY(int worldY) {
        return (getHeight() / 2) + (worldY - cameraY) / GameData.scale;
    }

    public final int toWorldX(int screenX) {
        return (screenX - getWidth() / 2) * GameData.scale + cameraX;
    }

    public final int toWorldY(int screenY) {
        return (screenY - getHeight() / 2) * GameData.scale + cameraY;
    }

    public static int scaleDown(int value) {
        return value / GameData.scale;
    }

    public static int scaleUp(int value) {
        return value * GameData.scale;
    }

    protected void hideNotify() {
        pauseGame();
    }

    protected void showNotify() {
        resumeGame();
    }

    /**
     * Runs on the event thread. The cheat check sees the raw code before masking, and the press is
     * ORed into all three masks for the game thread to read.
     */
    protected void keyPressed(int keyCode) {
        handleCheatKey(keyCode);
        int mask = keyToMask(keyCode);

        if (mask != 0) {
            keysDown |= mask;
            keysPressed |= mask;
            keysTyped |= mask;
        }
    }

    /**
     * Counts only on the intro, the main menu page and the start-confirmation page. A wrong key
     * sets the count back to 0 even if it would start the sequence. A full match on the intro does
     * not unlock the chooser but still saves settings. After a match, the next key fails the
     * bounds check and starts over.
     */
    private void handleCheatKey(int keyCode) {
        if (screenState == 1 || (screenState == 2 && menuPage == 0) || (screenState == 2 && menuPage == 5)) {
            if (cheatStep >= 0 && cheatStep < cheatCode.length && keyCode == cheatCode[cheatStep]) {
                cheatStep++;

                if (cheatStep == cheatCode.length) {
                    if (screenState == 2) {
                        cheatUnlocked = true;
                    }

                    Gfx.saveSettings();
                }
            } else {
                cheatStep = 0;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        keysDown &= ~keyToMask(keyCode);
    }

    /**
     * Codes -7 and -6 give 64 and 32 and skip the game-action lookup, so they never add direction
     * or fire bits. Digits, star and pound each get one bit from 128 up. Game actions add bits 1
     * to 16 on top, so a digit the device maps to UP gives, for example, 2048 | 1.
     */
    public final int keyToMask(int keyCode) {
        int mask = 0;
        boolean ignoreGameActions = false;

        switch (keyCode) {
            case -7:
                ignoreGameActions = true;
                mask = 64;
                break;
            case -6:
                ignoreGameActions = true;
                mask = 32;
                break;
            case KEY_POUND:
                mask = 256;
                break;
            case KEY_STAR:
                mask = 128;
                break;
            case KEY_NUM0:
                mask = 512;
                break;
            case KEY_NUM1:
                mask = 1024;
                break;
            case KEY_NUM2:
                mask = 2048;
                break;
            case KEY_NUM3:
                mask = 4096;
                break;
            case KEY_NUM4:
                mask = 8192;
                break;
            case KEY_NUM5:
                mask = 16384;
                break;
            case KEY_NUM6:
                mask = 32768;
                break;
            case KEY_NUM7:
                mask = 65536;
                break;
            case KEY_NUM8:
                mask = 131072;
                break;
            case KEY_NUM9:
                mask = 262144;
                break;
            default:
                break;
        }

        if (!ignoreGameActions) {
            switch (getGameAction(keyCode)) {
                case UP:
                    mask |= 1;
                    break;
                case DOWN:
                    mask |= 2;
                    break;
                case LEFT:
                    mask |= 4;
                    break;
                case RIGHT:
                    mask |= 8;
                    break;
                case FIRE:
                    mask |= 16;
                    break;
            }
        }

        return mask;
    }

    public static void clearKeys() {
        keysTyped = 0;
        keysDown = 0;
        keysPressed = 0;
    }

    /**
     * Switching state takes two frames. On the frame an update returns a non-zero state, the old
     * state's teardown runs and pendingTransition is set. On the next frame, enterState runs the
     * set-up for the new screenState and clears the flag. While the flag is set, paint skips
     * drawCurrentState.
     */
    public final synchronized void updateFrame() {
        // On start-up or after a transition, this frame only runs set-up; no state update runs
        // until the next frame.
        if (startupPending || pendingTransition != 0) {
            enterState();
            pendingTransition = 0;
            startupPending = false;
            return;
        }

        byte nextState = 0;

        switch (screenState) {
            case 0:
                break;

            case 1:
                nextState = updateIntro();
                break;

            case 2:
                nextState = updateMenu();
                // Besides keysPressed, the menu also drops keysDown and keysTyped after each
                // update, so a held key never repeats into the next menu frame.
                keysTyped = 0;
                keysDown = 0;
                keysPressed = 0;
                break;

            case 3:
                nextState = updatePlaying();
                break;

            case 4:
                nextState = updatePause();
                break;

            case 5:
                nextState = updateCredits();
        }

        // Teardown must see the old screenState, so leaveState runs before the assignment.
        if (nextState != 0) {
            pendingTransition = 1;
            // leaveState must run while screenState still holds the old state, so its teardown is
            // the one that runs.
            leaveState();
            screenState = nextState;
        }
    }

    /**
     * Runs the set-up routine of the state now held in screenState
     * (enterIntro, enterMenu, enterPlayState, enterCredits). It then clears all key masks so the
     * key that caused the switch does not act again in the new state.
     */
    public final void enterState() {
        switch (screenState) {
            case 0:
            case 4:
                break;

            case 1:
                enterIntro();
                break;

            case 2:
                enterMenu();
                break;

            case 3:
                enterPlayState();
                break;

            case 5:
                enterCredits();
                break;
        }

        keysTyped = 0;
        keysDown = 0;
        keysPressed = 0;
    }

    /**
     * Dispatches the teardown of the state in screenState. It then runs the garbage collector so
     * lists and images released by the teardown can be reclaimed before the next state loads.
     */
    public final void leaveState() {
        switch (screenState) {
            case 0:
            case 4:
                break;

            case 1:
                leaveIntro();
                break;

            case 2:
                leaveMenu();
                break;

            case 3:
                exitPlayState();
                break;

            case 5:
                leaveCredits();
        }

        System.gc();
    }

    /**
     * The forced repaint shows the current screen before the blocking load. The load reports 7
     * progress steps. It then sets the TextList colours the menus use.
     */
    public void enterIntro() {
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
        startProgress(7);
        Gfx.loadLevel(52);
        stopProgress();
        stateTime = 0;
        TextList.setFillColor(100, 100, 100);
        TextList.setArrowSize(5, 5);
        TextList.setOutlineColor(255, 255, 255);
        TextList.setDisabledColor(100, 100, 100);
        TextList.setSelectedColor(255, 0, 0);
        TextList.setFocusColor(255, 255, 0);
    }

    public void drawIntro(Graphics g) {
    }

    public void leaveIntro() {
    }

    public byte updateIntro() {
        return 0;
    }

    /**
     * Shows entries as a selectable list filling the play area, with the given spacing between
     * lines.
     */
    public static void showTextPage(String[] entries, int lineSpacing) {
        TextList.setLineSpacing(lineSpacing);
        TextList.showItems(entries, offsetX, offsetY, areaWidth, areaHeight,
                1, font, 255, 255, 255, 0, true);
    }

    /**
     * Shows lines as scrolling text filling the play area, as used by the confirmation, info and
     * credits overlays.
     */
    public static void showTextLines(String[] lines) {
        TextList.setLineSpacing(0);
        TextList.showLines(lines, offsetX, offsetY, areaWidth, areaHeight,
                7, font, 255, 255, 255, 0, true);
    }

    /**
     * Needed after the language or saved data changes, so the labels come from the new strings.
     */
    public final void reloadMenus() {
        clearMenus();
        rebuildMenus();
    }

    public String[] mainMenuLabels() {
        return new String[]{
                Gfx.getString(GameData.newGameLabels),
                Gfx.getString(GameData.scoresLabels),
                Gfx.getString(GameData.optionsLabels),
                Gfx.getString(GameData.helpLabels),
                Gfx.getString(GameData.creditLabels),
                Gfx.getString(GameData.quitLabels)
        };
    }

    /**
     * Builds each array from the current language's strings. levelItems feeds the sound page
     * (menuPage 2) with off, low and normal, helpItems feeds the vibration page (3) with off and
     * on, and confirmItems feeds the start confirmation (5).
     */
    public void rebuildMenus() {
        String[] src = mainMenuLabels();
        mainMenuItems = new String[src.length];

        for (int i = 0; i < src.length; ++i) {
            mainMenuItems[i] = src[i];
        }

        src = new String[]{
                Gfx.getString(GameData.soundLabels),
                Gfx.getString(GameData.vibratorLabels),
                Gfx.getString(GameData.languageLabels),
                Gfx.getString(GameData.resetGameLabels)
        };
        settingsItems = new String[src.length];

        for (int i = 0; i < src.length; ++i) {
            settingsItems[i] = src[i];
        }

        src = new String[]{
                Gfx.getString(GameData.offLabels),
                Gfx.getString(GameData.lowLabels),
                Gfx.getString(GameData.normalLabels)
        };
        levelItems = new String[src.length];

        for (int i = 0; i < src.length; ++i) {
            levelItems[i] = src[i];
        }

        src = new String[]{
                Gfx.getString(GameData.offLabels),
                Gfx.getString(GameData.onLabels)
        };
        helpItems = new String[src.length];

        for (int i = 0; i < src.length; ++i) {
            helpItems[i] = src[i];
        }

        src = new String[]{
                Gfx.getString(GameData.newGameLabels),
                null
        };
        confirmItems = new String[src.length];

        for (int i = 0; i < src.length; ++i) {
            confirmItems[i] = src[i];
        }
    }

    public final void clearMenus() {
        mainMenuItems = null;
        settingsItems = null;
        levelItems = null;
        helpItems = null;
        confirmItems = null;
        System.gc();
    }

    /**
     * Selects and focuses the current language so the list opens on it.
     */
    public final void showLanguageSelect() {
        menuPage = 4;
        showTextPage(languageNames, 5);
        TextList.selectItem(GameData.language);
        TextList.setFocusIndex(GameData.language);
    }

    /**
     * Copies the language names. On a first run with an unmatched locale it opens the language
     * list with hint 7; otherwise it opens the main menu with hint 6.
     */
    public void enterMenu() {
        rebuildMenus();
        subMenuState = 0;
        languageNames = new String[GameData.languageNames.length];

        for (int i = 0; i < GameData.languageNames.length; ++i) {
            languageNames[i] = GameData.languageNames[i];
        }

        if (GameData.unsupportedLanguage) {
            showLanguageSelect();
            pushKey((byte) 7);
        }

        if (!GameData.unsupportedLanguage) {
            showTextPage(mainMenuItems, 0);
            menuPage = 0;
            pushKey((byte) 6);
        }
    }

    /**
     * The pop undoes the hint pushed by enterMenu, and clearUndo then drops any hints the menu
     * pages left behind. It also stops the music.
     */
    public void leaveMenu() {
        popKey();
        TextList.clearList();
        clearMenus();
        languageNames = null;
        Gfx.stopMusic();
        clearUndo();
    }

    /**
     * Sub-states 1 to 3 are text overlays on black; otherwise the list is drawn over the moving
     * checkerboard.
     */
    public void drawMenu(Graphics g) {
        switch (subMenuState) {
            case 1:
            case 2:
            case 3:
                GameData.drawBackground(g, 0, 0, 0);
                TextList.drawLines(g);
                break;
            default:
                GameData.drawBackground(g, 255, 255, 255);
                drawCheckerboard(g);
                TextList.paintItems(g);
                break;
        }
    }

    /**
     * Tiles are a third of the width, and the offset moves one pixel per draw. Starting the 5x5
     * grid one tile up and left keeps the shifted area covered; for example, width 240 gives
     * 80-pixel tiles starting at offset - 80.
     */
    public final void drawCheckerboard(Graphics g) {
        int tileSize = getWidth() / 3;
        checkerOffset = (checkerOffset + 1) % tileSize;

        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 5; row++) {
                if ((col + row) % 2 == 0) {
                    Gfx.setColor(g, 8440360);
                } else {
                    Gfx.setColor(g, 5808640);
                }

                g.fillRect(checkerOffset - tileSize + col * tileSize, checkerOffset - tileSize + row * tileSize,
                        tileSize, tileSize);
            }
        }
    }

    /**
     * Loads every image in levelOrder with one progress step each and creates a new LevelList as
     * the background. Hint 5 is pushed only when not paused.
     */
    public void enterPlayState() {
        startProgress(GameData.levelOrder.length);

        for (int i = 0; i < GameData.levelOrder.length; i++) {
            Gfx.loadLevel(GameData.levelOrder[i]);
        }

        stopProgress();
        subMenuState = 0;
        background = new LevelList();

        if (!paused) {
            pushKey((byte) 5);
        }

        keysTyped = 0;
    }

    /**
     * Pops the play hint and releases the same images enterPlayState loaded.
     */
    public void exitPlayState() {
        popKey();

        for (int i = 0; i < GameData.levelOrder.length; i++) {
            Gfx.releaseImage(GameData.levelOrder[i]);
        }

        selectedLevel = 0;
    }

    public void paintLevel(Graphics g) {
        if (subMenuState == 1) {
            GameData.drawBackground(g, 0, 0, 0);
            TextList.drawLines(g);
        } else {
            drawSprites(g);
        }
    }

    /**
     * Draws the background, then each sprite in list order, then drawOverlay last so it appears on
     * top.
     */
    public final void drawSprites(Graphics g) {
        background.draw(g);
        Enumeration spriteEnum = sprites.elements();

        while (spriteEnum.hasMoreElements()) {
            ((GameObject) spriteEnum.nextElement()).drawAnimation(g, currentTime, frameDelta);
        }

        drawOverlay(g);
    }

    public void drawOverlay(Graphics g) {
    }

    /**
     * Sub-state 1 shows the back-to-menu notice: key 16 or 32 returns to the menu as state 2, and
     * key 64 goes back to play with hint 5. During play, key 64 opens that notice unless the
     * level's phase is 5, and in phase 5 key 32 returns to the menu at once.
     */
    public final byte updatePlaying() {
        byte result;

        if (subMenuState == 1) {
            TextList.scrollLines(keysPressed, frameDelta);

            if ((keysPressed & 32) != 0 || (keysPressed & 16) != 0) {
                popKey();
                TextList.clearLines();
                Gfx.playMusic(80, true);
                clearUndo();
                pushKey((byte) 6);

                if (musicPlayer != null) {
                    Gfx.stopMusic();
                }

                result = 2;
            } else {
                if ((keysPressed & 64) != 0) {
                    popKey();
                    TextList.clearLines();
                    subMenuState = 0;
                    pushKey((byte) 5);
                }

                result = 0;
            }
        } else {
            // The notice opens without ending this frame, so updateState still runs once below.
            if (LevelScreen.instance.phase != 5 && (keysPressed & 64) != 0) {
                String[] lines = wrapText(statusText(), areaWidth - 66, font);
                subMenuState = 1;
                showTextLines(lines);
                pushKey((byte) 2);
            }

            if (LevelScreen.instance.phase == 5 && (keysPressed & 32) != 0) {
                popKey();
                TextList.clearLines();
                Gfx.playMusic(80, true);
                clearUndo();
                pushKey((byte) 6);
                result = 2;
            } else {
                result = updateState();
            }
        }

        return result;
    }

    public String statusText() {
        return Gfx.getString(GameData.backToMenuLabels) + " " + Gfx.getString(GameData.savedGameNotice);
    }

    /**
     * Order matters: queued adds and removes are applied before anything iterates sprites. Sprites
     * move before collisions and walls, and the camera follows the final positions of the
     * frame.
     */
    public byte updateState() {
        flushAdds();
        flushRemoves();
        updateSprites(currentTime, frameDelta);
        resolveCollisions(currentTime, frameDelta);
        tickSprites(currentTime, frameDelta);
        updateScroll();
        return 0;
    }

    public static byte updatePause() {
        return 0;
    }

    public static void enterCredits() {
        String[] summaryText = wrapText(Gfx.getString(GameData.creditsText), areaWidth, font);
        showTextLines(summaryText);
        pushKey((byte) 7);
    }

    public static void leaveCredits() {
        popKey();
        TextList.clearLines();
    }

    public static void drawCredits(Graphics g) {
        GameData.drawBackground(g, 0, 0, 0);
        TextList.drawLines(g);
    }

    public static byte updateCredits() {
        TextList.scrollLines(keysPressed, frameDelta);

        if ((keysPressed & 32) != 0 || (keysPressed & 16) != 0) {
            Gfx.playMusic(80, true);
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Copies the position only at the moment of the call, so it must be called each frame to keep
     * following the object.
     */
    public final void setFollowX(GameObject obj) {
        targetX = obj.getX();
    }

    public final void setFollowY(GameObject obj) {
        targetY = obj.getY();
    }

    /**
     * A hurting ball takes a life here and the life bonus gives one back; addScore adds a popped
     * balloon's points. LevelScreen also sets lives and score directly.
     */
    public final void loseLife() {
        lives--;
    }

    public final void gainLife() {
        lives++;
    }

    public final void addScore(int points) {
        score += points;
    }

    /**
     * Rejects a sprite that is already active. Otherwise it joins the list at the next flushAdds,
     * at the start of updateState.
     */
    public final boolean addActor(GameObject sprite) {
        if (sprite.isActive()) {
            return false;
        } else {
            pendingAdds.addElement(sprite);
            return true;
        }
    }

    public final void removeSprite(GameObject sprite) {
        pendingRemoves.addElement(sprite);
    }

    /**
     * Layer 0 sprites go to the front so they are drawn beneath the rest. Each sprite is activated
     * as it is added.
     */
    protected final void flushAdds() {
        Enumeration addEnum = pendingAdds.elements();

        while (addEnum.hasMoreElements()) {
            GameObject sprite = (GameObject) addEnum.nextElement();

            if (sprite.getLayer() == 0) {
                sprites.insertElementAt(sprite, 0);
            } else {
                sprites.addElement(sprite);
            }

            sprite.activate();
        }

        pendingAdds.removeAllElements();
    }

    /**
     * Deactivates a sprite only if it was in the list, so a sprite that was not there, or a
     * repeated remove, has no effect.
     */
    protected final void flushRemoves() {
        Enumeration removeEnum = pendingRemoves.elements();

        while (removeEnum.hasMoreElements()) {
            GameObject sprite = (GameObject) removeEnum.nextElement();

            if (sprites.removeElement(sprite)) {
                sprite.deactivate();
            }
        }

        pendingRemoves.removeAllElements();
    }

    /**
     * Queues every sprite and flushes at once, and also drops pending adds so nothing queued comes
     * back next frame.
     */
    protected final void removeAllSprites() {
        Enumeration e = sprites.elements();

        while (e.hasMoreElements()) {
            removeSprite((GameObject) e.nextElement());
        }

        flushRemoves();
        pendingAdds.removeAllElements();
    }

    protected final void updateSprites(long time, long delta) {
        Enumeration spriteEnum = sprites.elements();

        while (spriteEnum.hasMoreElements()) {
            ((GameObject) spriteEnum.nextElement()).move(time, delta);
        }
    }

    /**
     * Mode 1 halves the gap each frame, for example 0, 50, 75, 87 toward 100. Mode 2 moves
     * frameDelta * scrollSpeed on each axis and snaps to the target when a step overshoots; with
     * camera and target equal it steps back by -1 and the overshoot check snaps it back.
     */
    protected void updateScroll() {
        int dirX, dirY;

        switch (followMode) {
            case 1:
                cameraX = (targetX + cameraX) / 2;
                cameraY = (targetY + cameraY) / 2;
                break;
            case 2:
                dirX = (targetX - cameraX) > 0 ? 1 : -1;
                cameraX += dirX * (frameDelta * scrollSpeed);

                if ((targetX - cameraX) * dirX < 0) {
                    cameraX = targetX;
                }

                dirY = (targetY - cameraY) > 0 ? 1 : -1;
                cameraY += dirY * (frameDelta * scrollSpeed);

                if ((targetY - cameraY) * dirY < 0) {
                    cameraY = targetY;
                }
                break;
            default:
                cameraX = targetX;
                cameraY = targetY;
        }
    }

    /**
     * Runs after moves and collisions, so pushing out of walls works on the positions of this
     * frame.
     */
    private void tickSprites(long time, long delta) {
        Enumeration spriteEnum = sprites.elements();

        while (spriteEnum.hasMoreElements()) {
            GameObject sprite = (GameObject) spriteEnum.nextElement();

            if (sprite.hitsWalls()) {
                sprite.pushOutOfWalls(time, delta);
            }
        }
    }

    /**
     * Only sprites whose checksCollisions is true check against every other sprite. Each side is
     * notified only if its own canBeHit is true. A pair where both sides qualify as source is
     * visited twice.
     */
    private void resolveCollisions(long time, long delta) {
        Enumeration spriteEnum = sprites.elements();

        while (spriteEnum.hasMoreElements()) {
            GameObject source = (GameObject) spriteEnum.nextElement();

            if (source.checksCollisions()) {
                Enumeration targetEnum = sprites.elements();

                while (targetEnum.hasMoreElements()) {
                    GameObject target = (GameObject) targetEnum.nextElement();

                    // checkCollision runs only for pairs that overlaps accepts.
                    if (target != source && source.overlaps(target)
                            && source.checkCollision(target)) {
                        if (source.canBeHit()) {
                            source.onCollide(target, time, delta);
                        }

                        if (target.canBeHit()) {
                            target.onCollide(source, time, delta);
                        }
                    }
                }
            }
        }
    }

    /**
     * A triangle wave from min up to max and back over each period; for example, period 1000 and
     * range 0..100 give 50 at 250, 100 at 500 and 50 at 750. A zero period returns min and avoids
     * dividing by zero.
     */
    public static int pingPong(long time, long period, int min, int max) {
        if (period == 0L) {
            return min;
        } else {
            long t = time % period;

            if (t > period / 2L) {
                t = period - t;
            }

            return (int) (t * (max - min) * 2L / period) + min;
        }
    }

    /**
     * Keeps the three best scores in descending order. For example, 400 into [500, 300, 100] gives
     * [500, 400, 300]. A score equal to an entry goes below it, and one not above the third is
     * dropped.
     */
    public static void insertHighScore(int score) {
        int scoreCount = 3;

        for (int i = 0; i < scoreCount; i++) {
            if (score > GameData.bestScores[i]) {
                System.arraycopy(GameData.bestScores, i,
                        GameData.bestScores, i + 1, scoreCount - i - 1);
                GameData.bestScores[i] = score;
                return;
            }
        }
    }

    /**
     * Returns the index of the last space at or before startIndex, or -1 if there is none.
     */
    public static int findSpaceBackward(String text, Font font, int startIndex, int lineStart) {
        for (int i = startIndex; i >= 0; i--) {
            char ch = text.charAt(i);

            if (ch == ' ') {
                return i;
            }

            font.charWidth(ch);
        }

        return -1;
    }

    // Splits text into lines that fit maxWidth; '=' forces a line break
    public static String[] wrapText(String text, int maxWidth, Font font) {
        // Parallel start and end indices, one pair per output line, growing as needed.
        int[] lineStarts = new int[8];
        int[] lineEnds = new int[8];
        int lineCount = 0;
        int currentWidth = 0;
        int lineStart = 0;
        Gfx.stringWidth(font, " ");

        int i;
        for (i = 0; i < text.length(); i++) {
            text.length();

            char ch = text.charAt(i);
            int charWidth = font.charWidth(ch);
            boolean newLine = true;

            // A '=' ends the current line. A '=' at the start, or right after another '=', makes
            // an empty line, so "A==B" gives "A", "", "B".
            if (ch == '=') {
                newLine = (i - 1 >= 0 && text.charAt(i - 1) != '=');

                if (newLine) {
                    lineStarts[lineCount] = lineStart;
                    lineEnds[lineCount] = i;
                    lineStart = i + 1;
                    lineCount++;
                } else {
                    lineStarts[lineCount] = i;
                    lineEnds[lineCount] = i;
                    lineStart = i + 1;
                    lineCount++;
                }

                currentWidth = 0;
            } else {
                currentWidth += charWidth;

                // Breaks at the last space after the line start and measures the carried-over
                // characters as the new width. A word with no such space stays on one overlong
                // line.
                if (currentWidth > maxWidth) {
                    int breakIndex = findSpaceBackward(text, font, i, 0);

                    if (breakIndex != -1 && breakIndex > lineStart) {
                        lineStarts[lineCount] = lineStart;
                        lineEnds[lineCount] = breakIndex;
                        lineStart = breakIndex + 1;
                        currentWidth = font.substringWidth(text, lineStart, i + 1 - lineStart);
                        lineCount++;
                    }
                }
            }

            // grow the line index arrays when full
            if (lineCount >= lineStarts.length) {
                int[] newStarts = new int[lineStarts.length << 1];
                int[] newEnds = new int[lineStarts.length << 1];

                for (int j = 0; j < lineStarts.length; j++) {
                    newStarts[j] = lineStarts[j];
                    newEnds[j] = lineEnds[j];
                }

                lineStarts = newStarts;
                lineEnds = newEnds;
            }
        }

        // Adds the rest of the text as the last line; empty text gives one empty string. The
        // growth check in the loop leaves room for this entry.
        if (i == text.length()) {
            lineStarts[lineCount] = lineStart;
            lineEnds[lineCount] = i;
            lineCount++;
        }

        String[] result = new String[lineCount];

        for (int k = 0; k < lineCount; k++) {
            if (lineStarts[k] == lineEnds[k]) {
                result[k] = "";
            } else {
                result[k] = text.substring(lineStarts[k], lineEnds[k]);
            }
        }

        return result;
    }

    /**
     * Sub-states 1 to 3 are text overlays: 1 is the quit confirmation, 2 an info page, 3 the reset
     * confirmation. Otherwise menuPage selects the list: 0 main, 1 settings, 2 sound, 3 vibration,
     * 4 languages, 5 start confirmation.
     */
    public byte updateMenu() {
        byte action;

        switch (subMenuState) {
            // Quit confirmation: key 16 or 32 quits the midlet, and key 64 returns to the main
            // list with hint 6.
            case 1:
                TextList.scrollLines(keysPressed, frameDelta);

                if ((keysPressed & 16) != 0 || (keysPressed & 32) != 0) {
                    midlet.quit();
                } else if ((keysPressed & 64) != 0) {
                    popKey();
                    TextList.clearLines();
                    subMenuState = 0;
                    pushKey((byte) 6);
                }
                break;
            case 2:
                TextList.scrollLines(keysPressed, frameDelta);

                if ((keysPressed & 16) != 0 || (keysPressed & 32) != 0) {
                    popKey();
                    TextList.clearLines();
                    subMenuState = 0;
                    pushKey((byte) 6);
                }
                break;
            // Reset confirmation: confirming resets and saves the data, rebuilds the labels and
            // shows the settings list; key 64 only closes the text.
            case 3:
                TextList.scrollLines(keysPressed, frameDelta);

                if ((keysPressed & 16) != 0 || (keysPressed & 32) != 0) {
                    GameData.reset();
                    Gfx.saveSettings();
                    TextList.clearList();
                    exitRequested = true;
                    reloadMenus();
                    showTextPage(settingsItems, 0);
                } else if ((keysPressed & 64) != 0) {
                    exitRequested = true;
                }

                if (exitRequested) {
                    popKey();
                    TextList.clearLines();
                    subMenuState = 0;
                }
                break;
            default:
                // Starts the menu music when sound is on and no player exists.
                if (GameData.soundEnabled && musicPlayer == null) {
                    Gfx.playEffect(80);
                    Gfx.playMusic(80, true);
                }

                // selectedIdx is -1 unless an item was chosen this frame.
                int selectedIdx = TextList.moveSelection(keysPressed, frameDelta);

                switch (menuPage) {
                    case 0:
                        // On the main page, key 64 moves the selection to the last item instead of
                        // quitting.
                        if ((keysPressed & 64) != 0) {
                            TextList.selectItem(mainMenuItems.length - 1);
                        } else if ((action = menuAction(selectedIdx)) >= 0) {
                            return action;
                        }
                        break;
                    case 1:
                        if ((keysPressed & 64) != 0) {
                            menuPage = 0;
                            TextList.clearList();
                            showTextPage(mainMenuItems, 0);
                            TextList.selectItem(2);
                        } else {
                            switch (selectedIdx) {
                                case 0:
                                    menuPage = 2;
                                    TextList.clearList();
                                    showTextPage(levelItems, 0);
                                    int difficultyIdx = 0;

                                    // The sound page stores its level in GameData.difficulty: row
                                    // 0 is off and rows 1 and 2 are difficulty + 1. For example,
                                    // sound on with difficulty 1 selects row 2.
                                    if (GameData.soundEnabled) {
                                        difficultyIdx = GameData.difficulty + 1;
                                    }

                                    TextList.selectItem(difficultyIdx);
                                    pushKey((byte) 6);
                                    break;
                                case 1:
                                    menuPage = 3;
                                    cancelled = false;
                                    TextList.clearList();
                                    showTextPage(helpItems, 0);
                                    int vibIdx = GameData.vibratorOn ? 1 : 0;
                                    TextList.selectItem(vibIdx);
                                    TextList.setFocusIndex(vibIdx);
                                    pushKey((byte) 6);
                                    break;
                                case 2:
                                    showLanguageSelect();
                                    pushKey((byte) 6);
                                    break;
                                case 3:
                                    String[] resetMessage = wrapText(Gfx.getString(GameData.deleteSavesLabels), areaWidth - 80, font);
                                    subMenuState = 3;
                                    showTextLines(resetMessage);
                                    pushKey((byte) 2);
                            }
                        }
                        break;
                    case 2:
                        if ((keysPressed & 64) != 0) {
                            pushKey((byte) 6);
                            exitRequested = true;
                        } else if (selectedIdx != -1) {
                            exitRequested = true;

                            if (selectedIdx == 0) {
                                GameData.soundEnabled = false;
                            } else {
                                GameData.soundEnabled = true;
                                // Rows 1 and 2 store difficulty 0 and 1.
                                GameData.difficulty = (byte) (selectedIdx - 1);
                            }

                            Gfx.saveSettings();

                            if (GameData.soundEnabled) {
                                Gfx.playMusic(80, true);
                            } else {
                                Gfx.stopMusic();
                            }
                        }

                        if (exitRequested) {
                            popKey();
                            TextList.clearList();
                            showTextPage(settingsItems, 0);
                            TextList.selectItem(0);
                            menuPage = 1;
                        }
                        break;
                    case 3:
                        if ((keysPressed & 64) != 0) {
                            exitRequested = true;
                            cancelled = true;
                        } else if (selectedIdx != -1) {
                            exitRequested = true;
                            GameData.vibratorOn = selectedIdx != 0;
                            Gfx.saveSettings();
                        }

                        if (exitRequested) {
                            // Runs a test vibration only when vibration ends up on and the page
                            // was not cancelled.
                            if (GameData.vibratorOn && !cancelled) {
                                Gfx.vibrate(1000);
                            } else {
                                Gfx.stopVibrator();
                            }

                            popKey();
                            TextList.clearList();
                            showTextPage(settingsItems, 0);
                            TextList.selectItem(1);
                            menuPage = 1;
                        }
                        break;
                    case 4:
                        // While the language is marked unsupported, key 64 cannot leave; a
                        // language must be chosen.
                        if (!GameData.unsupportedLanguage && (keysPressed & 64) != 0) {
                            exitRequested = true;
                        } else if (selectedIdx != -1) {
                            exitRequested = true;
                            GameData.language = (byte) selectedIdx;
                            applyLocaleLanguage();
                            Gfx.saveSettings();
                            reloadMenus();
                        }

                        if (exitRequested) {
                            popKey();
                            TextList.clearList();

                            // Leaving the first-run language pick opens the main menu instead of
                            // the settings list.
                            if (GameData.unsupportedLanguage) {
                                GameData.unsupportedLanguage = false;
                                showTextPage(mainMenuItems, 0);
                                menuPage = 0;
                                pushKey((byte) 6);
                            } else {
                                showTextPage(settingsItems, 0);
                                TextList.selectItem(2);
                                menuPage = 1;
                            }
                        }
                        break;
                    case 5:
                        if ((keysPressed & 64) != 0) {
                            menuPage = 0;
                            TextList.clearList();
                            showTextPage(mainMenuItems, 0);
                            TextList.selectItem(0);
                        } else if (cheatUnlocked && (keysPressed & 4) != 0) {
                            // The level wraps within 0..23 and the label shows it 1-based; for
                            // example, moving left from 0 gives 23, shown as 24.
                            selectedLevel--;

                            if (selectedLevel < 0) {
                                selectedLevel = 23;
                            }

                            confirmItems[0] = Gfx.getString(GameData.newGameLabels) + "--" + (selectedLevel + 1);
                        } else if (cheatUnlocked && (keysPressed & 8) != 0) {
                            selectedLevel++;

                            if (selectedLevel > 23) {
                                selectedLevel = 0;
                            }

                            confirmItems[0] = Gfx.getString(GameData.newGameLabels) + "--" + (selectedLevel + 1);
                        } else if (selectedIdx != -1) {
                            // Row 0 calls onStartGame and any other row calls onQuitGame. Both
                            // switch to play, and the progress bar is turned on early so the
                            // transition frame draws the checkerboard.
                            if (selectedIdx == 0) {
                                onStartGame();
                                progressBarVisible = true;
                                return 3;
                            }

                            onQuitGame();
                            progressBarVisible = true;
                            return 3;
                        }
                        break;
                }
        }

        // Any sub-page that set exitRequested gets hint 6 back, and the flag is cleared for the
        // next frame.
        if (exitRequested) {
            pushKey((byte) 6);
        }

        exitRequested = false;
        return 0;
    }

    /**
     * Returns -1 to stay in the menu, 3 to start play, or 5 for the state drawn by drawCredits.
     */
    public final byte menuAction(int selectedIdx) {
        String text;
        String[] lines;
        switch (selectedIdx) {
            case 0:
                // The confirmation page appears only when hasExtraLevels is true; here it returns
                // false, so play starts at once.
                if (hasExtraLevels()) {
                    menuPage = 5;
                    TextList.clearList();
                    showTextPage(confirmItems, 0);
                    TextList.selectItem(1);
                } else {
                    onStartGame();
                    progressBarVisible = true;
                    return 3;
                }
                break;
            case 1:
                // "==" after the title leaves an empty line. Each score row ends in '=', which
                // also leaves an empty last line after wrapping.
                text = Gfx.getString(GameData.scoresLabels) + '=' + '=';
                String[] labels = {
                        Gfx.getString(GameData.firstPlaceLabels),
                        Gfx.getString(GameData.secondPlaceLabels),
                        Gfx.getString(GameData.thirdPlaceLabels)
                };

                for (int i = 0; i < 3; i++) {
                    text = text + "" + labels[i] + "  " + GameData.bestScores[i] + '=';
                }

                lines = wrapText(text, areaWidth, font);
                subMenuState = 2;
                showTextLines(lines);
                pushKey((byte) 7);
                break;
            case 2:
                menuPage = 1;
                TextList.clearList();
                showTextPage(settingsItems, 0);
                break;
            case 3:
                text = Gfx.getString(GameData.helpTextLabels);
                lines = wrapText(text, areaWidth - 80, font);
                subMenuState = 2;
                showTextLines(lines);
                pushKey((byte) 7);
                break;
            case 4:
                // State 5 is drawn by drawCredits.
                return 5;
            case 5:
                // Opens the quit confirmation overlay, which updateMenu handles as sub-state 1.
                text = Gfx.getString(GameData.quitConfirmLabels);
                lines = wrapText(text, areaWidth - 30, font);
                subMenuState = 1;
                showTextLines(lines);
                pushKey((byte) 2);
                break;
        }
        return -1;
    }

    public boolean hasExtraLevels() {
        return false;
    }

    void onStartGame() {
    }

    void onQuitGame() {
    }
}
