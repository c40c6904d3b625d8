/*
 * Turns the strings in levels into a playfield and answers wall tests against it. load walks every
 * cell, asks LevelScreen.instance to create an actor for each character that is neither '.' nor a
 * wall code, centres it in its cell and records this instance as current. check maps an object's
 * bounding box onto the cells it covers and reports contact with a wall cell or the level's edge,
 * and draw paints each wall cell's tile over a plain background. rows is set only by load, so
 * check, checkBounds and draw all need a level loaded first.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The levels. Each is rows of cells of 270000 world units (27 pixels). A cell is empty ('.'), a
 * wall drawn with one tile image (see wallCodes), or holds an object that load creates at its
 * centre (see objectCodes).
 */
public final class LevelList {
    /**
     * Within a level every row has the same length, which check relies on by taking the width from
     * row 0; levels differ in size, from 9 by 7 cells up to 11 by 11.
     */
    private static final String[][] levels = {
        {
            "GGGGGGGGG",
            "G...a...G",
            "G.......G",
            "G.a.S.a.G",
            "G.......G",
            "G...a...G",
            "GGGGGGGGG"
        },
        {
            "DGGGGGGGE",
            "G.......G",
            "G.a...e.G",
            "G.......G",
            "G...Y...G",
            "G.......G",
            "G.e...a.G",
            "G.......G",
            "FGGGGGGGH"
        },
        {
            "LLLLLLLLL",
            "L.......L",
            "L.c...d.L",
            "L.......L",
            "L...R...L",
            "L.......L",
            "L.d...c.L",
            "L.......L",
            "LLLLLLLLL"
        },
        {
            "GGGGGGGGG",
            "G...6...G",
            "G.i...i.G",
            "G.b...b.G",
            "G...S...G",
            "G.......G",
            "G.e...e.G",
            "G.......G",
            "GGGGGGGGG"
        },
        {
            "DLLLLLLLE",
            "L.......L",
            "L.a.m.a.L",
            "L.......L",
            "L.m.Y.m.L",
            "L.......L",
            "L.a.m.a.L",
            "L.......L",
            "FLLLLLLLH"
        },
        {
            "GGGGGGGGG",
            "G.......G",
            "G.f...h.G",
            "G..GGG..G",
            "G...R...G",
            "G.......G",
            "G.h.+.f.G",
            "G.......G",
            "GGGGGGGGG"
        },
        {
            "BBBBBBBBB",
            "B.9...7.B",
            "B.j...k.B",
            "B.......B",
            "B.k.S.j.B",
            "B.......B",
            "B.j.$.k.B",
            "B.......B",
            "BBBBBBBBB"
        },
        {
            "DGGGGGGGE",
            "G.......G",
            "G.l.q.l.G",
            "G.......G",
            "G.q.Y.q.G",
            "G.......G",
            "G.l.q.l.G",
            "G.......G",
            "FGGGGGGGH"
        },
        {
            "LLLLLLLLL",
            "L.......L",
            "L.u.n.u.L",
            "L.......L",
            "L.g.R.g.L",
            "L.......L",
            "L.u...u.L",
            "L...3...L",
            "LLLLLLLLL"
        },
        {
            "GGGGGGGGG",
            "G...1...G",
            "G.a.o.a.G",
            "G.......G",
            "G.p.S.p.G",
            "G.......G",
            "G.c.o.d.G",
            "G.......G",
            "GGGGGGGGG"
        },
        {
            "BBBBBBBBB",
            "B...r...B",
            "B.e...e.B",
            "B.......B",
            "Bs..Y..sB",
            "B.......B",
            "B.e...e.B",
            "B...t...B",
            "BBBBBBBBB"
        },
        {
            "DGGGGGGGE",
            "G...v...G",
            "G.f...h.G",
            "G.......G",
            "Gw..R..wG",
            "G.......G",
            "G.h...f.G",
            "G...v...G",
            "FGGGGGGGH"
        },
        {
            "LLLLLLLLL",
            "L...x...L",
            "L.i...i.L",
            "L.......L",
            "Ly..S..zL",
            "L.......L",
            "L.i...i.L",
            "L...!...L",
            "LLLLLLLLL"
        },
        {
            "GGGGGGGGGG",
            "G?.......G",
            "G.j....k.G",
            "G........G",
            "G&...Y..&G",
            "G...6....G",
            "G.k....j.G",
            "G...+.l.?G",
            "GGGGGGGGGG"
        },
        {
            "BBBBBBBBBB",
            "B........B",
            "B.a.BB.u.B",
            "Bm.......B",
            "B....R...B",
            "Bn......nB",
            "B........B",
            "B.u..$.a.B",
            "BBBBBBBBBB"
        },
        {
            "DLLLLLLLLE",
            "L........L",
            "L.c.b..d.L",
            "L........L",
            "L...S....L",
            "L.d..q.c.L",
            "L........L",
            "L.f....h.L",
            "FLLLLLLLLH"
        },
        {
            "GGGGGGGGGG",
            "G...o....G",
            "G.e....e.G",
            "G........G",
            "GGG..Y..oG",
            "G...9....G",
            "G.l....l.G",
            "G....t...G",
            "GGGGGGGGGG"
        },
        {
            "BBBBBBBBBB",
            "B.......gB",
            "B...s....B",
            "B.r....r.B",
            "B....R...B",
            "B.j....k.B",
            "B...7....B",
            "B.k..g.j.B",
            "BBBBBBBBBB"
        },
        {
            "DGGGGGGGGE",
            "G...v....G",
            "G.u....u.G",
            "Gw......wG",
            "G....S...G",
            "Gx......yG",
            "G.a....a.G",
            "G...+....G",
            "FGGGGGGGGH"
        },
        {
            "LLLLLLLLLL",
            "Lz.......L",
            "L.f....h.L",
            "LL......LL",
            "L....Y...L",
            "Lm......mL",
            "L...3....L",
            "L.h....f.L",
            "LLLLLLLLLL"
        },
        {
            "GGGGGGGGGG",
            "Gn.......G",
            "G.c....d.G",
            "G..GG....G",
            "G....R..oG",
            "Go.......G",
            "G.d....c.G",
            "G..?.&$..G",
            "GGGGGGGGGG"
        },
        {
            "BBBBBBBBBB",
            "B........B",
            "B.k.p..j.B",
            "B...1....B",
            "B.q..S.q.B",
            "B........B",
            "B.e.g..e.B",
            "B........B",
            "BBBBBBBBBB"
        },
        {
            "DLLLLLLLLE",
            "L...t....L",
            "L.l....u.L",
            "L........L",
            "Lb...Y..bL",
            "L........L",
            "L.u....l.L",
            "L...6.s..L",
            "FLLLLLLLLH"
        },
        {
            "GGGGGGGGGGG",
            "G...m.r...G",
            "G.........G",
            "G..a...i..G",
            "Gx..GGG..yG",
            "G.........G",
            "G..h.R.f..G",
            "G....+....G",
            "G.........G",
            "G!9.....w?G",
            "GGGGGGGGGGG"
        }
    };

