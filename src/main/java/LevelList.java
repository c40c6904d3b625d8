import javax.microedition.lcdui.Graphics;

/**
 * The levels. Each is rows of cells of 270000 world units (27 pixels). A cell is empty ('.'), a
 * wall drawn with one tile image (see wallCodes), or holds an object that load creates at its
 * centre (see objectCodes).
 */
public final class LevelList {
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
            "LLLLLLLLLL",
            "L........L",
            "L.c....d.L",
            "L........L",
            "L...R....L",
            "L........L",
            "L.d....c.L",
            "L........L",
            "LLLLLLLLLL"
        },
        {
            "GGGGGGGGGG",
            "G........G",
            "G.i.6..i.G",
            "G........G",
            "G.b....b.G",
            "G...S....G",
            "G.b....b.G",
            "G........G",
            "G.e....e.G",
            "GGGGGGGGGG"
        },
        {
            "DLLLLLLLLLE",
            "L.........L",
            "L.a.....a.L",
            "L....m....L",
            "L.........L",
            "L.m..Y..m.L",
            "L.........L",
            "L....m....L",
            "L.a.....a.L",
            "FLLLLLLLLLH"
        },
        {
            "GGGGGGGGGGG",
            "G.........G",
            "G.f.....h.G",
            "G...GGG...G",
            "G...G.G...G",
            "G.....R...G",
            "G.........G",
            "G.h.....f.G",
            "G....+....G",
            "GGGGGGGGGGG"
        },
        {
            "BBBBBBBBBBBB",
            "B..........B",
            "B.j..k..j..B",
            "B..........B",
            "B..BB..BB..B",
            "B..........B",
            "B.k..S...k.B",
            "B..........B",
            "B..9....7..B",
            "B.j..$..j..B",
            "BBBBBBBBBBBB"
        },
        {
            "DGGGGGGGGGE",
            "G.........G",
            "G.l..q..l.G",
            "G.........G",
            "G...q.q...G",
            "G....Y....G",
            "G...q.q...G",
            "G.........G",
            "G.l..q..l.G",
            "FGGGGGGGGGH"
        },
        {
            "LLLLLLLLLLLL",
            "L..........L",
            "L.u..n...u.L",
            "L..........L",
            "L....LL....L",
            "L.g..LL..g.L",
            "L..........L",
            "L.u..R...u.L",
            "L..........L",
            "L....3.....L",
            "LLLLLLLLLLLL"
        },
        {
            "GGGGGGGGGGGG",
            "G..........G",
            "G.a.o..o.a.G",
            "G..........G",
            "G.p......p.G",
            "G....S.....G",
            "G.p......p.G",
            "G..........G",
            "G.c.o..o.d.G",
            "G.....1....G",
            "GGGGGGGGGGGG"
        },
        {
            "BBBBBBBBBBBBB",
            "B...........B",
            "B.e..r...e..B",
            "B...........B",
            "B...s...s...B",
            "B...........B",
            "B.....Y.....B",
            "B...........B",
            "B.e..t...e..B",
            "B...........B",
            "BBBBBBBBBBBBB"
        },
        {
            "DGGGGGGGGGGGE",
            "G...........G",
            "G.f..v...h..G",
            "G...........G",
            "G..GGG.GGG..G",
            "G...........G",
            "G.v...R...v.G",
            "G...........G",
            "G..GGG.GGG..G",
            "G...........G",
            "G.h..w...f..G",
            "FGGGGGGGGGGGH"
        },
        {
            "LLLLLLLLLLLLL",
            "L...........L",
            "L.i..x...i..L",
            "L...........L",
            "L.y.......y.L",
            "L.....S.....L",
            "L.z.......z.L",
            "L...........L",
            "L.i..!...i..L",
            "L...........L",
            "LLLLLLLLLLLLL"
        },
        {
            "GGGGGGGGGGGGG",
            "G...........G",
            "G.j..?...k..G",
            "G...........G",
            "G.&...Y...&.G",
            "G...........G",
            "G.k..?...j..G",
            "G.....6.....G",
            "G.l..+...l..G",
            "GGGGGGGGGGGGG"
        },
        {
            "BBBBBBBBBBBBBB",
            "B............B",
            "B.a..BBBB..u.B",
            "B..m.........B",
            "B......R.....B",
            "B.BB......BB.B",
            "B....n...n...B",
            "B............B",
            "B.u........a.B",
            "B.....$......B",
            "BBBBBBBBBBBBBB"
        },
        {
            "DLLLLLLLLLLLLE",
            "L............L",
            "L.c.b....b.d.L",
            "L............L",
            "L....LLLL....L",
            "L.d..L..L..c.L",
            "L....L..L....L",
            "L......S.....L",
            "L.f...q....h.L",
            "L............L",
            "FLLLLLLLLLLLLH"
        },
        {
            "GGGGGGGGGGGGGG",
            "G............G",
            "G.e..o..o..e.G",
            "G............G",
            "G.GGG....GGG.G",
            "G.....Y......G",
            "G.p...9...p..G",
            "G............G",
            "G.l..t...l...G",
            "G............G",
            "GGGGGGGGGGGGGG"
        },
        {
            "BBBBBBBBBBBBBB",
            "B............B",
            "B.i..s...s.i.B",
            "B............B",
            "B.r........r.B",
            "B.....R......B",
            "B............B",
            "B.j..g...g.k.B",
            "B....7.......B",
            "B.i........i.B",
            "BBBBBBBBBBBBBB"
        },
        {
            "DGGGGGGGGGGGGE",
            "G............G",
            "G.u..v...v.u.G",
            "G............G",
            "G..w......w..G",
            "G.....S......G",
            "G..x......x..G",
            "G............G",
            "G.a..y...y.a.G",
            "G......+.....G",
            "FGGGGGGGGGGGGH"
        },
        {
            "LLLLLLLLLLLLLL",
            "L............L",
            "L.f..!...!.h.L",
            "L............L",
            "L.LL......LL.L",
            "L.....Y......L",
            "L.m........m.L",
            "L.....3......L",
            "L.h..z...z.f.L",
            "L............L",
            "LLLLLLLLLLLLLL"
        },
        {
            "GGGGGGGGGGGGGGG",
            "G.............G",
            "G.c..n..&..d..G",
            "G.............G",
            "G...GG...GG...G",
            "G......R......G",
            "G.o.........o.G",
            "G.............G",
            "G.d..?..&..c..G",
            "G......$......G",
            "GGGGGGGGGGGGGGG"
        },
        {
            "BBBBBBBBBBBBBBB",
            "B.............B",
            "B.k..p...p..j.B",
            "B.............B",
            "B.q....1....q.B",
            "B......S......B",
            "B.e.........e.B",
            "B.............B",
            "B.j..g...g..k.B",
            "B.............B",
            "BBBBBBBBBBBBBBB"
        },
        {
            "DLLLLLLLLLLLLLE",
            "L.............L",
            "L.l..t...t..u.L",
            "L.............L",
            "L.b....Y....b.L",
            "L.............L",
            "L..LLL...LLL..L",
            "L.............L",
            "L.u..s...s..l.L",
            "L......6......L",
            "FLLLLLLLLLLLLLH"
        },
        {
            "GGGGGGGGGGGGGGG",
            "G.............G",
            "G.a..m..r..i..G",
            "G.............G",
            "G.f.GG...GG.h.G",
            "G......R......G",
            "G.x.........y.G",
            "G.....+.......G",
            "G.h..!..?..f..G",
            "G......9......G",
            "G.e..w..v..a..G",
            "GGGGGGGGGGGGGGG"
        }
    };

    /** The wall cells and the tile image each is drawn with. */
    private static final String wallCodes = "GLBDEFH";
    private static final int[] wallImages = {31, 37, 11, 15, 16, 17, 18};

    /**
     * The character at index t stands for an object of type t: R (0) and Y (1) the pair with the
     * red or yellow smiley resting there, S (51) the start star, a to z and ! ? & the balls 10 to
     * 38, + and $ the life and time bonuses, 6 9 3 7 1 the arrows 50 and 52 to 55.
     */
    private static final String objectCodes = "RY........abcdefghijklmnopqrstuvwxyz!?&.+$........6S9371";

    private static final int cellSize = 270000;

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
                if (c != '.' && wallCodes.indexOf(c) < 0) {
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
        if (object.getLeft() < 0 || object.getTop() < 0) return 0;
        int right = object.getRight() / cellSize;
        int bottom = object.getBottom() / cellSize;
        if (bottom >= rows.length || right >= rows[0].length()) return 0;
        for (int row = object.getTop() / cellSize; row <= bottom; row++) {
            for (int col = object.getLeft() / cellSize; col <= right; col++) {
                if (wallCodes.indexOf(rows[row].charAt(col)) >= 0) return 0;
            }
        }
        return -1;
    }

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
                    Gfx.drawImage(g, wallImages[wall], view.toScreenX(col * cellSize), view.toScreenY(row * cellSize), 0);
                }
            }
        }
    }
}
