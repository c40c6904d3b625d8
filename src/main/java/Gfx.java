/*
 * Wraps MIDP graphics, media, record-store and display calls as static helpers over tables shared
 * in GameData. Images sit in GameData.images and sound bytes in GameData.levelData, both indexed
 * by the same resource id into GameData.imageFileNames, so playEffect must fill levelData before
 * playMusic can play that id. The one saved record is written by saveSettings into a buffer sized
 * by GameData.getSaveVersion and read back by hasSaveData through GameData.load. The sound now
 * playing is kept in GameBase.musicPlayer with musicId and loopingMedia, which stopMusic closes
 * and clears before the next sound starts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Images and sounds by resource id (the index in GameData.imageFileNames), text, colours, the
 * save record, vibration and random numbers.
 */
public final class Gfx {
    private static final String storeName = "TwinSpin";

    private static final Random random = new Random();

    public static String getString(String[] labels) {
        // Each label array needs one entry per language, since GameData.language picks the entry.
        return labels[GameData.language];
    }

    public static int stringWidth(Font font, String text) {
        return font.stringWidth(text);
    }

    public static int getFontHeight(Font font) {
        return font.getHeight();
    }

    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    public static void setColor(Graphics g, int r, int gr, int b) {
        g.setColor(r, gr, b);
    }

    public static void drawString(Graphics g, String text, int x, int y, int r, int gr, int b, int anchor) {
        setColor(g, r, gr, b);
        g.drawString(text, x, y, anchor);
    }

    public static void drawCenteredString(Graphics g, String text, int x, int y, int r, int gr, int b, int anchor) {
        // Moves x left by half the text's width in the current font, so with a LEFT anchor the
        // text is centred on the given x.
        drawString(g, text, x - stringWidth(g.getFont(), text) / 2, y, r, gr, b, anchor);
    }

    public static void loadImage(int id) {
        try {
            GameData.images[id] = Image.createImage("/" + GameData.imageFileNames[id]);
        } catch (IOException error) {
            // A missing image is fatal, unlike a missing sound in playEffect.
            throw new RuntimeException("cannot load " + GameData.imageFileNames[id]);
        }
    }

    /**
     * Loads one resource of a level under the progress bar.
     */
    public static void loadLevel(int id) {
        loadImage(id);
        GameBase.advanceProgress();
    }

    /**
     * Frees an image, or the bytes of a sound.
     */
    public static void releaseImage(int id) {
        // Sound ids may lie past the end of images, so only ids within it clear an image slot,
        // while levelData is cleared for every id.
        if (id < GameData.images.length) {
            GameData.images[id] = null;
        }

        GameData.levelData[id] = null;
    }

    public static int imageWidth(int id) {
        return GameData.images[id].getWidth();
    }

    public static int imageHeight(int id) {
        return GameData.images[id].getHeight();
    }

    public static void drawImage(Graphics g, int id, int x, int y, int anchor) {
        g.drawImage(GameData.images[id], x, y, anchor);
    }

    public static void drawImage(Graphics g, int id, int x, int y) {
        drawImage(g, id, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Reads the saved record into GameData. Returns false when there is none yet.
     */
    public static boolean hasSaveData() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // Only record 1 is ever read or written, so any record at all means a save exists.
            boolean found = store.getNumRecords() > 0;

            if (found) {
                GameData.load(store.getRecord(1));
            }

            store.closeRecordStore();
            return found;
        } catch (Exception error) {
            // Any store or parse failure is reported the same way as having no save.
            return false;
        }
    }

    public static boolean saveSettings() {
        byte[] buffer = new byte[GameData.getSaveVersion()];
        GameData.save(buffer);

        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);

            // Later saves overwrite record 1 instead of adding further records.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, buffer, 0, buffer.length);
            } else {
                store.addRecord(buffer, 0, buffer.length);
            }

            store.closeRecordStore();
            return true;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Loads the bytes of a sound, so that playMusic can play it.
     */
    public static void playEffect(int id) {
        try {
            InputStream in = Gfx.class.getResourceAsStream("/" + GameData.imageFileNames[id]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;

            // Copies one byte at a time until read returns -1 at the end of the stream.
            while ((b = in.read()) != -1) {
                out.write(b);
            }

            in.close();
            // A missing resource makes in null, so read throws, the catch below swallows it, and
            // levelData keeps its old value.
            GameData.levelData[id] = out.toByteArray();
        } catch (Exception error) {
            // a missing sound plays nothing
        }
    }

    /**
     * Plays a loaded sound, quieter at difficulty 0 ("Low") than at 1 ("Normal"). Media faults are
     * ignored, as in GameBase.playerUpdate.
     */
    public static void playMusic(int id, boolean loop) {
        if (!GameData.soundEnabled) {
            return;
        }

        // Only one sound plays at a time; stopMusic also resets musicId to -1 before the new id is
        // set below.
        stopMusic();

        try {
            // An id whose bytes were never loaded has a null entry here, so the stream constructor
            // throws and nothing plays.
            Player player = Manager.createPlayer(new ByteArrayInputStream(GameData.levelData[id]), "audio/midi");
            player.addPlayerListener(GameBase.instance);
            // The player is realized first because MMAPI controls can't be fetched from an
            // unrealized player.
            player.realize();
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");

            if (volume != null) {
                // The level is on the 0 to 100 scale of VolumeControl, so Low plays at 40 and
                // Normal at full volume.
                volume.setLevel(GameData.difficulty == 0 ? 40 : 100);
            }

            GameBase.musicPlayer = player;
            GameBase.musicId = id;
            GameBase.loopingMedia = loop;
            player.start();
        } catch (Exception error) {
            // playback errors are ignored
        }
    }

    public static void stopMusic() {
        if (GameBase.musicPlayer != null) {
            try {
                GameBase.musicPlayer.stop();
            } catch (Exception error) {
                // playback errors are ignored
            }

            // The player is closed even when stop threw.
            GameBase.musicPlayer.close();
            GameBase.musicPlayer = null;
        }

        // Cleared even when nothing was playing, so callers can read -1 as "no music".
        GameBase.musicId = -1;
    }

    public static void vibrate(int duration) {
        Display.getDisplay(GameBase.midlet).vibrate(duration);
    }

    public static void stopVibrator() {
        // A vibrate duration of 0 stops any vibration in progress.
        vibrate(0);
    }

    public static int nextRandom() {
        // The unsigned shift drops the sign bit, so results run from 0 to Integer.MAX_VALUE; for
        // example -1 becomes 2147483647.
        return random.nextInt() >>> 1;
    }
}