    /** The wall cells and the tile image each is drawn with. */
    private static final String wallCodes = "GLBDEFH";
    /**
     * wallImages[i] is the tile drawn for the i-th character of wallCodes, so both must stay the
     * same length and in the same order.
     */
    private static final int[] wallImages = {31, 37, 11, 15, 16, 17, 18};

    /**
     * The character at index t stands for an object of type t: R (0) and Y (1) the pair with the
     * red or yellow smiley resting there, S (51) the start star, a to z and ! ? & the balls 10 to
     * 38, + and $ the life and time bonuses, 6 9 3 7 1 the arrows 50 and 52 to 55.
     */
    private static final String objectCodes = "RY........abcdefghijklmnopqrstuvwxyz!?&.+$........6S9371";

    private static final int cellSize = 270000;

    /**
     * Shared across instances and replaced by each load, so tests and other code can reach the
     * level in play.
     */
    private static LevelList current;

    private String[] rows;

    public static int count() {
        return levels.length;
    }

    public static LevelList current() {
        return current;
    }

    public final void load(int level) {
        rows = levels[level];
        current = this;
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length(); col++) {
                char c = rows[row].charAt(col);
                // Walls and empty cells create nothing; any other character's index in objectCodes
                // is the actor type requested.
                if (c != '.' && wallCodes.indexOf(c) < 0) {
                    // Objects sit at their cell's centre: a character in column 2 of row 3 lands
                    // at x 675000, y 945000.
                    LevelScreen.instance.createActor(objectCodes.indexOf(c))
                            .setPosition(col * cellSize + cellSize / 2, row * cellSize + cellSize / 2);
                }
            }
        }
    }

    /**
     * Returns 0 when the object's box touches a wall cell or leaves the level, else -1.
     */
    public final int check(GameObject object) {
        // Negative edges are tested before dividing because integer division truncates toward
        // zero, so a left of -100000 would otherwise map to column 0 and pass.
        if (object.getLeft() < 0 || object.getTop() < 0) return 0;
        // Dividing the right and bottom edges gives the last column and row the box reaches.
        int right = object.getRight() / cellSize;
        int bottom = object.getBottom() / cellSize;
        // A box reaching past the last row or column counts as touching a wall.
        if (bottom >= rows.length || right >= rows[0].length()) return 0;
        // For example a box spanning 315000 to 495000 on both axes covers only column 1 of row 1,
        // which is '.' on level 1, so check returns -1.
        for (int row = object.getTop() / cellSize; row <= bottom; row++) {
            for (int col = object.getLeft() / cellSize; col <= right; col++) {
                if (wallCodes.indexOf(rows[row].charAt(col)) >= 0) return 0;
            }
        }
        return -1;
    }

    /**
     * Players are tested the same way as any other object.
     */
    public final int checkBounds(Player player) {
        return check(player);
    }

    public final void draw(Graphics g) {
        GameData.drawBackground(g, 200, 230, 255);
        GameBase view = GameBase.instance;
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length(); col++) {
                int wall = wallCodes.indexOf(rows[row].charAt(col));
                if (wall >= 0) {
                    // Anchor 0 in MIDP means top-left, so each tile's corner goes at its cell's
                    // corner converted to screen coordinates.
                    Gfx.drawImage(g, wallImages[wall], view.toScreenX(col * cellSize), view.toScreenY(row * cellSize), 0);
                }
            }
        }
    }
}
